/*
 * Checks and requests the user's VPN consent. VpnService.prepare returns null once consent is
 * given, which hasPermission turns into true. requestPermission blocks on a dialog and treats an
 * interrupted wait as a refusal.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service;

import android.content.Context;
import android.net.VpnService;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs.AsyncDialogsManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs.DialogActivity;

/**
 * The system's consent for this app to run a VPN.
 */
public class VpnPermissionHelper
{
	public static boolean hasPermission(Context context)
	{
		return VpnService.prepare(context) == null;
	}

	/**
	 * Shows the system consent dialog and waits for the user's answer; not on the main thread.
	 */
	public static boolean requestPermission(Context context)
	{
		try
		{
			return AsyncDialogsManager.showDialog(context, DialogActivity.DIALOG.VPN_PERMISSION);
		}
		catch (InterruptedException e)
		{
			return false;
		}
	}
}
