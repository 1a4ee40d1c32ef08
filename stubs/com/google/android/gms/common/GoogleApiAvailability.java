// Stand-in for Google Play services' availability check
// (com.google.android.gms.common.GoogleApiAvailability), not the real library. The stand-ins need
// no Play services, so the check answers ConnectionResult.SUCCESS; getErrorDialog gives a plain
// Dialog for the given activity.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // Always a new plain Dialog, even for SUCCESS, where the real method returns null for a
        // code that has no resolution.
        return new Dialog(activity);
    }
}
