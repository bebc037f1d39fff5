// Stands in for the OpenVPN binary the SDK runs as a process. It reads the configuration text,
// connects to the management socket the configuration names and reports over it the states a
// client goes through: connecting, authentication, the pushed address and route (confirmed by the
// management side), the tunnel, then connected to the first configured remote. A configuration
// without a remote or without its CA, certificate and key fails as OpenVPN would. It carries no
// traffic: the tunnel handed to it (a builder with the confirmed address) is not established.
package stubs.vpnengine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OpenVpnBinary {
    private final Thread thread;
    private final List<String> remotes = new ArrayList<>();
    private final List<String> blocks = new ArrayList<>();
    private String managementName;
    private boolean hold;
    private volatile ManagementSocket socket;
    private volatile int exitCode = -1;

    private OpenVpnBinary(String config) {
        for (String line : config.split("\n")) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("remote") && words.length > 1) {
                remotes.add(words[1] + (words.length > 2 ? "," + words[2] : ",1194"));
            } else if (words[0].equals("management") && words.length > 1) {
                managementName = words[1];
            } else if (words[0].equals("management-hold")) {
                hold = true;
            } else if (words[0].matches("<(ca|cert|key)>")) {
                blocks.add(words[0]);
            }
        }
        thread = new Thread(this::run, "openvpn");
    }

    /** Starts the process for a configuration text. */
    public static OpenVpnBinary exec(String config) throws IOException {
        if (config == null || config.trim().isEmpty()) {
            throw new IOException("No configuration");
        }
        OpenVpnBinary process = new OpenVpnBinary(config);
        process.thread.start();
        return process;
    }

    public int waitFor() throws InterruptedException {
        thread.join();
        return exitCode;
    }

    public void destroy() {
        thread.interrupt();
        ManagementSocket s = socket;
        if (s != null) s.close();
    }

    private void state(String name, String details) throws IOException {
        socket.writeLine(">STATE:" + System.currentTimeMillis() / 1000 + "," + name + "," + details);
    }

    /** Asks the management side to confirm a step; true when it answers ok. */
    private boolean needOk(String type, String message) throws IOException {
        socket.writeLine(">NEED-OK:Need '" + type + "' confirmation MSG:" + message);
        String line;
        while ((line = socket.readLine()) != null) {
            if (line.startsWith("needok " + type + " ")) {
                return line.endsWith(" ok");
            }
        }
        return false;
    }

    private int fatal(String message) throws IOException {
        socket.writeLine(">FATAL:" + message);
        try {
            socket.drain();
        } catch (InterruptedException ignored) {
        }
        return 1;
    }

    private void run() {
        try {
            if (managementName == null) {
                exitCode = 1;
                return;
            }
            socket = ManagementSocket.connect(managementName);
            exitCode = connectAndServe();
        } catch (IOException e) {
            exitCode = 1;
        } finally {
            if (socket != null) socket.close();
        }
    }

    private int connectAndServe() throws IOException {
        if (hold) {
            socket.writeLine(">HOLD:Waiting for hold release:0");
            String line;
            while ((line = socket.readLine()) != null && !line.equals("hold release")) { }
            if (line == null) return 0;
        }
        state("CONNECTING", ",,");
        if (remotes.isEmpty()) {
            return fatal("Options error: no remote host");
        }
        if (!blocks.contains("<ca>") || !blocks.contains("<cert>") || !blocks.contains("<key>")) {
            return fatal("Options error: missing ca, cert or key");
        }
        String remote = remotes.get(0);
        String localIp = "10.8.0.2";
        state("WAIT", ",,");
        state("AUTH", ",,");
        state("GET_CONFIG", ",,");
        if (!needOk("IFCONFIG", localIp + " 255.255.255.0")) {
            return fatal("Cannot open TUN: address refused");
        }
        state("ASSIGN_IP", "," + localIp + ",");
        if (!needOk("ROUTE", "0.0.0.0 0.0.0.0")) {
            return fatal("Cannot open TUN: route refused");
        }
        state("ADD_ROUTES", ",,");
        if (!needOk("OPENTUN", "tun")) {
            return fatal("Cannot open TUN/TAP dev");
        }
        ManagementSocket.Tunnel tunnel = socket.receiveTunnel();
        if (tunnel == null || !tunnel.addresses.contains(localIp + "/24")) {
            return fatal("Cannot open TUN/TAP dev: no tunnel with " + localIp);
        }
        state("CONNECTED", "SUCCESS," + localIp + "," + remote);
        String line;
        while ((line = socket.readLine()) != null) {
            if (line.equals("signal SIGTERM")) {
                state("EXITING", "SIGTERM,,");
                return 0;
            } else if (line.equals("network-change")) {
                state("RECONNECTING", "network-change,,");
                state("CONNECTED", "SUCCESS," + localIp + "," + remote);
            }
        }
        return 0;
    }
}
