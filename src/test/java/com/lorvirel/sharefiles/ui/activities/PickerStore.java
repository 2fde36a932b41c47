/*
 * Gives Robolectric tests a fake media and contacts store: install creates an in-memory SQLite
 * database and registers Provider for the media and contacts authorities, so app queries against
 * those URIs run the caller's own projection, selection and sort on that database. The database
 * has a files table, an images, audio and video view over it, and album, contact and phone tables.
 * The seeding helpers then fill it: media writes a real file under external storage plus its files
 * row, contact adds a contact and a phone, and installApp registers a launchable package with the
 * shadow package manager. install must come before any helper that touches db, which is null until
 * then.
 */
package com.lorvirel.sharefiles.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The phone's MediaStore and contacts for tests: SQLite queried with the callers' own SQL. */
public final class PickerStore {
    /**
     * Shared by the static helpers and by every Provider instance; each install replaces it, so
     * rows never carry over into a test that installs again.
     */
    static SQLiteDatabase db;

    /** Fresh store; no search receivers left from earlier tests. */
    public static void install() {
        // A null path gives an in-memory database that is dropped together with the object.
        db = SQLiteDatabase.create(null);
        // Most columns have no declared type, so SQLite keeps each value with the type it was put
        // with.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data, title, _display_name, mime_type, _size,"
                + " date_added, date_modified, datetaken, bucket_id INTEGER, bucket_display_name, duration, artist,"
                + " album_id, is_music, media_type)");
        // Each view keeps only its media_type rows, so a row seeded with type 0 shows up only
        // through the files table.
        db.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE media_type = 1");
        db.execSQL("CREATE VIEW audio AS SELECT * FROM files WHERE media_type = 2");
        db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type = 3");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album_art)");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name, has_phone_number)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1)");
        // One Provider class serves both authorities, because table chooses the table from the URI
        // path alone.
        Robolectric.setupContentProvider(Provider.class, "media");
        Robolectric.setupContentProvider(Provider.class, "com.android.contacts");
        // Picasso's own provider, which a Gradle build merges from the library's manifest
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.lorvirel.sharefiles.com.squareup.picasso");
        // Done on every install, so each test starts with a new LocalBroadcastManager.
        noSearchReceiversLeft();
    }

    /** LocalBroadcastManager is JVM-wide: the search receivers of earlier tests' screens go. */
    public static void noSearchReceiversLeft() {
        try {
            // Clears the private static singleton by reflection, so the next getInstance builds a
            // manager with no receivers; if the field is not found, install fails with a
            // RuntimeException.
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A file of the given size under external storage. */
    public static File file(String relativePath, int size) {
        File f = new File(Environment.getExternalStorageDirectory(), relativePath);
        // Creates any missing folders so that nested relative paths work.
        f.getParentFile().mkdirs();
        try {
            // Writes size zero bytes; a size of 0 leaves an empty file.
            Files.write(f.toPath(), new byte[size]);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return f;
    }

    /**
     * A file and its MediaStore row: mediaType 1 image, 2 audio, 3 video, 0 other; the platform's
     * type for the extension; the parent folder as bucket; dates in seconds.
     */
    public static File media(int mediaType, String relativePath, int size, long dateSeconds) {
        File f = file(relativePath, size);
        String name = f.getName();
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        // The name must contain a dot, or lastIndexOf returns -1 and substring throws; "a.jpg"
        // gives the title "a".
        v.put("title", name.substring(0, name.lastIndexOf('.')));
        v.put("_display_name", name);
        // The lookup uses the text after the last dot, e.g. "jpg"; an extension the map does not
        // know stores null.
        v.put("mime_type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1)));
        v.put("_size", size);
        v.put("date_added", dateSeconds);
        v.put("date_modified", dateSeconds);
        // Only datetaken is in milliseconds: 1700000040 seconds becomes 1700000040000.
        v.put("datetaken", dateSeconds * 1000);
        // Files in the same folder hash the same parent path, so they share a bucket id, and the
        // folder's own name becomes the bucket name.
        v.put("bucket_id", f.getParent().hashCode());
        v.put("bucket_display_name", f.getParentFile().getName());
        v.put("is_music", mediaType == 2 ? 1 : 0);
        v.put("media_type", mediaType);
        db.insert("files", null, v);
        return f;
    }

    /**
     * Adds a contact flagged as having a phone, plus one phone row whose own id SQLite assigns; a
     * duplicate id breaks the contacts primary key, and execSQL throws before the phone row is
     * written.
     */
    public static void contact(long id, String name, String phone) {
        db.execSQL("INSERT INTO contacts VALUES (?, ?, 1)", new Object[]{id, name});
        db.execSQL("INSERT INTO phones (contact_id, data1) VALUES (?, ?)", new Object[]{id, phone});
    }

    /** An installed launchable app whose apk is a real file. */
    public static void installApp(Context context, String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The apk is a real 2048-byte file under external storage, and both source paths point at
        // it.
        info.applicationInfo.sourceDir = file("apks/" + packageName + ".apk", 2048).getAbsolutePath();
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        info.applicationInfo.enabled = true;
        if (system) info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(context.getPackageManager()).installPackage(info);
        // The MAIN and LAUNCHER filter on a Main activity makes queries for launchable apps find
        // the package.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Runs the main looper until the condition holds (for background threads). */
    public static void idleUntil(BooleanSupplier condition) {
        // Gives up after 10 s of wall time; it idles the looper before each check, so it idles
        // once even when the condition already holds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    public static class Provider extends ContentProvider {
        static String table(Uri uri) {
            // String.valueOf turns a null path into "null", which falls to the default case
            // instead of throwing.
            switch (String.valueOf(uri.getPath())) {
                case "/external/images/media": return "images";
                case "/external/video/media": return "video";
                case "/external/audio/media": return "audio";
                case "/external/audio/albums": return "albums";
                case "/external/file": return "files";
                case "/contacts": return "contacts";
                case "/data/phones": return "phones";
                default: return null;
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String table = table(uri);
            // An unknown path returns a null cursor; otherwise the selection, its arguments and
            // the sort order reach SQLite unchanged, with no grouping.
            return table == null ? null : db.query(table, projection, selection, args, null, null, sortOrder);
        }

        // read-only
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        /**
         * Reports no rows deleted and none updated, so app code that writes through the resolver
         * leaves db as the helpers seeded it.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Only the static members are used; the class is never instantiated.
     */
    private PickerStore() {
    }
}
