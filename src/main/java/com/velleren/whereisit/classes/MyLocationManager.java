/*
 * Wraps the Android location and sensor services behind static state, so every instance shares one
 * set of registrations and listener callbacks. RegisterLocationListeners gets the location service
 * from AppShared.gContext and requests updates from the best enabled fine and coarse providers at
 * updateInterval milliseconds. It also attaches a GPS status listener, and these callbacks write
 * newLocation, gpsCount and gpsFixed and forward events to whichever listener was last set.
 * RegisterSensorListeners attaches one listener to the first orientation sensor and forwards its
 * first value as an azimuth. The unregister and disable methods remove registrations and null the
 * managers, so location must be registered again before the static RequestLastKnownLocation
 * methods, which dereference locationManager.
 */
package com.velleren.whereisit.classes;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.velleren.whereisit.util.AppShared;

import java.util.Iterator;
import java.util.List;

public class MyLocationManager {
    /**
     * newLocation is written by both RequestLastKnownLocation methods and both location listeners.
     * lastLocation is only read here, as the reference time for throttling; while it stays null,
     * every incoming fix is accepted.
     */
    public static Location newLocation, lastLocation;
    /**
     * The listener fields are static, so the last setter called on any instance replaces the
     * callback for all instances.
     */
    private static OnNewLocationListener mNewLocationListener;
    private static OnGpsAvailabilityChangedListener mGpsAvailabilityChangedListener;
    private static OnGpsFixedListener mGpsFixedListener;
    /**
     * Number of satellites used in the fix, as reported by the latest satellite-status event. It
     * is reset to 0 on GPS start or stop and whenever location updates are removed.
     */
    public static int gpsCount = 0;
    public static boolean gpsFixed = false;

    /**
     * Minimum time in milliseconds passed to requestLocationUpdates. It is static, so the
     * constructors write the shared value through this, and a new instance changes it for every
     * other instance.
     */
    private static long updateInterval = 250;

    /**
     * Only stores the interval and registers nothing, so locationManager stays as earlier code
     * left it until RegisterLocationListeners runs.
     */
    public MyLocationManager(long updateInterval) {
        this.updateInterval = updateInterval;
    }

    public MyLocationManager(long updateInterval, boolean activateSensors) {
        this.updateInterval = updateInterval;
        // Location updates start immediately; sensors start only when activateSensors is true.
        RegisterLocationListeners();
        if (activateSensors) RegisterSensorListeners();
    }

    public boolean IsGPSEnabled() {
        // Returns false whenever no registration is active, even if GPS is switched on in
        // settings, because the check needs locationManager.
        if (locationManager == null) return false;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return true;
        return false;
    }

    public void Close() {
        // Both unregister methods already catch their own exceptions, so this outer catch only
        // guards anything they let through.
        try {
            UnRegisterLocationListeners();
            UnRegisterSensorListeners();
        } catch (Exception e) {
        }
    }

    public boolean IsLocationManagerRunning() {
        // True from RegisterLocationListeners until any unregister or disable call nulls the
        // manager.
        return locationManager != null;
    }

    //-------------------------------------------------------------------------------------------
    private static LocationManager locationManager;
    private static Sensor orientationSensor, accelerometer, magnetometer;
    private static SensorManager sensorManager;
    private static LocationListener locationListenerCoarse, locationListenerFine;
    private static GpsStatus.Listener gpsstatusListener;
    private static SensorEventListener sensorListener;
    private static Criteria criteriaFine, criteriaCoarse;

    //-------------------------------------------------------
    // Events
    //-------------------------------------------------------
    //================================================================
    public interface OnNewLocationListener {
        /**
         * Called for each fine fix that passes the 500 ms throttle, and by
         * RequestLastKnownLocation(String) when a cached fix exists. Coarse fixes never reach it.
         */
        void onNewLocation(Location location);
    }

    public interface OnGpsAvailabilityChangedListener {
        /**
         * Receives true whenever either provider reports AVAILABLE. It receives false only when
         * one provider drops while the other is not flagged available.
         */
        void onGpsAvailabilityChanged(boolean gpsAvailable);
    }

    public interface OnNewSensorRotationListener {
        /**
         * The azimuth is values[0] of the sensor event, passed on unchanged.
         */
        void onNewSensorRotation(float azimuth);
    }

    public interface OnGpsFixedListener {
        /**
         * Receives gpsFixed after GPS start or stop, after the first fix, and after every
         * satellite-status event.
         */
        void onGpsFixedListener(boolean gpsFixed);
    }

    //-------------------------------------------------------
    // Setters for Listeners
    //-------------------------------------------------------
    public void setOnNewLocationListener(OnNewLocationListener onNewLocationListener) {
        mNewLocationListener = onNewLocationListener;
    }

    public void setOnGpsAvailabilityChangedListener(OnGpsAvailabilityChangedListener onGpsAvailabilityChangedListener) {
        mGpsAvailabilityChangedListener = onGpsAvailabilityChangedListener;
    }

    public void setOnNewRotationListener(OnNewSensorRotationListener onNewSensorRotationListener) {
        mNewRotationListener = onNewSensorRotationListener;
    }

    /**
     * Static like the other listener fields, so one rotation listener serves all instances.
     */
    private static OnNewSensorRotationListener mNewRotationListener;

    //-------------------------------------------------------
    public void setOnGpsFixedListener(OnGpsFixedListener onGpsFixedListener) {
        mGpsFixedListener = onGpsFixedListener;
    }

    //================================================================
    //-------------------------------------------------------
    // Last known location
    //-------------------------------------------------------
    public static void RequestLastKnownLocation(String providerName) {
        // Requires an active registration; with locationManager null this line throws a
        // NullPointerException.
        Location l = locationManager.getLastKnownLocation(providerName);
        // newLocation is overwritten even when the cache is empty, but the listener hears only
        // non-null fixes.
        newLocation = l;
        if (l != null) {
            if (mNewLocationListener != null) mNewLocationListener.onNewLocation(l);
        }
    }

    //-------------------------------------------------------
    public static Location RequestLastKnownLocation() {
        // Prefers the cached GPS fix and falls back to the network provider only when GPS returns
        // null; the result can still be null. No listener is notified here.
        newLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (newLocation == null) {
            newLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return newLocation;
    }

    //-------------------------------------------------------
    public void ChangeUpdateInterval(long UpdateInterval) {
        MyLocationManager.updateInterval = UpdateInterval;
        // The interval is captured at registration, so updates must be removed and requested
        // again. Passing false keeps the orientation sensor running.
        DisableLocationUpdate(false);
        RegisterLocationListeners();
    }

    //-------------------------------------------------------
    public static void DisableLocationUpdate(boolean blnDisableSensor) {
        try {
            // Clearing the fix state first means that readers never see a stale fixed status once
            // updates stop.
            gpsFixed = false;
            gpsCount = 0;
            // When location is already off, only the sensor listener is left to remove.
            if (locationManager == null) {
                if (blnDisableSensor) UnRegisterSensorListeners();
                return;
            }
            if (gpsstatusListener != null) locationManager.removeGpsStatusListener(gpsstatusListener);
            if (locationListenerCoarse != null) locationManager.removeUpdates(locationListenerCoarse);
            if (locationListenerFine != null) locationManager.removeUpdates(locationListenerFine);
            locationListenerCoarse = null;
            locationListenerFine = null;
            gpsstatusListener = null;
            locationManager = null;
            // This path leaves sensorListener set, so a later RegisterSensorListeners reuses that
            // object instead of creating a new one.
            if (blnDisableSensor) {
                sensorManager.unregisterListener(sensorListener, orientationSensor);
                sensorManager = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //-------------------------------------------------------
    // Location Listeners
    //-------------------------------------------------------
    public static void UnRegisterLocationListeners() {
        try {
            gpsFixed = false;
            gpsCount = 0;
            // The counters above are still reset when nothing is registered.
            if (locationManager == null) return;
            // A failure here leaves the location updates below to be removed.
            try {
                // A failure here is printed, and the location updates below are still removed.
                if (gpsstatusListener != null) locationManager.removeGpsStatusListener(gpsstatusListener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (locationListenerCoarse != null) locationManager.removeUpdates(locationListenerCoarse);
            if (locationListenerFine != null) locationManager.removeUpdates(locationListenerFine);
            locationListenerCoarse = null;
            locationListenerFine = null;
            gpsstatusListener = null;
            // Nulling the manager makes IsLocationManagerRunning and IsGPSEnabled report false.
            locationManager = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //-------------------------------------------------------
    public static void UnRegisterSensorListeners() {
        try {
            // After the first call, repeated calls return here without doing anything.
            if (sensorManager == null) return;
            sensorManager.unregisterListener(sensorListener, orientationSensor);
            // Clearing the listener makes the next RegisterSensorListeners build a fresh one.
            sensorListener = null;
            sensorManager = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //-------------------------------------------------------
    public static void RegisterLocationListeners() {
        // Removes any earlier registration first, so calling this twice does not leave duplicate
        // listeners attached to the old manager.
        UnRegisterLocationListeners();
        // AppShared.gContext must be set before this runs.
        locationManager = (LocationManager) AppShared.gContext.getSystemService(Context.LOCATION_SERVICE);
        criteriaFine = new Criteria();
        criteriaCoarse = new Criteria();
        criteriaFine.setAccuracy(Criteria.ACCURACY_FINE);
        criteriaCoarse.setAccuracy(Criteria.ACCURACY_COARSE);
        // The listeners must exist before they are handed to requestLocationUpdates below.
        CreateLocationListeners();
        // Only enabled providers are considered, so when none qualifies the result is null and
        // this tier gets no updates. Fine and coarse can resolve to the same provider, which then
        // feeds both listeners.
        String locationProvider = locationManager.getBestProvider(criteriaFine, true);
        if (locationProvider != null)
            locationManager.requestLocationUpdates(locationProvider, updateInterval, 0, locationListenerFine);
        locationProvider = locationManager.getBestProvider(criteriaCoarse, true);
        if (locationProvider != null)
            locationManager.requestLocationUpdates(locationProvider, updateInterval, 0, locationListenerCoarse);
        try {
            // A failure is printed, and the location updates requested above stay registered.
            locationManager.addGpsStatusListener(gpsstatusListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //-------------------------------------------------------
    private static boolean coarseLocAvailable, fineLocAvailable;

    private static void CreateLocationListeners() {
        locationListenerCoarse = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    if (lastLocation != null) {
                        // For example, a fix 3000 ms after lastLocation is dropped, while one 4000
                        // ms or more after it is kept.
                        Long diffTime = location.getTime() - lastLocation.getTime();
                        if (diffTime < 4000) return;
                    }
                    // Coarse fixes update newLocation silently, without calling the new-location
                    // listener.
                    newLocation = location;
                } catch (Exception e) {
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            //-------------------------------------------------------
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                switch (status) {
                    case LocationProvider.OUT_OF_SERVICE:
                        coarseLocAvailable = false;
                        // For example, if coarse goes OUT_OF_SERVICE while fine is flagged
                        // available, no callback fires.
                        if (!fineLocAvailable && (mGpsAvailabilityChangedListener != null))
                            mGpsAvailabilityChangedListener.onGpsAvailabilityChanged(false);
                        break;
                    case LocationProvider.AVAILABLE:
                        coarseLocAvailable = true;
                        if (mGpsAvailabilityChangedListener != null)
                            mGpsAvailabilityChangedListener.onGpsAvailabilityChanged(true);
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        coarseLocAvailable = false;
                        if (!fineLocAvailable && (mGpsAvailabilityChangedListener != null))
                            mGpsAvailabilityChangedListener.onGpsAvailabilityChanged(false);
                        break;
                }
            }
        };
        //-------------------------------------------------------
        locationListenerFine = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    if (lastLocation != null) {
                        Long diffTime = location.getTime() - lastLocation.getTime();
                        // The fine throttle is 500 ms against the coarse 4000 ms, so a fix 600 ms
                        // after lastLocation passes here but not in the coarse listener.
                        if (diffTime < 500) return;
                    }
                    newLocation = location;
                    if (mNewLocationListener != null) mNewLocationListener.onNewLocation(newLocation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //-------------------------------------------------------
            @Override
            public void onProviderDisabled(String provider) {
            }

            //-------------------------------------------------------
            @Override
            public void onProviderEnabled(String provider) {
            }

            //-------------------------------------------------------
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                switch (status) {
                    case LocationProvider.OUT_OF_SERVICE:
                        fineLocAvailable = false;
                        if (!coarseLocAvailable && (mGpsAvailabilityChangedListener != null))
                            mGpsAvailabilityChangedListener.onGpsAvailabilityChanged(false);
                        break;
                    case LocationProvider.AVAILABLE:
                        fineLocAvailable = true;
                        if (mGpsAvailabilityChangedListener != null)
                            mGpsAvailabilityChangedListener.onGpsAvailabilityChanged(true);
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        fineLocAvailable = false;
                        if (!coarseLocAvailable && (mGpsAvailabilityChangedListener != null))
                            mGpsAvailabilityChangedListener.onGpsAvailabilityChanged(false);
                        break;
                }
            }
        };
        //-------------------------------------------------------
        gpsstatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                // GPS starting or stopping invalidates any earlier fix, so the count and flag
                // restart from zero.
                if ((event == GpsStatus.GPS_EVENT_STARTED) || (event == GpsStatus.GPS_EVENT_STOPPED)) {
                    gpsCount = 0;
                    gpsFixed = false;
                    if (mGpsFixedListener != null) mGpsFixedListener.onGpsFixedListener(gpsFixed);
                }
                if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {
                    gpsFixed = true;
                    if (mGpsFixedListener != null) mGpsFixedListener.onGpsFixedListener(gpsFixed);
                }
                if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                    gpsCount = 0;
                    // Status events can still arrive after locationManager was nulled; returning
                    // here leaves gpsCount at 0 and skips the fixed notification.
                    if (locationManager == null) return;
                    // Passing null makes getGpsStatus allocate and return a new status object.
                    GpsStatus gpsStatus = locationManager.getGpsStatus(null);

                    // Retrieve the satellite list
                    Iterable<GpsSatellite> sats = gpsStatus.getSatellites();
                    Iterator<GpsSatellite> satI = sats.iterator();
                    int satellites = 0;
                    int satsUsed = 0;
                    StringBuilder S = new StringBuilder();
                    int iSNR = 100;
                    // Walks every satellite in view and counts those flagged as used in the fix.
                    while (satI.hasNext()) {
                        satellites++;
                        GpsSatellite gpsS = satI.next();
                        S.append(gpsS.getPrn() + ": ").append((int) gpsS.getSnr() + " Snr");
                        if (gpsS.usedInFix()) {
                            S.append(" (*) ");
                            satsUsed++;
                            if (((int) gpsS.getSnr()) < iSNR) iSNR = (int) gpsS.getSnr();
                        }
                        if (gpsS.hasEphemeris()) S.append(" Eph ");
                        if (gpsS.hasAlmanac()) S.append(" Alm ");
                    }
                    // satsUsed starts at 0 and only increments, so this always equals satsUsed.
                    gpsCount = (satsUsed > 0 ? satsUsed : 0);
                    // More than two satellites in the fix counts as fixed. For example, 3 used
                    // gives true and 2 gives false, which overrides an earlier first-fix event.
                    if (gpsCount > 2) {
                        gpsFixed = true;
                    } else {
                        gpsFixed = false;
                    }
                    // Notifies on every satellite-status event, even when gpsFixed did not change.
                    if (mGpsFixedListener != null) mGpsFixedListener.onGpsFixedListener(gpsFixed);
                }
            }
        };
    }

    //-------------------------------------------------------
    // Sensor Listeners
    //-------------------------------------------------------
    public void RegisterSensorListeners() {
        // Drops any existing registration, so the listener is not attached to the sensor twice.
        UnRegisterSensorListeners();
        sensorManager = (SensorManager) AppShared.gContext.getSystemService(Context.SENSOR_SERVICE);
        // The listener is created only when none exists. It stays set after
        // DisableLocationUpdate(true), so in that case the old object is reused.
        if (sensorListener == null) CreateSensorListeners();
        // The first orientation sensor is used. With none present, orientationSensor becomes null
        // and nothing is registered.
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if (sensors.size() > 0) {
            orientationSensor = sensors.get(0);
            sensorManager.registerListener(sensorListener
                    , orientationSensor
                    , SensorManager.SENSOR_DELAY_UI);
        } else {
            orientationSensor = null;
        }
    }

    private void registerSensor(int sensorType) {
        // Registers the device's default sensor of the given type on the shared listener at UI
        // rate, and skips the type silently when the device has no such sensor.
        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        if (sensor != null) {
            sensorManager.registerListener(sensorListener
                    , sensor
                    , SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void CreateSensorListeners() {
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // Every event on this listener is treated as an orientation reading: only
                // values[0] is forwarded, and events are dropped while no rotation listener is
                // set.
                if (mNewRotationListener != null)
                    mNewRotationListener.onNewSensorRotation(sensorEvent.values[0]);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        };

    }
}
