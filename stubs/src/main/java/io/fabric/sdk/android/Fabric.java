// Stand-in for Fabric (io.fabric.sdk.android.Fabric), which starts the Crashlytics kit: here it
// only logs that the kit was started and whether its reporting is switched off.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;
import com.crashlytics.android.Crashlytics;

public class Fabric {
    /**
     * Only logs, but Fabric.with starts its kits and returns a Fabric.
     */
    public static void with(Context context, Crashlytics crashlytics) {
        Log.i("Fabric", "Crashlytics started for " + context.getPackageName()
                + (crashlytics.core != null && crashlytics.core.disabled ? " (reporting disabled)" : ""));
    }
}
