/*
 * Turns a Uri into a file system path. File Uris give their path directly, and content Uris are
 * resolved by querying the content resolver for the media data column. Media-documents Uris from
 * the document picker are first mapped to a row of the external images table. A Uri that cannot be
 * resolved comes back as null.
 */
package com.renrinex.parent.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Uri转文件路径
 */
public class UriToPathUtil {

    /**
     * file和content两种Uri；content从媒体库的_data列读取
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        // A Uri without a scheme is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * 同getRealFilePath，另外支持4.4以后文档选择器返回的图片Uri
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // The document id is "image:<id>"; the id is the row in the images table.
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            // For example, "image:42" yields "42", which is passed as a selection argument for the
            // _id placeholder rather than being written into the query text.
            return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id});
        }
        return getRealFilePath(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        // Only the data column is requested and only the first row is read. A null cursor or an
        // empty result leaves path null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
