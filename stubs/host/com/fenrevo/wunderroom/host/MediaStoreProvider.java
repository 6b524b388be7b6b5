/*
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: it keeps
 * the registered files in memory. It answers the media scanner's scan_file call, insert, getType,
 * openFile and the orientation/path query of BitmapUtil.getOrientation.
 */
package com.fenrevo.wunderroom.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(arg)).toString()));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, arg);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        Uri base = mime != null && mime.startsWith("video/")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, insert(base, values));
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    private ContentValues row(Uri uri) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > rows.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return rows.get((int) id - 1);
    }

    @Override
    public String getType(Uri uri) {
        try {
            return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(row(uri).getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Selection, its arguments and sort order are ignored in this stub, unlike the platform media
     * store, which filters and sorts by them; only the row whose id ends the Uri is read, and a
     * Uri whose id has no row gives an empty cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        try {
            ContentValues row = row(uri);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        } catch (FileNotFoundException e) {
            // an unknown Uri has no row
        }
        return cursor;
    }

    /**
     * Update and delete throw in this stub, while the platform media store supports both.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
