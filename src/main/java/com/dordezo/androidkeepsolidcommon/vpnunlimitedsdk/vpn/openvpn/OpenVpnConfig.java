/*
 * Turns a JSON object of OpenVPN settings into the text of a client configuration. The constructor
 * reads the single-valued options, and fromJson builds the remote list as the cross product of
 * hosts and ports. fromJson refuses settings with no remote or with a missing CA, certificate or
 * key. The management socket name is the only field set later, by the management code before the
 * process starts. toString writes options in a fixed order and ends with the PEM material as
 * inline blocks.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * OpenVPN client settings from the server API's config JSON. toString gives the configuration
 * text the OpenVPN process runs with, including the management socket opened for it.
 */
public class OpenVpnConfig {
    private final String proto;
    private final String ca;
    private final String cert;
    private final String key;
    private final String cipher;
    private final String tlsCipher;
    private final String auth;
    private final String tlsVersionMin;
    private final String clientParams;
    private final String tunMtu;
    private final String fragment;
    private final boolean mssfix;
    /**
     * Each entry is "host port", one per host and port pair, with all ports of one host before the
     * next host.
     */
    private final List<String> remotes = new ArrayList<>();
    private String managementSocket;

    private OpenVpnConfig(JSONObject json) {
        proto = json.optString("proto");
        ca = json.optString("ca");
        cert = json.optString("cert");
        key = json.optString("key");
        cipher = json.optString("cipher");
        tlsCipher = json.optString("tls-cipher");
        auth = json.optString("auth");
        tlsVersionMin = json.optString("tls-version-min");
        clientParams = json.optString("ovpn_client_params");
        tunMtu = json.optString("tun-mtu");
        fragment = json.optString("fragment");
        mssfix = json.optBoolean("mssfix");
    }

    /**
     * Every host (the addresses in "hosts", else "hostname") is paired with every port. Without
     * a host, a port, the CA, or the client certificate and key the settings can't be used: -998.
     */
    public static OpenVpnConfig fromJson(JSONObject json) throws KSException {
        OpenVpnConfig config = new OpenVpnConfig(json);
        List<String> hosts = strings(json.optJSONArray("hosts"));
        // The hostname is used only when hosts is absent or empty, so it is ignored whenever hosts
        // has entries.
        if (hosts.isEmpty() && !json.optString("hostname").isEmpty()) {
            hosts.add(json.optString("hostname"));
        }
        List<String> ports = strings(json.optJSONArray("ports"));
        for (String host : hosts) {
            for (String port : ports) {
                // Example: hosts a,b and ports 443,1194 give "a 443", "a 1194", "b 443", "b 1194".
                // An empty ports array leaves remotes empty, and the check below fails.
                config.remotes.add(host + " " + port);
            }
        }

        if (config.remotes.isEmpty()) {
            throw new KSException(new KSDefaultResponse(-998, "OpenVPN configuration has no server host or port"));
        }
        if (config.ca.isEmpty() || config.cert.isEmpty() || config.key.isEmpty()) {
            throw new KSException(new KSDefaultResponse(-998, "OpenVPN configuration has no certificates"));
        }
        return config;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        // A null array yields an empty list, so an absent JSON key needs no separate check.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    void setManagementSocket(String managementSocket) {
        this.managementSocket = managementSocket;
    }

    private static void option(StringBuilder text, String name, String value) {
        // Empty or null values are skipped, so an option absent from the JSON is not written at
        // all.
        if (value != null && !value.isEmpty()) {
            text.append(name).append(' ').append(value).append('\n');
        }
    }

    private static void block(StringBuilder text, String name, String value) {
        // The value is trimmed, so a PEM string with surrounding newlines still sits directly
        // between the opening and closing tags.
        text.append('<').append(name).append(">\n").append(value.trim()).append("\n</").append(name).append(">\n");
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("client\ndev tun\nnobind\n");
        option(text, "proto", proto);
        for (String remote : remotes) {
            option(text, "remote", remote);
        }
        option(text, "cipher", cipher);
        option(text, "tls-cipher", tlsCipher);
        option(text, "auth", auth);
        option(text, "tls-version-min", tlsVersionMin);
        option(text, "tun-mtu", tunMtu);
        option(text, "fragment", fragment);
        if (mssfix) {
            text.append("mssfix\n");
        }
        // management-hold makes the process wait for a "hold release" before connecting. The
        // management reader sends that release when it sees a >HOLD: line.
        if (managementSocket != null) {
            text.append("management ").append(managementSocket).append(" unix\nmanagement-client\nmanagement-hold\n");
        }
        // The extra client parameters are copied verbatim after the generated options and before
        // the inline certificate blocks.
        if (!clientParams.isEmpty()) {
            text.append(clientParams.trim()).append('\n');
        }
        block(text, "ca", ca);
        block(text, "cert", cert);
        block(text, "key", key);
        return text.toString();
    }
}
