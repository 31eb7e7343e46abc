// Stand-in for the crash-report service's crash kit, under the name the code calls (com.b.a.a_2,
// started in MainActivity; a_2.a(Throwable) in LinkWebViewClient; crash-report service, not
// served): it accepts the kit start and logs the exceptions it is handed.
package com.b.a;

import android.util.Log;

public class a_2 {

    public static void a(Throwable throwable) {
        Log.w("CrashReports", "caught exception", throwable);
    }
}
