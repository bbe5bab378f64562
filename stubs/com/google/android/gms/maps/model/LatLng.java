/*
 * Stand-in for Google Maps for Android (not the real library): the real map needs Google Play
 * services to draw, which this host lacks. It keeps only what the app calls, so the screens run.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
