/*
 * A hook set with KSTransport.setLocalizedResponseProvider: it takes a failed response and returns
 * one carrying the text to display.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

/**
 * Gives a failed response the message to show for its code.
 */
public interface LocalizedResponseProvider {
    KSResponse getLocalizedResponse(KSResponse response);
}
