/*
 * Declares the operations used to drive one OpenVPN connection: start it with a service and
 * configuration, stop it, react to network changes, and read the current status and last IP.
 * Status changes go to a VpnStatusChangedListener, and thread lifecycle events go to an
 * OpenVpnThreadListener.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener;

/**
 * Runs an OpenVPN connection for a configuration and reports its status.
 */
public interface OpenVpnController {
    void resetStatus();

    void setStatusListener(VpnStatusChangedListener listener);

    void start(OpenVpnService service, OpenVpnConfig config) throws KSException;

    void setThreadListener(OpenVpnThreadListener listener);

    void onNetworkChanged(boolean disconnected);

    void setWaitingStatus();

    String getLastIp();

    VpnStatus getVpnStatus();

    void stop();
}
