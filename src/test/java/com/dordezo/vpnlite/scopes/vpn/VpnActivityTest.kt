/*
 * Runs VpnActivity under Robolectric against a signed-in session and checks the whole connect
 * cycle. That covers the power button, VPN consent through ShadowVpnService, protocol fallback,
 * map markers, the IP line, the promo, the banner notification and the like/dislike feedback
 * panel. Tests seed the shared VpnController and PrefsStore from Koin before or while the screen
 * runs, act through clicks or the button's callback, and wait on TestHost.runUntil for
 * asynchronous results. Every opened screen is kept, so tearDown can take it through pause, stop
 * and destroy before TestHost.finish.
 */
package com.dordezo.vpnlite.scopes.vpn

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs.DialogActivity
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.model.Server
import com.dordezo.vpnlite.scopes.menu.MenuActivity
import com.dordezo.vpnlite.scopes.purchase.PurchaseActivity
import com.dordezo.vpnlite.scopes.salesbanner.SalesBannerActivity
import com.dordezo.vpnlite.scopes.servers.ServersActivity
import com.dordezo.vpnlite.sdk.VpnController
import com.dordezo.vpnlite.ui.VpnButton
import com.dordezo.vpnlite.ui.map.MarkerView
import com.dordezo.vpnlite.ui.map.MercatorMapView
import com.dordezo.vpnlite.ui.map.ZoomableMapView
import com.dordezo.vpnlite.utils.PrefsStore
import app.network.VpnApiClient
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dordezo.vpnlite.utils.BannerManager
import com.dordezo.vpnlite.utils.workmanager.NotificationWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class VpnActivityTest {

    /**
     * Controllers of every screen opened in the current test, in opening order, for tearDown.
     */
    private val screens = ArrayList<ActivityController<VpnActivity>>()

    /**
     * Opens the VPN screen. The test's end closes it, as leaving the app does: its presenter stops
     * listening and retrying, so it can't log the device in again during the next test.
     */
    private fun open() = Robolectric.buildActivity(VpnActivity::class.java).setup().also { screens += it }

    @After
    fun tearDown() {
        // Each screen goes through pause, stop and destroy in that order, and only then is the
        // host finished.
        screens.forEach { it.pause().stop().destroy() }
        TestHost.finish()
    }

    /** Opens the VPN screen with a server of this kind chosen and taps the power button. */
    private fun tapPower(paid: Boolean): VpnActivity {
        // The fifth argument is the paid flag, the only field that varies; the server is set
        // before the screen opens, so the screen starts with it.
        GlobalContext.get().koin.get<VpnController>().server =
            Server("Germany", "Frankfurt", "de-fra", true, paid, false, false, 50.1109, 8.6821, "", "", "", "DE", "Germany", "", "")
        val activity = open().get()
        // One tap right after setup; what follows depends on the paid flag and the session.
        activity.findViewById<View>(R.id.vpnButton).performClick()
        return activity
    }

    @Test
    fun unpaidUserOnPaidServerIsSentToServerList() {
        // Online but not signed in, so the user is unpaid and the paid server leads to the list
        // instead of a connection.
        TestHost.online()
        tapPower(paid = true)
        assertEquals(ServersActivity::class.java.name, TestHost.nextStartedActivity()?.component?.className)
    }

    @Test
    fun powerButtonConnectsTheChosenFreeServer() {
        // signedIn returns the API client, kept to ask about feedback later.
        val api = TestHost.signedIn()
        // A null prepare result means VPN consent is already granted, so no consent screen is
        // needed.
        ShadowVpnService.setPrepareResult(null)
        val activity = tapPower(paid = false)
        val status = activity.findViewById<TextView>(R.id.statusTV)
        val connected = activity.getString(R.string.CONNECTED)
        TestHost.runUntil { status.text.toString().takeIf { it == connected } }
        assertEquals(connected, status.text.toString())
        // One completed connection raises connections_counter to 1.
        assertEquals(1, GlobalContext.get().koin.get<PrefsStore>().getInt("connections_counter"))
        // The map: the user's marker at the reported place (the replacement's Berlin for
        // loopback) and, connected, the chosen server's marker at the route's end.
        val map = activity.findViewById<ZoomableMapView>(R.id.zoomableMapView)
        // The map draws exactly one background view.
        assertEquals(1, (0 until map.childCount).count { map.getChildAt(it) is MercatorMapView.BackgroundView })
        val overlay = map.pathOverlay
        val markers = { (0 until overlay.childCount).map { overlay.getChildAt(it) }.filterIsInstance<MarkerView>() }
        // The user's marker is told apart from the server marker by its null server.
        assertEquals(listOf(52.52), markers().filter { it.server == null }.map { it.coordinates.latitude })
        val vpn = GlobalContext.get().koin.get<VpnController>()
        // The server marker is the only one tied to a server, and it names the controller's
        // current server.
        assertEquals(listOf(vpn.server!!.name), markers().mapNotNull { it.server?.name })
        // Free and connected: the promo offers the speed-up.
        assertEquals(activity.getString(R.string.PURCHASE_SPEEDUP_TITLE), activity.findViewById<TextView>(R.id.tvPromoTitle).text.toString())

        // Disconnect: the tunnel stops, the real IP shows again, and the API asks for feedback.
        activity.findViewById<View>(R.id.vpnButton).performClick()
        val disconnected = activity.getString(R.string.DISCONNECTED)
        val title = activity.findViewById<View>(R.id.likeDislikeTitleLL)
        // The wait needs both the DISCONNECTED text and the feedback title at full opacity, since
        // the feedback question arrives after the disconnect.
        TestHost.runUntil { (status.text.toString() == disconnected && title.alpha == 1f).takeIf { it } }
        assertEquals(disconnected, status.text.toString())
        val ip = activity.findViewById<TextView>(R.id.tvYourIp)
        // Once disconnected, the IP line shows the cached real IP in the real-IP colour, and the
        // server marker is gone.
        assertEquals(GlobalContext.get().koin.get<PrefsStore>().getString("real_ip_cash"), ip.text.toString())
        assertEquals(activity.getColor(R.color.real_ip_color), ip.currentTextColor)
        assertEquals(emptyList<String>(), markers().mapNotNull { it.server?.name })
        assertEquals(1f, title.alpha)
        // Dislike: an empty comment sends nothing (Send dimmed), a comment is sent.
        activity.findViewById<View>(R.id.dislikeFL).performClick()
        val send = activity.findViewById<TextView>(R.id.dislikeSend)
        // Send with an empty comment: after a short wait the button is still dimmed to 0.3 and the
        // API still wants feedback, so nothing was recorded.
        send.performClick()
        TestHost.runUntil(1) { null }
        assertEquals(0.3f, send.alpha)
        assertEquals(true, needsFeedback(api))
        activity.findViewById<TextView>(R.id.dislikeET).setText("slow")
        // Any text brings Send back to full opacity.
        assertEquals(1f, send.alpha)
        send.performClick()
        // The wait ends only when the API answers false, which shows the comment was recorded.
        assertEquals(false, TestHost.runUntil { needsFeedback(api)?.takeIf { !it } })
        // Asked again while the dislike answers were open: the buttons come back above them.
        activity.findViewById<View>(R.id.dislikeFL).performClick()
        TestHost.runUntil(1) { null }
        // Calls the screen directly to ask for feedback a second time while the dislike answers
        // are open.
        activity.showFeedbackButtons()
        TestHost.runUntil(1) { null }
        // Higher z draws on top, so the buttons cover the answers.
        assertTrue(activity.findViewById<View>(R.id.likeDislikeButtonsRL).z > activity.findViewById<View>(R.id.dislikeAnswersLL).z)
    }

    @Test
    fun aTapAfterTheDisconnectWasRequestedConnectsAgain() {
        TestHost.signedIn()
        ShadowVpnService.setPrepareResult(null)
        val button = tapPower(paid = false).findViewById<View>(R.id.vpnButton)
        // contentDescription reports the button's state; the wait ends once it reads connected.
        TestHost.runUntil { button.contentDescription.takeIf { it == "connected" } }
        button.performClick()
        Thread.sleep(1000) // the disconnect is requested; the paused looper keeps it from landing
        button.performClick()
        // The second tap starts a new connection rather than being ignored while the disconnect is
        // pending.
        assertEquals("connecting", button.contentDescription)
    }

    /** The lite API's answer whether to ask for feedback (delivered on the main looper). */
    private fun needsFeedback(api: VpnApiClient): Boolean? {
        var answer: Boolean? = null
        // Errors are swallowed and leave answer null, so only a delivered answer ends the wait.
        api.observeNeedShowLikeDislike().subscribe({ answer = it }, {})
        return TestHost.runUntil(5) { answer }
    }

    @Test
    fun serverChoiceIpColourAndBannerFlagFollowTheApi() {
        TestHost.signedIn()
        val prefs = GlobalContext.get().koin.get<PrefsStore>()
        val vpn = GlobalContext.get().koin.get<VpnController>()
        val screen = open()
        val activity = screen.get()
        // Nothing saved: the first free available server without children is chosen.
        val chosen = TestHost.runUntil { vpn.server }!!
        // The chosen server is available, free and has no child servers.
        assertTrue(chosen.available && !chosen.isPaid && chosen.servers.isEmpty())
        assertEquals(chosen.name, activity.findViewById<TextView>(R.id.tvServerName).text.toString())
        // The flag image loads asynchronously, hence the wait.
        assertEquals(true, TestHost.runUntil { (activity.findViewById<ImageView>(R.id.ivServerFlag).drawable != null).takeIf { it } })
        val ip = activity.findViewById<TextView>(R.id.tvYourIp)
        // While not connected, the IP line shows the cached real IP in its own colour.
        assertEquals(prefs.getString("real_ip_cash"), ip.text.toString())
        assertEquals(activity.getColor(R.color.real_ip_color), ip.currentTextColor)
        // The API's banner link was never viewed: the notification shows as new.
        TestHost.runUntil { GlobalContext.get().koin.get<BannerManager>().newBannerExistFlag.takeIf { it == 2 } }
        // Idles the main looper so the flag change has reached the views before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.notificationRL).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.newNotificationDotView).visibility)

        // A saved server inside a country group is found again.
        prefs.putString("selected_server", "Germanyde-ber")
        // Each re-pick below repeats three steps: save a choice, drop LAST_INIT_TIME, then pause
        // and resume so the screen reads the saved choice again.
        prefs.remove("LAST_INIT_TIME")
        screen.pause().resume()
        // The saved id picks Berlin, a city inside the Germany group, not the group itself.
        assertEquals("Berlin", TestHost.runUntil { vpn.server?.description?.takeIf { it == "Berlin" } })

        // The optimal server: its label, no description.
        prefs.putString("selected_server", "default")
        prefs.remove("LAST_INIT_TIME")
        screen.pause().resume()
        // The domain "default" marks the optimal server, which shows the OPTIMAL label with its
        // description line gone.
        TestHost.runUntil { vpn.server?.domain?.takeIf { it == "default" } }
        assertEquals(activity.getString(R.string.OPTIMAL), activity.findViewById<TextView>(R.id.tvServerName).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvServerDescription).visibility)

        // A saved server that is no longer listed clears the choice.
        prefs.putString("selected_server", "Atlantisxx-atl")
        prefs.remove("LAST_INIT_TIME")
        screen.pause().resume()
        // An id missing from the list leaves the controller without a server, and the name line
        // asks the user to select one.
        TestHost.runUntil { (vpn.server == null).takeIf { it } }
        assertEquals(activity.getString(R.string.SELECT_SERVER), activity.findViewById<TextView>(R.id.tvServerName).text.toString())
    }

    @Test
    fun bannerNotificationShowsSeenOrNoneAndThePromoLeadsToPurchase() {
        val api = TestHost.signedIn()
        val prefs = GlobalContext.get().koin.get<PrefsStore>()
        val banners = GlobalContext.get().koin.get<BannerManager>()
        val activity = open().get()
        // Waits for the first check to report a new banner (flag 2) before changing what was seen.
        TestHost.runUntil { banners.newBannerExistFlag.takeIf { it == 2 } }
        val notification = activity.findViewById<View>(R.id.notificationRL)
        // The API's banner link was viewed last: the notification shows without the dot.
        banners.lastViewedBannerUrl = api.observeBanner().blockingGet().link
        // checkSalesBanner is called again after each change; here the flag moves to 1, seen.
        banners.checkSalesBanner()
        TestHost.runUntil { banners.newBannerExistFlag.takeIf { it == 1 } }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, notification.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.newNotificationDotView).visibility)
        // The notification opens the banner screen.
        notification.performClick()
        assertEquals(SalesBannerActivity::class.java.name, TestHost.nextStartedActivity()?.component?.className)
        // No banner for the origin country: no notification.
        prefs.putString("country_code", "JP")
        banners.checkSalesBanner()
        // No banner for JP sets the flag to 0, and the notification hides.
        TestHost.runUntil { banners.newBannerExistFlag.takeIf { it == 0 } }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, notification.visibility)

        // Free and disconnected: the promo offers Turbo, and leads to the purchase screen (the
        // Navigator takes one tap per 500 ms).
        TestHost.runUntil(1) { null }
        assertEquals(activity.getString(R.string.PURCHASE_TURBO_TITLE), activity.findViewById<TextView>(R.id.tvPromoTitle).text.toString())
        activity.findViewById<View>(R.id.rlPromo).performClick()
        assertEquals(PurchaseActivity::class.java.name, TestHost.nextStartedActivity()?.component?.className)
    }

    @Test
    fun configRefusedForAPaidRegionShowsSubscriptionExpired() {
        TestHost.signedIn()
        val vpn = GlobalContext.get().koin.get<VpnController>()
        val activity = open().get()
        // Waits until the screen has made its own server choice, so the assignment below comes
        // after it.
        TestHost.runUntil { vpn.server }
        // A server the list calls free whose region the API keeps for paid users.
        vpn.server = Server("United States", "Los Angeles", "us-la", true, false, false, false, 34.05, -118.24, "", "", "", "US", "United States", "", "")
        activity.findViewById<View>(R.id.vpnButton).performClick()
        val dialog = TestHost.runUntil { ShadowDialog.getLatestDialog() }!!
        // The refusal shows as a dialog with this fixed message.
        assertEquals("Your subscription expired!", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // No connection is counted.
        assertEquals(0, GlobalContext.get().koin.get<PrefsStore>().getInt("connections_counter"))
    }

    @Test
    fun aProtocolThatFailsMovesToTheNextOne() {
        TestHost.signedIn()
        ShadowVpnService.setPrepareResult(null)
        val vpn = GlobalContext.get().koin.get<VpnController>()
        val activity = open().get()
        // As above, the assignment below follows the screen's own server choice.
        TestHost.runUntil { vpn.server }
        // IKEv2 only: the OpenVPN config, first by priority, names no port, so the SDK refuses it.
        vpn.server = Server("Sweden", "Stockholm", "se-sto", true, false, false, false, 59.33, 18.07, "", "", "", "SE", "Sweden", "", "")
        activity.findViewById<View>(R.id.vpnButton).performClick()
        val status = activity.findViewById<TextView>(R.id.statusTV)
        val connected = activity.getString(R.string.CONNECTED)
        assertEquals(connected, TestHost.runUntil { status.text.toString().takeIf { it == connected } })
        // LAST_PROTOCOL records the protocol that finally connected.
        assertEquals("ikev2", GlobalContext.get().koin.get<PrefsStore>().getString("LAST_PROTOCOL"))
    }

    @Test
    fun refusedConsentDoesNotMoveToTheNextProtocol() {
        TestHost.signedIn()
        // A non-null prepare result is the consent intent to show, so the connect path has to ask
        // the user.
        ShadowVpnService.setPrepareResult(Intent("consent"))
        tapPower(paid = false)
        // The consent is hosted by DialogActivity, built from the intent the screen started.
        val consent = Robolectric.buildActivity(DialogActivity::class.java, TestHost.nextStartedActivity()).create().get()
        // Hands DialogActivity a cancelled result for the activity it started, as if the user
        // refused.
        shadowOf(consent).receiveResult(shadowOf(consent).nextStartedActivity, Activity.RESULT_CANCELED, null)
        // Code 4002 ends the attempt: the next protocol would ask for the consent again.
        assertEquals(null, TestHost.nextStartedActivity(5))
    }

    @Test
    fun likeIsSentAndSchedulesRateUs() {
        // A device of its own, so the replacement has no feedback from it yet.
        val api = TestHost.signedIn("5b2d1ef6ffe2e1d6")
        // Before the like, the API still wants feedback from this device.
        assertEquals(true, needsFeedback(api))
        val activity = open().get()
        activity.findViewById<View>(R.id.likeFL).performClick()
        // The replacement recorded the like: it no longer asks for one today.
        assertEquals(false, TestHost.runUntil { needsFeedback(api)?.takeIf { !it } })
        // Work is looked up by the worker's class name as its tag, and exactly one item must be
        // enqueued.
        val rateUs = WorkManager.getInstance(activity).getWorkInfosByTag(NotificationWorker::class.java.name).get()
        assertEquals(WorkInfo.State.ENQUEUED, rateUs.single().state)
    }

    @Test
    fun feedbackPanelSettingsOpenTheMenuAndCloseHidesItForTheDay() {
        TestHost.signedIn("7c1e0a9b3d5f2468")
        val vpn = GlobalContext.get().koin.get<VpnController>()
        val activity = open().get()
        TestHost.runUntil { vpn.server }
        val button = activity.findViewById<VpnButton>(R.id.vpnButton)
        val title = activity.findViewById<View>(R.id.likeDislikeTitleLL)
        // A disconnect asks the API, which wants feedback from this device.
        button.vpnButtonCallback.onDisconnectRequested()
        // The title reaching full opacity marks the feedback panel as shown.
        TestHost.runUntil { (title.alpha == 1f).takeIf { it } }
        // The settings icon opens the menu with the flag to scroll to connection feedback, and the
        // panel then hides.
        activity.findViewById<View>(R.id.settingsLikeDislikeIV).performClick()
        val menu = TestHost.nextStartedActivity()!!
        assertEquals(MenuActivity::class.java.name, menu.component?.className)
        assertTrue(menu.getBooleanExtra(MenuActivity.SCROLL_TO_CONNECTION_FEEDBACK, false))
        TestHost.runUntil { (title.alpha == 0f).takeIf { it } }

        // Second round: the API is asked again, and this time the panel is closed with its close
        // icon.
        button.vpnButtonCallback.onDisconnectRequested()
        TestHost.runUntil { (title.alpha == 1f).takeIf { it } }
        activity.findViewById<View>(R.id.closeLikeDislikeIV).performClick()
        TestHost.runUntil { (title.alpha == 0f).takeIf { it } }
        // Closed today: the next disconnect doesn't ask again.
        button.vpnButtonCallback.onDisconnectRequested()
        // Nothing is expected to happen, so the test waits out the bound and then checks that the
        // title is still hidden.
        TestHost.runUntil(3) { null }
        assertEquals(0f, title.alpha)
    }

    @Test
    fun noNetworkShowsItsDialog() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Every network gets capabilities with nothing set, so none reports internet; this test
        // runs no TestHost setup either.
        connectivity.allNetworks.forEach { shadowOf(connectivity).setNetworkCapabilities(it, ShadowNetworkCapabilities.newInstance()) }
        val activity = tapPower(paid = false)
        val dialog = TestHost.runUntil { ShadowDialog.getLatestDialog() }!!
        assertEquals(activity.getString(R.string.NO_INTERNET_CONNECTION), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // The status stays DISCONNECTED behind the dialog.
        assertEquals(activity.getString(R.string.DISCONNECTED), activity.findViewById<TextView>(R.id.statusTV).text.toString())
    }
}
