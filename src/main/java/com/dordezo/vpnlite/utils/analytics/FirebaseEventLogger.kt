/*
 * Logs named product events to Firebase Analytics through the app-wide App instance. Each public
 * log method builds a map of string parameters, mostly an Action value such as Opened, Created,
 * Connected or Disconnected. It then hands the map to the private logEvent, which copies it into a
 * Bundle and lowercases the keys and the event name before sending. The three feature getters only
 * return label strings for callers to use.
 */
package com.dordezo.vpnlite.utils.analytics

import android.os.Bundle
import com.dordezo.vpnlite.app.App
import com.dordezo.vpnlite.sdk.SkuPrice
import java.util.Locale

class FirebaseEventLogger {

    // params keys and values
    private val actionKey = "Action"
    /**
     * Parameter values are sent as written. Only keys pass through logEvent's lowercasing, so
     * "Action" arrives as "action".
     */
    private val openedValue = "Opened"
    private val createdValue = "Created"
    private val skuKey = "Sku"
    private val priceKey = "Price"
    private val currencyKey = "Currency"
    private val successKey = "Success"
    private val viewValue = "View"
    private val clickValue = "Click"
    private val idKey = "ID"
    private val streamingFeature = "Streaming"
    private val privacyFeature = "Privacy/Security (extended server list)"
    private val torrentingFeature = "Torrenting"
    private val connectedValue = "Connected"
    private val disconnectedValue = "Disconnected"

    // events
    private val connectToggleEvent = "connect_disconnect_toggle"
    private val connectServerListEvent = "connect_through_server_list"
    private val rateUsEvent = "rate_us"
    private val recommendEvent = "we_recommend"
    private val shareAppEvent = "share_app"
    private val supportScreenEvent = "support_screen"
    private val supportTicketEvent = "support_ticket"
    private val purchaseEvent = "purchase"
    private val salesBannerEvent = "sales_banner"
    private val customizeServersEvent = "customize_servers_tabs"


    fun getPrivacyFeature(): String {
        return privacyFeature
    }

    fun getStreamingFeature(): String {
        return streamingFeature
    }

    fun getTorrentingFeature(): String {
        return torrentingFeature
    }

    /**
     * Support screen, rate us, share app and recommend all send Action=Opened. Only the support
     * ticket sends Created.
     */
    fun logSupportScreen() {
        val params = hashMapOf(
            actionKey to openedValue
        )
        logEvent(supportScreenEvent, params)
    }

    fun logRateUs() {
        val params = hashMapOf(
            actionKey to openedValue
        )
        logEvent(rateUsEvent, params)
    }

    fun logShareApp() {
        val params = hashMapOf(
            actionKey to openedValue
        )
        logEvent(shareAppEvent, params)
    }

    fun logSupportTicket() {
        val params = hashMapOf(
            actionKey to createdValue
        )
        logEvent(supportTicketEvent, params)
    }

    fun logRecommend() {
        val params = hashMapOf(
            actionKey to openedValue
        )
        logEvent(recommendEvent, params)
    }

    /**
     * Both branches send the same event and differ only in the Action value.
     */
    fun logServerListConnect(connected: Boolean) {
        if (connected) {
            val params = hashMapOf(
                actionKey to connectedValue
            )
            logEvent(connectServerListEvent, params)
        } else {
            val params = hashMapOf(
                actionKey to disconnectedValue
            )
            logEvent(connectServerListEvent, params)
        }
    }

    fun logConnectDisconnectToggle(connected: Boolean) {
        if (connected) {
            val params = hashMapOf(
                actionKey to connectedValue
            )
            logEvent(connectToggleEvent, params)
        } else {
            val params = hashMapOf(
                actionKey to disconnectedValue
            )
            logEvent(connectToggleEvent, params)
        }
    }

    fun logPurchase(skuPrice: SkuPrice?, success: Boolean?) {
        // A null skuPrice logs nothing, so the rest of the method can assume a price is present.
        skuPrice ?: return
        val params = hashMapOf(
            skuKey to skuPrice.sku,
            priceKey to skuPrice.price.toString(),
            currencyKey to skuPrice.currency.currencyCode
        )
        // A null success omits the Success key, so the event then carries only Sku, Price and
        // Currency.
        success?.let { params[successKey] = success.toString() }
        logEvent(purchaseEvent, params)
    }

    /**
     * View and click share the sales_banner event and are told apart by Action, with the banner id
     * sent as a decimal string under ID.
     */
    fun logSalesBannerView(id: Int) {
        val params = hashMapOf(
            actionKey to viewValue,
            idKey to id.toString()
        )
        logEvent(salesBannerEvent, params)
    }

    fun logSalesBannerClick(id: Int) {
        val params = hashMapOf(
            actionKey to clickValue,
            idKey to id.toString()
        )
        logEvent(salesBannerEvent, params)
    }

    /**
     * The tab string is sent unchanged as the Action value.
     */
    fun logCustomizeServers(tab: String) {
        val params = hashMapOf(
            actionKey to tab
        )
        logEvent(customizeServersEvent, params)
    }

    /**
     * Every value is put as a string. Keys and the event name are lowercased with Locale.ROOT so
     * that casing doesn't depend on the device language; for example, "Currency" becomes
     * "currency".
     */
    private fun logEvent(eventName: String, params: Map<String, String>) {
        val bundle = Bundle()
        params.asSequence().forEach {
            val key = it.key.replace("[^A-Za-z0-9]", "_").lowercase(Locale.ROOT)
            bundle.putString(key, it.value)
        }
        App.getApp().firebaseAnalytics.logEvent(
            eventName.replace("[^A-Za-z0-9]", "_").lowercase(Locale.ROOT),
            bundle
        )
    }

}
