/*
 * Runs as the delayed WorkManager job that shows the "rate us" notification once. doWork fetches
 * PrefsStore from Koin, rechecks EventManager.hasShownForCurrentVersion, posts a notification that
 * opens a store page when tapped, and then records the show time and marker 127. Those stored
 * values are what make EventManager.scheduleRateUsNotification stop scheduling again.
 * showNotification builds the notification and registers its channel on Android O and later before
 * posting.
 */
package com.dordezo.vpnlite.utils.workmanager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.utils.DebugLog
import com.dordezo.vpnlite.utils.PrefsStore
import org.koin.core.KoinComponent

class NotificationWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams), KoinComponent {
    private val tag: String = NotificationWorker::class.java.getSimpleName()

    override fun doWork(): ListenableWorker.Result {
        DebugLog.logError(tag, "doWork")

        // The root Koin scope supplies the PrefsStore instance; by lazy defers resolving it until
        // the check below first reads it.
        val scope = getKoin().rootScope
        val storage by lazy { scope.get<PrefsStore>(PrefsStore::class, null, null) }

        // The check is repeated here because the marker can be written between scheduling and
        // running, for example by an earlier worker that ran first.
        if (EventManager.hasShownForCurrentVersion(storage)) {
            return ListenableWorker.Result.success()
        }

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"))
        // Tapping the notification starts an ACTION_VIEW activity for the store URL, using request
        // code 0.
        val pending = PendingIntent.getActivity(context, 0, intent, 0)
        showNotification(context.getString(R.string.RATE_US_NOTIFICATION_TEXT), context, pending)

        // Written only after the notification is posted; EventManager compares this time against
        // its 124-day delay.
        storage.putLong("LAST_RATE_US_NOTIFICATION_TIME", System.currentTimeMillis())

        // Marker 127 is what hasShownForCurrentVersion tests for, so every later check returns
        // true.
        storage.putInt("LAST_RATE_US_NOTIFICATION_APP_VERSION_CODE", 127)

        // Both paths report success, so WorkManager never retries this request.
        return ListenableWorker.Result.success()
    }

    private fun showNotification(text: String, context: Context, intent: PendingIntent) {
        DebugLog.logError(tag, "showNotification")
        // Channel id "2" must match the channel created below, or Android O and later will not
        // show the notification.
        val builder = NotificationCompat.Builder(context, "2").apply {
            setSmallIcon(R.drawable.notification_vpn_icon)
            setContentTitle(context.getString(R.string.APP_NAME))
            setContentText(text)
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            setContentIntent(intent)
            // setAutoCancel removes the notification once the user taps it.
            setAutoCancel(true)
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26; older versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("2", "Marketing", NotificationManager.IMPORTANCE_DEFAULT).apply {
                enableLights(true)
                enableVibration(true)
                setShowBadge(true)
            }
            // Creating a channel that already exists does not reset settings the user has changed
            // for it.
            notificationManager.createNotificationChannel(channel)
            builder.setChannelId("2")
        }
        // A fixed notification id means a second post replaces the earlier notification instead of
        // adding another.
        notificationManager.notify(1741513, builder.build())
    }
}
