/*
 * Lists the calls a client makes on the bound VPN service: install or clear a configuration,
 * enable and disable the VPN, and query status and settings. Every method declares
 * RemoteException, as binder calls do. VpnServiceStub is an abstract Binder that implements this
 * interface and leaves every method to a subclass.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service;

import android.os.Binder;
import android.os.RemoteException;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUReconnectMode;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;

/**
 * The interface VPNUService hands out when bound. Calls answer 4000 on success or the error code.
 */
public interface VpnServiceInterface
{
	int setupConfiguration(VpnConfiguration configuration) throws RemoteException;

	String getManagerName() throws RemoteException;

	void clearConfiguration() throws RemoteException;

	int disableVPN() throws RemoteException;

	int enableVPN() throws RemoteException;

	int getStatus() throws RemoteException;

	boolean isConfigurationSetupCompleted() throws RemoteException;

	boolean isVpnEnabled() throws RemoteException;

	void notifyTrustedNetworksListChanged() throws RemoteException;

	void setReconnectMode(VPNUReconnectMode reconnectMode) throws RemoteException;

	/**
	 * The service side: a binder that is the interface itself for callers in the same process.
	 */
	abstract class VpnServiceStub extends Binder implements VpnServiceInterface
	{
	}
}
