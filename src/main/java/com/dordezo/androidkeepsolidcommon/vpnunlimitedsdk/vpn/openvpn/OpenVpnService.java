/*
 * Supplies the tunnel builder, and protect, which keeps a given socket outside the VPN.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import android.net.VpnService;

/**
 * The VpnService an OpenVPN connection builds its tunnel interface with.
 */
public interface OpenVpnService {
    VpnService.Builder getVpnBuilder();

    boolean protect(int socket);
}
