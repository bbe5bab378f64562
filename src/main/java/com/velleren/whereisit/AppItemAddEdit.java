/*
 * Shows one saved item full-screen, read from AppShared.DataItemShared. Its note, coordinates,
 * capture time and photo are filled in first. A worker thread then reverse-geocodes the
 * coordinates into an address line and hands off to the UI thread for a current-weather request.
 * The weather reply writes a condition and temperature line, overwrites the location text with the
 * reply's place name and, when it names an icon, starts a second request for that image. The views
 * are kept in static fields so the static loadAddress can reach them, and loadItemValues must run
 * before either lookup because it is what assigns them. Each loader catches and prints its own
 * exceptions, so a failed lookup leaves the earlier text in place.
 */
package com.velleren.whereisit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velleren.whereisit.classes.DataItems;
import com.velleren.whereisit.util.AppShared;
import com.velleren.whereisit.util.GeneralHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppItemAddEdit extends AppCompatActivity {
    /**
     * Template filled by loadWeatherInformation: the literal {0} and {1} are replaced by the
     * stored latitude and longitude strings, so latitude "14.5" and longitude "121.0" give
     * lat=14.5&lon=121.0; units=metric makes the reply's temperature Celsius.
     */
    private static final String openWeatherUrl = "http://api.openweathermap.org/data/2.5/weather?lat={0}&lon={1}&units=metric&" +
            "appid=YOUR_OPENWEATHER_APP_ID";
    /**
     * The reply's icon code replaces {0}, so an icon code X yields .../img/w/X.png, which
     * loadWeatherIcon fetches.
     */
    private static final String openWeatherIconUrl = "http://openweathermap.org/img/w/{0}.png";
    private static String mFolderId;
    private static String mFolderName, mItemName;
    /**
     * Both point at this activity: loadAddress posts back to the UI thread through mActivity, and
     * the Volley queues are built from mContext.
     */
    private static Context mContext;
    private static Activity mActivity;
    private static Button buttonAddItem;
    private static Button buttonCancel;
    private static EditText editTextName;
    private static ImageView imageViewCamera;
    /**
     * Static so the static loadAddress can reach them from its worker thread; textViewWeather,
     * imageViewWeather and textViewLocation are assigned only in loadItemValues.
     */
    private static ImageView imageViewWeather;
    private static TextView textViewWeather;
    private static TextView textViewLocation;
    /**
     * Receives LoadWeatherTask's result; the task skips the callback while this is null.
     */
    private WeatherEvent mWeatherEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so the title and
        // full-screen settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_item_add_edit);
        // Published before loadItemValues because getItemImage's fallback decode reads
        // AppShared.gResources and loadAddress builds its Geocoder from AppShared.gContext.
        AppShared.gActivity = this;
        AppShared.gContext = this;
        AppShared.gResources = getResources();
        AppShared.gDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mActivity = this;
        mContext = this;
        // Runs before the item photo is read from under AppShared.RootFolder.
        GeneralHelper.CheckAndCreateAppFolders();
        loadItemValues();
        // Must follow loadItemValues, which is where textViewLocation is found. With no shared
        // item the lookup throws, the exception is caught, and nothing changes. The lookup is a
        // network call, so it runs off the UI thread.
        new Thread() {
            @Override
            public void run() {
                loadAddress();
                // After the address is shown, so the weather reply's place name replaces it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadWeatherInformation();
                    }
                });
            }
        }.start();
    }

    private void loadItemValues() {
        try {
            // With no shared item nothing is filled in, the view fields are not assigned here, and
            // the views keep their layout contents.
            if (AppShared.DataItemShared == null) return;
            textViewWeather = findViewById(R.id.textViewWeather);
            imageViewWeather = findViewById(R.id.imageViewWeatherIcon);
            textViewLocation=findViewById(R.id.textViewLocation);
            TextView itemTitle = findViewById(R.id.textViewItemNameTitle);
            itemTitle.setText(AppShared.DataItemShared.ItemNote);
            TextView latitude = findViewById(R.id.textViewLatitude);
            latitude.setText(AppShared.DataItemShared.Latitude);
            TextView longitude = findViewById(R.id.textViewLongitude);
            longitude.setText(AppShared.DataItemShared.Longitude);
            TextView itemDate = findViewById(R.id.textViewItemTime);
            // ItemDate holds epoch milliseconds as text; a non-numeric value throws out to the
            // catch below, so the photo is not loaded.
            itemDate.setText(getItemTime(AppShared.DataItemShared.ItemDate));
            ImageView imageViewItemImage = findViewById(R.id.imageViewItemImage);
            String fileName = AppShared.DataItemShared.ItemName;
            // A null or empty file name leaves the layout's image in place; only a real name
            // reaches getItemImage.
            if (fileName != null && fileName.length() > 0)
                imageViewItemImage.setImageBitmap(getItemImage(AppShared.DataItemFolderShared, AppShared.DataItemShared.ItemName));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the millisecond string and formats it in the device time zone; in UTC, "0" gives
     * "January 01, 1970 12:00 AM".
     */
    private String getItemTime(String strDateInMillis) {
        CharSequence toDisplayDate = DateFormat.format("MMMM dd, yyyy h:mm aa", new Date(Long.parseLong(strDateInMillis)));
        return toDisplayDate.toString();
    }

    /**
     * Builds the path as RootFolder + folder + "/" + file, adding no separator after RootFolder,
     * so folder "Work" and file "a.jpg" give RootFolder + "Work/a.jpg". Returns null when decoding
     * fails.
     */
    private Bitmap getItemImage(String folderName, String strImageFileName) {
        Bitmap bitmap = null;
        try {
            String imagePath = AppShared.RootFolder + folderName + "/" + strImageFileName;
            if(strImageFileName.length()>0) {
                BitmapFactory.Options bitmOptions = new BitmapFactory.Options();
                // The decoder rounds a sample size down to a power of two, so 3 acts as 2 and a
                // 4000x3000 photo decodes at 2000x1500; the retry's 5 acts as 4, giving 1000x750.
                bitmOptions.inSampleSize = 3;
                try {
                    bitmap = BitmapFactory.decodeFile(imagePath, bitmOptions);
                } catch (Exception | OutOfMemoryError e) {
                    bitmOptions.inSampleSize = 5;
                    // A failure on this retry is not handled here: an Exception falls to the outer
                    // catch and null is returned, while an OutOfMemoryError, which the outer catch
                    // does not take, leaves the method.
                    bitmap = BitmapFactory.decodeFile(imagePath, bitmOptions);
                }
            }
            else{
                // An empty name yields a bundled picture resource instead of a file.
                bitmap=BitmapFactory.decodeResource(AppShared.gResources,R.mipmap.ic_action_picture_dark);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reverse-geocodes the shared item's coordinates on the calling worker thread, since
     * getFromLocation blocks; it asks for one result and shows that result's first address line,
     * while unparsable coordinates or a geocoder error end in the catch with no change.
     */
    private static void loadAddress(){
        try{
            LatLng position=new LatLng(Double.parseDouble(AppShared.DataItemShared.Latitude),
                    Double.parseDouble(AppShared.DataItemShared.Longitude));
            Geocoder geocoder = new Geocoder(AppShared.gContext, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(position.latitude,position.longitude, 1);
            // Shown when the geocoder finds no match for the coordinates.
            String strAddress="Address";
            if (addresses != null && addresses.size() > 0){
                Address address = addresses.get(0);
                strAddress=address.getAddressLine(0);
            }
            final String fAddress = strAddress;
            // Views may only be changed on the UI thread; the static mActivity is used because
            // this method has no instance.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textViewLocation.setText(fAddress);
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread; Volley delivers both listeners on the main thread, so onResponse may
     * set views directly.
     */
    private void loadWeatherInformation() {
        try {
            DataItems tempDataItem = AppShared.DataItemShared;
            String strLat = tempDataItem.Latitude, strLong = tempDataItem.Longitude;
            // String.replace swaps the literal placeholder text with no regex and inserts the
            // stored coordinate strings unchanged.
            String strUrl = openWeatherUrl.replace("{0}", strLat);
            strUrl = strUrl.replace("{1}", strLong);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, strUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                String strWeather = "", strTemp = "";
                                JSONObject jsonResponse = new JSONObject(s);
                                // Reads weather[0].main and .icon, main.temp and name; a reply
                                // with main "Rain" and temp 24.5 shows "Rain (24.5)", as getString
                                // turns the number into text. A missing key throws JSONException
                                // before any view is set, except a missing icon, which is read
                                // after both text lines are written.
                                JSONArray jsonArray = (JSONArray) jsonResponse.get("weather");
                                JSONObject jsonTemp =jsonResponse.getJSONObject("main");
                                JSONObject jsonWeather = (JSONObject) jsonArray.get(0);
                                strWeather = jsonWeather.getString("main");
                                strTemp=jsonTemp.getString("temp");
                                String strPlace=jsonResponse.getString("name");
                                textViewWeather.setText(strWeather + " (" + strTemp + ")");
                                textViewLocation.setText(strPlace);
                                String strIcon = jsonWeather.getString("icon");
                                // getString never returns null, so in practice this skips the icon
                                // request only for an empty icon code.
                                if (strIcon != null && strIcon.length() > 0) {
                                    String strIconUrl = openWeatherIconUrl.replace("{0}", strIcon);
                                    loadWeatherIcon(strIconUrl);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Errors are ignored: the weather text and icon keep their layout contents
                        // and the location keeps the geocoded address.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );
            // Each call builds its own request queue from mContext and adds the request to it.
            Volley.newRequestQueue(mContext).add(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadWeatherIcon(String strUrl) {
        try {
            // Width and height 0 mean no size limit, so Volley decodes the icon at full size; a
            // null reply leaves the icon view unchanged.
            ImageRequest imageRequest = new ImageRequest(
                    strUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            if (response != null) {
                                imageViewWeather.setImageBitmap(response);
                            }
                        }

                    }, 0, 0, null
                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            Volley.newRequestQueue(mContext).add(imageRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, runs a background step that returns false without other work, then
     * dismisses the dialog and passes the result to mWeatherEvent when one is set.
     */
    private class LoadWeatherTask extends AsyncTask<DataItems, Void, Boolean> {
        private ProgressDialog progressDialog;

        LoadWeatherTask() {
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AppShared.gContext, null, "Loading current weather...");
        }

        @Override
        protected Boolean doInBackground(DataItems... params) {
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The isShowing check keeps dismiss from running on a dialog that is already closed.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (mWeatherEvent != null)
                mWeatherEvent.WeatherLoadResult(result);
        }
    }

    /**
     * Callback through which LoadWeatherTask reports whether loading succeeded.
     */
    private interface WeatherEvent {
        void WeatherLoadResult(boolean result);
    }
}
