/*
 * A process singleton holding the string provider set by init.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils;

/**
 * Holds the app's string provider for the whole process.
 */
public class KSStringProviderManager {
    private static KSStringProviderManager mInstance;

    private KSStringProvider stringProvider;

    private KSStringProviderManager() {
    }

    public static synchronized KSStringProviderManager getInstance() {
        if (mInstance == null)
            mInstance = new KSStringProviderManager();
        return mInstance;
    }

    public void init(KSStringProvider stringProvider) {
        this.stringProvider = stringProvider;
    }

    public KSStringProvider getStringProvider() {
        // Null until init has run; a second init replaces the provider.
        return stringProvider;
    }
}
