/*
 * Schedules a one-time "rate us" reminder through WorkManager and decides from two stored
 * preferences whether it is still due. scheduleRateUsNotification skips scheduling when the stored
 * marker equals 127 or the last reminder is newer than the delay; otherwise it clears queued work
 * and enqueues NotificationWorker to run three minutes later. NotificationWorker writes those same
 * two preferences after it shows the reminder, so later calls here stop scheduling it. The
 * deprecated methods only cancel AlarmManager broadcasts.
 */
package com.dordezo.vpnlite.utils.workmanager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.dordezo.vpnlite.utils.DebugLog
import com.dordezo.vpnlite.utils.PrefsStore
import java.util.concurrent.TimeUnit

class EventManager {

    companion object {
        //124 days
        private val RATE_US_DELAY_MILLIS = 1000L * 60 * 60 * 24 * 124

        fun cancelRateUsNotification() {
            DebugLog.logError("EventManager", "cancelRateUsNotificationWork")
            // This cancels every WorkManager request in the app, not just the reminder worker.
            WorkManager.getInstance().cancelAllWork()
        }

        fun scheduleRateUsNotification(prefs: PrefsStore) {
            DebugLog.logError("EventManager", "startRateUsNotificationsWork " + prefs.getInt(
                "LAST_RATE_US_NOTIFICATION_APP_VERSION_CODE") + " " + prefs.getLong("LAST_RATE_US_NOTIFICATION_TIME"))

            // Stops here once NotificationWorker has stored marker 127, so the reminder is
            // scheduled at most once for that marker.
            if (hasShownForCurrentVersion(prefs)) {
                return
            }

            // The delay applies only when a previous show time exists; for example, a reminder
            // shown ten days ago gives an elapsed time far below 124 days, so nothing is
            // scheduled.
            if (prefs.contains("LAST_RATE_US_NOTIFICATION_TIME") && (System.currentTimeMillis() - prefs.getLong("LAST_RATE_US_NOTIFICATION_TIME")) < RATE_US_DELAY_MILLIS) {
                return
            }

            // Clearing queued work first means repeated calls leave a single pending reminder
            // request rather than several.
            cancelRateUsNotification()

            DebugLog.logError("EventManager", "startRateUsNotificationsWork rateUsRequest3min")
            val rateUsRequest3min =
                OneTimeWorkRequest.Builder(NotificationWorker::class.java).apply {
                    setInitialDelay(3, TimeUnit.MINUTES)
                }.build()
            // The worker runs once, at least three minutes after it is enqueued, and rechecks the
            // stored state before showing anything.
            WorkManager.getInstance().enqueue(rateUsRequest3min)
        }

        /**
         * Used only for cancel old notification version<1.7
         **/
        @Deprecated("Used only for cancel old notification version<1.7")
        fun cancelLegacyNotifications(context: Context) {
            // Request codes 1, 2 and 3 must match the codes the alarms were created with, or
            // cancel finds no matching PendingIntent.
            cancelAlarm(context, 1)
            cancelAlarm(context, 2)
            cancelAlarm(context, 3)
        }

        /**
         * Used only for cancel old notification version<1.7
         **/
        @Deprecated("Used only for cancel old notification version<1.7")
        private fun cancelAlarm(context: Context, type: Int) {
            val intent = Intent(context, EventManager::class.java)
            // AlarmManager.cancel matches on request code plus an equal Intent, so the Intent
            // targets EventManager exactly as built here.
            val pendingIntent = PendingIntent.getBroadcast(context, type, intent, 0)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
        }

        fun hasShownForCurrentVersion(prefs: PrefsStore) : Boolean {
            // Both keys must be checked together: a missing key reads as not shown, even if getInt
            // would return a default.
            return prefs.contains("LAST_RATE_US_NOTIFICATION_APP_VERSION_CODE") && prefs.getInt("LAST_RATE_US_NOTIFICATION_APP_VERSION_CODE") == 127
        }
    }
}
