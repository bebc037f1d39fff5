package com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSResponse;

/**
 * Minimal version written by the sdk-vpn helper until the SDK common tier lands (its version wins).
 */
public class KSException extends Exception {
    private final KSResponse response;

    public KSException(KSResponse response) {
        super(response.getResponseMessage());
        this.response = response;
    }

    public KSResponse getResponse() {
        return response;
    }
}
