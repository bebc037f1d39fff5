/*
 * Drives the VPN service from the app. prepare starts VPNUService and stores its bound interface;
 * setup, startVpn and stopVpn call that interface and turn any answer other than 4000 into a
 * KSException. Status broadcasts from the service reach a receiver registered in the constructor,
 * which passes them to every listener. The service field is volatile and is read once into a local
 * per call, so a concurrent prepare cannot swap it partway through a call.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.RemoteException;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.controllers.VpnController;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VPNUService;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VpnBroadcastActions;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VpnServiceInterface;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's handle on the VPN: prepare starts and binds VPNUService, setup gives it a server with
 * the config JSON, startVpn and stopVpn connect and disconnect. These block: call them off the
 * main thread. Status changes reach the listeners on the main thread.
 */
public class VPNUConfigurator
{
	public static final String ON_NOTIFICATION_CLICK_ACTION = "com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.ON_NOTIFICATION_CLICK_ACTION";

	private final Context context;
	/**
	 * Copy-on-write, so a listener may add or remove itself during a dispatch without breaking the
	 * loop, which walks a snapshot.
	 */
	private final List<VpnStatusChangedListener> listeners = new CopyOnWriteArrayList<>();
	private volatile VpnServiceInterface service;
	/**
	 * Set only after a successful setup; a failed setup leaves the previous server in place.
	 */
	private VPNUServer lastConfiguredServer;

	private final BroadcastReceiver statusReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A broadcast without the status extra reads as code 0.
			VpnStatus status = new VpnStatus(intent.getIntExtra(VpnBroadcastActions.EXTRA_STATUS_CODE, 0));
			for (VpnStatusChangedListener listener : listeners)
			{
				listener.onStatusChanged(status);
			}
		}
	};

	public VPNUConfigurator(Context context)
	{
		this.context = context.getApplicationContext();
		IntentFilter filter = new IntentFilter(VpnBroadcastActions.ACTION_STATUS_CHANGED);
		// From TIRAMISU on, registerReceiver takes an export flag; NOT_EXPORTED keeps broadcasts
		// from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			this.context.registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			this.context.registerReceiver(statusReceiver, filter);
		}
	}

	private static void check(int code) throws KSException
	{
		// 4000 is the only success code. Any other code becomes a KSException that carries the
		// code and a message naming it.
		if (code != 4000)
		{
			throw new KSException(new KSDefaultResponse(code, "VPN service answered " + code));
		}
	}

	private VpnServiceInterface requireService() throws KSException
	{
		VpnServiceInterface bound = service;
		if (bound == null)
		{
			// 4001 marks a call made before prepare has bound the service.
			throw new KSException(new KSDefaultResponse(4001, "Call prepare first!"));
		}
		return bound;
	}

	public void prepare() throws KSException
	{
		VPNUService.startServiceAndWait(context);
		// getService is called only after startServiceAndWait has returned.
		service = VpnController.getInstance().getService(context);
	}

	/**
	 * A config the JSON's protocol can not use is refused with -998 before the service sees it.
	 */
	public void setup(VPNUServer server, JSONObject config) throws KSException
	{
		// Built before any service call, so a config that is refused fails even without prepare.
		VpnConfiguration configuration = VpnConfiguration.fromJson(server, config);
		try
		{
			check(requireService().setupConfiguration(configuration));
		}
		catch (RemoteException e)
		{
			// A broken link to the service becomes code -1 with the remote exception's message.
			throw new KSException(new KSDefaultResponse(-1, e.getMessage()));
		}
		lastConfiguredServer = server;
	}

	public void startVpn() throws KSException
	{
		try
		{
			check(requireService().enableVPN());
		}
		catch (RemoteException e)
		{
			throw new KSException(new KSDefaultResponse(-1, e.getMessage()));
		}
	}

	/**
	 * Nothing to stop before prepare.
	 */
	public void stopVpn() throws KSException
	{
		VpnServiceInterface bound = service;
		// Returns quietly instead of throwing 4001 the way startVpn does.
		if (bound == null) return;
		try
		{
			check(bound.disableVPN());
		}
		catch (RemoteException e)
		{
			throw new KSException(new KSDefaultResponse(-1, e.getMessage()));
		}
	}

	/**
	 * Disconnected (1) while no service is bound.
	 */
	public VpnStatus getVpnStatus()
	{
		VpnServiceInterface bound = service;
		try
		{
			return new VpnStatus(bound == null ? 1 : bound.getStatus());
		}
		catch (RemoteException e)
		{
			// A failed remote call also reports disconnected instead of throwing.
			return new VpnStatus(1);
		}
	}

	public VPNUServer getLastConfiguredServer()
	{
		return lastConfiguredServer;
	}

	public void addOnStatusChangedListener(VpnStatusChangedListener listener)
	{
		listeners.add(listener);
	}

	public void removeOnStatusChangedListener(VpnStatusChangedListener listener)
	{
		listeners.remove(listener);
	}
}
