/*
 * A MediaStore provider kept in memory for tests, registered under the media authority. Rows live
 * in a public list: insert numbers each new row with the list size plus one, and addImage fills
 * one picture's columns through insert. Query filters on a numeric id at the end of the URI and on
 * one "column = ?" selection, sorts on one column, then projects. openFile finds a row by that id
 * and opens its DATA path read-only.
 */
package com.km.testsupport;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small MediaStore for tests (authority "media"): rows that a test adds or the app inserts,
 * queried with an optional "column = ?" selection and "column [ASC|DESC]" order, and files opened
 * through their row's DATA path.
 */
public class TestMediaProvider extends ContentProvider {
    /**
     * Each row maps column name to value, with _ID first. Ids stay unique only while rows is never
     * shortened, since each new id is the list size plus one.
     */
    public final List<Map<String, Object>> rows = new ArrayList<>();

    public static TestMediaProvider register() {
        return Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Writes a PNG of one colour in the app's cache folder. */
    public static File picture(String name, int width, int height, int colour) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Adds a picture file in an album and returns its content Uri. */
    public Uri addImage(File file, String album, String bucketId, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateAdded * 1000);
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            // A URI ending in digits, such as one ending in /3, keeps only the row whose _ID is 3;
            // a URI ending in a name keeps all rows. Ids are compared as strings because _ID is
            // stored as a Long.
            boolean byId = uri.getLastPathSegment().matches("\\d+");
            if (byId && !String.valueOf(row.get(MediaStore.Images.Media._ID)).equals(uri.getLastPathSegment())) {
                continue;
            }
            // For "bucket_id = ?" with args {"42"}, the column is bucket_id and only rows whose
            // value reads "42" are kept. Only the first '=' and args[0] count, and other
            // conditions in the selection are ignored.
            if (selection != null && selection.contains("=") && args != null && args.length > 0) {
                String column = selection.substring(0, selection.indexOf('=')).trim();
                if (!String.valueOf(row.get(column)).equals(args[0])) {
                    continue;
                }
            }
            found.add(row);
        }
        // "date_added DESC" sorts newest first, while "date_added" alone or with ASC sorts
        // ascending. Tokens after the second are ignored.
        if (order != null && !order.trim().isEmpty()) {
            String[] parts = order.trim().split("\\s+");
            boolean desc = parts.length > 1 && parts[1].equalsIgnoreCase("DESC");
            found.sort((a, b) -> {
                int c = compare(a.get(parts[0]), b.get(parts[0]));
                return desc ? -c : c;
            });
        }
        // With no projection, the columns are the first stored row's keys, or just _ID when there
        // are no rows. A column that a row lacks yields null in the cursor.
        String[] columns = projection != null ? projection
                : (rows.isEmpty() ? new String[] { MediaStore.Images.Media._ID }
                        : rows.get(0).keySet().toArray(new String[0]));
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Map<String, Object> row = new LinkedHashMap<>();
        long id = rows.size() + 1;
        row.put(MediaStore.Images.Media._ID, id);
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        rows.add(row);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        for (Map<String, Object> row : rows) {
            if (String.valueOf(row.get(MediaStore.Images.Media._ID)).equals(uri.getLastPathSegment())) {
                return ParcelFileDescriptor.open(new File((String) row.get(MediaStore.Images.Media.DATA)),
                        ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
