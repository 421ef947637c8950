package com.dorsator.mubbl.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class UploadUtils {

    /**
     * file URIs map straight to their path. Other URIs are resolved through the media DATA column.
     * Returns null when the query yields no cursor, no row, or a null path.
     */
    public static File getFileFromUri(ContentResolver resolver, Uri fileUri) {
        File file = null;
        if (fileUri.toString().contains("file://")) {
            file = new File(fileUri.getPath());
        } else {
            String filePath = null;
            Cursor cursor = resolver.query(fileUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            if(cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            }
            cursor.close();
            if (filePath != null) {
                file = new File(filePath);
            }
        }
        return file;
    }
}
