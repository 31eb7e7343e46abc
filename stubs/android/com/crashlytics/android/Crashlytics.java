// Stand-in for the crash-report service's crash kit, Crashlytics (started in MainActivity;
// Crashlytics.logException(Throwable) in LinkWebViewClient; crash-report service, not served): it
// accepts the kit start and logs the exceptions it is handed.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    /**
     * Only writes to Logcat; Crashlytics queues a non-fatal report.
     */
    public static void logException(Throwable throwable) {
        Log.w("CrashReports", "caught exception", throwable);
    }
}
