/*
 * Exercises the menu screen and the screens it opens: the feedback switch, the server-tab choice,
 * the rows' targets, the subscribe form and a layout margin. Rows are tapped through the view ids
 * in ViewIds, and started intents are read from the menu's shadow. The subscribe test walks the
 * form's checks in order: network, then email, then terms. It then points the lite API at an
 * unreachable address by system property and back, to show both the failure and the success
 * dialog.
 */
package com.dordezo.vpnlite.scopes.menu

import androidx.appcompat.widget.SwitchCompat
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import app.resources.ids.ViewIds
import app.network.VpnApiClient
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.app.Navigator
import com.dordezo.vpnlite.scopes.menu.about.AboutActivity
import com.dordezo.vpnlite.scopes.menu.customizeserverstabs.CustomizeServersTabsActivity
import com.dordezo.vpnlite.scopes.menu.subscribe.SubscribeActivity
import com.dordezo.vpnlite.scopes.menu.support.SupportActivity
import com.dordezo.vpnlite.scopes.purchase.PurchaseActivity
import com.dordezo.vpnlite.scopes.werecommend.WeRecommendActivity
import com.dordezo.vpnlite.ui.InputTextView
import com.dordezo.vpnlite.utils.PrefsStore
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {

    @After
    fun tearDown() = TestHost.finish()

    /**
     * As a getter, this asks Koin's current context on each access rather than holding an instance
     * captured when the test object was made.
     */
    private val prefs get() = GlobalContext.get().koin.get<PrefsStore>()

    @Test
    fun feedbackSwitchIsStoredInvertedAndSubscriptionsOpenPurchase() {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        val switch = menu.findViewById<SwitchCompat>(ViewIds.connectionFeedbackSwitch)
        // The switch starts checked while DONT_SHOW_LIKE_DISLIKE is false, so one click stores
        // true.
        assertTrue(switch.isChecked)
        switch.performClick()
        assertTrue(prefs.getBoolean("DONT_SHOW_LIKE_DISLIKE"))

        menu.findViewById<View>(ViewIds.rlSubscriptions).performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(menu).nextStartedActivity.component?.className)
    }

    @Test
    fun serverTabsChoiceIsRestoredAndSaved() {
        // A stored 3 maps to the torrenting button; the loop below shows streaming saves 2,
        // privacy 1 and torrenting 3.
        prefs.putInt("SELECTOR_USAGE_REASON", 3)
        val screen = Robolectric.buildActivity(CustomizeServersTabsActivity::class.java).setup().get()
        assertTrue(screen.findViewById<RadioButton>(R.id.torrentingRB).isChecked)
        listOf(R.id.streamingRB to 2, R.id.privacyRB to 1, R.id.torrentingRB to 3).forEach { (button, saved) ->
            screen.findViewById<RadioButton>(button).performClick()
            assertEquals(saved, prefs.getInt("SELECTOR_USAGE_REASON"))
        }
    }

    @Test
    fun rowsOpenWhatTheyNameAndTheSettingsIconScrollsToTheSwitch() {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        fun tap(row: Int): Intent {
            menu.findViewById<View>(row).performClick()
            // Idling 500 ms after each tap lets the navigator's 500 ms lock expire, so the next
            // row's open is not dropped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            return shadowOf(menu).nextStartedActivity
        }
        val store = "https://play.google.com/store/apps/details?id=com.example.vpnlite"
        tap(ViewIds.llRateUs).let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(store, it.dataString) }
        tap(ViewIds.rlShareApp).let {
            assertEquals(Intent.ACTION_SEND, it.action)
            // The shared text is the SHARE_APP_MESSAGE string, a space, then the store link.
            assertEquals("${menu.getString(R.string.SHARE_APP_MESSAGE)} $store", it.getStringExtra(Intent.EXTRA_TEXT))
        }
        mapOf(ViewIds.rlWeRecommend to WeRecommendActivity::class.java, ViewIds.rlSubscribeUs to SubscribeActivity::class.java,
            ViewIds.rlSupport to SupportActivity::class.java, ViewIds.rlAboutUs to AboutActivity::class.java,
            ViewIds.serverTabsRL to CustomizeServersTabsActivity::class.java
        ).forEach { (row, screen) -> assertEquals(screen.name, tap(row).component?.className) }

        // Passing true asks the opened menu to scroll down to the feedback switch.
        Navigator.openMenu(menu, true)
        val scrolled = Robolectric.buildActivity(MenuActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        // The scroll happens after the layout, so the clock is advanced before scrollY is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(scrolled.findViewById<ScrollView>(ViewIds.scrollView).scrollY > 0)
    }

    @Test
    fun subscribeChecksNetworkThenEmailThenTermsAndOkLeavesAfterSuccess() {
        TestHost.online()
        val screen = Robolectric.buildActivity(SubscribeActivity::class.java).setup().get()
        val email = screen.findViewById<InputTextView>(ViewIds.itEmail)
        fun message() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        fun join(text: String): String? {
            email.text = text
            screen.findViewById<View>(ViewIds.btnJoin).performClick()
            return message()
        }
        val connectivity = screen.getSystemService(ConnectivityManager::class.java)
        // Giving every network empty capabilities makes the device look offline.
        connectivity.allNetworks.forEach { shadowOf(connectivity).setNetworkCapabilities(it, ShadowNetworkCapabilities.newInstance()) }
        // Network is checked first, so this email, which is not valid, still gets the no-internet
        // message.
        assertEquals(screen.getString(R.string.NO_INTERNET_CONNECTION), join("user@mail"))
        // From here the form checks the email: an empty one is invalid, and a valid one without
        // the terms box fails on terms.
        TestHost.signedIn() // the start screen's login
        assertEquals(screen.getString(R.string.INVALID_EMAIL), join(""))
        assertEquals(screen.getString(R.string.AGREE_TERMS_ERROR), join("user@mail.example"))

        screen.findViewById<CheckBox>(ViewIds.cbTermsAgree).isChecked = true
        // The lite API out of reach: the progress goes and the no-network message shows.
        val liteUrl = System.getProperty("vpnlite.rotator.liteUrl")
        System.setProperty("vpnlite.rotator.liteUrl", "https://127.0.0.1:1/")
        // This call is made after each property change, so the client picks up the new lite URL.
        GlobalContext.get().koin.get<VpnApiClient>().isUsingDefaultUrl()
        val noNetwork = screen.getString(R.string.NO_INTERNET_CONNECTION)
        join("user@mail.example")
        assertEquals(noNetwork, TestHost.runUntil { message()?.takeIf { it == noNetwork } })
        // On failure the loading dialog is removed before the message is shown.
        assertNull(screen.supportFragmentManager.findFragmentByTag("loading_dialog"))
        System.setProperty("vpnlite.rotator.liteUrl", liteUrl)
        GlobalContext.get().koin.get<VpnApiClient>().isUsingDefaultUrl()

        join("user@mail.example")
        val success = screen.getString(R.string.SUBSCRIBE_SUCCESS)
        assertEquals(success, TestHost.runUntil { message()?.takeIf { it == success } })
        // android.R.id.button1 is the positive button; after a success it finishes the screen.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    @Config(qualifiers = "ldpi")
    fun theEmailFieldKeepsItsMarginsOnALowDensityScreen() {
        val screen = Robolectric.buildActivity(SubscribeActivity::class.java).setup().get()
        // The field is the InputTextView's second child.
        val field = screen.findViewById<InputTextView>(ViewIds.itEmail).getChildAt(1)
        assertEquals(30, (field.layoutParams as ViewGroup.MarginLayoutParams).marginEnd) // 40 dp at 0.75
    }
}
