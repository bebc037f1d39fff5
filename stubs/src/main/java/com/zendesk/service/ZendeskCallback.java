// Replacement for the Zendesk SDK's callback (com.zendesk.service.ZendeskCallback): the answer of
// a support call, given on the main thread. A caller overrides onError for either error type:
// the ErrorResponse one hands a ZendeskError on to the other.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    /**
     * The SDK leaves this abstract, but here it forwards a ZendeskError.
     */
    public void onError(ErrorResponse error) {
        if (error instanceof ZendeskError) onError((ZendeskError) error);
    }

    public void onError(ZendeskError error) {
    }
}
