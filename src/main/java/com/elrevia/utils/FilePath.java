/*
 * Gives a readable path for a picked Uri. A file Uri yields its own path, and a content Uri yields
 * the path of a copy streamed into the app's cache directory. Other schemes, null arguments and
 * any failure yield null. Each copy is written with FileOutputStream, which replaces an earlier
 * cache file of the same name.
 */
package com.elrevia.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked file's Uri into a readable filesystem path.
 */
public class FilePath {

    /**
     * A file:// Uri gives its own path. A content:// Uri is copied into the cache directory,
     * under its display name when the provider gives one, and that copy's path is returned.
     * Returns null when neither works.
     */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // Calling equalsIgnoreCase on the constants also copes with a null scheme, which fails
        // both checks and returns null.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            return null;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            String name = null;
            Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (index >= 0) {
                            name = cursor.getString(index);
                        }
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading the name throws.
                    cursor.close();
                }
            }
            if (name != null) {
                // A slash would make the name a sub-path, so "a/b.pdf" becomes "a_b.pdf" and the
                // file stays directly in the cache directory.
                name = name.replace('/', '_').trim();
            }
            // An empty name, "." or ".." would point at the cache directory or its parent, so a
            // timestamped name is used instead.
            if (name == null || name.equals("") || name.equals(".") || name.equals("..")) {
                name = "upload_" + System.currentTimeMillis();
            }

            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            File file = new File(context.getCacheDir(), name);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // A copy that fails partway leaves its partial file in the cache directory.
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
