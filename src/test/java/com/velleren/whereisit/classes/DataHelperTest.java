/*
 * Runs DataHelper against the Robolectric application, with a new helper built before each test
 * and closed after it. The tests cover version-check counts, the nine seeded folders, folder and
 * item changes, the comma-joined string form of records, restore with explicit ids, and the
 * parsing of DataFolder and DataItems records, including refused ones.
 */
package com.velleren.whereisit.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    private DataHelper helper;

    @Before
    public void setUp() {
        helper = new DataHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        helper.CloseDatabase();
    }

    @Test
    public void versionCheckCountsOnlyThatVersion() {
        // A row for 3.0.0 does not count toward 3.0.1; the count becomes 1 only after 3.0.1 itself
        // is inserted.
        helper.insertVersionCheck("3.0.0", 1);
        assertEquals(0, helper.getVersionChecked("3.0.1"));
        helper.insertVersionCheck("3.0.1", 1);
        assertEquals(1, helper.getVersionChecked("3.0.1"));
    }

    @Test
    public void seedFoldersAndFolderChanges() {
        ArrayList<String> seeded = new ArrayList<>();
        for (DataFolder folder : helper.selectAllFoldersForBackup())
            seeded.add(folder.toString());
        // Each folder's string form is "id,name", and the seeded ids run from 1 to 9.
        assertEquals(Arrays.asList("1,My Places", "2,My Stuffs", "3,Family", "4,Friend", "5,Travel", "6,Play",
                "7,Work", "8,School", "9,Others"), seeded);

        // The first folder added after the nine seeded ones gets id 10.
        assertEquals(10, helper.insertFolder("Garden"));
        assertTrue(helper.updateFolder(10, "Backyard"));
        assertEquals("Backyard", helper.selectFolder(10).FolderName);
        // Only the stored name is lower-cased for the comparison.
        assertTrue(helper.folderNameExist("backyard"));
        assertFalse(helper.folderNameExist("Backyard"));
        assertTrue(helper.deleteFolder(10));
        assertFalse(helper.folderNameExist("backyard"));
        // Deleting by name returns true while a row matches and false once none is left.
        assertTrue(helper.deleteFolder("Others"));
        assertFalse(helper.deleteFolder("Others"));
        // A missing id still gives a folder object, but its name is null.
        assertEquals(null, helper.selectFolder(9).FolderName);
    }

    @Test
    public void folderCountsAndItemRecords() {
        assertEquals(0, helper.insertItem(1, "x.jpg", null, "1", "2", 0, "5"));
        long id = helper.insertItem(3, "", "Home, sweet", "47.6", "-122.3", 7, "1000");
        helper.insertItem(3, "", "Shed", "47.7", "-122.4", 0, "999");

        // The count form is "id,name,count"; a folder with no items shows 0.
        assertTrue(helper.selectAllFoldersAndItemCounts().contains("3,Family,2"));
        assertTrue(helper.selectAllFoldersAndItemCounts().contains("1,My Places,0"));
        // Dates are text, so "1000" sorts before "999"; the note's comma becomes a space.
        assertEquals(id + ",3,,Home  sweet,47.6,-122.3,7,1000", helper.selectFolderItems(3).get(0));
        assertEquals("Home  sweet", helper.selectAllFolderItemsForBackup().get(0).ItemNote);
        // With a string argument, selectItem looks items up by image name, and both items in
        // folder 3 have an empty one.
        assertEquals(id + ",3,,Home  sweet,47.6,-122.3,7,1000", helper.selectItem("").get(0));
        // The folder id is passed as text here.
        assertEquals(2, helper.getFolderItemsCount("3"));
    }

    @Test
    public void deleteByNameRemovesEveryPlaceOfThatName() {
        helper.insertItem(1, "1.jpg", "A", "0", "0", 0, "1");
        helper.insertItem(2, "1.jpg", "B", "0", "0", 0, "2");
        long other = helper.insertItem(2, "", "C", "0", "0", 0, "3");
        // Deleting by image name removes the matching items in both folder 1 and folder 2, while
        // item C, which has no image, stays.
        assertTrue(helper.deleteItem("1.jpg"));
        assertEquals(0, helper.selectItem("1.jpg").size());
        assertEquals(1, helper.selectItem((int) other).size());
        // Deleting by id works once; a second delete finds no row and returns false.
        assertTrue(helper.deleteItem((int) other));
        assertFalse(helper.deleteItem((int) other));
    }

    @Test
    public void restoreKeepsTheBackedUpIds() {
        // Both tables are emptied first, so the restored rows keep ids 42 and 77 and the seeded
        // folders are gone.
        helper.deleteAllFoldersForRestore();
        helper.deleteAllItemsForRestore();
        helper.insertFolderForRestore(new DataFolder("42,Cellar"));
        helper.insertFolderItemForRestore(new DataItems("77,42,7.jpg,Wine,1.5,2.5,3,1000"));
        // A second row with the same id is refused and the first stays.
        assertFalse(helper.insertFolderForRestore(new DataFolder(42, "Attic")));

        assertEquals(Arrays.asList("42,Cellar"), helper.selectAllFolders());
        assertEquals("77,42,7.jpg,Wine,1.5,2.5,3,1000", helper.selectItem(77).get(0));
        // The count of 1 shows that the item's folder id 42 links it to the restored folder.
        assertEquals("42,Cellar,1", helper.selectAllFoldersAndItemCounts().get(0));
    }

    @Test
    public void recordsRoundTripAndBadRecordsFail() {
        DataItems item = new DataItems(5, 2, "9.jpg", "Note", "1.25", "-3.5", 4, "123");
        // Parsing the string form gives back the same record, and Accuracy comes back as an
        // Integer.
        assertEquals(item.toString(), new DataItems(item.toString()).toString());
        assertEquals(Integer.valueOf(4), new DataItems(item.toString()).Accuracy);
        // A comma in the note can't shift the fields after it.
        item.ItemNote = "Home, sweet";
        assertEquals("1.25", new DataItems(item.toString()).Latitude);
        DataFolder folder = new DataFolder(3, "Car Keys");
        assertEquals("Car Keys", new DataFolder(folder.toString()).FolderName);

        // "x,Name" fails when the id is parsed as a number; "7" has no name field, so reading it
        // runs past the array.
        for (String bad : new String[]{"x,Name", "7"}) {
            try {
                new DataFolder(bad);
                throw new AssertionError(bad);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException expected) {
                // the record is refused
            }
        }
        // An empty date is dropped by split, so the record is short.
        try {
            // String.split drops trailing empty strings, so this record yields seven fields
            // instead of eight.
            new DataItems("5,2,,Note,1,2,3,");
            throw new AssertionError("short record");
        } catch (ArrayIndexOutOfBoundsException expected) {
            // the record is refused
        }
    }
}
