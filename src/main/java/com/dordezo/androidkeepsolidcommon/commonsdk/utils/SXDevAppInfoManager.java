/*
 * A process singleton that init fills with the application context. deviceID reads a random
 * identifier from its own preferences file, creating it on first use, and KSDefaultRequestBuilder
 * sends it as uuid.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Holds the application context and this installation's device id, made once and kept in the
 * app's preferences.
 */
public class SXDevAppInfoManager {
    private static final String PREFERENCES_NAME = "SXDevAppInfo";
    private static final String DEVICE_ID_KEY = "DEVICE_ID";

    private static SXDevAppInfoManager mInstance;

    private Context context;

    private SXDevAppInfoManager() {
    }

    public static synchronized SXDevAppInfoManager getInstance() {
        if (mInstance == null)
            mInstance = new SXDevAppInfoManager();
        return mInstance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Synchronized on the class, so two first calls can't both create an id. init must have run
     * first, or reading the context throws NullPointerException.
     */
    public static synchronized String deviceID() {
        SharedPreferences preferences = getInstance().context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(DEVICE_ID_KEY, null);
        if (deviceId == null) {
            // A random UUID in upper case; clearing the app's data removes it, and a new one is
            // made.
            deviceId = UUID.randomUUID().toString().toUpperCase();
            preferences.edit().putString(DEVICE_ID_KEY, deviceId).apply();
        }
        return deviceId;
    }
}
