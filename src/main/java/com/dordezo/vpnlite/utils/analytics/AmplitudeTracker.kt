/*
 * Sends app-usage events to Amplitude's default instance. init must run first, because every track
 * method logs through Amplitude.getInstance() with no setup of its own. Events carry either no
 * properties or one string property under the Action or Server key.
 */
package com.dordezo.vpnlite.utils.analytics

import android.app.Application
import android.content.Context
import com.amplitude.api.Amplitude
import com.dordezo.vpnlite.model.Server
import org.json.JSONException
import org.json.JSONObject

class AmplitudeTracker {
    private val actionKey = "Action"
    private val launchFirstTimeEvent = "Launch first time"
    private val connectFromServerListEvent = "Connect through the Server List"
    private val serverListEvent = "Server list"
    private val connectButtonEvent = "Connect/Disconnect through the Button"
    private val serverKey = "Server"
    private val connectedValue = "Connected"
    private val disconnectedValue = "Disconnected"
    private val subscriptionEvent = "Subscription"

    /**
     * Initializes the shared instance with the API key and registers the application for
     * foreground tracking.
     */
    fun init(context: Context, apiKey: String, application: Application) {
        val amplitude = Amplitude.getInstance()
        amplitude.initialize(context, apiKey)
        amplitude.enableForegroundTracking(application)
    }

    fun trackSubscription() {
        Amplitude.getInstance().logEvent(subscriptionEvent)
    }

    fun trackServerListConnect() {
        Amplitude.getInstance().logEvent(connectFromServerListEvent)
    }

    fun trackFirstLaunch() {
        Amplitude.getInstance().logEvent(launchFirstTimeEvent)
    }

    fun trackConnectToggle(connected: Boolean) {
        val eventProperties = JSONObject()
        try {
            if (connected) {
                eventProperties.put(actionKey, connectedValue)
            } else {
                eventProperties.put(actionKey, disconnectedValue)
            }
        } catch (e: JSONException) {
        }
        // A JSONException from put is swallowed, so the event is still logged, in that case with
        // empty properties.
        Amplitude.getInstance().logEvent(connectButtonEvent, eventProperties)
    }

    fun trackServerSelected(server: Server) {
        val eventProperties = JSONObject()
        try {
            // The value joins description and name as description(name), so "Frankfurt" and "de-1"
            // give "Frankfurt(de-1)".
            eventProperties.put(serverKey, server.description + "(" + server.name + ")")
        } catch (e: JSONException) {
        }
        Amplitude.getInstance().logEvent(serverListEvent, eventProperties)
    }
}
