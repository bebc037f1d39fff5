// Replacement for the Zendesk SDK's error (com.zendesk.service.ZendeskError): the ErrorResponse
// that the support replacement (zendesk.support.RequestProvider) answers a failed call with.
package com.zendesk.service;

public class ZendeskError implements ErrorResponse {
    private final String reason;

    public ZendeskError(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
