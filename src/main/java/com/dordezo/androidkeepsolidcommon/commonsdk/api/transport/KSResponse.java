/*
 * A mutable result of a transport call, so a LocalizedResponseProvider can put in the message to
 * show for the code.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

/**
 * A response code with its message: the server's body on success, the error text otherwise.
 */
public interface KSResponse {
    int getResponseCode();

    void setResponseCode(int responseCode);

    String getResponseMessage();

    void setResponseMessage(String responseMessage);

    boolean isResultSuccessful();
}
