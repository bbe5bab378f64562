/*
 * Builds a scrollable list of one folder's subfolders and images and lets the user walk the tree
 * until a file is tapped. onCreate wires the row and Up listeners, then calls openFolder with the
 * start path. openFolder is the only place that changes mFiles, the shared FvCurrentFolder and
 * FvParentFolder fields, the path label and the adapter, and it changes them all together. The
 * click listener and FilesAdapter both index mFiles by row position, so they stay in step with the
 * list. The caller reads the chosen path from AppShared.SelectedFilePath after RESULT_OK, because
 * no data intent is returned.
 */
package com.velleren.whereisit;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velleren.whereisit.classes.MyImageView2;
import com.velleren.whereisit.util.AppShared;
import com.velleren.whereisit.util.GeneralHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Picks one image. Opens at the STARTFOLDER extra and lists its subfolders and images; a folder
 * opens, Up goes to the parent, and an image is handed back in AppShared.SelectedFilePath with
 * RESULT_OK.
 */
public class AppFileExplorer extends AppCompatActivity {
    private TextView textViewPath;
    private ListView listViewFiles;
    /**
     * Entries of the folder now shown, in list order; replaced only together with a new adapter,
     * so a row position always indexes the array that row was built from.
     */
    private File[] mFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_file_explorer);
        AppShared.gResources = getResources();

        textViewPath = (TextView) findViewById(R.id.textViewItemPath);
        listViewFiles = (ListView) findViewById(R.id.listViewFiles);
        listViewFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = mFiles[position];
                if (file.isDirectory()) {
                    openFolder(file.getAbsolutePath());
                } else {
                    // The path goes back through the shared field; setResult carries only the
                    // code.
                    AppShared.SelectedFilePath = file.getAbsolutePath();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        Button buttonUp = (Button) findViewById(R.id.buttonFolderUp);
        buttonUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FvParentFolder is written by every successful openFolder; at the filesystem root
                // it equals the current folder, so Up just reloads the same listing.
                openFolder(AppShared.FvParentFolder);
            }
        });

        String startFolder = getIntent().getStringExtra("STARTFOLDER");
        // Without the STARTFOLDER extra the listing opens at the app's RootFolder.
        openFolder(startFolder != null ? startFolder : AppShared.RootFolder);
    }

    private void openFolder(String path) {
        File folder = new File(path);
        File[] files = folder.listFiles(AppShared.ImageListFilter);
        // listFiles returns null when the path is not a readable directory; returning here leaves
        // the previous listing, label and shared folder fields as they were.
        if (files == null)
            return;
        // Folders first, then files, each by name.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                // Example: a folder b, a file A.jpg and a folder a sort as a, b, A.jpg, because
                // directory status is compared first and names only within a group, ignoring case.
                if (file1.isDirectory() != file2.isDirectory())
                    return file1.isDirectory() ? -1 : 1;
                return file1.getName().compareToIgnoreCase(file2.getName());
            }
        });
        mFiles = files;
        AppShared.FvCurrentFolder = folder.getAbsolutePath();
        File parent = folder.getParentFile();
        // A root folder has no parent, so Up is made to stay where it is.
        AppShared.FvParentFolder = parent != null ? parent.getAbsolutePath() : AppShared.FvCurrentFolder;
        textViewPath.setText(AppShared.FvCurrentFolder);
        // A fresh adapter is set instead of notifying the old one, so the list is rebuilt from the
        // new array.
        listViewFiles.setAdapter(new FilesAdapter());
    }

    /**
     * Reads mFiles on every call, so it always describes the array that openFolder last stored;
     * the row id is just the position.
     */
    private class FilesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFiles.length;
        }

        @Override
        public File getItem(int position) {
            return mFiles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // MyImageView2 is bound to one file when it is made, so each row is built anew.
            int size = GeneralHelper.GetDisplayPixel(AppFileExplorer.this, 48);
            LinearLayout row = new LinearLayout(AppFileExplorer.this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(new MyImageView2(AppFileExplorer.this, mFiles[position], false, 0, size, size),
                    new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(AppFileExplorer.this);
            name.setPadding(size / 4, 0, 0, 0);
            name.setText(mFiles[position].getName());
            row.addView(name);
            return row;
        }
    }
}
