/*
 * Drives the VpnApiClient from Koin against the local lite API that TestHost starts. It checks
 * that an expired session is renewed, and that the server list comes back grouped by country and
 * sorted by name.
 */
package app.network

import com.dordezo.vpnlite.TestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VpnApiClientTest {

    @After
    fun finish() = TestHost.finish()

    @Test
    fun aStaleSessionIsRenewedAndServersComeGroupedByCountryInNameOrder() {
        // This class runs in a JVM of its own, so the lite API starts here with 1 s sessions.
        System.setProperty("liteapi.sessionTtlSeconds", "1")
        TestHost.online()
        val api = GlobalContext.get().koin.get<VpnApiClient>()
        api.isUsingDefaultUrl()
        assertTrue(api.observeAuthFree().blockingGet())
        // Waiting 1.5 s outlasts the 1 s session lifetime, so the session from observeAuthFree is
        // stale by the next call.
        Thread.sleep(1500)

        // The answer 401 makes the client log in again and repeat the request.
        val servers = api.observeServers().blockingGet()
        assertTrue(servers.isNotEmpty())
        // The names in returned order must equal their sorted copy, so countries come in ascending
        // name order.
        assertEquals(servers.map { it.name }.sorted(), servers.map { it.name })
        val country = servers.first { it.servers.isNotEmpty() }
        // The first country with entries must hold at least two, and all of them must be cities
        // with that country's code.
        assertTrue(country.servers.size > 1 && country.servers.all { it.isCity && it.countryCode == country.countryCode })
    }
}
