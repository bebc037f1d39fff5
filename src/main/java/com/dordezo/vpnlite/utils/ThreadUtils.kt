/*
 * Runs work on the main thread and silently drops it when the activity is null or finishing or the
 * context is null. postToMainLooper always queues the runnable, even when called from the main
 * thread.
 */
package com.dordezo.vpnlite.utils

import android.app.Activity
import android.content.Context
import android.os.Handler

object ThreadUtils {

    fun runOnUiThreadSafe(activity: Activity?, runnable: Runnable) {
        if (activity != null && !activity.isFinishing) {
            activity.runOnUiThread(runnable)
        }
    }

    fun postToMainLooper(context: Context?, runnable: Runnable) {
        if (context != null) {
            val handler = Handler(context.mainLooper)
            handler.post(runnable)
        }
    }
}
