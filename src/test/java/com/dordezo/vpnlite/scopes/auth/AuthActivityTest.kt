/*
 * Runs AuthActivity's start-up flow under Robolectric and checks where it sends the user. Each
 * test presets flags in PrefsStore and the network or billing state, builds the activity, and
 * reads the first screen it starts from TestHost. The cases cover a free user logging in, a held
 * subscription, no network with a retry, an unpaid user who has already seen WhyTurbo, an outside
 * vpnlite link, and a server error with its dialog. After each launch the stored flags are read
 * back to show what the flow saved.
 */
package com.dordezo.vpnlite.scopes.auth

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.scopes.purchase.PurchaseActivity
import com.dordezo.vpnlite.scopes.auth.startup.WhyTurboActivity
import com.dordezo.vpnlite.scopes.vpn.VpnActivity
import com.dordezo.vpnlite.utils.PrefsStore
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {

    /**
     * The PrefsStore is built on the same application the activity runs in, so flags preset here
     * are the ones the activity reads, and what it writes can be read back.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PrefsStore(app)

    @After
    fun finish() = TestHost.finish()

    @Test
    fun freeUserLogsInThroughTheRotatorRegistersOnceAndOpensTheVpnScreen() {
        TestHost.online()
        // Both flags are set so that the flow neither stops at WhyTurbo nor treats the user as
        // unpaid.
        prefs.putBoolean("is_user_free", true)
        prefs.putBoolean("WHY_TURBO_SCREEN_SHOWED", true)
        Robolectric.buildActivity(AuthActivity::class.java).setup()

        // The default URL fails (nothing serves it), the rotator's URL answers.
        assertEquals(VpnActivity::class.java.name, TestHost.nextStartedActivity()?.component?.className)
        // app_first_launch is set only once registration has gone through.
        assertTrue(prefs.getBoolean("app_first_launch"))
    }

    @Test
    fun aHeldSubscriptionGoesToThePaidLoginFirstAndRefusedTheUserStaysUnpaid() {
        TestHost.online()
        // The one-year purchase is held before launch, so the flow finds it when it starts.
        BillingClient.addPurchaseForTest(RuntimeEnvironment.getApplication(), "com.android.dordezo.vpnlite.1year.turbo.v1", "token-2")
        Robolectric.buildActivity(AuthActivity::class.java).setup()

        assertEquals(WhyTurboActivity::class.java.name, TestHost.nextStartedActivity()?.component?.className)
        // The receipt is stored as JSON, so its purchase token appears as a quoted field.
        assertTrue(prefs.getString("purchase_receipt").contains("\"purchaseToken\":\"token-2\""))
        // When the paid login is refused, is_user_paid stays false even though a receipt is kept.
        assertFalse(prefs.getBoolean("is_user_paid"))
    }

    @Test
    fun withoutNetworkTheErrorDialogRetriesAndAnUnpaidFirstLaunchGoesToWhyTurbo() {
        // TestHost.online() is not called, so the launch fails and an error dialog is shown
        // instead of a screen.
        Robolectric.buildActivity(AuthActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertNull(TestHost.nextStartedActivity(2))

        TestHost.online()
        // The dialog's positive button retries; with the network now up, an unpaid first launch
        // goes to WhyTurbo.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(WhyTurboActivity::class.java.name, TestHost.nextStartedActivity()?.component?.className)
    }

    @Test
    fun anUnpaidUserNotYetLoggedInWhoHasSeenWhyTurboGoesStraightToTheVpnScreen() {
        TestHost.online()
        prefs.putBoolean("WHY_TURBO_SCREEN_SHOWED", true)
        Robolectric.buildActivity(AuthActivity::class.java).setup()

        assertEquals(VpnActivity::class.java.name, TestHost.nextStartedActivity()?.component?.className)
        // The user was never registered here, so app_first_launch stays false.
        assertFalse(prefs.getBoolean("app_first_launch"))
    }

    @Test
    fun aVpnliteLinkFromOutsideStartsTheAppAndOpensItsTargetOverTheVpnScreen() {
        TestHost.online()
        prefs.putBoolean("WHY_TURBO_SCREEN_SHOWED", true)
        // The BROWSABLE category is added so the link resolves the way a browser would resolve it;
        // the manifest's filter has to pick AuthActivity.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("vpnlite://purchase?bundleIds=com.example.month")).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = link.resolveActivity(app.packageManager)
        assertEquals(AuthActivity::class.java.name, target?.className)
        Robolectric.buildActivity(AuthActivity::class.java, link.setComponent(target)).setup()

        // Robolectric hands out the latest start first: the purchase screen, over the VPN screen.
        val purchase = TestHost.nextStartedActivity()!!
        assertEquals(PurchaseActivity::class.java.name, purchase.component?.className)
        assertEquals("com.example.month", purchase.getStringExtra("bundle_id"))
        // The second pop from the shadow application gives the earlier start, the VPN screen.
        assertEquals(VpnActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    @Test
    fun aServerErrorShowsItsDialogWhoseTryAgainGoesOn() {
        TestHost.online()
        prefs.putBoolean("is_user_free", true)
        prefs.putBoolean("WHY_TURBO_SCREEN_SHOWED", true)
        // The server refuses a login without a device id (400).
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "")
        Robolectric.buildActivity(AuthActivity::class.java).setup()
        // The dialog appears only after the request fails, so the test polls until an AlertDialog
        // is showing.
        val dialog = TestHost.runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!
        assertEquals("Server not respond", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        TestHost.online()
        // Try again goes on with the flow, which then reaches the VPN screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(VpnActivity::class.java.name, TestHost.nextStartedActivity()?.component?.className)
    }
}
