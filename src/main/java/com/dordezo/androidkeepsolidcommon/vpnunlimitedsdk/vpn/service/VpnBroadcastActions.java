/*
 * Holds string constants only. The four action names and the extra key are built from one shared
 * prefix constant, while the protocol preference key is a bare name without it.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service;

/**
 * The broadcasts VPNUService sends, their extra, and the preference key of the last protocol.
 */
public class VpnBroadcastActions
{
	private static final String PREFIX = "com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.";

	public static final String ACTION_STATUS_CHANGED = PREFIX + "VPN_STATUS_CHANGED";
	public static final String EXTRA_STATUS_CODE = PREFIX + "EXTRA_STATUS_CODE";
	public static final String ACTION_VPN_ENABLED = PREFIX + "VPN_ENABLED";
	public static final String ACTION_VPN_DISABLED = PREFIX + "VPN_DISABLED";
	public static final String ACTION_CHECK_CONNECTIVITY = PREFIX + "CHECK_CONNECTIVITY";
	public static final String KEY_PROTOCOL_TYPE = "VPNU_PROTOCOL_TYPE";
}
