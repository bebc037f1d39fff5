package com.dordezo.androidkeepsolidcommon.commonsdk.transport.jni;

import android.content.Context;

/**
 * The lite API's part of the native url rotator (library rotator-plus, which the caller loads).
 */
public class UrlRotatorLite {
    /**
     * Writes the rotator's CA bundle into the app's files and returns its path.
     */
    public static native String installCABundle(Context context);

    /**
     * A lite API base url that answers, or null when none does.
     */
    public static native String getLiteUrl(String caBundlePath);
}
