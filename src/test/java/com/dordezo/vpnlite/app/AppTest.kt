/*
 * Checks that the application declared in the manifest starts under Robolectric and that the
 * launcher activity comes up with its layout. It reads the application singleton and the Koin
 * graph first, then resolves the launch intent and drives that activity through its whole
 * lifecycle.
 */
package com.dordezo.vpnlite.app

import android.view.View
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.scopes.auth.AuthActivity
import com.dordezo.vpnlite.utils.PrefsStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {

    /**
     * Koin's global context is process-wide, so it is stopped after every test; a context left
     * running would make the next application start fail.
     */
    @After
    fun stop() = stopKoin()

    @Test
    fun appFromTheManifestStartsAndTheLauncherComesUpWithItsLayout() {
        val app = RuntimeEnvironment.getApplication()
        // App.getApp() must return the very instance Robolectric created, not a second one.
        assertSame(app, App.getApp())
        assertNotNull(GlobalContext.get().koin.get<PrefsStore>())

        // The launcher is found through the package manager, so this fails if the manifest's
        // launcher filter moves off AuthActivity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(AuthActivity::class.java.name, launch.component!!.className)
        val controller = Robolectric.buildActivity(AuthActivity::class.java, launch).setup()
        assertNotNull(controller.get().findViewById<View>(R.id.progressBar))
        // Tearing the activity down checks that its pause, stop and destroy paths run without
        // throwing.
        controller.pause().stop().destroy()
    }
}
