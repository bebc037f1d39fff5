/*
 * Runs one IKEv2 daemon session: start reads the settings file Ikev2ConfigStore wrote, picks a CA,
 * starts the daemon and blocks on a latch until a callback reports success or failure.
 * onStateChanged maps daemon state names to status codes for the listener, and onTunRequested
 * supplies the tunnel builder from the service given to start.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2;

import android.content.Context;
import android.net.VpnService;
import android.util.Base64;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.concurrent.CountDownLatch;

import stubs.vpnengine.CharonDaemon;

/**
 * Runs the IKEv2 daemon with the settings file the store wrote and the CA: the configuration's
 * own, or else the trusted certificate whose subject names the server. start blocks until the
 * daemon is connected or has failed.
 */
class IkeV2Manager implements CharonDaemon.Listener {
    private static final String TAG = "IkeV2Manager";

    /**
     * Same path as the store's, the files directory plus Ikev2ConfigStore.SETTINGS_FILE, so start
     * reads what prepare wrote.
     */
    private final File settingsFile;
    private volatile VpnStatus currentStatus = new VpnStatus(1);
    private VpnStatusChangedListener listener;
    private CharonDaemon daemon;
    private VpnService service;
    private String lastIp;
    /**
     * Address offered in onTunRequested, promoted to lastIp only when the daemon reports
     * CONNECTED.
     */
    private String pendingIp;
    private CountDownLatch startSignal;
    private KSDefaultResponse failure;

    IkeV2Manager(Context context) {
        settingsFile = new File(context.getFilesDir(), Ikev2ConfigStore.SETTINGS_FILE);
    }

    public VpnStatus getCurrentStatus() {
        return currentStatus;
    }

    public void updateCurrentStatus(VpnStatus status) {
        currentStatus = status;
        VpnStatusChangedListener current = listener;
        if (current != null) {
            current.onStatusChanged(status);
        }
    }

    public void setVpnStatusChangedListener(VpnStatusChangedListener listener) {
        this.listener = listener;
    }

    public String getLastIp() {
        return lastIp;
    }

    private String findCa(Ikev2Configuration configuration) {
        // A non-empty CA from the configuration wins; otherwise the store's certificates are
        // searched by subject.
        if (!configuration.ca.isEmpty()) {
            return configuration.ca;
        }
        for (X509Certificate certificate : CertificateStore.getInstance().refresh().getCertificates().values()) {
            // Matches when the subject's distinguished name contains the hostname as a substring;
            // the first encodable match is returned as PEM, and null means the daemon gets no CA.
            if (certificate.getSubjectX500Principal().getName().contains(configuration.hostname)) {
                try {
                    // Base64.DEFAULT breaks lines and ends with a newline, so the END marker
                    // starts on its own line.
                    return "-----BEGIN CERTIFICATE-----\n" + Base64.encodeToString(certificate.getEncoded(), Base64.DEFAULT) + "-----END CERTIFICATE-----\n";
                } catch (CertificateEncodingException e) {
                    Log.e(TAG, "unusable CA " + e.getMessage());
                }
            }
        }
        return null;
    }

    public void start(VpnService service, Ikev2Configuration configuration) throws KSException {
        if (configuration == null) {
            throw new KSException(new KSDefaultResponse(4003, "Configuration is null."));
        }
        if (daemon != null) {
            // A second start first stops the running daemon, which resets the status unless it is
            // 11.
            stop();
        }
        String settings;
        try {
            settings = new String(Files.readAllBytes(settingsFile.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing settings file, as before any prepare, fails with 4003 before the daemon
            // starts.
            throw new KSException(new KSDefaultResponse(4003, "No IKEv2 settings: " + e.getMessage()));
        }
        this.service = service;
        failure = null;
        lastIp = null;
        startSignal = new CountDownLatch(1);
        daemon = CharonDaemon.start(settings, findCa(configuration), this);
        try {
            // Waits with no timeout until CONNECTED or a failure state counts the latch down.
            startSignal.await();
        } catch (InterruptedException e) {
            throw new KSException(new KSDefaultResponse(4003, "Start interrupted! " + e.getMessage()));
        }
        // fail sets failure before counting down, so it is visible here; success leaves it null.
        if (failure != null) {
            throw new KSException(failure);
        }
    }

    public void stop() {
        CharonDaemon running = daemon;
        daemon = null;
        if (running != null) {
            running.stop();
        }
        // 11 (waiting) survives stop, like the OpenVPN manager's.
        if (currentStatus.getStatusCode() != 11) {
            updateCurrentStatus(new VpnStatus(1));
        }
    }

    public void notifyNetworkChanged(boolean disconnected) {
        CharonDaemon running = daemon;
        // Passed on only while a network is present; a loss of network is not sent to the daemon.
        if (running != null && !disconnected) {
            running.networkChanged();
        }
    }

    /**
     * Records the error for start to throw, publishes the status, then releases start, in that
     * order so the error is set when await returns.
     */
    private void fail(int status, int code, String message) {
        failure = new KSDefaultResponse(code, message);
        updateCurrentStatus(new VpnStatus(status));
        startSignal.countDown();
    }

    @Override
    public void onStateChanged(String state) {
        Log.v(TAG, "daemon state " + state);
        switch (state) {
            case "CONNECTING":
                updateCurrentStatus(new VpnStatus(2));
                break;
            case "AUTHENTICATING":
                updateCurrentStatus(new VpnStatus(3));
                break;
            case "CONNECTED":
                lastIp = pendingIp;
                updateCurrentStatus(new VpnStatus(7));
                // For example CONNECTING, AUTHENTICATING, CONNECTED reports 2, 3, 7, and start
                // then returns normally with lastIp set.
                startSignal.countDown();
                break;
            case "TUN_ERROR":
                // TUN_ERROR gives status 8 and error 4004; the three failure states below give
                // status 10 and error 4003.
                fail(8, 4004, "Tun is closed!");
                break;
            case "AUTH_FAILED":
            case "PEER_AUTH_FAILED":
            case "UNREACHABLE":
                fail(10, 4003, "IKEv2 connection failed: " + state);
                break;
            default:
                break;
        }
    }

    @Override
    public VpnService.Builder onTunRequested(String virtualIp, int prefixLength) {
        pendingIp = virtualIp;
        // Uses OpenVpnService's own builder when the service is one, otherwise a fresh
        // VpnService.Builder of the service passed to start.
        return service instanceof OpenVpnService ? ((OpenVpnService) service).getVpnBuilder() : service.new Builder();
    }
}
