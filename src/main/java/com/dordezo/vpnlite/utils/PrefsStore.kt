/*
 * Wraps one private SharedPreferences file with typed getters and setters. Every write goes
 * through apply(), so later reads see the new value at once while the disk write happens in the
 * background.
 */
package com.dordezo.vpnlite.utils

import android.content.Context
import android.content.SharedPreferences

class PrefsStore(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("com.dordezo.vpnlite_prefs", Context.MODE_PRIVATE)

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    operator fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    /**
     * Missing keys read as false, 0, 0L or an empty string, so use contains to tell an absent key
     * from a stored default.
     */
    fun getBoolean(key: String): Boolean {
        return prefs.getBoolean(key, false)
    }

    fun getInt(key: String): Int {
        return prefs.getInt(key, 0)
    }

    fun getLong(key: String): Long {
        return prefs.getLong(key, 0)
    }

    fun getString(key: String): String {
        return prefs.getString(key, "") ?: ""
    }

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
