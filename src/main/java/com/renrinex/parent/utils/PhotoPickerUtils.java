/*
 * Starts the PhotoPicker library from a host Activity and handles its results, optionally passing
 * the first picked image through the system crop action before reporting it. The host must forward
 * its onActivityResult here. This code tells the picker result and the crop result apart by
 * PhotoPicker.REQUEST_CODE and START_CROP_IMAGE_REQUEST. imIsCutting decides whether crop runs,
 * and mCuttingPath carries the picked file's path from the pick result to the crop result.
 */
package com.renrinex.parent.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

/**
 * 图片选择器调用
 */

@SuppressWarnings("unused")
public class PhotoPickerUtils {
    private Activity mActivity;
    private PhotoPickerCallback mCallback;
    /**
     * Absolute path of the image sent to crop; it is reported when crop returns RESULT_OK and
     * cleared when it does not.
     */
    private String mCuttingPath;
    /**
     * Remembered flag that showCamera(int) passes on to the next launch.
     */
    private boolean mShowCamera = false;
    private boolean imIsCutting = false;
    /**
     * Request code of the crop activity; it must differ from PhotoPicker.REQUEST_CODE for the
     * result routing below.
     */
    public static final int START_CROP_IMAGE_REQUEST = 1010;

    public PhotoPickerUtils(Activity activity, PhotoPickerCallback cb) {
        mActivity = activity;
        mCallback = cb;
    }

    public void showCamera(int max) {
        // Reuses the flag stored by the last two- or three-argument call (false initially).
        showCamera(max, mShowCamera);
    }

    public void setImIsCutting(boolean imIsCutting) {
        this.imIsCutting = imIsCutting;
    }

    /**
     * Records showCamera for later showCamera(int) calls, while this launch starts the picker with
     * the camera option on.
     */
    public void showCamera(int max, boolean showCamera) {
        mShowCamera = showCamera;
        PhotoPicker.builder()
                .setPhotoCount(max)
                .setShowCamera(true)
                .setPreviewEnabled(false)
                .start(mActivity, PhotoPicker.REQUEST_CODE);
    }

    /**
     * Pre-selects the given paths and, here, passes the flag on to the picker.
     */
    public void showCamera(int max, boolean showCamera, ArrayList<String> original) {
        mShowCamera = showCamera;
        PhotoPicker.builder()
                .setPhotoCount(max)
                .setShowCamera(mShowCamera)
                .setSelected(original)
                .setPreviewEnabled(false)
                .start(mActivity, PhotoPicker.REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == resultCode && requestCode == PhotoPicker.REQUEST_CODE) {
            // Selected paths arrive in the KEY_SELECTED_PHOTOS extra; with no data nothing is
            // reported.
            if (data != null) {
                ArrayList<String> photos =
                        data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                if (imIsCutting) {
                    // In crop mode only the first selected photo is used, so at least one must be
                    // selected.
                    File file = new File(photos.get(0));
                    Uri uri = null;
                    //适配7.0以上版本
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(mActivity, "com.renrinex.parent.fileprovider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }

                    startCutting(uri);
                    // Set after startCutting, overwriting the URI path it stored, so the callback
                    // gets a real file path even when the URI is a content URI.
                    mCuttingPath = file.getAbsolutePath();
                } else {
                    if (mCallback != null) mCallback.onCallback(photos);
                }
            }
        } else if (requestCode == START_CROP_IMAGE_REQUEST) {
            // The crop writes over the original URI (see EXTRA_OUTPUT below), so the reported
            // single-item list points at the original file, now cropped.
            if (resultCode == mActivity.RESULT_OK) {
                if (mCallback != null) {
                    ArrayList<String> photos = new ArrayList<>();
                    photos.add(mCuttingPath);
                    mCallback.onCallback(photos);
                }
            } else {
                // A cancelled or failed crop reports nothing and forgets the path.
                mCuttingPath = null;
            }
        }
    }

    public interface PhotoPickerCallback {
        void onCallback(List<String> photos);
    }

    public void startCutting(Uri original) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        //适配7.0以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the crop app read and write the content URI it receives.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(original, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect with outputX and outputY both set to the screen width gives a square
        // output, e.g. 1080x1080 on a 1080-pixel-wide screen.
        intent.putExtra("aspectY", 1);
        intent.putExtra("aspectX", 1);
        int x = mActivity.getResources().getDisplayMetrics().widthPixels;
        intent.putExtra("outputX", x);
        intent.putExtra("outputY", x);
        // return-data false keeps the bitmap out of the result intent; the image goes to
        // EXTRA_OUTPUT.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        mCuttingPath = original.getPath();
        // Output goes to the same URI as the input, so the cropped image replaces the picked file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, original);

        mActivity.startActivityForResult(intent, START_CROP_IMAGE_REQUEST);
    }

    private File saveBitmap(Bitmap bitmap) throws IOException {
        // Always writes to the same file name in the external cache directory, so each call
        // overwrites the last image.
        File file = new File(mActivity.getExternalCacheDir(),
                "WcepCache");
        if (!file.exists()) file.createNewFile();

        try (OutputStream stream = new FileOutputStream(file)) {
            // JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return file;
        }
    }

    public void showPicture() {

    }
}
