/*
 * Holds one device entry of an account, parsed from a JSON object, with equality and hashing based
 * only on the device identifier.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

import com.dordezo.androidkeepsolidcommon.commonsdk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class KSAccountDevice {
    private static final String LOG_TAG = "KSAccountDevice";

    private long traffic;
    private String identifier;
    private String name;
    private String platform;

    /**
     * A missing key leaves the text fields null and traffic at 0. The deviceid is upper-cased, so
     * "ab12" and "AB12" become the same identifier and compare equal.
     */
    public KSAccountDevice(JSONObject json) throws JSONException {
        String logMessage = "VPNUAccountDevice from " + LogUtils.prepareJson(json.toString());

        identifier = json.has("deviceid") ? json.getString("deviceid").toUpperCase() : null;
        traffic = json.has("traffic") ? json.getLong("traffic") : 0;
        name = json.has("name") ? json.getString("name") : null;
        platform = json.has("platform") ? json.getString("platform") : null;
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode both read getIdentifier. They throw NullPointerException when the
        // identifier is null, for example after parsing JSON that had no deviceid.
        return (o instanceof KSAccountDevice && ((KSAccountDevice) o).getIdentifier().equals(getIdentifier()));
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getPlatform() {
        return platform;
    }

    public long getTraffic() {
        return traffic;
    }

    @Override
    public int hashCode() {
        return getIdentifier().hashCode();
    }

    /**
     * The value is stored as given, without upper-casing. Equality against parsed devices is
     * therefore case-sensitive, and changing it after the object is placed in a hash set or map
     * changes its hash.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTraffic(long traffic) {
        this.traffic = traffic;
    }
}
