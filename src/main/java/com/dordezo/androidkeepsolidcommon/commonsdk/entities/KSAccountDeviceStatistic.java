/*
 * Parses one session record of a device from the account's JSON.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One session of a device: its start and end in seconds since 1970; an open session has end 0.
 */
public class KSAccountDeviceStatistic {
    private final long startTime;
    private final long endTime;

    public KSAccountDeviceStatistic(JSONObject json) throws JSONException {
        // getLong throws JSONException when start is absent, so a record without it fails as a
        // whole; a missing end reads as 0, an open session.
        startTime = json.getLong("start");
        endTime = json.has("end") ? json.getLong("end") : 0;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
