/*
 * Backs up the app's folder and item records plus their image files into a time-stamped subfolder
 * of the backup directory, lists the existing backups in a grid, and restores or deletes a chosen
 * one. Button clicks start AsyncTasks that do the file and database work in doInBackground and
 * report in onPostExecute through the BackupEvent callback, which shows a Snackbar and reloads the
 * list where needed. Backup and restore share the lists mDataFolders and mItemValues. Backup fills
 * them from the database and writes one record per line; restore refills them from those text
 * files, empties the tables, reinserts the rows and copies the images back. Many fields are static
 * and are set in onCreate, so the tasks and the adapter reach the views through them, and they
 * also rely on AppShared.gContext and AppShared.gActivity for dialogs, UI-thread posting and
 * inflation.
 */
package com.velleren.whereisit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velleren.whereisit.classes.DataFolder;
import com.velleren.whereisit.classes.DataHelper;
import com.velleren.whereisit.classes.DataItems;
import com.velleren.whereisit.util.AdService;
import com.velleren.whereisit.util.AppShared;
import com.velleren.whereisit.util.GeneralHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Screen that owns the backup list and runs the backup, restore and delete tasks.
 */
public class AppBackup extends AppCompatActivity {

    /**
     * Root folder that holds every backup, one subfolder per backup. It is read when listing, and
     * CreateBackupFolder builds the same path by concatenation.
     */
    private static final String mBackupFolder = AppShared.RootFolder + "backup/";
    private static String mCurrentFolder = AppShared.RootFolder + "backup/";
    private static String mParentFolder = AppShared.RootFolder;

    private static Context mContext;
    private static Activity mActivity;

    public static ProgressDialog mProgress;

    /**
     * Set once in prepareApp. Each task's onPostExecute checks it for null before reporting.
     */
    private static BackupEvent mBackupEvent;

    private static ScrollView scrollViewBackup;
    private static LinearLayout layoutMain;
    private static Button buttonBackup;
    private static GridView gridViewRestore;
    private static BackupItemsAdapter mItemsAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_backup);

        // These statics are what the tasks, the adapter and the progress dialogs use to reach this
        // activity.
        mContext = this;

        mActivity = this;
        AppShared.gContext = this;
        AppShared.gResources = getResources();

        // Makes sure the app's folders exist before the list is loaded or a backup writes into
        // them.
        GeneralHelper.CheckAndCreateAppFolders();

        prepareApp();
        loadAd();
    }

    private static Button buttonSort;
    private static File[] mBackupFolders;
    /**
     * Sort direction for the backup list: 0 is ascending by lower-cased name, and any other value
     * is descending. Backup names follow yyyy-MM-dd-HH-mm-ss, so descending puts the newest backup
     * first.
     */
    private static int mSort = 0;
    private void prepareApp(){
        try {
            layoutMain = (LinearLayout) findViewById(R.id.layoutBackupMain);
            buttonBackup = (Button) findViewById(R.id.buttonBackup);
            buttonSort = (Button) findViewById(R.id.buttonSortList);
            gridViewRestore = (GridView) findViewById(R.id.gridViewBackups);
            scrollViewBackup = (ScrollView) findViewById(R.id.scrollViewBackup);
            // This listener fires on every layout pass, so the scroll view jumps back to the top
            // whenever the layout changes, for example after a new adapter is set.
            scrollViewBackup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollViewBackup.fullScroll(View.FOCUS_UP);
                }
            });

            mBackupEvent = new BackupEvent() {
                @Override
                public void BackupFinished(boolean success) {
                    if (success) {
                        Snackbar.make(layoutMain, "Backup successfully finished.", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(layoutMain, "Failed to backup, please try again.", Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void BackupFinished(String folder) {
                    if (folder != null && folder.length() > 0) {
                        Snackbar.make(layoutMain, "Folders saved at " + folder, Snackbar.LENGTH_LONG).show();
                        mSort = 1;
                        loadBackupList();
                    } else {
                        Snackbar.make(layoutMain, "Failed to backup, please try again.", Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void BackupListReady(File[] folders) {
                    displayBackupList(folders);
                }

                @Override
                public void BackupFolderDeleteResult(boolean success) {
                    if (success) {
                        Snackbar.make(layoutMain, "Successfully removed.", Snackbar.LENGTH_LONG).show();
                        // Reloads the list from disk so the removed backup disappears from the
                        // grid.
                        loadBackupList();
                    } else {
                        Snackbar.make(layoutMain, "Failed to remove folder, please try again.", Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void RestoreFoldersResult(boolean success) {
                    if (success) {
                        // Raises the shared reload flag so that the restored data is visible
                        // beyond this screen.
                        AppShared.ReloadFolders = true;
                        Snackbar.make(layoutMain, "Successfully restored.", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(layoutMain, "Failed to restore folders, please try again.", Snackbar.LENGTH_LONG).show();
                    }
                }
            };

////////////////////////////////////////////////////////////////////////////////////////////
            buttonBackup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionBackup();
                }
            });

            buttonSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionSort();
                }
            });

////////////////////////////////////////////////////////////////////////////////////////////////
            loadBackupList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //region >>>>> Backup list <<<<<
    private void loadBackupList(){
        try
        {
            // Listing runs on a background thread, and the result comes back through
            // BackupListReady, which leads to displayBackupList.
            new LoadBackupFoldersTask().execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void sortBackupList(File[] files) {
        try{
            // A null or empty array is left alone. Otherwise the array is sorted in place, so the
            // caller's array itself is reordered.
            if(files == null || files.length < 1){ return; }
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    // Names are compared in lower case. For "b" and "A", mode 0 compares "b" with
                    // "a" and places "A" first, while mode 1 swaps the arguments and places "b"
                    // first.
                    if (mSort == 0) {
                        return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
                    } else {
                        return file2.getName().toLowerCase().compareTo(file1.getName().toLowerCase());
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void displayBackupList(File[] folders){
        try{
            // Keeps the array so ActionSort can sort it again without listing the folder a second
            // time.
            mBackupFolders = folders;
            sortBackupList(mBackupFolders);
            mItemsAdapter = new BackupItemsAdapter(mBackupFolders);
            gridViewRestore.setAdapter(mItemsAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs even if setting the adapter throws, so the view always ends up at the top.
            scrollViewBackup.fullScroll(View.FOCUS_UP);
        }
    }

    private void ActionSort(){
        try{
            // With nothing listed, the direction is not flipped, so mSort keeps its value until
            // the next list arrives.
            if (mBackupFolders == null || mBackupFolders.length < 1) return;
            if (mSort == 0) mSort = 1;
            else mSort = 0;
            sortBackupList(mBackupFolders);
            // A new adapter is built over the same re-sorted array, which makes the grid rebuild
            // every row.
            mItemsAdapter = new BackupItemsAdapter(mBackupFolders);
            gridViewRestore.setAdapter(mItemsAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void ActionBackup(){
        try
        {
            new BackupFoldersTask().execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void ActionRestore(File folder){
        try
        {
            new RestoreFoldersTask().execute(folder);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void ActionDeleteBackupItem(File folder){
        try
        {
            new DeleteBackupFolderTask().execute(folder);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //endregion

    //region >>>>> Backup <<<<<
    private static String mBackupFolderNew = "";
    private String CreateBackupFolder(){
        try {
            // Each failure returns "", and BackupFoldersTask treats any string shorter than 1
            // character as a failed backup.
            if(!GeneralHelper.CheckAndCreateSubFolder(AppShared.RootFolder, "backup")){ return ""; }
            // The folder name is the current local time at one-second resolution, in a format
            // whose text order matches time order.
            String folderName = DateFormat.format("yyyy-MM-dd-HH-mm-ss", new java.util.Date()).toString();
            folderName = folderName.replace(" ", "-");
            if(!GeneralHelper.CheckAndCreateSubFolder(AppShared.RootFolder + "backup", folderName)){ return ""; }
            // The stored path has no trailing slash, so the writers append "/" before each file
            // name.
            mBackupFolderNew =  AppShared.RootFolder + "backup/" + folderName;
            return mBackupFolderNew;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Shared by backup and restore. Backup fills these lists from the database, and restore fills
     * them from folders.txt and folderitems.txt before writing them back.
     */
    private ArrayList<DataFolder> mDataFolders = null;
    private ArrayList<DataItems> mItemValues = null;
    private boolean BackupDatabase(String backupFolder){
        boolean result = false;
        DataHelper _dbHelper = new DataHelper(AppShared.gContext);
        try{
            // Both lists are read before any file is written. A null list skips its file, so a
            // backup can lack folderitems.txt, which restore accepts, but it cannot lack
            // folders.txt.
            mDataFolders = _dbHelper.selectAllFoldersForBackup();
            mItemValues = _dbHelper.selectAllFolderItemsForBackup();
            if (mDataFolders != null) {
                String backupFile = backupFolder + "/folders.txt";
                boolean backupOk = SaveFolderToFile(new File(backupFile));
                if (!backupOk) {return result;}
            }

            if (mItemValues != null) {
                String backupFile = backupFolder + "/folderitems.txt";
                boolean backupOk = SaveItemValuesToFile(new File(backupFile));
                if(!backupOk){ return result; }
            }
            result = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
            _dbHelper.CloseDatabase();
            return result;
        }
    }
    public boolean SaveFolderToFile(File file) {
        // Writes one record per line from DataFolder.toString(). Restore hands each non-empty line
        // to new DataFolder(line), so the two formats must match. Both directions use the platform
        // default charset.
        try (BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(file))) {
            for(DataFolder data : mDataFolders) {
                String toWrite = data.toString() + "\n";
                writer.write(toWrite.getBytes());
            }

            writer.flush();

            return  true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    public boolean SaveItemValuesToFile(File file) {
        // Same layout as the folders file, but for item rows, which restore parses with new
        // DataItems(line).
        try (BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(file))) {
            for(DataItems data : mItemValues) {
                String toWrite = data.toString() + "\n";
                writer.write(toWrite.getBytes());
            }

            writer.flush();

            return  true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    /**
     * Creates one subfolder per stored folder name under the backup root. It needs mDataFolders to
     * be filled first.
     */
    private void CreateBackupSubFolders(){
        try {
            String path = mBackupFolder + (mBackupFolder.endsWith("/") ? "" : "/");
            for(DataFolder folder : mDataFolders) {
                GeneralHelper.CheckAndCreateSubFolder(path, folder.FolderName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Copies each named item's image from RootFolder/<folder name>/<ItemName> straight into the
     * backup folder, with no per-folder subdirectories. Items with an empty or null name are
     * skipped. It must run after BackupDatabase, because GetFolderName reads mDataFolders.
     */
    private boolean BackupImages(String backupFolder){
        boolean result = false;
        try {
            if (mItemValues != null) {
                for (DataItems item : mItemValues) {
                    if (item.ItemName == null || item.ItemName.length() <= 0) {continue;}
                    String toPath = backupFolder + "/" + item.ItemName;
                    // The source folder name is the stored FolderName with spaces turned to
                    // underscores, e.g. "Car Keys" becomes "Car_Keys". An unmatched
                    // FolderID gives "", so the path falls back to RootFolder + "/" + ItemName.
                    String fromPath = AppShared.RootFolder + GetFolderName(item.FolderID) + "/" + item.ItemName;
                    File fileRef = new File(toPath);
                    GeneralHelper.CopyFile(new File(fromPath), fileRef);
                }
            }

            result = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Linear search over mDataFolders in which the first matching FolderID wins. Integer.equals
     * compares values, so boxed IDs above the small-integer cache still match. If mDataFolders is
     * null, the exception is caught and "" is returned.
     */
    private String GetFolderName(Integer folderID){
        String result = "";
        try {
            for(DataFolder folder : mDataFolders) {
                if(folder.FolderID.equals(folderID)){
                    result = folder.FolderName;
                    // The case is kept, as the places screen keeps it for the folder's photos.
                    result = result.replace(" ", "_");
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * The progress message is changed from doInBackground, so the update is posted to the UI
     * thread through AppShared.gActivity.
     */
    private static void ChangeProgressMessage(final ProgressDialog progress, final String message){
        try {
            AppShared.gActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.setMessage(message);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set by RestoreFoldersTask before CheckAndLoadBackupFiles and RestoreImages read the path.
     */
    private static File mBackupFolderRestore;
    private static String mBackupFolderRestorePath = "";
    private boolean CheckAndLoadBackupFiles(){
        boolean result = false;
        try {
            // getAbsolutePath normally has no trailing slash, so "/" is added. For example,
            // ".../backup/X" becomes ".../backup/X/folders.txt".
            String filePath = mBackupFolderRestorePath + (mBackupFolderRestorePath.endsWith("/") ? "" : "/") + "folders.txt";
            File file = new File(filePath);
            // A missing or unreadable folders.txt stops the restore here, before
            // RemoveCurrentValues empties any table.
            if(!file.exists()){ return result; }
            boolean folderOk = LoadFoldersDataFromFile(file);
            if(!folderOk){ return result; }

            filePath = mBackupFolderRestorePath + (mBackupFolderRestorePath.endsWith("/")?"":"/") + "folderitems.txt";
            file = new File(filePath);
            // The items file is optional, but if it is present it has to parse completely.
            if(file.exists()){
                boolean itemsOk = LoadItemValuesFromFile(file);
                if(!itemsOk){ return result; }
            }
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        } finally {
            return  result;
        }
    }

    private boolean LoadFoldersDataFromFile(File file) {
        boolean result = false;
        try {
            // The list is reused and cleared, so a second restore does not append to the rows of
            // an earlier one.
            if(mDataFolders == null){
                mDataFolders = new ArrayList<>();
            } else {
                mDataFolders.clear();
            }

            // Closing the reader at the end of the try block also closes this wrapped stream.
            FileInputStream fis = new FileInputStream(file);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
                String line = "";
                while ((line = reader.readLine()) != null)
                {
                    if (line == null || line.length() <= 0)
                        continue;
                    // A line that cannot be parsed throws, which leaves result false, so the
                    // restore stops before the database is touched.
                    DataFolder data = new DataFolder(line);
                    mDataFolders.add(data);
                }
            }
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private boolean LoadItemValuesFromFile(File file) {
        boolean result = false;
        try {
            if(mItemValues == null){
                mItemValues = new ArrayList<>();
            } else {
                mItemValues.clear();
            }

            FileInputStream fis = new FileInputStream(file);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
                String line = "";
                while ((line = reader.readLine()) != null)
                {
                    if (line == null || line.length() <= 0)
                        continue;
                    // Each non-empty line becomes one DataItems row, built from the text written
                    // by SaveItemValuesToFile.
                    DataItems data = new DataItems(line);
                    mItemValues.add(data);
                }
            }
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * The && short-circuits, so items are deleted only if the folder delete succeeded. Any
     * exception gives false, which ends the restore before anything is inserted.
     */
    private boolean RemoveCurrentValues() {
        boolean result = false;
        DataHelper _dbHelper = new DataHelper(AppShared.gContext);
        try{
            result = _dbHelper.deleteAllFoldersForRestore() && _dbHelper.deleteAllItemsForRestore();
        }
        catch (Exception ex)
        {
            result = false;
        }
        finally {
            _dbHelper.CloseDatabase();
        }
        return result;
    }

    private boolean RestoreDatabase(){
        boolean result = false;
        // Uses its own helper, opened and closed here, separate from the one RemoveCurrentValues
        // used.
        DataHelper _dbHelper = new DataHelper(AppShared.gContext);
        try{
            // Folders are inserted before their items. A row that fails is passed over, so the
            // rest still goes in, and the restore reports the failure.
            boolean inserted = true;
            if (mDataFolders != null) {
                for (DataFolder data : mDataFolders) {
                    inserted &= _dbHelper.insertFolderForRestore(data);
                }
            }

            if (mItemValues != null) {
                for (DataItems item : mItemValues) {
                    inserted &= _dbHelper.insertFolderItemForRestore(item);
                }
            }
            // The combined flag is true only if every single insert returned true.
            result = inserted;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            result = false;
        }
        finally {
            _dbHelper.CloseDatabase();
        }
        return result;
    }

    /**
     * For each named item, it creates the target folder if needed and replaces any existing file
     * with the copy from the flat backup folder. mkdir creates a single level, so RootFolder must
     * already exist.
     */
    private boolean RestoreImages(){
        boolean result = false;
        try {
            if (mItemValues != null) {
                for (DataItems item : mItemValues) {
                    if (item.ItemName == null || item.ItemName.length() < 1) {continue;}
                    String fromPath = mBackupFolderRestorePath + (mBackupFolderRestorePath.endsWith("/") ? "" : "/") + item.ItemName;
                    // GetFolderName maps the restored FolderID to the same underscored folder name
                    // that BackupImages used when the image was saved.
                    String toPath = AppShared.RootFolder + GetFolderName(item.FolderID) + "/" + item.ItemName;
                    String toFolder = AppShared.RootFolder + GetFolderName(item.FolderID) + "/";
                    File folder = new File(toFolder);
                    if(!folder.exists()){
                        folder.mkdir();
                    }
                    File fileRef = new File(fromPath);
                    File fileNew = new File(toPath);
                    if(fileNew.exists()){
                        fileNew.delete();
                    }
                    GeneralHelper.CopyFile(fileRef, fileNew);
                }
            }

            result = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            result = true;
        }
        finally {
            return result;
        }
    }

    //region >>>>>>>>>>>>>>>>>>>>> Async Tasks classes
    private static class LoadBackupFoldersTask extends AsyncTask<Void, Void, File[]> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is shown on the shared context and dismissed in onPostExecute after the
            // callback has run.
            progressDialog = ProgressDialog.show(AppShared.gContext, null, "Loading...");
        }

        @Override
        protected File[] doInBackground(Void... params) {
            File[] result = null;
            try {
                File directory = new File(mBackupFolder);
                // listFiles returns null when the path is not a readable directory, which gives
                // the same null result as an empty folder.
                File[] folders = directory.listFiles();
                if(folders != null && folders.length > 0){
                    result = folders;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(File[] result) {
            if(mBackupEvent != null){
                mBackupEvent.BackupListReady(result);
            }

            progressDialog.dismiss();
        }
    }

    /**
     * The steps run in order: create the time-stamped folder, write the two record files, then
     * copy the images. If any step fails, the result is null and a failure Snackbar is shown. On
     * success the folder path is returned.
     */
    private class BackupFoldersTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AppShared.gContext, null, "Saving...");
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                mBackupFolderNew = CreateBackupFolder();

                // An empty path from CreateBackupFolder skips both steps, so the result stays
                // null.
                if(mBackupFolderNew != null && mBackupFolderNew.length() >= 1){
                    boolean backupOk = BackupDatabase(mBackupFolderNew);
                    if(!backupOk){ return result; }
                    backupOk = BackupImages(mBackupFolderNew);
                    if(!backupOk){ return result; }
                    result = mBackupFolderNew;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if(mBackupEvent != null){
                mBackupEvent.BackupFinished(result);
            }

            progressDialog.dismiss();
        }
    }

    /**
     * The steps run in order: parse the backup files, empty the tables, insert the parsed rows,
     * then copy the images. Because parsing comes first, a backup that cannot be read never clears
     * the current data.
     */
    private class RestoreFoldersTask extends AsyncTask<File, Void, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AppShared.gContext, null, "Restoring...");
        }

        @Override
        protected Boolean doInBackground(File... params) {
            Boolean result = false;
            try {
                // ActionRestore passes exactly one folder, and it must exist.
                File backupFolder = params[0];

                if(backupFolder == null || !backupFolder.exists()){
                    return result;
                }
                mBackupFolderRestore = backupFolder;
                mBackupFolderRestorePath = backupFolder.getAbsolutePath();

                // Each stage changes the dialog text before it starts, so the user can see which
                // step is running.
                ChangeProgressMessage(progressDialog, "Checking files...");
                boolean backupOk = CheckAndLoadBackupFiles();
                if(!backupOk){ return result; }

                ChangeProgressMessage(progressDialog, "Removing current folders...");
                backupOk = RemoveCurrentValues();
                if(!backupOk){ return result; }

                ChangeProgressMessage(progressDialog, "Restoring folders...");
                backupOk = RestoreDatabase();
                if(!backupOk){ return result; }

                ChangeProgressMessage(progressDialog, "Restoring images...");
                backupOk = RestoreImages();
                if(!backupOk){ return result; }
                result = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(mBackupEvent != null){
                mBackupEvent.RestoreFoldersResult(result);
            }

            progressDialog.dismiss();
        }
    }

    /**
     * Deletes each readable plain file directly inside the backup folder, then the folder itself.
     * Subdirectories are not descended into.
     */
    private class DeleteBackupFolderTask extends AsyncTask<File, Void, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AppShared.gContext, null, "Removing...");
        }

        @Override
        protected Boolean doInBackground(File... params) {
            Boolean result = false;
            try {
                File folder = params[0];
                File[] files = folder.listFiles();
                if(files != null && files.length > 0){
                    for(File file : files){
                        if (file.canRead() && file.isFile()) {
                            try {
                                file.delete();
                            } catch (Exception ex2) {}
                        }
                    }
                }

                folder.delete();
                result = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(mBackupEvent != null){
                mBackupEvent.BackupFolderDeleteResult(result);
            }

            progressDialog.dismiss();
        }
    }
    //endregion

    //region >>>>>>>>>>>>>>>>>>>>> Backup list adapter classes
    public class ViewHolder {
        public int Position;
        public TextView Name;
        public TextView Path;
        public Button ButtonRestore;
        public ImageButton ButtonDelete;
        public File Folder;
    }

    private class BackupItemsAdapter extends BaseAdapter {

        private File[] mItems;
        /**
         * Holder of the row currently being bound. It is overwritten on every getView call.
         */
        private ViewHolder mHolder;

        private BackupItemsAdapter(File[] items) {
            super();
            mItems = items;
        }

        @Override
        public int getCount() {
            // A null array, as LoadBackupFoldersTask returns for an empty folder, gives an empty
            // grid.
            if(mItems == null) return 0;
            return mItems.length;
        }

        @Override
        public File getItem(int position) {
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A new row is inflated only when there is no recycled view. Otherwise the cached
            // holder is taken from the tag.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(AppShared.gActivity);
                v = inflater.inflate(R.layout.layout_backup_folders_item, parent, false);
                mHolder = new ViewHolder();
                mHolder.Position = position;
                mHolder.Name = (TextView) v.findViewById(R.id.textViewItemName);
                mHolder.Path = (TextView) v.findViewById(R.id.textViewItemPath);
                mHolder.ButtonRestore = (Button) v.findViewById(R.id.buttonRestore);
                mHolder.ButtonDelete = (ImageButton) v.findViewById(R.id.imageButtonDelete);

                v.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) v.getTag();
            }

            final File folder = mItems[position];
            if (folder != null) {
                mHolder.Name.setText(folder.getName());
                mHolder.Path.setText(folder.getAbsolutePath());

                // The listeners are rebound on every call, so a recycled row restores or deletes
                // the folder now at its position, not the one it showed before.
                mHolder.ButtonRestore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionRestore(folder);
                    }
                });

                mHolder.ButtonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionDeleteBackupItem(folder);
                    }
                });
            }
            return v;
        }
    }
    //endregion

    private interface BackupEvent {
        void BackupFinished(boolean result);
        void BackupFinished(String result);

        void BackupListReady(File[] result);

        void BackupFolderDeleteResult(boolean result);

        void RestoreFoldersResult(boolean result);
    }

    private AdService.BannerFragment adFragment;
    private AdView adView;
    /**
     * In debug builds the banner is forced on. If ads are off, the banner is hidden and nothing is
     * loaded. Otherwise the listed device ids are registered as test devices, the SDK is
     * initialized, and one banner request is loaded.
     */
    private void loadAd(){
        try {

            if(AppShared.DEBUG){
                AppShared.ShowAdView = true;
            }

            adView = (AdView) findViewById(R.id.adView);

            if(AppShared.ShowAdView == false)
            {
                if(adView != null)
                    adView.setVisibility(View.GONE);

                return;
            }

            if(adView != null){
                adView.setVisibility(View.VISIBLE);
            }

            if (adView == null) return;

            final AdRequest.Builder builder = new AdRequest.Builder();

            // Devices whose ids appear in this list receive test ads from the ads SDK.
            List<String> testDeviceIds = Arrays.asList("9AE008B27B27256EBA904A6023C5CCA3", "8A6D4E05FD886DAE49463A3DFE389DDF", "A8905453D944D009E49A2F0C8323A43B",
                    "C69CC83620FF1A2820A2457F74F0EC52", "9986B85AAD5AE0FA3DE84B361C5810EA", "A2B9FAE3C7E649226AA1961D4C093257", "76E72DA8C2E660B5B8CAD2DD7FA6EBEB", "DA54A66A00646FEF8DBCB3D9D7EDF4BB", "1EC8F452AD1838A8F2DD2DF92A40C20B");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);

            MobileAds.initialize(AppBackup.this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //endregion

    private InterstitialAd fullAdView;      // Full page ads
    /**
     * Shows a thank-you toast when the interstitial is closed, and drops the reference to the ad
     * as soon as it has been shown.
     */
    FullScreenContentCallback fullScreenContentCallback =  new FullScreenContentCallback(){
        @Override
        public void onAdDismissedFullScreenContent() {
            try {
                Toast toast = Toast.makeText(AppShared.gContext, "Thank you for viewing ad!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
        }

        @Override
        public void onAdShowedFullScreenContent() {
            fullAdView = null;
        }
    };
    private InterstitialAd fullscreenAd;
    /**
     * Shows a toast, initializes the SDK, and loads an interstitial for the unit id in resources.
     * It shows the ad on AppShared.gActivity as soon as it loads, and a failed load only calls the
     * default handler.
     */
    private void showFullAd(){
        try {
            Toast toast = Toast.makeText(AppShared.gContext, "Showing Ad for supporting", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            MobileAds.initialize(AppBackup.this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(AppBackup.this, getString(R.string.fullscreen_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // The fullscreen callback is attached before show(), so the dismiss toast and
                    // the reference clearing apply to this ad.
                    fullAdView = interstitialAd;
                    fullAdView.setFullScreenContentCallback(fullScreenContentCallback);
                    fullAdView.show(AppShared.gActivity);

                    super.onAdLoaded(interstitialAd);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
