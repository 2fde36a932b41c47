/*
 * Drives the received-files browser end to end under Robolectric. Each test seeds files with
 * chosen modification times in a category's shared folder, and opens that category from the main
 * screen's received tab. It then follows taps into the screens the browser launches: image
 * preview, video and audio players, search, document viewers, the delete prompt and the nearby
 * sender. Results between separately built activities are passed back by hand with receiveResult,
 * followed by settle(). browse() stores the main activity and its launch intent in fields so that
 * a later step can return the browser's result to main.
 */
package com.evdadex.share.activity;

import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.click;
import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.screen;
import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.seek;
import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.settle;
import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.text;
import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evdadex.R;
import com.evdadex.share.util.MediaData;
import com.evdadex.share.util.Utils;
import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.lorvirel.sharefiles.preference.AppPreference;
import com.lorvirel.sharefiles.ui.activities.MainActivity;
import com.lorvirel.sharefiles.ui.activities.PickerStore;
import com.lorvirel.sharefiles.ui.activities.ReceivedStore;
import com.lorvirel.sharefiles.ui.fragments.DocsFragment;
import com.lorvirel.sharefiles.ui.fragments.ImagesFragment;
import com.lorvirel.sharefiles.ui.fragments.MusicFragment;
import com.lorvirel.sharefiles.ui.fragments.VideosFragment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A received category (its tab in "Received files" tapped again) by day, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class ReceivedBrowserTest {
    private Application app;
    /**
     * Modification time for the first day's files; day2 is exactly 24 hours later, so the two fall
     * on adjacent days in the browser's day grouping.
     */
    private long day1;
    private long day2;

    @Before
    public void setUp() {
        // AsyncTask background work runs at once on the calling thread instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // from play-services-basement's manifest (the nearby sender checks location settings)
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Reuses an existing metadata bundle so any entries already there survive; only the
        // version key is added.
        info.metaData = info.metaData == null ? new Bundle() : info.metaData;
        info.metaData.putInt("com.google.android.gms.version", 12451000);
        AppPreference.getInstance(app).setProfileSetup(true);
        MainActivity.Companion.setFilterType(2);
        // The picked-files list is static and outlives a single activity, so it is emptied here;
        // the search test asserts that it holds exactly its one pick.
        MainActivity.Companion.getFiles().clear();
        ReceivedStore.install();
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 4, 9, 10, 0);
        day1 = c.getTimeInMillis();
        // 24 * 3600 * 1000 ms is 86,400,000 ms, one day later.
        day2 = day1 + 24 * 3600 * 1000L;
    }

    /**
     * Seeds a 100-byte file whose modification time decides its day group and its place in the
     * list.
     */
    private static File put(String category, String name, long modified) {
        return ReceivedStore.put(Utils.getLocalSharedDir(category), name, 100, modified);
    }

    private MainActivity main;
    private ShadowActivity.IntentForResult opened;

    /**
     * The category tab is tapped twice; the second tap starts ReceivedFilesActivityNew for result.
     * Its launch intent is kept in opened, and the browser is built from that intent and settled
     * before use.
     */
    private ReceivedFilesActivityNew browse(Class<? extends androidx.fragment.app.Fragment> tab) {
        main = ReceivedStore.openReceived();
        ReceivedStore.tab(main, tab);
        ReceivedStore.tab(main, tab);
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ReceivedFilesActivityNew.class.getName(), opened.intent.getComponent().getClassName());
        ReceivedFilesActivityNew received = Robolectric.buildActivity(ReceivedFilesActivityNew.class, opened.intent).setup().get();
        settle();
        return received;
    }

    /**
     * Positions count headers too, so position 0 is always the first day's header.
     */
    private static View cell(ReceivedFilesActivityNew received, int position) {
        return ReceivedStore.row(received.list, position);
    }

    /**
     * Turns the intent the given activity started most recently into a screen of the given type,
     * through ReceivedStore.screen.
     */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        return screen(shadowOf(from).getNextStartedActivity(), type);
    }

    @Test
    public void categoryByDaySelectDeleteAndSendToNearby() {
        File morning = put("Images", "morning.jpg", day1);
        // Adds 12 h 35 min to day1's 09:10, giving 21:45 on the same day, so this file still falls
        // in day1's group.
        File evening = put("Images", "evening.jpg", day1 + 12 * 3600 * 1000L + 35 * 60 * 1000L);
        File next = put("Images", "next.jpg", day2);
        ReceivedFilesActivityNew received = browse(ImagesFragment.class);
        assertEquals("Images (3)", received.getTitle().toString());

        // newest day first; the two times of one day share its group
        SimpleDateFormat day = new SimpleDateFormat("EEEE  MMM dd, yyyy");
        // Headers run newest day first, each with its file count in brackets: day2 holds one file
        // and day1 holds two.
        assertEquals(Arrays.asList(day.format(day2) + "  (1)", day.format(day1) + "  (2)"), received.getAdapter().getHeaders());
        // Two headers plus three files make five rows.
        assertEquals(5, received.mAdapter.getItemCount());
        // Rows are header(0), next(1), header(2), then day1's files, so row 3 is the first file of
        // the second group, data.get(1).get(0).
        cell(received, 3).performClick();
        Intent open = shadowOf(received).getNextStartedActivity();
        assertEquals(ImagePriview.class.getName(), open.getComponent().getClassName());
        assertEquals(received.data.get(1).get(0).getPath(), open.getStringExtra("fileuri"));

        // Long-pressing rows 3 and 4 selects both day1 files and starts the action mode.
        cell(received, 3).performLongClick();
        cell(received, 4).performLongClick();
        assertEquals("2 selected", received.selectionMode.getTitle().toString());
        assertEquals(View.VISIBLE, cell(received, 4).findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView).getVisibility());
        received.onActionItemClicked(received.selectionMode, new RoboMenuItem(R.id.action_delete));
        ShadowActivity.IntentForResult ask = shadowOf(received).getNextStartedActivityForResult();
        // The prompt is started for result, and the browser matches this request code when the
        // answer comes back below.
        assertEquals(1018, ask.requestCode);
        DeletePromptActivity prompt = Robolectric.buildActivity(DeletePromptActivity.class, ask.intent).setup().get();
        prompt.findViewById(R.id.delete).performClick();
        // Activities built separately are not linked by Robolectric, so the prompt's result code
        // is handed to the browser by hand.
        shadowOf(received).receiveResult(ask.intent, shadowOf(prompt).getResultCode(), null);
        settle();
        assertFalse(morning.exists() || evening.exists());
        // With day1 emptied, its group goes away: one header plus one file is two rows, and the
        // title count drops to 1.
        assertEquals(Arrays.asList(day.format(day2) + "  (1)"), received.getAdapter().getHeaders());
        assertEquals(2, received.mAdapter.getItemCount());
        assertEquals("Images (1)", received.getTitle().toString());

        // "send": the sender reads the selection as its files (the intent parcelled at once, as on a phone,
        // before the action mode ends and clears the list)
        cell(received, 1).performLongClick();
        received.openSenderDevice();
        Parcel parcel = Parcel.obtain();
        shadowOf(received).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds the parcel before reading, or createFromParcel would start past the written
        // data.
        parcel.setDataPosition(0);
        Intent send = Intent.CREATOR.createFromParcel(parcel);
        received.selectionMode.finish();
        assertEquals(SenderDeviceActivity.class.getName(), send.getComponent().getClassName());
        // Only create() is run, which is enough for the sender to read its files from the intent;
        // destroy() then releases it.
        ActivityController<SenderDeviceActivity> sender = Robolectric.buildActivity(SenderDeviceActivity.class, send).create();
        assertEquals(Arrays.asList(next), sender.get().files);
        sender.destroy();

        // back: the picker hears that two went and reloads
        received.onBackPressed();
        // Returns the browser's result code and intent to main under the launch intent kept by
        // browse(), as the system would on going back.
        shadowOf(main).receiveResult(opened.intent, shadowOf(received).getResultCode(), shadowOf(received).getResultIntent());
        settle();
        RecyclerView grid = ReceivedStore.tab(main, ImagesFragment.class).getView().findViewById(com.lorvirel.sharefiles.R.id.recycler_view);
        // Of the three images only next.jpg is left, so the reloaded grid has one item.
        assertEquals(1, grid.getAdapter().getItemCount());

        // a file gone from disk before the delete is confirmed is not reported deleted
        received = browse(ImagesFragment.class);
        cell(received, 1).performLongClick();
        // The file is removed after it was selected and before delete is confirmed, so the delete
        // finds nothing on disk.
        assertTrue(next.delete());
        received.onActionItemClicked(received.selectionMode, new RoboMenuItem(R.id.action_delete));
        ask = shadowOf(received).getNextStartedActivityForResult();
        prompt = Robolectric.buildActivity(DeletePromptActivity.class, ask.intent).setup().get();
        prompt.findViewById(R.id.delete).performClick();
        // Clears earlier toasts so the check below sees only what this delete shows.
        ShadowToast.reset();
        shadowOf(received).receiveResult(ask.intent, shadowOf(prompt).getResultCode(), null);
        settle();
        assertFalse(ShadowToast.showedToast("Files Deleted Successfully"));
    }

    @Test
    public void imagePreviewSharesAndDeletes() {
        File photo = put("Images", "photo.jpg", day1);
        put("Images", "other.jpg", day1);
        ReceivedFilesActivityNew received = browse(ImagesFragment.class);
        cell(received, position(received, photo)).performClick();
        ImagePriview preview = started(received, ImagePriview.class);
        assertEquals("photo.jpg", text(preview, R.id.text_header));

        preview.findViewById(R.id.share).performClick();
        // The share button starts a chooser; the actual share intent is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(provided(photo), share.getParcelableExtra(Intent.EXTRA_STREAM));
        preview.findViewById(R.id.delete).performClick();
        yes();
        assertFalse(photo.exists());
        // Confirming removes the file from disk and from the media store, and then closes the
        // preview.
        assertFalse(ReceivedStore.inMediaStore(photo));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void videoPlayerPlaysSeeksSharesSelectsAndDeletes() throws Exception {
        long minute = 1_700_000_040_000L; // to the millisecond: the player shows this minute
        File clip = put("Videos", "clip.mp4", minute);
        // a video the retriever cannot read is listed all the same (a day older, below the clip)
        File unreadable = new File(clip.getParentFile(), "unreadable.mp4");
        // One byte is not readable as video, yet the file must still be listed.
        Files.write(unreadable.toPath(), new byte[]{1});
        unreadable.setLastModified(minute - 24 * 3600 * 1000L);
        ReceivedFilesActivityNew received = browse(VideosFragment.class);
        // Throws AssertionError if the unreadable video is missing from the list.
        position(received, unreadable);
        // The clip's day is newest, so it sits at row 1 under the first header.
        cell(received, 1).performClick();
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, shadowOf(received).getNextStartedActivity()).setup().get();
        FullscreenVideoLayout video = player.findViewById(R.id.videoview);
        // Playback is expected to start once the video surface is ready.
        ReceivedStore.surfaceReady(video);
        assertTrue(video.isPlaying());
        assertEquals("clip.mp4", text(player, R.id.fileName));
        assertEquals(VideoPlayer.dateFormat.format(minute), text(player, R.id.date));

        seek(player.findViewById(R.id.vcv_seekbar), 30000);
        // Seeking to 30,000 ms must leave the position at or past that point; pressing play again
        // then pauses.
        assertTrue(video.getCurrentPosition() >= 30000);
        click(player, R.id.vcv_img_play);
        assertFalse(video.isPlaying());

        // share sends a copy in the hidden story folder
        click(player, R.id.share_video);
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // copyPath is the player's copy folder; the shared URI has to point at the copy, not at
        // the original file.
        File copy = new File(player.copyPath, "clip.mp4");
        assertEquals(provided(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(clip.length(), copy.length());

        ((CheckBox) player.findViewById(R.id.rb_selection)).setChecked(true);
        // Checking the box and then going back reports the selection to the caller as is_selected
        // plus the file's path in the result intent.
        player.onBackPressed();
        assertTrue(shadowOf(player).getResultIntent().getBooleanExtra("is_selected", false));
        assertEquals(clip.getPath(), shadowOf(player).getResultIntent().getStringExtra("file_selected"));
        click(player, R.id.delete_video);
        yes();
        assertFalse(clip.exists());
        assertFalse(ReceivedStore.inMediaStore(clip));
    }

    @Test
    public void audioPlayerScansTheFolderGoesRoundSeeksAndDeletes() {
        File older = put("Audios", "older.mp3", day1);
        File newer = put("Audios", "newer.mp3", day2);
        put("Audios", "lyrics.txt", day1);
        // Made with size 0, unlike put()'s 100 bytes, so the player has to skip it.
        File empty = ReceivedStore.put(Utils.getLocalSharedDir("Audios"), "empty.mp3", 0, day1);
        ReceivedFilesActivityNew received = browse(MusicFragment.class);
        cell(received, position(received, older)).performClick();
        PlayerActivity player = started(received, PlayerActivity.class);

        // the folder's audio by name ending, empty files left out, newest first
        assertEquals(Arrays.asList(newer, older), player.files);
        // the grid binds the second day's first file at its position
        assertEquals(received.data.get(1).get(0).getTitle(),
                ((TextView) cell(received, 3).findViewById(R.id.txt_medianame)).getText().toString());
        assertEquals("older.mp3", text(player, R.id.audio_name));
        // older is last in the newest-first list, so next wraps round to newer; previous twice
        // then goes newer to older, wrapping, and back to newer.
        click(player, R.id.recording_next);
        assertEquals("newer.mp3", text(player, R.id.audio_name));
        click(player, R.id.recording_previous);
        click(player, R.id.recording_previous);
        assertEquals("newer.mp3", text(player, R.id.audio_name));
        // The size line ends with "| " followed by the file's formatted size.
        assertTrue(text(player, R.id.audio_size).endsWith("| " + Utils.formatFileSize(player, newer.length())));

        seek(player.findViewById(R.id.recording_player_seek), 50);
        // The expected elapsed label uses the player's own formatter, so this check compares
        // values and not a hard-coded text format.
        assertEquals(player.utils.formatDuration(30200), text(player, R.id.recording_player_start));

        click(player, R.id.iv_delete);
        yes();
        assertFalse(newer.exists());
        assertTrue(player.isFinishing());

        // the empty file, which it cannot play, opens the first it can; deleting that last one closes it
        cell(received, position(received, empty)).performClick();
        PlayerActivity last = started(received, PlayerActivity.class);
        assertEquals("older.mp3", text(last, R.id.audio_name));
        click(last, R.id.iv_delete);
        yes();
        assertFalse(older.exists());
        assertTrue(last.isFinishing());
    }

    @Test
    public void audioPlayerKeepsEachTracksLengthInItsNewestFirstOrder() {
        put("Audios", "a.mp3", day1);
        put("Audios", "b.mp3", day1);
        // the player lists the folder, then orders it newest first: here the reverse of the listing
        File[] listed = Utils.getLocalSharedDir("Audios").listFiles();
        listed[1].setLastModified(day2);
        DataSource first = DataSource.toDataSource(app, Uri.fromFile(listed[0]));
        // The first listed file reports 200,000 ms and every other file 150,000 ms, so the length
        // shown identifies which track is playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(first) ? 200000 : 150000, 100));
        ReceivedFilesActivityNew received = browse(MusicFragment.class);
        // listed[0] is older, so it is second in the player's order and must show its own 200,000
        // ms; next then wraps to listed[1] with 150,000 ms.
        cell(received, position(received, listed[0])).performClick();
        PlayerActivity player = started(received, PlayerActivity.class);
        assertTrue(text(player, R.id.audio_size).startsWith(Utils.formatDurationWithDays(player, 200000) + " |"));
        click(player, R.id.recording_next);
        assertTrue(text(player, R.id.audio_size).startsWith(Utils.formatDurationWithDays(player, 150000) + " |"));
    }

    /** Search from the received files: the toolbar's search opens the module's search, whose picks join the picker's. */
    @Test
    public void searchFromReceivedFilesAddsItsPicksToThePicker() {
        File song = put("Audios", "holiday_song.mp3", day1);
        put("Audios", "holiday_tune.mp3", day1);
        PickerStore.noSearchReceiversLeft();
        ReceivedFilesActivityNew received = browse(MusicFragment.class);
        ((SearchView) ((Toolbar) received.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView())
                .setQuery("holiday", true);
        SearchActivityNew results = started(received, SearchActivityNew.class);
        RecyclerView found = results.findViewById(R.id.list);
        // a pick cancelled is not sent
        ReceivedStore.row(found, "holiday_tune").performClick();
        click(results, R.id.btn_cancel);
        ReceivedStore.row(found, "holiday_song").performClick();
        click(results, R.id.btn_send);
        assertTrue(results.isFinishing());
        assertEquals(Arrays.asList(song), MainActivity.Companion.getFiles());
        // the query is among the module's recent searches
        Uri recent = Uri.parse("content://com.evdadex.share.sharefiles.MySuggestionProvider/suggestions");
        // Polls until the first row of the suggestions provider holds the query;
        // try-with-resources closes each cursor it opens.
        PickerStore.idleUntil(() -> {
            try (Cursor c = app.getContentResolver().query(recent, null, null, null, null)) {
                return c != null && c.moveToFirst() && "holiday".equals(c.getString(c.getColumnIndexOrThrow("query")));
            }
        });
    }

    @Test
    public void documentsOpenByTypeAndAnUnknownOneInAnyViewer() {
        File pdf = put("Documents", "report.pdf", day1);
        File unknown = put("Documents", "data.qqq", day1);
        ReceivedFilesActivityNew received = browse(DocsFragment.class);
        for (File f : new File[]{pdf, unknown}) {
            cell(received, position(received, f)).performClick();
            Intent view = shadowOf(received).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(provided(f), view.getData());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals(f == pdf ? "application/pdf" : "*/*", view.getType());
        }
    }

    /** The file as the app hands it to other apps: through its own FileProvider. */
    private Uri provided(File f) {
        // The equality checks against the app's intents hold only if this authority is the one the
        // app passes to FileProvider.
        return FileProvider.getUriForFile(app, "com.example.sharefiles.provider", f);
    }

    /** Adapter position of the file's cell: each day's header, then its files. */
    private static int position(ReceivedFilesActivityNew received, File f) {
        // Each day adds one for its header, then one per file, in the order of data. For example,
        // in [[x],[y,z]] x is at 1, the second header at 2 and y at 3.
        int position = 0;
        for (List<MediaData> day : received.data) {
            position++;
            for (MediaData d : day) {
                if (d.getPath().equals(f.getPath())) return position;
                position++;
            }
        }
        // Fails the test when the file is in no day group.
        throw new AssertionError("not listed: " + f);
    }
}
