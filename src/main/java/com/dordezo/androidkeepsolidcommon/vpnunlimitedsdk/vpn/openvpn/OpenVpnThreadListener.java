/*
 * For one thread, onFinished is sent from its finally block, after any onError.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

/**
 * Hears of an error in, and the end of, an OpenVPN thread (the process or the management
 * interface).
 */
public interface OpenVpnThreadListener {
    void onError(Exception e);

    void onFinished();
}
