package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

/**
 * Minimal version written by the sdk-vpn helper until the SDK common tier lands (its version wins).
 */
public class KSLocationCoordinate2D {
    private final double longitude;
    private final double latitude;

    public KSLocationCoordinate2D(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
