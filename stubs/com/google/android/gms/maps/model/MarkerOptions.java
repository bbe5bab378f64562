/*
 * Stand-in for Google Maps for Android (not the real library): the real map needs Google Play
 * services to draw, which this host lacks. It keeps only what the app calls, so the screens run.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon = new BitmapDescriptor(BitmapDescriptorFactory.HUE_RED);

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
