/*
 * Backs the results Uri with a single SQLite table. Insert, delete and update write to it and
 * notify observers of the Uri they were called with, and query returns a cursor registered for
 * those notifications, so a list reading it reloads as rows arrive. The helper opens or creates
 * the database on first access, not in onCreate.
 */
package com.evdadex.share.search;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the hits of a file-system scan (SearchCore) as rows of _id, NAME, PATH. FetchData reads
 * the found apk files back from here, newest first.
 */
public class SearchResultsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.evdadex.share.search.SearchResultsProvider";
    /**
     * No method checks the Uri, so any path under the authority reaches the same table; the row
     * Uris returned by insert are always built on this one.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/results");

    public static final String ID = "_id";
    public static final String NAME = "NAME";
    public static final String PATH = "PATH";

    private static final String TABLE = "results";

    private ResultsDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new ResultsDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the Uri passed in, so a notifyChange on that same Uri from the write
        // methods makes it reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure; then no row Uri is built and no change is
        // signalled.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        // Notifies even when no row matched, for example when an empty table is cleared.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static class ResultsDbHelper extends SQLiteOpenHelper {

        ResultsDbHelper(Context context) {
            super(context, "evdadex_search_results.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NAME + " TEXT, " + PATH + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version change drops every stored result and recreates the empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
