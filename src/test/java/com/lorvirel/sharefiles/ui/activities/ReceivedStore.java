/*
 * Builds the disk and content-provider fixture that the received-files tests run against, plus
 * small helpers that drive the UI and let the main looper catch up. install has to run first in
 * each test. It empties the three received roots, links the two storage roots when they differ,
 * and creates an in-memory "files" table that the nested Provider serves under the "media"
 * authority. It also registers MIME mappings, the player shadow and FileProvider state. put,
 * reached through local and global, then writes a file together with its matching row and duration
 * metadata, so listings, deletions and players all see the same data.
 */
package com.lorvirel.sharefiles.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.constants.AppConstants;
import com.lorvirel.sharefiles.ui.adapters.Pager;
import com.lorvirel.sharefiles.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * For the received-files tests: files in the received folders (nearby ShareFiles/LocalSharedFiles,
 * online PoleShare/GlobalSharedFiles), their MediaStore rows (a deletable "media" provider), playable
 * media for the MediaPlayer/MediaMetadataRetriever shadows (60 s, prepared in 100 ms), and the way in.
 */
public final class ReceivedStore {
    /**
     * Shared by put, inMediaStore and Provider, and replaced on every install, so rows never carry
     * over from one test to the next.
     */
    static SQLiteDatabase db;

    public static void install() {
        File local = new File(Utils.STORAGE_ROOT_PATH, "ShareFiles/LocalSharedFiles");
        // The parent of any directory that getLocalSharedDir returns is the nearby module's
        // received root.
        File nearby = com.evdadex.share.util.Utils.getLocalSharedDir("x").getParentFile();
        // Emptying the roots keeps files from an earlier test in the same JVM out of this test's
        // listings. When local is still a link from an earlier install, its contents are removed
        // through it and then the link itself is removed, so createSymbolicLink below finds no
        // existing path.
        for (File root : new File[]{local, nearby, new File(AppConstants.Companion.getGlobalSharedFilesPath())}) delete(root);
        // Both modules fix their storage root when first loaded; loaded in different tests of one JVM
        // they differ, so one folder is linked to the other, as they are one folder on a phone.
        if (!local.equals(nearby)) {
            try {
                nearby.mkdirs();
                local.getParentFile().mkdirs();
                java.nio.file.Files.createSymbolicLink(local.toPath(), nearby.toPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        // A null path gives an in-memory database. Its columns are the MediaStore file columns
        // that the app queries.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT, mime_type TEXT,"
                + " _size INTEGER, date_added INTEGER, date_modified INTEGER, media_type INTEGER, is_music INTEGER,"
                + " album_id INTEGER, duration INTEGER, artist TEXT)");
        Robolectric.setupContentProvider(Provider.class, "media");
        // Picasso's own provider, which a Gradle build merges from the library's manifest
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.lorvirel.sharefiles.com.squareup.picasso");
        String[][] types = {{"jpg", "image/jpeg"}, {"png", "image/png"}, {"mp4", "video/mp4"}, {"mp3", "audio/mpeg"},
                {"pdf", "application/pdf"}, {"txt", "text/plain"}, {"apk", "application/vnd.android.package-archive"}};
        for (String[] t : types) shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(t[0], t[1]);
        // Every data source reports a 60000 ms duration and finishes preparing after 100 ms, which
        // matches the duration that put stores.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        // as Android does for an app that targets N or later: a file:// URI handed to another app throws
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        // the files above are shared through FileProvider: external storage is where the nearby folders
        // were fixed, and FileProvider forgets the roots it kept (static) from earlier tests
        ShadowEnvironment.setExternalStorageDirectory(new File(com.evdadex.share.util.Utils.externalStorageRoot).toPath());
        // Clears FileProvider's static per-authority cache, so the next URI lookup rebuilds its
        // roots against the external storage directory set just above.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    public static File local(String category, String name, int size, long modified) {
        // The category is a subfolder of the app's LocalSharedFiles folder, created on demand.
        return put(Utils.getOrCreateDir("LocalSharedFiles", category), name, size, modified);
    }

    public static File global(String category, String name, int size, long modified) {
        // The category is a subfolder of the GlobalSharedFiles path; put creates it if it is
        // missing.
        return put(new File(AppConstants.Companion.getGlobalSharedFilesPath(), category), name, size, modified);
    }

    /** The file, its MediaStore row (images 1, music 2, video 3, other 0) and its 60 s duration. */
    public static File put(File dir, String name, int size, long modified) {
        // The name must contain a dot. Without one, lastIndexOf gives -1 and the title substring
        // below throws.
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The content is size zero bytes; only the length matters to the listings.
            out.write(new byte[size]);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        f.setLastModified(modified);
        // The extension is the text after the last dot, so "a.b.mp4" gives "mp4" and only the
        // types mapped in install resolve. Any other extension gives null.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        // For example, "song.mp3" resolves to audio/mpeg and gives 2, so is_music is 1. "doc.pdf"
        // resolves to application/pdf and gives 0.
        int type = mime == null ? 0 : mime.startsWith("image") ? 1 : mime.startsWith("audio") ? 2 : mime.startsWith("video") ? 3 : 0;
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("title", name.substring(0, name.lastIndexOf('.')));
        v.put("_display_name", name);
        v.put("mime_type", mime);
        v.put("_size", size);
        // MediaStore keeps dates in seconds, so a modified time of 90500 ms is stored as 90.
        v.put("date_added", modified / 1000);
        v.put("date_modified", modified / 1000);
        v.put("media_type", type);
        v.put("is_music", type == 2 ? 1 : 0);
        v.put("album_id", 7);
        v.put("duration", 60000);
        v.put("artist", "Artist");
        db.insert("files", null, v);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(f)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        return f;
    }

    public static boolean inMediaStore(File f) {
        // Matches on the absolute path exactly as put stored it. This lets a test check that a
        // delete through Provider removed the row.
        try (Cursor c = db.query("files", null, "_data = ?", new String[]{f.getAbsolutePath()}, null, null, null)) {
            return c.getCount() > 0;
        }
    }

    public static void settle() {
        // Four 50 ms steps advance the main looper by 200 ms. That covers the 100 ms player
        // preparation and any work posted with a shorter delay.
        for (int i = 0; i < 4; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The user drags the bar's thumb to this progress and lets go. */
    public static void seek(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // Setting progress from code is not a user touch, so the stop-tracking callback is called
        // by hand to complete the drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        settle();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** "Yes" on the dialog shown last. */
    public static void yes() {
        // button1 is the positive button of the latest dialog. If no dialog was shown,
        // getLatestDialog gives null and this throws.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen an intent starts, set up. */
    public static <T extends Activity> T screen(Intent intent, Class<T> type) {
        // Fails on a start aimed at the wrong screen before building anything. An intent without a
        // component throws here as well.
        if (!type.getName().equals(intent.getComponent().getClassName())) throw new AssertionError(intent);
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return screen;
    }

    public static MainActivity openReceived() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.rl_received).performClick();
        // Clicking rl_received should start MainActivity, and screen checks that it does.
        return screen(shadowOf(dashboard).getNextStartedActivity(), MainActivity.class);
    }

    public static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        Pager pager = main.getPagerAdapter();
        // The first page whose fragment is an instance of type wins. Selecting its tab and
        // settling lets the pager show that page before the test reads it.
        for (int i = 0; i < pager.getCount(); i++) {
            if (type.isInstance(pager.getItem(i))) {
                main.tabLayout.getTabAt(i).select();
                settle();
                return type.cast(pager.getItem(i));
            }
        }
        throw new AssertionError("no tab " + type);
    }

    public static View row(RecyclerView rv, int position) {
        // Settles first so that pending adapter changes are laid out. Only laid-out rows have a
        // holder, so positions off screen end in the AssertionError.
        settle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }

    public static View row(RecyclerView rv, String name) {
        // Each row(rv, i) call settles again. The first row whose txt_medianame equals the name
        // exactly is returned.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView t = row(rv, i).findViewById(R.id.txt_medianame);
            if (t != null && name.equals(t.getText().toString())) return row(rv, i);
        }
        throw new AssertionError("not listed: " + name);
    }

    /** The video's surface comes up (as the window makes it), before its preparation ends. */
    public static void surfaceReady(View video) {
        // The video view has to be a ViewGroup; only its direct SurfaceView children are handled.
        for (int i = 0; i < ((ViewGroup) video).getChildCount(); i++) {
            View child = ((ViewGroup) video).getChildAt(i);
            if (child instanceof SurfaceView) {
                ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(child)).getFakeSurfaceHolder();
                // Iterates over a copy because a callback may add or remove holder callbacks while
                // it runs.
                for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);
            }
        }
        settle();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // Children go first because a directory must be empty before it can be deleted. Failed
        // deletes are ignored.
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    public static class Provider extends ContentProvider {
        /**
         * Paths other than these two give null, which makes query return null and delete return 0.
         * The audio path reads only music rows (media_type 2).
         */
        private static String table(Uri uri) {
            switch (uri.getPath()) {
                case "/external/file": return "files";
                case "/external/audio/media": return "(SELECT * FROM files WHERE media_type = 2)";
                default: return null;
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String table = table(uri);
            return table == null ? null : db.query(table, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only the plain files path deletes. The audio subquery path removes nothing and
            // returns 0.
            return "files".equals(table(uri)) ? db.delete("files", selection, args) : 0;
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
            // Rows come only from put, writing straight into db, never through this provider.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
