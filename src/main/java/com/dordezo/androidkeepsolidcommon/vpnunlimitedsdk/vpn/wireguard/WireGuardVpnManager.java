/*
 * Fills the VpnManager contract for the WIREGUARD protocol type with a manager that keeps no
 * state. Listener and lifecycle calls are ignored, and the setup and enabled queries answer false.
 * The calls that would configure, enable or start a connection throw KSException. A caller that
 * picks a manager with supportsProtocol thus gets one that accepts WIREGUARD but cannot connect.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.wireguard;

import android.content.Context;
import android.net.VpnService;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnThreadListener;

/**
 * The manager for the WireGuard protocol. A VpnConfiguration carries no WireGuard settings (the
 * server API gives openvpn, wise2 and ikev2 configs only), so every configuration is refused
 * (-998) and the status stays disconnected.
 */
public class WireGuardVpnManager implements VpnManager
{
	/**
	 * Lazily created singleton. getInstance is synchronized, so concurrent first calls still
	 * create only one instance.
	 */
	private static WireGuardVpnManager instance;

	private WireGuardVpnManager()
	{
	}

	public static synchronized WireGuardVpnManager getInstance()
	{
		if (instance == null)
		{
			instance = new WireGuardVpnManager();
		}
		return instance;
	}

	@Override
	public void init(Context context)
	{
	}

	@Override
	public boolean supportsProtocol(VPNUProtoConfig.ProtocolType type)
	{
		return type == VPNUProtoConfig.ProtocolType.WIREGUARD;
	}

	@Override
	public String getTypeName()
	{
		return "WireGuard";
	}

	@Override
	public String getManagerName()
	{
		return getTypeName();
	}

	@Override
	public void setStatusListener(VpnStatusChangedListener listener)
	{
	}

	@Override
	public void setThreadListener(OpenVpnThreadListener listener)
	{
	}

	@Override
	public void setConfiguration(VpnConfiguration configuration) throws KSException
	{
		throw new KSException(new KSDefaultResponse(-998, "Configuration type error"));
	}

	@Override
	public void clearConfiguration()
	{
	}

	@Override
	public boolean isConfigurationSetupCompleted()
	{
		return false;
	}

	@Override
	public void enableConfiguration() throws KSException
	{
		// Enable and start both fail with 4001, while setConfiguration uses -998; the messages
		// tell the two cases apart.
		throw new KSException(new KSDefaultResponse(4001, "No configuration to enable"));
	}

	@Override
	public void disableConfiguration()
	{
	}

	@Override
	public boolean isVpnEnabled()
	{
		return false;
	}

	@Override
	public void startVpn(VpnService service) throws KSException
	{
		throw new KSException(new KSDefaultResponse(4001, "No configuration to start"));
	}

	@Override
	public void stopVpn()
	{
	}

	@Override
	public VpnStatus getVpnStatus()
	{
		// A new status object is built on every call, always with code 1.
		return new VpnStatus(1);
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void resetWaitingState()
	{
	}

	@Override
	public void setTrustedNetworkEnabled(boolean trustedNetworkEnabled)
	{
	}

	@Override
	public String getLocationName()
	{
		// Both location getters return null rather than an empty string.
		return null;
	}

	@Override
	public String getLocationDescription()
	{
		return null;
	}
}
