/*
 * Stand-in for Google Maps for Android (not the real library): the real map needs Google Play
 * services to draw, which this host lacks. It keeps only what the app calls, so the screens run.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers, map type, camera and listeners. Taps come from the fragment's view: a tap on
 * a marker whose info window is open counts as a tap on that info window.
 */
public final class GoogleMap implements Marker.Owner {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private Marker infoWindowMarker;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    View view;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
        onMarkerChanged();
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Only stores the flag in this stub. The real GoogleMap throws a SecurityException when the
     * app lacks location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        onMarkerChanged();
        return marker;
    }

    /** The markers now on the map, oldest first (the stand-in's view draws them from here). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        onMarkerChanged();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null)
            camera = update.position;
        else
            camera = new CameraPosition(camera.target, update.zoom, camera.tilt, camera.bearing);
        onMarkerChanged();
        if (cameraChangeListener != null)
            cameraChangeListener.onCameraChange(camera);
    }

    /** Nothing is drawn in between, so an animation is a move. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    void onTap(LatLng point, Marker hit) {
        if (hit == null) {
            infoWindowMarker = null;
            onMarkerChanged();
            if (mapClickListener != null)
                mapClickListener.onMapClick(point);
        } else if (hit == infoWindowMarker) {
            if (infoWindowClickListener != null)
                infoWindowClickListener.onInfoWindowClick(hit);
        } else if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
            hit.showInfoWindow();
            moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(hit.getPosition(), camera.zoom, camera.tilt, camera.bearing)));
        }
    }

    @Override
    public void onMarkerRemoved(Marker marker) {
        markers.remove(marker);
        if (infoWindowMarker == marker)
            infoWindowMarker = null;
        onMarkerChanged();
    }

    @Override
    public void onInfoWindowShown(Marker marker) {
        if (markers.contains(marker))
            infoWindowMarker = marker;
        onMarkerChanged();
    }

    @Override
    public void onMarkerChanged() {
        if (view != null)
            view.postInvalidate();
    }
}
