package com.dordezo.vpnlite.app

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.scopes.purchase.PurchaseActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigatorTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun next(): Intent? = shadowOf(activity).nextStartedActivity

    @After
    fun finish() = TestHost.finish()

    @Test
    fun deepLinksOpenTheirTargetsAndASecondOpenWithin500msIsDropped() {
        Navigator.handleDeepLink(activity, "vpnlite://purchase?bundleIds=com.example.month")
        next()!!.let {
            assertEquals(PurchaseActivity::class.java.name, it.component!!.className)
            assertEquals("com.example.month", it.getStringExtra("bundle_id"))
        }
        Navigator.openAbout(activity)
        assertNull(next())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Navigator.openAbout(activity)
        assertEquals(AboutActivityName, next()!!.component!!.className)

        // A deep link is never dropped by the lock.
        Navigator.handleDeepLink(activity, "vpnlite://openlink/https://example.org/offer")
        next()!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://example.org/offer", it.dataString)
        }
    }

    private val AboutActivityName = "com.dordezo.vpnlite.scopes.menu.about.AboutActivity"
}
