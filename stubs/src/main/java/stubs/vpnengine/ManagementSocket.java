// Stands in for the unix-domain management socket between the OpenVPN process and the app's
// management interface (lines both ways, and the tunnel handed to the process in place of its file
// descriptor). In memory: the app listens under a name, the process stand-in connects to it.
package stubs.vpnengine;

import android.net.VpnService;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class ManagementSocket {
    private static final Map<String, ManagementSocket> LISTENING = new ConcurrentHashMap<>();
    private static final String EOF = new String("EOF");

    private final BlockingQueue<String> incoming = new LinkedBlockingQueue<>();
    private final BlockingQueue<VpnService.Builder> tunnels = new LinkedBlockingQueue<>();
    private volatile ManagementSocket peer;
    private volatile boolean closed;

    public static ManagementSocket listen(String name) throws IOException {
        ManagementSocket socket = new ManagementSocket();
        if (LISTENING.putIfAbsent(name, socket) != null) {
            throw new IOException("Address already in use: " + name);
        }
        return socket;
    }

    public static ManagementSocket connect(String name) throws IOException {
        ManagementSocket listener = LISTENING.remove(name);
        if (listener == null || listener.closed) {
            throw new IOException("Connection refused: " + name);
        }
        ManagementSocket socket = new ManagementSocket();
        socket.peer = listener;
        listener.peer = socket;
        return socket;
    }

    /** The next line from the peer; blocks; null once either side closed. */
    public String readLine() throws IOException {
        try {
            String line = incoming.take();
            return line == EOF ? null : line;
        } catch (InterruptedException e) {
            throw new IOException("interrupted", e);
        }
    }

    public void writeLine(String line) throws IOException {
        ManagementSocket to = peer;
        if (closed || to == null || to.closed) {
            throw new IOException("Socket not connected");
        }
        to.incoming.add(line);
    }

    /** Hands the configured tunnel to the peer, where a real socket passes its descriptor. */
    public void sendTunnel(VpnService.Builder tunnel) throws IOException {
        ManagementSocket to = peer;
        if (to == null || tunnel == null) {
            throw new IOException("No tunnel to send");
        }
        to.tunnels.add(tunnel);
    }

    public VpnService.Builder receiveTunnel() {
        return tunnels.poll();
    }

    public void close() {
        if (closed) return;
        closed = true;
        incoming.add(EOF);
        ManagementSocket to = peer;
        if (to != null) {
            to.incoming.add(EOF);
        }
        LISTENING.values().remove(this);
    }
}
