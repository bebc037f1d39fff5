/*
 * Adapts a protocol controller to VpnManager through default methods that forward each VpnManager
 * call to a controller operation, so an implementation only writes the controller methods plus the
 * rest of VpnManager.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn;

import android.net.VpnService;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;

/**
 * A protocol controller that keeps its configuration in a store; the VpnManager operations map
 * onto its own.
 */
public interface VpnController extends VpnManager
{
	void resetStatus();

	void start(VpnService service) throws KSException;

	void onNetworkChanged(boolean disconnected);

	void setWaitingStatus();

	String getServerIp();

	String getServerHost();

	void stop();

	/**
	 * Enables the stored configuration.
	 */
	void prepare() throws KSException;

	/**
	 * Disables the stored configuration.
	 */
	void cleanup() throws KSException;

	String getLastIp();

	boolean isConfigured();

	String getTag();

	/**
	 * The default type name is the runtime class's simple name, so each implementation reports its
	 * own.
	 */
	@Override
	default String getTypeName()
	{
		return getClass().getSimpleName();
	}

	@Override
	default String getManagerName()
	{
		return getTag();
	}

	@Override
	default boolean isConfigurationSetupCompleted()
	{
		return isConfigured();
	}

	@Override
	default void enableConfiguration() throws KSException
	{
		prepare();
	}

	@Override
	default void disableConfiguration() throws KSException
	{
		cleanup();
	}

	@Override
	default void startVpn(VpnService service) throws KSException
	{
		start(service);
	}

	@Override
	default void stopVpn()
	{
		stop();
	}

	/**
	 * reset and setTrustedNetworkEnabled(true) both set the waiting status; resetWaitingState and
	 * setTrustedNetworkEnabled(false) both clear it.
	 */
	@Override
	default void reset()
	{
		setWaitingStatus();
	}

	@Override
	default void resetWaitingState()
	{
		resetStatus();
	}

	@Override
	default void setTrustedNetworkEnabled(boolean trustedNetworkEnabled)
	{
		if (trustedNetworkEnabled)
		{
			setWaitingStatus();
		}
		else
		{
			resetStatus();
		}
	}
}
