/*
 * Exercises ServersActivity under Robolectric against a signed-in session and the server list
 * loaded through the API. The open helper stores SELECTOR_USAGE_REASON and country_code before
 * building the screen, because these two values shape the section order and the tab order. The
 * tests then read the list back through ServerAdapter items (ServerRegionItem headers and
 * ServerItem rows) and act by invoking a row's click listener directly. Results are checked on the
 * shared VpnController and PrefsStore, on the started activities, and on the screen's finishing
 * state and result code, while status changes come from ACTION_STATUS_CHANGED broadcasts to the
 * app.
 */
package com.dordezo.vpnlite.scopes.servers

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VpnBroadcastActions
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.scopes.purchase.PurchaseActivity
import com.dordezo.vpnlite.sdk.VpnController
import com.dordezo.vpnlite.ui.SearchView
import com.dordezo.vpnlite.ui.servers.ServerAdapter
import com.dordezo.vpnlite.ui.servers.item.ServerItem
import com.dordezo.vpnlite.ui.servers.item.ServerRegionItem
import com.dordezo.vpnlite.utils.PrefsStore
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ServersActivityTest {

    @After
    fun tearDown() = TestHost.finish()

    /**
     * A getter, not a stored value: it looks Koin up on every use, after TestHost has set up the
     * graph for the current test, whereas a field initialised at construction would run before
     * that.
     */
    private val koin get() = GlobalContext.get().koin
    /**
     * Both are set by open(), which every test calls first.
     */
    private lateinit var screen: ServersActivity
    private lateinit var adapter: ServerAdapter

    /**
     * Loads the server list before the screen exists, saves the reason and country the screen
     * reads at creation, then waits until the adapter holds at least one item; the country
     * defaults to an empty string.
     */
    private fun open(reason: Int, country: String = "") {
        TestHost.signedIn().observeServers().blockingGet()
        koin.get<PrefsStore>().putInt("SELECTOR_USAGE_REASON", reason)
        koin.get<PrefsStore>().putString("country_code", country)
        screen = Robolectric.buildActivity(ServersActivity::class.java).setup().get()
        adapter = screen.findViewById<RecyclerView>(R.id.serversRV).adapter as ServerAdapter
        TestHost.runUntil { adapter.itemCount.takeIf { it > 0 } }
    }

    /**
     * Every adapter position as its item, headers and rows alike; the !! assumes no position
     * returns null.
     */
    private fun items(a: ServerAdapter = adapter) = (0 until a.itemCount).map { a.getItem(it)!! }
    /**
     * Labels of server rows only, so region headers don't appear.
     */
    private fun labels() = items().filterIsInstance<ServerItem>().map { it.label }
    /**
     * The first row whose server name matches; first() throws NoSuchElementException when none
     * does.
     */
    private fun server(name: String) = items().filterIsInstance<ServerItem>().first { it.server.name == name }
    private fun tabs() = screen.findViewById<TabLayout>(R.id.tabLayouServerTypes).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }
    private fun strings(vararg ids: Int) = ids.map { screen.getString(it) }
    /**
     * Advances the main looper's clock by one second and runs what falls due, so posted UI work
     * such as list transitions finishes.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun sectionsFollowTheTabChoiceAndAnUnavailableServerLeadsToPurchaseOrAFreeServer() {
        open(2)
        // Section headers are keyed by their upper-cased title in the default locale, so the
        // expected strings are upper-cased the same way.
        val titles = items().filterIsInstance<ServerRegionItem>().map { it.key }
        val expected = strings(R.string.AVAILABLE_SERVER, R.string.STREAMING_SERVERS, R.string.TORRENT_SERVERS_ANDROID, R.string.ALL_SERVERS)
        assertEquals(expected.map { it.uppercase(Locale.getDefault()) }, titles)
        // With reason 2 and no country, streaming comes first and general last.
        assertEquals(strings(R.string.STREAMING, R.string.TORRENT_ANDROID, R.string.GENERAL), tabs())

        // Spain is listed but not usable here; its click opens a dialog with an upgrade choice and
        // a free-server choice, which are tried one after the other.
        server("Spain").onClickListener.onClick(null)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.upgradeTV).performClick()
        assertEquals(PurchaseActivity::class.java.name, TestHost.nextStartedActivity()?.component?.className)

        // The free option connects the first free server (by name) and closes the list.
        server("Spain").onClickListener.onClick(null)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.useFreeServerTV).performClick()
        assertEquals("Toronto", koin.get<VpnController>().server?.description)
        assertTrue(screen.isFinishing)
        // Picking a server ends the screen with RESULT_OK, the same outcome as choosing a city
        // below.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun searchFindsACityAndClosingRestoresTheList() {
        open(1)
        val all = items().map { it.label }
        // Collapsed, the icon and hint sit centred in the field's height.
        val collapsed = screen.findViewById<SearchView>(R.id.searchView).getChildAt(0) as LinearLayout
        // Only the vertical gravity bits are compared, so any horizontal gravity on the hint
        // doesn't matter.
        assertEquals(Gravity.CENTER_VERTICAL, (collapsed.getChildAt(1) as TextView).gravity and Gravity.VERTICAL_GRAVITY_MASK)
        // Tapping the search view expands it and exposes the edit_text_search field.
        screen.findViewById<SearchView>(R.id.searchView).performClick()
        val field = screen.findViewById<EditText>(R.id.edit_text_search)
        // Filtering is asynchronous, so each query waits up to the bound until the server labels
        // equal the expected list.
        fun search(query: String, expected: List<String>) {
            field.setText(query)
            assertEquals(expected, TestHost.runUntil(5) { labels().takeIf { it == expected } })
        }
        search("berl", listOf("Berlin"))
        // A query with no match empties the list completely, headers included, as the item count
        // of 0 shows.
        search("no such place", emptyList())
        assertEquals(0, adapter.itemCount)

        screen.findViewById<View>(R.id.edit_text_close_btn).performClick()
        // The close button restores the full list, headers and all, in its original order.
        assertEquals(all, TestHost.runUntil(5) { items().map { it.label }.takeIf { it == all } })
    }

    @Test
    fun aCountryOpensItsCitiesBackReturnsAndACityIsChosen() {
        open(1)
        // The cities of a country live in a second RecyclerView with its own ServerAdapter.
        val cities = screen.findViewById<RecyclerView>(R.id.countryServersRV).adapter as ServerAdapter
        val title = screen.findViewById<TextView>(R.id.titleTV)
        // Germany is a group: its click opens its cities instead of choosing a server, and the
        // title takes the country's name.
        server("Germany").onClickListener.onClick(null)
        idle()
        // Each city's tile shows the city's name and, once loaded from the API, its flag.
        val tiles = screen.findViewById<RecyclerView>(R.id.countryServersRV).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
        // Tiles come in list order, Frankfurt before Berlin, not alphabetically.
        assertEquals(listOf("Frankfurt", "Berlin"), tiles.map { it.findViewById<TextView>(R.id.serverNameTV).text.toString() })
        assertEquals(true, TestHost.runUntil { tiles.all { it.findViewById<ImageView>(R.id.flagIV).drawable != null }.takeIf { it } })
        assertEquals("Germany", title.text.toString())

        // Back from the cities returns to the country list and restores the CHOOSE_SERVER title
        // without finishing the screen.
        screen.onBackPressed()
        idle()
        assertFalse(screen.isFinishing)
        assertEquals(screen.getString(R.string.CHOOSE_SERVER), title.text.toString())

        server("Germany").onClickListener.onClick(null)
        idle()
        val berlin = items(cities).filterIsInstance<ServerItem>().first { it.server.description == "Berlin" }
        berlin.onClickListener.onClick(null)
        // The saved choice is the city's id, and the controller holds the city itself, not the
        // country group.
        assertEquals(berlin.server.id, koin.get<PrefsStore>().getString("selected_server"))
        assertEquals(berlin.server, koin.get<VpnController>().server)
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun aStatusChangeReloadsWithTheOptimalEntryTabOrderAndMarks() {
        // With reason 1 and origin CN, general leads the tabs and streaming is last.
        open(1, "CN")
        assertEquals(strings(R.string.GENERAL, R.string.TORRENT_ANDROID, R.string.STREAMING), tabs())
        // No optimal entry (domain "default") is listed at first.
        assertTrue(items().none { it is ServerItem && it.server.domain == "default" })

        // The controller, prefs and reason all change before the broadcast, so the reload it
        // triggers reads the new state.
        val vpn = koin.get<VpnController>()
        vpn.server = server("Germany").server.servers.first { it.description == "Berlin" }
        vpn.isInitialized = true
        koin.get<PrefsStore>().putString("country_code", "DE")
        koin.get<PrefsStore>().putInt("SELECTOR_USAGE_REASON", 3)
        // setPackage restricts the broadcast to this app, where the screen's receiver gets the
        // status code as an extra.
        fun status(code: Int) = RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(VpnBroadcastActions.ACTION_STATUS_CHANGED).setPackage(screen.packageName).putExtra(VpnBroadcastActions.EXTRA_STATUS_CODE, code))
        status(7)
        val torrentFirst = strings(R.string.TORRENT_ANDROID, R.string.GENERAL, R.string.STREAMING)
        // After the reload, reason 3 with origin DE puts torrent first.
        assertEquals(torrentFirst, TestHost.runUntil(5) { tabs().takeIf { it == torrentFirst } })
        val list = items()
        val general = list.indexOfFirst { it is ServerRegionItem && it.key == screen.getString(R.string.ALL_SERVERS).uppercase(Locale.getDefault()) }
        // The optimal entry now sits right after the ALL_SERVERS header.
        assertEquals("default", (list[general + 1] as ServerItem).server.domain)
        // Germany holds the current city: selected, and connected while the controller is.
        assertEquals(listOf("Germany" to "Germany"), list.filterIsInstance<ServerItem>()
            .filter { it.isSelected || it.isConnected }.map { (if (it.isSelected) it.server.name else "") to (if (it.isConnected) it.server.name else "") })
        // Once the controller is no longer initialized, the next status broadcast clears the
        // connected mark while the row stays selected.
        vpn.isInitialized = false
        status(1)
        // The block yields the false isConnected value only once the mark is gone, so the expected
        // false is also the wait's result.
        assertEquals(false, TestHost.runUntil(5) { server("Germany").takeIf { !it.isConnected }?.isConnected })
        assertTrue(server("Germany").isSelected)
    }
}
