/*
 * Wraps an integer state code. fromName maps the management interface's state names onto the
 * documented codes. Codes that fromName does not produce, such as 8 to 10, are built directly with
 * the constructor where their condition is detected.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

/**
 * An OpenVPN connection state. Codes: 1 disconnected, 2 connecting, 3 authenticating, 4 getting
 * the pushed config, 5 assigning the address, 6 adding routes, 7 connected, 8 TUN error, 9 proxy
 * authentication failed, 10 process can not run, 11 waiting.
 */
public class OpenVpnState {
    private final int code;

    public OpenVpnState(int code) {
        this.code = code;
    }

    /**
     * The state of a management ">STATE:" name; 0 for a name it does not know.
     */
    static OpenVpnState fromName(String name) {
        switch (name) {
            case "CONNECTING":
            case "RESOLVE":
            case "TCP_CONNECT":
            // RECONNECTING maps to 2, the same code as a first connect.
            case "RECONNECTING":
                return new OpenVpnState(2);
            // WAIT is grouped with AUTH under code 3.
            case "WAIT":
            case "AUTH":
                return new OpenVpnState(3);
            case "GET_CONFIG":
                return new OpenVpnState(4);
            case "ASSIGN_IP":
                return new OpenVpnState(5);
            case "ADD_ROUTES":
                return new OpenVpnState(6);
            case "CONNECTED":
                return new OpenVpnState(7);
            case "EXITING":
                return new OpenVpnState(1);
            default:
                // 0 is outside the documented codes, and the management reader's reportState
                // discards it.
                return new OpenVpnState(0);
        }
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "OpenVpnState " + code;
    }
}
