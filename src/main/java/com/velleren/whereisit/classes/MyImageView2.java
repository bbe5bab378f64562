/*
 * An ImageView that previews a file, first with an icon chosen by the file's extension, then, for
 * images, videos and apk files, with a real picture loaded 50 ms later through a Handler. The
 * constructor records the lower-cased path, requested size and icon choice and calls
 * PrepareIconAndCheckImageLoadable, which sets the icon and scale type and reports whether a
 * picture can be loaded. If it can, LoadImageRunnable calls LoadImage, which reads or makes a
 * cached thumbnail file, takes a video frame or reads an apk icon. Missing files and edit mode
 * show the unknown icon, and resources come from AppShared.gResources.
 */
package com.velleren.whereisit.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.velleren.whereisit.R;
import com.velleren.whereisit.util.AppShared;
import com.velleren.whereisit.util.GeneralHelper;

import java.io.File;

public class MyImageView2 extends ImageView {

    private int mWidth;
    private int mHeight;
    /**
     * Drawable resource id of the icon; a value of zero or less makes
     * PrepareIconAndCheckImageLoadable choose one from the extension.
     */
    private int mIcon;
    /**
     * When true, SetImage shows the icon centred instead of mBitmap stretched.
     */
    private boolean mUseIcon = false;
    private File mFile;
    private String mImagePath;
    private Bitmap mBitmap;

    public MyImageView2(Context context, File file, boolean useIcon, int iconId, int reqWidth, int reqHeight) {
        super(context);
        this.mFile = file;
        if (mFile.exists()) {
            // Lower-casing lets the extension checks match any case, so "IMG.JPG" ends in ".jpg";
            // the path stays null when the file does not exist.
            mImagePath = file.getAbsolutePath().toLowerCase();
        }
        mWidth = reqWidth;
        mHeight = reqHeight;
        this.mUseIcon = useIcon;
        this.mIcon = iconId;

        // PrepareIconAndCheckImageLoadable runs first because of the short-circuit order, so the
        // icon is always set; a caller's useIcon of true then only stops the delayed load.
        if (!getRootView().isInEditMode() && mFile.exists()) {
            if (!PrepareIconAndCheckImageLoadable() || mUseIcon) {
                mUseIcon = true;
            } else {
                // Load image using handler/runnable
                LoadImageHandler.removeCallbacks(LoadImageRunnable);
                // Removing pending callbacks first leaves at most one load queued for this view,
                // and the delay lets the icon show before any decoding starts.
                LoadImageHandler.postDelayed(LoadImageRunnable, 50);
            }
        } else {
            mUseIcon = true;
            mIcon = R.drawable.ic_menu_list_unknown;
            // With mUseIcon true, SetImage decodes the unknown icon and centres it.
            SetImage();
        }
    }

    public MyImageView2(Context context) {
        super(context);
    }

    public boolean PrepareIconAndCheckImageLoadable() {
        boolean okToLoad = false;
        try {
            if (mUseIcon || mFile.exists()) {
                // The extension picks the icon only when the caller gave none, so a caller's icon
                // id leaves okToLoad false and no picture is ever loaded.
                if (mIcon <= 0) {
                    if (mFile.isDirectory()) {
                        mIcon = R.drawable.ic_action_collection;
                    } else if (mImagePath.endsWith(".jpg") || mImagePath.endsWith(".png") || mImagePath.endsWith(".gif")) {
                        // Only images, videos and apk files set okToLoad, matching the three
                        // branches that LoadImage handles.
                        mIcon = R.mipmap.ic_action_picture;
                        okToLoad = true;
                    } else if (mImagePath.endsWith(".mp4") || mImagePath.endsWith(".mp3") || mImagePath.endsWith(".mov") || mImagePath.endsWith(".avi")) {
                        mIcon = R.mipmap.ic_action_video;
                        okToLoad = true;
                    } else if (mImagePath.endsWith(".apk")) {
                        mIcon = R.mipmap.sym_def_app_icon;
                        okToLoad = true;
                    } else if (mImagePath.endsWith(".gps") || mImagePath.endsWith(".gpx")) {
                        mIcon = R.mipmap.ic_action_place;
                    } else if (mImagePath.endsWith(".pdf")) {
                        mIcon = R.drawable.ic_menu_list_pdf;
                    } else if (mImagePath.endsWith(".zip") || mImagePath.endsWith(".gz") || mImagePath.endsWith(".7z") || mImagePath.endsWith(".rz") || mImagePath.endsWith(".rar") || mImagePath.endsWith(".tar")) {
                        mIcon = R.drawable.ic_menu_list_zip;
                    } else if (mImagePath.endsWith(".xlsx") || mImagePath.endsWith(".xls")) {
                        mIcon = R.drawable.ic_menu_list_xls;
                    } else if (mImagePath.endsWith(".gpx") || mImagePath.endsWith(".gpx")) {
                        mIcon = R.mipmap.ic_action_place;
                    } else if (mImagePath.endsWith(".txt") || mImagePath.endsWith(".htm") || mImagePath.endsWith(".html") || mImagePath.endsWith(".doc") || mImagePath.endsWith(".xml") || mImagePath.endsWith(".csv") || mImagePath.endsWith(".docx") || mImagePath.endsWith(".rtf")) {
                        mIcon = R.drawable.ic_menu_list_txt;
                    } else {
                        mIcon = R.drawable.ic_menu_list_unknown;
                    }
                }

                // Directories keep their icon centred, while files are stretched with FIT_XY.
                if (mFile.isDirectory()) {
                    if (this.getScaleType() != ScaleType.CENTER) {
                        this.setScaleType(ScaleType.CENTER);
                    }
                } else {
                    if (this.getScaleType() != ScaleType.FIT_XY) {
                        this.setScaleType(ScaleType.FIT_XY);
                    }
                }
                mBitmap = BitmapFactory.decodeResource(AppShared.gResources, mIcon);
                this.setImageBitmap(mBitmap);
            } else {
                mIcon = R.drawable.ic_menu_list_unknown;
                mBitmap = BitmapFactory.decodeResource(AppShared.gResources, mIcon);
                this.setImageBitmap(mBitmap);
                if (this.getScaleType() != ScaleType.CENTER) {
                    this.setScaleType(ScaleType.CENTER);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return okToLoad;
    }

    public void SetImage() {
        try {
            if (mUseIcon) {
                mBitmap = BitmapFactory.decodeResource(AppShared.gResources, mIcon);
                this.setImageBitmap(mBitmap);
                if (this.getScaleType() != ScaleType.CENTER) {
                    this.setScaleType(ScaleType.CENTER);
                }
            } else {
                this.setImageBitmap(mBitmap);
                if (this.getScaleType() != ScaleType.FIT_XY) {
                    this.setScaleType(ScaleType.FIT_XY);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Field initialisers run right after super(context) and before the constructor body, so the
     * handler and runnable already exist when the constructor posts; the Handler is bound to the
     * constructing thread's Looper, so LoadImage runs on that thread.
     */
    public final Handler LoadImageHandler = new Handler();
    public final Runnable LoadImageRunnable = new Runnable() {
        public void run() {
            LoadImage();
        }
    };

    public void LoadImage() {
        try {
            if (mImagePath.toLowerCase().endsWith(".jpg") || mImagePath.toLowerCase().endsWith(".png") || mImagePath.toLowerCase().endsWith(".gif")) {
                String imageThumbFile = GeneralHelper.GetThumbPath(mImagePath);
                // A saved thumbnail file is reused; otherwise one is made at the requested width
                // and height and saved at quality 75 so the next view can read it.
                if (GeneralHelper.ThumbFileExists(imageThumbFile)) {
                    mBitmap = BitmapFactory.decodeFile(imageThumbFile);
                } else {
                    // mImagePath is lower-cased, so the image is read from the file's own path.
                    mBitmap = GeneralHelper.GetThumbnailSize(mFile.getAbsolutePath(), mWidth, mHeight);
                    GeneralHelper.SaveThumbFile(mBitmap, imageThumbFile, 75);
                }
            } else if (mImagePath.toLowerCase().endsWith(".mp4") || mImagePath.toLowerCase().endsWith(".mp3") || mImagePath.toLowerCase().endsWith(".mov") || mImagePath.endsWith(".avi")) {
                // Build.VERSION.SDK holds the API level as text; below FROYO the generic video
                // icon is shown instead of a frame.
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
                    // Below API version 8
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    options.inDither = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    options.inTempStorage = new byte[32 * 1024];
                    mBitmap = BitmapFactory.decodeResource(AppShared.gResources, R.mipmap.ic_action_video);
                } else {
                    // API version 8 and above
                    mBitmap = ThumbnailUtils.createVideoThumbnail(mFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND); // MICRO_KIND
                    if (mBitmap == null) {
                        mBitmap = BitmapFactory.decodeResource(AppShared.gResources, R.mipmap.ic_action_video);
                    }
                }
            } else if (mImagePath.toLowerCase().endsWith(".apk")) {
                // Falls back to the default app icon when no icon can be read from the apk.
                mBitmap = GeneralHelper.GetApkIcon(AppShared.gContext, mFile.getPath());
                if (mBitmap == null) {
                    mBitmap = BitmapFactory.decodeResource(AppShared.gResources, R.mipmap.sym_def_app_icon);
                }
            }
            // Replaces the icon set earlier, keeping the FIT_XY scale type that
            // PrepareIconAndCheckImageLoadable gave files.
            this.setImageBitmap(mBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
