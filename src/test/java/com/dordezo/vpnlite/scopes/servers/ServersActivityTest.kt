package com.dordezo.vpnlite.scopes.servers

import androidx.recyclerview.widget.RecyclerView
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.scopes.purchase.PurchaseActivity
import com.dordezo.vpnlite.ui.servers.ServerAdapter
import com.dordezo.vpnlite.ui.servers.item.ServerItem
import com.dordezo.vpnlite.ui.servers.item.ServerRegionItem
import com.dordezo.vpnlite.utils.PrefsStore
import app.network.VpnApiClient
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ServersActivityTest {

    @After
    fun tearDown() = TestHost.finish()

    @Test
    fun sectionsFollowTheTabChoiceAndAnUnavailableServerLeadsToPurchase() {
        TestHost.online()
        val koin = GlobalContext.get().koin
        val api = koin.get<VpnApiClient>()
        // As the start-up does after a failure on the default URL, the client asks the URL rotator.
        api.isUsingDefaultUrl()
        api.observeAuthFree().blockingGet()
        api.observeServers().blockingGet()
        koin.get<PrefsStore>().putInt("SELECTOR_USAGE_REASON", 2)
        val screen = Robolectric.buildActivity(ServersActivity::class.java).setup().get()
        val adapter = screen.findViewById<RecyclerView>(R.id.serversRV).adapter as ServerAdapter
        TestHost.runUntil { adapter.itemCount.takeIf { it > 0 } }
        val items = (0 until adapter.itemCount).map { adapter.getItem(it)!! }

        val titles = items.filterIsInstance<ServerRegionItem>().map { it.key }
        val expected = listOf(R.string.AVAILABLE_SERVER, R.string.STREAMING_SERVERS, R.string.TORRENT_SERVERS_ANDROID, R.string.ALL_SERVERS)
        assertEquals(expected.map { screen.getString(it).uppercase(Locale.getDefault()) }, titles)
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayouServerTypes)
        assertEquals(listOf(R.string.STREAMING, R.string.TORRENT_ANDROID, R.string.GENERAL).map { screen.getString(it) },
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        items.filterIsInstance<ServerItem>().first { it.server.name == "Brazil" || it.server.name == "Sao Paulo" }.onClickListener.onClick(null)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.upgradeTV).performClick()
        assertEquals(PurchaseActivity::class.java.name, TestHost.nextStartedActivity()?.component?.className)
    }
}
