package com.dordezo.vpnlite.scopes.vpn

import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.model.Server
import com.dordezo.vpnlite.scopes.servers.ServersActivity
import com.dordezo.vpnlite.sdk.VpnController
import com.dordezo.vpnlite.utils.PrefsStore
import app.network.VpnApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class VpnActivityTest {

    @After
    fun tearDown() = TestHost.finish()

    /** Opens the VPN screen with a server of this kind chosen and taps the power button. */
    private fun tapPower(paid: Boolean): VpnActivity {
        GlobalContext.get().koin.get<VpnController>().server =
            Server("Frankfurt", "", "de-fra", true, paid, false, false, 50.1109, 8.6821, "", "", "", "DE", "Germany", "", "")
        val activity = Robolectric.buildActivity(VpnActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.vpnButton).performClick()
        return activity
    }

    @Test
    fun unpaidUserOnPaidServerIsSentToServerList() {
        TestHost.online()
        tapPower(paid = true)
        assertEquals(ServersActivity::class.java.name, TestHost.nextStartedActivity()?.component?.className)
    }

    @Test
    fun powerButtonConnectsTheChosenFreeServer() {
        TestHost.online()
        ShadowVpnService.setPrepareResult(null)
        val api = GlobalContext.get().koin.get<VpnApiClient>()
        // As the start-up does after a failure on the default URL, the client asks the URL rotator.
        api.isUsingDefaultUrl()
        api.observeAuthFree().blockingGet()
        val activity = tapPower(paid = false)
        val status = activity.findViewById<TextView>(R.id.statusTV)
        val connected = activity.getString(R.string.CONNECTED)
        TestHost.runUntil { status.text.toString().takeIf { it == connected } }
        assertEquals(connected, status.text.toString())
        assertEquals(1, GlobalContext.get().koin.get<PrefsStore>().getInt("connections_counter"))
    }

    @Test
    fun noNetworkShowsItsDialog() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        connectivity.allNetworks.forEach { shadowOf(connectivity).setNetworkCapabilities(it, ShadowNetworkCapabilities.newInstance()) }
        val activity = tapPower(paid = false)
        val dialog = TestHost.runUntil { ShadowDialog.getLatestDialog() }!!
        assertEquals(activity.getString(R.string.NO_INTERNET_CONNECTION), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(activity.getString(R.string.DISCONNECTED), activity.findViewById<TextView>(R.id.statusTV).text.toString())
    }
}
