/*
 * Checks SalesBannerActivity's three states under Robolectric: a banner page loaded into the
 * WebView, the error panel with its retry, and the empty panel for a country without a banner.
 * Page events are fed straight to the WebView's client through its Robolectric shadow. The outcome
 * is read from view visibilities and from the shared BannerManager in Koin, whose
 * lastViewedBannerUrl and newBannerExistFlag record whether the banner was seen.
 */
package com.dordezo.vpnlite.scopes.salesbanner

import android.view.View
import android.webkit.WebView
import app.network.VpnApiClient
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.scopes.purchase.PurchaseActivity
import com.dordezo.vpnlite.utils.BannerManager
import com.dordezo.vpnlite.utils.PrefsStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SalesBannerActivityTest {

    @After
    fun tearDown() = TestHost.finish()

    @Test
    fun finishedPageMarksTheBannerSeenAndALinkTapOpensIt() {
        TestHost.signedIn()
        val screen = Robolectric.buildActivity(SalesBannerActivity::class.java).setup().get()
        val webView = screen.findViewById<WebView>(R.id.webView)
        // The load is asynchronous; the shadow's lastLoadedUrl turning non-null marks the banner
        // page as requested, and that URL is reused for every callback below.
        val url = TestHost.runUntil { shadowOf(webView).lastLoadedUrl }!!
        val banners = GlobalContext.get().koin.get<BannerManager>()

        // A page that fails keeps its error, though the WebView reports it finished, and isn't seen.
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "unreachable", url)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.errorRL).visibility)
        assertNotEquals(url, banners.lastViewedBannerUrl)

        // A fresh start followed by a finish, with no error between them, is what marks the banner
        // seen: the flag becomes 1 and the URL is remembered as viewed.
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        assertEquals(1, banners.newBannerExistFlag)
        assertEquals(url, banners.lastViewedBannerUrl)

        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "vpnlite://InApp")
        assertEquals(PurchaseActivity::class.java.name, TestHost.nextStartedActivity()?.component?.className)
    }

    @Test
    fun failedBannerShowsTheErrorAndRetryLoadsIt() {
        TestHost.online()
        val api = GlobalContext.get().koin.get<VpnApiClient>()
        // The same start-up step as after login, but with no session, so the banner request made
        // at creation fails.
        api.isUsingDefaultUrl()
        // No session yet: the banner request fails and the error state shows.
        val screen = Robolectric.buildActivity(SalesBannerActivity::class.java).setup().get()
        val error = screen.findViewById<View>(R.id.errorRL)
        // Waits for the error panel; only it shows, and the empty-state panel stays gone.
        TestHost.runUntil { (error.visibility == View.VISIBLE).takeIf { it } }
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.notExistRL).visibility)

        // Completing the free login first gives the retry a session, so the page loads and the
        // error panel hides.
        api.observeAuthFree().blockingGet()
        screen.findViewById<View>(R.id.retryTV).performClick()
        val webView = screen.findViewById<WebView>(R.id.webView)
        assertNotNull(TestHost.runUntil { shadowOf(webView).lastLoadedUrl })
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun noBannerForTheOriginCountryShowsTheEmptyState() {
        TestHost.signedIn()
        // Set before the screen is built, so its banner request uses this country, for which no
        // banner exists.
        GlobalContext.get().koin.get<PrefsStore>().putString("country_code", "JP")
        val screen = Robolectric.buildActivity(SalesBannerActivity::class.java).setup().get()
        val empty = screen.findViewById<View>(R.id.notExistRL)
        TestHost.runUntil { (empty.visibility == View.VISIBLE).takeIf { it } }
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.errorRL).visibility)
    }
}
