package com.dordezo.vpnlite.scopes.auth.startup

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.scopes.vpn.VpnActivity
import com.dordezo.vpnlite.utils.PrefsStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WhyTurboActivityTest {

    private val prefs = PrefsStore(RuntimeEnvironment.getApplication())

    @After
    fun finish() = TestHost.finish()

    @Test
    fun showsBothPricesTheSavingAndTheFreePlanAsCurrent() {
        TestHost.online()
        val activity = Robolectric.buildActivity(WhyTurboActivity::class.java).setup().get()
        val month = activity.findViewById<TextView>(R.id.priceMonthTV)
        TestHost.runUntil { month.takeIf { it.visibility == View.VISIBLE } }

        assertEquals("$ 9.99", month.text.toString())
        assertEquals("$ 59.99", activity.findViewById<TextView>(R.id.priceYearTV).text.toString())
        // 59.99 / (12 * 9.99) is 50%, and 119.88 - 59.99 saves 59.89.
        val saving = activity.findViewById<TextView>(R.id.infoTV).text.toString()
        assertTrue(saving, saving.contains("50%") && saving.contains("59.89"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.freePlanCheckIV).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.paidPlanCheckIV).visibility)
    }

    @Test
    fun skipBeforeAuthLogsInRegistersAndOpensTheVpnScreenWithBackBlockedMeanwhile() {
        TestHost.online()
        val activity = Robolectric.buildActivity(WhyTurboActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.skipTV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        assertEquals(VpnActivity::class.java.name, TestHost.nextStartedActivity()?.component?.className)
        assertTrue(activity.isFinishing)
        assertTrue(prefs.getBoolean("WHY_TURBO_SCREEN_SHOWED"))
        assertTrue(prefs.getBoolean("app_first_launch"))
    }
}
