/*
 * Robolectric tests that drive the backup screen the way a user reaches it, through AppMain's
 * Backup button. They check both the files a backup writes and what a restore puts back. setUp
 * starts every test from TestSupport.freshDevice and a running launcher, and openBackup builds
 * AppBackup from the intent that the button started. The helpers read rows from the laid-out grid,
 * the snackbar text, the backup directories on disk and the stored places of folder 1. The tests
 * cover sort toggling, a full backup and restore of a place with its photo, restores that must
 * fail without touching data, photo placement by folder name, and deleting a backup.
 */
package com.velleren.whereisit;

import static com.velleren.whereisit.TestSupport.idle;
import static com.velleren.whereisit.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppBackupTest {
    /**
     * Kept as a controller so the restore test can pause and resume the launcher after returning
     * from the backup screen.
     */
    private ActivityController<AppMain> mainScreen;
    private AppMain main;
    private AppBackup backup;

    @Before
    public void setUp() {
        TestSupport.freshDevice();
        mainScreen = Robolectric.buildActivity(AppMain.class).setup();
        main = mainScreen.get();
    }

    private void openBackup() throws Exception {
        main.findViewById(R.id.buttonBackup).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The activity is built from the exact intent the launcher started, so it gets whatever
        // extras the button set.
        backup = Robolectric.buildActivity(AppBackup.class, intent).setup().get();
        idle();
    }

    private GridView grid() {
        return backup.findViewById(R.id.gridViewBackups);
    }

    private View row(int position) {
        // Grid children exist only after layout, so the screen is laid out before each child
        // lookup.
        TestSupport.layOut(backup);
        return grid().getChildAt(position);
    }

    private String rowName(int position) {
        return ((TextView) row(position).findViewById(R.id.textViewItemName)).getText().toString();
    }

    private String snackbar() {
        View bar = backup.findViewById(com.google.android.material.R.id.snackbar_text);
        // Gives an empty string while no snackbar is shown, so polling checks can call startsWith
        // before one appears.
        return bar == null ? "" : ((TextView) bar).getText().toString();
    }

    private File[] backups() {
        File[] folders = new File(AppShared.RootFolder + "backup").listFiles();
        // listFiles gives null when the backup directory is missing; an empty array keeps callers'
        // counting and indexing uniform.
        return folders == null ? new File[0] : folders;
    }

    private String[] places() {
        DataHelper helper = new DataHelper(main);
        try {
            // Folder 1 is where these tests put places; its stored rows are compared before and
            // after a restore.
            return helper.selectFolderItems(1).toArray(new String[0]);
        } finally {
            helper.CloseDatabase();
        }
    }

    @Test
    public void listsBackupsAndSortToggleReversesThem() throws Exception {
        // Two backup directories with different names, so a sort toggle visibly swaps them.
        new File(AppShared.RootFolder + "backup/2026-01-02-10-00-00").mkdirs();
        new File(AppShared.RootFolder + "backup/2026-03-04-10-00-00").mkdirs();
        openBackup();
        assertEquals(2, grid().getAdapter().getCount());
        String first = rowName(0);

        // One toggle must swap the two rows and a second must restore the first order.
        backup.findViewById(R.id.buttonSortList).performClick();
        assertEquals(first, rowName(1));
        assertNotEquals(first, rowName(0));
        backup.findViewById(R.id.buttonSortList).performClick();
        assertEquals(first, rowName(0));
    }

    @Test
    public void photoSurvivesBackupDeleteAndRestore() throws Exception {
        File photo = new File(AppShared.RootFolder + "My_Places/5000.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        byte[] bytes = Files.readAllBytes(photo.toPath());
        DataHelper helper = new DataHelper(main);
        // The stored photo name matches the file just written into My_Places, so the backup has a
        // photo to copy.
        helper.insertItem(1, "5000.jpg", "Home, sweet", "47.6", "-122.3", 5, "1772722440000");
        helper.CloseDatabase();
        String[] before = places();

        openBackup();
        backup.findViewById(R.id.buttonBackup).performClick();
        // The backup finishes asynchronously, so the test waits until the grid shows exactly one
        // backup before reading the directory.
        idleUntil(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 1);
        File made = backups()[0];
        assertTrue(new File(made, "folders.txt").exists());
        assertTrue(new File(made, "folderitems.txt").exists());
        assertArrayEquals(bytes, Files.readAllBytes(new File(made, "5000.jpg").toPath()));
        assertEquals(made.getName(), rowName(0));

        helper = new DataHelper(main);
        // Changes made after the backup that the restore must undo: the place and its photo are
        // removed and an extra folder is added.
        helper.deleteItem("5000.jpg");
        helper.insertFolder("Garden");
        helper.CloseDatabase();
        photo.delete();

        row(0).findViewById(R.id.buttonRestore).performClick();
        idleUntil(() -> snackbar().startsWith("Successfully restored"));
        assertEquals("Successfully restored.", snackbar());
        // The restored places must equal the rows saved before the backup, and the photo bytes
        // must match exactly.
        assertArrayEquals(before, places());
        assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
        assertTrue(AppShared.ReloadFolders);

        // Back on the folder list, the restored folders are listed again.
        mainScreen.pause().resume();
        ListView folders = main.findViewById(R.id.listViewFolders);
        // Nine rows means the folder set from the backup came back, so Garden, added afterwards,
        // is gone; row 2 is My Places with its one place.
        assertEquals(9, folders.getAdapter().getCount());
        assertEquals("My Places (1)", folders.getAdapter().getItem(2));
        // And the places screen finds the photo where it looks for it.
        shadowOf(folders).performItemClick(2);
        AppMaps maps = Robolectric.buildActivity(AppMaps.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView placesGrid = maps.findViewById(R.id.gridViewItems);
        idleUntil(() -> placesGrid.getAdapter() != null && placesGrid.getAdapter().getCount() == 1);
        View place = placesGrid.getAdapter().getView(0, null, placesGrid);
        ImageView image = place.findViewById(R.id.imageViewImage);
        // A width over 48 shows that the real photo was decoded, not the 48-pixel placeholder
        // shown for places without one.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 48);
        maps.finish();
    }

    @Test
    public void restoreWithoutFoldersFileFailsAndKeepsTheData() throws Exception {
        DataHelper helper = new DataHelper(main);
        helper.insertItem(1, "", "Home", "47.6", "-122.3", 5, "1772722440000");
        helper.CloseDatabase();
        String[] before = places();
        // An empty backup directory has no folders file, which restore must reject.
        File broken = new File(AppShared.RootFolder + "backup/2026-01-02-10-00-00");
        broken.mkdirs();
        openBackup();

        row(0).findViewById(R.id.buttonRestore).performClick();
        idleUntil(() -> snackbar().startsWith("Failed"));
        assertEquals("Failed to restore folders, please try again.", snackbar());
        assertArrayEquals(before, places());

        // A places file that can't be read back fails the same way.
        Files.write(new File(broken, "folders.txt").toPath(), "1,My Places\n".getBytes());
        // The places line has five comma fields, where the well-formed line in the next test has
        // eight.
        Files.write(new File(broken, "folderitems.txt").toPath(), "1,1,,Dock,47.6\n".getBytes());
        row(0).findViewById(R.id.buttonRestore).performClick();
        // The snackbar already shows the same failure text from the first attempt, so the test
        // waits for the latest dialog to close instead.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Failed to restore folders, please try again.", snackbar());
        assertArrayEquals(before, places());
    }

    @Test
    public void restorePutsAPhotoInItsFolderWhateverTheFolderId() throws Exception {
        File saved = new File(AppShared.RootFolder + "backup/2026-01-02-10-00-00");
        saved.mkdirs();
        // Folder id 300 is not one a fresh device uses; the photo must still land in the directory
        // named from Boat Trips with the space turned into an underscore.
        Files.write(new File(saved, "folders.txt").toPath(), "300,Boat Trips\n".getBytes());
        Files.write(new File(saved, "folderitems.txt").toPath(), "1,300,6000.jpg,Dock,47.6,-122.3,5,1772722440000\n".getBytes());
        Files.write(new File(saved, "6000.jpg").toPath(), new byte[] {1, 2, 3});
        openBackup();

        row(0).findViewById(R.id.buttonRestore).performClick();
        idleUntil(() -> snackbar().startsWith("Successfully restored"));
        assertTrue(new File(AppShared.RootFolder + "Boat_Trips/6000.jpg").exists());
    }

    @Test
    public void deleteRemovesTheBackup() throws Exception {
        File old = new File(AppShared.RootFolder + "backup/2026-01-02-10-00-00");
        old.mkdirs();
        new File(old, "folders.txt").createNewFile();
        openBackup();

        // Delete must remove the whole backup directory, files included, and leave the grid empty.
        row(0).findViewById(R.id.imageButtonDelete).performClick();
        idleUntil(() -> grid().getAdapter().getCount() == 0);
        assertFalse(old.exists());
        assertEquals(0, grid().getAdapter().getCount());
    }
}
