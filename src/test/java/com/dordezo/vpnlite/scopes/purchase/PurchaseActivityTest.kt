/*
 * Drives PurchaseActivity under Robolectric against the app's Koin graph and the billing library's
 * test hooks, checking the purchase path, the offline and no-account dialogs, and how
 * BillingManager maps billing answers to its listener. Each test opens the screen with setup()
 * and, before tapping, waits on TestHost.runUntil until the prices are shown, the sign that
 * products loaded. Results are read back from PrefsStore and from the activities the screen
 * starts. Billing behaviour is always set before the action it affects: approveNextPurchaseForTest
 * before the buy tap, and setBillingUnavailableForTest before the screen is built.
 */
package com.dordezo.vpnlite.scopes.purchase

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.network.VpnApiClient
import com.android.billingclient.api.BillingClient
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.sdk.BillingManager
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {

    /**
     * Built over the application context, the store below is read after each action to see what
     * the screen saved.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PrefsStore(app)

    /**
     * Every test ends with TestHost.finish, the counterpart of the TestHost.online() calls the
     * tests start with.
     */
    @After
    fun finish() = TestHost.finish()

    @Test
    fun aPurchaseTokenGoesAsReceiptToThePaidLoginWhichLeavesTheUserUnpaid() {
        TestHost.online()
        // As after the start-up login: the client has left the default URL for the rotator's.
        GlobalContext.get().koin.get<VpnApiClient>().isUsingDefaultUrl()
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        // Waits until the monthly price is visible, that is until the products have loaded, before
        // the buy tap.
        TestHost.runUntil { activity.findViewById<View>(R.id.priceMonthTV).takeIf { it.visibility == View.VISIBLE } }

        // Arms the billing client so the next purchase flow succeeds with token-1; it must come
        // before the tap that launches the flow.
        BillingClient.approveNextPurchaseForTest(app, "token-1")
        activity.findViewById<View>(R.id.buyMonthTV).performClick()
        // The receipt is stored as JSON text, and the wait ends once purchase_receipt is
        // non-empty; each assertTrue below uses the receipt as its message, so a failure prints
        // it.
        val receipt = TestHost.runUntil { prefs.getString("purchase_receipt").takeIf { it.isNotEmpty() } }!!

        assertTrue(receipt, receipt.contains("\"productId\":\"com.android.dordezo.vpnlite.1month.turbo.v1\""))
        assertTrue(receipt, receipt.contains("\"purchaseToken\":\"token-1\""))
        assertEquals("com.android.dordezo.vpnlite.1month.turbo.v1", prefs.getString("LAST_PURCHASED_SKU"))
        // The paid flag stays false after the paid login, and nextStartedActivity(2) returning
        // null shows that no screen was opened during that wait.
        assertFalse(prefs.getBoolean("is_user_paid"))
        assertNull(TestHost.nextStartedActivity(2))
    }

    @Test
    fun withoutNetworkTryAgainReloadsTheProducts() {
        // Built without TestHost.online(), so the product load fails and the no-internet dialog is
        // the latest one shown.
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.NO_INTERNET_CONNECTION), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        TestHost.online()
        // The positive button retries the load; going online first lets the retry reach the
        // prices, which show "$ 9.99" for the month.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val month = TestHost.runUntil { activity.findViewById<TextView>(R.id.priceMonthTV).takeIf { it.visibility == View.VISIBLE } }!!
        assertEquals("$ 9.99", month.text.toString())
    }

    @Test
    fun billingUnavailableShowsTheNoGoogleAccountDialogWhoseButtonAndCancelLeave() {
        TestHost.online()
        // Set once before the loop, so both iterations build a screen that meets unavailable
        // billing.
        BillingClient.setBillingUnavailableForTest(app, true)
        // Two ways out of the NO_GOOGLE_ACCOUNT dialog, the positive button and cancel; each must
        // finish the screen.
        for (leave in listOf<(AlertDialog) -> Unit>({ it.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }, { it.cancel() })) {
            val activity = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
            // The dialog appears asynchronously, so the wait ends only once the latest dialog is
            // an AlertDialog that is showing.
            val dialog = TestHost.runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!
            assertEquals(app.getString(R.string.NO_GOOGLE_ACCOUNT), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            leave(dialog)
            // Idling the main looper runs the work posted by the click or the cancel, after which
            // the activity must be finishing.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun billingAnswersReachTheListenerByResponseCode() {
        TestHost.online()
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        TestHost.runUntil { activity.findViewById<View>(R.id.priceMonthTV).takeIf { it.visibility == View.VISIBLE } }
        val answers = ArrayList<String>()
        val listener = object : BillingManager.BillingListener {
            override fun onError(errorCode: Int, errorMessage: String) { answers.add("error $errorCode") }
            override fun onPurchaseToken(token: String) { answers.add("token $token") }
        }
        val billing = GlobalContext.get().koin.get<BillingManager>()

        // Traced from the expected list: the weekly launch yields "error 4" (ITEM_UNAVAILABLE in
        // the billing library's response codes), the cancelled monthly one adds nothing, and the
        // approved yearly one adds "token token-4".
        billing.launchPurchaseFlow("com.android.dordezo.vpnlite.1week.turbo.v1", activity, listener)
        // Closed without buying (USER_CANCELED): the listener hears nothing.
        billing.launchPurchaseFlow("com.android.dordezo.vpnlite.1month.turbo.v1", activity, listener)
        // The approval applies to the next flow only, so it is set between the monthly and yearly
        // launches to reach the yearly one.
        BillingClient.approveNextPurchaseForTest(app, "token-4")
        billing.launchPurchaseFlow("com.android.dordezo.vpnlite.1year.turbo.v1", activity, listener)
        // A block that never yields makes runUntil wait out its whole bound, which gives the three
        // flows time to report before the list is checked.
        TestHost.runUntil(2) { null }

        assertEquals(listOf("error 4", "token token-4"), answers)
        // The token of the successful purchase is also saved, under LAST_PURCHASED_SKU_TOKEN.
        assertEquals("token-4", prefs.getString("LAST_PURCHASED_SKU_TOKEN"))
    }
}
