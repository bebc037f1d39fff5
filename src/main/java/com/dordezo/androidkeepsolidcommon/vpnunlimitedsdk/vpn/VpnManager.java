/*
 * Declares the protocol-agnostic operations the VPN service calls on one manager: init with a
 * context, accept a VpnConfiguration, enable or disable it, start and stop on a VpnService, and
 * report VpnStatus to a listener.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn;

import android.content.Context;
import android.net.VpnService;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnThreadListener;

/**
 * What the VPN service drives for the protocol of its configuration: keep the configuration,
 * enable it, start and stop the connection and report its status. An enabled configuration means
 * the user wants the VPN on; status 11 means it waits (on a trusted network) to connect.
 */
public interface VpnManager
{
	void init(Context context);

	boolean supportsProtocol(VPNUProtoConfig.ProtocolType type);

	String getTypeName();

	String getManagerName();

	void setStatusListener(VpnStatusChangedListener listener);

	void setThreadListener(OpenVpnThreadListener listener);

	void setConfiguration(VpnConfiguration configuration) throws KSException;

	void clearConfiguration();

	boolean isConfigurationSetupCompleted();

	/**
	 * Enabling marks the stored configuration as wanted; on the IKEv2 path this is also where the
	 * daemon's settings file is written, which start later reads.
	 */
	void enableConfiguration() throws KSException;

	void disableConfiguration() throws KSException;

	boolean isVpnEnabled();

	/**
	 * Takes the running VpnService, whose builder the protocol uses for its tunnel.
	 */
	void startVpn(VpnService service) throws KSException;

	void stopVpn();

	VpnStatus getVpnStatus();

	/**
	 * Puts the status to waiting (11).
	 */
	void reset();

	/**
	 * Clears the waiting status (11) to disconnected.
	 */
	void resetWaitingState();

	/**
	 * true: the device is on a trusted network, the status waits (11); false clears the wait.
	 */
	void setTrustedNetworkEnabled(boolean trustedNetworkEnabled);

	String getLocationName();

	String getLocationDescription();
}
