/*
 * Makes requests pre-filled for one endpoint type each, with the action naming the server call.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

public interface KSRequestBuilder {
    KSRequest buildAuthRequest(String action);

    KSRequest buildAPIRequest(String action);

    KSRequest buildBvpnCustomRequest(String action);
}
