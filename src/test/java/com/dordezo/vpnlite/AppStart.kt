/*
 * Launches the app's launcher activity under Robolectric and keeps acting as its host until
 * nothing more happens, then records the screen. activities works as a back stack whose last
 * controller is the activity in front: launch pushes onto it, and hostStep pops the activities
 * that have finished and resumes the new top. Each round, hostStep reports whether it launched,
 * started or destroyed anything, and any such change restarts the quiet period.
 */
package com.dordezo.vpnlite

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (not a test: its name keeps it out of `mvn test`; run it with
 * `mvn -B -q -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`).
 *
 * Starts the lite API replacement on loopback and points the URL rotator replacement at it
 * ([TestHost.online]: the device is online and has its id), then plays the host for the app
 * under Robolectric: the App from the manifest, the launcher activity,
 * the main looper run in step with the wall clock, the activities and services the app starts
 * created and started (and the finished ones destroyed), until nothing has changed for
 * `appstart.settleSeconds` (5) or `appstart.seconds` (60) have passed. Then it prints the activity
 * in front and writes a PNG of its screen to `appstart.png` (default target/app-start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The back stack of activity controllers, bottom first; the last element is the one in front,
     * which the finish handling and the screenshot use.
     */
    private val activities = ArrayList<ActivityController<out Activity>>()

    @Test
    fun start() {
        println("app-start: application ${app.javaClass.name}")
        println("app-start: lite API replacement at ${TestHost.online()}")
        // TestHost.online runs inside the first print, so the replacement URL, the networks with
        // internet and the providers are all in place before the launcher activity is created.
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

        val main = shadowOf(Looper.getMainLooper())
        val step = 20L
        // The system properties give seconds. With the defaults, the run stops after 5000 ms
        // without any change or after 60000 ms in all, whichever comes first.
        val settleMs = java.lang.Long.getLong("appstart.settleSeconds", 5L) * 1000
        val deadline = System.currentTimeMillis() + java.lang.Long.getLong("appstart.seconds", 60L) * 1000
        var quietSince = System.currentTimeMillis()
        // quietSince starts at launch time, so an app that starts nothing further ends the loop
        // once the settle time has passed.
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < settleMs) {
            Thread.sleep(step)
            // The main looper's clock follows the wall clock, so delayed messages run when due.
            main.idleFor(Duration.ofMillis(step))
            // Any activity start, service start or stop, or finished activity in this round
            // restarts the quiet period.
            if (hostStep()) {
                quietSince = System.currentTimeMillis()
            }
        }

        // After the loop, the last controller on the stack is the activity shown; if there is
        // none, no PNG is written.
        val front = activities.lastOrNull()?.get()
        println("app-start: activity in front: ${front?.javaClass?.name}")
        // getLatestDialog can return a dialog that has already been dismissed, so only one that is
        // still showing is printed and drawn over the screen.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        dialog?.let { println("app-start: dialog on top: ${it.findViewById<TextView>(android.R.id.message)?.text ?: ""}") }
        if (front != null) {
            val png = File(System.getProperty("appstart.png", "target/app-start.png")).absoluteFile
            writePng(front.window.decorView, dialog?.window?.decorView, png)
            println("app-start: screen written to $png")
        }
    }

    /** One round of the host's work; true when something changed. */
    private fun hostStep(): Boolean {
        var changed = false
        val shadowApp = shadowOf(app)
        while (true) {
            // Every recorded activity start is handled; each launch pauses the activity below and
            // then stops it.
            val intent = shadowApp.nextStartedActivity ?: break
            launch(intent)
            changed = true
        }
        if (TestHost.startServices()) {
            changed = true
        }
        // Activities are found by isFinishing, which is true once an activity has called finish.
        val finished = activities.filter { it.get().isFinishing }
        if (finished.isNotEmpty()) {
            val front = activities.last()
            // Only the activity in front is resumed; the ones below it are already stopped.
            finished.forEach { if (it === front) it.pause().stop().destroy() else it.destroy() }
            activities.removeAll(finished)
            // If the front activity finished, the new top of the stack is brought back with
            // restart and resume, as Android does for the activity below.
            if (finished.contains(front)) activities.lastOrNull()?.restart()?.resume()
            changed = true
        }
        return changed
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent) {
        // An intent without a component is resolved through the package manager; if nothing in
        // this app handles it, the intent is printed and skipped.
        val component = intent.component ?: intent.resolveActivity(app.packageManager) ?: run {
            println("app-start: no activity here for $intent (left to the system)")
            return
        }
        println("app-start: starting ${component.className}")
        val below = activities.lastOrNull()
        // FLAG_ACTIVITY_CLEAR_TASK empties the stack: the front activity is paused and stopped,
        // then every activity is destroyed before the new one is added. Without the flag, only the
        // front activity is paused.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            below?.pause()?.stop()
            activities.forEach { it.destroy() }
            activities.clear()
        } else {
            below?.pause()
        }
        val cls = Class.forName(component.className) as Class<Activity>
        activities.add(Robolectric.buildActivity(cls, intent).setup())
        // The activity below is stopped only after the new one is set up, following Android's
        // pause-then-stop order, and only if it is still on the stack, which it is not after a
        // clear-task launch.
        if (below != null && activities.contains(below)) below.stop()
    }

    private fun writePng(screen: View, dialog: View?, file: File) {
        // A decor view that has not been laid out has a width or height of 0, so the display size
        // is used instead.
        val width = screen.width.takeIf { it > 0 } ?: app.resources.displayMetrics.widthPixels
        val height = screen.height.takeIf { it > 0 } ?: app.resources.displayMetrics.heightPixels
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        screen.draw(canvas)
        if (dialog != null && dialog.width > 0) {
            // Dims the screen with black at alpha 0x99 of 0xFF (about 60 percent), then centres
            // the dialog. For example, a 720 px wide screen with a 600 px wide dialog gives an
            // offset of (720 − 600) / 2 = 60 px.
            canvas.drawColor(0x99000000.toInt())
            canvas.save()
            canvas.translate((width - dialog.width) / 2f, (height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        // Creates the PNG's directory if it is missing; PNG is lossless, so the quality argument
        // of 100 has no effect.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
