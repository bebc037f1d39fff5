/*
 * Parsed from the account status JSON. The raw seconds are fixed at parse time, while the readable
 * text is filled in later through setTimeLeftString.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's VPN time: seconds left ("time_left", -1 when the server does not know) and the
 * text the account manager makes of it.
 */
public class KSAccountStatus {
    private final long secondsLeft;
    /**
     * Null until setTimeLeftString runs; it is never read from the JSON.
     */
    private String timeLeftString;

    public KSAccountStatus(JSONObject json) throws JSONException {
        secondsLeft = json.has("time_left") ? json.getLong("time_left") : -1;
    }

    public long getSecondsLeft() {
        return secondsLeft;
    }

    public String getTimeLeftString() {
        return timeLeftString;
    }

    public void setTimeLeftString(String timeLeftString) {
        this.timeLeftString = timeLeftString;
    }
}
