/*
 * Runs an OpenVPN connection as two worker threads, a management thread and a process thread, and
 * maps their numeric states to VpnStatus codes for one status listener. start opens the management
 * interface and starts both threads. It then blocks on a semaphore until a StartListener sees
 * state 7, a failure state or a worker finishing, and afterwards moves the management thread to
 * long-lived listeners. stop detaches the listeners, waits for the management thread to end,
 * destroys the process and sets state 1 unless state 11 is set. The VpnManager methods keep one
 * configuration and an enabled flag and delegate to start, stop and the status methods.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import android.content.Context;
import android.net.VpnService;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener;

import java.io.IOException;
import java.util.concurrent.Semaphore;

public class OpenVpnManager implements OpenVpnController, VpnManager {
    private static final String TAG = "d";
    private static OpenVpnManager instance;

    private VpnConfiguration configuration;
    /**
     * Volatile so that a flag written on one thread is seen on others. It is only a flag and
     * starts or stops nothing.
     */
    private volatile boolean enabled;

    private OpenVpnThreadListener threadListener;
    private VpnStatusChangedListener statusListener;
    private OpenVpnProcess processThread;
    /**
     * isRunning requires both workers to be set; start assigns them and stop clears them.
     */
    private OpenVpnManagement management;
    /**
     * Written through ipCallback and cleared at each start.
     */
    private String lastIp;
    /**
     * Non-null only while a start call is waiting, so that a stop from another thread can release
     * it.
     */
    private StartListener startListener;
    /**
     * Starts at state 1; every change goes through updateStatus.
     */
    private OpenVpnState currentState;

    public OpenVpnManager() {
        // stateCallback is attached to the management object once a start succeeds, while
        // ipCallback is attached during start before the threads run.
        stateCallback = state -> updateStatus(state);
        ipCallback = new IpCallback() {
            @Override
            public void onIpReceived(String ip) { lastIp = ip; }
        };
        currentState = new OpenVpnState(1);
    }

    /**
     * Codes 0 to 3 and 7 to 11 map to the same VpnStatus code, while 4, 5 and 6 all become 4; null
     * or any other code becomes 0. For example, state 5 reports as status 4.
     */
    private VpnStatus toVpnStatus(OpenVpnState state) {
        if (state != null) {
            switch (state.getCode()) {
                case 0:
                    return new VpnStatus(0);
                case 1:
                    return new VpnStatus(1);
                case 2:
                    return new VpnStatus(2);
                case 3:
                    return new VpnStatus(3);
                case 4:
                case 5:
                case 6:
                    return new VpnStatus(4);
                case 7:
                    return new VpnStatus(7);
                case 8:
                    return new VpnStatus(8);
                case 9:
                    return new VpnStatus(9);
                case 10:
                    return new VpnStatus(10);
                case 11:
                    return new VpnStatus(11);
            }
        }
        return new VpnStatus(0);
    }

    /**
     * The stored state keeps the exact code, and only the listener sees the mapped status. state
     * must not be null, because it is logged first.
     */
    private void updateStatus(OpenVpnState state) {
        Log.v(TAG, "updateStatus " + state.toString());
        currentState = state;
        if (statusListener != null) {
            statusListener.onStatusChanged(toVpnStatus(state));
        }
    }

    private OpenVpnState getState() {
        return currentState;
    }

    private boolean isRunning() {
        return management != null && processThread != null;
    }

    /**
     * Lives for a single start call. It serves as the state and thread listener of both workers,
     * so whichever event ends the start first releases the waiting thread.
     */
    class StartListener implements OpenVpnStateListener, OpenVpnThreadListener {

        /**
         * Created with one permit, which start takes at once, so that start's second acquire
         * blocks until signalDone.
         */
        private Semaphore startSignal = new Semaphore(1);
        private boolean started = false;
        private KSResponse failure = null;
        /**
         * Makes signalDone release at most once, so a failure state followed by a worker finishing
         * does not leave an extra permit.
         */
        private boolean released = false;

        private void signalDone() {
            if (!released) {
                startSignal.release();
                released = true;
            }
        }

        public KSResponse getFailure() {
            return failure;
        }

        @Override
        public void onStatusChanged(OpenVpnState state) {
            Log.v(TAG, "OpenVpnStartListener onStatusChanged " + state.getCode());
            // Every state reaches the status listener, even during a start.
            updateStatus(state);
            switch (state.getCode()) {
                // States 8, 9 and 10 end the start with failure codes 4004, 4005 and 4007, and
                // state 7 ends it as started.
                case 8:
                    Log.e(TAG, "TUN Error while starting open vpn connection!");
                    failure = new KSDefaultResponse(4004, "Tun is closed!");
                    break;
                case 9:
                    Log.e(TAG, "Can not authenticate with proxy!");
                    failure = new KSDefaultResponse(4005, "Can not authenticate with proxy!");
                    break;
                case 10:
                    Log.e(TAG, "Can not link executables!");
                    failure = new KSDefaultResponse(4007, "Can not link executables!");
                    break;
                case 7:
                    started = true;
                    break;
                default:
                    // intermediate states do not finish the start
                    return;
            }
            signalDone();
        }

        public Semaphore getSemaphore() {
            return startSignal;
        }

        public boolean isStarted() {
            return started;
        }

        @Override
        public void onError(Exception e) {
            Log.v(TAG, "OpenVpnStartListener onError");
            if (threadListener != null) {
                threadListener.onError(e);
            }
        }

        @Override
        public void onFinished() {
            Log.v(TAG, "OpenVpnStartListener onFinished");
            signalDone();
            if (threadListener != null) {
                threadListener.onFinished();
            }
        }
    }

    private OpenVpnStateListener stateCallback;

    /**
     * Installed after a successful start, so that when the management thread finishes on its own
     * the whole connection is stopped.
     */
    private OpenVpnThreadListener managementListener = new OpenVpnThreadListener() {
        @Override
        public void onError(Exception e) { Log.e(TAG, "Management error! " + e.getMessage()); }

        @Override
        public void onFinished() { stop(); }
    };

    private IpCallback ipCallback;

    @Override
    public void resetStatus() {
        // Only waiting status 11 is cleared to 1.
        if (getState().getCode() == 11) {
            updateStatus(new OpenVpnState(1));
        }
    }

    @Override
    public void setStatusListener(VpnStatusChangedListener listener) {
        statusListener = listener;
    }

    @Override
    public void start(OpenVpnService service, OpenVpnConfig config) throws KSException {
        if (config == null) {
            throw new KSException(new KSDefaultResponse(4003, "Configuration is null."));
        }
        Log.v(TAG, "start with configuration \n " + config.toString());

        // A start while running only stops the existing connection and returns without error, so
        // the caller must call start again to connect.
        if (isRunning()) {
            Log.e(TAG, "Vpn connection is already started! We should shut down it and restart!");
            stop();
            return;
        }

        // State 2 is set before the threads exist.
        updateStatus(new OpenVpnState(2));
        // The previous address is cleared so that getLastIp does not report it for the new
        // connection.
        lastIp = null;

        management = new OpenVpnManagement(service, config);
        processThread = new OpenVpnProcess(config);

        try {
            Log.v(TAG, "opening management interface...");
            management.open();
        } catch (IOException e) {
            Log.e(TAG, "can not open management interface!...");
            e.printStackTrace();
            // Nothing was started, so nothing is left running for the next start to stop.
            management = null;
            processThread = null;
            updateStatus(new OpenVpnState(1));
            throw new KSException(new KSDefaultResponse(4003,"Management interface is not opened! " + e.getMessage()));
        }

        try {
            // the first permit is taken here, the second acquire blocks until the start finishes
            startListener = new StartListener();
            startListener.getSemaphore().acquire();

            // Listeners are installed before the threads start so that no early state or finish
            // event is missed.
            processThread.setStateListener(startListener);
            processThread.setThreadListener(startListener);

            management.setStateListener(startListener);
            management.setThreadListener(startListener);
            management.setIpCallback(ipCallback);

            Log.v(TAG, "management interface is opened!...");

            new Thread(management, "OpenVPNManagementThread").start();
            new Thread(processThread, "OpenVPNProcessThread").start();

            Log.v(TAG, "starting vpn...");
            startListener.getSemaphore().acquire();

            Log.v(TAG, "start finished! Started: " + startListener.isStarted());

            // Reached once the semaphore is released. Without state 7, the recorded failure is
            // thrown, or a generic 4003 when none was recorded.
            if (!startListener.isStarted()) {
                if (startListener.getFailure() != null) {
                    throw new KSException(startListener.getFailure());
                } else {
                    throw new KSException(new KSDefaultResponse(4003, "Start failed! "));
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, "Start VPN interrupted! " + e.getMessage());
            throw new KSException(new KSDefaultResponse(4003, "Start interrupted! " + e.getMessage()));
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "NPE in OVPN Manager start() method.");
            throw new KSException(new KSDefaultResponse(4003, "Can't start VPN! " + e.getMessage()));
        } catch (KSException e) {
            e.printStackTrace();
            Log.e(TAG, "Start VPN failed! " + e.getResponse().getResponseMessage());
            throw new KSException(e.getResponse());
        } finally {
            // Cleared on every path so that a later stop does not release a start that is no
            // longer waiting.
            startListener = null;
        }

        // After a successful start, the process thread reports to no one, and the management
        // thread reports states to updateStatus and its end to managementListener.
        processThread.setStateListener(null);
        processThread.setThreadListener(null);

        management.setStateListener(stateCallback);
        management.setThreadListener(managementListener);
    }

    @Override
    public void setThreadListener(OpenVpnThreadListener listener) {
        threadListener = listener;
    }

    @Override
    public void onNetworkChanged(boolean disconnected) {
        // The disconnected flag is not passed on: the management object is only told that the
        // network changed, and only while running.
        if (isRunning()) {
            Log.v(TAG, "network changed!");
            management.notifyNetworkChanged();
        }
    }

    @Override
    public void setWaitingStatus() {
        updateStatus(new OpenVpnState(11));
    }

    @Override
    public String getLastIp() {
        return lastIp;
    }

    @Override
    public VpnStatus getVpnStatus() {
        // Maps the state on each call, so stored states 4, 5 and 6 all read as 4.
        return toVpnStatus(currentState);
    }

    @Override
    public void stop() {
        Log.v(TAG, "stop");
        try {
            if (isRunning()) {

                // Releases a start call still waiting in another thread when a stop arrives while
                // connecting, whichever intermediate state it has reached.
                if (startListener != null) {
                    startListener.onFinished();
                }

                // Listeners are detached first, so the shutdown's own states and finish events are
                // not reported and managementListener cannot call stop again.
                management.setThreadListener(null);
                management.setStateListener(null);
                management.setIpCallback(null);

                processThread.setThreadListener(null);

                // Both flags are read before shutting down, so a worker that has already ended is
                // not disabled or destroyed again.
                boolean managementStopped = management.isStopped();
                boolean processStopped = processThread.isStopped();

                if (!managementStopped) {
                    // Uses the same two-acquire pattern as start: the first acquire takes the only
                    // permit, and the second waits until the management thread reports onFinished
                    // after disable.
                    final Semaphore disableSemaphore = new Semaphore(1);
                    OpenVpnThreadListener finishListener = new OpenVpnThreadListener() {
                        @Override
                        public void onError(Exception e) { Log.e(TAG, "Exception while disabling Open Vpn Thread! " + e.getMessage());}

                        @Override
                        public void onFinished() {
                            Log.v(TAG, "Open Vpn Thread finished!");
                            disableSemaphore.release();
                        }
                    };
                    management.setThreadListener(finishListener);
                    disableSemaphore.acquire();
                    Log.v(TAG, "disabling open vpn management thread...");
                    management.disable();
                    disableSemaphore.acquire();
                }

                if (!processStopped) {
                    Log.v(TAG, "destroying open vpn thread process...");
                    processThread.destroy();
                }

                // Clearing both makes isRunning false, so a repeated stop skips the shutdown.
                management = null;
                processThread = null;

                Log.v(TAG, "Open Vpn is stopped!");
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Exception while exiting open vpn!");
            e.printStackTrace();
        }

        // Waiting status 11 survives stop. Any other state becomes 1.
        if (getState().getCode() != 11) {
            updateStatus(new OpenVpnState(1));
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot create two shared instances.
     */
    public static synchronized OpenVpnManager getInstance() {
        if (instance == null) {
            instance = new OpenVpnManager();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public boolean supportsProtocol(VPNUProtoConfig.ProtocolType type) {
        // OVPN and WISE both run through OpenVPN here.
        return type == VPNUProtoConfig.ProtocolType.OVPN || type == VPNUProtoConfig.ProtocolType.WISE;
    }

    @Override
    public String getTypeName() {
        return "OpenVPN";
    }

    @Override
    public String getManagerName() {
        return TAG;
    }

    /**
     * Anything but an OpenVPN or WISE configuration with OpenVPN settings is rejected with -998.
     */
    @Override
    public void setConfiguration(VpnConfiguration configuration) throws KSException {
        // configuration must be non-null, because its protocol is read before any check.
        if (!supportsProtocol(configuration.getVpnuProtoConfig().getProtocolType()) || configuration.getOpenVpnConfiguration() == null) {
            throw new KSException(new KSDefaultResponse(-998, "Configuration type error"));
        }
        this.configuration = configuration;
    }

    @Override
    public void clearConfiguration() {
        configuration = null;
        // Clearing also disables, so isVpnEnabled stays false until a new configuration is set and
        // enabled.
        enabled = false;
    }

    @Override
    public boolean isConfigurationSetupCompleted() {
        return configuration != null;
    }

    @Override
    public void enableConfiguration() throws KSException {
        // Enabling needs a stored configuration; otherwise 4001 is thrown and the flag is
        // unchanged.
        if (configuration == null) {
            throw new KSException(new KSDefaultResponse(4001, "No configuration to enable"));
        }
        enabled = true;
    }

    @Override
    public void disableConfiguration() {
        enabled = false;
    }

    @Override
    public boolean isVpnEnabled() {
        return enabled;
    }

    @Override
    public void startVpn(VpnService service) throws KSException {
        // service must be an OpenVpnService. With no configuration, start receives null and throws
        // 4003.
        start((OpenVpnService) service, configuration == null ? null : configuration.getOpenVpnConfiguration());
    }

    @Override
    public void stopVpn() {
        stop();
    }

    @Override
    public void reset() {
        // reset and setTrustedNetworkEnabled(true) both set the waiting state 11.
        // resetWaitingState and setTrustedNetworkEnabled(false) clear it only if it is still 11.
        setWaitingStatus();
    }

    @Override
    public void resetWaitingState() {
        resetStatus();
    }

    @Override
    public void setTrustedNetworkEnabled(boolean trustedNetworkEnabled) {
        if (trustedNetworkEnabled) {
            setWaitingStatus();
        } else {
            resetStatus();
        }
    }

    @Override
    public String getLocationName() {
        // Null until a configuration is set, and again after it is cleared.
        return configuration == null ? null : configuration.getServer().getName();
    }

    @Override
    public String getLocationDescription() {
        return configuration == null ? null : configuration.getServer().getDescription();
    }
}
