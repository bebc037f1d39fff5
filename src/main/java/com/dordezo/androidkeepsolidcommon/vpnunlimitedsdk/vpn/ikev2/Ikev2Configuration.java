/*
 * Parses IKEv2 settings from a JSON object into package-visible fields and rejects a set that
 * lacks a gateway host or usable credentials. The private constructor reads every key with
 * optString, so a missing key becomes an empty string, and fromJson then tests those empty
 * strings. The server address prefers the first entry of the hosts array and falls back to
 * hostname. The enabled flag is the only mutable state, and only code in this package can change
 * it.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IKEv2 settings from the server API's config JSON: the gateway, EAP credentials or a client
 * certificate, the CA and the identities. enabled is set while the VPN runs with them.
 */
public class Ikev2Configuration {
    final String login;
    final String password;
    final String hostname;
    final String serverIp;
    final String key;
    final String cert;
    final String ca;
    final String localId;
    final String remoteId;
    private boolean enabled;

    private Ikev2Configuration(JSONObject json) {
        login = json.optString("va_login");
        password = json.optString("password");
        hostname = json.optString("hostname");
        JSONArray hosts = json.optJSONArray("hosts");
        serverIp = hosts != null && hosts.length() > 0 ? hosts.optString(0) : hostname;
        key = json.optString("key");
        cert = json.optString("cert");
        ca = json.optString("ca");
        localId = json.optString("localid");
        remoteId = json.optString("remoteid");
    }

    /**
     * Needs the gateway's hostname and either a login with password or a client certificate with
     * key; otherwise -998.
     */
    public static Ikev2Configuration fromJson(JSONObject json) throws KSException {
        Ikev2Configuration configuration = new Ikev2Configuration(json);
        if (configuration.hostname.isEmpty()) {
            throw new KSException(new KSDefaultResponse(-998, "IKEv2 configuration has no server host"));
        }
        // Either pair alone is enough. A login without a password counts as no EAP credentials, so
        // such a set passes only if it also has a certificate and key.
        boolean eap = !configuration.login.isEmpty() && !configuration.password.isEmpty();
        boolean certificate = !configuration.cert.isEmpty() && !configuration.key.isEmpty();
        if (!eap && !certificate) {
            throw new KSException(new KSDefaultResponse(-998, "IKEv2 configuration has no credentials"));
        }
        return configuration;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getServerHost() {
        return hostname;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
