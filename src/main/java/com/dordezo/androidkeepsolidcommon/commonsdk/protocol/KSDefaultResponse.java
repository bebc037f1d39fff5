/*
 * A plain mutable KSResponse used both for transport results and for errors made locally; the
 * constructors differ only in where the message comes from.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSResponse;

import java.net.HttpURLConnection;

/**
 * Only code 200 counts as a successful result.
 */
public class KSDefaultResponse implements KSResponse {
    private int responseCode;
    private String responseMessage;

    public KSDefaultResponse(int responseCode) {
        this(responseCode, null);
    }

    public KSDefaultResponse(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    /**
     * The message is the exception's own message.
     */
    public KSDefaultResponse(Exception e, int responseCode) {
        // A null exception gives a null message, and so does an exception built without one.
        this(responseCode, e == null ? null : e.getMessage());
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    @Override
    public boolean isResultSuccessful() {
        // HTTP_OK is 200; any other code, including 201 or 204, reads as a failure.
        return responseCode == HttpURLConnection.HTTP_OK;
    }
}
