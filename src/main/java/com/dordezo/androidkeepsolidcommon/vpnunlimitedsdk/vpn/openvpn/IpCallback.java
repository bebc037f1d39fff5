/*
 * Delivers an IP address string; OpenVpnManager records it as its last IP.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

public interface IpCallback {
    void onIpReceived(String ip);
}
