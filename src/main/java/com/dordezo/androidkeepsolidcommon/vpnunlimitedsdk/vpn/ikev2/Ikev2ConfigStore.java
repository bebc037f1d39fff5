/*
 * Holds the IKEv2 configuration in memory and turns it into the daemon's key-value settings file:
 * prepare writes the file from the configuration's fields and marks it enabled, cleanup only marks
 * it disabled, and clear drops both the configuration and the file.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2;

import android.content.Context;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the IKEv2 configuration. prepare enables it and writes the daemon's settings file,
 * cleanup disables it.
 */
class Ikev2ConfigStore {
    /**
     * IkeV2Manager builds the same path from this name to read the file.
     */
    static final String SETTINGS_FILE = "charon.conf";

    private final File settingsFile;
    private Ikev2Configuration configuration;

    Ikev2ConfigStore(Context context) {
        settingsFile = new File(context.getFilesDir(), SETTINGS_FILE);
    }

    public void setConfiguration(Ikev2Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Throws 4001 while nothing is stored.
     */
    public Ikev2Configuration getConfiguration() throws KSException {
        if (configuration == null) {
            throw new KSException(new KSDefaultResponse(4001, "IKEv2 is not configured"));
        }
        return configuration;
    }

    public boolean isConfigured() {
        return configuration != null;
    }

    public void clear() {
        configuration = null;
        // The result of delete is ignored, so a missing file is not an error.
        settingsFile.delete();
    }

    private static void setIfPresent(ConfigBuilder builder, String key, String value) {
        // Empty values are left out of the file rather than written as empty keys.
        if (!value.isEmpty()) {
            builder.set(key, value);
        }
    }

    public void prepare() throws KSException {
        Ikev2Configuration c = getConfiguration();
        ConfigBuilder builder = new ConfigBuilder();
        // A non-empty login selects EAP; an empty one selects certificate authentication.
        builder.set("connection.type", c.login.isEmpty() ? "ikev2-cert" : "ikev2-eap");
        builder.set("connection.server", c.hostname);
        setIfPresent(builder, "connection.address", c.serverIp);
        setIfPresent(builder, "connection.username", c.login);
        setIfPresent(builder, "connection.password", c.password);
        setIfPresent(builder, "connection.certificate", c.cert);
        setIfPresent(builder, "connection.key", c.key);
        setIfPresent(builder, "connection.local_id", c.localId);
        setIfPresent(builder, "connection.remote_id", c.remoteId);
        // The file is written before the enabled flag is set, so a write failure throws 4003 and
        // leaves the flag unchanged.
        try (FileOutputStream out = new FileOutputStream(settingsFile)) {
            out.write(builder.build().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new KSException(new KSDefaultResponse(4003, "Can not write IKEv2 settings: " + e.getMessage()));
        }
        c.setEnabled(true);
    }

    public void cleanup() throws KSException {
        // Throws 4001 like prepare when nothing is stored; the settings file is kept until clear.
        getConfiguration().setEnabled(false);
    }
}
