/*
 * Fetches the banner from the API client and turns the result and later WebView events into view
 * states. load picks EMPTY_BANNER, ERROR or showBanner from the banner id. The page callbacks then
 * move between LOADING, SHOW_BANNER and ERROR, with pageFailed keeping a failed page from being
 * shown or counted. Finished pages and tapped links are reported to the API and to analytics under
 * the banner id, and every tapped link goes to Navigator instead of the WebView.
 */
package com.dordezo.vpnlite.scopes.salesbanner

import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.network.VpnApiClient
import com.dordezo.vpnlite.app.Navigator
import com.dordezo.vpnlite.model.SalesBanner
import com.dordezo.vpnlite.scopes.salesbanner.SalesBannerActivity.Companion.ViewState
import com.dordezo.vpnlite.utils.BannerManager
import com.dordezo.vpnlite.utils.analytics.FirebaseEventLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SalesBannerPresenterImpl(
    private val repository: VpnApiClient,
    private val statsTracker: FirebaseEventLogger,
    private val bannerManager: BannerManager
) : SalesBannerPresenter {

    /**
     * Holds only the banner fetch; after dispose, any later add is disposed at once, so load then
     * shows LOADING and nothing else.
     */
    private val disposables = CompositeDisposable()
    /**
     * Assigned in load's success callback, before showBanner starts the page, so the page and link
     * handlers can read it.
     */
    private lateinit var salesBanner: SalesBanner
    /** Set by an error callback; the WebView still reports the failed page as finished. */
    private var pageFailed = false

    override fun attachView(view: SalesBannerView) {
        this.view = view
    }

    override fun dispose() = disposables.dispose()

    override fun load() {
        view.showState(SalesBannerActivity.Companion.ViewState.LOADING)

        disposables.add(repository
            .observeBanner()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ banner ->
                salesBanner = banner

                // For example, id 7 loads the link and later reports views and clicks as 7, while
                // -1 comes back as the error screen.
                when (banner.id) {
                    null -> {
                        // banner does not exist
                        view.showState(SalesBannerActivity.Companion.ViewState.EMPTY_BANNER)
                    }

                    -1 -> {
                        view.showState(SalesBannerActivity.Companion.ViewState.ERROR)
                    }

                    else -> {
                        view.showBanner(salesBanner)
                    }
                }

            }, {
                view.showState(SalesBannerActivity.Companion.ViewState.ERROR)
            })
        )
    }

    override fun shouldOverrideUrl(view: WebView?, url: String?): Boolean {
        handleUrl(url)
        return true
    }

    override fun shouldOverrideRequest(view: WebView?, request: WebResourceRequest?): Boolean {
        // WebResourceRequest.url is read only from Lollipop on; either way true is returned, so
        // the WebView never follows the link itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            handleUrl(request?.url.toString())
        }
        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Each new page starts unfailed; an error callback for this page sets the flag again.
        pageFailed = false
        this@SalesBannerPresenterImpl.view.showState(ViewState.LOADING)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // A failed page keeps its error overlay and is not counted as viewed.
        if (pageFailed) return
        this@SalesBannerPresenterImpl.view.showState(ViewState.SHOW_BANNER)

        val id = salesBanner.id
        // These reports are not added to disposables, so dispose does not cancel them, and their
        // errors are ignored.
        id?.let {
            repository
                .observeViewBanner(id)
                .subscribe({}, {})

            statsTracker.logSalesBannerView(id)
        }

        // Runs even when there is no id, and records the finished URL for bannerManager.
        bannerManager.setNewBannerExist(1)
        if (url != null) {
            bannerManager.lastViewedBannerUrl = url
        }
    }

    override fun onLegacyError(view: WebView?, errorCode: Int?, description: String?, failingUrl: String?) {
        // All three error callbacks share this path: flag the page, then show the error layout.
        pageFailed = true
        this@SalesBannerPresenterImpl.view.showState(SalesBannerActivity.Companion.ViewState.ERROR)
    }

    override fun onWebResourceError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        pageFailed = true
        this@SalesBannerPresenterImpl.view.showState(SalesBannerActivity.Companion.ViewState.ERROR)
    }

    override fun onHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        pageFailed = true
        this@SalesBannerPresenterImpl.view.showState(SalesBannerActivity.Companion.ViewState.ERROR)
    }

    /**
     * Reports the click first, then passes the URL, possibly null, to Navigator with the
     * activity.
     */
    private fun handleUrl(url: String?) {
        // A banner without an id navigates without any report.
        val id = salesBanner.id

        if (id != null) {
            repository.observeClickBanner(id).subscribe({}, {})
            statsTracker.logSalesBannerClick(id)
        }

        url.apply {
            Navigator.handleDeepLink(view.getAppDelegate(), this)
        }
    }

    /**
     * Set by attachView; any call that reads it earlier throws.
     */
    lateinit var view: SalesBannerView

}
