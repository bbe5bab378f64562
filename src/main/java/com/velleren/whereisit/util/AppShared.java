/*
 * Holds app-wide state and constants as static fields of one class. The fields cover storage paths
 * under the external storage root, the current Context, Activity, Display and Resources,
 * navigation and preference constants with their current values, and values passed between screens
 * such as the shared item and its folder. It also supplies FileFilter instances that match files
 * by lowercase extension; most of them also pass directories, but the all-files and gif filters do
 * not. Two helpers build BitmapFactory.Options for decoding. Nothing here is synchronized, and
 * GetCommonBitmapOptions changes one shared options object in place on every call.
 */
package com.velleren.whereisit.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Display;

import com.velleren.whereisit.classes.DataItems;
import com.velleren.whereisit.classes.MyLocationManager;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings({"deprecation", "ConstantConditions"})
public class AppShared {
	//******************************************************************************************************************************
	public static final String AdId = "YOUR_BANNER_AD_UNIT_ID";
	public static final String FullScreenAdId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	// 60000 milliseconds is one minute.
	public static final long FullScreenAdInterval = 60000;//In millisec
	//******************************************************************************************************************************
	public static boolean DEBUG = true;
	//******************************************************************************************************************************
	public static final String RootFolder = Environment.getExternalStorageDirectory().toString() + "/WhereIsIt/";
	// Built the same way as RootFolder, so both give the same path under the external storage
	// root, ending in a slash so that names can be appended directly.
	public static final String RootFolderOld = Environment.getExternalStorageDirectory().toString() + "/WhereIsIt/";
	// Empty until some code records a photo path.
	public static String LastPhotoPath = "";
	//******************************************************************************************************************************
	public static final String ImageFolder = "images";
	// These are bare folder names with no separator, unlike RootFolder, which ends in a slash.
	public static final String ThumbFolderName = "thumb";
	//******************************************************************************************************************************
	public static String SelectedFilePath = RootFolder;
	// SelectedFilePath starts at RootFolder, while the GPS path starts empty.
	public static String SelectedGpsPath = "";
	//******************************************************************************************************************************
	public static String FvCurrentFolder = RootFolder;
	// Both start at RootFolder, so at startup the parent of the current folder is the folder
	// itself.
	public static String FvParentFolder = RootFolder;
	// Declared without a value, so it is null until some code assigns a list.
	public static ArrayList<String> AppFoldersValues; 
	//******************************************************************************************************************************
	public static final String BackupFolder = "backup";
	// These are bare names like ImageFolder, with no separator.
	public static final String TempFolder = "temp";
	//******************************************************************************************************************************
	public static Context gContext;
	// These static references live longer than any one screen and point at whatever was last
	// assigned.
	public static Activity gActivity;
	public static Display gDisplay;
	public static Resources gResources;
	//******************************************************************************************************************************
	public static boolean ShowAdView = true;
	public static String AppVersionName = ""; 
	public static double ItemMarkerViewStartTime;
	// Holds one of the two constants below. An int field defaults to 0, so until it is set it
	// equals FileViewPrevious_Splash.
	public static int FileViewPrevious;
	public static final int FileViewPrevious_Splash = 0;
	public static final int FileViewPrevious_Main = 1;

	public static int gFullScreenAdRequest = 0;
	// The request counter starts at zero and the time starts at -1.
	public static long gFullScreenAdTime = -1;


	//******************************************************************************************************************************
	public static final int NAV_MAIN = 0;
	// Navigation indices run from 0 to 5 without gaps, starting with NAV_MAIN at 0.
	public static final int NAV_FOLDERS = 1;
	public static final int NAV_BACKUP = 2;
	public static final int NAV_RESTORE = 3;
	public static final int NAV_EXPLORER = 4;
	public static final int NAV_SETTINGS = 5;
	//******************************************************************************************************************************
	public static boolean ReloadFolders = false;
	//******************************************************************************************************************************
	public static boolean AddEditItemPhotoReady = false;
	// Starts empty, and the photo-ready flag above starts false.
	public static String AddEditItemName = "";
	//******************************************************************************************************************************
	public static DataItems DataItemShared = null;
	// Stay null and empty until a screen fills them in for another screen to read.
	public static String DataItemFolderShared = "";
	//******************************************************************************************************************************
    public static int MapViewMode = 1;
    // The starting value 1 equals MAPVIEWMODE_NORMAL. The modes run from 1 to 4, and the key
    // string names the stored setting.
    public static final int MAPVIEWMODE_NORMAL = 1;
    public static final int MAPVIEWMODE_HYBRID = 2;
    public static final int MAPVIEWMODE_SATELLITE = 3;
    public static final int MAPVIEWMODE_TERRAIN = 4;
    public static final String PREF_MAPVIEWMODE_KEY = "pref_map_view_mode_key";
    //******************************************************************************************************************************
    public static boolean CompassView = true;
    // The starting value true matches COMPASSVIEW_ON.
    public static final boolean COMPASSVIEW_ON = true;
    public static final boolean COMPASSVIEW_OFF = false;
    public static final String PREF_COMPASSVIEW_KEY = "pref_compass_view_key";
    //******************************************************************************************************************************
    public static boolean MapCenterMyLoc = true;
    // Starts on, matching MAPCENTERMYLOC_ON.
    public static final boolean MAPCENTERMYLOC_ON = true;
    public static final boolean MAPCENTERMYLOC_OFF = false;
    public static final String PREF_MAPCENTERMYLOC_KEY = "pref_map_center_myloc_key";
    //******************************************************************************************************************************
    public static int DistanceUnit = 1;
    // The starting value 1 selects DISTANCEUNIT_METRIC.
    public static final int DISTANCEUNIT_METRIC = 1;
    public static final int DISTANCEUNIT_IMPERIAL = 2;
    public static final String PREF_DISTANCEUNIT_KEY = "pref_distance_unit_key";
    //******************************************************************************************************************************
    
    public static SimpleDateFormat FormatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // FormatDate above takes the default locale implicitly, while these two pass
    // Locale.getDefault() explicitly. formatDateSimple uses the same pattern with the seconds
    // dropped.
    public static SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static SimpleDateFormat formatDateSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    

    
	// The single instance that GetCommonBitmapOptions reuses and changes.
	public static BitmapFactory.Options gBitmapOptions = new BitmapFactory.Options();
	
	
	// Null until a location manager is created and stored here.
	public static MyLocationManager gLocationManager = null;
	public static boolean checkGpsIgnore = false;

	// Accepts existing files whose lowercase name ends in one of the listed extensions, and also
	// any directory. Lowercasing first lets a name like PHOTO.JPG match ".jpg".
	public static FileFilter FileListFilter = new FileFilter()
	{
		public boolean accept(File file)
		{
			// Starts false, so a missing file or any exception ends in rejection.
			boolean result = false;
			try{
				// A path that does not exist is rejected before its name is examined.
				if (file.exists()){
					String fileName = file.getName().toLowerCase();
					result = (fileName.endsWith(".jpg") || 
							fileName.endsWith(".png") || 
							fileName.endsWith(".gif") || 
							fileName.endsWith(".mp4") ||
							fileName.endsWith(".mp3") ||
							fileName.endsWith(".mov") ||
							fileName.endsWith(".avi") ||
							fileName.endsWith(".wmv") ||
							fileName.endsWith(".gps") ||
							fileName.endsWith(".txt") ||
							fileName.endsWith(".txt") ||
							fileName.endsWith(".htm") ||
							fileName.endsWith(".html") ||
							fileName.endsWith(".rtf") || 
							fileName.endsWith(".doc") || 
							fileName.endsWith(".xml") || 
							fileName.endsWith(".csv") || 
							fileName.endsWith(".docx") || 
							fileName.endsWith(".apk") || 
							file.isDirectory()); 
				}
			}catch (Exception ex){
				// The exception is only printed, and result stays false.
				ex.printStackTrace();
			}
			return result;
		}
	};
	
	
	// Passes only .mp4 files and directories.
	public static FileFilter VideoFileListFilter = new FileFilter()
	{
		public boolean accept(File file)
		{
			boolean result = false;
			try{
				if (file.exists()){
					String fileName = file.getName().toLowerCase();
					
					result = (
							fileName.endsWith(".mp4") || 
							file.isDirectory()); 
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			return result;
		}
	};
	
	
	

	// Passes .gps files, .mp4 files and directories.
	public static FileFilter GpsFileListFilter = new FileFilter()
	{
		public boolean accept(File file)
		{
			boolean result = false;
			try{
				if (file.exists()){
					String fileName = file.getName().toLowerCase();
					result = (fileName.endsWith(".gps") || 
							  fileName.endsWith(".mp4") || 
							  file.isDirectory()); 
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			return result;
		}
	};
	

	// Passes .jpg and .png files and directories; ImageListFilter below adds .gif.
	public static FileFilter ImageFileListFilter = new FileFilter()
	{
		public boolean accept(File file)
		{
			boolean result = false;
			try{
				if (file.exists()){
					String fileName = file.getName().toLowerCase();
					result = (fileName.endsWith(".jpg") || 
							fileName.endsWith(".png") || 
							file.isDirectory()); 
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			return result;
		}
	};
	
	// Passes directories only, with no separate exists check; isDirectory returns false for a path
	// that does not exist.
	public static  FileFilter DirectoryListFilter =new FileFilter()
	{
		public boolean accept(File file)
		{
			return  file.isDirectory();
		};
	};
	
	// Passes regular files of any extension and rejects directories.
	public static FileFilter FileListFilter_AllFiles = new FileFilter()
	{
		public boolean accept(File file)
		{
			return  file.isFile();
			};
	};
	
	
	// Passes .jpg, .png and .gif files and directories.
	public static FileFilter ImageListFilter = new FileFilter()
	{
		public boolean accept(File file)
		{
			boolean result = false;
			try{
				if (file.exists()){
					String fileName = file.getName().toLowerCase();
					result = (fileName.endsWith(".jpg") || 
							fileName.endsWith(".png") || 
							fileName.endsWith(".gif") || 
							file.isDirectory()); 
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			return result;
		}
	};
	

	// Applies the same test as VideoFileListFilter: .mp4 files or directories.
	public static FileFilter VideoListFilter = new FileFilter()
	{
		public boolean accept(File file)
		{
			boolean result = false;
			try{
				if (file.exists()){
					String fileName = file.getName().toLowerCase();
					
					result = (
							fileName.endsWith(".mp4") || 
							file.isDirectory()); 
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			return result;
		}
	};
	
	
	
	// Passes only names ending in .gif. The name is tested before isDirectory, so a directory
	// named "pics.gif" is still accepted.
	public static  FileFilter ImageListFilterGif = new FileFilter()
	{
		public boolean accept(File file)
		{
			boolean result = false;
			try{
				if (file.exists()){
					String fileName = file.getName().toLowerCase();
					if (fileName.endsWith(".gif")) {
						result = true;
					}
					else if (file.isDirectory()) {
							// Directories are not accepted by this filter
							result = false;	
					}
					
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			return result;
		}
	};
	
	
	// Returns the same shared gBitmapOptions object to every caller, so settings made for one
	// caller carry over to the next. A sample size of 0 or less leaves the previous value in
	// place: a call with 4 followed by a call with 0 still decodes at 4.
	public static  BitmapFactory.Options GetCommonBitmapOptions(int inSampleSize)
	{
		// The field is public and not final, so it may have been set to null elsewhere; it is
		// recreated in that case.
		if (gBitmapOptions ==null)
			gBitmapOptions = new BitmapFactory.Options();

		if (inSampleSize > 0)
			gBitmapOptions.inSampleSize = inSampleSize;
		
		gBitmapOptions.inDither = false;                    //Disable Dithering mode
		gBitmapOptions.inPurgeable = true;                  //Tell to gc that whether it needs free memory, the Bitmap can be cleared
		gBitmapOptions.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
		// A new 32 * 1024 = 32768 byte buffer is allocated on each call and replaces the one from
		// the previous call.
		gBitmapOptions.inTempStorage = new byte[32 * 1024];

		return gBitmapOptions;
	}

	// Builds a new object on each call, so nothing carries over between callers. With a sample
	// size of 0 or less the field keeps its default, which decoding treats as no subsampling.
	public static  BitmapFactory.Options GetNewBitmapOptions(int inSampleSize)
	{
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

		if (inSampleSize > 0)
			bitmapOptions.inSampleSize = inSampleSize;

		bitmapOptions.inDither = false;                    //Disable Dithering mode
		bitmapOptions.inPurgeable = true;                  //Tell to gc that whether it needs free memory, the Bitmap can be cleared
		bitmapOptions.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
		// Each returned object gets its own 32768 byte decode buffer.
		bitmapOptions.inTempStorage = new byte[32 * 1024];

		return bitmapOptions;
	}


}
