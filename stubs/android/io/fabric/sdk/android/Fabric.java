// Stand-in for the crash-report service's kit starter, Fabric (io.fabric.sdk.android.Fabric.with
// in MainActivity; crash-report service, not served): it accepts the kit and only logs that it
// started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public final class Fabric {

    private Fabric() {
    }

    /**
     * Takes one kit and returns nothing; Fabric.with takes several kits.
     */
    public static void with(Context context, Crashlytics kit) {
        Log.d("CrashReports", "kit started for " + context.getPackageName());
    }
}
