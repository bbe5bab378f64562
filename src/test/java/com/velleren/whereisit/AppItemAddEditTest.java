/*
 * Robolectric tests for the place details screen, reached as a user reaches it through openInfo:
 * launcher, places screen, then a row's info button. A local WeatherServer, started once for the
 * class, is set as the HTTP proxy before each test, and tests that set http.proxyPort to 1 make
 * the weather request fail. The default time zone is pinned to UTC so the shown time is fixed, and
 * tearDown restores it. The address lookup is answered by the TestSupport.GeocoderService shadow,
 * which also records whether it was called on the main thread.
 */
package com.velleren.whereisit;

import static com.velleren.whereisit.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleren.whereisit.classes.DataHelper;
import com.velleren.whereisit.util.AppShared;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;

import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.GeocoderService.class)
public class AppItemAddEditTest {
    /**
     * One server serves every test in the class; it is stopped in stopWeatherService.
     */
    private static WeatherServer weather;
    private AppMain main;
    private AppMaps maps;
    private TimeZone zone;

    @BeforeClass
    public static void startWeatherService() throws Exception {
        weather = WeatherServer.start(0);
    }

    @AfterClass
    public static void stopWeatherService() {
        weather.stop();
        // The proxy properties are removed after the class, so later test classes don't route
        // through the stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Before
    public void setUp() {
        // Set again before each test, because some tests point the proxy port at an unreachable
        // value.
        weather.useAsProxy();
        zone = TimeZone.getDefault();
        // UTC fixes the clock time the details screen formats from the stored milliseconds.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        TestSupport.freshDevice();
        main = Robolectric.buildActivity(AppMain.class).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // maps is set only when openInfo ran.
        if (maps != null)
            maps.finish();
    }

    /** Opens the place's details as a user does: folder list, places screen, info button. */
    private Activity openInfo(String photo) throws Exception {
        DataHelper helper = new DataHelper(main);
        helper.insertItem(1, photo, "Home", "47.61", "-122.31", 5, "1772723040000");
        helper.CloseDatabase();
        ListView folders = main.findViewById(R.id.listViewFolders);
        // Row 2 of the launcher is My Places, folder 1, where the place was just inserted.
        shadowOf(folders).performItemClick(2);
        maps = Robolectric.buildActivity(AppMaps.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = maps.findViewById(R.id.gridViewItems);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // The row view is built directly from the adapter and its info button clicked; the intent
        // this starts then builds the details activity.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageViewInfo).performClick();
        Intent info = shadowOf(maps).getNextStartedActivity();
        return Robolectric.buildActivity(AppItemAddEdit.class, info).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bitmap image(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void showsDetailsPhotoAndAddress() throws Exception {
        File photo = new File(AppShared.RootFolder + "My_Places/6000.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Queues one address answer for the lookup the screen makes.
        TestSupport.GeocoderService.answer.add(TestSupport.address("1 Main Street"));
        // The weather service can't be reached: the details stand as they are.
        System.setProperty("http.proxyPort", "1");

        Activity info = openInfo("6000.jpg");
        idleUntil(() -> text(info, R.id.textViewLocation).equals("1 Main Street"));
        // The lookup must have run off the main thread.
        assertFalse(TestSupport.GeocoderService.askedOnMainThread);
        assertEquals("Home", text(info, R.id.textViewItemNameTitle));
        assertEquals("47.61", text(info, R.id.textViewLatitude));
        assertEquals("-122.31", text(info, R.id.textViewLongitude));
        assertEquals("March 05, 2026 3:04 PM", text(info, R.id.textViewItemTime));
        assertEquals("1 Main Street", text(info, R.id.textViewLocation));
        // With the weather request failing, the weather line keeps its placeholder text.
        assertEquals("Weather", text(info, R.id.textViewWeather));
        assertTrue(image(info, R.id.imageViewItemImage).getWidth() > 48);
    }

    @Test
    public void showsTheWeatherFromTheService() throws Exception {
        Activity info = openInfo("");
        // The test waits until the weather icon has a drawable before reading any weather text.
        idleUntil(() -> ((ImageView) info.findViewById(R.id.imageViewWeatherIcon)).getDrawable() != null);

        assertEquals("Clouds (14.1)", text(info, R.id.textViewWeather));
        // No address answer is queued here, and with the weather reply the location reads Near and
        // the coordinates; the last test, with weather unreachable, expects the Address
        // placeholder instead.
        assertEquals("Near 47.61,-122.31", text(info, R.id.textViewLocation));
        // The icon's bitmap is 50 pixels wide here.
        assertEquals(50, image(info, R.id.imageViewWeatherIcon).getWidth());
    }

    @Test
    public void placeWithoutPhotoOrAddressShowsThePlaceholders() throws Exception {
        System.setProperty("http.proxyPort", "1");
        Activity info = openInfo("");
        idleUntil(() -> text(info, R.id.textViewLocation).equals("Address"));

        assertEquals("Address", text(info, R.id.textViewLocation));
        // A place without a photo shows a 48-pixel-wide placeholder that stays visible.
        assertEquals(48, image(info, R.id.imageViewItemImage).getWidth());
        assertEquals(View.VISIBLE, info.findViewById(R.id.imageViewItemImage).getVisibility());
    }
}
