/*
 * Drives Navigator against a bare AppCompatActivity and reads back the intents it starts through
 * Robolectric's shadow. Each call is followed by next(), which pops one started intent, so the
 * assertions follow the order of the starts. Two rules are covered: a 500 ms lock that drops a
 * second open, which deep links bypass, and the mapping of each deep-link form to its target. The
 * last part makes every start fail and checks that the failure is logged.
 */
package com.dordezo.vpnlite.app

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.scopes.purchase.PurchaseActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NavigatorTest {

    /**
     * JUnit makes a new instance for every test method, so each test gets a fresh activity and an
     * empty queue of started intents.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Returns null when nothing was started since the last call, which is how a dropped open is
     * seen.
     */
    private fun next(): Intent? = shadowOf(activity).nextStartedActivity

    @After
    fun finish() = TestHost.finish()

    @Test
    fun deepLinksOpenTheirTargetsAndASecondOpenWithin500msIsDropped() {
        // The bundleIds query value is passed on as the bundle_id extra of the purchase screen.
        Navigator.handleDeepLink(activity, "vpnlite://purchase?bundleIds=com.example.month")
        next()!!.let {
            assertEquals(PurchaseActivity::class.java.name, it.component!!.className)
            assertEquals("com.example.month", it.getStringExtra("bundle_id"))
        }
        // This open comes within 500 ms of the deep link, so the lock drops it and no intent is
        // queued.
        Navigator.openAbout(activity)
        assertNull(next())

        // Advancing the main looper's clock by exactly 500 ms is enough to release the lock.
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

    @Test
    fun eachDeepLinkFormOpensItsTargetAndAUrlNoAppOpensIsLogged() {
        // Without a bundleIds query, the purchase screen opens with no bundle_id extra at all.
        Navigator.handleDeepLink(activity, "vpnlite://InApp")
        next()!!.let {
            assertEquals(PurchaseActivity::class.java.name, it.component!!.className)
            assertFalse(it.hasExtra("bundle_id"))
        }
        // Each named link maps to a fixed web address, and a plain https link is passed through
        // unchanged; every target opens as an ACTION_VIEW intent.
        mapOf(
            "vpnlite://app_market" to "https://play.google.com/store/apps/details?id=com.example.vpnlite",
            "vpnlite://site" to "https://site.example/",
            "vpnlite://office" to "https://cabinet.example/",
            "https://example.org/page" to "https://example.org/page"
        ).forEach { (link, target) ->
            Navigator.handleDeepLink(activity, link)
            next()!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(target, it.dataString) }
        }

        ShadowLog.clear()
        // With checkActivities on, Robolectric throws on any start that no activity resolves, so
        // this link cannot open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        Navigator.handleDeepLink(activity, "https://example.org/nothing-opens-this")
        // The failure is caught and logged under the Crashlytics tag as "showUri " followed by the
        // link.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").any { it.msg == "showUri https://example.org/nothing-opens-this" })
    }

    /**
     * The name is given as a string because AboutActivity is not imported in this file.
     */
    private val AboutActivityName = "com.dordezo.vpnlite.scopes.menu.about.AboutActivity"
}
