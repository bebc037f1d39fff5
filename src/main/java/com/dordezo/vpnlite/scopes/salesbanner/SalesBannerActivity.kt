/*
 * Shows a sales banner page in a WebView and forwards every WebView event to an injected
 * presenter, which decides what the screen shows. onCreate attaches itself to the presenter before
 * wiring clicks and the WebViewClient, so every callback can reach the view. onResume then asks
 * for a banner until one has been handed over through showBanner. The presenter drives the screen
 * only through showState and showBanner, and onDestroy disposes its pending work.
 */
package com.dordezo.vpnlite.scopes.salesbanner

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import app.ui.PendingActionActivity
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.model.SalesBanner
import com.dordezo.vpnlite.scopes.salesbanner.SalesBannerActivity.Companion.ViewState
import kotlinx.android.synthetic.main.activity_sales_banner.*
import org.koin.android.ext.android.inject

class SalesBannerActivity : PendingActionActivity(), SalesBannerView {

    companion object {
        /** Current [View] state inside activity, see [showState] */
        enum class ViewState {
            LOADING,
            EMPTY_BANNER,
            ERROR,
            SHOW_BANNER,
        }
    }

    private val presenter: SalesBannerPresenter by inject()

    /**
     * super finishes the screen first; the transition call afterwards sets the closing animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.enter_left, R.anim.exit_right)
    }

    /**
     * Stays null until showBanner runs, so an empty or failed result leaves it null and each
     * onResume fetches again.
     */
    private var salesBanner: SalesBanner? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sales_banner)

        // Must come before load can run in onResume, since the presenter reports through this
        // view.
        presenter.attachView(this)

        ivClose.setOnClickListener {
            onBackPressed()
        }

        // Retry repeats the whole banner fetch rather than reloading the current page.
        retryTV.setOnClickListener {
            presenter.load()
        }

        webView.settings.apply {
            displayZoomControls = false
            builtInZoomControls = false
        }

        webView.settings.setSupportZoom(false)
        // Together with overview mode and the wide view port, the page is laid out at its own
        // width and fitted to the screen.
        webView.setInitialScale(10)
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true

        @Suppress("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true

        // Drops cached responses, including files on disk, so the banner page is fetched anew.
        webView.clearCache(true)

        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                presenter.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                presenter.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                presenter.onLegacyError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                presenter.onHttpError(view, request, errorResponse)
            }

            // Both overloads return what the presenter says; true keeps the WebView from opening
            // the link itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return presenter.shouldOverrideUrl(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return presenter.shouldOverrideRequest(view, request)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                presenter.onWebResourceError(view, request, error)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A banner fetch still running must not reach this destroyed screen.
        presenter.dispose()
    }

    override fun onResume() {
        super.onResume()

        if (salesBanner == null) {
            presenter.load()
        }
    }

    /**
     * Each of the three overlays is visible in exactly one state, and SHOW_BANNER hides all of
     * them; the WebView's own visibility is not changed here.
     */
    override fun showState(state: ViewState) {
        progressBar.visibility = when (state) {
            ViewState.LOADING -> View.VISIBLE

            ViewState.ERROR,
            ViewState.EMPTY_BANNER,
            ViewState.SHOW_BANNER -> View.GONE
        }

        errorRL.visibility = when (state) {
            ViewState.ERROR -> View.VISIBLE

            ViewState.LOADING,
            ViewState.EMPTY_BANNER,
            ViewState.SHOW_BANNER -> View.GONE
        }

        notExistRL.visibility = when (state) {
            ViewState.EMPTY_BANNER -> View.VISIBLE

            ViewState.ERROR,
            ViewState.LOADING,
            ViewState.SHOW_BANNER -> View.GONE
        }
    }

    /**
     * Keeping the banner stops onResume from fetching again; loading the link starts the page
     * callbacks that move the state to LOADING and then to SHOW_BANNER or ERROR.
     */
    override fun showBanner(banner: SalesBanner) {
        salesBanner = banner
        webView.loadUrl(banner.link)
    }

    /**
     * Gives the presenter an activity to navigate from when a link is tapped.
     */
    override fun getAppDelegate(): AppCompatActivity {
        return this
    }

}
