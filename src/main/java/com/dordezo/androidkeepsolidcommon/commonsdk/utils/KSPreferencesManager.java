package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Minimal version written by the sdk-vpn helper until the SDK common tier lands (its version wins).
 */
public class KSPreferencesManager {
    private static final KSPreferencesManager INSTANCE = new KSPreferencesManager();
    private SharedPreferences preferences;

    public static KSPreferencesManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("ks_preferences", Context.MODE_PRIVATE);
    }

    public void saveIntPreference(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getIntPreference(String key) {
        return preferences.getInt(key, 0);
    }

    public void saveBooleanPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanPreference(String key) {
        return preferences.getBoolean(key, false);
    }

    public void saveStringSetPreferenceMultiProcess(String key, Set<String> value) {
        preferences.edit().putStringSet(key, value == null ? null : new HashSet<>(value)).apply();
    }

    public Set<String> getStringSetPreferenceMultiProcess(String key) {
        Set<String> value = preferences.getStringSet(key, null);
        return value == null ? null : new HashSet<>(value);
    }
}
