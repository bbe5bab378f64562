/*
 * Launches the main activity on Robolectric with a local weather server running, lets background
 * work post its results back, then lays the screen out at 480 x 800. It prints the visible texts
 * and writes the same screen to a PNG. The server is started before the activity is built and
 * stopped only after the screenshot is saved.
 */
package com.velleren.whereisit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import weather.WeatherServer;

/**
 * Starts the app as its launcher would, on Robolectric (this project's Android host), prints the
 * texts on the screen and writes a screenshot. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        WeatherServer weather = WeatherServer.start(0).useAsProxy();
        System.out.println("Weather stand-in: 127.0.0.1:" + weather.getPort());
        // Empties the storage root and resets the shared statics, so nothing left from earlier
        // runs shows up on screen.
        TestSupport.freshDevice();
        Activity main = Robolectric.buildActivity(AppMain.class).setup().get();
        // Five passes of the main looper with 20 ms pauses let results from background tasks reach
        // the views before layout.
        TestSupport.idle();
        View root = TestSupport.layOut(main);
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        printTexts(root);
        // Matches the 480 x 800 layout, so the whole decor view fits the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; it is made absolute only so the printed
        // path is complete.
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        weather.stop();
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, together with its
     * children. AdapterView is tested before ViewGroup, so a list prints its adapter items,
     * including rows that were never laid out, and not its child views.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                System.out.println("  " + list.getAdapter().getItem(i));
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
