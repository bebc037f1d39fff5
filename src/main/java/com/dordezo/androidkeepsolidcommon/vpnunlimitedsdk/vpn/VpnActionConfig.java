/*
 * Provides one shared set of intent action strings, each built from a common package prefix except
 * the notification-open action, which is taken from VPNUConfigurator.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn.VPNUConfigurator;

/**
 * The intent actions of the VPN service: its start and end, the notification buttons and the
 * notification tap.
 */
public class VpnActionConfig
{
	private static final String PREFIX = "com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.";
	/**
	 * Eagerly created singleton; the fields are final, so every caller sees the same strings.
	 */
	private static final VpnActionConfig INSTANCE = new VpnActionConfig();

	public final String notificationOpenAction = VPNUConfigurator.ON_NOTIFICATION_CLICK_ACTION;
	public final String serviceStartedAction = PREFIX + "SERVICE_STARTED";
	public final String serviceDestroyedAction = PREFIX + "SERVICE_DESTROYED";
	public final String toggleVpnAction = PREFIX + "TOGGLE_VPN";
	public final String cancelServiceAction = PREFIX + "CANCEL_SERVICE";

	public static VpnActionConfig getInstance()
	{
		return INSTANCE;
	}
}
