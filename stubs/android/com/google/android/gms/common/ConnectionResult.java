// Stand-in for Google Play services' ConnectionResult (sign-in service, not served): the status
// code of a success.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
