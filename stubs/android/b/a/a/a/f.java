// Stand-in for the crash-report service's kit starter, under the name the code calls
// (b.a.a.a.f.a(Context, kit) in MainActivity; crash-report service, not served): it accepts the
// kit and only logs that it started.
package b.a.a.a;

import android.content.Context;
import android.util.Log;

import com.b.a.a_2;

public final class f {

    private f() {
    }

    public static void a(Context context, a_2 kit) {
        Log.d("CrashReports", "kit started for " + context.getPackageName());
    }
}
