/*
 * Stand-in for Google Maps for Android (not the real library): the real map needs Google Play
 * services to draw, which this host lacks. It keeps only what the app calls, so the screens run.
 */
package com.google.android.gms.maps.model;

/** A marker on one map; what it changes shows on that map's view. */
public final class Marker {
    /** The map's side: told when a marker changes, removed or opens its info window. */
    public interface Owner {
        void onMarkerRemoved(Marker marker);

        void onInfoWindowShown(Marker marker);

        void onMarkerChanged();
    }

    private final Owner owner;
    private LatLng position;
    private final String title;
    private String snippet;
    private final float hue;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.hue = options.icon.hue;
    }

    public void remove() {
        owner.onMarkerRemoved(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
        owner.onMarkerChanged();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        owner.onMarkerChanged();
    }

    public void showInfoWindow() {
        owner.onInfoWindowShown(this);
    }

    public float getHue() {
        return hue;
    }
}
