/*
 * Compresses a bitmap as JPEG at the given quality straight into the file at path, replacing any
 * existing file. IO errors are printed and are not passed to the caller.
 */
package com.renrinex.parent.utils.camera;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照图片保存
 */
public class BitmapUtils {

    /**
     * 按quality压缩成JPEG保存到path
     */
    public static void saveJPGE_After(Context context, Bitmap bitmap, String path, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
