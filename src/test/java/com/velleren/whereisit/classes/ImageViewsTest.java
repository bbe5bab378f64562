/*
 * Checks the image classes against real files written into the app's images folder: preview
 * scaling, saving an adjusted bitmap, the icon chosen for each file type, thumbnail creation and a
 * grid measured inside a ScrollView. setUp fills AppShared's context and resources and creates the
 * app folders before any file is written. heldOpen checks file handles by reading the Linux
 * /proc/self/fd links, which requires a host that has /proc.
 */
package com.velleren.whereisit.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;

import com.velleren.whereisit.R;
import com.velleren.whereisit.util.AppShared;
import com.velleren.whereisit.util.GeneralHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ImageViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File folder;

    @Before
    public void setUp() {
        AppShared.gContext = context;
        AppShared.gResources = context.getResources();
        GeneralHelper.CheckAndCreateAppFolders();
        // RootFolder is joined to "images" with no separator added, so RootFolder has to end with
        // one.
        folder = new File(AppShared.RootFolder + "images");
    }

    private File image(String name, int width, int height) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Every file written here holds PNG data, whatever its extension says.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private int shownIcon(File file) {
        MyImageView2 view = new MyImageView2(context, file, true, 0, 48, 48);
        // Robolectric records which resource a bitmap was decoded from, so the icon's resource id
        // can be read back off the shown drawable.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /** Whether this process still holds the file, or a file in the folder, open. */
    private static boolean heldOpen(File file) throws IOException {
        // toRealPath resolves links, so the path matches the targets read from /proc, and it
        // throws if the file does not exist.
        Path path = file.toPath().toRealPath();
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            try {
                // Path.startsWith compares whole name elements, so a folder also matches
                // descriptors for files inside it.
                if (Files.readSymbolicLink(descriptor.toPath()).startsWith(path))
                    return true;
            } catch (IOException gone) {
                // closed meanwhile
            }
        }
        return false;
    }

    @Test
    public void previewKeepsTheAspectRatio() throws Exception {
        // The longer side is scaled to size: 400 x 100 becomes size x size/4, 100 x 200 becomes
        // size/2 x size, and 50 x 50 becomes size x size.
        int size = GeneralHelper.GetImagePreviewHeight();
        Bitmap wide = new ImageInfo(1, image("wide.png", 400, 100).getPath()).GetThumbForPreview();
        assertEquals(size, wide.getWidth());
        assertEquals(size / 4, wide.getHeight());
        Bitmap tall = new ImageInfo(2, image("tall.png", 100, 200).getPath()).GetThumbForPreview();
        assertEquals(size / 2, tall.getWidth());
        assertEquals(size, tall.getHeight());
        Bitmap square = new ImageInfo(3, image("square.png", 50, 50).getPath()).GetThumbForPreview();
        assertEquals(size, square.getWidth());
        assertEquals(size, square.getHeight());
    }

    @Test
    public void adjustedBitmapIsSavedToTheFile() throws Exception {
        File file = image("edit.jpg", 10, 10);
        // The file is removed, so the dimensions read back can only come from what
        // SetBitmapAdjusted writes.
        file.delete();
        ImageInfo info = new ImageInfo(4, file.getPath());
        info.SetBitmapAdjusted(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), true);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the width and height, without decoding the pixels.
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals(30, bounds.outWidth);
        assertEquals(20, bounds.outHeight);
        // The file must not still be open once the save has finished.
        assertFalse(heldOpen(file));
    }

    @Test
    public void iconFollowsTheFileType() throws Exception {
        // "a.PDF" expects the pdf icon, so the extension is matched without regard to case.
        String[][] cases = {{"a.PDF", String.valueOf(R.drawable.ic_menu_list_pdf)},
                {"b.zip", String.valueOf(R.drawable.ic_menu_list_zip)},
                {"c.xls", String.valueOf(R.drawable.ic_menu_list_xls)},
                {"d.gpx", String.valueOf(R.mipmap.ic_action_place)},
                {"e.txt", String.valueOf(R.drawable.ic_menu_list_txt)},
                {"f.mp4", String.valueOf(R.mipmap.ic_action_video)},
                {"g.jpg", String.valueOf(R.mipmap.ic_action_picture)},
                {"h.bin", String.valueOf(R.drawable.ic_menu_list_unknown)}};
        for (String[] each : cases) {
            File file = new File(folder, each[0]);
            file.createNewFile();
            assertEquals(each[0], Integer.parseInt(each[1]), shownIcon(file));
        }
        // A folder gets the collection icon, while a missing file gets the unknown icon even with
        // a .pdf name.
        assertEquals(R.drawable.ic_action_collection, shownIcon(folder));
        assertEquals(R.drawable.ic_menu_list_unknown, shownIcon(new File(folder, "missing.pdf")));
    }

    @Test
    public void imageGetsAThumbnailFile() throws Exception {
        File photo = image("Photo.PNG", 400, 300);
        // No thumbnail exists before the view is built; it appears only after the main looper has
        // run for 100 ms.
        assertFalse(GeneralHelper.ThumbExists(photo));
        MyImageView2 view = new MyImageView2(context, photo, false, 0, 120, 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(GeneralHelper.ThumbExists(photo));
        assertFalse(heldOpen(new File(AppShared.RootFolder + "thumb")));
        // The shown bitmap is 200 wide, neither the source's 400 nor the view's 120.
        assertEquals(200, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void extendedGridLaysOutEveryRowInsideAScrollView() {
        ScrollView scroll = new ScrollView(context);
        MyGridViewExtended grid = new MyGridViewExtended(context);
        grid.setNumColumns(1);
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Collections.nCopies(40, "row")));
        scroll.addView(grid);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 300, 200);
        // All 40 rows exist as children and the grid is taller than the 200 px viewport, so the
        // grid was measured to its full height rather than only the visible rows.
        assertEquals(40, grid.getChildCount());
        assertTrue(grid.getMeasuredHeight() > 200);
    }
}
