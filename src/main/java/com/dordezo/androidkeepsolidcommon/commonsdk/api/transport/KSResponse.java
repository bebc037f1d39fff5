package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

/**
 * Minimal version written by the sdk-vpn helper until the SDK common tier lands (its version wins).
 */
public interface KSResponse {
    int getResponseCode();

    String getResponseMessage();
}
