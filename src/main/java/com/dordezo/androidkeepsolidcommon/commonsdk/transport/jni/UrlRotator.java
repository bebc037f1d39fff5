/*
 * The Java entry points to the native rotator; both calls go straight into the loaded library.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.jni;

import android.content.Context;

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.entities.CurrentUrls;

/**
 * The native url rotator (library rotator-plus): keeps a current base url per type and, when a
 * request fails, looks for another one that answers.
 */
public class UrlRotator {
    static {
        // Runs once, when the class is first initialised and before either native method can run;
        // a missing library throws UnsatisfiedLinkError here.
        System.loadLibrary("rotator-plus");
    }

    public static native CurrentUrls getCurrentUrls();

    /**
     * Blocks while it tries the other urls; true when it moved to one that answers.
     */
    public static native boolean findAvailibleURLs(Context context) throws InterruptedException;
}
