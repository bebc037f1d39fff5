/*
 * Adapts the IKEv2 path to the common VpnController interface as a lazily created singleton. init
 * creates the manager, which runs the connection and tracks its status, and the config store,
 * which holds the IKEv2 settings. Many methods dereference these two without a null check, so init
 * must run first. setConfiguration stores the settings and the server, start hands the stored
 * settings to the manager, and the status methods read or overwrite the manager's current status.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2;

import android.content.Context;
import android.net.VpnService;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnController;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnThreadListener;

public class Ikev2VpnController implements VpnController {

    private static final String TAG = "g";

    private IkeV2Manager manager;
    private Ikev2ConfigStore config;
    /**
     * Set only by an accepted setConfiguration; the location name and description are null until
     * then.
     */
    private VPNUServer server;

    private static Ikev2VpnController instance = null;

    private Ikev2VpnController() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized Ikev2VpnController getInstance() {
        if (instance == null) {
            instance = new Ikev2VpnController();
        }
        return instance;
    }

    @Override
    public void resetStatus() {
        // Only status 11, the code setWaitingStatus sets, is moved back to 1. Any other status is
        // left unchanged.
        if (manager.getCurrentStatus().getStatusCode() == 11) {
            manager.updateCurrentStatus(new VpnStatus(1));
        }
    }

    @Override
    public void init(Context context) {
        // Calling init again replaces both objects, so status listeners and settings held by the
        // earlier ones are no longer reached.
        manager = new IkeV2Manager(context);
        config = new Ikev2ConfigStore(context);
    }

    @Override
    public void start(VpnService service) throws KSException {
        // The settings are logged only when present, but the manager is called either way with
        // whatever getConfiguration returns.
        if (config.getConfiguration() != null) {
            Log.v(TAG, "Start vpn with " + config.getConfiguration());
        }
        manager.start(service, config.getConfiguration());
    }

    @Override
    public void setConfiguration(VpnConfiguration configuration) throws KSException {
        // Accepts only an IKEV2 configuration that carries IKEv2 settings. Anything else is logged
        // and rejected with code -998, and the earlier settings and server stay in place.
        if (configuration.getVpnuProtoConfig().getProtocolType() == VPNUProtoConfig.ProtocolType.IKEV2 && configuration.getIkev2Configuration() != null) {
            config.setConfiguration(configuration.getIkev2Configuration());
            server = configuration.getServer();
        } else {
            Log.e(TAG, "Configuration has wrong protocol type or null!");
            throw new KSException(new KSDefaultResponse(-998, "Configuration type error"));
        }
    }

    @Override
    public void setStatusListener(VpnStatusChangedListener listener) {
        manager.setVpnStatusChangedListener(listener);
    }

    @Override
    public void setThreadListener(OpenVpnThreadListener listener) {
        //nothing to do here
    }

    @Override
    public void onNetworkChanged(boolean disconnected) {
        Log.v(TAG, "Network changed received. Disconnected = " + String.valueOf(disconnected));
        // Network changes reach the manager only while settings are stored and enabled.
        if (isVpnEnabled()) {
            manager.notifyNetworkChanged(disconnected);
        }
    }

    @Override
    public boolean supportsProtocol(VPNUProtoConfig.ProtocolType type) {
        return type == VPNUProtoConfig.ProtocolType.IKEV2;
    }

    @Override
    public void setWaitingStatus() {
        // Status 11 persists until resetStatus clears it or the manager reports a new status.
        manager.updateCurrentStatus(new VpnStatus(11));
    }

    @Override
    public String getServerIp() {
        // A KSException from the config store, or a call with no settings or before init, yields
        // null instead of an exception.
        try {
            return config.getConfiguration().getServerIp();
        } catch (KSException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void clearConfiguration() {
        config.clear();
    }

    @Override
    public String getServerHost() {
        String host = null;
        try {
            // Follows the same null-on-failure rule as getServerIp.
            host = config.getConfiguration().getServerHost();
        } catch (KSException | NullPointerException e) {
            e.printStackTrace();
        }
        return host;
    }

    @Override
    public void stop() {
        Log.v(TAG, "StopVpn");
        manager.stop();
    }

    @Override
    public void prepare() throws KSException {
        config.prepare();
    }

    @Override
    public void cleanup() throws KSException {
        config.cleanup();
    }

    @Override
    public VpnStatus getVpnStatus() {
        return manager.getCurrentStatus();
    }

    @Override
    public String getLastIp() {
        // Unlike getVpnStatus, this tolerates a call before init and returns null.
        return manager == null ? null : manager.getLastIp();
    }

    @Override
    public boolean isConfigured() {
        return config.isConfigured();
    }

    @Override
    public boolean isVpnEnabled() {
        boolean enabled = false;
        try {
            // Returns false when nothing is configured, when the stored settings are disabled, or
            // when reading them throws.
            enabled = config.isConfigured() && config.getConfiguration().isEnabled();
        } catch (KSException | NullPointerException e) {
            e.printStackTrace();
        }
        return enabled;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getLocationName() {
        return server == null ? null : server.getName();
    }

    @Override
    public String getLocationDescription() {
        return server == null ? null : server.getDescription();
    }
}
