/*
 * Starts the app and keeps the folder list current. onCreate first points the AppShared globals at
 * this activity, makes the app folders and data folders, wires the folder list and the Backup
 * button, and then loads the folders from the database. loadFolders keeps mFolderIds parallel to
 * the displayed rows, so a tapped position maps to the folder id sent to AppMaps as FOLDERID.
 * onResume resets the globals each time the screen returns. It reloads the list only when another
 * screen has set AppShared.ReloadFolders.
 */
package com.velleren.whereisit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velleren.whereisit.classes.DataHelper;
import com.velleren.whereisit.util.AppShared;
import com.velleren.whereisit.util.GeneralHelper;

import java.util.ArrayList;

/**
 * The launcher: makes the app folders, then lists the folders with their place counts. A folder
 * opens AppMaps for it; the Backup button opens AppBackup.
 */
public class AppMain extends AppCompatActivity {
    private ListView listViewFolders;
    /**
     * Folder ids in the same order as the list rows; rebuilt together with the names on every
     * load.
     */
    private ArrayList<Integer> mFolderIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_main);
        prepareGlobalProperties();
        GeneralHelper.CheckAndCreateAppFolders();
        GeneralHelper.InitializeAppDataFolders(this, null);

        listViewFolders = (ListView) findViewById(R.id.listViewFolders);
        listViewFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AppMain.this, AppMaps.class);
                // The row position indexes mFolderIds directly; this works only because both lists
                // are filled in the same loop.
                intent.putExtra("FOLDERID", mFolderIds.get(position).intValue());
                startActivity(intent);
            }
        });
        Button buttonBackup = (Button) findViewById(R.id.buttonBackup);
        buttonBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AppMain.this, AppBackup.class));
            }
        });
        loadFolders();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens write the same globals (AppFileExplorer sets gResources), so they are
        // pointed back at this activity every time it returns.
        prepareGlobalProperties();
        // Set by the other screens when places or folders change.
        if (AppShared.ReloadFolders) {
            // The flag is cleared before reloading, so each change causes one reload.
            AppShared.ReloadFolders = false;
            loadFolders();
        }
    }

    private void prepareGlobalProperties() {
        AppShared.gActivity = this;
        AppShared.gContext = this;
        AppShared.gResources = getResources();
        AppShared.gDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private void loadFolders() {
        ArrayList<String> names = new ArrayList<>();
        // Cleared rather than replaced, because the click listener holds no copy and reads this
        // same list.
        mFolderIds.clear();
        DataHelper helper = new DataHelper(this);
        try {
            // Each record is "id,name,count".
            for (String record : helper.selectAllFoldersAndItemCounts()) {
                // Example: the record 1,My Places,0 gives id 1 and the row text My Places (0).
                String[] values = record.split(",");
                mFolderIds.add(Integer.parseInt(values[0]));
                names.add(values[1] + " (" + values[2] + ")");
            }
        } finally {
            // Closed in finally, so a record that fails to parse does not leave the database open;
            // the exception still propagates.
            helper.CloseDatabase();
        }
        listViewFolders.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
