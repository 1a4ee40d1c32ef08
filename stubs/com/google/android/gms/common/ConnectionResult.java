// Stand-in for Google Play services' result codes (com.google.android.gms.common.ConnectionResult),
// not the real library. Only the SUCCESS code the app compares against.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
