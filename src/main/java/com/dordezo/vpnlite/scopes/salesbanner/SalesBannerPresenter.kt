/*
 * Declares what the banner screen asks of its presenter: fetching and releasing the banner,
 * deciding how links are handled, and reacting to WebView page and error events.
 */
package com.dordezo.vpnlite.scopes.salesbanner

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.async.BasePresenter

interface SalesBannerPresenter: BasePresenter<SalesBannerView> {

    /**
     * Fetches the banner and reports the outcome through the attached view's states.
     */
    fun load()
    fun dispose()
    fun shouldOverrideUrl(view: WebView?, url: String?): Boolean
    fun shouldOverrideRequest(view: WebView?, request: WebResourceRequest?): Boolean
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    fun onPageFinished(view: WebView?, url: String?)
    fun onLegacyError(view: WebView?, errorCode: Int?, description: String?, failingUrl: String?)
    fun onWebResourceError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)
    fun onHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?)
}
