/*
 * Wraps a failed KSResponse as a checked exception, so a caller can read both the message and the
 * whole response after catching it.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSResponse;

/**
 * Carries the failed response; its message is the response's message.
 */
public class KSException extends Exception {
    private final KSResponse response;

    public KSException(KSResponse response) {
        // A null response gives a null message instead of a NullPointerException.
        super(response == null ? null : response.getResponseMessage());
        this.response = response;
    }

    public KSResponse getResponse() {
        return response;
    }
}
