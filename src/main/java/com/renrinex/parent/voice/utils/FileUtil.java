/*
 * Static helpers for creating directories and for reading or copying Android asset files; the read
 * helper catches IO errors and returns text, while the copy helper lets them reach the caller.
 */
package com.renrinex.parent.voice.utils;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作
 */
public class FileUtil {


    /**
     * Returns true when the path already exists, without checking that it is a directory;
     * otherwise returns whether mkdirs created it along with any missing parents.
     */
    public static boolean makeDir(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            return dirFile.mkdirs();
        }
        return true;
    }


    /**
     * Decodes the asset as UTF-8 from a single read into a buffer sized by available(); on an
     * IOException it prints the trace and returns the empty string.
     */
    public static String getContentFromAssetsFile(AssetManager am, String file) {
        String result = "";
        InputStream is = null;
        try {
            is = am.open(file);
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            result = new String(buffer, "utf8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    public static boolean copyFromAssets(AssetManager assetManager,
                                         String source, String dest, boolean isCover) throws IOException {
        boolean res = false;
        File file = new File(dest);
        // Equivalent to isCover || !file.exists(): with isCover false and an existing dest,
        // nothing is written and false is returned.
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = assetManager.open(source);
                String path = dest;
                fos = new FileOutputStream(path);
                byte[] buffer = new byte[1024];
                int size = 0;
                // Copies in 1024-byte chunks until read reports end of stream with -1.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
                res = true;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            }
        }
        return res;
    }
}
