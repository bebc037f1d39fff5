/*
 * A singleton wrapper over one SharedPreferences file. init must be called with a context before
 * any read or write, because every access opens the file through mContext. The plain getters and
 * setters use private mode and apply; the string-set pair uses multi-process mode and commit.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Process-wide access to the SDK's shared preferences. The MultiProcess forms reopen the file, so
 * they see what another process (the VPN service) wrote. Missing keys read as false, 0 or null.
 */
public class KSPreferencesManager {
    private static final String PREFERENCES_NAME = "KSPreferences";

    private static KSPreferencesManager mInstance;

    /**
     * Holds the application context, so the singleton keeps no activity alive. It is null until
     * init, and any access before then throws NullPointerException.
     */
    private Context mContext;

    private KSPreferencesManager() {
    }

    public static synchronized KSPreferencesManager getInstance() {
        if (mInstance == null)
            mInstance = new KSPreferencesManager();
        return mInstance;
    }

    public void init(Context context) {
        // A second call to init just swaps in the new application context.
        this.mContext = context.getApplicationContext();
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences getMultiProcessPreferences() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
    }

    public boolean getBooleanPreference(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public void saveBooleanPreference(String key, boolean value) {
        // apply writes to disk in the background but updates the in-memory values at once.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public int getIntPreference(String key) {
        return getPreferences().getInt(key, 0);
    }

    public void saveIntPreference(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public String getStringPreference(String key) {
        return getPreferences().getString(key, null);
    }

    public void saveStringPreference(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public Set<String> getStringSetPreferenceMultiProcess(String key) {
        return getMultiProcessPreferences().getStringSet(key, null);
    }

    public void saveStringSetPreferenceMultiProcess(String key, Set<String> value) {
        // commit writes synchronously, so the set is on disk for the other process once this
        // returns.
        getMultiProcessPreferences().edit().putStringSet(key, value).commit();
    }
}
