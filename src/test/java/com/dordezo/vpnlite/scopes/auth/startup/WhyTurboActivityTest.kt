/*
 * Drives WhyTurboActivity, which shows the month and year prices, the saving and the free or paid
 * plan marks. It also lets the user skip or buy. Prices arrive asynchronously, so each test waits
 * with TestHost.runUntil for a price view to become visible before reading it. Skipping before
 * auth logs in and registers first, with back blocked meanwhile. Skipping with AUTH_COMPLETED
 * opens the VPN screen at once. Buying runs the billing flow and stores the receipt.
 */
package com.dordezo.vpnlite.scopes.auth.startup

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.network.VpnApiClient
import com.android.billingclient.api.BillingClient
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.scopes.vpn.VpnActivity
import com.dordezo.vpnlite.utils.PrefsStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WhyTurboActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PrefsStore(app)

    @After
    fun finish() = TestHost.finish()

    @Test
    fun showsBothPricesTheSavingAndTheFreePlanAsCurrent() {
        TestHost.online()
        val activity = Robolectric.buildActivity(WhyTurboActivity::class.java).setup().get()
        val month = activity.findViewById<TextView>(R.id.priceMonthTV)
        // The price views stay hidden until the prices have loaded, so visibility is the signal to
        // read them.
        TestHost.runUntil { month.takeIf { it.visibility == View.VISIBLE } }

        assertEquals("$ 9.99", month.text.toString())
        assertEquals("$ 59.99", activity.findViewById<TextView>(R.id.priceYearTV).text.toString())
        // 59.99 / (12 * 9.99) is 50%, and 119.88 - 59.99 saves 59.89.
        val saving = activity.findViewById<TextView>(R.id.infoTV).text.toString()
        assertTrue(saving, saving.contains("50%") && saving.contains("59.89"))
        // Only the free plan's check is visible; the paid one is INVISIBLE and still keeps its
        // space.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.freePlanCheckIV).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.paidPlanCheckIV).visibility)
    }

    @Test
    fun skipBeforeAuthLogsInRegistersAndOpensTheVpnScreenWithBackBlockedMeanwhile() {
        TestHost.online()
        val activity = Robolectric.buildActivity(WhyTurboActivity::class.java).setup().get()
        // The click starts the login and registration, and idling the main looper lets that work
        // begin before the back press.
        activity.findViewById<View>(R.id.skipTV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.onBackPressed()
        // A back press during that work is ignored, so the activity is not finishing yet.
        assertFalse(activity.isFinishing)

        assertEquals(VpnActivity::class.java.name, TestHost.nextStartedActivity()?.component?.className)
        // The activity finishes only once the VPN screen has been started.
        assertTrue(activity.isFinishing)
        assertTrue(prefs.getBoolean("WHY_TURBO_SCREEN_SHOWED"))
        assertTrue(prefs.getBoolean("app_first_launch"))
    }

    @Test
    fun theInfoPopupTogglesAndSkipAfterAuthOpensTheVpnScreenAtOnce() {
        TestHost.online()
        // With AUTH_COMPLETED true, skip does not log in again and opens the VPN screen at once.
        val intent = Intent(app, WhyTurboActivity::class.java).putExtra(WhyTurboActivity.AUTH_COMPLETED, true)
        val activity = Robolectric.buildActivity(WhyTurboActivity::class.java, intent).setup().get()
        TestHost.runUntil { activity.findViewById<View>(R.id.priceMonthTV).takeIf { it.visibility == View.VISIBLE } }
        val popup = activity.findViewById<View>(R.id.popupGroup)

        // The info icon shows the popup, and the info text hides it again with GONE.
        activity.findViewById<View>(R.id.infoIV).performClick()
        assertEquals(View.VISIBLE, popup.visibility)
        // 59.99 a year is 5.00 a month.
        assertEquals("That is as if you paid $5.00 a month", activity.findViewById<TextView>(R.id.popupTV).text.toString())
        activity.findViewById<View>(R.id.infoTV).performClick()
        assertEquals(View.GONE, popup.visibility)

        activity.findViewById<View>(R.id.skipTV).performClick()
        // The start is read directly from the shadow application with no wait, which shows that it
        // is synchronous.
        assertEquals(VpnActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        assertTrue(prefs.getBoolean("WHY_TURBO_SCREEN_SHOWED"))
        // This path stores no is_user_free flag, so it still reads false.
        assertFalse(prefs.getBoolean("is_user_free"))
    }

    @Test
    fun buyLaunchesTheBillingFlowAndAnUnpaidOutcomeKeepsTheUserHere() {
        TestHost.online()
        // As after the start-up login: the client has left the default URL for the rotator's.
        GlobalContext.get().koin.get<VpnApiClient>().isUsingDefaultUrl()
        val activity = Robolectric.buildActivity(WhyTurboActivity::class.java).setup().get()
        TestHost.runUntil { activity.findViewById<View>(R.id.priceYearTV).takeIf { it.visibility == View.VISIBLE } }

        // The next billing flow is approved with token-3, so the purchase succeeds without a real
        // Play Store.
        BillingClient.approveNextPurchaseForTest(app, "token-3")
        activity.findViewById<View>(R.id.buyYearTV).performClick()
        // The receipt is written only after billing returns, so the test polls until the stored
        // string is not empty.
        val receipt = TestHost.runUntil { prefs.getString("purchase_receipt").takeIf { it.isNotEmpty() } }!!

        assertTrue(receipt, receipt.contains("\"productId\":\"com.android.dordezo.vpnlite.1year.turbo.v1\""))
        assertTrue(receipt, receipt.contains("\"purchaseToken\":\"token-3\""))
        assertFalse(prefs.getBoolean("is_user_paid"))
        // An unpaid outcome starts no screen and leaves the user on WhyTurbo.
        assertNull(TestHost.nextStartedActivity(2))
    }
}
