package com.velleren.whereisit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.velleren.whereisit.util.AppShared;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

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
    }

    static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null)
            for (File child : files)
                delete(child);
        file.delete();
    }

    /** Runs the main thread's queue until the background tasks and their results are done. */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
