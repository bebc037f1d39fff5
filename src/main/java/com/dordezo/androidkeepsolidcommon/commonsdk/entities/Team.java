/*
 * Parsed from one team entry of the server's JSON; id and name are both required, and either one
 * missing throws JSONException.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A business VPN team the user belongs to.
 */
public class Team {
    private final long id;
    private final String name;

    public Team(JSONObject json) throws JSONException {
        id = json.getLong("id");
        name = json.getString("name");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
