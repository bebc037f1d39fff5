/*
 * Logs at info, debug and error level through android.util.Log, and only when DEBUG_ENABLED is
 * true.
 */
package com.dordezo.vpnlite.utils

object DebugLog {

    /**
     * Fixed at false, so every call here returns without logging.
     */
    private val DEBUG_ENABLED = false

    fun logInfo(tag: String, message: String) {
        if (DEBUG_ENABLED) {
            android.util.Log.i(tag, message)
        }
    }

    fun logDebug(tag: String, message: String) {
        if (DEBUG_ENABLED) {
            android.util.Log.d(tag, message)
        }
    }

    fun logError(tag: String, message: String) {
        if (DEBUG_ENABLED) {
            android.util.Log.e(tag, message)
        }
    }
}
