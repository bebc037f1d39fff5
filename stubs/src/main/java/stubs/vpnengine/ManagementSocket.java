// Stands in for the unix-domain management socket between the OpenVPN process and the app's
// management interface (lines both ways, and the tunnel handed to the process: the service's
// VpnService.Builder with the confirmed addresses and routes, where a real socket passes the
// established tunnel's file descriptor). In memory: the app listens under a name, the process
// stand-in connects to it.
package stubs.vpnengine;

import android.net.VpnService;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class ManagementSocket {
    private static final Map<String, ManagementSocket> LISTENING = new ConcurrentHashMap<>();
    private static final String EOF = new String("EOF");

    private final BlockingQueue<String> incoming = new LinkedBlockingQueue<>();
    private final BlockingQueue<Tunnel> tunnels = new LinkedBlockingQueue<>();
    private volatile ManagementSocket peer;
    private volatile boolean closed;
    private volatile boolean waiting;

    public static ManagementSocket listen(String name) throws IOException {
        ManagementSocket socket = new ManagementSocket();
        if (LISTENING.putIfAbsent(name, socket) != null) {
            throw new IOException("Address already in use: " + name);
        }
        return socket;
    }

    /**
     * connect removes the name from LISTENING, so each listen accepts a single connection and any
     * later connect is refused, where a listening unix-domain socket keeps accepting.
     */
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
            waiting = true;
            String line = incoming.take();
            waiting = false;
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

    /**
     * Waits (up to a second) until the peer has handled every line sent and waits for more, as a
     * process's last words are read before its exit is noticed.
     */
    public void drain() throws InterruptedException {
        ManagementSocket to = peer;
        for (int i = 0; to != null && i < 1000 && !(to.incoming.isEmpty() && to.waiting); i++) {
            Thread.sleep(1);
        }
    }

    /** A tunnel handed over: its addresses ("a.b.c.d/prefix"). */
    public static class Tunnel {
        public final List<String> addresses;

        Tunnel(List<String> addresses) {
            this.addresses = addresses;
        }
    }

    /**
     * Only the address list reaches the peer. The builder is merely checked for null and the
     * routes are ignored, where the real socket passes the established tunnel's descriptor.
     */
    public void sendTunnel(VpnService.Builder builder, List<String> addresses, List<String> routes) throws IOException {
        ManagementSocket to = peer;
        if (to == null || builder == null) {
            throw new IOException("No tunnel to send");
        }
        to.tunnels.add(new Tunnel(addresses));
    }

    public Tunnel receiveTunnel() {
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
