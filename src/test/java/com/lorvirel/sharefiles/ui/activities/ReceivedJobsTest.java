/*
 * Runs the received-files flow end to end under Robolectric. Each test seeds files through
 * ReceivedStore, opens the received-files MainActivity, then selects or previews items in its
 * tabs. The checks cover the selection count, MainActivity's static file and media lists, and what
 * is left on disk and in the MediaStore. The preview, video and music screens are built from the
 * start-for-result intent that MainActivity captured, and back hands their result to MainActivity
 * the way the framework would. setUp resets the static state that would otherwise leak from one
 * test into the next; the last test checks the same selection round trip from the dashboard's
 * music section.
 */
package com.lorvirel.sharefiles.ui.activities;

import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.click;
import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.row;
import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.seek;
import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.settle;
import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.tab;
import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.text;
import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.preference.AppPreference;
import com.lorvirel.sharefiles.ui.fragments.ContactsFragment;
import com.lorvirel.sharefiles.ui.fragments.ImagesFragment;
import com.lorvirel.sharefiles.ui.fragments.MusicFragment;
import com.lorvirel.sharefiles.ui.fragments.VideosFragment;
import com.lorvirel.sharefiles.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** Received files in the app's own screens, from the dashboard's "Received files". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class ReceivedJobsTest {
    // a time a float holds exactly (the video screen formats the date through a float)
    private static final long DAY1 = 1_700_000_040_000L; // a minute's start, to the millisecond
    /**
     * The test Application, used to grant permissions, for preferences and to build media data
     * sources.
     */
    private Application app;

    @Before
    public void setUp() {
        // AsyncTasks run inline on the thread that submits them, so list loads finish before the
        // next statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so screens find the storage and contacts permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        AppPreference.getInstance(app).setProfileSetup(true);
        // These companion fields are static and outlive each test's activity, so the filter and
        // both selection lists are reset here; the first test relies on this filter value to list
        // nearby files only.
        MainActivity.Companion.setFilterType(2);
        MainActivity.Companion.getFiles().clear();
        MainActivity.Companion.getMedia().clear();
        // A fresh store comes before any seeding in the test body.
        ReceivedStore.install();
    }

    private static <T extends Activity> T open(ShadowActivity.IntentForResult started, Class<T> type) {
        return ReceivedStore.screen(started.intent, type);
    }

    /**
     * Robolectric does not route results by itself: once the screen is finishing, its result code
     * and intent go to main against the original request intent, and settle lets main process
     * them.
     */
    private static void back(MainActivity main, ShadowActivity.IntentForResult started, Activity screen) {
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    @Test
    public void receivedFilesSelectTwoImagesAndAContactAndDeleteThem() throws Exception {
        File a = ReceivedStore.local("Images", "a.jpg", 100, DAY1);
        File b = ReceivedStore.local("Images", "b.jpg", 200, DAY1 + 1000);
        ReceivedStore.local("Images", "c.png", 300, DAY1 + 2000);
        ReceivedStore.global("Images", "online.jpg", 50, DAY1);
        // Created empty here and then overwritten with two CRLF-separated vCards, each with an ID
        // line.
        File cards = ReceivedStore.local("Contacts", "cards.vcf", 0, DAY1);
        Files.write(cards.toPath(), ("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann\r\nTEL:111\r\nID:1\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob\r\nTEL:222\r\nID:2\r\nEND:VCARD\r\n").getBytes());
        MainActivity main = ReceivedStore.openReceived();
        assertEquals("Received files", text(main, R.id.txt_toolbar_title));

        RecyclerView rv = tab(main, ImagesFragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals(3, rv.getAdapter().getItemCount()); // nearby files only (the filter starts at Local)
        // A plain row click toggles the image's selection; the preview opens only from the
        // layout_preview area.
        row(rv, "a.jpg").performClick();
        row(rv, "b.jpg").performClick();
        RecyclerView people = tab(main, ContactsFragment.class).getView().findViewById(R.id.recycler_view);
        ((CheckBox) row(people, "Bob").findViewById(R.id.rb_selection)).setChecked(true);
        // The count spans all tabs: two images plus one contact gives 3.
        assertEquals("(3)", text(main, R.id.txt_count));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        // Confirms the delete dialog; nothing is removed before this.
        yes();
        assertFalse(a.exists() || b.exists());
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("c.png", ((TextView) row(rv, 0).findViewById(R.id.txt_medianame)).getText().toString());
        // Only Ann remains, and the contacts file is rewritten to keep her card and drop Bob's.
        assertEquals(1, people.getAdapter().getItemCount());
        String left = new String(Files.readAllBytes(cards.toPath()));
        assertTrue(left.contains("FN:Ann") && !left.contains("Bob"));
    }

    @Test
    public void imagePreviewSharesSelectsAndDeletes() {
        File a = ReceivedStore.local("Images", "a.jpg", 100, DAY1);
        ReceivedStore.local("Images", "b.jpg", 100, DAY1 + 1000);
        MainActivity main = ReceivedStore.openReceived();
        RecyclerView rv = tab(main, ImagesFragment.class).getView().findViewById(R.id.recycler_view);

        row(rv, "a.jpg").findViewById(R.id.layout_preview).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ImagePreviewActivity preview = open(started, ImagePreviewActivity.class);
        preview.findViewById(R.id.share).performClick();
        // The started activity carries the real share intent in EXTRA_INTENT, and its stream must
        // be the FileProvider content URI for a.
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FileProvider.getUriForFile(main, "com.lorvirel.sharefiles.provider", a), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // ticking the box and going back selects the image in the picker
        ((CheckBox) preview.findViewById(R.id.rb_selection)).setChecked(true);
        back(main, started, preview);
        assertEquals("(1)", text(main, R.id.txt_count));
        assertTrue(MainActivity.Companion.getFiles().contains(a));

        // delete asks first, then removes the file and its MediaStore row
        row(rv, "b.jpg").findViewById(R.id.layout_preview).performClick();
        preview = open(shadowOf(main).getNextStartedActivityForResult(), ImagePreviewActivity.class);
        preview.findViewById(R.id.delete).performClick();
        // Rebuilt from a's folder, because the seeding call's return value was not kept.
        File b = new File(a.getParent(), "b.jpg");
        assertTrue(b.exists());
        yes();
        assertFalse(b.exists());
        assertFalse(ReceivedStore.inMediaStore(b));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void videoPlayerPlaysSeeksPausesAndSelects() {
        File clip = ReceivedStore.local("Videos", "clip.mp4", 500, DAY1);
        ReceivedStore.local("Videos", "other.mp4", 500, DAY1 + 1000);
        MainActivity main = ReceivedStore.openReceived();
        RecyclerView rv = tab(main, VideosFragment.class).getView().findViewById(R.id.recycler_view);
        row(rv, "clip.mp4").findViewById(R.id.layout_preview).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The controller is kept so that the lifecycle can be driven later in the test.
        ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class, started.intent).setup();
        VideoPlayerActivity player = screen.get();
        com.github.rtoshiro.view.video.FullscreenVideoView video = player.findViewById(R.id.videoview);
        // Playback is checked only after surfaceReady has been called on the video view.
        ReceivedStore.surfaceReady(video);
        assertTrue(video.isPlaying());
        assertEquals("clip.mp4", text(player, R.id.fileName));
        assertEquals(new java.text.SimpleDateFormat("MMM dd, yyyy  hh:mm a").format(DAY1), text(player, R.id.date));

        click(player, R.id.recording_next); // 10 s on
        assertTrue(video.getCurrentPosition() >= 10000);
        click(player, R.id.recording_previous); // and back
        assertTrue(video.getCurrentPosition() < 10000);
        // Here the seek value is in milliseconds: 30000 puts the position at or past 30 s.
        seek(player.findViewById(R.id.recording_player_seek), 30000);
        assertTrue(video.getCurrentPosition() >= 30000);
        click(player, R.id.recording_player_play);
        assertFalse(video.isPlaying());
        // paused, the app goes to the background and comes back: still paused
        screen.pause().stop().restart().start().resume();
        assertFalse(video.isPlaying());

        ((CheckBox) player.findViewById(R.id.rb_selection)).setChecked(true);
        back(main, started, player);
        assertEquals("(1)", text(main, R.id.txt_count));
        assertTrue(MainActivity.Companion.getFiles().contains(clip));
    }

    @Test
    public void musicPlayerGoesRoundTheListAndReturnsTheTickedSong() {
        File one = ReceivedStore.local("Audios", "one.mp3", 100, DAY1);
        ReceivedStore.local("Audios", "two.mp3", 100, DAY1 + 1000);
        File three = ReceivedStore.local("Audios", "three.mp3", 100, DAY1 + 2000);
        DataSource first = DataSource.toDataSource(app, Uri.fromFile(one));
        // one.mp3 reports 200000 ms and every other song 60000 ms, each with a 100 ms preparation
        // delay, so the shown duration reveals which song is loaded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(first) ? 200000 : 60000, 100));
        MainActivity main = ReceivedStore.openReceived();
        View music = tab(main, MusicFragment.class).getView();
        music.findViewById(R.id.txt_spinner).performClick(); // by name: the player gets the list in that order
        Dialog sort = ShadowDialog.getLatestDialog();
        ((ViewGroup) sort.findViewById(R.id.layout_container)).getChildAt(2).performClick();
        // OK applies the chosen sort, and settle lets the list reorder before rows are looked up
        // by name.
        sort.findViewById(R.id.txt_ok).performClick();
        settle();
        RecyclerView rv = music.findViewById(R.id.recycler_view);
        row(rv, "one.mp3").findViewById(R.id.layout_open).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        MusicPlayerActivity player = open(started, MusicPlayerActivity.class);

        // newest first: three, two, one; the oldest is playing, next wraps to the newest
        assertEquals("one.mp3", text(player, R.id.audio_name));
        assertTrue(text(player, R.id.audio_size).startsWith(Utils.formatElapsedTime(player, 200000) + " |"));
        // Trace over the list three, two, one, starting at one: next wraps to three, previous
        // wraps back to one, previous gives two, next gives one, next wraps to three.
        int[] steps = {R.id.recording_next, R.id.recording_previous, R.id.recording_previous, R.id.recording_next, R.id.recording_next};
        String[] shown = {"three.mp3", "one.mp3", "two.mp3", "one.mp3", "three.mp3"};
        for (int i = 0; i < steps.length; i++) {
            click(player, steps[i]);
            assertEquals(shown[i], text(player, R.id.audio_name));
        }
        // three.mp3 is now loaded, so the 60000 ms duration shows.
        assertTrue(text(player, R.id.audio_size).startsWith(Utils.formatElapsedTime(player, 60000) + " |"));

        // Progress 50 must land halfway through the 60 s song, which the start label shows as
        // 0:30.
        seek(player.findViewById(R.id.recording_player_seek), 50);
        assertEquals("0:30", text(player, R.id.recording_player_start));
        click(player, R.id.recording_player_play);
        // The play button is selected only while playing, so after this click it is unselected.
        assertFalse(player.findViewById(R.id.recording_player_play).isSelected()); // paused

        ((CheckBox) player.findViewById(R.id.rb_selection)).setChecked(true);
        back(main, started, player);
        assertEquals("(1)", text(main, R.id.txt_count));
        // Only three.mp3, the song showing when the box was ticked, is selected, not one.mp3,
        // which opened the player; its media entry has the same path.
        assertEquals(Arrays.asList(three), MainActivity.Companion.getFiles());
        assertEquals(three.getPath(), MainActivity.Companion.getMedia().get(0).getMediaPath());
        // Moving through the songs and selecting one leaves the other files on disk.
        assertTrue(one.exists());
    }

    // ---- rules the jobs rest on

    @Test
    public void musicSectionKeepsItsOwnSelectionThroughThePlayer() {
        // These songs go under the storage root's Music folder instead of the received folders,
        // which is where the music section lists them.
        File phoneMusic = new File(com.lorvirel.sharefiles.utils.Utils.STORAGE_ROOT_PATH, "Music");
        File song = ReceivedStore.put(phoneMusic, "song.mp3", 100, DAY1);
        ReceivedStore.put(phoneMusic, "tune.mp3", 100, DAY1 + 1000);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.rl_music).performClick();
        // MusicActivity is built from the intent that the dashboard click started.
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        settle();
        RecyclerView rv = music.getSupportFragmentManager().findFragmentByTag("Music Fragment").getView().findViewById(R.id.recycler_view);
        row(rv, "song.mp3").performClick();
        assertEquals(Arrays.asList(song), music.getFiles());

        // the player shows the song as picked; unticking it there unpicks it here
        row(rv, "song.mp3").findViewById(R.id.layout_open).performClick();
        ShadowActivity.IntentForResult started = shadowOf(music).getNextStartedActivityForResult();
        MusicPlayerActivity player = open(started, MusicPlayerActivity.class);
        CheckBox box = player.findViewById(R.id.rb_selection);
        // The player starts with the box ticked because song.mp3 was already picked in the list.
        assertTrue(box.isChecked());
        box.setChecked(false);
        player.onBackPressed();
        // The result is delivered by hand; the music screen's own list, MainActivity's media list
        // and the count must all drop to zero.
        shadowOf(music).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals(0, music.getFiles().size());
        assertEquals(0, MainActivity.Companion.getMedia().size());
        assertEquals("(0)", text(music, R.id.txt_count));
    }
}
