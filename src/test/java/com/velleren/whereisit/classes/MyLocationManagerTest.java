/*
 * Robolectric tests that drive MyLocationManager through the shadowed system LocationManager.
 * setUp seeds the static lastLocation with a GPS fix at 10 000 ms and clears newLocation. start()
 * builds the manager and records every location its listener hears in heard. Each test then feeds
 * fixes either through simulateLocation and a main-looper idle, or by calling the registered
 * LocationListeners directly. The static fields are reset in setUp and tearDown because they
 * outlive a single test.
 */
package com.velleren.whereisit.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;

import com.velleren.whereisit.util.AppShared;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLocationManagerTest {
    /**
     * Every location passed to the manager's new-location listener, in arrival order; its size is
     * what the tests count.
     */
    private final List<Location> heard = new ArrayList<>();
    private ShadowLocationManager device;
    private MyLocationManager manager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Set before start() builds the manager, so the shared context is the test application
        // when the manager is constructed.
        AppShared.gContext = context;
        device = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // All time gaps in the tests are measured from this 10 000 ms fix, for example 10 300 is
        // 300 ms later and 13 000 is 3 s later.
        MyLocationManager.lastLocation = fix(LocationManager.GPS_PROVIDER, 10_000);
        MyLocationManager.newLocation = null;
    }

    private void start() {
        manager = new MyLocationManager(500, false);
        manager.setOnNewLocationListener(heard::add);
    }

    @After
    public void tearDown() {
        // Only tests that called start() have a manager to close.
        if (manager != null)
            manager.Close();
        MyLocationManager.lastLocation = null;
    }

    private static Location fix(String provider, long time) {
        Location location = new Location(provider);
        // Milliseconds become nanoseconds here, for example 10 000 ms becomes 10 000 000 000 ns,
        // so the elapsed-realtime clock and the wall-clock time agree.
        location.setElapsedRealtimeNanos(time * 1_000_000);
        location.setLatitude(47.6);
        location.setLongitude(-122.3);
        location.setTime(time);
        return location;
    }

    @Test
    public void fineFixesCloseToTheLastOneAreDropped() {
        start();
        assertTrue(manager.IsLocationManagerRunning());
        device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 10_300));
        // Flushes the main looper so that any delivery the shadow posted there has run before
        // heard is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, heard.size());

        Location later = fix(LocationManager.GPS_PROVIDER, 10_900);
        device.simulateLocation(later);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        // The accepted fix is also stored in the static newLocation.
        assertEquals(later.getTime(), MyLocationManager.newLocation.getTime());
    }

    @Test
    public void coarseFixUpdatesTheLocationWithoutTellingTheListener() {
        start();
        // Both criteria resolve to GPS here, so both listeners are on it. A fix 3 s after the last
        // one reaches the listener through the fine one; the coarse one drops it.
        List<LocationListener> registered = device.getLocationUpdateListeners(LocationManager.GPS_PROVIDER);
        assertEquals(2, registered.size());
        LocationListener coarse = null;
        for (LocationListener listener : registered) {
            // Cleared for each listener so that every listener is judged only by its own effect on
            // the same 13 000 ms fix.
            MyLocationManager.newLocation = null;
            int before = heard.size();
            listener.onLocationChanged(fix(LocationManager.NETWORK_PROVIDER, 13_000));
            if (MyLocationManager.newLocation == null && heard.size() == before)
                coarse = listener;
        }
        // Exactly one of the two listeners passed the fix on.
        assertEquals(1, heard.size());
        assertNotNull(coarse);

        Location later = fix(LocationManager.NETWORK_PROVIDER, 14_000);
        coarse.onLocationChanged(later);
        // The coarse listener stores the very object it was given but still notifies no one.
        assertSame(later, MyLocationManager.newLocation);
        assertEquals(1, heard.size());
    }

    @Test
    public void statusWithoutExtrasIsTaken() {
        start();
        List<Boolean> available = new ArrayList<>();
        manager.setOnGpsAvailabilityChangedListener(available::add);
        for (LocationListener listener : device.getLocationUpdateListeners(LocationManager.GPS_PROVIDER))
            listener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null);
        // One true for each of the two listeners registered on GPS.
        assertEquals(Arrays.asList(true, true), available);
    }
}
