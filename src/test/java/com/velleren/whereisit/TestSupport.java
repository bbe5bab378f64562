package com.velleren.whereisit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.velleren.whereisit.util.AppShared;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What a device gives the app before it starts: mounted storage, here emptied for each test. */
final class TestSupport {
    private TestSupport() {
    }

    static void freshDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AppShared.RootFolder is fixed when the class first loads, so earlier tests' files stay.
        delete(new File(AppShared.RootFolder));
        new File(AppShared.RootFolder).mkdirs();
        AppShared.ReloadFolders = false;
        AppShared.DataItemShared = null;
        GeocoderService.answer = new ArrayList<>();
        GeocoderService.askedOnMainThread = false;
    }

    static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null)
            for (File child : files)
                delete(child);
        file.delete();
    }

    /** Runs the main thread's queue for a while, so background tasks can hand back their results. */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    /** Runs the main thread's queue until the condition holds (as a user waits for the screen). */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Lays the screen out at 480 x 800, as a phone would before showing it. */
    static View layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    static Address address(String line) {
        Address address = new Address(java.util.Locale.US);
        address.setAddressLine(0, line);
        return address;
    }

    /** The device's geocoder service: answers every lookup with the addresses a test sets. */
    @Implements(Geocoder.class)
    public static class GeocoderService {
        static List<Address> answer = new ArrayList<>();
        /** A lookup is a network call, which freezes the screen when made on the main thread. */
        static boolean askedOnMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            askedOnMainThread |= Looper.myLooper() == Looper.getMainLooper();
            return answer;
        }
    }
}
