/*
 * Tests the rate-us scheduling in EventManager against the real WorkManager. Scheduling enqueues
 * one NotificationWorker request backed by one JobScheduler job with a three-minute delay.
 * runScheduledJobs stands in for the job's delay running out and waits until no work is left
 * waiting or running. The tests cover several cases. One checks the notification and the two
 * preference values a run writes. Others check that a stored 127 blocks both scheduling and an
 * already queued worker, and that another version needs a 124-day gap. Others check that
 * rescheduling replaces old work, and that starting AuthActivity drops legacy alarms 1 to 3. All
 * cases share one PrefsStore with the worker.
 */
package com.dordezo.vpnlite.utils.workmanager

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobScheduler
import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.scopes.auth.AuthActivity
import com.dordezo.vpnlite.utils.PrefsStore
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * J17, in the App from the manifest (its Koin graph gives the worker the PrefsStore) with
 * WorkManager initialised by the manifest's provider. The host plays the job scheduler's part: it
 * starts the work of a job the scheduler holds, as SystemJobService does once the job's delay is
 * over.
 */
@RunWith(RobolectricTestRunner::class)
class RateUsNotificationTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same PrefsStore instance that the worker reads and writes, so values stored here change
     * what a run does.
     */
    private val prefs = GlobalContext.get().koin.get<PrefsStore>()
    private val jobs = app.getSystemService(JobScheduler::class.java)
    private val notifications = app.getSystemService(NotificationManager::class.java)
    private val day = TimeUnit.DAYS.toMillis(1)

    @Before
    fun setUp() = TestHost.installProviders()

    @After
    fun tearDown() = TestHost.finish()

    /**
     * WorkManager tags every request with its worker's class name, so this finds the rate-us work
     * without knowing any other tag; get() blocks on the future.
     */
    private fun rateUsWork() = WorkManager.getInstance(app).getWorkInfosByTag(NotificationWorker::class.java.name).get()

    /** The host starts the work of every job the scheduler holds and runs until it has ended. */
    private fun runScheduledJobs() {
        jobs.allPendingJobs.forEach {
            // The JobInfo extras hold the work spec id under this key; the !! fails the test if a
            // pending job lacks it.
            WorkManagerImpl.getInstance(app).startWork(it.extras.getString("EXTRA_WORK_SPEC_ID")!!)
        }
        // takeIf gives null while any work is ENQUEUED or RUNNING, so the result is non-null only
        // once every rate-us request has ended.
        TestHost.runUntil { rateUsWork().takeIf { work -> work.none { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING } } }
    }

    @Test
    fun scheduledWorkPostsTheRateUsNotificationAfterThreeMinutesAndStoresTimeAndVersion() {
        EventManager.scheduleRateUsNotification(prefs)
        assertEquals(WorkInfo.State.ENQUEUED, rateUsWork().single().state)
        val job = jobs.allPendingJobs.single()
        // 3 minutes is 180,000 ms; a 5,000 ms tolerance allows for the time spent between
        // scheduling and reading the job.
        assertEquals(TimeUnit.MINUTES.toMillis(3).toDouble(), job.minLatencyMillis.toDouble(), 5000.0)

        runScheduledJobs()

        assertEquals(WorkInfo.State.SUCCEEDED, rateUsWork().single().state)
        val posted = shadowOf(notifications).allNotifications.single()
        assertEquals("2", posted.channelId)
        // The channel must both exist and carry the posted notification.
        assertEquals("2", notifications.getNotificationChannel("2").id)
        assertEquals(app.getString(R.string.RATE_US_NOTIFICATION_TEXT), posted.extras.getCharSequence("android.text").toString())
        val opens = shadowOf(posted.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, opens.action)
        assertEquals("play.google.com", opens.data!!.host)
        assertEquals("/store/apps/details", opens.data!!.path)
        // A run that posts the notification stores 127 under this key, the same value the next
        // test stores to block another notification.
        assertEquals(127, prefs.getInt("LAST_RATE_US_NOTIFICATION_APP_VERSION_CODE"))
        // The stored time must be within a minute of the assertion's own clock.
        assertEquals(System.currentTimeMillis().toDouble(), prefs.getLong("LAST_RATE_US_NOTIFICATION_TIME").toDouble(), 60_000.0)
    }

    @Test
    fun version127StoredStopsBothSchedulingAndAnEarlierEnqueuedWorker() {
        EventManager.scheduleRateUsNotification(prefs)
        // These values are written after the first request is already queued, so the worker must
        // check them when it runs, not only at scheduling.
        prefs.putInt("LAST_RATE_US_NOTIFICATION_APP_VERSION_CODE", 127)
        // 200 days is well past the 124-day gap, yet the stored 127 still stops the second
        // scheduling call: there is still only one request.
        prefs.putLong("LAST_RATE_US_NOTIFICATION_TIME", System.currentTimeMillis() - 200 * day)

        EventManager.scheduleRateUsNotification(prefs)
        assertEquals(1, rateUsWork().size)
        runScheduledJobs()

        assertEquals(WorkInfo.State.SUCCEEDED, rateUsWork().single().state)
        // The worker succeeds but posts nothing.
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }

    @Test
    fun anotherVersionIsScheduledOnlyOnce124DaysHavePassedSinceTheLastNotification() {
        prefs.putInt("LAST_RATE_US_NOTIFICATION_APP_VERSION_CODE", 126)
        // 124 days minus one minute is 10,713,540,000 ms ago, one minute short of the gap, so
        // nothing is scheduled. At exactly 124 days, scheduling goes ahead.
        prefs.putLong("LAST_RATE_US_NOTIFICATION_TIME", System.currentTimeMillis() - 124 * day + 60_000)
        EventManager.scheduleRateUsNotification(prefs)
        assertTrue(rateUsWork().isEmpty())

        prefs.putLong("LAST_RATE_US_NOTIFICATION_TIME", System.currentTimeMillis() - 124 * day)
        EventManager.scheduleRateUsNotification(prefs)
        assertEquals(WorkInfo.State.ENQUEUED, rateUsWork().single().state)
    }

    @Test
    fun schedulingReplacesTheOldWorkAndCancelRemovesIt() {
        EventManager.scheduleRateUsNotification(prefs)
        EventManager.scheduleRateUsNotification(prefs)
        // The second call cancels the first request and enqueues a new one. Both infos remain, and
        // sorting by enum order puts ENQUEUED before CANCELLED.
        assertEquals(listOf(WorkInfo.State.ENQUEUED, WorkInfo.State.CANCELLED), rateUsWork().map { it.state }.sorted())
        // Only the live request keeps a job; the cancelled one's job is gone.
        assertEquals(1, jobs.allPendingJobs.size)

        EventManager.cancelRateUsNotification()

        assertTrue(rateUsWork().all { it.state == WorkInfo.State.CANCELLED })
        assertTrue(jobs.allPendingJobs.isEmpty())
    }

    @Test
    fun legacyAlarmsOneToThreeAreCancelledWhenTheLauncherStarts() {
        val alarms = app.getSystemService(AlarmManager::class.java)
        (1..4).forEach {
            // The differing request codes 1 to 4 make four distinct PendingIntents, so the
            // AlarmManager keeps four separate alarms.
            val legacy = PendingIntent.getBroadcast(app, it, Intent(app, EventManager::class.java), 0)
            alarms.set(AlarmManager.RTC, System.currentTimeMillis() + day, legacy)
        }

        // The activity runs a full lifecycle; the legacy alarms are cleared somewhere within it.
        Robolectric.buildActivity(AuthActivity::class.java).setup().pause().stop().destroy()

        val left = shadowOf(alarms).scheduledAlarms.map { shadowOf(it.operation) }
            .filter { it.savedIntent.component?.className == EventManager::class.java.name }
        // Only request code 4 is left, so the cleanup matches request codes 1 to 3 and nothing
        // beyond them.
        assertEquals(listOf(4), left.map { it.requestCode })
    }
}
