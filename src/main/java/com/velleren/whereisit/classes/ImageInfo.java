/*
 * Keeps one image file path with an id, shown and selected flags and a Porter-Duff mode, and
 * builds bitmaps from that path on demand: the decoded original, a mutable adjusted copy and
 * scaled thumbnails. Every bitmap getter decodes the file from mPath again into mBitmap, so a
 * bitmap passed in earlier is replaced. The adjusted copy is kept once made and feeds
 * GetThumbAdjusted and SaveImage. SetBitmapAdjusted with saveToFile writes it back over the file
 * and re-reads it. ClearImages recycles and drops the original, adjusted and thumbnail bitmaps so
 * later getters rebuild them.
 */
package com.velleren.whereisit.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;

import com.velleren.whereisit.util.GeneralHelper;

public class ImageInfo {
    private String mPath;
    private long mId;
    private boolean mShow = true;
    private boolean mSelected = false;
    private Bitmap mBitmap;
    private Bitmap mBitmapAdjusted;
    private Bitmap mThumb;
    /**
     * Defaults to ADD; toString writes "add" for ADD and "null" for every other mode.
     */
    private PorterDuff.Mode mPaintMode = PorterDuff.Mode.ADD;
    private Bitmap mThumbPreview;

    public ImageInfo() {
    }

    /**
     * Constructor
     */
    public ImageInfo(long mId, String path) {
        this.mPath = path;
        this.mId = mId;
    }

    public ImageInfo(long mId, String path, PorterDuff.Mode paintMode) {
        this.mPath = path;
        this.mId = mId;
        this.mPaintMode = paintMode;
    }

    /**
     * The given bitmap is held only until a getter runs, since each getter overwrites mBitmap by
     * decoding mPath.
     */
    public ImageInfo(long mId, String path, Bitmap bitmap) {
        this.mId = mId;
        this.mPath = path;
        this.mBitmap = bitmap;
    }

    /**
     * Get path
     */
    public String GetPath() {
        return mPath;
    }

    /**
     * Set path
     */
    public void SetPath(String path) {
        this.mPath = path;
    }

    /**
     * Get id
     */
    public long GetId() {
        return mId;
    }

    /**
     * Set id
     */
    public void SetId(long id) {
        this.mId = id;
    }

    /**
     * Select
     */
    public void SetSelected(boolean isSelected) {
        this.mSelected = isSelected;
    }

    /**
     * Is Selected
     */
    public boolean IsSelected() {
        return this.mSelected;
    }

    /**
     * Show
     */
    public void SetShow(boolean isShow) {
        this.mShow = isShow;
    }

    /**
     * Show
     */
    public boolean IsShow() {
        return this.mShow;
    }

    /**
     * Get paint mode
     */
    public PorterDuff.Mode GetPaintMode() {
        return this.mPaintMode;
    }

    /**
     * Set paint mode
     */
    public void SetPaintMode(PorterDuff.Mode paintMode) {
        this.mPaintMode = paintMode;
    }

    /**
     * Get bitmap (direct access)
     */
    public Bitmap GetBitmap_do_not_use_for_memory_issue() {
        try {
            // A file that cannot be decoded leaves mBitmap null, and that null is returned.
            mBitmap = BitmapFactory.decodeFile(mPath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mBitmap;
    }

    /**
     * Set bitmap
     */
    public void SetBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    /**
     * Get thumb for preview
     */
    public Bitmap GetThumbForPreview() {
        Bitmap bitmapResult = null;
        try {
            mBitmap = BitmapFactory.decodeFile(mPath);
            if (mBitmap != null) {
                int bitmapWidth = mBitmap.getWidth(); // width
                int bitmapHeight = mBitmap.getHeight(); // height
                int targetSize = GeneralHelper.GetImagePreviewHeight(); // preview size for selected image

                int newBitmapWidth = targetSize;
                int newBitmapHeight = targetSize;

                // Scales the longer side to the target and the other side in proportion,
                // truncating: with a target of 300, a 1200x800 image gives 300x200 and an 800x1200
                // one gives 200x300, while a square image falls through both tests and gets target
                // by target.
                if (bitmapWidth > bitmapHeight) {
                    newBitmapWidth = targetSize;
                    newBitmapHeight = (int) (((float) targetSize / (float) bitmapWidth) * (float) bitmapHeight);
                } else if (bitmapWidth < bitmapHeight) {
                    newBitmapHeight = targetSize;
                    newBitmapWidth = (int) (((float) targetSize / (float) bitmapHeight) * (float) bitmapWidth);
                }

                // The preview is only returned, not kept in a field, and stays null when the file
                // cannot be decoded.
                bitmapResult = GeneralHelper.GetScaledBitmap(mBitmap, newBitmapWidth, newBitmapHeight);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmapResult;
    }

    /**
     * Get thumbnail (direct access)
     */
    public Bitmap GetThumb_do_not_use_for_memory_issue() {
        try {
            mBitmap = BitmapFactory.decodeFile(mPath);
            // The thumbnail is built once; later calls still decode the file but return the cached
            // mThumb until SetThumb or ClearImages replaces it.
            if (mBitmap != null && mThumb == null) {
                // Called just before LayerContainerWidth and LayerContainerHeight are read, so the
                // thumbnail takes whatever sizes this call leaves in them.
                GeneralHelper.LoadImageThumbSize();
                mThumb = GeneralHelper.GetScaledBitmap(mBitmap, GeneralHelper.LayerContainerWidth, GeneralHelper.LayerContainerHeight);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mThumb;
    }

    /**
     * Get thumbnail adjusted (direct access)
     */
    public Bitmap GetThumbAdjusted() {
        try {
            mBitmap = BitmapFactory.decodeFile(mPath);
            // The mutable copy is made only while none exists, so edits made to it survive later
            // calls even though the file is decoded again.
            if (mBitmapAdjusted == null && mBitmap != null) {
                mBitmapAdjusted = GeneralHelper.GetBitmapMutable(mBitmap);
            }
            GeneralHelper.LoadImageThumbSize();
            // Unlike GetThumb_do_not_use_for_memory_issue, this rebuilds mThumb on every call, and
            // from the adjusted copy rather than the original.
            mThumb = GeneralHelper.GetScaledBitmap(mBitmapAdjusted, GeneralHelper.LayerContainerWidth, GeneralHelper.LayerContainerHeight);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mThumb;
    }

    /**
     * Set thumbnail
     */
    public void SetThumb(Bitmap bitmap) {
        mThumb = bitmap;
    }

    /**
     * Get bitmap adjusted
     */
    public Bitmap GetBitmapAdjusted() {
        try {
            mBitmap = BitmapFactory.decodeFile(mPath);
            if (mBitmapAdjusted == null && mBitmap != null) {
                mBitmapAdjusted = GeneralHelper.GetBitmapMutable(mBitmap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mBitmapAdjusted;
    }

    /**
     * Set bitmap adjusted
     */
    public void SetBitmapAdjusted(Bitmap bitmap, boolean saveToFile) {
        mBitmapAdjusted = bitmap;
        // SaveImage reads GetBitmapAdjusted, which returns the bitmap set above when it is not
        // null, so that bitmap is written to mPath before mBitmap is reloaded from the new file.
        if (saveToFile) {
            SaveImage();
            mBitmap = BitmapFactory.decodeFile(mPath);
        }
    }

    /**
     * Save image
     */
    public void SaveImage() {
        try {
            // Overwrites the file at mPath as JPEG at quality 100, whatever the file's extension.
            GeneralHelper.SaveBitmapToFile(GetBitmapAdjusted(), mPath, Bitmap.CompressFormat.JPEG, 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clear all images
     */
    public void ClearImages() {
        try {
            if (mBitmap != null) {
                // The isRecycled check keeps a bitmap from being recycled twice; setting the
                // fields to null makes the getters build fresh bitmaps instead of handing out
                // recycled ones.
                if (!mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
                mBitmap = null;
            }
            if (mBitmapAdjusted != null) {
                if (!mBitmapAdjusted.isRecycled()) {
                    mBitmapAdjusted.recycle();
                }
                mBitmapAdjusted = null;
            }
            if (mThumb != null) {
                if (!mThumb.isRecycled()) {
                    mThumb.recycle();
                }
                mThumb = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Override toString
     */
    @Override
    public String toString() {
        String sRet = "";
        try {
            // Joins id, path and mode with ":::", so id 5, path /sdcard/a.jpg and mode ADD give
            // "5:::/sdcard/a.jpg:::add".
            sRet = String.valueOf(GetId()) + ":::";
            sRet = sRet + GetPath() + ":::";
            if (mPaintMode == PorterDuff.Mode.ADD) {
                sRet = sRet + "add";
            } else {
                sRet = sRet + "null";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sRet;
    }
}
