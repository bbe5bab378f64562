/*
 * Checks the launcher's first start on a fresh device. The test checks the nine default folders in
 * list order, each with zero places, and the directories made under AppShared.RootFolder. It also
 * checks the intents started by tapping a folder and the Backup button.
 */
package com.velleren.whereisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.velleren.whereisit.util.AppShared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppMainTest {
    @Before
    public void setUp() {
        TestSupport.freshDevice();
    }

    @Test
    public void firstStartListsTheNineFoldersEmptyAndMakesTheAppFolders() {
        AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();

        ListView list = main.findViewById(R.id.listViewFolders);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            shown.add(list.getAdapter().getItem(i).toString());
        assertEquals(Arrays.asList("Family (0)", "Friend (0)", "My Places (0)", "My Stuffs (0)", "Others (0)",
                "Play (0)", "School (0)", "Travel (0)", "Work (0)"), shown);
        // Folder directories use the folder name with spaces replaced by underscores, as My_Places
        // shows.
        for (String folder : new String[]{"backup", "thumb", "temp", "images", "My_Places", "Others"})
            assertTrue(folder, new File(AppShared.RootFolder + folder).isDirectory());

        shadowOf(list).performItemClick(2);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AppMaps.class.getName(), next.getComponent().getClassName());
        // Row 2, My Places, must carry folder id 1; the default of -1 would reveal a missing
        // extra.
        assertEquals(1, next.getIntExtra("FOLDERID", -1));

        main.findViewById(R.id.buttonBackup).performClick();
        assertEquals(AppBackup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
