/*
 * A single eager instance extending KSFacade. prepare first runs the base preparation with the
 * three request parameters, then keeps the application context and creates the VPN configurator
 * and the network prefs store from it. Until prepare runs, the getters return null; calling
 * prepare again replaces both objects.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api;

import android.content.Context;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn.VPNUConfigurator;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn.VPNUNetworkPrefsManager;

import vpn.network.NetworkPrefsStore;

/**
 * The VPN SDK's facade: KSFacade's services plus the VPN configurator and the network prefs
 * manager. Its getters return null until prepare has run.
 */
public class VPNUFacade extends KSFacade
{
	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static final VPNUFacade INSTANCE = new VPNUFacade();

	private Context context;
	private VPNUConfigurator vpnuConfigurator;
	private VPNUNetworkPrefsManager networkPrefsManager;

	public static VPNUFacade getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void prepare(Context context, String firstRequestParam, String secondRequestParam, String thirdRequestParam)
	{
		super.prepare(context, firstRequestParam, secondRequestParam, thirdRequestParam);
		this.context = context.getApplicationContext();
		vpnuConfigurator = new VPNUConfigurator(this.context);
		// NetworkPrefsStore is the VPNUNetworkPrefsManager that getNetworkPrefsManager hands out.
		networkPrefsManager = new NetworkPrefsStore(this.context);
	}

	public VPNUConfigurator getVpnuConfigurator()
	{
		return vpnuConfigurator;
	}

	public VPNUNetworkPrefsManager getNetworkPrefsManager()
	{
		return networkPrefsManager;
	}

	public String getPackageName()
	{
		// Returns null before prepare rather than throwing.
		return context == null ? null : context.getPackageName();
	}
}
