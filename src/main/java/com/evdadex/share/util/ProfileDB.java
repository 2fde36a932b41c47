package com.evdadex.share.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Keeps the user's own profile picture as a PNG blob in a one-row table. A custom picture is
 * marked in AppPreference by an image path longer than one character (Utils.getUserProfileBitmap).
 */
public class ProfileDB extends SQLiteOpenHelper {

    private static final String TABLE = "profile";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_IMAGE = "image";
    private static final String PROFILE_ROW = "1";

    public ProfileDB(Context context) {
        super(context, "evdadex_profile.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, " + COLUMN_IMAGE + " BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Returns the stored picture, or null when none was saved.
     */
    public Bitmap getProfileBitmap() {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_IMAGE},
                COLUMN_ID + " = ?", new String[]{PROFILE_ROW}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                byte[] image = cursor.getBlob(0);
                if (image != null) {
                    return BitmapFactory.decodeByteArray(image, 0, image.length);
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the stored picture (written by the profile screens).
     */
    public void saveProfileBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, PROFILE_ROW);
        values.put(COLUMN_IMAGE, out.toByteArray());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
