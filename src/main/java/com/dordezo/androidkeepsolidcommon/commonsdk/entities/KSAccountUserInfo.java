/*
 * Parses the user's login and optional first and last names from an account JSON object.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's user info: its login and names. A missing name reads as null; a missing login
 * fails with JSONException.
 */
public class KSAccountUserInfo {
    private final String login;
    private final String firstName;
    private final String lastName;

    public KSAccountUserInfo(JSONObject json) throws JSONException {
        login = json.getString("login");
        firstName = json.has("firstname") ? json.getString("firstname") : null;
        lastName = json.has("lastname") ? json.getString("lastname") : null;
    }

    /**
     * For the "login_v2" answer, which holds the same fields at its root next to the response
     * code.
     */
    public KSAccountUserInfo(JSONObject json, boolean isRootObject) throws JSONException {
        // Reads the same three keys as the one-argument constructor, so a login_v2 root parses as
        // long as it holds login; the extra keys beside them, such as the response code, are
        // ignored.
        this(json);
    }

    public String getLogin() {
        return login;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
