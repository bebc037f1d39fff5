/*
 * Wraps the VPN SDK's singleton configurator in a thin RxJava layer. Every operation fetches
 * VPNUFacade.getInstance().vpnuConfigurator at call time, so this class holds none of the SDK's
 * state. initSdk, connect and stopVpnAsync wrap their calls in Completables, which do nothing
 * until subscribed and run on whatever scheduler the subscriber chooses. Status reads and listener
 * registration pass straight through to the configurator.
 */
package com.dordezo.vpnlite.sdk

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSLocationCoordinate2D
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener
import com.dordezo.vpnlite.model.Server
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Action
import org.json.JSONObject

class VpnController() {

    var isInitialized: Boolean = false

    private fun prepareVpn() {
        VPNUFacade.getInstance().vpnuConfigurator.prepare()
    }

    var server: Server? = null

    fun getVpnStatus() : VpnStatus = VPNUFacade.getInstance().vpnuConfigurator.vpnStatus

    fun observeVpnStatus(): Single<VpnStatus> {
        // defer reads the status again on each subscription rather than once when the Single is
        // built.
        return Single.defer { Single.just(getVpnStatus()) }
    }

    fun initSdk(): Completable {
        return Completable.fromAction(
                Action {
                    prepareVpn()
                }
        )
    }

    fun stopVpnAsync(): Completable {
        return Completable.fromAction(
                Action {
                    stopVpn()
                }
        )
    }

    private fun startVpn(server: Server, jsonConfig: JSONObject) {
        val vpnuConfigurator = VPNUFacade.getInstance().vpnuConfigurator
        // Calls prepare, the same call initSdk makes, before setup, so connect does not rely on
        // initSdk having been subscribed first.
        vpnuConfigurator.prepare()
        // server.name fills both the second and the fourth VPNUServer arguments, and longitude
        // comes before latitude in the coordinate.
        vpnuConfigurator.setup(VPNUServer(
                KSLocationCoordinate2D(server.longitude, server.latitude),
                server.name,
                server.description,
                server.name,
                server.domain
        ), jsonConfig)
        vpnuConfigurator.startVpn()
    }

    fun connect(server: Server, jsonConfig: JSONObject): Completable {
        return Completable.fromAction(
                Action {
                    startVpn(server, jsonConfig)
                }
        )
    }

    private fun stopVpn() {
        VPNUFacade.getInstance().vpnuConfigurator.stopVpn()
    }

    fun getLastConfiguredServer() : VPNUServer? = VPNUFacade.getInstance().vpnuConfigurator.lastConfiguredServer

    fun addStatusListener(listener: VpnStatusChangedListener) {
        VPNUFacade.getInstance().vpnuConfigurator.addOnStatusChangedListener(listener)
    }

    fun removeStatusListener(listener: VpnStatusChangedListener) {
        VPNUFacade.getInstance().vpnuConfigurator.removeOnStatusChangedListener(listener)
    }
}
