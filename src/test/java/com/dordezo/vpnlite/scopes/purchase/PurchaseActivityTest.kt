package com.dordezo.vpnlite.scopes.purchase

import android.view.View
import app.network.VpnApiClient
import com.android.billingclient.api.BillingClient
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.TestHost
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

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PrefsStore(app)

    @After
    fun finish() = TestHost.finish()

    @Test
    fun aPurchaseTokenGoesAsReceiptToThePaidLoginWhichLeavesTheUserUnpaid() {
        TestHost.online()
        // As after the start-up login: the client has left the default URL for the rotator's.
        GlobalContext.get().koin.get<VpnApiClient>().isUsingDefaultUrl()
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        TestHost.runUntil { activity.findViewById<View>(R.id.priceMonthTV).takeIf { it.visibility == View.VISIBLE } }

        BillingClient.approveNextPurchaseForTest(app, "token-1")
        activity.findViewById<View>(R.id.buyMonthTV).performClick()
        val receipt = TestHost.runUntil { prefs.getString("purchase_receipt").takeIf { it.isNotEmpty() } }!!

        assertTrue(receipt, receipt.contains("\"productId\":\"com.android.dordezo.vpnlite.1month.turbo.v1\""))
        assertTrue(receipt, receipt.contains("\"purchaseToken\":\"token-1\""))
        assertEquals("com.android.dordezo.vpnlite.1month.turbo.v1", prefs.getString("LAST_PURCHASED_SKU"))
        assertFalse(prefs.getBoolean("is_user_paid"))
        assertNull(TestHost.nextStartedActivity(2))
    }
}
