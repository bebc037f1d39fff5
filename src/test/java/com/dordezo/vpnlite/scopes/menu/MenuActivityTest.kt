package com.dordezo.vpnlite.scopes.menu

import androidx.appcompat.widget.SwitchCompat
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import app.resources.ids.ViewIds
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.scopes.menu.customizeserverstabs.CustomizeServersTabsActivity
import com.dordezo.vpnlite.scopes.menu.subscribe.SubscribeActivity
import com.dordezo.vpnlite.scopes.purchase.PurchaseActivity
import com.dordezo.vpnlite.ui.InputTextView
import com.dordezo.vpnlite.utils.PrefsStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {

    @After
    fun tearDown() = TestHost.finish()

    private val prefs get() = GlobalContext.get().koin.get<PrefsStore>()

    @Test
    fun feedbackSwitchIsStoredInvertedAndSubscriptionsOpenPurchase() {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        val switch = menu.findViewById<SwitchCompat>(ViewIds.connectionFeedbackSwitch)
        assertTrue(switch.isChecked)
        switch.performClick()
        assertTrue(prefs.getBoolean("DONT_SHOW_LIKE_DISLIKE"))

        menu.findViewById<View>(ViewIds.rlSubscriptions).performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(menu).nextStartedActivity.component?.className)
    }

    @Test
    fun serverTabsChoiceIsRestoredAndSaved() {
        prefs.putInt("SELECTOR_USAGE_REASON", 3)
        val screen = Robolectric.buildActivity(CustomizeServersTabsActivity::class.java).setup().get()
        assertTrue(screen.findViewById<RadioButton>(R.id.torrentingRB).isChecked)
        listOf(R.id.streamingRB to 2, R.id.privacyRB to 1, R.id.torrentingRB to 3).forEach { (button, saved) ->
            screen.findViewById<RadioButton>(button).performClick()
            assertEquals(saved, prefs.getInt("SELECTOR_USAGE_REASON"))
        }
    }

    @Test
    fun subscribeChecksEmailBeforeTerms() {
        TestHost.online()
        val screen = Robolectric.buildActivity(SubscribeActivity::class.java).setup().get()
        val email = screen.findViewById<InputTextView>(ViewIds.itEmail)
        fun join(text: String): String {
            email.text = text
            screen.findViewById<View>(ViewIds.btnJoin).performClick()
            return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        }
        assertEquals(screen.getString(R.string.INVALID_EMAIL), join("user@mail"))
        assertEquals(screen.getString(R.string.AGREE_TERMS_ERROR), join("user@mail.example"))
    }
}
