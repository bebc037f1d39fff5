package com.dordezo.androidkeepsolidcommon.commonsdk.protocol;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSResponse;

/**
 * Minimal version written by the sdk-vpn helper until the SDK common tier lands (its version wins).
 */
public class KSDefaultResponse implements KSResponse {
    private final int responseCode;
    private final String responseMessage;

    public KSDefaultResponse(int responseCode) {
        this(responseCode, "");
    }

    public KSDefaultResponse(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String getResponseMessage() {
        return responseMessage;
    }
}
