/*
 * Declares the stored network settings that the controllers read: the trusted-network switch, the
 * trusted Wi-Fi names and cellular flag, the apps kept out of the tunnel, and the reconnect mode.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUReconnectMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The VPN's network settings: trusted networks (Wi-Fi names and cellular), apps excluded from the
 * tunnel (split tunnelling) and the reconnect mode.
 */
public interface VPNUNetworkPrefsManager
{
	void addNetworkToTrusted(String networkName);

	void removeNetworkFromTrusted(String networkName);

	ArrayList<String> getTrustedNetworkList();

	void setTrustedNetworkList(List<String> networkList);

	/**
	 * VpnController passes the Wi-Fi SSID with its double quotes removed, so stored names are
	 * compared without quotes.
	 */
	boolean isNetworkTrusted(String networkName);

	boolean isTrustedNetworksEnabled();

	boolean isCellularNetworkTrusted();

	void setCellularNetworkTrusted(boolean trusted);

	ArrayList<String> getExcludedAppsList();

	void setExcludedAppsList(List<String> list);

	boolean isSplitTunnelingEnabled();

	void setSplitTunnelingEnabled(boolean enabled);

	VPNUReconnectMode getReconnectModePref();

	void setReconnectModePref(VPNUReconnectMode reconnectMode);
}
