/*
 * Robolectric tests of the places screen, each driven as a user would use it. A test seeds places
 * through DataHelper, taps the folder on the launcher, then taps rows, dialog buttons and the map.
 * setUp resets the device and gives GPS a last known fix at 47.6, -122.3 with accuracy 12.7.
 * openFolder builds AppMaps from the started intent, waits for the header and the grid, and
 * captures the GoogleMap through getMapAsync so marker and camera checks can read it. Rows are
 * read after laying out the screen, dialogs are taken as the latest one shown, and
 * places(folderId) returns stored rows that DataItems parses.
 */
package com.velleren.whereisit;

import static com.velleren.whereisit.TestSupport.idle;
import static com.velleren.whereisit.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.velleren.whereisit.classes.DataHelper;
import com.velleren.whereisit.classes.DataItems;
import com.velleren.whereisit.util.AppShared;
import com.velleren.whereisit.util.GeneralHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.GeocoderService.class)
public class AppMapsTest {
    /**
     * Launcher row prefix and folder header for folder id 1.
     */
    private static final String PLACES = "My Places";
    private AppMain main;
    private ActivityController<AppMaps> controller;
    private AppMaps maps;
    private GoogleMap map;

    @Before
    public void setUp() {
        TestSupport.freshDevice();
        main = Robolectric.buildActivity(AppMain.class).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.6);
        here.setLongitude(-122.3);
        // 12.7 is stored as 12 when a place is added from this fix, as the add test checks.
        here.setAccuracy(12.7f);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        // Tests that finish the screen themselves set maps to null first, so it is not finished
        // twice.
        if (maps != null)
            maps.finish();
    }

    // ---------- helpers: what a user sees and taps

    private long seed(String name, String photo) {
        DataHelper helper = new DataHelper(main);
        try {
            // Every seeded place goes into folder 1 at 47.61, -122.31 with accuracy 5. The new id
            // is returned so later checks can confirm a row kept it.
            return helper.insertItem(1, photo, name, "47.61", "-122.31", 5, "1772722440000");
        } finally {
            helper.CloseDatabase();
        }
    }

    private File photo(String folder, String name) throws Exception {
        File file = new File(AppShared.RootFolder + folder + "/" + name);
        // The parent is made for folders such as images that may not exist yet.
        file.getParentFile().mkdirs();
        // 640 x 480 is large enough that the list's decoded thumbnail is wider than the 48-pixel
        // placeholder.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the folder on the launcher's list and opens the screen it starts. */
    private void openFolder(String folder) throws Exception {
        ListView list = main.findViewById(R.id.listViewFolders);
        int position = 0;
        // Rows read name (count), so matching the name plus a space and an opening bracket finds
        // the row whatever the count is.
        while (!list.getAdapter().getItem(position).toString().startsWith(folder + " ("))
            position++;
        shadowOf(list).performItemClick(position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(AppMaps.class, intent).setup();
        maps = controller.get();
        // Both the folder header and the grid adapter are filled by the screen's loading, so the
        // test waits for both before reading them.
        idleUntil(() -> header().length() > 0 && grid().getAdapter() != null);
        SupportMapFragment fragment = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map);
        // The callback only stores the map; idle() follows so it has run before any test reads
        // map.
        fragment.getMapAsync(googleMap -> map = googleMap);
        idle();
    }

    private String header() {
        return ((TextView) maps.findViewById(R.id.textViewFolderName)).getText().toString();
    }

    private GridView grid() {
        return maps.findViewById(R.id.gridViewItems);
    }

    private View row(int position) {
        TestSupport.layOut(maps);
        return grid().getChildAt(position);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private Bitmap shownBitmap(int position) {
        return ((BitmapDrawable) ((ImageView) row(position).findViewById(R.id.imageViewImage)).getDrawable()).getBitmap();
    }

    private void tap(int position, int id) {
        row(position).findViewById(id).performClick();
        idle();
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private void press(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        idle();
    }

    private void tapMap(float x, float y) {
        View view = maps.findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Moves the first place to the named folder through the change-folder dialog. */
    private void moveTo(String folder) throws Exception {
        tap(0, R.id.buttonChangeCategory);
        Dialog move = dialog();
        ListView folders = move.findViewById(R.id.listViewFolders);
        int position = 0;
        // Rows of the move dialog end with a comma and the folder name, so the suffix picks the
        // target folder.
        while (!folders.getAdapter().getItem(position).toString().endsWith("," + folder))
            position++;
        // The chosen row's layoutItem is clicked to select it, then btnEdit confirms the move.
        folders.getAdapter().getView(position, null, folders).findViewById(R.id.layoutItem).performClick();
        press(move, R.id.btnEdit);
    }

    private Marker marker(String title) {
        for (Marker marker : map.getMarkers())
            if (title.equals(marker.getTitle()))
                return marker;
        // null when no marker has that title, which lets tests assert a marker's absence or
        // return.
        return null;
    }

    private ArrayList<String> places(int folderId) {
        DataHelper helper = new DataHelper(main);
        try {
            return helper.selectFolderItems(folderId);
        } finally {
            helper.CloseDatabase();
        }
    }

    // ---------- the jobs

    @Test
    public void listShowsTheFolderAndEachPlace() throws Exception {
        photo("My_Places", "1000.jpg");
        seed("Home", "1000.jpg");
        seed("Office", "");
        openFolder(PLACES);

        assertEquals(PLACES, header());
        assertEquals(2, grid().getAdapter().getCount());
        assertEquals("Home", rowText(0, R.id.textViewItemName));
        assertEquals("Office", rowText(1, R.id.textViewItemName));
        assertTrue(rowText(0, R.id.textViewItemTime).startsWith("March 0"));
        // The photo decoded at half size, and the placeholder for the place without one.
        assertTrue(shownBitmap(0).getWidth() > 48);
        assertEquals(48, shownBitmap(1).getWidth());
    }

    @Test
    public void addSavesANamedPlaceAtTheCurrentLocation() throws Exception {
        openFolder(PLACES);
        maps.findViewById(R.id.buttonAddPlace).performClick();
        Dialog add = dialog();
        assertEquals("47.6", ((EditText) add.findViewById(R.id.editTextLatitude)).getText().toString());
        assertEquals("-122.3", ((EditText) add.findViewById(R.id.editTextLongitude)).getText().toString());
        type(add, R.id.editTextNote, "Parking");
        press(add, R.id.btnAdd);
        idleUntil(() -> grid().getAdapter().getCount() == 1);

        DataItems saved = new DataItems(places(1).get(0));
        assertEquals("Parking", saved.ItemNote);
        assertEquals("", saved.ItemName);
        assertEquals("47.6", saved.Latitude);
        // Accuracy 12.7 from the fix is stored as the whole number 12.
        assertEquals(Integer.valueOf(12), saved.Accuracy);
        assertEquals("Parking", rowText(0, R.id.textViewItemName));
        // Adding sets ReloadFolders so the launcher recounts places when it resumes.
        assertTrue(AppShared.ReloadFolders);
        assertFalse(add.isShowing());
    }

    @Test
    public void addWithoutALocationFixTakesTypedCoordinates() throws Exception {
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // The app has had no fix since it started.
        Field fix = AppMaps.class.getDeclaredField("mLocation");
        // Passing null as the target works because mLocation is static; together with the cleared
        // GPS fix, the screen has no position to prefill.
        fix.setAccessible(true);
        fix.set(null, null);
        openFolder(PLACES);

        maps.findViewById(R.id.buttonAddPlace).performClick();
        Dialog add = dialog();
        assertTrue(add.isShowing());
        // With no fix the coordinates start empty; typed ones are stored, with accuracy 0.
        assertEquals("", ((EditText) add.findViewById(R.id.editTextLatitude)).getText().toString());
        type(add, R.id.editTextNote, "Typed");
        type(add, R.id.editTextLatitude, "47.5");
        type(add, R.id.editTextLongitude, "-122.5");
        press(add, R.id.btnAdd);
        DataItems saved = new DataItems(places(1).get(0));
        assertEquals("47.5", saved.Latitude);
        assertEquals(Integer.valueOf(0), saved.Accuracy);
    }

    @Test
    public void addTakesTheTappedPositionWhenChosen() throws Exception {
        openFolder(PLACES);
        // A tap on the map drops a red marker titled Selected Position.
        tapMap(300, 60);
        Marker selected = marker("Selected Position");
        assertNotNull(selected);
        assertEquals(BitmapDescriptorFactory.HUE_RED, selected.getHue(), 0);

        maps.findViewById(R.id.buttonAddPlace).performClick();
        Dialog add = dialog();
        // The user-position choice refills the coordinates from that marker.
        add.findViewById(R.id.radioButtonUserPosition).performClick();
        assertEquals(String.valueOf(selected.getPosition().latitude),
                ((EditText) add.findViewById(R.id.editTextLatitude)).getText().toString());
        type(add, R.id.editTextNote, "Tapped");
        press(add, R.id.btnAdd);
        assertEquals(String.valueOf(selected.getPosition().longitude), new DataItems(places(1).get(0)).Longitude);
    }

    @Test
    public void addRefusesABadNameOrEmptyCoordinates() throws Exception {
        openFolder(PLACES);
        maps.findViewById(R.id.buttonAddPlace).performClick();
        Dialog add = dialog();
        press(add, R.id.btnAdd);
        // An empty note is refused with a toast.
        assertEquals("Item place name is not valid, please check name and try again.", ShadowToast.getTextOfLatestToast());
        // 51 characters is also refused and nothing is stored; 50 passes the name check and then
        // fails on the emptied latitude.
        type(add, R.id.editTextNote, String.join("", Collections.nCopies(51, "x")));
        press(add, R.id.btnAdd);
        assertEquals(0, places(1).size());

        type(add, R.id.editTextNote, String.join("", Collections.nCopies(50, "x")));
        type(add, R.id.editTextLatitude, "");
        press(add, R.id.btnAdd);
        assertEquals("Place gps location is not valid, please check name and try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, places(1).size());
        // The dialog stays open after a refusal, so the user can correct the input.
        assertTrue(add.isShowing());
    }

    @Test
    public void renameStoresTheNewNameAndRefusesAnEmptyOne() throws Exception {
        long id = seed("Home", "");
        openFolder(PLACES);
        tap(0, R.id.imageViewEdit);
        Dialog edit = dialog();
        // An empty name keeps the dialog open and the stored note unchanged.
        type(edit, R.id.editTextNote, "");
        press(edit, R.id.btnEdit);
        assertTrue(edit.isShowing());
        assertEquals("Home", new DataItems(places(1).get(0)).ItemNote);

        type(edit, R.id.editTextNote, "Cabin");
        press(edit, R.id.btnEdit);
        assertFalse(edit.isShowing());
        assertEquals("Cabin", new DataItems(places(1).get(0)).ItemNote);
        // Rename updates the note of the same row; the id does not change.
        assertEquals(id, (long) new DataItems(places(1).get(0)).ItemID);
        assertEquals("Cabin", rowText(0, R.id.textViewItemName));
    }

    @Test
    public void deleteRemovesThePlaceAndItsPhoto() throws Exception {
        File file = photo("My_Places", "2000.jpg");
        seed("Home", "2000.jpg");
        // This place names a photo file that was never written.
        seed("Gone photo", "2001.jpg");
        openFolder(PLACES);

        tap(0, R.id.imageViewDelete);
        // The delete button opens a confirmation dialog, and btnDelete confirms it.
        press(dialog(), R.id.btnDelete);
        idleUntil(() -> grid().getAdapter().getCount() == 1);
        assertFalse(file.exists());
        assertEquals(1, places(1).size());

        // The second place's photo file is already gone: the place is still removed.
        tap(0, R.id.imageViewDelete);
        press(dialog(), R.id.btnDelete);
        idleUntil(() -> grid().getAdapter().getCount() == 0);
        assertEquals(0, places(1).size());
    }

    @Test
    public void moveTakesPlaceAndPhotoToTheChosenFolder() throws Exception {
        File file = photo("My_Places", "3000.jpg");
        seed("Home", "3000.jpg");
        openFolder(PLACES);

        // Keeping the current folder changes nothing.
        tap(0, R.id.buttonChangeCategory);
        // Confirming with the current folder still selected moves nothing.
        press(dialog(), R.id.btnEdit);
        assertEquals(1, places(1).size());
        assertTrue(file.exists());

        // While the photo can't be moved (the folder's directory is gone), nothing moves.
        File work = new File(AppShared.RootFolder + "Work");
        TestSupport.delete(work);
        moveTo("Work");
        assertEquals(1, places(1).size());
        assertTrue(file.exists());

        work.mkdir();
        moveTo("Work");
        // After a move the screen switches to the target folder, so the test waits for its header.
        idleUntil(() -> header().equals("Work"));

        assertEquals(0, places(1).size());
        // Work is folder id 7.
        assertEquals(1, places(7).size());
        assertFalse(file.exists());
        assertTrue(new File(AppShared.RootFolder + "Work/3000.jpg").exists());
        assertEquals("Home", rowText(0, R.id.textViewItemName));
    }

    @Test
    public void moveOfAPlaceWithoutPhotoLeavesTheFolderPhotosAlone() throws Exception {
        File file = photo("My_Places", "3100.jpg");
        // Seeded first, so the photoless place is row 0, the row that moveTo moves.
        seed("Shed", "");
        seed("Home", "3100.jpg");
        openFolder(PLACES);

        moveTo("Work");
        idleUntil(() -> header().equals("Work"));
        assertEquals(1, places(7).size());
        assertTrue(file.exists());
        // Moving a place without a photo must not take another place's photo from the folder.
        assertFalse(new File(AppShared.RootFolder + "Work/3100.jpg").exists());
    }

    @Test
    public void showOnMapPutsTheOrangeMarkerAtThePlace() throws Exception {
        seed("Home", "");
        openFolder(PLACES);

        // Tapping a row centres the camera on the place and adds an orange marker titled with its
        // name.
        shadowOf(grid()).performItemClick(0);
        idle();
        Marker home = marker("Home");
        assertEquals(BitmapDescriptorFactory.HUE_ORANGE, home.getHue(), 0);
        assertEquals(47.61, home.getPosition().latitude, 1e-9);
        assertEquals(-122.31, map.getCameraPosition().target.longitude, 1e-9);

        // Once the marker is removed, the row's show-on-map button must add it back.
        home.remove();
        tap(0, R.id.imageViewShowOnMap);
        assertNotNull(marker("Home"));
    }

    @Test
    public void shareSendsTheMapLinkAndThePhoto() throws Exception {
        File file = photo("My_Places", "4000.jpg");
        seed("Home", "4000.jpg");
        openFolder(PLACES);

        tap(0, R.id.imageViewShare);
        Intent chooser = shadowOf(maps).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is a map link built from the stored coordinates, and the photo is
        // attached as a file Uri.
        assertEquals("http://maps.google.com/maps?z=12&t=m&q=loc:47.61+-122.31", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void directionsOpenTheMapsAppOrNavigation() throws Exception {
        seed("Home", "");
        openFolder(PLACES);

        tap(0, R.id.imageViewDirections);
        // The directions dialog has two choices: the map view opens a geo Uri in the maps app's
        // package, and the other opens a navigation Uri.
        dialog().findViewById(R.id.imageViewMap).performClick();
        Intent geo = shadowOf(maps).getNextStartedActivity();
        assertEquals("geo:47.61,-122.31?q=47.61,-122.31", geo.getDataString());
        assertEquals("com.google.android.apps.maps", geo.getComponent().getPackageName());

        tap(0, R.id.imageViewDirections);
        dialog().findViewById(R.id.imageViewDirections).performClick();
        assertEquals("google.navigation:q=47.61,-122.31", shadowOf(maps).getNextStartedActivity().getDataString());
    }

    @Test
    public void cameraPhotoIsStoredInTheFolder() throws Exception {
        long id = seed("Home", "");
        openFolder(PLACES);

        tap(0, R.id.imageViewImage);
        dialog().findViewById(R.id.imageViewCamera).performClick();
        // The camera is started for a result with an output Uri, and the test writes a 1600 x 1200
        // JPEG to that path.
        ShadowActivity.IntentForResult camera = shadowOf(maps).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its picture where it was asked to.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering RESULT_OK makes the screen store the picture for the place.
        shadowOf(maps).receiveResult(camera.intent, AppMaps.RESULT_OK, null);
        idle();

        String stored = new DataItems(places(1).get(0)).ItemName;
        assertTrue(stored, stored.matches("\\d+\\.jpg"));
        // Halved while at least 240 x 180.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(AppShared.RootFolder + "My_Places/" + stored, size);
        // 1600 x 1200 halves to 800 x 600 and then to 400 x 300; it stops there because one more
        // halving, 200 x 150, would fall below 240 x 180.
        assertEquals("400x300", size.outWidth + "x" + size.outHeight);
        // The camera's output file is removed once the picture is stored.
        assertFalse(new File(output.getPath()).exists());
        // The shared item is the place whose photo was taken.
        assertEquals(id, AppShared.DataItemShared.ItemID.longValue());
    }

    @Test
    public void explorerPhotoIsStoredAndClearRemovesIt() throws Exception {
        seed("Home", "");
        File picked = photo("images", "picked.png");
        openFolder(PLACES);

        tap(0, R.id.imageViewImage);
        dialog().findViewById(R.id.imageViewExplorer).performClick();
        ShadowActivity.IntentForResult explorer = shadowOf(maps).getNextStartedActivityForResult();
        AppFileExplorer picker = Robolectric.buildActivity(AppFileExplorer.class, explorer.intent).setup().get();
        ListView files = picker.findViewById(R.id.listViewFiles);
        int images = 0;
        // Walks the explorer's rows until it reaches the images folder under RootFolder.
        while (!((File) files.getAdapter().getItem(images)).getName().equals("images"))
            images++;
        shadowOf(files).performItemClick(images);
        // Opening a folder updates the shared current path, and Up returns it to RootFolder.
        assertEquals(new File(AppShared.RootFolder, "images").getAbsolutePath(), AppShared.FvCurrentFolder);
        picker.findViewById(R.id.buttonFolderUp).performClick();
        assertEquals(new File(AppShared.RootFolder).getAbsolutePath(), AppShared.FvCurrentFolder);
        // After Up the listing is RootFolder again, so the same position reopens images, and its
        // row 0 must be picked.png, as the next assertion requires.
        shadowOf(files).performItemClick(images);
        shadowOf(files).performItemClick(0);
        assertEquals(picked.getAbsolutePath(), AppShared.SelectedFilePath);
        assertTrue(picker.isFinishing());
        assertEquals(AppFileExplorer.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(maps).receiveResult(explorer.intent, AppMaps.RESULT_OK, null);
        idle();
        String stored = new DataItems(places(1).get(0)).ItemName;
        assertTrue(stored, stored.matches("\\d+\\.jpg"));
        assertTrue(new File(AppShared.RootFolder + "My_Places/" + stored).exists());
        // The picked file stays where it was; a new numbered .jpg is stored in the place's folder.
        assertTrue(picked.exists());

        tap(0, R.id.imageViewImage);
        dialog().findViewById(R.id.imageViewClear).performClick();
        // Clear empties the stored photo name.
        assertEquals("", new DataItems(places(1).get(0)).ItemName);
    }

    @Test
    public void infoOpensThePlaceDetails() throws Exception {
        seed("Home", "");
        openFolder(PLACES);

        tap(0, R.id.imageViewInfo);
        Intent info = shadowOf(maps).getNextStartedActivity();
        assertEquals(AppItemAddEdit.class.getName(), info.getComponent().getClassName());
        // Before the details screen starts, the place and its folder directory name are put into
        // shared fields.
        assertEquals("Home", AppShared.DataItemShared.ItemNote);
        assertEquals("My_Places", AppShared.DataItemFolderShared);
    }

    @Test
    public void mapShowsAddressMyLocationAndTheSavedMapType() throws Exception {
        // Preference value 3 shows the satellite map and 4 the terrain map, as the asserts below
        // check.
        GeneralHelper.SavePreferenceSetting(main, AppShared.PREF_MAPVIEWMODE_KEY, 3);
        TestSupport.GeocoderService.answer.add(TestSupport.address("1 Main Street"));
        openFolder(PLACES);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // Changed on another screen: applied when the user comes back.
        GeneralHelper.SavePreferenceSetting(main, AppShared.PREF_MAPVIEWMODE_KEY, 4);
        // Pausing and resuming must reapply the saved map type.
        controller.pause().resume();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());

        // The camera follows the tap, so the dropped marker sits at the map's centre.
        View view = maps.findViewById(R.id.map);
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        tapMap(x, y);
        Marker selected = marker("Selected Position");
        tapMap(x, y);
        // A second tap at the same point opens the marker's info window. A third tap leads to the
        // snippet being filled from the queued address, which ends in a space.
        assertEquals(selected, map.getInfoWindowMarker());
        tapMap(x, y);
        idleUntil(() -> "1 Main Street ".equals(selected.getSnippet()));
        assertEquals("1 Main Street ", selected.getSnippet());

        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(48.0);
        moved.setLongitude(-122.0);
        moved.setTime(System.currentTimeMillis() + 5000);
        // A newer fix at 48.0, -122.0 is delivered through the location manager; the screen must
        // show an azure My Location marker there.
        shadowOf((LocationManager) maps.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        idle();
        Marker me = marker("My Location");
        assertEquals(BitmapDescriptorFactory.HUE_AZURE, me.getHue(), 0);
        assertEquals(48.0, me.getPosition().latitude, 1e-9);
    }

    @Test
    public void leavingTheScreenStopsItsLocationUpdates() throws Exception {
        openFolder(PLACES);
        LocationManager locations = (LocationManager) maps.getSystemService(Context.LOCATION_SERVICE);
        maps.finish();
        // Set to null so tearDown does not finish the screen again.
        maps = null;

        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setTime(System.currentTimeMillis() + 5000);
        shadowOf(locations).simulateLocation(moved);
        idle();
        for (String provider : locations.getAllProviders())
            assertEquals(provider, 0, shadowOf(locations).getLocationUpdateListeners(provider).size());
    }

    @Test
    public void bannerAdRequestRunsWithoutAnAd() throws Exception {
        openFolder(PLACES);
        assertEquals(View.VISIBLE, maps.findViewById(R.id.adView).getVisibility());
        // The banner stays visible, and the ad request configuration lists a test device id.
        assertTrue(MobileAds.getRequestConfiguration().getTestDeviceIds().contains("9A9AF70BB7DDEDC724AC353A3147C5CC"));
    }
}
