/*
 * Single-method callback that managers call with each new VpnStatus, such as the IKEv2 manager on
 * every daemon state change.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;

/**
 * Receives each status change of the VPN connection.
 */
public interface VpnStatusChangedListener
{
	void onStatusChanged(VpnStatus status);
}
