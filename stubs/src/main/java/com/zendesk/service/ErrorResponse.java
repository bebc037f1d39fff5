// Replacement for the Zendesk SDK's error type (com.zendesk.service.ErrorResponse): what a failed
// support call reports to ZendeskCallback.onError.
package com.zendesk.service;

/**
 * Empty here, unlike the SDK's interface, which declares getReason, getStatus and more.
 */
public interface ErrorResponse {
}
