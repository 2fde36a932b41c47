/*
 * Robolectric tests of the send picker (MainActivity) and the screens reached from it or from the
 * dashboard, run on a w480dp by h2400dp screen so that lists bind many rows at once. setUp runs
 * AsyncTasks inline, grants storage, installs PickerStore and clears the static selection state on
 * MainActivity's companion. Each test seeds files, media, apps or contacts through PickerStore and
 * opens a screen from the dashboard. It then drives rows, dropdowns and buttons, calling settle
 * between steps, and checks the count text, the picked files and the started intents.
 */
package com.lorvirel.sharefiles.ui.activities;

import static com.lorvirel.sharefiles.ui.activities.PickerStore.contact;
import static com.lorvirel.sharefiles.ui.activities.PickerStore.file;
import static com.lorvirel.sharefiles.ui.activities.PickerStore.media;
import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.screen;
import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.settle;
import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.tab;
import static com.lorvirel.sharefiles.ui.activities.ReceivedStore.yes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.beans.MediaData;
import com.lorvirel.sharefiles.preference.AppPreference;
import com.lorvirel.sharefiles.ui.fragments.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The send picker as the dashboard opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class PickerJobsTest {
    private Application app;
    /**
     * The controller of the latest picker opened, kept so that a test can pause, stop and destroy
     * it.
     */
    private ActivityController<MainActivity> picker;

    @Before
    public void setUp() {
        // AsyncTask work runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Storage is granted up front; a test that needs the permission prompt denies it again
        // itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppPreference.getInstance(app).setProfileSetup(true);
        PickerStore.install();
        // The companion's values are static, so each test sets these flags and empties the lists
        // below rather than inheriting what an earlier test left.
        MainActivity.Companion.setFromReceivedFiles(false);
        MainActivity.Companion.setFilterType(2);
        picked().clear();
        MainActivity.Companion.getMedia().clear();
        MainActivity.Companion.getSelectedContacts().clear();
    }

    /** Dashboard → the button → the screen it starts. */
    private static <T extends Activity> ActivityController<T> open(int button, Class<T> type) {
        // A new dashboard is built on each call, and the button click starts the target screen.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(button).performClick();
        // settle runs before the started intent is read, so that work the click posted has
        // completed.
        settle();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        // Settling again lets the new screen finish its start-up work and first layout before it
        // is returned.
        settle();
        return controller;
    }

    private MainActivity openPicker() {
        picker = open(R.id.btn_send, MainActivity.class);
        return picker.get();
    }

    private static RecyclerView list(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private static View row(RecyclerView rv, int position) {
        // Settling first lets pending layout bind the row. findViewHolderForAdapterPosition
        // returns null for a row that is not laid out, and the assert then names the position.
        settle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String name(RecyclerView rv, int position) {
        return text(row(rv, position), R.id.txt_medianame);
    }

    private static List<String> headers(RecyclerView rv) {
        List<String> headers = new ArrayList<>();
        // Every adapter position is read through row, which settles each time. A row holding a
        // header view adds its text, so headers come out in screen order, e.g. [Photos (1), Music
        // (1), Contacts (1)].
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (row(rv, i).findViewById(R.id.header) != null) headers.add(text(row(rv, i), R.id.header));
        }
        return headers;
    }

    /** A sort/filter dropdown: pick the entry, OK. */
    private static void choose(Fragment f, int spinner, int index) {
        // The spinner opens a dialog whose layout_container children are the entries, counted from
        // 0; the child at index is clicked, then txt_ok confirms.
        f.getView().findViewById(spinner).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.layout_container)).getChildAt(index).performClick();
        dialog.findViewById(R.id.txt_ok).performClick();
        settle();
    }

    private static String count(Activity activity) {
        settle();
        // txt_count is looked up across the whole window, not within one fragment.
        return text(activity.getWindow().getDecorView(), R.id.txt_count);
    }

    private static List<File> picked() {
        return MainActivity.Companion.getFiles();
    }

    private static Intent started(Activity activity, Class<?> type) {
        Intent intent;
        // Started intents are taken in order and skipped until one names the wanted class;
        // implicit intents without a component are skipped as well. Skipped intents are consumed.
        // If none matches, the next call returns null and getComponent throws, which fails the
        // test.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static SearchView searchView(Activity activity) {
        return (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
    }

    private static void assertShareDialog(FragmentActivity host, String summaryStart) {
        // The share dialog is found by the tag fragment_edit_name; on a mismatch, the assert
        // message shows the summary text.
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        String summary = text(dialog.getDialog().getWindow().getDecorView(), R.id.share_dialog_summary);
        assertTrue(summary, summary.startsWith(summaryStart));
    }

    private static int position(ListView listView, String name) {
        int i = 0;
        while (!((File) listView.getAdapter().getItem(i)).getName().equals(name)) i++;
        return i;
    }

    private static View row(ListView listView, String name) {
        // getView with a null convertView inflates a fresh row for that position, without laying
        // out the list.
        return ((BaseAdapter) listView.getAdapter()).getView(position(listView, name), null, listView);
    }

    @Test
    public void filesTabBrowsesFoldersAndSelectsFilesOrAWholeFolder() {
        File notes = file("Work/notes.txt", 10);
        file("Work/Plans/plan.txt", 20);
        file("Work/Plans/budget.txt", 30);
        // Two getParentFile calls from notes reach the storage root, so Empty sits beside Work.
        new File(notes.getParentFile().getParentFile(), "Empty").mkdirs();
        MainActivity main = openPicker();
        Fragment files = tab(main, FilesBrowseFragment.class);
        ListView listView = files.getView().findViewById(android.R.id.list);

        // an empty folder's check box says it is empty
        ((CheckBox) row(listView, "Empty").findViewById(R.id.checkoxSelected)).performClick();
        settle();
        assertEquals(main.getString(R.string.folder_empty), ShadowToast.getTextOfLatestToast());

        // Tapping Work's row opens it; its two entries are notes.txt and the Plans folder.
        row(listView, "Work").findViewById(R.id.layout_item).performClick();
        settle();
        assertEquals(2, listView.getAdapter().getCount());

        row(listView, "notes.txt").findViewById(R.id.layout_item).performClick();
        assertEquals("(1)", count(main));
        assertTrue(picked().contains(notes));

        // a folder's check box selects every file inside it
        ((CheckBox) row(listView, "Plans").findViewById(R.id.checkoxSelected)).performClick();
        // notes.txt plus plan.txt and budget.txt makes three.
        assertEquals("(3)", count(main));
        assertTrue(main.isFolderSelected(new File(notes.getParentFile(), "Plans")));

        // long press opens the file with another app
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, position(listView, "notes.txt"), 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void appsTabListsInstalledAppsInSectionsSelectsAndOpens() {
        // Alpha and Zeta differ in the last argument; the headers below expect one system app, and
        // the system-only filter shows Zeta.
        PickerStore.installApp(app, "org.example.alpha", "Alpha", false);
        PickerStore.installApp(app, "org.example.zeta", "Zeta", true);
        MainActivity main = openPicker();
        Fragment apps = tab(main, AppsFragmentRecyleSection.class);
        RecyclerView rv = list(apps, R.id.list);

        List<String> headers = headers(rv);
        // Only the "My apps (" prefix is checked, because other apps the environment reports may
        // add to that count; the system section must hold exactly one app.
        assertTrue(headers.toString(), headers.get(0).startsWith("My apps (") && headers.get(1).equals("System apps (1)"));
        // Position 0 is the My apps header.
        int alpha = 1; // the sections are sorted by name: Alpha first
        assertEquals("Alpha", name(rv, alpha));
        assertEquals("Zeta", name(rv, rv.getAdapter().getItemCount() - 1));

        row(rv, alpha).performClick();
        assertEquals("(1)", count(main));
        // An app selection is recorded as a File whose path starts with "app:" followed by the
        // app's label.
        assertTrue(picked().get(0).getPath().startsWith("app:Alpha:"));
        row(rv, alpha).findViewById(R.id.layout_open).performClick();
        assertEquals("org.example.alpha", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        choose(apps, R.id.spinner, 2); // system apps alone
        // One header plus Zeta gives two items.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Zeta", name(rv, 1));

        // a reload titles the sections with the new counts
        int mine = Integer.parseInt(headers.get(0).replaceAll("\\D", ""));
        PickerStore.installApp(app, "org.example.beta", "Beta", false);
        main.reloadFragments();
        settle();
        assertEquals("My apps (" + (mine + 1) + ")", headers(rv).get(0));
    }

    @Test
    public void imagesTabListsSortsSelectsPreviewsAndShowsFolders() {
        File a = media(1, "DCIM/Camera/a_beach.jpg", 300, 1000);
        media(1, "DCIM/Camera/c_city.jpg", 100, 3000);
        media(1, "Pictures/Shots/b_snow.png", 200, 2000);
        MainActivity main = openPicker();
        Fragment images = tab(main, ImagesFragment.class);
        RecyclerView rv = list(images, R.id.recycler_view);

        assertEquals("Images : 3", text(images.getView(), R.id.iv_total_img));
        // c_city has the highest last argument, 3000, so newest-first puts it on top; oldest-first
        // puts a_beach, with 1000, on top instead.
        assertEquals("c_city.jpg", name(rv, 0)); // newest first
        choose(images, R.id.txt_spinner, 1); // oldest first
        assertEquals("a_beach.jpg", name(rv, 0));
        choose(images, R.id.txt_spinner, 4); // by size
        // The sizes 100, 200 and 300 order the rows as c_city, b_snow, a_beach, which puts a_beach
        // at position 2.
        assertEquals("c_city.jpg", name(rv, 0));

        row(rv, 2).performClick(); // a_beach, the largest
        assertEquals("(1)", count(main));
        assertTrue(picked().contains(a));

        row(rv, 2).findViewById(R.id.layout_preview).performClick();
        // started skips any other intents that the selection may have started.
        Intent preview = started(main, ImagePreviewActivity.class);
        assertEquals(a.getAbsolutePath(), ((MediaData) preview.getSerializableExtra("fileuri")).getMediaPath());

        // folder view: one entry per folder with its image count; a folder opens its images
        images.getView().findViewById(R.id.btn_folder).performClick();
        settle();
        RecyclerView folders = list(images, R.id.recycler_view);
        // Folders follow the images' parent directories: Camera holds a_beach and c_city, and
        // Shots holds b_snow.
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Camera (2)", name(folders, 0) + " " + text(row(folders, 0), R.id.totalcount));
        assertEquals("Shots (1)", name(folders, 1) + " " + text(row(folders, 1), R.id.totalcount));
        // Opening Shots replaces the list with that folder's images.
        row(folders, 1).performClick();
        settle();
        RecyclerView bucket = list(images, R.id.recycler_view);
        assertEquals(1, bucket.getAdapter().getItemCount());
        assertEquals("b_snow.png", name(bucket, 0));
    }

    @Test
    public void videosTabListsSortsSelectsAndPlays() {
        media(3, "Movies/trip.mp4", 500, 1000);
        File party = media(3, "Movies/party.mp4", 400, 2000);
        MainActivity main = openPicker();
        Fragment videos = tab(main, VideosFragment.class);
        RecyclerView rv = list(videos, R.id.recycler_view);

        assertEquals("Videos : 2", text(videos.getView(), R.id.iv_total_img));
        // party has the later date, 2000 against 1000, so it heads the default list; sorting by
        // name Z-A puts trip first and leaves party at position 1.
        assertEquals("party.mp4", name(rv, 0));
        choose(videos, R.id.txt_spinner, 3); // name Z-A
        assertEquals("trip.mp4", name(rv, 0));

        row(rv, 1).performClick();
        assertEquals("(1)", count(main));
        assertTrue(picked().contains(party));

        row(rv, 1).findViewById(R.id.layout_preview).performClick();
        Intent play = started(main, VideoPlayerActivity.class);
        assertEquals(party.getAbsolutePath(), ((MediaData) play.getSerializableExtra("video")).getMediaPath());
    }

    /** The Videos tab tapped again → the nearby module's videos; a folder → its videos; long press → details. */
    @Test
    public void videosTabTappedAgainOpensFoldersAndDetails() {
        media(3, "Movies/trip.mp4", 500, 1000);
        File clip = media(3, "Camera/clip.mp4", 400, 2000);
        MainActivity main = openPicker();
        tab(main, VideosFragment.class);
        // Selecting the Videos tab while it is already shown starts the separate VideosActivity.
        main.tabLayout.getTabAt(main.getPagerAdapter().getVideosPosition()).select();
        Class<com.evdadex.share.activity.VideosActivity> host = com.evdadex.share.activity.VideosActivity.class;
        ActivityController<com.evdadex.share.activity.VideosActivity> turned =
                Robolectric.buildActivity(host, started(main, host)).setup();
        settle();
        // turning the phone brings back one videos screen
        Activity videos = turned.recreate().get();
        settle();
        assertEquals(1, ((ViewGroup) videos.findViewById(R.id.fl_container)).getChildCount());
        assertEquals("Videos : 2", text(videos.getWindow().getDecorView(), R.id.iv_total_img));
        // the player gets the newest video's date in milliseconds
        row(videos.findViewById(R.id.recycler_view), 0).findViewById(R.id.layout_item_detail).performClick();
        yes();
        // clip is the newest, and its date argument of 2000 arrives as 2000_000, a factor of 1000.
        assertEquals(2000_000L, started(videos, com.evdadex.share.activity.VideoPlayer.class).getLongExtra("timedate", 0));

        videos.findViewById(R.id.btn_folder).performClick();
        settle();
        RecyclerView folders = videos.findViewById(R.id.recycler_view);
        // The folder button swaps the list for folders, and Camera, which holds clip.mp4, comes
        // first.
        assertEquals("Camera", name(folders, 0));
        row(folders, 0).performClick();
        settle();
        RecyclerView inFolder = videos.findViewById(R.id.recycler_view);
        assertEquals(1, inFolder.getAdapter().getItemCount());
        assertEquals("clip.mp4", name(inFolder, 0));
        // The row's second line shows the formatted date rather than the path.
        assertEquals(com.evdadex.share.util.FileUtils.formatDate(2000_000L), text(row(inFolder, 0), R.id.txt_mediapath));

        // a tap offers to play it
        row(inFolder, 0).findViewById(R.id.layout_item_detail).performClick();
        yes();
        Intent play = started(videos, com.evdadex.share.activity.VideoPlayer.class);
        assertEquals(clip.getAbsolutePath(), play.getStringExtra("video"));
        assertEquals(2000_000L, play.getLongExtra("timedate", 0));

        row(inFolder, 0).findViewById(R.id.layout_item_detail).performLongClick();
        Activity details = screen(started(videos, com.evdadex.share.activity.DetailsActivity.class),
                com.evdadex.share.activity.DetailsActivity.class);
        View page = details.getWindow().getDecorView();
        assertEquals("clip.mp4", text(page, R.id.txt_title));
        // Size, path and date lines are separated by blank lines and end with a newline; the date
        // here comes from the file's lastModified, not from the media row.
        assertEquals(details.getString(R.string.size_s, com.evdadex.share.util.FileUtils.formatSize(400)) + "\n\n"
                + details.getString(R.string.path_s, clip.getAbsolutePath()) + "\n\n"
                + details.getString(R.string.date_s, com.evdadex.share.util.FileUtils.formatDate(clip.lastModified())) + "\n",
                text(page, R.id.txt_details));
        // A tap anywhere on the page closes the details screen.
        page.findViewById(R.id.rootlayout).performClick();
        assertTrue(details.isFinishing());
        // Back from the folder's videos returns to the folder list.
        videos.onBackPressed();
        settle();
        Fragment shown = ((FragmentActivity) videos).getSupportFragmentManager().findFragmentById(R.id.fragment_containerr);
        assertTrue(shown instanceof com.evdadex.share.fragments.VideosBucketFragment);
    }

    /** Also the selection bar: Cancel, the discard dialog on back, Send → the share dialog. */
    @Test
    public void musicTabListsSortsSelectsPlaysAndSends() {
        media(2, "Music/blues.mp3", 700, 2000);
        File anthem = media(2, "Music/anthem.mp3", 600, 1000);
        MainActivity main = openPicker();
        Fragment music = tab(main, MusicFragment.class);
        RecyclerView rv = list(music, R.id.recycler_view);

        assertEquals("All Music : 2", text(music.getView(), R.id.tv_totalFiles));
        // blues is the newer song, 2000 against 1000, so it heads the default list; sorting A-Z
        // puts anthem first.
        assertEquals("blues.mp3", name(rv, 0));
        choose(music, R.id.txt_spinner, 2); // name A-Z
        assertEquals("anthem.mp3", name(rv, 0));

        ((CheckBox) row(rv, 0).findViewById(R.id.rb_selection)).performClick();
        assertEquals("(1)", count(main));
        assertTrue(picked().contains(anthem));
        row(rv, 0).findViewById(R.id.layout_open).performClick();
        Intent play = started(main, MusicPlayerActivity.class);
        assertEquals(anthem.getAbsolutePath(), play.getStringExtra("key_file_path"));

        // Cancel clears the selection: the send bar hides, the picked list empties and the check
        // box is cleared.
        main.findViewById(R.id.btn_cancel).performClick();
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.ll_send).getVisibility());
        assertTrue(picked().isEmpty());
        assertFalse(((CheckBox) row(rv, 0).findViewById(R.id.rb_selection)).isChecked());

        // Positions 0 and 1 are both songs, so two items end up selected.
        row(rv, 0).performClick();
        row(rv, 1).performClick();
        assertEquals("(2)", count(main));
        main.findViewById(R.id.img_back).performClick(); // asks first; Cancel stays
        settle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.discard_selection), shadowOf(ask).getMessage().toString());
        // The negative button keeps the picker open with its selection intact.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(main.isFinishing());

        main.findViewById(R.id.btn_send).performClick();
        settle();
        assertShareDialog(main, "2 items");

        main.onBackPressed(); // Discard leaves
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void musicSectionFromDashboardSelectsSearchesAndSends() {
        File song = media(2, "Music/song.mp3", 900, 1000);
        File tune = media(2, "Music/holiday_tune.mp3", 300, 2000);
        contact(4, "Holiday Club", "555-0100");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // a first run: storage is asked for, then granted
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicActivity musicActivity = open(R.id.rl_music, MusicActivity.class).get();
        // MusicActivity asked for storage while starting, because setUp's grant was withdrawn
        // above.
        ShadowActivity.PermissionsRequest asked = shadowOf(musicActivity).getLastRequestedPermission();
        // Robolectric does not answer a permission request by itself, so the test grants what was
        // asked and delivers the result with the activity's own request code.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        musicActivity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        RecyclerView rv = list(musicActivity.getSupportFragmentManager().findFragmentByTag("Music Fragment"), R.id.recycler_view);
        assertEquals(2, rv.getAdapter().getItemCount());

        // The list is newest first, so the older song sits at position 1.
        row(rv, 1).performClick();
        assertEquals("(1)", count(musicActivity));
        assertTrue(musicActivity.getFiles().contains(song));

        // search: the song is added; a contact is not a file, this screen leaves it out
        searchView(musicActivity).setQuery("holiday", true);
        Intent search = started(musicActivity, SearchActivityNew.class);
        SearchActivityNew results = Robolectric.buildActivity(SearchActivityNew.class, search).setup().get();
        settle();
        RecyclerView found = results.findViewById(R.id.list);
        assertEquals("[Music (1), Contacts (1)]", headers(found).toString());
        // Position 0 is the Music header, 1 is holiday_tune, 2 is the Contacts header and 3 is
        // Holiday Club.
        row(found, 1).performClick();
        row(found, 3).performClick();
        results.findViewById(R.id.btn_send).performClick();
        // The two files are song, picked from the list, and tune, added from search.
        assertEquals("(2)", count(musicActivity));
        assertTrue(musicActivity.getFiles().contains(tune));
        // The tune, which is newest and therefore at position 0 in the music list, is checked
        // after returning from search.
        assertTrue(((CheckBox) row(rv, 0).findViewById(R.id.rb_selection)).isChecked());

        musicActivity.findViewById(R.id.btn_send).performClick();
        settle();
        assertShareDialog(musicActivity, "2 items");
    }

    @Test
    public void docsTabListsDocumentsSortsSelectsAndOpens() {
        media(0, "Documents/report.pdf", 50, 3000);
        File letter = media(0, "Documents/letter.doc", 40, 2000);
        media(0, "Documents/todo.txt", 30, 1000);
        media(0, "Documents/backup.zip", 20, 4000);
        MainActivity main = openPicker();
        Fragment docs = tab(main, DocsFragment.class);
        RecyclerView rv = list(docs, R.id.recycler_view);

        // docs + text, then pdfs, then archives, shown by name
        assertEquals("Documents: 4", text(docs.getView(), R.id.tv_totalFiles));
        assertEquals("backup.zip", name(rv, 0));
        assertEquals("todo.txt", name(rv, 3));
        choose(docs, R.id.txt_spinner, 1); // oldest first
        assertEquals("todo.txt", name(rv, 0));
        assertEquals("letter.doc", name(rv, 1));

        View ticked = row(rv, 1);
        ((CheckBox) ticked.findViewById(R.id.rb_selection)).performClick();
        // the icon that flies to Send is the ticked row's
        assertSame(((ImageView) ticked.findViewById(R.id.img_category)).getDrawable(),
                ((ImageView) main.findViewById(R.id.iv_animate_view)).getDrawable());
        assertEquals("(1)", count(main));
        assertTrue(picked().contains(letter));

        row(rv, 1).findViewById(R.id.layout_open).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The .doc file is opened with the application/msword type.
        assertEquals("application/msword", open.getType());
    }

    @Test
    public void contactsTabAsksPermissionThenListsSortsViewsAndSelects() {
        contact(7, "Bob", "555-0102");
        contact(8, "Anna", "555-0101");
        MainActivity main = openPicker();
        Fragment contacts = tab(main, ContactsFragment.class);
        View root = contacts.getView();
        // READ_CONTACTS is not granted in setUp, so the tab first shows its allow button.
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_allow).getVisibility());

        root.findViewById(R.id.btn_allow).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is set before the result is delivered, using the request code of the last
        // request the picker made.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        RecyclerView rv = list(contacts, R.id.recycler_view);
        assertEquals("Contacts: 2", text(root, R.id.tv_totalFiles));
        // Ascending by name puts Anna first.
        assertEquals("Anna", name(rv, 0));
        choose(contacts, R.id.tv_spinner, 1); // descending
        assertEquals("Bob", name(rv, 0));

        row(rv, 0).findViewById(R.id.layout_open).performClick();
        // Bob's row opens his contact by its id, 7.
        assertEquals(Uri.parse("content://com.android.contacts/contacts/7"), shadowOf(main).getNextStartedActivity().getData());

        row(rv, 0).performClick();
        assertEquals("(1)", count(main));
        // A contact selection goes to selectedContacts, not to the picked files.
        assertEquals("Bob", MainActivity.Companion.getSelectedContacts().get(0).getContactName());
    }

    @Test
    public void searchFromThePickerAddsResultsAndKeepsTheQuery() throws Exception {
        File photo = media(1, "DCIM/holiday_sea.jpg", 100, 1000);
        File song = media(2, "Music/holiday_song.mp3", 200, 2000);
        media(1, "DCIM/work.jpg", 100, 1000);
        contact(3, "Holiday Inn", "555-0199");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // a picker opened and left before must not take this search's results
        openPicker().onBackPressed();
        // The first picker is driven through pause, stop and destroy before a second one opens.
        picker.pause().stop().destroy();
        MainActivity main = openPicker();
        searchView(main).setQuery("holiday", true);
        Intent search = started(main, SearchActivityNew.class);

        SearchActivityNew results = Robolectric.buildActivity(SearchActivityNew.class, search).setup().get();
        settle();
        RecyclerView rv = results.findViewById(R.id.list);
        // work.jpg does not match "holiday". The positions run: Photos header 0, photo 1, Music
        // header 2, song 3, Contacts header 4, contact 5.
        assertEquals("[Photos (1), Music (1), Contacts (1)]", headers(rv).toString());
        row(rv, 3).performClick(); // the song, then Cancel
        // Cancel drops the song's selection before the photo and the contact are picked.
        results.findViewById(R.id.btn_cancel).performClick();
        row(rv, 1).performClick(); // the photo
        row(rv, 5).performClick(); // the contact
        settle();
        results.findViewById(R.id.btn_send).performClick();
        settle();
        // Send closes the results screen and adds the photo and the contact to the waiting picker,
        // which gives "(2)".
        assertTrue(results.isFinishing());
        assertEquals("(2)", count(main));
        assertTrue(picked().contains(photo));
        assertFalse(picked().contains(song));
        assertEquals("Holiday Inn", MainActivity.Companion.getSelectedContacts().get(0).getContactName());

        // the query is kept as a recent suggestion
        Uri suggestions = Uri.parse("content://com.lorvirel.sharefiles.MySuggestionProvider/suggestions");
        // Polls until the suggestions provider reports "holiday" in the query column of its first
        // row.
        PickerStore.idleUntil(() -> {
            try (Cursor c = app.getContentResolver().query(suggestions, null, null, null, null)) {
                return c != null && c.moveToFirst() && "holiday".equals(c.getString(c.getColumnIndexOrThrow("query")));
            }
        });

        // in the received files, a search typed with a capital letter finds the file
        File receivedImages = com.lorvirel.sharefiles.utils.Utils.getOrCreateDir("LocalSharedFiles", "Images");
        // The received images folder is emptied so that the search can find only beach.jpg.
        for (File f : receivedImages.listFiles()) f.delete();
        File beach = new File(receivedImages, "beach.jpg");
        Files.write(beach.toPath(), new byte[5]);
        MainActivity received = ReceivedStore.openReceived();
        searchView(received).setQuery("Beach", true);
        SearchActivityNew inReceived = screen(started(received, SearchActivityNew.class), SearchActivityNew.class);
        assertEquals("\"No data\" shown", View.GONE, inReceived.findViewById(R.id.txt_nodata).getVisibility());
        RecyclerView found = inReceived.findViewById(R.id.list);
        // The results show one Photos header, with beach.jpg at position 1.
        assertEquals("[Photos (1)]", headers(found).toString());
        row(found, 1).performClick();
        inReceived.findViewById(R.id.btn_send).performClick();
        settle();
        assertTrue(picked().contains(beach));
    }
}
