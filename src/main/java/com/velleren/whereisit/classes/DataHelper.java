/*
 * Wraps the app's SQLite database of folders and items. The constructor opens it for writing
 * through the nested OpenHelper, which on first creation makes both tables and seeds nine folders;
 * the constructor then makes sure a versioncheck table exists and compiles three reusable insert
 * statements. Reads return either model objects, for backup, or comma-joined strings, with commas
 * in item notes turned into spaces so callers can split by position. Inserts return the new row id
 * or 0 on a thrown error, the key- and name-based deletes and updates return whether any row
 * changed, and the restore methods insert explicit ids so restored items keep their folder links.
 * All methods share the one db that CloseDatabase closes.
 */
package com.velleren.whereisit.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class DataHelper {
    public static final String DATABASE_NAME = "whereisit.db";
    public static final String TABLE_NAME_FOLDERS = "folders";
    public static final String TABLE_NAME_ITEMS = "items";
    public static final String TABLE_NAME_TEMP = "temp";
    /**
     * Passed to OpenHelper; opening a version-1 database calls onUpgrade, which changes nothing,
     * so the versioncheck step is done by checkCreateVersionCheckTable in the constructor instead.
     */
    public static final int DATABASE_VERSION = 2;
    public SQLiteDatabase db;
    private Context context;
    /**
     * Compiled once in the constructor and reused; each insert method rebinds every parameter
     * before executeInsert, so no value carries over from the previous call.
     */
    private SQLiteStatement insertFoldersStmt;
    private static final String INSERT_FOLDERS = "insert into folders(foldername) values (?)";

    private SQLiteStatement insertItemsStmt;
    private static final String INSERT_ITEMS = "insert into items(folderid,itemname,itemnote,latitude,longitude," +
            "accuracy,itemdate) values (?,?,?,?,?,?,?) ";

    private SQLiteStatement insertVersionCheckStmt;
    private static final String INSERT_VERSIONCHECK = "insert into versioncheck(versionname, checked) values (?,?) ";

    //Constructor
    public DataHelper(Context context) {
        this.context = context;
        OpenHelper openHelper = new OpenHelper(this.context);
        // On a fresh install this runs OpenHelper.onCreate, creating and seeding the tables before
        // anything below touches them.
        this.db = openHelper.getWritableDatabase();
        // Must come before the statements are compiled: INSERT_VERSIONCHECK names the versioncheck
        // table, and compiling against a missing table throws.
        checkCreateVersionCheckTable();
        this.insertFoldersStmt = this.db.compileStatement(INSERT_FOLDERS);
        this.insertItemsStmt = this.db.compileStatement(INSERT_ITEMS);
        this.insertVersionCheckStmt=this.db.compileStatement(INSERT_VERSIONCHECK);
    }

    public void CloseDatabase() {
        try {
            // The isOpen check lets this be called twice; after closing, the compiled statements
            // and the other methods throw.
            if (db.isOpen()) db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * folderid is an INTEGER PRIMARY KEY, so the row id returned by executeInsert is the new
     * folder's id; a thrown error returns 0.
     */
    public long insertFolder(String foldername) {
        long foldersReturnValue;
        try {
            this.insertFoldersStmt.bindString(1, foldername);
            foldersReturnValue = this.insertFoldersStmt.executeInsert();
        } catch (Exception ex) {
            foldersReturnValue = 0;
            ex.printStackTrace();
        }
        return foldersReturnValue;
    }

    /**
     * Unlike selectAllFolders, returns model objects in folder id order, whose ids
     * insertFolderForRestore can write back unchanged.
     */
    public ArrayList<DataFolder> selectAllFoldersForBackup(){
        ArrayList<DataFolder> folderList=new ArrayList<>();
        Cursor cursor=db.query(TABLE_NAME_FOLDERS,new String[]{"folderid","foldername"},
                null,null,null,null,"folderid asc");
        DataFolder tempFolder;
        if(cursor.moveToFirst()){
            do{
                tempFolder=new DataFolder();
                tempFolder.FolderID=cursor.getInt(0);
                tempFolder.FolderName=cursor.getString(1);
                folderList.add(tempFolder);
            }while(cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return folderList;
    }

    public ArrayList<DataItems> selectAllFolderItemsForBackup(){
        ArrayList<DataItems> folderItemsList=new ArrayList<>();
        Cursor cursor=db.query(TABLE_NAME_ITEMS,new String[]{"itemid","folderid","itemname","itemnote","latitude","longitude","accuracy","itemdate"},
                null,null,null,null,"itemid asc");
        DataItems tempItems;
        if(cursor.moveToFirst()){
            do{
                tempItems=new DataItems();
                tempItems.ItemID=cursor.getInt(0);
                tempItems.FolderID=cursor.getInt(1);
                tempItems.ItemName=cursor.getString(2);
                // Commas in notes become spaces so a comma-joined backup line keeps its field
                // positions; a NULL note makes replace throw, which ends the method.
                tempItems.ItemNote=cursor.getString(3).replace(","," ");
                tempItems.Latitude=cursor.getString(4);
                tempItems.Longitude=cursor.getString(5);
                tempItems.Accuracy=cursor.getInt(6);
                tempItems.ItemDate=cursor.getString(7);
                folderItemsList.add(tempItems);
            }while(cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return folderItemsList;
    }

    /**
     * Keeps the backed-up folder id so restored items still point at it. An id that already exists
     * violates the primary key, and that error returns false, so the table is cleared first.
     */
    public boolean insertFolderForRestore(DataFolder dataFolder){
        try {
            String sqlQuery="insert into folders(folderid, foldername) values (?,?)";
            db.execSQL(sqlQuery, new Object[]{dataFolder.FolderID, dataFolder.FolderName});
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps the backed-up itemid and folderid; an itemid already present breaks the primary key
     * and returns false, so the items table must be cleared first.
     */
    public boolean insertFolderItemForRestore(DataItems dataItems){
        try {
            String sqlQuery="insert into items(itemid, folderid, itemname, itemnote, latitude, longitude, accuracy, itemdate) values (?,?,?,?,?,?,?,?)";
            db.execSQL(sqlQuery, new Object[]{
                    dataItems.ItemID, dataItems.FolderID,
                    dataItems.ItemName, dataItems.ItemNote,
                    dataItems.Latitude, dataItems.Longitude,
                    dataItems.Accuracy, dataItems.ItemDate});
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * An error returns false, unlike deleteAllFolders, which lets it propagate.
     */
    public boolean deleteAllFoldersForRestore(){
        try{
            db.delete(TABLE_NAME_FOLDERS,null,null);
            return true;
        }
        catch (Exception ex){ return false; }
    }

    /**
     * Same as deleteAllFoldersForRestore, for the items table.
     */
    public boolean deleteAllItemsForRestore(){
        try{
            db.delete(TABLE_NAME_ITEMS,null,null);
            return true;
        }
        catch (Exception ex){ return false; }
    }

    /**
     * Records a version name and checked flag and returns the new row id, or 0 if binding or
     * inserting throws, for example on a null version name, which bindString rejects.
     */
    public long insertVersionCheck(String versionName, int checked) {
        long versionCheckReturnValue;
        try {
            this.insertVersionCheckStmt.bindString(1,versionName);
            this.insertVersionCheckStmt.bindLong(2,checked);
            versionCheckReturnValue = this.insertVersionCheckStmt.executeInsert();
        } catch (Exception ex) {
            versionCheckReturnValue = 0;
            ex.printStackTrace();
        }
        return versionCheckReturnValue;
    }

    /**
     * Counts the rows carrying the name and ignores the checked column, so any insert for that
     * name, even with checked 0, makes the result nonzero; two inserts of the same name give 2.
     */
    public int getVersionChecked(String versionName) {
        int result = 0;
        Cursor cursor = db.rawQuery("select count(1) from versioncheck where versionname=?", new String[]{versionName});
        cursor.moveToFirst();
        result = cursor.getInt(0);
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return result;
    }

    /**
     * Looks the table up in sqlite_master; when it is missing, creates it and adds 1 to every
     * item's folderid, so an item in folder 3 moves to folder 4. The shift runs only once, since
     * the table exists afterwards, and on a newly created database the items table is still empty,
     * so nothing moves.
     */
    public void checkCreateVersionCheckTable() {
        int result = 0;
        String[] vsParams={"versioncheck"};
        String sqlCount="SELECT count(1) FROM sqlite_master WHERE type='table' AND name=?";
        Cursor cursor = db.rawQuery(sqlCount,vsParams);
        cursor.moveToFirst();
        result = cursor.getInt(0);
        if (cursor != null && !cursor.isClosed()) cursor.close();
        if(result==0){// Create the versioncheck table
            String sqlCreate="CREATE TABLE versioncheck(versionname TEXT, checked INTEGER)";
            db.execSQL(sqlCreate);
            String sqlAlter="update items set folderid=folderid+1";
            db.execSQL(sqlAlter);
        }
    }

    /**
     * A null folderID or accuracy fails on unboxing and a null string fails in bindString; either
     * is caught and returns 0, otherwise the new itemid is returned.
     */
    public long insertItem(Integer folderID, String itemname, String itemnote, String latitude, String longitude, Integer accuracy, String itemdate) {
        long folderItemsReturnValue;
        try {
            //items(folderid,itemname, itemnote, latitude,longitude,accuracy,itemdate)
            this.insertItemsStmt.bindLong(1, folderID);
            this.insertItemsStmt.bindString(2, itemname);
            this.insertItemsStmt.bindString(3, itemnote);
            this.insertItemsStmt.bindString(4, latitude);
            this.insertItemsStmt.bindString(5, longitude);
            this.insertItemsStmt.bindLong(6, accuracy);
            this.insertItemsStmt.bindString(7, itemdate);
            folderItemsReturnValue = this.insertItemsStmt.executeInsert();
        } catch (Exception ex) {
            folderItemsReturnValue = 0;
            ex.printStackTrace();
        }
        return folderItemsReturnValue;
    }

    public void deleteAllFolders(){
        db.delete(TABLE_NAME_FOLDERS,null,null);
    }

    /**
     * Leaves the folders in place; folders and items are cleared by separate calls.
     */
    public void deleteAllItems(){
        db.delete(TABLE_NAME_ITEMS,null,null);
    }

    /**
     * The id is joined into the clause, so a null id becomes folderid=null, which matches no row
     * and returns false. Only the folder row goes; its items stay until deleteFolderItems is
     * called with the same id.
     */
    public boolean deleteFolder(Integer folderID) {
        int result = db.delete(TABLE_NAME_FOLDERS, "folderid=" + folderID, null);
        return result > 0;
    }

    /**
     * Matches the exact stored name, case included; String.valueOf turns a null name into the text
     * "null".
     */
    public boolean deleteFolder(String folderName) {
        int result = db.delete(TABLE_NAME_FOLDERS, "foldername=?", new String[]{String.valueOf(folderName)});
        return result > 0;
    }


    /**
     * Removes one item by primary key; true when a row was deleted.
     */
    public boolean deleteItem(Integer itemID) {
        int result = db.delete(TABLE_NAME_ITEMS, "itemid=" + itemID, null);
        return result > 0;
    }

    /**
     * Deletes every item of the folder; an empty folder returns false even though nothing failed.
     */
    public boolean deleteFolderItems(Integer folderID) {
        int result = db.delete(TABLE_NAME_ITEMS, "folderid=" + folderID, null);
        return result > 0;
    }

    /**
     * Deletes every item with this name, which may be more than one.
     */
    public boolean deleteItem(String itemName) {
        int result = db.delete(TABLE_NAME_ITEMS, "itemname=?", new String[]{String.valueOf(itemName)});
        return result > 0;
    }

    /**
     * True when the folder exists; the new name is written as given, with no folderNameExist check
     * here.
     */
    public boolean updateFolder(Integer folderID, String folderName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("foldername", folderName);
        int result = db.update(TABLE_NAME_FOLDERS, contentValues, "folderid=" + folderID, null);
        return result > 0;
    }

    public boolean updateItemName(Integer itemID, String itemName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("itemname", itemName);
        int result = db.update(TABLE_NAME_ITEMS, contentValues, "itemid=" + itemID, null);
        return result > 0;
    }

    public boolean updateItemNote(Integer itemID, String itemNote) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("itemnote", itemNote);
        int result = db.update(TABLE_NAME_ITEMS, contentValues, "itemid=" + itemID, null);
        return result > 0;
    }

    /**
     * Changes the note on every item sharing this name.
     */
    public boolean updateItemNote(String itemName, String itemNote) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("itemnote", itemNote);
        int result = db.update(TABLE_NAME_ITEMS, contentValues, "itemname=?", new String[]{String.valueOf(itemName)});
        return result > 0;
    }

    /**
     * Lowers only the stored name, not the argument, so only a lower-case argument can match: with
     * "Work" stored, "work" gives true and "Work" gives false.
     */
    public boolean folderNameExist(String folderName) {
        boolean result = false;
        String[] vSfoldername = {String.valueOf(folderName)};
        Cursor cursor = db.rawQuery("select count(1) from folders where lower(foldername)=?", vSfoldername);
        cursor.moveToFirst();
        int nCount = cursor.getInt(0);
        if (nCount > 0) {
            result = true;
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return result;
    }

    /**
     * Each entry is "id,name", such as "7,Work", sorted by name ignoring case; a name containing a
     * comma adds a field when split.
     */
    public ArrayList<String> selectAllFolders() {
        ArrayList<String> valueList = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME_FOLDERS, new String[]{"folderid", "foldername"}, null, null, null, null, "lower(foldername) asc");
        if (cursor.moveToFirst()) {
            do {
                valueList.add(Integer.toString(cursor.getInt(0)) + "," + cursor.getString(1));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return valueList;
    }

    /**
     * count(i.folderid) counts only matched item rows, so the left join keeps empty folders with a
     * count of 0 instead of 1; an entry reads like "3,Family,0".
     */
    public ArrayList<String> selectAllFoldersAndItemCounts() {
        ArrayList<String> valueList = new ArrayList<>();
        String strSQL = "select f.folderid, f.foldername, count(i.folderid) " +
                "from folders f left outer join items i on f.folderid = i.folderid " +
                "group by f.folderid, f.foldername order by lower(f.foldername) asc";
        Cursor cursor = db.rawQuery(strSQL, null);
        if (cursor.moveToFirst()) {
            do {
                valueList.add(Integer.toString(cursor.getInt(0)) + "," + cursor.getString(1) + "," + cursor.getString(2));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return valueList;
    }

    /**
     * The id arrives as text; SQLite applies the column's integer affinity to the comparison, so
     * "3" matches folder 3.
     */
    public int getFolderItemsCount(String strFolderID) {
        int result = 0;
        String[] vSFolderID = {strFolderID};
        Cursor cursor = db.rawQuery("select count(1) from items where folderid=?", vSFolderID);
        cursor.moveToFirst();
        result = cursor.getInt(0);
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return result;
    }

    /**
     * Returns a DataFolder with null fields when no row matches; folderid is the primary key, so
     * the loop sees at most one row.
     */
    public DataFolder selectFolder(Integer folderID){
        DataFolder dataFolder=new DataFolder();
        Cursor cursor = db.query(TABLE_NAME_FOLDERS, new String[]{"folderid", "foldername"},
                "folderid="+folderID, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                dataFolder.FolderID=cursor.getInt(0);
                dataFolder.FolderName=cursor.getString(1);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return dataFolder;
    }

    /**
     * itemdate is TEXT, so rows are ordered as strings; this follows time order while the
     * millisecond values have the same number of digits, but "999" would sort after "1000".
     */
    public ArrayList<String> selectFolderItems(Integer folderID) {
        ArrayList<String> valueList = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME_ITEMS, new String[]{"itemid", "folderid","itemname","itemnote","latitude","longitude","accuracy","itemdate"},
                "folderid="+folderID, null, null, null, "itemdate asc");
        if (cursor.moveToFirst()) {
            do {
                // Fields in order: itemid, folderid, itemname, itemnote, latitude, longitude,
                // accuracy, itemdate, such as "5,2,a.jpg,my keys,14.5,121.0,10,1600000000000";
                // only the note has commas replaced, so a comma in the name shifts later fields.
                valueList.add(Integer.toString(cursor.getInt(0)) + ","+cursor.getInt(1)+","+cursor.getString(2)+","+
                        cursor.getString(3).replace(",", " ")+","+cursor.getString(4)+","+cursor.getString(5)+","+
                        cursor.getInt(6)+","+cursor.getString(7));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return valueList;
    }

    /**
     * Same eight-field format as selectFolderItems; at most one entry, since itemid is the key.
     */
    public ArrayList<String> selectItem(Integer itemID) {
        ArrayList<String> valueList = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME_ITEMS, new String[]{"itemid", "folderid","itemname","itemnote",
                        "latitude","longitude","accuracy","itemdate"},
                "itemid="+itemID, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                valueList.add(Integer.toString(cursor.getInt(0)) + ","+cursor.getInt(1)+","+cursor.getString(2)+","+
                        cursor.getString(3).replace(",", " ")+","+cursor.getString(4)+","+cursor.getString(5)+","+
                        cursor.getInt(6)+","+cursor.getString(7));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return valueList;
    }

    /**
     * Same format; returns one entry per item sharing the name.
     */
    public ArrayList<String> selectItem(String itemName) {
        ArrayList<String> valueList = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME_ITEMS, new String[]{"itemid", "folderid","itemname","itemnote",
                        "latitude","longitude","accuracy","itemdate"},
                "itemname=?", new String[]{String.valueOf(itemName)}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                valueList.add(Integer.toString(cursor.getInt(0)) + ","+cursor.getInt(1)+","+cursor.getString(2)+","+
                        cursor.getString(3).replace(",", " ")+","+cursor.getString(4)+","+cursor.getString(5)+","+
                        cursor.getInt(6)+","+cursor.getString(7));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return valueList;
    }

    /**
     * Creates the schema; SQLiteOpenHelper calls onCreate only when it creates the database file.
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        //Constructor
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        //Create tables
        @Override
        public void onCreate(SQLiteDatabase db) {
            // folderid aliases the row id, so the seeded folders below get ids 1 to 9 in insert
            // order.
            String sql = "CREATE TABLE folders(folderid INTEGER PRIMARY KEY, foldername TEXT)";
            db.execSQL(sql);
            // Coordinates are stored as TEXT with default '0', and itemid also aliases the row id.
            sql = "CREATE TABLE items(itemid INTEGER PRIMARY KEY, folderid INTEGER, itemname TEXT, itemnote TEXT," +
                    " latitude TEXT DEFAULT '0', longitude TEXT DEFAULT '0', accuracy INTEGER DEFAULT '0', itemdate TEXT)";
            db.execSQL(sql);
            // Insert default folders into the folders table
            sql = "INSERT INTO folders(foldername) values('My Places')";
            db.execSQL(sql);
            sql = "INSERT INTO folders(foldername) values('My Stuffs')";
            db.execSQL(sql);
            sql = "INSERT INTO folders(foldername) values('Family')";
            db.execSQL(sql);
            sql = "INSERT INTO folders(foldername) values('Friend')";
            db.execSQL(sql);
            sql = "INSERT INTO folders(foldername) values('Travel')";
            db.execSQL(sql);
            sql = "INSERT INTO folders(foldername) values('Play')";
            db.execSQL(sql);
            sql = "INSERT INTO folders(foldername) values('Work')";
            db.execSQL(sql);
            sql = "INSERT INTO folders(foldername) values('School')";
            db.execSQL(sql);
            sql = "INSERT INTO folders(foldername) values('Others')";
            db.execSQL(sql);
        }

        //Upgrade
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
