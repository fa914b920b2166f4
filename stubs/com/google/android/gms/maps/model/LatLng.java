/*
 * Stand-in for Google Play services (com.google.android.gms): a point in degrees, with the fields
 * android-maps-utils' PolyUtil reads.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given in this stub; the real LatLng clamps latitude to ±90 and wraps longitude
        // into [-180, 180).
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
