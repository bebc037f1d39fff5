/*
 * An immutable point. The constructor takes longitude first and latitude second, so callers must
 * keep that order.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

/**
 * A point on the map in degrees.
 */
public class KSLocationCoordinate2D {
    private final double longitude;
    private final double latitude;

    public KSLocationCoordinate2D(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
