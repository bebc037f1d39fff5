// Stands in for the IKEv2 daemon (charon) that the SDK starts with a settings text (the
// key="value" sections ConfigBuilder writes) and the CA certificate. It reports the states an
// IKEv2 client goes through: connecting to connection.server, authenticating with EAP
// (connection.username/password) or a certificate (connection.certificate/key) against the CA,
// asking the SDK for the tunnel builder (the daemon adds its virtual address and routes to it and
// establishes it; this stand-in does not), connected. Settings without a server, credentials or CA
// fail as the daemon would. It carries no traffic.
package stubs.vpnengine;

import android.net.VpnService;

import java.util.HashMap;
import java.util.Map;

/**
 * stop sends no IKE delete to any server. It joins the daemon thread, so it returns only after run
 * has reported its last state, and then it reports DISCONNECTED.
 */
public class CharonDaemon {
    /** The daemon's callbacks; onTunRequested answers the builder for the tunnel, or null. */
    public interface Listener {
        void onStateChanged(String state);

        VpnService.Builder onTunRequested(String virtualIp, int prefixLength);
    }

    private final Map<String, String> settings = new HashMap<>();
    private final String caCertificate;
    private final Listener listener;
    private final Thread thread;
    private volatile boolean up;

    private CharonDaemon(String settingsText, String caCertificate, Listener listener) {
        String section = "";
        for (String line : settingsText.split("\n")) {
            line = line.trim();
            if (line.endsWith("{")) {
                section = section + line.substring(0, line.length() - 1).trim() + ".";
            } else if (line.equals("}")) {
                int end = section.lastIndexOf('.', section.length() - 2);
                section = end < 0 ? "" : section.substring(0, end + 1);
            } else if (line.contains("=")) {
                String value = line.substring(line.indexOf('=') + 1);
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                    value = value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
                }
                settings.put(section + line.substring(0, line.indexOf('=')), value);
            }
        }
        this.caCertificate = caCertificate;
        this.listener = listener;
        thread = new Thread(this::run, "charon");
    }

    public static CharonDaemon start(String settingsText, String caCertificate, Listener listener) {
        CharonDaemon daemon = new CharonDaemon(settingsText, caCertificate, listener);
        daemon.thread.start();
        return daemon;
    }

    private boolean has(String key) {
        String value = settings.get(key);
        return value != null && !value.isEmpty();
    }

    private void run() {
        listener.onStateChanged("CONNECTING");
        if (!has("connection.server")) {
            listener.onStateChanged("UNREACHABLE");
            return;
        }
        listener.onStateChanged("AUTHENTICATING");
        boolean eap = has("connection.username") && has("connection.password");
        boolean cert = has("connection.certificate") && has("connection.key");
        if (caCertificate == null || caCertificate.isEmpty()) {
            listener.onStateChanged("PEER_AUTH_FAILED");
            return;
        }
        if (!eap && !cert) {
            listener.onStateChanged("AUTH_FAILED");
            return;
        }
        if (listener.onTunRequested("10.10.0.2", 32) == null) {
            listener.onStateChanged("TUN_ERROR");
            return;
        }
        up = true;
        listener.onStateChanged("CONNECTED");
    }

    /** MOBIKE: the SA moves to the new network. */
    public void networkChanged() {
        if (up) {
            listener.onStateChanged("CONNECTING");
            listener.onStateChanged("CONNECTED");
        }
    }

    public void stop() {
        try {
            thread.join();
        } catch (InterruptedException ignored) {
        }
        up = false;
        listener.onStateChanged("DISCONNECTED");
    }
}
