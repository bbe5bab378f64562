/*
 * Static helpers for the app: folder setup under AppShared.RootFolder, thumbnail naming and image
 * scaling, distance, size and coordinate formatting, preference loading, package queries and
 * simple dialogs. The methods share state through AppShared globals (RootFolder, DistanceUnit,
 * AppVersionName, gContext) and this class's static layout sizes. Order matters in places:
 * LoadPreferenceSetting sets DistanceUnit, which the Location distance formatter reads, and
 * GetVersionName fills AppVersionName, which InitializeAppDataFolders compares before it fetches
 * the version again. Paths are joined to RootFolder with no separator, so RootFolder is expected
 * to end with a slash.
 */
package com.velleren.whereisit.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velleren.whereisit.R;
import com.velleren.whereisit.classes.DataHelper;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class GeneralHelper {
	public static Bitmap BitmapForProcessing = null;
	public static Bitmap BitmapTemporary = null;
	public static Bitmap BitmapForThumb = null;
	
    public static boolean CheckSDCardIsAvailable() {
        boolean mExternalStorageAvailable = false;
        // Any exception from the state query leaves the result false, so only a fully mounted,
        // writable volume reports true.
        try {
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                mExternalStorageAvailable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // Read-only media is not enough
                mExternalStorageAvailable = false;
            } else {
                // Something else is wrong. It may be one of many other states,
                // but all we need
                // to know is we can neither read nor write
                mExternalStorageAvailable = false;
            }
        } catch (final Exception ex) {
            // Treated as unavailable
        }
        return mExternalStorageAvailable;
    }

    public static Boolean IsGPSEnabled(Context context) {
        // Only the GPS provider is checked; a device with network location on but GPS off reports
        // false.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return false;
        return true;
    }

    public static double GetDistanceBetween(LatLng dot1,LatLng dot2){        
        // Haversine distance in metres on a sphere of this radius. For two points one degree of
        // latitude apart on the same meridian, dlat2 is about 0.017453, d about 7.615e-5, and the
        // result about 0.017453 × 6366000 ≈ 111,108 m.
        int eRadius = 6366000;
        double dlat2 = Math.toRadians(dot2.latitude-dot1.latitude);
        double dlng2 = Math.toRadians(dot2.longitude-dot1.longitude);
         
        double d = Math.sin(dlat2/2)*Math.sin(dlat2/2)+Math.cos(Math.toRadians(dot1.latitude))*Math.cos(Math.toRadians(dot2.latitude))*Math.sin(dlng2/2)*Math.sin(dlng2/2);

        return 2*Math.asin(Math.sqrt(d))*eRadius;
    }
    
	public static String GetDistanceBetween(Location location, Location currentLocation) {
		String dString = "0";
		float distanceMeterActual = 0;
		// If either location is null the method returns "0" with no unit.
		if (location != null && currentLocation!= null) {
			distanceMeterActual = location.distanceTo(currentLocation);
			// For the imperial unit the metre distance is turned into miles first, so the
			// thresholds below then count miles, not metres.
			if (AppShared.DistanceUnit == AppShared.DISTANCEUNIT_IMPERIAL)
				distanceMeterActual = (float)(0.000621371192 * distanceMeterActual);
			
            // Metric example: 1500 m divides to 1.5 and prints as "1.5 KM" in the default locale's
            // format, at most two decimals. Imperial values above 1000 miles are also divided by
            // 1000 and get the " K(Mile)" suffix.
            if (distanceMeterActual > 1000) {
                NumberFormat formatter = DecimalFormat.getInstance();
                formatter.setMaximumFractionDigits(2);
                dString = formatter.format(distanceMeterActual / 1000);
                if (AppShared.DistanceUnit == AppShared.DISTANCEUNIT_IMPERIAL)
                	dString = dString + " K(Mile)";
                else
                	dString = dString + " KM";
            } else {
            	// Below the threshold, 800 m prints as "800 Meter" (truncated, not rounded); in
            	// imperial 1500 m becomes about 0.93 miles and prints with one decimal as 0.9
            	// followed by " Mile".
            	if (AppShared.DistanceUnit == AppShared.DISTANCEUNIT_IMPERIAL)
            		dString = String.format("%1$.1f ", distanceMeterActual) + " Mile";
            	else
            		dString = String.valueOf((int)distanceMeterActual) + " Meter";
            }
		}
		return dString;
	}

	public static void ShowBadValueMessage(Context context, String title, String msg) {
        // The context must be able to host a window, such as an activity with an AppCompat theme,
        // since androidx AlertDialog is built and shown from it.
        AlertDialog.Builder builderBadValue = new AlertDialog.Builder(context);
        builderBadValue.setTitle(title);
        builderBadValue.setMessage(msg);
        builderBadValue.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The only button just closes the dialog; callers get no callback.
                        dialog.dismiss();
                    }
                });
        AlertDialog alrtBadValue = builderBadValue.create();
        alrtBadValue.show();
	}
	
	public static void ShowMessage(Context context, String title, String msg, int iconID) {
        AlertDialog.Builder builderBadValue = new AlertDialog.Builder(context);
        builderBadValue.setTitle(title);
        // Same dialog as ShowBadValueMessage, with a drawable resource id shown as the title icon.
        builderBadValue.setIcon(iconID);
        builderBadValue.setMessage(msg);
        builderBadValue.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alrtBadValue = builderBadValue.create();
        alrtBadValue.show();
	}

	public static boolean CheckAndCreateAppFolders() {
		boolean result = false;
		try {
            // Each call overwrites result, so the returned value reflects only the "images"
            // folder; earlier failures are not reported.
            result = CheckAndCreateSubFolder(AppShared.RootFolder, "backup");
            result = CheckAndCreateSubFolder(AppShared.RootFolder, "thumb");
            result = CheckAndCreateSubFolder(AppShared.RootFolder, "temp");
            result = CheckAndCreateSubFolder(AppShared.RootFolder, "images");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}	

	public static boolean CheckAndCreateSubFolder(String rootFolder, String subFolder) {
		boolean result = false;
        try {
        	File folder = new File(rootFolder);
        	// mkdir creates only the last path level, so the parent of rootFolder must already
        	// exist.
        	if (!folder.exists())
        		folder.mkdir();
        	
        	// Slashes are removed from the subfolder name so it stays one level deep: root "/r"
        	// with "th/umb" gives "/r/thumb/".
        	if (rootFolder.endsWith("/"))
        		subFolder = rootFolder + subFolder.replace("/", "") + "/";
        	else
        		subFolder = rootFolder + "/" + subFolder.replace("/", "") + "/";
        	
        	folder = new File(subFolder);
        	// Returns true when the folder already exists or was just created, false when creation
        	// fails or an exception occurs.
        	if (!folder.exists())
        		result = folder.mkdir();
        	else
        		result = true;
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return result;
	}
	
	public static String GetVersionName(Context xContext) {
		// "?" is cached and returned when the package lookup fails.
		String versionName = "?";

		try {
			String packageName = xContext.getPackageName();
			PackageInfo pInfo = xContext.getPackageManager().getPackageInfo(packageName,0);
			versionName = pInfo.versionName;
			
			// The value is cached in AppShared.AppVersionName, which InitializeAppDataFolders
			// reads directly.
			AppShared.AppVersionName = versionName;

		} catch (PackageManager.NameNotFoundException ex) {
			AppShared.AppVersionName = versionName;
		}
		return AppShared.AppVersionName;
	}

	public static String RemoveSpecialCharacters(String stringInput) {
		StringBuilder cleanString = new StringBuilder();
        StringBuilder inputX = new StringBuilder();
        inputX.append(stringInput);
        
        // Keeps only ASCII digits, letters, '.' and '_': "My File-1.jpg" becomes "MyFile1.jpg".
        for (int i = 0; i < inputX.length(); i++) {
        	char cX = inputX.charAt(i);
        	// 0-9, A-Z, a-z, '.' or '_'
        	if ((cX >= 48  && cX <= 57) || (cX >= 65 && cX <= 90) 
        			|| (cX >= 97 && cX <= 122) || cX == 46 || cX == 95)
        		cleanString.append(cX);
        }
        return cleanString.toString();
    }
	
	public static boolean CheckEmailSimple(String eMail) {
        boolean checkResult = false;
        try {
            // A null address throws, is caught, and yields false; any string containing '@'
            // passes.
            checkResult = eMail.contains("@");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return checkResult;
    }
	
	public static void InitializeAppDataFolders(Context context, Handler objHandler) {
		// The database helper is closed in the finally block, whichever branch runs or throws.
		DataHelper dbHelper = new DataHelper(context);
        try {
        	ArrayList<String> folders = dbHelper.selectAllFolders();
			// This compares the cached AppShared.AppVersionName, so GetVersionName must already
			// have run; for this version folders are named by list index 0..n-1 and the handler
			// gets no message.
			if (AppShared.AppVersionName.equalsIgnoreCase("2.1.2")) {
				for (int x = 0; x < folders.size(); x++) {
					CheckAndCreateSubFolder(String.valueOf(x));
				}
			} else {
				String versionName = GetVersionName(context);
				// The version-check record makes RenameOldFolders run once per version name; the
				// flag is written only after it returns.
				if (dbHelper.getVersionChecked(versionName) == 0) {
					RenameOldFolders(folders);
					dbHelper.insertVersionCheck(versionName, 1);
				}
				
				CheckAndCreateSubFolder(folders);
				
				// Message 3 tells the caller's handler that folder setup finished; a null handler
				// is allowed.
				if (objHandler != null)
					objHandler.sendEmptyMessage(3);
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHelper.CloseDatabase();
        }
	}
	
	public static boolean RenameOldFolders(ArrayList<String> folders) {
		try {
			File newFolder = new File(AppShared.RootFolder);
        	// Makes sure the current root folder exists; the method returns true in every case.
        	if (!newFolder.exists())
        		newFolder.mkdir();
        	
			File folder = new File(AppShared.RootFolderOld);
			folder.exists();
			newFolder.listFiles();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}
	
	public static void copyFolder(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            // if directory not exists, create it
            if (!dest.exists())
            	dest.mkdir();
            
            // list all the directory contents
            String files[] = src.list();
            // Each entry is copied recursively, so the whole tree under src is reproduced under
            // dest with the same names.
            for (String file : files) {
                // construct the src and dest file structure
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                // recursive copy
                copyFolder(srcFile,destFile);
            }
        } else {
            // if file, then copy it
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dest)) {
                // Files are copied in 1 KB chunks; both streams are closed by try-with-resources,
                // and IOException propagates to the caller.
                byte[] buffer = new byte[1024];

                int length;
                // copy the file content in bytes 
                while ((length = in.read(buffer)) > 0){
                	out.write(buffer, 0, length);
                }
            }
        }
    }    

	public static void CopyFile(File src, File dst) {
	   	// Unlike copyFolder, errors here are printed and swallowed, and the caller gets no result.
	   	try (InputStream in = new FileInputStream(src);
	   	     OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[1024];

            int length;
            // copy the file content in bytes
            while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
            }
	   	} catch (Exception ex) {
	   		ex.printStackTrace();
	   	}
	}
	
    /**
     * Each entry must hold at least two comma-separated fields; the second becomes the folder
     * name with spaces turned into underscores and its case kept, as the places screen names it. A shorter entry throws, is caught, and
     * ends the loop. The return value reflects only the last folder handled, and it is false for
     * an empty list.
     */
    public static boolean CheckAndCreateSubFolder(ArrayList<String> folders) {
		boolean result = false;
        try {
        	File rootFolder = new File(AppShared.RootFolder);
        	if (!rootFolder.exists())
        		rootFolder.mkdir();
 
            for (String folder : folders) {
        		String[] temp = folder.split(",");
        		// RootFolder is joined without a separator, so it must end with '/': entry "3,My
        		// Place" with root "/r/" gives "/r/My_Place/".
        		String localPath = AppShared.RootFolder + temp[1].replace(" ", "_") + "/";
        		File xFolder = new File(localPath);
				if (!xFolder.exists())
					result = xFolder.mkdir();
				else
					result = true;
	         }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return result;
	}

    public static boolean CheckAndCreateSubFolder(String folderID) {
		boolean result = false;
        try {
        	File rootFolder = new File(AppShared.RootFolder);
        	if (!rootFolder.exists())
        		rootFolder.mkdir();
        	
			// The id is used as the folder name directly under RootFolder, matching the
			// index-named folders made in InitializeAppDataFolders.
			File folder = new File(AppShared.RootFolder + folderID + "/");
			if (!folder.exists())
				result = folder.mkdir();
			else
				result = true;
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return result;
	}

    public static final int ImageThumbWidth = 120;
    public static final int ImageThumbHeight = 120;
    /**
     * Width starts at -1, so the first LoadImageThumbSize call converts both sizes from dp to
     * pixels; after that both are positive and later calls change nothing.
     */
    public static int LayerContainerWidth = -1;
    public static int LayerContainerHeight = 1;
    public static int LayerContainerHeightPreview = 280;

    public static void LoadImageThumbSize() {
        try {
            // Needs AppShared.gContext to be set; otherwise the exception is printed and the sizes
            // stay at their initial values.
            if (LayerContainerHeight < 0 || LayerContainerWidth < 0) {
                LayerContainerWidth = GetDisplayPixel(AppShared.gContext, ImageThumbWidth);
                LayerContainerHeight = GetDisplayPixel(AppShared.gContext, ImageThumbHeight);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static int GetDisplayPixel(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 120 dp at density 1.33 is
        // 159.6, plus 0.5 gives 160.
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }    
    
    public static int GetImagePreviewHeight() {
    	try {
    		// 280 dp is converted for the current screen; if that fails the raw dp number is
    		// returned as a pixel count.
    		return GetDisplayPixel(AppShared.gContext, LayerContainerHeightPreview);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return LayerContainerHeightPreview;
    }
    
    public static boolean IsOnline(Context context) {
    	boolean result = true;
    	try {
	    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        // Online means an active network that reports connected; a missing network or any
	        // exception gives false.
	        if (netInfo != null && netInfo.isConnected()) {
	            result = true;
	        } else {
	            result = false;
	        }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		result = false;
    	}
        return result;
    }
    
    public static void LoadPreferenceSetting(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
  	    AppShared.CompassView = prefs.getBoolean("pref_compass_view_key", Boolean.parseBoolean(context.getString(R.string.pref_compass_view_default)));
  	    AppShared.MapCenterMyLoc = prefs.getBoolean("pref_map_center_myloc_key", Boolean.parseBoolean(context.getString(R.string.pref_map_center_myloc_default)));
  	    // The distance unit is stored as a string and parsed, which matches SavePreferenceSetting
  	    // writing ints with putString; a non-numeric value throws NumberFormatException to the
  	    // caller.
  	    AppShared.DistanceUnit = Integer.parseInt(prefs.getString("pref_distance_unit_key", context.getString(R.string.pref_distance_unit_default)));
  	    String mapViewStyle = prefs.getString("pref_map_view_mode_key", context.getString(R.string.pref_map_view_mode_default));
  	    // An empty or null map mode falls back to "1" before parsing.
  	    if (mapViewStyle == null || mapViewStyle == "" || mapViewStyle.length() < 1) mapViewStyle = "1";
  	    AppShared.MapViewMode = Integer.parseInt(mapViewStyle);  	    
    }
    
    public static void SavePreferenceSetting(Context context, String settingName, int dataValue) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Values are saved as strings so LoadPreferenceSetting can parse them with
        // Integer.parseInt; commit writes synchronously.
        editor.putString(settingName, String.valueOf(dataValue));
        editor.commit();
    }
    
    public static String GetThumbPath(String fullPath) {
    	String thumbPath = "";
    	try {
    		String photoPath = AppShared.RootFolder + "images/";
    		thumbPath = AppShared.RootFolder + "thumb/";
    		
    		// Paths already under the thumb or images folder are returned unchanged; any other
    		// path is lowercased with slashes turned into dots and placed in the thumb folder:
    		// "/DCIM/A.jpg" becomes RootFolder + "thumb/.dcim.a.jpg".
    		if (!fullPath.startsWith(thumbPath) && !fullPath.startsWith(photoPath)) {
	    		String photoFileName = fullPath.toLowerCase().replace("/", ".");
	    		thumbPath = thumbPath + photoFileName;
    		} else
    			thumbPath = fullPath;
    	} catch (Exception ex) {
    		// A null fullPath throws after thumbPath already holds the thumb folder, so that
    		// folder path is returned.
    		ex.printStackTrace();
    	}
    	return thumbPath;
    }
    
    public static void SaveThumbFile(Bitmap photo, String outFilePath, int quality) {
    	try (FileOutputStream fnstream = new FileOutputStream(outFilePath)) {
            // Always JPEG; quality is the 0 to 100 compression value passed to Bitmap.compress.
            photo.compress(Bitmap.CompressFormat.JPEG, quality, fnstream);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    public static void InitMyAdView(final Context context, View mainView) {
    	TextView linkToApps = (TextView) mainView.findViewById(R.id.textViewLinkToApps);
    	// Both the text link and the image button open the same market search URI, so the layout
    	// must contain both views or findViewById yields null and setOnClickListener throws.
    	linkToApps.setOnClickListener(new View.OnClickListener () { 
    		public void onClick(View view) { 
    			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Publisher\""))); 
    		} 
        });
    	ImageButton imgLinkToApps = (ImageButton) mainView.findViewById(R.id.imgbtnLinkToApps);
    	imgLinkToApps.setOnClickListener(new View.OnClickListener () { 
    		public void onClick(View view) { 
    			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Publisher\""))); 
    		} 
        });
    }	
    
    public static boolean ThumbExists(String fullPath) {
    	boolean result = false;
    	try {
    		String thumbFolder = AppShared.RootFolder + "thumb/";
    		// Uses the same lowercase, slash-to-dot naming as GetThumbPath, but without its
    		// pass-through for paths already in the thumb or images folder; the two must change
    		// together.
    		String thumbPath = thumbFolder + fullPath.toLowerCase().replace("/", ".");
    		File thumb = new File(thumbPath);
    		result = thumb.exists();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return result;
    }
    
    public static boolean ThumbExists(File thumbFile) {
    	// Checks by absolute path, so a relative file maps to the same thumb name as its full
    	// path.
    	return ThumbExists(thumbFile.getAbsolutePath());
    }
    
    public static boolean ThumbFileExists(String thumbPath) {
      	boolean result = false;
    	try {
    		File thumb = new File(thumbPath);
    		result = thumb.exists();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return result;
    }

    public static void ClearThumbImages() {
    	try {
    		String thumbFolderPath = AppShared.RootFolder + "thumb/";
    		File folder = new File(thumbFolderPath);
    		// Only direct entries are deleted; listFiles returns null when the folder is missing,
    		// which the check skips, and a non-empty subfolder is not removed.
    		File[] files= folder.listFiles();
    		if(files!=null && files.length>0) {
    			for(File file: files)
    				file.delete();
    		}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
	}
	
    public static Bitmap GetApkIcon(Context mContext, String apkPath) {
    	Bitmap iconBitmap = null;
    	try {
	        PackageInfo pi=mContext.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
	
	        if(pi!=null){
	            ApplicationInfo ai=pi.applicationInfo;
	            
	            // Pointing sourceDir and publicSourceDir at the archive lets loadIcon read
	            // resources from an APK that is not installed.
	            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	                ai.sourceDir = apkPath;
	                ai.publicSourceDir = apkPath;
	            }
	            
	            Drawable icon = ai.loadIcon(mContext.getPackageManager());
	            // An icon that is not a BitmapDrawable throws on the cast, is caught, and the
	            // method returns null.
	            iconBitmap = ((BitmapDrawable)icon).getBitmap();
	        }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
		return iconBitmap;
	}

	public static boolean isAppInstalled(String packageName) {
		PackageManager pm = AppShared.gContext.getPackageManager();
		boolean appInstalled = true;
		try {
			// Installed means the package manager knows the package; this uses AppShared.gContext,
			// so that global must be set.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException ex) {
			appInstalled = false;
		}
		return appInstalled;
	}

	public static boolean IsAppInstalled(Context context, String packageName) {
        boolean appInstalled = false;
        try {
            PackageManager pm = context.getPackageManager();
            // This variant counts a package as installed only if it has a launch intent, so
            // installed packages without a launcher activity report false.
            Intent mIntent = pm.getLaunchIntentForPackage(packageName);
            appInstalled = (mIntent != null);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
		return appInstalled;
	}

	public static String GetFileMimeType2(String fileUrl) {
		String type = null;
	    // The extension comes from the URL text; a name with no known extension leaves the type
	    // null.
	    String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
	    if (extension != null) {
	        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	    }
	    return type;
	 }

	public static boolean IsNumeric(String checkString) {
		// Accepts an optional sign, digits and an optional fraction with at least one digit:
		// "-12.5" passes, "1." and ".5" fail, and null throws.
		return checkString.matches("[-+]?\\d+(\\.\\d+)?");
    }

	public static String GetFileSizeString(long longLength) {
    	String fileLen = "0.0";
        double dTemp = 0;
        try {
            // Up to 512 bytes prints as "n B"; above that it switches to KB. Example: 600,000
            // bytes is 585.94 KB, which passes 512, so it prints "0.57 MB"; MB values switch to GB
            // only at 1024.
            if (longLength > 512) {
                dTemp = longLength / 1024.0;
                if (dTemp > 512.00) {
                    dTemp = dTemp / 1024.0;
                    if (dTemp >= 1024.00) {
                    	dTemp = dTemp / 1024.00;
                        fileLen = String.format("%1$.2f GB", dTemp);            
                    } else
                        fileLen = String.format("%1$.2f MB", dTemp);
                } else {
                    fileLen = String.format("%1$.2f KB", dTemp);
                }
            } else
                fileLen = String.valueOf(longLength) + " B";
        } catch (Exception ex) {
        	fileLen = "0.0";
            ex.printStackTrace();
        }
        return fileLen;
    }    
    
	public static void LaunchApp(Context context, String packageName) {
		try {
            Intent fire_intent = context.getPackageManager().
            								getLaunchIntentForPackage(packageName);
            if(fire_intent != null) {
                // The launcher category is added before starting; with no launch intent a short
                // toast is shown instead.
                fire_intent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(fire_intent);
            } else
                Toast.makeText(context, "Images To Video could not be launched.", Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static Bitmap GetMediaThumbnails(Activity activity, Context context, String filePath, int thumbWidth, int thumbHeight) { 
		Bitmap thumb = null;
		try {
			String[] projection={MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};  
			String selection = MediaStore.Images.Media.DATA + "=?";  
			// Finds the MediaStore row whose file path equals filePath; only the first match is
			// used.
			Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[]{ filePath }, null);
			if(cursor.getCount() > 0){
			   cursor.moveToFirst();
			   String id = cursor.getString(0);

				// The row id selects the micro-kind thumbnail the media store keeps; no match
				// leaves the result null.
				thumb = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
			    		   Integer.valueOf(id), MediaStore.Images.Thumbnails.MICRO_KIND, null);			
			}
		    cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	    return (thumb);
	}
	
    public static Bitmap GetThumbnailSize(String imagePath, int thumbWidth, int thumbHeight) {
    	Bitmap photoX = null;
    	try {
    		BitmapFactory.Options o = new BitmapFactory.Options();
    		o.inJustDecodeBounds = true;
    		// With inJustDecodeBounds only the size is read, so no pixels are allocated here.
    		BitmapFactory.decodeFile(imagePath, o);

    		// Find the correct scale value. It should be the power of 2.
		    int width_tmp = o.outWidth, height_tmp = o.outHeight;
		    int scale = 1;
		    while (true) {
		        // Halves while both halves stay at least the target size, giving the largest
		        // power-of-two sample size. Example: 4000x3000 to 120x120 goes through 2000x1500,
		        // 1000x750, 500x375 and 250x187, then stops because 93 is below 120, so scale is
		        // 16.
		        if (width_tmp / 2 < thumbWidth || height_tmp / 2 < thumbHeight) {
		            break;
		        }
		        width_tmp /= 2;
		        height_tmp /= 2;
		        scale *= 2;
		    }

		    // Decode with inSampleSize
		    BitmapFactory.Options option = new BitmapFactory.Options();
		    // An unreadable file reports width -1, the loop stops at once with scale 1, and
		    // decodeFile then returns null.
		    option.inSampleSize = scale;
		    photoX = BitmapFactory.decodeFile(imagePath, option);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return photoX;
    }
    
    public static Bitmap GetScaledBitmap(Bitmap sourceBitmap, int width, int height) {
    	Bitmap photoX = null;
    	try {
    		// Filtering is off, so scaling uses nearest-neighbour sampling; width and height are
    		// exact and the aspect ratio is not kept.
    		photoX = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return photoX;
    }
    
    public static Bitmap GetBitmapMutable(Bitmap bitmap) {
    	Bitmap photoX = null;
    	try {
    		// Drawing the source onto a new ARGB_8888 bitmap gives a mutable copy of the same size
    		// that later canvas edits can change.
    		photoX = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    		
            Canvas cas = new Canvas(photoX);

            Rect desRect = new Rect();
            desRect.left = 0;
            desRect.top = 0;
            desRect.right = photoX.getWidth();
            desRect.bottom = photoX.getHeight();

            cas.drawBitmap(bitmap, null, desRect, null);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
		return photoX;
    }
    
    public static Bitmap GetSquareImage(Bitmap bitmap) {
    	Bitmap photoX = null;
    	try {
    		int scaleRadius = 1;
            int scaleVal = 1;
            int left = 0;
            int right = 0;
            int top = 0;
            int bottom = 0;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Center crop to the shorter side: 400x300 gives left 50, right 350, a 300x300 square;
            // scaleRadius is 1 so the size is never changed.
            if (width > height) {
                scaleVal = height;
                left = (width - scaleVal) / 2;
                right = left + scaleVal;
                bottom = height;
                scaleVal = scaleVal * scaleRadius;
            } else {
                scaleVal = width;
                top = (height - scaleVal) / 2;
                bottom = top + scaleVal;
                right = width;
                scaleVal = scaleVal * scaleRadius;
            }

            // RGB_565 has no alpha channel, so transparent areas of the source do not keep their
            // transparency.
            photoX = Bitmap.createBitmap(scaleVal, scaleVal, Bitmap.Config.RGB_565);

            Canvas cas = new Canvas(photoX);

            Rect srcRect = new Rect();
            srcRect.left = left;
            srcRect.top = top;
            srcRect.right = right;
            srcRect.bottom = bottom;

            Rect destRect = new Rect();
            destRect.left = 0;
            destRect.top = 0;
            destRect.right = scaleVal;
            destRect.bottom = scaleVal;

            cas.drawBitmap(bitmap, srcRect, destRect, null);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return photoX;
	}
	
	public static boolean SaveBitmapToFile(Bitmap bitmap, String rootPath, Bitmap.CompressFormat format, Integer quality) {
		boolean result = true;
		// Returns false when opening or writing the file throws; the stream is closed either way.
		try (FileOutputStream fnstream = new FileOutputStream(rootPath)) {
            bitmap.compress(format, quality, fnstream);
		} catch (Exception ex) {
			result = false;
			ex.printStackTrace();
		}
		return result;
	}

	public static String latitudeRef(double latitude) {
        // Zero and positive values map to N here and to E in longitudeRef, since only values below
        // zero count as south or west.
        return latitude<0.0d?"S":"N";
    }

    public static String longitudeRef(double longitude) {
        return longitude<0.0d?"W":"E";
    }    
    
    // Degrees, minutes and thousandths of seconds as rationals
    public static final synchronized String convert(double coordinate) {
        StringBuilder sb = new StringBuilder(20); 
        // The sign is dropped, so callers pair this with latitudeRef or longitudeRef. Example:
        // 37.7749 gives degree 37, minute 46, seconds about 29.64, written as about
        // "37/1,46/1,29640/1000," with a trailing comma.
        coordinate = Math.abs(coordinate);
        int degree = (int)coordinate;
        coordinate *= 60;
        coordinate -= (degree * 60.0d);
        int minute = (int)coordinate;
        coordinate *= 60;
        coordinate -= (minute * 60.0d);
        // Seconds are truncated to thousandths; floating error can make the last digit one lower
        // than the exact value.
        int second = (int) (coordinate*1000.0d);

        sb.setLength(0);
        sb.append(degree);
        sb.append("/1,");
        sb.append(minute);
        sb.append("/1,");
        sb.append(second);
        sb.append("/1000,");
        return sb.toString();
    }
    
    public static Intent GetNavigationIntent(Context context, int navigatorType) {
		return null;
	}
}
