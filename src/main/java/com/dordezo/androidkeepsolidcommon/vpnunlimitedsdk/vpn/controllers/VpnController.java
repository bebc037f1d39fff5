/*
 * Watches connectivity broadcasts and, on each change, decides on a background thread whether the
 * VPN must pause on a trusted network, resume after leaving one, or reconnect under
 * ON_NETWORK_CHANGE. It acts only through the listener given to init and tracks the last status
 * pushed by notifyStatusChanged. init must run before network events, since the checks need its
 * context and listener.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn.VPNUNetworkPrefsManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUReconnectMode;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VpnServiceInterface;

/**
 * Applies the network settings to the running VPN: on a trusted network (a trusted Wi-Fi name, or
 * cellular when trusted) the VPN waits (11) instead of connecting and connects again once the
 * network is no longer trusted; with ON_NETWORK_CHANGE a connected VPN reconnects when the device
 * network changes. getService hands callers the running service's interface.
 */
public class VpnController
{
	private static final String LOG_TAG = VpnController.class.getSimpleName();
	private static VpnController instance;

	private Context context;
	private VpnControllerListener listener;
	private VPNUReconnectMode reconnectMode = VPNUReconnectMode.NONE;
	/**
	 * Starts as disconnected (1) until notifyStatusChanged pushes a status; volatile because the
	 * network thread reads it.
	 */
	private volatile VpnStatus lastStatus = new VpnStatus(1);
	private volatile VpnServiceInterface service;

	/**
	 * What the controller asks of the VPN service.
	 */
	public interface VpnControllerListener
	{
		void setTrustedNetworkEnabled(boolean trustedNetworkEnabled);

		void resetVpn();

		void clearConfiguration();

		void disableVPN();

		void enableVPN() throws KSException;

		boolean isConfigurationSetupCompleted();

		boolean isVpnEnabled();

		void notifyTrustedNetworksListChanged();

		void setReconnectMode(VPNUReconnectMode reconnectMode);
	}

	private final BroadcastReceiver networkReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Handled on a new thread so the listener calls do not run on the main thread, where
			// onReceive is delivered.
			new Thread(VpnController.this::onNetworkChanged).start();
		}
	};

	public static synchronized VpnController getInstance()
	{
		if (instance == null)
		{
			instance = new VpnController();
		}
		return instance;
	}

	public void init(Context context, VpnControllerListener listener)
	{
		// On a repeat init the receiver is unregistered from the old context first, so it is never
		// registered twice; the exception for an unregistered receiver is ignored.
		if (this.context != null)
		{
			try
			{
				this.context.unregisterReceiver(networkReceiver);
			}
			catch (IllegalArgumentException ignored)
			{
			}
		}
		this.context = context;
		this.listener = listener;
		VPNUNetworkPrefsManager prefs = VPNUFacade.getInstance().getNetworkPrefsManager();
		if (prefs != null)
		{
			reconnectMode = prefs.getReconnectModePref();
		}
		// Registered last, after context and listener are set, because each broadcast triggers
		// checks that use both.
		context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void notifyStatusChanged(VpnStatus status)
	{
		lastStatus = status;
	}

	public void setReconnectMode(VPNUReconnectMode reconnectMode)
	{
		this.reconnectMode = reconnectMode;
	}

	/**
	 * The running VPNUService's interface, set once it is started and null once it is destroyed.
	 */
	public void setService(VpnServiceInterface service)
	{
		this.service = service;
	}

	private boolean isOnTrustedNetwork()
	{
		VPNUNetworkPrefsManager prefs = VPNUFacade.getInstance().getNetworkPrefsManager();
		// With no prefs manager or the trusted-network feature off, no network counts as trusted.
		if (prefs == null || !prefs.isTrustedNetworksEnabled())
		{
			return false;
		}
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// No active network, or one not yet connected, is not trusted, so connecting stays
		// allowed.
		if (network == null || !network.isConnected())
		{
			return false;
		}
		if (network.getType() == ConnectivityManager.TYPE_MOBILE)
		{
			return prefs.isCellularNetworkTrusted();
		}
		if (network.getType() == ConnectivityManager.TYPE_WIFI)
		{
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String ssid = wifi.getConnectionInfo().getSSID();
			// getSSID returns the name wrapped in double quotes, so for example "\"Home\"" becomes
			// Home before the lookup.
			return ssid != null && prefs.isNetworkTrusted(ssid.replace("\"", ""));
		}
		return false;
	}

	public boolean isConnectionAllowed()
	{
		return !isOnTrustedNetwork();
	}

	/**
	 * A running VPN on a now trusted network stops and waits; a waiting VPN on a network that is
	 * not trusted connects. One change is applied at a time.
	 */
	public synchronized void onTrustedNetworksListChanged()
	{
		if (listener == null) return;
		boolean trusted = isOnTrustedNetwork();
		// An enabled VPN on a trusted network gets resetVpn; otherwise a status of 11 on an
		// untrusted network is cleared and enabled again. Any other pairing, such as trusted and
		// already waiting, changes nothing.
		if (trusted && listener.isVpnEnabled())
		{
			listener.resetVpn();
		}
		else if (!trusted && lastStatus.getStatusCode() == 11)
		{
			// Clears the wait before enabling; an enable failure is only logged and the method
			// returns normally.
			listener.setTrustedNetworkEnabled(false);
			try
			{
				listener.enableVPN();
			}
			catch (KSException e)
			{
				Log.e(LOG_TAG, "Can not connect after leaving a trusted network: " + e.getResponse().getResponseMessage());
			}
		}
	}

	private void onNetworkChanged()
	{
		onTrustedNetworksListChanged();
		// Reconnects only with ON_NETWORK_CHANGE, the VPN enabled and the last status connected
		// (7); a VPN still connecting or waiting is left alone.
		if (reconnectMode == VPNUReconnectMode.ON_NETWORK_CHANGE && listener.isVpnEnabled() && lastStatus.getStatusCode() == 7)
		{
			Log.v(LOG_TAG, "network changed, reconnecting");
			// Disable then enable restarts the connection on the new network; if enable fails it
			// is logged and the VPN stays disabled.
			listener.disableVPN();
			try
			{
				listener.enableVPN();
			}
			catch (KSException e)
			{
				Log.e(LOG_TAG, "Can not reconnect: " + e.getResponse().getResponseMessage());
			}
		}
	}

	/**
	 * The running VPNUService's interface, on any thread; throws when no service runs.
	 */
	public VpnServiceInterface getService(Context context) throws KSException
	{
		// Reads the volatile field once, so a concurrent setService(null) cannot make it null
		// between the check and the return.
		VpnServiceInterface running = service;
		if (running == null)
		{
			throw new KSException(new KSDefaultResponse(-1, "VPN service is not running"));
		}
		return running;
	}
}
