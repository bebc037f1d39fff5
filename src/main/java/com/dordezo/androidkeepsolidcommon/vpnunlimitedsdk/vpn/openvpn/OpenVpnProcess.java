/*
 * Runs the OpenVPN binary on its own thread with the configuration text and blocks until the
 * process exits. The configuration must already hold the management socket name when run starts,
 * because its text is taken once at exec. destroy may be called from another thread. It acts only
 * once process has been assigned, so a call made before exec returns does nothing.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;

import java.io.IOException;

import stubs.vpnengine.OpenVpnBinary;

/**
 * Runs the OpenVPN process with the configuration text and waits for it to exit. A process that
 * can not be run reports state 10.
 */
class OpenVpnProcess implements Runnable {
    private static final String TAG = "OpenVpnProcess";

    private final OpenVpnConfig config;
    private volatile OpenVpnStateListener stateListener;
    private volatile OpenVpnThreadListener threadListener;
    private volatile OpenVpnBinary process;
    private volatile boolean stopped;

    OpenVpnProcess(OpenVpnConfig config) {
        this.config = config;
    }

    public void setStateListener(OpenVpnStateListener listener) {
        stateListener = listener;
    }

    public void setThreadListener(OpenVpnThreadListener listener) {
        threadListener = listener;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void destroy() {
        OpenVpnBinary running = process;
        if (running != null) {
            running.destroy();
        }
    }

    @Override
    public void run() {
        try {
            // process is volatile, so a destroy call on another thread sees the running binary as
            // soon as exec returns.
            process = OpenVpnBinary.exec(config.toString());
            Log.v(TAG, "process exited with " + process.waitFor());
        } catch (IOException e) {
            Log.e(TAG, "can not run open vpn process! " + e.getMessage());
            OpenVpnStateListener listener = stateListener;
            if (listener != null) {
                listener.onStatusChanged(new OpenVpnState(10));
            }
        } catch (InterruptedException e) {
            OpenVpnThreadListener listener = threadListener;
            if (listener != null) {
                listener.onError(e);
            }
        } finally {
            // Set in finally, so stopped and onFinished follow a normal exit, an exec failure and
            // an interruption alike.
            stopped = true;
            OpenVpnThreadListener listener = threadListener;
            if (listener != null) {
                listener.onFinished();
            }
        }
    }
}
