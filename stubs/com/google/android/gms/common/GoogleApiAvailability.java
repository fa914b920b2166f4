/*
 * Stand-in for Google Play services (com.google.android.gms): the stand-in service is always
 * there, since it hands on to the platform's LocationManager.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS in this stub; the real method reports missing or outdated Play services.
        return ConnectionResult.SUCCESS;
    }
}
