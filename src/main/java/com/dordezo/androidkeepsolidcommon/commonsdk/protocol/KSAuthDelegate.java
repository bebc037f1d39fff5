package com.dordezo.androidkeepsolidcommon.commonsdk.protocol;

/**
 * Set on the transport's auth data source through KSTransport.setAuthDelegate.
 */
public interface KSAuthDelegate {
}
