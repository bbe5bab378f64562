/*
 * Stand-in for Google Maps for Android (not the real library): the real map needs Google Play
 * services to draw, which this host lacks. It keeps only what the app calls, so the screens run.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A fragment whose view is a flat map: one colour for the map type, a dot for each marker in its
 * hue, and the open info window's title and snippet. A tap goes to the map as a position.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapSurface surface = new MapSurface(inflater.getContext(), map);
        map.view = surface;
        return surface;
    }

    /** The map is ready at once; the callback comes on the main thread, as on a device. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    static final class MapSurface extends View {
        private static final int[] TYPE_COLOURS = {0, 0xFFE8E0C8, 0xFF2E4A2E, 0xFFC8D8A8, 0xFF55704A};
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        MapSurface(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            density = context.getResources().getDisplayMetrics().density;
            paint.setTextSize(14 * density);
        }

        /** Pixels per degree at the camera's zoom: the world is 256 dp wide at zoom 0. */
        private double scale() {
            return 256 * Math.pow(2, map.getCameraPosition().zoom) / 360.0 * density;
        }

        PointF toScreen(LatLng point) {
            CameraPosition camera = map.getCameraPosition();
            double cos = Math.cos(Math.toRadians(camera.target.latitude));
            return new PointF((float) (getWidth() / 2f + (point.longitude - camera.target.longitude) * scale()),
                    (float) (getHeight() / 2f - (point.latitude - camera.target.latitude) * scale() / cos));
        }

        LatLng fromScreen(float x, float y) {
            CameraPosition camera = map.getCameraPosition();
            double cos = Math.cos(Math.toRadians(camera.target.latitude));
            return new LatLng(camera.target.latitude - (y - getHeight() / 2f) / scale() * cos,
                    camera.target.longitude + (x - getWidth() / 2f) / scale());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int type = map.getMapType();
            canvas.drawColor(type > 0 && type < TYPE_COLOURS.length ? TYPE_COLOURS[type] : Color.LTGRAY);
            for (Marker marker : map.getMarkers()) {
                PointF p = toScreen(marker.getPosition());
                paint.setColor(Color.HSVToColor(new float[]{marker.getHue(), 1f, 1f}));
                canvas.drawCircle(p.x, p.y, 8 * density, paint);
            }
            Marker open = map.getInfoWindowMarker();
            if (open != null) {
                PointF p = toScreen(open.getPosition());
                String text = open.getTitle() + (open.getSnippet() == null ? "" : " " + open.getSnippet());
                float width = paint.measureText(text) + 8 * density;
                paint.setColor(Color.WHITE);
                canvas.drawRect(p.x - width / 2, p.y - 40 * density, p.x + width / 2, p.y - 12 * density, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(text, p.x - width / 2 + 4 * density, p.y - 20 * density, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Marker hit = null;
                float best = 24 * density;
                for (Marker marker : map.getMarkers()) {
                    PointF p = toScreen(marker.getPosition());
                    float distance = (float) Math.hypot(p.x - event.getX(), p.y - event.getY());
                    if (distance <= best) {
                        best = distance;
                        hit = marker;
                    }
                }
                map.onTap(fromScreen(event.getX(), event.getY()), hit);
                performClick();
            }
            return true;
        }
    }
}
