/*
 * Stateless helpers that convert dp to pixels from the context's display density, take an MD5 hex
 * digest of a UTF-8 string, and read a whole asset file as UTF-8 text.
 */
package com.renrinex.parent.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 尺寸换算、md5 签名、读取 assets 文件
 */
public class DisplayUtil {

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 10 dp
        // at density 2.75 is 27.5 + 0.5, which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPix(Context context, int dip) {
        return dpToPx(context, dip);
    }

    /**
     * 32 位小写 md5
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps each byte in 0–255, so it prints as exactly two hex
                // digits and the 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 读取 assets 下的文本文件
     */
    public static String getJson(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Bytes are gathered first and decoded once at the end, so a multi-byte UTF-8
            // character split across two 4096-byte reads still decodes correctly.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing asset, yields the empty string, so callers cannot
            // tell it apart from an empty file.
            return "";
        }
    }
}
