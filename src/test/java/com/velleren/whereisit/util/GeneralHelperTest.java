/*
 * Robolectric tests for the static helpers in GeneralHelper. They cover distance and file-size
 * text, numeric checks and name cleaning, thumbnail paths, preferences, and folder creation under
 * AppShared.RootFolder. setUp pins the default locale to US, resets the shared DistanceUnit and
 * makes sure the root folder exists. tearDown restores the locale and the unit, because both are
 * global and would otherwise leak into later tests.
 */
package com.velleren.whereisit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GeneralHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        // Pins the decimal point in the expected strings such as "0.50 KB", so the tests do not
        // depend on the machine's locale.
        Locale.setDefault(Locale.US);
        AppShared.DistanceUnit = 1;
        // The thumbnail and folder tests create files under this folder, so it must exist first.
        new File(AppShared.RootFolder).mkdirs();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        AppShared.DistanceUnit = 1;
    }

    /**
     * Every point lies on longitude 0, so a distance depends only on the latitude difference.
     */
    private static Location at(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(0);
        return location;
    }

    @Test
    public void distanceStringsInBothUnits() {
        // A null first location gives "0" instead of a distance.
        assertEquals("0", GeneralHelper.GetDistanceBetween(null, at(0)));
        // Along a meridian a degree is about 110.6 km here.
        assertTrue(GeneralHelper.GetDistanceBetween(at(0), at(0.009)).matches("99\\d Meter"));
        // 0.0091 degrees is about 1006 m, which switches to KM.
        assertTrue(GeneralHelper.GetDistanceBetween(at(0), at(0.0091)).matches("1(\\.0\\d)? KM"));
        AppShared.DistanceUnit = 2;
        // 1 degree is about 110.6 km, or about 68.7 miles. The expected text has two spaces before
        // "Mile".
        assertTrue(GeneralHelper.GetDistanceBetween(at(0), at(1)).matches("68\\.\\d  Mile"));
        // Over 1000 miles the value is shown in thousands of miles.
        assertTrue(GeneralHelper.GetDistanceBetween(at(0), at(15)).matches("1\\.0\\d K\\(Mile\\)"));
    }

    @Test
    public void fileSizeStringsSwitchUnitsPast512() {
        assertEquals("512 B", GeneralHelper.GetFileSizeString(512));
        // Just past 512 bytes the next unit is used: 513 / 1024 rounds to 0.50.
        assertEquals("0.50 KB", GeneralHelper.GetFileSizeString(513));
        assertEquals("512.00 KB", GeneralHelper.GetFileSizeString(512 * 1024));
        // 525 312 / 1 048 576 is about 0.501, which rounds to 0.50 MB.
        assertEquals("0.50 MB", GeneralHelper.GetFileSizeString(512 * 1024 + 1024));
        // MB holds up to 1023.00, and GB starts at exactly 1024 MB.
        assertEquals("1023.00 MB", GeneralHelper.GetFileSizeString(1023L * 1024 * 1024));
        assertEquals("1.00 GB", GeneralHelper.GetFileSizeString(1024L * 1024 * 1024));
    }

    @Test
    public void numericAndCleanedNames() {
        assertTrue(GeneralHelper.IsNumeric("+3.14"));
        assertTrue(GeneralHelper.IsNumeric("-12"));
        // Digits are required on both sides of a dot, and an exponent is rejected; a leading sign
        // is allowed.
        assertFalse(GeneralHelper.IsNumeric("1."));
        assertFalse(GeneralHelper.IsNumeric(".5"));
        assertFalse(GeneralHelper.IsNumeric("4e2"));
        // Only ASCII letters, digits, '_' and '.' survive; 'ä', '-' and the space are dropped.
        assertEquals("Hus1_a.bc", GeneralHelper.RemoveSpecialCharacters("Häus-1_a.b c"));
    }

    @Test
    public void thumbPathAndThumbExistsAgree() throws Exception {
        String photo = AppShared.RootFolder + "My_Places/A.JPG";
        String thumb = GeneralHelper.GetThumbPath(photo);
        // The thumb's name is the whole photo path, root folder included, lowercased with each '/'
        // turned into '.'.
        assertEquals(AppShared.RootFolder + "thumb/" + photo.toLowerCase().replace("/", "."), thumb);
        assertFalse(GeneralHelper.ThumbExists(photo));
        // The thumb folder must exist before createNewFile, or the call throws an IOException.
        new File(thumb).getParentFile().mkdirs();
        new File(thumb).createNewFile();
        // ThumbExists accepts a File as well as a path string, and both resolve to the same thumb.
        assertTrue(GeneralHelper.ThumbExists(new File(photo)));
        // A path already in the images folder is its own thumb.
        String image = AppShared.RootFolder + "images/b.png";
        assertEquals(image, GeneralHelper.GetThumbPath(image));
        // Deleting the thumbs makes ThumbExists false again for the same photo.
        GeneralHelper.ClearThumbImages();
        assertFalse(GeneralHelper.ThumbExists(photo));
    }

    @Test
    public void preferencesSavedAreLoaded() {
        GeneralHelper.LoadPreferenceSetting(context);
        // With nothing saved, the loader gives DistanceUnit 1, MapViewMode 1 and CompassView true.
        assertEquals(1, AppShared.DistanceUnit);
        assertEquals(1, AppShared.MapViewMode);
        assertTrue(AppShared.CompassView);
        GeneralHelper.SavePreferenceSetting(context, AppShared.PREF_DISTANCEUNIT_KEY, 2);
        GeneralHelper.SavePreferenceSetting(context, AppShared.PREF_MAPVIEWMODE_KEY, 4);
        // Loading copies the saved values back into the static AppShared fields.
        GeneralHelper.LoadPreferenceSetting(context);
        assertEquals(2, AppShared.DistanceUnit);
        assertEquals(4, AppShared.MapViewMode);
    }

    @Test
    public void subFoldersMadeFromTheFolderList() {
        // Each record is "id,name". A space in the name becomes '_', and a name that repeats still
        // succeeds.
        assertTrue(GeneralHelper.CheckAndCreateSubFolder(new ArrayList<>(Arrays.asList("3,Car Keys", "4,Car Keys"))));
        assertTrue(new File(AppShared.RootFolder + "Car_Keys").isDirectory());
        // A record without a name stops the loop.
        assertFalse(GeneralHelper.CheckAndCreateSubFolder(new ArrayList<>(Arrays.asList("5", "6,Late"))));
        assertFalse(new File(AppShared.RootFolder + "Late").exists());
        // An empty list returns false.
        assertFalse(GeneralHelper.CheckAndCreateSubFolder(new ArrayList<String>()));
        // The two-argument form drops the '/', making one folder "ab" under the given parent.
        assertTrue(GeneralHelper.CheckAndCreateSubFolder(AppShared.RootFolder, "a/b"));
        assertTrue(new File(AppShared.RootFolder + "ab").isDirectory());
    }
}
