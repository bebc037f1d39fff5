/*
 * Called from the management reader for parsed states and from the process runner for state 10.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

/**
 * Receives the OpenVPN states the management interface reports.
 */
public interface OpenVpnStateListener {
    void onStatusChanged(OpenVpnState state);
}
