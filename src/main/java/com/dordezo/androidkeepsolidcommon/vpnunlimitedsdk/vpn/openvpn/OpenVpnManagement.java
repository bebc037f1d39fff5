/*
 * Drives the OpenVPN management interface on its own thread. open must run before the
 * configuration text is built, because it creates the listening socket and writes the socket's
 * name into the configuration. run then reads lines until the socket closes and dispatches each
 * one to onLine. Commands are written from whichever thread calls notifyNetworkChanged or disable.
 * The listeners and the stopped flag are volatile, so those other threads see their updates.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;


import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.vpnengine.ManagementSocket;

/**
 * The management interface of the OpenVPN process: listens on a socket named in the
 * configuration, turns the process's ">STATE:" lines into states, confirms the pushed address and
 * routes (as subnets), hands the service's tunnel builder over with them and sends the
 * network-change and exit commands. run ends when the process closes the socket.
 */
class OpenVpnManagement implements Runnable {
    private static final String TAG = "OpenVpnManagement";

    private final OpenVpnService service;
    private final OpenVpnConfig config;
    private ManagementSocket socket;
    /**
     * Filled only on the reader thread by IFCONFIG and ROUTE, and emptied when OPENTUN hands them
     * over. Each tunnel therefore gets only the entries confirmed since the previous one.
     */
    private final List<String> addresses = new ArrayList<>();
    private final List<String> routes = new ArrayList<>();
    private volatile OpenVpnStateListener stateListener;
    private volatile OpenVpnThreadListener threadListener;
    private volatile IpCallback ipCallback;
    private volatile boolean stopped;

    OpenVpnManagement(OpenVpnService service, OpenVpnConfig config) {
        this.service = service;
        this.config = config;
    }

    public void open() throws IOException {
        // identityHashCode ties the socket name to this instance.
        String name = "openvpn-management-" + System.identityHashCode(this);
        socket = ManagementSocket.listen(name);
        // The configuration must get the name before its toString is called, or the process text
        // has no management line.
        config.setManagementSocket(name);
    }

    public void setStateListener(OpenVpnStateListener listener) {
        stateListener = listener;
    }

    /**
     * A listener set after run has finished hears of the finish at once.
     */
    public void setThreadListener(OpenVpnThreadListener listener) {
        boolean finished;
        // stopped is read under the same lock that run uses to set it. A listener set while run is
        // finishing is therefore notified once, either here or by run.
        synchronized (this) {
            threadListener = listener;
            finished = stopped;
        }
        if (finished && listener != null) {
            listener.onFinished();
        }
    }

    public void setIpCallback(IpCallback callback) {
        ipCallback = callback;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void notifyNetworkChanged() {
        send("network-change");
    }

    /**
     * Asks the process to exit; run finishes when it has.
     */
    public void disable() {
        send("signal SIGTERM");
    }

    private void send(String command) {
        try {
            socket.writeLine(command);
        } catch (IOException e) {
            Log.e(TAG, "can not send " + command + ": " + e.getMessage());
            socket.close();
        }
    }

    private void reportState(OpenVpnState state) {
        OpenVpnStateListener listener = stateListener;
        // Code 0 is what fromName returns for an unknown name, so unrecognised states are dropped
        // rather than reported.
        if (listener != null && state.getCode() != 0) {
            listener.onStatusChanged(state);
        }
    }

    private void onState(String[] fields) {
        OpenVpnState state = OpenVpnState.fromName(fields.length > 1 ? fields[1] : "");
        IpCallback callback = ipCallback;
        if (state.getCode() == 7 && fields.length > 3 && callback != null) {
            callback.onIpReceived(fields[3]);
        }
        reportState(state);
    }

    /**
     * IFCONFIG carries "address netmask", ROUTE "network netmask"; OPENTUN takes the tunnel
     * builder with the confirmed addresses and routes.
     */
    private void onNeedOk(String type, String message) {
        boolean ok = true;
        try {
            // A message with fewer than two words throws ArrayIndexOutOfBoundsException, and the
            // RuntimeException catch turns that into a cancel reply.
            String[] args = message.split(" ");
            if (type.equals("IFCONFIG")) {
                addresses.add(new Ipv4Subnet(args[0], args[1]).toString());
            } else if (type.equals("ROUTE")) {
                Ipv4Subnet route = new Ipv4Subnet(args[0], args[1]);
                // Only routes are normalized; the IFCONFIG address is passed on as received.
                route.normalize();
                routes.add(route.toString());
            } else if (type.equals("OPENTUN")) {
                // Copies are handed over because both lists are cleared right after.
                socket.sendTunnel(service.getVpnBuilder(), new ArrayList<>(addresses), new ArrayList<>(routes));
                addresses.clear();
                routes.clear();
            }
        } catch (RuntimeException | IOException e) {
            Log.e(TAG, "can not confirm " + type + ": " + e.getMessage());
            ok = false;
        }
        // Every NEED-OK gets exactly one reply: ok, or cancel after any parse or tunnel failure.
        send("needok " + type + (ok ? " ok" : " cancel"));
    }

    private void onLine(String line) {
        if (line.startsWith(">HOLD:")) {
            send("hold release");
        } else if (line.startsWith(">STATE:")) {
            // The limit -1 keeps trailing empty fields, so field positions stay fixed. Example:
            // "a,b,," splits into four fields, not two.
            onState(line.substring(7).split(",", -1));
        } else if (line.startsWith(">NEED-OK:")) {
            int typeStart = line.indexOf('\'') + 1;
            String type = line.substring(typeStart, line.indexOf('\'', typeStart));
            int msgStart = line.indexOf("MSG:");
            onNeedOk(type, msgStart < 0 ? "" : line.substring(msgStart + 4));
        } else if (line.startsWith(">FATAL:")) {
            Log.e(TAG, line);
            // Only a fatal line mentioning TUN is reported, as state 8; any other fatal line is
            // only logged.
            if (line.contains("TUN")) {
                reportState(new OpenVpnState(8));
            }
        } else if (line.startsWith(">PASSWORD:") && line.contains("HTTP Proxy")) {
            reportState(new OpenVpnState(9));
        }
    }

    @Override
    public void run() {
        try {
            String line;
            // A null from readLine means the process closed the socket. The loop then ends
            // normally, without onError.
            while ((line = socket.readLine()) != null) {
                onLine(line);
            }
        } catch (IOException e) {
            OpenVpnThreadListener listener = threadListener;
            if (listener != null) {
                listener.onError(e);
            }
        } finally {
            // The finally block runs after a normal end, an IOException or an exception from
            // onLine alike, so onFinished comes after any onError.
            socket.close();
            OpenVpnThreadListener listener;
            synchronized (this) {
                stopped = true;
                listener = threadListener;
            }
            if (listener != null) {
                listener.onFinished();
            }
        }
    }
}
