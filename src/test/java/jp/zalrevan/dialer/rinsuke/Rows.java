/*
 * A stub ContentProvider that tests register under an authority, so the app's queries there get
 * fixed rows. at registers a new instance, put stores columns and rows per URI, and query builds a
 * MatrixCursor from them; insert, update and delete change nothing. galleryPhoto writes a real PNG
 * and registers a MediaStore row whose data column holds that file's path.
 */
package jp.zalrevan.dialer.rinsuke;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowContentResolver;

/** The rows that the phone's contacts or gallery answer for a URI, registered by a test. */
public class Rows extends ContentProvider {

    /**
     * Both maps are keyed by the whole URI string, so a query matches only the exact URI given to
     * put. Projection, selection and sort order are ignored.
     */
    private final Map<String, String[]> mColumns = new HashMap<>();
    private final Map<String, Object[][]> mValues = new HashMap<>();

    static Rows at(String authority) {
        Rows rows = new Rows();
        ShadowContentResolver.registerProviderInternal(authority, rows);
        return rows;
    }

    /**
     * A second put for the same URI replaces its columns and rows; returning this lets calls be
     * chained.
     */
    Rows put(Uri uri, String[] columns, Object[]... values) {
        mColumns.put(uri.toString(), columns);
        mValues.put(uri.toString(), values);
        return this;
    }

    /** A picture file of the size that the gallery answers for a picked content URI. */
    static Uri galleryPhoto(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked URI is a fixed MediaStore image URI; it only has to match what query looks
        // up.
        Uri photo = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "5");
        at(MediaStore.AUTHORITY).put(photo, new String[] {MediaStore.MediaColumns.DATA}, new Object[] {file.getPath()});
        return photo;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] columns = mColumns.get(uri.toString());
        // An unregistered URI answers null rather than an empty cursor.
        if (columns == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : mValues.get(uri.toString())) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
