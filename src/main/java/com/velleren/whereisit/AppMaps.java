/*
 * Shows the places stored in one folder on a map, with a grid of those places below it. Each grid
 * cell lets the user share, edit, delete, move, photograph or navigate to its place. onCreate
 * reads the folder id and sets the AppShared globals, then starts LoadFolderItemsTask. That task
 * fills mItemValues on a worker thread, and the FolderItemsEvent callback then builds the grid
 * adapter on the UI thread. The map arrives later through onMapReady, and MyLocationManager
 * callbacks keep a current-position marker up to date. State passes between dialogs, tasks and
 * activity results through static fields and AppShared values, such as DataItemShared and
 * AddEditItemPhotoReady for the photo flow.
 */
package com.velleren.whereisit;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.GeomagneticField;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.velleren.whereisit.classes.DataFolder;
import com.velleren.whereisit.classes.DataHelper;
import com.velleren.whereisit.classes.DataItems;
import com.velleren.whereisit.classes.MyLocationManager;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implementing OnMapReadyCallback lets prepareApp, onResume and onRestart pass this activity to
 * getMapAsync, so the map is delivered to onMapReady once it is ready.
 */
public class AppMaps extends FragmentActivity implements OnMapReadyCallback
{
	/**
	 * Root layout of the screen; ActionEdit anchors its validation Snackbar to it.
	 */
	private LinearLayout layoutRoot;
	private LinearLayout layoutItem;
    private GridView gridViewItems;
    private Button buttonAddPlace;
    private ImageView buttonAdd;
    private ImageView buttonEdit;
	//----------	Settings variables
	private String mFolderName = "";
    /**
     * Folder row loaded by LoadFolderItems; its FolderName is the source of mFolderName.
     */
    private DataFolder mDataFolder = null;
	//----------	Map variables
	private GoogleMap mMap;
	/**
	 * Latest known position, or null until a fix or a cached location exists. NewLocationListener
	 * and GetLastKnownLocation write it, and UpdateMap and the add dialog read it.
	 */
	private static Location mLocation;
	/**
	 * Folder being shown, read from the FOLDERID extra. LoadFolderItemsTask stops on negative
	 * values and LoadFolderItems loads only ids above zero, so 0 or -1 shows an empty grid.
	 * UpdateItemFolder switches it to the target folder.
	 */
	private static Integer mFolderId = -1;
	/**
	 * Static handles to this activity, set in prepareGlobalProperties. The static FoldersAdapter
	 * and the event callbacks use them to inflate views and reach the UI thread.
	 */
	private static Activity mActivity;
	private static Context mContext;
	/**
	 * Camera zoom, tilt and bearing copied from every camera change. New camera positions reuse
	 * them so the user's view angle is kept; they start at zoom 17, tilt 60 and bearing 0.
	 */
	private static float mZoom = 17.0f;
	private static float mTilt = 60;
	private static float mBearing = 0.0f;
	/**
	 * Items of the current folder, rebuilt on each load. It is null when the folder has no rows,
	 * which FolderItemsAdapter.getCount turns into 0 and showItemMarker treats as nothing to show.
	 * The grid adapter holds this same list.
	 */
	private ArrayList<DataItems> mItemValues = null;
	public static GeomagneticField geoField;
	//---------- FoldersViewAdapter
	private static FoldersAdapter mFoldersAdapter;
	private static ListView mListViewFolders;
	private static ArrayList<String> mFoldersList;
	private static int mSelectedFolderId = 0;
	//---------- Dialogs variables
	private static Marker userMarker;
	/**
	 * Azure marker at the device position, created once by UpdateMap and then moved; finish sets
	 * it to null.
	 */
	private static Marker myMarker;
    /**
     * Orange marker for the item last chosen in the grid; showItemMarker replaces it on each call.
     */
    private static Marker itemMarker;
    /**
     * Each dialog is held in a static field so that opening it again first dismisses the instance
     * already on screen.
     */
    private static Dialog dialogEdit = null;
	/**
	 * Text accepted in the edit dialog. ItemUpdateResult reads it again to copy the new note into
	 * the in-memory item.
	 */
	private static String newItemName = "";
	/**
	 * Coordinates and accuracy prefilled by the add dialog. Accuracy is whole meters from
	 * Location.getAccuracy, or 0 when the location has none or the user marker was used.
	 */
	private static String latitude;
	private static String longitude;
	private static Integer accuracy;
    //---------- Item Layout variables
    private TextView textViewFolderName;
	//----------	Generic Services and Actions variables
	private ImageView buttonDelete;
	private static Dialog dialogDelete = null;
	private ImageView buttonDirections;
	private static Dialog dialogDirections = null;
    private static Dialog dialogChangeFolder = null;
    //----------	Change Folder View variables
    private static FolderItemsAdapter mFolderItemsAdapter;
    /**
     * Callback set in prepareApp that receives load, update, delete and show results and applies
     * them on the UI thread.
     */
    private static FolderItemsEvent mFolderItemsEvent;
    //---------- Dialog AddItem variables
	private static Dialog dialogAdd = null;
	/**
	 * Name typed in the add dialog, checked to be 1 to 50 characters before insert.
	 */
	private static String newTitle = "";
	/**
	 * Creation time in milliseconds as a string. ActionAddItem resets it when the dialog opens, so
	 * a place is stamped with the time the dialog opened rather than the time Add is tapped.
	 */
	private static String itemdate = String.valueOf(System.currentTimeMillis());  
	//---------- Compass variables
	public static float mRotation = 0.0f;
	//---------- GPS variables
    private static boolean CheckGpsFixRunning = false;
    private static CheckGpsFix mCheckGpsFix = new CheckGpsFix();
    //----------	Item Layout, photo, items adapter and events variables
    private static Dialog dialogPhoto = null;
    /**
     * Minimum size a stored photo keeps after downsampling; the halving loops stop before either
     * side would fall below it.
     */
    final int PHOTO_WIDTH = 240;
    final int PHOTO_HEIGHT = 180;
    private int mItemId;
    /**
     * Scratch image path. The camera writes here, file-explorer picks are re-encoded here, and
     * SaveImageWithLocationInfo renames it into the folder directory.
     */
    private static String tempImgPath = AppShared.RootFolder + "temp.jpg";
    /**
     * Request codes that onActivityResult uses to tell a camera result from a file-explorer
     * result.
     */
    private static int REQUEST_CODE_CAMERA = 0;
    private static int REQUEST_CODE_FILE_EXPLORER = 1;
    /**
     * Scratch bitmap for scaling; it is recycled once written back to tempImgPath.
     */
    private static Bitmap mBitmap = null;
    /**
     * Millisecond timestamp used as the stored photo's file name.
     */
    private static String newFileName = null;
    //----------	Advertising variables
    private AdView adView;
    /**
     * Interstitial held from load until shown; the content callback clears it once it is on
     * screen.
     */
    private InterstitialAd fullAdView;
    private AdService.BannerFragment adFragment;
    private InterstitialAd fullscreenAd;
    //----------	Map listeners
    public GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            try {
                if( userMarker != null )
                    userMarker.remove();

                userMarker = mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title("Selected Position")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)
                        .tilt(mTilt)
                        .zoom(mZoom)
                        .build();

                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Tapping any marker other than the user marker removes the user marker. Returning false keeps
     * the map's default marker behavior of centering and showing the info window.
     */
    public GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if( userMarker == null )
                return false;

            if( !marker.equals(userMarker) )
                userMarker.remove();

            return false;
        }
    };

    /**
     * Address text shared between the geocoding thread, which builds it, and the handler, which
     * shows it.
     */
    private String address = "";

    /**
     * Tapping a marker's info window reverse-geocodes the marker position and shows the result as
     * its snippet. A progress dialog stays up until the handler receives the address.
     */
    public GoogleMap.OnInfoWindowClickListener ItemInfoClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(final Marker marker) {
            final LatLng position = marker.getPosition();
            marker.setSnippet("");
            address = "";

            final ProgressDialog dialog = ProgressDialog.show(AppShared.gContext, "", "Processing...", true);

            // The handler is created while the click is handled on the UI thread, so handleMessage
            // can update the marker and dismiss the dialog there.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    marker.setSnippet(address);
                    marker.showInfoWindow();
                    dialog.dismiss();
                }
            };

            // Reverse geocoding runs off the UI thread
            new Thread() {
                @Override
                public void run() {
                    try {
                        Geocoder geocoder = new Geocoder(AppShared.gContext, Locale.getDefault());
                        // Asks for at most 5 results, but only the first is used.
                        List<Address> addresses = geocoder.getFromLocation(position.latitude, position.longitude, 5);
                        if( addresses == null ) {
                            address = "Address: not available, try again.";
                        }
                        else if( addresses.size() > 0 ) {
                            // Joins every address line of the first result with trailing spaces.
                            // For example, a max index of 1 gives "line0 line1 ". A max index of
                            // -1 (no lines) leaves the text empty.
                            for( int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++ ) {
                                address = address + addresses.get(0).getAddressLine(i) + " ";
                            }
                        }
                        else {
                            address = address + "Address: not available, try again.";
                        }
                    }
                    catch( IOException e ) {
                        e.printStackTrace();
                        address = "Address: not available, try again.";
                    }
                    // Sent after the catch, so an address failure still reaches the handler with
                    // the fallback text and the dialog is dismissed.
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
    };

    //---------- Activity events and application startup methods
	@Override
	protected void onCreate(Bundle savedInstanceState)	{
		// Window features must be requested before setContentView, so the title and fullscreen
		// settings come before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_maps);
		
		// Requires an extras bundle. A missing FOLDERID key reads as 0, which loads no items.
		mFolderId = this.getIntent().getExtras().getInt("FOLDERID");
	
		// AppShared.gContext must point at this activity before LoadPreferenceSetting and
		// prepareApp use it.
		prepareGlobalProperties();

		GeneralHelper.LoadPreferenceSetting(AppShared.gContext);

		prepareApp();
		
		loadAd();
	}
	
	/**
	 * Publishes this activity as the shared activity, context, resources and display that dialogs,
	 * toasts and tasks read. It also makes sure the app's folders exist.
	 */
	private void prepareGlobalProperties() {
		try {
			AppShared.gActivity = this;
			AppShared.gContext = this;
			AppShared.gResources = getResources();
			AppShared.gDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			mActivity = this;
			mContext = this;

			GeneralHelper.CheckAndCreateAppFolders();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests the map, finds the views, installs the FolderItemsEvent handler and starts the
	 * folder load. UpdateItemFolder calls it again after a move to rebuild the screen for the new
	 * folder.
	 */
	private void prepareApp() {
		try {
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
			
			layoutRoot = (LinearLayout) findViewById(R.id.layoutMapsMain);
			layoutItem = (LinearLayout) findViewById(R.id.layoutValue);
	        gridViewItems = (GridView) findViewById(R.id.gridViewItems);

            // The callbacks can arrive from worker code, so each one moves its UI work onto the UI
            // thread through mActivity.
            mFolderItemsEvent = new FolderItemsEvent() {
                @Override
                public void ItemsLoadResult(boolean success) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // A fresh adapter is built over the current mItemValues after every
                            // load, whether or not the load succeeded.
                            mFolderItemsAdapter = new FolderItemsAdapter(mItemValues);
                            gridViewItems.setAdapter(mFolderItemsAdapter);

                            gridViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                    // setItemChecked is called only on API 11 and later.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        gridViewItems.setItemChecked(position, true);
                                    }
                                    // The ViewHolder tag carries the item bound in getView, so the
                                    // tapped cell decides which item the map shows.
                                    ViewHolder holder = (ViewHolder) itemView.getTag();
                                    new ShowItemOnMapTask().execute(holder.DataItem);
                                }
                            });
                            if( userMarker != null )
                                userMarker.remove();
                        }
                    });
                }

                @Override
                public void ItemUpdateResult(boolean success, DataItems dataItem) {
                    try {
                        final boolean fsuccess = success;
                        final DataItems fdataItem = dataItem;

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // The database is already updated by UpdateItemName. This step
                                // only copies the accepted text into the item object and redraws
                                // the grid.
                                if( fsuccess ) {
                                    fdataItem.ItemNote = newItemName;
                                    if( mFolderItemsAdapter != null ) {
                                        mFolderItemsAdapter.notifyDataSetChanged();
                                        gridViewItems.invalidate();
                                    }
                                }
                                else {
                                    Toast.makeText(AppShared.gContext, "Failed to update place, please try again.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    catch( Exception e ) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void ItemDeleteResult(boolean success) {
                    try {
                        final boolean fsuccess = success;

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // After a successful delete the whole folder is reloaded rather
                                // than removing one entry from the list.
                                if( fsuccess ) {
                                    AppShared.ReloadFolders = true;
                                    new LoadFolderItemsTask().execute();
                                }
                                else {
                                    Toast.makeText(AppShared.gContext, "Failed to remove place, please try again.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    catch( Exception e ) {
                        e.printStackTrace();
                    }
                    return;
                }

                @Override
                public void ItemPrepareResult(boolean success) {
                }
            };

            buttonAddPlace = (Button) findViewById(R.id.buttonAddPlace);
            buttonAddPlace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionAddItem();
                }
            });

            textViewFolderName = (TextView) findViewById(R.id.textViewFolderName);

            new LoadFolderItemsTask().execute();
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

    /**
     * Receives the map, applies the chosen map type, enables the location layer and controls, and
     * wires the camera, info-window, map-click and marker-click listeners.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;

        SetMapType();

        // setMyLocationEnabled throws a SecurityException unless location permission has been
        // granted.
        mMap.setMyLocationEnabled(true);

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnCameraChangeListener(mapCameraChangeListener());
        mMap.setOnInfoWindowClickListener(ItemInfoClickListener);
        mMap.setOnMapClickListener(mapClickListener);
        mMap.setOnMarkerClickListener(markerClickListener);

		// Location updates start first. The last cached location is used only if no position is
		// held yet.
		startLocationManager();

		if( mLocation == null ) {
			mLocation = GetLastKnownLocation();
		}
        // With a known position the camera jumps there at once, keeping tilt and zoom. With none
        // it stays where the map starts.
        if( mLocation != null ) {
            LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .tilt(mTilt)
                    .zoom(mZoom)
                    .build();

            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

		// Animates to zoom 17 in every case, replacing any zoom restored from mZoom.
		mMap.animateCamera(CameraUpdateFactory.zoomTo(17));
	}

    /**
     * Maps AppShared.MapViewMode to a map type. A value that matches none of the four modes leaves
     * the current type unchanged.
     */
    private void SetMapType(){
        if( mMap == null )
            return;
        if( AppShared.MapViewMode == AppShared.MAPVIEWMODE_NORMAL ){
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        else if( AppShared.MapViewMode == AppShared.MAPVIEWMODE_HYBRID ){
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        else if( AppShared.MapViewMode == AppShared.MAPVIEWMODE_SATELLITE ){
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        else if( AppShared.MapViewMode == AppShared.MAPVIEWMODE_TERRAIN ){
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
    }

    /**
     * Records every camera change so that later camera moves built from mZoom, mTilt and mBearing
     * keep the user's view.
     */
    public GoogleMap.OnCameraChangeListener mapCameraChangeListener() {
    	return new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				mZoom = position.zoom;
				mTilt = position.tilt;
				mBearing = position.bearing;
			}
		};
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

    	GeneralHelper.LoadPreferenceSetting(AppShared.gContext);
    	// The map is requested again only when no map is held. SetMapType returns at once while
    	// mMap is null, so the type is then applied in onMapReady; a held map takes it here.
    	if( mMap == null ) {
    		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    		mapFragment.getMapAsync(this);
        }

        SetMapType();
    }

    /**
     * Sets the AppShared globals back to this activity when it returns to the foreground and
     * requests the map again if none is held.
     */
    @Override
	public void onRestart() {
	    super.onRestart();

		AppShared.gActivity = this;
		AppShared.gContext = this;
		AppShared.gResources = getResources();
		AppShared.gDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

	    GeneralHelper.LoadPreferenceSetting(AppShared.gContext);
    	if( mMap == null ) {
    		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    		mapFragment.getMapAsync(this);

            SetMapType();
        }
	}

    /**
     * Stops the location manager and clears markers and the map before the activity closes. Any
     * Throwable is caught and printed.
     */
    @Override
    public void finish(){
    	try {
            if (AppShared.gLocationManager != null) {
                AppShared.gLocationManager.Close();
            }

            myMarker = null;
            itemMarker = null;
            if( mMap != null )
                mMap.clear();
            mMap = null;

            this.finalize();

    		super.finish();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    //---------- Application methods
    private boolean LoadFolderItems(int folderId) {
    	boolean res = false;

    	try {
	    	if( mFolderId > 0 ) {
	            int id = mFolderId;

	            DataHelper helper = new DataHelper(mContext);
	
	            try {
	        		mDataFolder = helper.selectFolder(id);
	        		mFolderName = mDataFolder.FolderName.replace(" ", "_");
	
	                ArrayList<String> values = helper.selectFolderItems(id);

	                mItemValues = null;
	                // An empty or null result leaves mItemValues null rather than an empty list.
	                if( values != null &&  values.size() > 0 ) {
	                    mItemValues = new ArrayList<DataItems>();
	                    for( String value : values ) {
	                        DataItems dataItems = new DataItems(value);
	                        mItemValues.add(dataItems);
	                    }
	                }

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            textViewFolderName.setText(mFolderName.replace("_", " "));
                        }
                    });

	        	    res = true;
	            } catch (Exception e) {
	                e.printStackTrace();
	            } finally {
	                // The database is closed in both the success and the failure path.
	                helper.CloseDatabase();
	            }
	    	}
    	}
    	catch( Exception e ) {
    		e.printStackTrace();
    	}
    	
    	return res;
    }
    
    private static ArrayList<String> LoadFolderItems2(Integer folderId) {
        ArrayList<String> values = null;

    	DataHelper helper = new DataHelper(AppShared.gContext);
    	
        try {
        	values = helper.selectFolderItems(folderId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.CloseDatabase();
        }
        
        return values;
    }
    
    /**
     * Formats a stored millisecond count as month name, day, year and 12-hour time. Long.parseLong
     * throws if ItemDate is not a decimal number.
     */
    private String getItemTime(String time){
        return DateFormat.format("MMMM dd, yyyy h:mm aa", new Date(Long.parseLong(time))).toString();
    }
    
    /**
     * Builds a thumbnail for a cell. An empty item name gives the placeholder picture. Otherwise
     * the file is decoded downsampled, and null is returned when the file can't be decoded.
     */
    private Bitmap getItemImage(String folderName, String itemName){
    	Bitmap itemImg = null;
    	BitmapFactory.Options options;
    	
    	try {
    	    String imgPath = AppShared.RootFolder + folderName + "/" + itemName;
    	    if( itemName.length() > 0 ) {
        	    options = new BitmapFactory.Options();
        	    // The decoder rounds non-power-of-two sample sizes down, so 3 decodes at half
        	    // size. The retry with 5 decodes at a quarter size after an OutOfMemoryError.
        	    options.inSampleSize = 3;
        	    
        	    try {
        		    itemImg = BitmapFactory.decodeFile(imgPath,options);
        	    }
        	    catch( Exception | OutOfMemoryError e ){
        	    	options.inSampleSize = 5;
        		    itemImg = BitmapFactory.decodeFile(imgPath,options);
        	    }
    	    }
    	    else {
	    	    itemImg = BitmapFactory.decodeResource(AppShared.gResources, R.mipmap.ic_action_picture_dark );
    	    }
	    }
	    catch( Exception e ) {
	    	e.printStackTrace();
	    	itemImg = null;
	    }

        return itemImg;
    }

    private String getPlaceDistanceTo(DataItems dataItem){
    	String distance = "";
    	
    	try {
    		Location placeLoc = new Location(LocationManager.GPS_PROVIDER);
    		
    		placeLoc.setLatitude(Double.parseDouble(dataItem.Latitude));	placeLoc.setLongitude(Double.parseDouble(dataItem.Longitude));
    		distance = GeneralHelper.GetDistanceBetween(mLocation, placeLoc); 
    	}
    	catch( Exception e ) {
    		e.printStackTrace();
    		distance = "";
    	}
    	
    	return distance;
    }

    /**
     * Places the orange marker on the given item and animates the camera there, keeping bearing,
     * tilt and zoom. It returns false when there are no items or no item. Otherwise it returns
     * true, even when parsing the coordinates failed.
     */
    private boolean showItemMarker(DataItems dataItem){
    	if( mItemValues == null || mItemValues.size() == 0 || dataItem == null )
    		return false;

    	try {
            LatLng latLng = new LatLng(Double.parseDouble(dataItem.Latitude), Double.parseDouble(dataItem.Longitude));
            if (itemMarker != null) {
                itemMarker.remove();
            }

            itemMarker = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(dataItem.ItemNote)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .bearing(mBearing)
                    .tilt(mTilt)
                    .zoom(mZoom)
                    .build();

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            // Records when the item marker was shown, in AppShared.ItemMarkerViewStartTime.
            AppShared.ItemMarkerViewStartTime = System.currentTimeMillis();

            // The user marker is removed so the chosen item stands out.
            if( userMarker != null )
                userMarker.remove();
    	}
    	catch( Exception e ) {
    		e.printStackTrace();
    	}

        return true;
    }
        
	/**
	 * Opens a single-choice folder list with the current folder checked. Confirming with a
	 * different folder moves the item through UpdateItemFolder, and confirming with the same
	 * folder only closes the dialog.
	 */
	private void ActionChangeCategory(final DataItems dataItem){
        try {
            if( dialogChangeFolder != null ) {
                dialogChangeFolder.dismiss();
                dialogChangeFolder = null;
            }

            dialogChangeFolder = new Dialog(AppShared.gContext, android.R.style.Theme_Translucent_NoTitleBar);
            Window window = dialogChangeFolder.getWindow();
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new BitmapDrawable());

            dialogChangeFolder.setCancelable(true);
            dialogChangeFolder.setCanceledOnTouchOutside(true);
            dialogChangeFolder.setContentView(R.layout.dialog_update_item_folder);

            mListViewFolders = (ListView) dialogChangeFolder.findViewById(R.id.listViewFolders);
            mListViewFolders.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            mFoldersList = LoadFolders();

            // The folder adapter is created only when folders were returned.
            if (mFoldersList != null && mFoldersList.size() > 0) {
                mFoldersAdapter = new FoldersAdapter(AppShared.gContext, R.layout.layout_popup_settings_list_item, mFoldersList);
            }
            mSelectedFolderId = mFolderId;
            mListViewFolders.setAdapter(mFoldersAdapter);

            Button btnEdit = (Button) dialogChangeFolder.findViewById(R.id.btnEdit);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSelectedFolderId != mFolderId) {
                        UpdateItemFolder(dataItem, mSelectedFolderId);
                    }

                    dialogChangeFolder.cancel();
                    dialogChangeFolder.dismiss();
                    dialogChangeFolder = null;
                }
            });

            Button btnCancel = (Button) dialogChangeFolder.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogChangeFolder.cancel();
                }
            });

            if (dialogChangeFolder.isShowing() == false)
                dialogChangeFolder.show();
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
	}
	
    /**
     * Returns the folder rows from the database, or the empty list if the query throws. The result
     * is null if selectAllFolders itself returns null.
     */
    private ArrayList<String> LoadFolders() {
        ArrayList<String> values = new ArrayList<String>();

        try {
            DataHelper helper = new DataHelper(mContext);

            try {
                values = helper.selectAllFolders();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                helper.CloseDatabase();
            }

        } catch (Exception e) {

        }

        return values;
    }
    
    /**
     * Moves an item to another folder and then rebuilds the screen for that folder. Moving into
     * the folder the item is already in does nothing.
     */
    private void UpdateItemFolder(DataItems dataItem, int folderId){
    	try {
    		if( dataItem.FolderID == folderId )
    			return;
    		
    		DataHelper helper = new DataHelper(mContext);
    		
    		DataFolder propFolder = helper.selectFolder(folderId);
    		String folderName = propFolder.FolderName.replace(" ", "_");
    		// Both paths are built as RootFolder plus folder directory plus item file name. Moving
    		// "a.jpg" from "Home Spots" to "Work Spots" renames RootFolder/Home_Spots/a.jpg to
    		// RootFolder/Work_Spots/a.jpg.
    		String imagePathNew = AppShared.RootFolder + folderName + "/" + dataItem.ItemName;
    		String imagePathOld = AppShared.RootFolder + mFolderName + "/" + dataItem.ItemName;
    		
    		File fileOld = new File(imagePathOld);
    		File fileNew = new File(imagePathNew);
    		
    		// Without a photo the path names the folder's directory, so only a file is moved.
    		if( fileOld.isFile() == true ) {
    			// A move is done as a rename of the image file, an insert of a new row in the
    			// target folder, and a delete of the old row. The item therefore gets a new id,
    			// and its date and accuracy are copied across. An image that can't be moved keeps
    			// the item where it is.
    			if( fileOld.renameTo(fileNew) == false ) {
    				helper.CloseDatabase();
    				return;
    			}
    		}

			helper.insertItem(folderId, dataItem.ItemName, dataItem.ItemNote, dataItem.Latitude, dataItem.Longitude, dataItem.Accuracy, dataItem.ItemDate);
			
    		if( fileOld.isFile() == true ) {
    			fileOld.delete();
    		}

    		helper.deleteItem(dataItem.ItemID);
    		
    		helper.CloseDatabase();

            AppShared.ReloadFolders = true;
			// The screen follows the item: mFolderId becomes the target folder before prepareApp
			// reloads.
			mFolderId = folderId;
			
			prepareApp();
    	}
    	catch( Exception e ) {
    		e.printStackTrace();
    	}
    }

    /**
     * Shows the item on the map through ShowItemOnMapTask, the same path as tapping a grid cell.
     */
    private void ActionMark(DataItems dataItem){
    	try {
    		new ShowItemOnMapTask().execute(dataItem);
    	}
    	catch( Exception e ) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Opens a share chooser. The text is a web map query for the item's coordinates at zoom 12,
     * and the photo is attached only when it exists, its name is longer than 3 characters, and it
     * ends with .jpg.
     */
    private void ActionShare(DataItems dataItem){
		try {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String mimeType = mime.getMimeTypeFromExtension("txt");
			Uri file = null;

			LatLng placeLoc = new LatLng(Double.parseDouble(dataItem.Latitude), Double.parseDouble(dataItem.Longitude));

			String imgPath = AppShared.RootFolder + mFolderName + "/" + dataItem.ItemName;
			File imgFile = new File(imgPath);

			if( imgFile.exists() == true && dataItem.ItemName.length() > 3 ) {
				if( dataItem.ItemName.endsWith(".jpg") == true )
					file = Uri.fromFile(imgFile);
			}

			Double latitude = placeLoc.latitude;
			Double longitude = placeLoc.longitude;

			String mapImageUrl = "http://maps.google.com/maps?z=12&t=m&q=loc:" + latitude + "+" + longitude;

			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Location");
			shareIntent.putExtra(Intent.EXTRA_TEXT, mapImageUrl);
			if( file != null ) {
				shareIntent.putExtra(Intent.EXTRA_STREAM, file);
			}
			shareIntent.setType("*/*");
			
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			
			AppShared.gContext.startActivity(Intent.createChooser(shareIntent, "Share Location To"));
			
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
    }
    
    /**
     * Passes the item and its folder directory name through AppShared statics rather than intent
     * extras, then opens AppItemAddEdit. CLEAR_TOP with SINGLE_TOP reuses an instance already on
     * the back stack.
     */
    private void ActionInfo(DataItems dataItem){
    	try {
    		AppShared.DataItemShared = dataItem;
			AppShared.DataItemFolderShared = mFolderName;

            Intent intent = new Intent(mContext, AppItemAddEdit.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mActivity.startActivity(intent);

    	}
    	catch( Exception e ) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Edits an item's note. An invalid entry keeps the dialog open and shows a Snackbar. A valid
     * entry closes the dialog, writes the note to the database, and reports the result through
     * ItemUpdateResult.
     */
    private void ActionEdit(final DataItems dataItem){
    	try {
            // Close dialog if already on screen
            if( dialogEdit != null ) {
            	dialogEdit.dismiss();
            	dialogEdit = null;
            }
            // Initialize dialog
            dialogEdit = new Dialog(AppShared.gContext, android.R.style.Theme_Translucent_NoTitleBar);
            Window window = dialogEdit.getWindow();
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new BitmapDrawable());

            dialogEdit.setCancelable(true);
            dialogEdit.setCanceledOnTouchOutside(true);
            dialogEdit.setContentView(R.layout.dialog_edit_item);

            final EditText editText = ((EditText)dialogEdit.findViewById(R.id.editTextNote));
            editText.setText(dataItem.ItemNote);

            Button btnEdit = (Button) dialogEdit.findViewById(R.id.btnEdit);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
        	    	newItemName = editText.getText().toString();
        	    	// Accepts 1 to 50 characters. For example, an empty field or a 51-character
        	    	// name is rejected.
        	    	if( newItemName == null || newItemName.length() > 50 || newItemName.length() < 1 ) {
        	            Snackbar.make(layoutRoot, "Place name is invalid (1 - 50), please check and try again.", Snackbar.LENGTH_SHORT).show();
        	    	}
        	    	else {
                        dialogEdit.cancel();
                        dialogEdit.dismiss();
                        dialogEdit = null;

        	    		Boolean res = UpdateItemName(dataItem, newItemName);
                        if( mFolderItemsEvent != null ) {
                            mFolderItemsEvent.ItemUpdateResult(res, dataItem);
                        }
        	    	}
                }
            });

            Button btnCancel = (Button) dialogEdit.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogEdit.cancel();
                }
            });

            if( dialogEdit.isShowing() == false )
              dialogEdit.show();
    	}
    	catch( Exception e ) {
    		e.printStackTrace();
    	}
    }
        
    /**
     * Saves the note by item id and checks the same 1 to 50 rule again. It returns true only when
     * updateItemNote doesn't throw, and the database is closed either way.
     */
    private boolean UpdateItemName(DataItems dataItem, String name) {
    	boolean res = false;
    	
    	if( name == null || name.length() < 1 || name.length() > 50 )
    		return false;
    	
    	int id = dataItem.ItemID;

        DataHelper helper = new DataHelper(this);
        try {
            helper.updateItemNote(id, name);
            res = true;
        }
        catch( Exception e ) {
    		e.printStackTrace();
        }
        finally {
        	helper.CloseDatabase();
        }

        return res;
    }
    
    /**
     * Asks for confirmation. Delete closes the dialog, removes the item, and passes the result to
     * ItemDeleteResult, which reloads the folder on success.
     */
    private void ActionDelete(final DataItems dataItem) {
    	try {
            if( dialogDelete != null ) {
            	dialogDelete.dismiss();
            	dialogDelete = null;
            }

            dialogDelete = new Dialog(AppShared.gContext, android.R.style.Theme_Translucent_NoTitleBar);
            Window window = dialogDelete.getWindow();
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new BitmapDrawable());

            dialogDelete.setCancelable(true);
            dialogDelete.setCanceledOnTouchOutside(true);
            dialogDelete.setContentView(R.layout.dialog_delete_item);

            Button btnDelete = (Button) dialogDelete.findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        dialogDelete.cancel();
                        dialogDelete.dismiss();
                        dialogDelete = null;

                        boolean res = DeleteItem(dataItem);
                        if( mFolderItemsEvent != null ) {
                            mFolderItemsEvent.ItemDeleteResult(res);
                        }
                }
            });

            Button btnCancel = (Button) dialogDelete.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        dialogDelete.cancel();
                }
            });

            if( dialogDelete.isShowing() == false )
                dialogDelete.show();
    	}
    	catch( Exception e ) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * An item with a photo has its image file removed first, and its row is removed by name only
     * if that file is gone or was never there. An item without a photo is removed by id.
     */
    private boolean DeleteItem(DataItems dataItem) {
        boolean res = false;
        DataHelper helper = new DataHelper(AppShared.gContext);
        
        try {
            // For example, ItemName "123.jpg" deletes RootFolder/<folder>/123.jpg and then the row
            // named "123.jpg". If File.delete returns false, the row is kept and false is
            // returned.
            if( dataItem.ItemName.length() > 0 ) {
                File file = new File(AppShared.RootFolder + mFolderName + "/" + dataItem.ItemName );
                res = true;
                if( file.exists() )
                    res = file.delete();

                if( res == true ) {
                    res = helper.deleteItem(dataItem.ItemName);
                    helper.CloseDatabase();
                }
            }
            else {
                res = helper.deleteItem(dataItem.ItemID);
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
            res = false;
        }
        finally {
            helper.CloseDatabase();
        }

		return res;
    }
    
    /**
     * Offers two ways to reach the item: a map view centered on it, or turn-by-turn navigation.
     * Both use intents built from the stored coordinates.
     */
    private void ActionDirections(final DataItems dataItem) {
    	try {
            if( dialogDirections != null ) {
            	dialogDirections.dismiss();
            	dialogDirections = null;
            }

            dialogDirections = new Dialog(AppShared.gContext, android.R.style.Theme_Translucent_NoTitleBar);
            Window window = dialogDirections.getWindow();
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new BitmapDrawable());

            dialogDirections.setCancelable(true);
            dialogDirections.setCanceledOnTouchOutside(true);
            dialogDirections.setContentView(R.layout.dialog_directions_item);

            Double latitude = Double.parseDouble(dataItem.Latitude);
            Double longitude = Double.parseDouble(dataItem.Longitude);

            // With latitude 10.5 and longitude 20.25 these become "geo:10.5,20.25?q=10.5,20.25"
            // and "google.navigation:q=10.5,20.25".
            final String mapUri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude;
            final String navUri = "google.navigation:q=" + latitude + "," + longitude;

            ImageView imageViewMap = (ImageView) dialogDirections.findViewById(R.id.imageViewMap);
            imageViewMap.setOnClickListener(new View.OnClickListener() {
            	@Override
                public void onClick(View view) {
                    dialogDirections.cancel();
                    dialogDirections.dismiss();
                    dialogDirections = null;

                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUri));
                    // The map intent names a package and activity explicitly, so only that app can
                    // handle it.
                    mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    
                    AppShared.gActivity.startActivity(mapIntent);
                }
            });
            
            ImageView imageViewDirections = (ImageView) dialogDirections.findViewById(R.id.imageViewDirections);
            imageViewDirections.setOnClickListener(new View.OnClickListener() {
            	@Override
                public void onClick(View view) {
                    dialogDirections.cancel();
                    dialogDirections.dismiss();
                    dialogDirections = null;

                    Intent navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navUri));
                    
                    AppShared.gActivity.startActivity(navIntent);
                }
            });

            if( dialogDirections.isShowing() == false )
              dialogDirections.show();
    		
    	}
    	catch( Exception e ) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Offers three photo choices for an item: take one with the camera, pick a file, or clear it.
     * Each choice closes the dialog before starting its action.
     */
    private void ActionImageClick(final DataItems dataItem){
        try {
            // Close dialog if already on screen
            if( dialogPhoto != null ) {
                dialogPhoto.dismiss();
                dialogPhoto = null;
            }
            // Initialize dialog
            dialogPhoto = new Dialog(AppShared.gContext, android.R.style.Theme_Translucent_NoTitleBar);
            android.view.Window window = dialogPhoto.getWindow();
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new BitmapDrawable());

            dialogPhoto.setCancelable(true);
            dialogPhoto.setCanceledOnTouchOutside(true);
            dialogPhoto.setContentView(R.layout.dialog_photo_item);

            ImageView image = (ImageView) dialogPhoto.findViewById(R.id.imageViewCamera);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogPhoto.cancel();
                    dialogPhoto.dismiss();
                    dialogPhoto = null;

                    ActionCamera(dataItem);
                }
            });

            image = (ImageView) dialogPhoto.findViewById(R.id.imageViewExplorer);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogPhoto.cancel();
                    dialogPhoto.dismiss();
                    dialogPhoto = null;

                    ActionFileExplorer(dataItem);
                }
            });

            image = (ImageView) dialogPhoto.findViewById(R.id.imageViewClear);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogPhoto.cancel();
                    dialogPhoto.dismiss();
                    dialogPhoto = null;

                    ActionClearImage(dataItem);
                }
            });

            if( dialogPhoto.isShowing() == false )
                dialogPhoto.show();

        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the return from the camera or the file explorer for the item held in
     * AppShared.DataItemShared. The image is downsampled into tempImgPath and then saved into the
     * folder. Any other result clears AddEditItemPhotoReady, so nothing is saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if( requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK ) {
            // ----------    Calculate image and scale if required
            int factor = 1;
            int curWidth;
            int curHeight;
            int targetWidth = PHOTO_WIDTH;
            int targetHeight = PHOTO_HEIGHT;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // With inJustDecodeBounds set, only the width and height are read. The camera wrote
            // the full image to tempImgPath through EXTRA_OUTPUT.
            BitmapFactory.decodeFile(tempImgPath, options);

            curWidth = options.outWidth;
            curHeight = options.outHeight;

            // Doubles the factor while both halved sides stay at or above 240x180. For a 4000x3000
            // photo the loop gives 2000x1500, 1000x750, 500x375 and 250x187, each doubling the
            // factor, then breaks at 125. The factor is 16, giving about 250x187.
            while( true ) {
                curWidth = curWidth / 2;
                if( curWidth < targetWidth )
                    break;
                curHeight = curHeight / 2;
                if( curHeight < targetHeight )
                    break;

                factor *= 2;
            }

            options = new BitmapFactory.Options();
            options.inSampleSize = factor;

            // A failed decode leaves mBitmap null. The resulting exception from compress is caught
            // and printed, and the finally block skips the recycle.
            mBitmap = BitmapFactory.decodeFile(tempImgPath, options);
            try (FileOutputStream out = new FileOutputStream(tempImgPath)) {   // Write the scaled photo back and release it
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally{
                if( mBitmap != null && mBitmap.isRecycled() == false )
                    mBitmap.recycle();
            }
            // The flag must be set before saving, because SaveImageWithLocationInfo moves the file
            // only when it is true.
            AppShared.AddEditItemPhotoReady = true;

            Location loc = GetLastKnownLocation();
            SaveImageWithLocationInfo(null, AppShared.DataItemShared);
        }
        else if( requestCode == REQUEST_CODE_FILE_EXPLORER && resultCode == RESULT_OK ) {
            // As for the camera, the flag must be set before processChangeImage saves the photo.
            AppShared.AddEditItemPhotoReady = true;

            processChangeImage(AppShared.SelectedFilePath);
        }
        else {
            AppShared.AddEditItemPhotoReady = false;
        }
    }

    /**
     * Downsamples a picked file with the same loop as the camera path and writes the result to
     * tempImgPath, leaving the picked file as it was. It then saves that copy for
     * AppShared.DataItemShared.
     */
    private void processChangeImage(String filePath){
        try{
            // ----------    Calculate image and scale if required
            int factor = 1;
            int curWidth;
            int curHeight;
            int targetWidth = PHOTO_WIDTH;
            int targetHeight = PHOTO_HEIGHT;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(filePath, options);
            curWidth = options.outWidth;
            curHeight = options.outHeight;

            while( true ) {
                curWidth = curWidth / 2;
                if( curWidth < targetWidth )
                    break;
                curHeight = curHeight / 2;
                if( curHeight < targetHeight )
                    break;

                factor *= 2;
            }

            options = new BitmapFactory.Options();
            options.inSampleSize = factor;

            mBitmap = BitmapFactory.decodeFile(filePath, options);

            try {        // ---------  Release the photo resources
                FileOutputStream out = null;

                try {
                    out = new FileOutputStream(tempImgPath);
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            finally{
                if( mBitmap != null && mBitmap.isRecycled() == false )
                    mBitmap.recycle();
            }

            Thread.sleep(500);
            Location loc = GetLastKnownLocation();
            SaveImageWithLocationInfo(null, AppShared.DataItemShared);
        }
        catch( Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Moves the prepared temp image into the folder directory under a timestamp name and records
     * that name for the item, both in the database and in the grid. It returns false when storage
     * is unavailable. When no photo is ready it returns true without doing anything, and otherwise
     * it returns true only if the rename succeeds.
     */
    private boolean SaveImageWithLocationInfo(Location location, DataItems dataItem) {
        if( GeneralHelper.CheckSDCardIsAvailable() == false )
            return false;

        boolean res = true;

        newFileName = String.valueOf(System.currentTimeMillis());

        DataHelper helper = new DataHelper(mContext);

        try {
            if( AppShared.AddEditItemPhotoReady ) {
                res = false;

                File sdPlaceFolder = null;
                File tempImg = null;
                String placeImagePath = "";

                // mkdir creates one level, so the root directory is made before the folder
                // directory inside it.
                sdPlaceFolder = new File(AppShared.RootFolder);
                if( sdPlaceFolder.exists() == false ) {
                    sdPlaceFolder.mkdir();
                }

                sdPlaceFolder = new File(AppShared.RootFolder + mFolderName + "/" );
                if( sdPlaceFolder.exists() == false ) {
                    sdPlaceFolder.mkdir();
                }

                tempImg = new File(tempImgPath);

                placeImagePath = AppShared.RootFolder + mFolderName + "/" + newFileName;

                // The extension follows tempImgPath, which ends in .jpg. A timestamp of 1234567890
                // therefore gives RootFolder/<folder>/1234567890.jpg, matching the name stored in
                // the database.
                if( tempImgPath.toLowerCase().endsWith(".jpg") == true )
                    placeImagePath += ".jpg";
                else if( tempImgPath.toLowerCase().endsWith(".png") == true )
                    placeImagePath += ".png";

                if (tempImg.renameTo(new File(placeImagePath))) {
                    helper.updateItemName(AppShared.DataItemShared.ItemID, newFileName + ".jpg");
                    res = true;
                    // The grid's copy is updated too, so the cell shows the new photo without a
                    // reload.
                    mFolderItemsAdapter.UpdateItemName(AppShared.DataItemShared.ItemID, newFileName + ".jpg");
                }
            }
        }
        catch( Exception e ){
            e.printStackTrace();
        }
        finally{
            helper.CloseDatabase();
        }

        return res;
    }

    private void WriteLocationExifData(String path, Location location) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
        return;

    try {
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, GeneralHelper.convert(location
                .getLatitude()));
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, GeneralHelper.latitudeRef(location
                .getLatitude()));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, GeneralHelper.convert(location
                .getLongitude()));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, GeneralHelper
                .longitudeRef(location.getLongitude()));

        exif.saveAttributes();
    } catch (IOException e) {
        e.printStackTrace();
    }
}

    /**
     * Remembers the item in AppShared.DataItemShared, recreates an empty temp file, and asks a
     * camera app to write the photo to it. The result comes back to onActivityResult with
     * REQUEST_CODE_CAMERA.
     */
    private void ActionCamera(DataItems dataItem) {
        try {
            if (GeneralHelper.CheckSDCardIsAvailable() == false)
                return;

        mItemId = dataItem.ItemID;
        AppShared.DataItemShared = dataItem;

        File temp = new File(tempImgPath);
        if( temp.exists() == false )
            temp.createNewFile();
        else {
            temp.delete();
            temp.createNewFile();
        }
        Uri temp_uri = Uri.fromFile(temp);

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, temp_uri);
        mActivity.startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }
    catch( Exception e ) {
        e.printStackTrace();
        AppShared.AddEditItemPhotoReady = false;
    }
    }

    /**
     * Like ActionCamera, it remembers the item and empties the temp file. It then opens
     * AppFileExplorer at the app's root folder, passing the request code in the extras as well as
     * to startActivityForResult.
     */
    private void ActionFileExplorer(DataItems dataItem) {
        try {
            if (GeneralHelper.CheckSDCardIsAvailable() == false)
                return;

            mItemId = dataItem.ItemID;
            AppShared.DataItemShared = dataItem;

            File temp = new File(tempImgPath);
            if( temp.exists() == false )
                temp.createNewFile();
            else {
                temp.delete();
                temp.createNewFile();
            }

            Intent fileExploreIntent = new Intent(AppShared.gActivity.getApplicationContext(), AppFileExplorer.class);
            Bundle b = new Bundle();
            b.putString("STARTFOLDER", AppShared.RootFolder);
            b.putInt("REQUESTFILEPATH", REQUEST_CODE_FILE_EXPLORER);
            fileExploreIntent.putExtras(b);

            this.startActivityForResult(fileExploreIntent, REQUEST_CODE_FILE_EXPLORER);
        }
        catch( Exception e ) {
            e.printStackTrace();
            AppShared.AddEditItemPhotoReady = false;
        }
    }

    /**
     * Removes the photo link from an item by setting its name to empty, both in the database and
     * in the grid. The grid then shows the placeholder picture.
     */
    private void ActionClearImage(DataItems dataItem) {
    try {
        DataHelper helper = new DataHelper(mContext);

        helper.updateItemName(dataItem.ItemID, "");

        helper.CloseDatabase();
        mFolderItemsAdapter.UpdateItemName(dataItem.ItemID, "");
    }
    catch( Exception e ) {
        e.printStackTrace();
    }
    }

    /**
     * Opens the add-place dialog. The radio choice prefills the coordinates from the current
     * location or from the red user marker, and Add inserts a row in the current folder with no
     * photo.
     */
    private void ActionAddItem(){
    	try {
	       	// Close dialog if already on screen
            if( dialogAdd != null ) {
            	dialogAdd.dismiss();
            	dialogAdd = null;
            }
            // Initialize dialog
            dialogAdd = new Dialog(AppShared.gContext, android.R.style.Theme_Translucent_NoTitleBar);
            Window window = dialogAdd.getWindow();
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new BitmapDrawable());

            dialogAdd.setCancelable(true);
            dialogAdd.setCanceledOnTouchOutside(true);
            dialogAdd.setContentView(R.layout.dialog_add_item);

            itemdate = String.valueOf(System.currentTimeMillis());

            final EditText editTextName = (EditText) dialogAdd.findViewById(R.id.editTextNote);
            final EditText editTextLongitude = (EditText) dialogAdd.findViewById(R.id.editTextLongitude);
            final EditText editTextLatitude = (EditText) dialogAdd.findViewById(R.id.editTextLatitude);

            final RadioButton radioButtonUserPosition = (RadioButton) dialogAdd.findViewById(R.id.radioButtonUserPosition);
            final RadioButton radioButtonMyLocation = (RadioButton) dialogAdd.findViewById(R.id.radioButtonMyLocation);
            final RadioGroup radioGroupOption = (RadioGroup) dialogAdd.findViewById(R.id.radioGroupLocationOption);
            
            // Switching the radio choice refills the coordinate fields. Without a user marker, the
            // marker option falls back to the current location and says so in a toast.
            radioGroupOption.setOnCheckedChangeListener(
            	new RadioGroup.OnCheckedChangeListener(){
            	@Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
            		try {
	            		if( radioGroupOption.getCheckedRadioButtonId()==radioButtonMyLocation.getId() )	{
	                        if( mLocation == null ) {
	                        	mLocation = GetLastKnownLocation();
	                        }

	                        if( mLocation.hasAccuracy() )	accuracy = (int) mLocation.getAccuracy();
	                        else 
	                        	accuracy = 0;

                            latitude =  String.valueOf(mLocation.getLatitude());
                            longitude =  String.valueOf(mLocation.getLongitude());

                            editTextLatitude.setText(latitude);
                            editTextLongitude.setText(longitude);
	            		}
	            		else {
		            		if( userMarker != null ) {
		            			LatLng position = userMarker.getPosition();
	                            latitude =  String.valueOf(position.latitude);
	                            longitude =  String.valueOf(position.longitude);

	                            editTextLatitude.setText(latitude);
	                            editTextLongitude.setText(longitude);
		                        accuracy = 0;
		            		}
                            else {
                                Toast.makeText(mContext, "No user mark position, using current location.", Toast.LENGTH_LONG).show();

                                if( mLocation == null )
                                    mLocation = GetLastKnownLocation();

                                if( mLocation.hasAccuracy() )    accuracy = (int)mLocation.getAccuracy();
                                else
                                    accuracy = 0;

                                latitude =  String.valueOf(mLocation.getLatitude());
                                longitude =  String.valueOf(mLocation.getLongitude());

                                editTextLatitude.setText(latitude);
                                editTextLongitude.setText(longitude);
                            }
	            		}
            		}
            		catch( Exception e ) {
            			e.printStackTrace();
            		}
            	}
            });
            
            // The same prefill runs once when the dialog opens, for whichever option is checked by
            // default.
            if( radioGroupOption.getCheckedRadioButtonId()==radioButtonMyLocation.getId() )
            {
        		if( mLocation == null ) {
        			mLocation = GetLastKnownLocation();
        		}

        		// Without a fix the fields stay empty for the user to fill in.
        		if( mLocation != null && mLocation.hasAccuracy() )	accuracy = (int) mLocation.getAccuracy();
                else 
                	accuracy = 0;

                if( mLocation != null ) {
                    latitude =  String.valueOf(mLocation.getLatitude());
                    longitude =  String.valueOf(mLocation.getLongitude());

                    editTextLatitude.setText(latitude);
                    editTextLongitude.setText(longitude);
                }
            }
            else {
          		if( userMarker != null ) {
          			LatLng position = userMarker.getPosition();
                    latitude =  String.valueOf(position.latitude);
                    longitude =  String.valueOf(position.longitude);

                    editTextLatitude.setText(latitude);
                    editTextLongitude.setText(longitude);
            	    accuracy = 0;
          		}
                else {
                    Toast.makeText(mContext, "No user mark position, using current location.", Toast.LENGTH_LONG).show();

                    if( mLocation == null )
                        mLocation = GetLastKnownLocation();

                    if( mLocation != null && mLocation.hasAccuracy() )    accuracy = (int)mLocation.getAccuracy();
                    else
                        accuracy = 0;

                    if( mLocation != null ) {
                        latitude =  String.valueOf(mLocation.getLatitude());
                        longitude =  String.valueOf(mLocation.getLongitude());

                        editTextLatitude.setText(latitude);
                        editTextLongitude.setText(longitude);
                    }
                }
            }

            Button btnAdd = (Button) dialogAdd.findViewById(R.id.btnAdd);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
            		DataHelper helper = null;
	            	newTitle = editTextName.getText().toString();
	    			// The name must be 1 to 50 characters. The coordinate fields are only checked
	    			// for being non-empty; their text is stored as typed.
	    			if( newTitle.length() < 1 || newTitle.length() > 50 ) {
	        			Toast.makeText(mContext, "Item place name is not valid, please check name and try again.", Toast.LENGTH_LONG).show();
	    			}
	    			else {
	    				String iLatitude = editTextLatitude.getText().toString();
	    				String iLongitude = editTextLongitude.getText().toString();
	    				
	    				if( iLatitude.length() < 1 || iLongitude.length() < 1 ) {
		        			Toast.makeText(mContext, "Place gps location is not valid, please check name and try again.", Toast.LENGTH_LONG).show();
	    				}
	    				else {
		    				helper = new DataHelper(mContext);
	
		    				// insertItem returns a value above 0 on success. The dialog then
		    				// closes and the folder reloads; otherwise the dialog stays open with
		    				// an error toast.
		    				long val = helper.insertItem(mFolderId, "", newTitle, iLatitude, iLongitude, accuracy, itemdate);
		    				helper.CloseDatabase();
		    				if( val > 0 ) {
		    					dialogAdd.cancel();
		    					dialogAdd.dismiss();
		    					dialogAdd = null;

                                AppShared.ReloadFolders = true;

                                new LoadFolderItemsTask().execute();
                            }
		    				else {
		    					Toast.makeText(AppShared.gContext, "Failed to add new place, please try again.", Toast.LENGTH_LONG).show();
		    				}
                        }
	    			}
                }
            });
            if( dialogAdd.isShowing() == false )
            	dialogAdd.show();

            Button btnCancel = (Button) dialogAdd.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
	                dialogAdd.cancel();
                }
            });
    	}
    	catch( Exception e ) {
    		e.printStackTrace();
    	}
    }
	    
	private void ActionAdd2() {
	}

	/**
	 * Returns the cached fix from the best enabled provider meeting fine accuracy, or, if that has
	 * none, from the best one meeting coarse accuracy. It returns null when neither has a cached
	 * location.
	 */
	private Location GetLastKnownLocation()
	{
		// Getting LocationManager object  
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);  
		// Creating a criteria object to retrieve provider  
		Criteria criteria = new Criteria();
		Criteria criteria2 = new Criteria();
		// High Accuracy  
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria2.setAccuracy(Criteria.ACCURACY_COARSE);

		// Getting the name of the best provider  
		String provider = locationManager.getBestProvider(criteria, true);  

		// Getting Current Location  
		Location location = locationManager.getLastKnownLocation(provider);
		if( location == null ) {
			provider = locationManager.getBestProvider(criteria2, true);  
			location = locationManager.getLastKnownLocation(provider);
		}
		
		return location;
	}
    
    /**
     * Runs only when GPS is enabled. It closes any earlier manager before creating a new one, then
     * registers the availability, fix, location and rotation listeners on it.
     */
    private void startLocationManager() {
    	if( GeneralHelper.IsGPSEnabled(AppShared.gContext) ) {
    	    if (AppShared.gLocationManager != null)
    	    	AppShared.gLocationManager.Close();
    	        
   	        AppShared.gLocationManager = new MyLocationManager(500, true);
	        
	        AppShared.gLocationManager.setOnGpsAvailabilityChangedListener(GpsAvailabilityListener);
	        AppShared.gLocationManager.setOnGpsFixedListener(GpsFixedListener);
	        AppShared.gLocationManager.setOnNewLocationListener(NewLocationListener);
	        AppShared.gLocationManager.setOnNewRotationListener(NewRotationListener);
    	}
    }

    /**
     * Stores each new location and posts UpdateMap through a handler on the current thread's
     * looper to move the position marker.
     */
    private MyLocationManager.OnNewLocationListener NewLocationListener = new MyLocationManager.OnNewLocationListener() {
        @Override 
        public void onNewLocation(Location location) {
        	mLocation = location;
            new Handler().post(new UpdateMap());
        }
    };

    /**
     * Moves the single "My Location" marker to mLocation, creating it on the first update.
     */
    public class UpdateMap implements Runnable {
        public UpdateMap() {
            
        }

		@Override
		public void run() {
            double lat = mLocation.getLatitude();
            double lng = mLocation.getLongitude();

            LatLng latLng = new LatLng(lat, lng);

            float rotation = mLocation.getBearing();
            
			CameraPosition cameraPosition = new CameraPosition.Builder()
         	.target(latLng)
         	.bearing(rotation)
         	.tilt(mTilt)
         	.zoom(mZoom)
         	.build();
            
            if( myMarker != null ) {
            	myMarker.setPosition(latLng);
            }
        	else {
    	        myMarker = mMap.addMarker(new MarkerOptions()
    	    	    .position(latLng)
    	    	    .title("My Location")
    	    	    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            }
        }
    }

    private MyLocationManager.OnGpsAvailabilityChangedListener GpsAvailabilityListener = new MyLocationManager.OnGpsAvailabilityChangedListener() {
    	@Override 
		public void onGpsAvailabilityChanged(boolean isGpsAvailable) {
    	}
    };
    
    private MyLocationManager.OnNewSensorRotationListener NewRotationListener = new MyLocationManager.OnNewSensorRotationListener() {
        @Override 
        public void onNewSensorRotation(float rotation) { 
        	mRotation = rotation;
        }
    };
    
    /**
     * When the fix is lost or not yet there, last-known locations are requested from the GPS
     * provider and then the network provider.
     */
    private MyLocationManager.OnGpsFixedListener GpsFixedListener = new MyLocationManager.OnGpsFixedListener() {
    	@Override
    	public void onGpsFixedListener(boolean isGpsAvailable) {
    		if( isGpsAvailable == false ) {
    			MyLocationManager.RequestLastKnownLocation(LocationManager.GPS_PROVIDER);
    			MyLocationManager.RequestLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    		}
    	}
    };
    
    /**
     * Polls MyLocationManager.gpsFixed every 500 ms until a fix exists or CheckGpsFixRunning is
     * cleared. Each pass publishes a counter that wraps after it passes params[0]: with params[0]
     * = 3 it runs 1, 2, 3, 4, 1, 2 and so on.
     */
    public static class CheckGpsFix extends AsyncTask<Long, Integer, Long> {
        public CheckGpsFix() {
        
        }

		@Override
		protected Long doInBackground(Long... params){
        	CheckGpsFixRunning = true; 
        	int cnt = 0;
			while( MyLocationManager.gpsFixed == false && CheckGpsFixRunning == true ) {
				if( cnt > params[0] )
					cnt = 0;
				cnt++;
				publishProgress(cnt);
				sleepTime();
			}
			return null; } 

    	@Override protected void onProgressUpdate(Integer... progress) {
	    	if( progress[0].intValue() % 2 == 0 ) {}
	    	if( progress[0].intValue() % 2 == 1 ) {}

	    	if( progress[0].intValue() % 3 == 0 ){}
    	}
    	@Override protected void onPostExecute (Long result) { 
    		CheckGpsFixRunning = false;
    		this.cancel(true);
    	}

    	public void sleepTime() {
    		try{ Thread.sleep(500); } catch (InterruptedException ex) {}
    	}
    }

    //---------- Nested classes
    private static class FoldersAdapter extends ArrayAdapter implements View.OnClickListener
    {
        private ArrayAdapter mFoldersAdapter;
        private List settingList;
        
        public FoldersAdapter(Context context, int textViewResourceId, List list)
        {
            super(context, textViewResourceId, list);
            
            settingList = list;
        }
        
		@Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            
            if (view == null)
            {
                LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.layout_popup_settings_list_item, null);
            }
          
            String val = ((String) settingList.get(position)).trim();
            
            // Each row string is split on commas: index 0 is the folder id and index 1 is the name
            // shown. A name containing a comma is cut at the first comma.
            String [] valArr = val.split(",");
            
            FrameLayout item = (FrameLayout) view.findViewById(R.id.layoutItem);
            item.setTag(valArr[0]);
            item.setOnClickListener(this);
            
            TextView entryName = (TextView) view.findViewById(R.id.txtSettingEntry);            
            entryName.setText(valArr[1]);            

            RadioButton radio = (RadioButton) view.findViewById(R.id.radioCurrentValue);
            radio.setTag(valArr[0]);
            
            // Set current value for each setting
			if( mSelectedFolderId == Integer.parseInt(valArr[0]) )
			{
                radio.setChecked(true);
				view.setSelected(true);
			}
			else
			{
                radio.setChecked(false);
                view.setSelected(false);
            	view.setBackground(AppShared.gResources.getDrawable(R.drawable.background_rectangle_outline_lightgray));
			}
            
            radio.setOnClickListener(this);
            
            return view;
        }

		@Override
		public void onClick(View v) {
			// The tag set in getView holds the folder id as a string, which becomes the new
			// selection.
			mSelectedFolderId = Integer.parseInt((String) v.getTag());
	    	this.notifyDataSetChanged();
		}
    }
    
	/**
	 * Loads the current folder on a worker thread while a progress dialog is shown. It returns
	 * false for a negative folder id, and onPostExecute passes the result to ItemsLoadResult,
	 * which builds the grid.
	 */
	private class LoadFolderItemsTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progressDialog;

		protected void onPreExecute() {
			progressDialog = ProgressDialog.show( AppShared.gContext, null, "Loading..." );
		}

		@Override
		protected Boolean doInBackground(Void... values) {
            boolean res = false;
			try {
				if( mFolderId < 0 )
					return false;

                res = LoadFolderItems(mFolderId);
            }
			catch( Exception e ) {
				e.printStackTrace();
			}

            return Boolean.valueOf(res);
        }

		@Override
		protected void onPostExecute(Boolean success) {
			if( progressDialog != null && progressDialog.isShowing() ) {
				progressDialog.dismiss();
			}

            if( mFolderItemsEvent != null ) {
                mFolderItemsEvent.ItemsLoadResult(success);
            }
		}
	};

    /**
     * Grid adapter over the same list object as mItemValues, so name changes made here are also
     * seen through mItemValues.
     */
    private class FolderItemsAdapter extends BaseAdapter {
        private ArrayList<DataItems> mItems;
        private ViewHolder mHolder;

        private FolderItemsAdapter(ArrayList<DataItems> items){
            super();

            mItems = items;
        }

        @Override
        public int getCount() {
            if( mItems == null )
                return 0;

            return mItems.size();
        }

        @Override
        public DataItems getItem(int position){
        	return mItems.get(position);
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        /**
         * Sets the file name of the first item with the given id and redraws the grid. A null list
         * throws inside the try and is only printed.
         */
        public void UpdateItemName(int itemId, String newName) {
            try {
                for( DataItems item : mItems ) {
                    if( item.ItemID == itemId ){
                        item.ItemName = newName;
                        break;
                    }
                }
                this.notifyDataSetChanged();
            }
            catch( Exception e ){
                e.printStackTrace();
            }
        }

        /**
         * Reuses a recycled cell through its ViewHolder, then binds the item: note, formatted date
         * and thumbnail. Click listeners are set again on each bind so that each button acts on
         * the item now shown. The thumbnail is decoded from disk on every bind.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent){
            if( view == null ) {
                view = LayoutInflater.from(AppShared.gActivity).inflate(R.layout.layout_app_folder_items_item, parent, false);

                mHolder = new ViewHolder();

                mHolder.Position = position;

                mHolder.Name = (TextView) view.findViewById(R.id.textViewItemName);
                mHolder.ItemTime = (TextView) view.findViewById(R.id.textViewItemTime);
                mHolder.ItemImage = (ImageView) view.findViewById(R.id.imageViewImage );
                mHolder.ButtonShare = (ImageView) view.findViewById(R.id.imageViewShare );
                mHolder.ButtonInfo = (ImageButton) view.findViewById(R.id.imageViewInfo);
                mHolder.ButtonEdit = (ImageView) view.findViewById(R.id.imageViewEdit );
                mHolder.ButtonDelete = (ImageView) view.findViewById(R.id.imageViewDelete );
                mHolder.ButtonDirections = (ImageView) view.findViewById(R.id.imageViewDirections );
                mHolder.ButtonMark = (ImageView) view.findViewById(R.id.imageViewShowOnMap );
                mHolder.ButtonChangeCategory = (ImageButton) view.findViewById(R.id.buttonChangeCategory);

                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            final DataItems item = mItems.get(position);

            mHolder.DataItem = item;

            if( item != null ){
                mHolder.Name.setText(mHolder.DataItem.ItemNote);
                mHolder.ItemTime.setText(getItemTime(mHolder.DataItem.ItemDate));
                mHolder.ItemImage.setImageBitmap(getItemImage(mFolderName, mHolder.DataItem.ItemName));

                mHolder.ButtonShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionShare(item);
                    }
                });
                mHolder.ButtonInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionInfo(item);
                    }
                });
                mHolder.ButtonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionDelete(item);
                    }
                });
                mHolder.ButtonEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionEdit(item);
                    }
                });
                mHolder.ButtonDirections.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionDirections(item);
                    }
                });
                mHolder.ItemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionImageClick(item);
                    }
                });
                mHolder.ButtonMark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionMark(item);
                    }
                });
                mHolder.ButtonChangeCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionChangeCategory(item);
                    }
                });
            }
            return view;
        }
    }

    /**
     * Per-cell view references plus the bound item. The grid's click listener reads DataItem to
     * know which place was tapped.
     */
    public class ViewHolder {
        public int Position;
        public TextView Name;
        public TextView ItemTime;
        public ImageView ItemImage;
        public ImageView ButtonShare;
        public ImageButton ButtonInfo;
        public ImageView ButtonEdit;
        public ImageView ButtonDelete;
        public ImageView ButtonDirections;
        public ImageView ButtonMark;
        public ImageButton ButtonChangeCategory;

        public DataItems DataItem;
        public boolean Selected = false;
    }

    /**
     * Shows a progress dialog, then has the worker post showItemMarker to the UI thread, since map
     * calls must run there. The result is passed to ItemPrepareResult.
     */
    private class ShowItemOnMapTask extends AsyncTask<DataItems, Void, Boolean> {
        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show( AppShared.gContext, null, "Loading..." );
        }

        @Override
        protected Boolean doInBackground(DataItems... values) {
            final DataItems dataItem = values[0];
            try{
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        showItemMarker(dataItem);
                    }
                });
            }
            catch( Exception e ) {
                e.printStackTrace();
            }

            return Boolean.valueOf(true);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if( progressDialog != null && progressDialog.isShowing() )
                progressDialog.dismiss();

            if( mFolderItemsEvent != null )
                mFolderItemsEvent.ItemPrepareResult(success);
        }
    };

    private class UpdateCategoryTask extends AsyncTask<DataItems, Void, Boolean> {
        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show( AppShared.gContext, null, "Loading..." );
        }

        @Override
        protected Boolean doInBackground(DataItems... values) {
            DataItems dataItem = values[0];

            return Boolean.valueOf(true);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if( progressDialog != null && progressDialog.isShowing() )
                progressDialog.dismiss();

            if( mFolderItemsEvent != null )
                mFolderItemsEvent.ItemPrepareResult(success);
        }
    };

    /**
     * Results that the load, edit, delete and show paths report back to the activity. prepareApp's
     * implementation applies them on the UI thread.
     */
    private interface FolderItemsEvent {
        public void ItemsLoadResult(boolean result);
        public void ItemUpdateResult(boolean result, DataItems dataItem);
        public void ItemDeleteResult(boolean result);
        public void ItemPrepareResult(boolean result);
    }

    //==================   Advertisement privates
    private void loadAd() {
        try {
            if( AppShared.DEBUG )
                AppShared.ShowAdView = true;

            adView = (AdView) findViewById(R.id.adView);

            if( AppShared.ShowAdView == false ) {
                if( adView != null )
                    adView.setVisibility(View.GONE);
                return;
            }

            if (adView != null)
                adView.setVisibility(View.VISIBLE);

            if (adView == null) {
                return;
            }

            AdRequest.Builder adBuilder = new AdRequest.Builder();

                List<String> testDeviceIds = Arrays.asList(
                        "9AB25F25640A333EE78FE14C2209E34F"
                        , "8AAD4BAFD86C8C5582FB0B58317D3CBB"
                        , "A88D49A93C33837E9DFBA71AFBD771A1"
                        , "C69CC83620FF1A2820A2457F74F0EC52"
                        , "9986B85AAD5AE0FA3DE84B361C5810EA"
                        , "A2B9FAE3C7E649226AA1961D4C093257"
                        , "76E72DA8C2E660B5B8CAD2DD7FA6EBEB"
                        , "DA54A66A00646FEF8DBCB3D9D7EDF4BB"
                        , "1EC8F452AD1838A8F2DD2DF92A40C20B");

                RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(requestConfiguration);

                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {

                        }
                    });

            AdRequest request = adBuilder.build();
            adView.loadAd(request);
        }
        catch( Exception e ) { e.printStackTrace(); }
    }

    /**
     * Shows a toast, starts the ads SDK and loads an interstitial. The ad is displayed on
     * AppShared.gActivity as soon as it loads, and a load failure is passed to the base callback
     * only.
     */
    private void showFullAd() {
        try {
            Toast toast = Toast.makeText(AppShared.gContext, "Showing Ad for supporting", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.fullscreen_ad_unit_id), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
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
        }
        catch( Exception e ) { e.printStackTrace(); }
    }

    /**
     * Drops the interstitial reference once it is on screen and thanks the user with a toast when
     * it is dismissed.
     */
    FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
        }

        @Override
        public void onAdShowedFullScreenContent() {
            fullAdView = null;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            try {
                Toast toast = Toast.makeText(AppShared.gContext, "Thank you for viewing ad!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
            catch( Exception e ){ e.printStackTrace(); }
        }
    };
}
