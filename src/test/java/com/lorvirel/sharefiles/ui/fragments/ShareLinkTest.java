/*
 * Drives the Send flow from the dashboard through the share dialog, both to a nearby device and by
 * link to an HTTP backend on the backend.port system property. setUp writes three files of 300,
 * 2000 and 5000 bytes and clears MainActivity's static selections. openMainWithSelection then
 * builds a four-item selection, and send opens the dialog that each test works on. One test checks
 * grouping, removal and the nearby hand-off. Another uploads to a local BackendServer and checks
 * the code, QR and share on ShareDetailsActivity, and the third gets a 500 from every request.
 * waitFor polls the main looper in real time because the HTTP server answers on its own threads.
 */
package com.lorvirel.sharefiles.ui.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdadex.share.activity.SenderDeviceActivity;
import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.beans.Contacts;
import com.lorvirel.sharefiles.beans.MediaData;
import com.lorvirel.sharefiles.constants.MediaConstants;
import com.lorvirel.sharefiles.preference.AppPreference;
import com.lorvirel.sharefiles.ui.activities.DashboardActivity;
import com.lorvirel.sharefiles.ui.activities.MainActivity;
import com.lorvirel.sharefiles.ui.activities.ShareDetailsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;
import com.lorvirel.sharefiles.ui.adapters.CustomExpandableListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The share dialog and share by link, from MainActivity's Send. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {

    private Application app;
    private File notes;
    private File photo;
    private File song;
    /**
     * At most one of backend and refusing is started per test. Both bind backend.port, so tearDown
     * stops whichever exists to free the port for the next test.
     */
    private BackendServer backend;
    private HttpServer refusing;

    @Before
    public void setUp() throws IOException {
        // AsyncTasks run inline on the thread that executes them, so their work needs no extra
        // stepping of a paused executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        AppPreference.getInstance(app).setProfileSetup(true);
        // Picasso's own provider, which a Gradle build merges from the library's manifest (requested)
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // These lists are static and outlive a test within the JVM. Clearing them makes the
        // selected count start at zero.
        MainActivity.Companion.getFiles().clear();
        MainActivity.Companion.getMedia().clear();
        MainActivity.Companion.getSelectedContacts().clear();
        File root = Environment.getExternalStorageDirectory();
        // The sizes add up to 7300, the figure checked in the dialog summary.
        notes = write(new File(root, "notes.txt"), 300);
        photo = write(new File(root, "photo.jpg"), 2000);
        song = write(new File(root, "song.mp3"), 5000);
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
        if (refusing != null) {
            refusing.stop(0);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives 20 s of wall-clock time; the assertion fails on the first pass after the deadline.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass runs the work that background threads have posted to the main thread, then
            // sleeps so those threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static File write(File file, int size) throws IOException {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // The bytes depend on both position and size, so each file's content differs and the
            // server-side byte comparison means something. For example, with size 300, i = 1 gives
            // 307, stored as the byte 51.
            bytes[i] = (byte) (i * 7 + size);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static MediaData media(File file, int type) {
        MediaData data = new MediaData();
        data.setMediaPath(file.getAbsolutePath());
        data.setDisplayName(file.getName());
        data.setMediaSize(file.length());
        data.setMediaType(type);
        return data;
    }

    /** Dashboard → Send → MainActivity; notes.txt picked in the Files tab, photo, song and a contact added as search adds them. */
    private MainActivity openMainWithSelection() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btn_send).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        FilesBrowseFragment filesTab = (FilesBrowseFragment) main.getPagerAdapter().getItem(0);
        ListView list = filesTab.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // The Files tab lists File objects; only the row holding notes.txt is clicked.
            if (notes.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Contacts contact = new Contacts();
        contact.setContactId("Ann");
        contact.setContactName("Ann Lee");
        contact.setPhoneNumber("555-0100");
        MediaData contactItem = new MediaData();
        contactItem.setMediaType(MediaConstants.Companion.getTypeContact());
        contactItem.setContacts(contact);
        // Adds the photo, song and contact the same way a search result would, with the contact
        // wrapped as a MediaData of the contact type.
        main.addMediaItems(new ArrayList<>(Arrays.asList(media(photo, MediaConstants.Companion.getTypeImage()),
                media(song, MediaConstants.Companion.getTypeAudio()), contactItem)));
        shadowOf(Looper.getMainLooper()).idle();
        // The four items are notes, photo, song and the contact.
        assertEquals(4, main.getSelectedCount());
        return main;
    }

    private ShareSelectedDialogFragment send(MainActivity main) {
        main.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by the tag it is shown under. If nothing was shown, this is null.
        return (ShareSelectedDialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
    }

    private static List<String> groupTitles(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            titles.add((String) list.getExpandableListAdapter().getGroup(i));
        }
        return titles;
    }

    /** Clicks the cross of one row as the list shows it. */
    private static void removeRow(ExpandableListView list, int group, int child) {
        // Builds a fresh child view the same way the list would, so the click reaches the listener
        // that the adapter attaches to iv_cross.
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        row.findViewById(R.id.iv_cross).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendShowsSelectionByTypeRemovesItemsAndSendsToNearby() {
        MainActivity main = openMainWithSelection();
        ShareSelectedDialogFragment dialog = send(main);
        assertNotNull(dialog);
        View view = dialog.requireView();
        ExpandableListView list = view.findViewById(R.id.share_dialog_list);
        assertEquals(Arrays.asList("Photos", "Music", "Files", "Contacts"), groupTitles(list));
        // 7300 is 300 + 2000 + 5000; the contact adds no size.
        assertEquals("4 items | " + com.lorvirel.sharefiles.utils.FileUtils.formatSize(7300),
                ((TextView) view.findViewById(R.id.share_dialog_summary)).getText().toString());

        // remove the song: the host's selection and the dialog both drop it, its group goes
        removeRow(list, 1, 0);
        assertEquals(3, main.getSelectedCount());
        assertFalse(MainActivity.Companion.getFiles().contains(song));
        // Music held only the song, so with the song gone the group goes too.
        assertEquals(Arrays.asList("Photos", "Files", "Contacts"), groupTitles(list));
        assertTrue(((TextView) view.findViewById(R.id.share_dialog_summary)).getText().toString().startsWith("3 items"));

        view.findViewById(R.id.share_dialog_send_nearby).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent nearby = shadowOf(main).getNextStartedActivity();
        assertEquals(SenderDeviceActivity.class.getName(), nearby.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<File> sent = (ArrayList<File>) nearby.getSerializableExtra("files");
        // Three entries: the photo, the notes and a vCard made from the contact, which comes last.
        assertEquals(3, sent.size());
        assertTrue(sent.containsAll(Arrays.asList(photo, notes)));
        assertTrue(sent.get(2).getName().endsWith(".vcf"));
        // After sending, the dialog is dismissed or on its way out.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }

    @Test
    public void shareLinkUploadsEveryFileUnderOneCodeAndShowsCodeLinkAndQr() throws Exception {
        File store = Files.createTempDirectory("store").toFile();
        // The app has to reach this server on the same port, so the port comes from the shared
        // system property.
        backend = BackendServer.start(store, Integer.getInteger("backend.port"));
        MainActivity main = openMainWithSelection();
        View view = send(main).requireView();
        view.findViewById(R.id.share_dialog_share_link).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.share_dialog_progress_layout).getVisibility());
        ProgressBar progress = view.findViewById(R.id.share_dialog_progress);
        Intent[] started = new Intent[1];
        // The one-slot array carries the intent out of the lambda, since captured locals must be
        // effectively final.
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ShareDetailsActivity.class.getName(), started[0].getComponent().getClassName());
        // Progress reaches 100 only once every upload has finished.
        assertEquals(100, progress.getProgress());

        // four uploads (the contact as a vCard), all under one code in the server's store
        JsonArray replies = JsonParser.parseString(started[0].getStringExtra("response")).getAsJsonArray();
        assertEquals(4, replies.size());
        JsonObject first = replies.get(0).getAsJsonObject();
        String code = first.get("downCode").getAsString();
        // The store holds one directory, named by the code returned with the first reply.
        assertArrayEquals(new String[]{code}, store.list());
        for (File sent : Arrays.asList(notes, photo, song)) {
            assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(new File(store, code), sent.getName()).toPath()));
        }
        // Three files plus the contact's vCard.
        assertEquals(4, new File(store, code).list().length);

        ShareDetailsActivity details = Robolectric.buildActivity(ShareDetailsActivity.class, started[0]).setup().get();
        assertEquals(code, ((TextView) details.findViewById(R.id.txtCode)).getText().toString());
        String link = first.get("imgurl").getAsString() + "/" + code;
        // The link points at the loopback server started above.
        assertTrue(link.startsWith("http://127.0.0.1:"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) details.findViewById(R.id.imgQRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Reads the QR bitmap's ARGB pixels for ZXing. Decoding them back to the link shows that
        // the image encodes the link.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        // countdown from the server's expiry, copy the code, share the link
        assertFalse(((TextView) details.findViewById(R.id.txt_expire_time)).getText().toString().isEmpty());
        details.findViewById(R.id.img_copy_code).performClick();
        assertEquals(code, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        details.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }

    @Test
    public void serverRefusalShowsTheErrorAndOpensNoDetails() throws Exception {
        // Binds the backend port on loopback, so the app's uploads reach this server instead.
        refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("backend.port")), 0);
        refusing.createContext("/", exchange -> {
            // Reads the whole body before answering so the client finishes sending. The reply is a
            // 500 with no body (length -1).
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        refusing.start();
        MainActivity main = openMainWithSelection();
        ShareSelectedDialogFragment dialog = send(main);
        View view = dialog.requireView();
        view.findViewById(R.id.share_dialog_share_link).performClick();
        // The progress layout going GONE marks the end of the failed upload.
        waitFor(() -> view.findViewById(R.id.share_dialog_progress_layout).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.share_dialog_upload_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(dialog.isAdded());
        // The dialog stays open with Share link enabled again, so the user can retry.
        assertTrue(view.findViewById(R.id.share_dialog_share_link).isEnabled());
    }
}
