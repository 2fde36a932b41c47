/*
 * Drives receive-by-code end to end against a BackendServer started per test in a temporary
 * folder. Files are first uploaded under a code through the app's FileUploader. The dashboard's
 * receive dialog then submits the code, and ShowReceivedFileActivity downloads each listed URL
 * into the received folder, sorted into a subfolder by extension. setUp resets process-wide static
 * state and swaps ApiClient's Retrofit for one whose callbacks are posted to the main looper;
 * tearDown stops the server and restores the saved Retrofit. Results arrive on background threads
 * and main-looper posts, so every check goes through waitFor, which idles the looper while
 * polling.
 */
package com.lorvirel.sharefiles.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;

import com.downloader.Error;
import com.evdadex.share.activity.ReceiverShareActivity;
import com.downloader.Progress;
import com.galrifen.globalshare.adapter.ReceivedFilesAdapter;
import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.Retrofit.ApiClient;
import com.lorvirel.sharefiles.retrofit.FileUploader;
import com.lorvirel.sharefiles.beans.TransferFileData;
import com.lorvirel.sharefiles.constants.AppConstants;
import com.lorvirel.sharefiles.preference.AppPreference;
import com.lorvirel.sharefiles.preference.Prefs;
import com.lorvirel.sharefiles.ui.activities.DashboardActivity;
import com.lorvirel.sharefiles.ui.activities.ImagePreviewActivity;
import com.lorvirel.sharefiles.utils.DownloadFileUtils;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import server.BackendServer;

/** Receive by code: dashboard Receive → code → ShowReceivedFileActivity downloads the code's files. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveCodeTest {

    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private BackendServer backend;
    private Retrofit retrofit;
    private Application app;
    /**
     * Read once per test instance; every expected path below is built from it.
     */
    private final String received = AppConstants.Companion.getGlobalSharedFilesPath();

    @Before
    public void setUp() throws Exception {
        // The port comes from the backend.port system property.
        backend = BackendServer.start(temp.newFolder("server"), Integer.getInteger("backend.port"));
        app = RuntimeEnvironment.getApplication();
        // the received folder is fixed once per process (as on a device); keep external storage where it points
        ShadowEnvironment.setExternalStorageDirectory(new File(received).getParentFile().getParentFile().toPath());
        // FileProvider keeps the storage roots it saw first (static): forget those of earlier tests
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Grants WRITE_EXTERNAL_STORAGE to the application, so checks for that permission pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppPreference.getInstance(app).setProfileSetup(true);
        AppPreference.getInstance(app).setUserId("u1");
        // Empties the stored transfer list so the first test can expect exactly one history entry.
        Prefs.clearTransferData(app);
        // what a device has: Picasso's provider (merged from its manifest), Retrofit answering on the main thread
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lorvirel.sharefiles.com.squareup.picasso");
        // ButterKnife's click debounce is static and re-enabled by a main-looper post that a test's end may drop
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        // Forced back on before each test so the first click a test makes is not swallowed.
        debounce.set(null, true);
        Field client = ApiClient.class.getDeclaredField("retrofitClient");
        client.setAccessible(true);
        // getClient runs before the field is replaced, so the instance kept in retrofit is the one
        // tearDown puts back.
        retrofit = ApiClient.INSTANCE.getClient();
        // The copy posts every Retrofit callback to the main looper, where waitFor's idling runs
        // it.
        client.set(null, retrofit.newBuilder().callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r)).build());
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        Field client = ApiClient.class.getDeclaredField("retrofitClient");
        client.setAccessible(true);
        // Restores the saved client so later tests do not inherit this test's main-looper
        // callbacks.
        client.set(null, retrofit);
    }

    @Test
    public void receiveByCodeFromDashboardDownloadsListsAndOpensTheFiles() throws Exception {
        byte[] photo = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        byte[] notes = "some notes".getBytes(StandardCharsets.UTF_8);
        // Three uploads under code K13A; the .vcf holds two vCards, Ann and Bob.
        upload("K13A", file("photo.jpg", photo), file("notes.txt", notes), file("people.vcf",
                ("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann\r\nTEL:111\r\nID:1\r\nEND:VCARD\r\n"
                        + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob\r\nTEL:222\r\nID:2\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8)));

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Dialog dialog = receiveWithCode(dashboard, "K13A");
        // peek leaves the Intent in place, so open below can still take it.
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        // The dialog closes once the code is accepted.
        assertFalse(dialog.isShowing());
        ShowReceivedFileActivity screen = open(shadowOf(dashboard).getNextStartedActivity());
        waitFor(() -> app.getString(R.string.files_downloaded_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // One more idle after the toast, so work posted just after it is also done before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Files land by extension: .jpg under Images, .txt under Documents, .vcf under Contacts.
        assertArrayEquals(photo, Files.readAllBytes(new File(received + "/Images/photo.jpg").toPath()));
        assertArrayEquals(notes, Files.readAllBytes(new File(received + "/Documents/notes.txt").toPath()));
        assertTrue(new File(received + "/Contacts/people.vcf").isFile());
        // the .vcf row is replaced by one row per contact
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("photo.jpg", rowName(list, 0));
        assertEquals("notes.txt", rowName(list, 1));
        assertEquals("Ann", rowName(list, 2));
        assertEquals("Bob", rowName(list, 3));
        // the history keeps the files as downloaded
        List<TransferFileData> history = Prefs.getDeviceTransferInfoList(app);
        assertEquals(1, history.size());
        // Index 2 is the third upload, kept as the .vcf file itself rather than its contacts.
        assertEquals(new File(received + "/Contacts/people.vcf"), history.get(0).getFiles().get(2));

        // Tapping the image row opens ImagePreviewActivity with the path in fileuri; tapping the
        // text row sends ACTION_VIEW typed text/plain.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(received + "/Images/photo.jpg", preview.getStringExtra("fileuri"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void emptyOrUnknownCodeIsRefusedAndAFailedDownloadIsReported() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Two spaces count as no code: the dialog refuses before any request is made.
        Dialog dialog = receiveWithCode(dashboard, "  ");
        assertEquals(app.getString(R.string.please_enter_code), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_receive_code)).setText("NOPE");
        dialog.findViewById(R.id.btn_receive_code).performClick();
        // An unknown code gets the invalid_code toast, the dialog stays open, and no screen
        // starts.
        waitFor(() -> app.getString(R.string.invalid_code).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // the server lost a listed file: the download fails and says so
        String reply = "{\"success\":1,\"message\":\"1 file(s)\",\"imgurl\":[\"" + backend.baseUrl() + "files/NOPE/gone_1.txt\"]}";
        // The screen gets a hand-built reply listing one URL under a code that was never uploaded.
        ShowReceivedFileActivity screen = open(new Intent(app, ShowReceivedFileActivity.class).putExtra("received_file_data", reply));
        waitFor(() -> app.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The row keeps no media path, and nothing is saved as gone.txt, the URL name without its
        // _1 suffix.
        assertNull(((ReceivedFilesAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter()).getItem(0).getMediaPath());
        assertFalse(new File(received + "/Documents/gone.txt").exists());
    }

    @Test
    public void receiveChoiceAlsoOpensNearbyReceive() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btn_receive).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The local choice opens ReceiverShareActivity and dismisses the dialog.
        dialog.findViewById(R.id.tv_local_receive).performClick();
        assertEquals(ReceiverShareActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadFolderFollowsTheExtensionInAnyCase() throws Exception {
        // Extensions in mixed case; each must map to the folder at the same index in folders, with
        // the unlisted .bin going to Documents.
        String[] names = {"a.png", "b.PNG", "c.JPG", "d.jpeg", "e.mp3", "f.mp4", "g.apk", "h.vcf", "i.bin"};
        String[] folders = {"Images", "Images", "Images", "Images", "Audios", "Videos", "Apps", "Contacts", "Documents"};
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = file(names[i], names[i].getBytes(StandardCharsets.UTF_8));
        }
        upload("K13C", files);
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // The backend's URL adds _N before the extension, N being the 1-based upload order:
            // a.png is fetched as a_1.png and b.PNG as b_2.PNG, and each is expected to be saved
            // under its plain name.
            String url = backend.baseUrl() + "files/K13C/" + name.replace(".", "_" + (i + 1) + ".");
            List<String> saved = new ArrayList<>();
            new DownloadFileUtils().downloadMedia(url, url.substring(url.lastIndexOf('/') + 1), new DownloadFileUtils.DownloadDataInterface() {
                public void onFileSaved(String filePath) { saved.add(filePath); }
                // An error is recorded as text too, so the equality check below shows it instead
                // of a time-out.
                public void onError(Error error) { saved.add("error " + error); }
                public void onProgress(Progress progress) { }
            });
            waitFor(() -> !saved.isEmpty());
            assertEquals(received + "/" + folders[i] + "/" + name, saved.get(0));
            // Each file's body is its own name, so a mixed-up download would show.
            assertEquals(name, new String(Files.readAllBytes(new File(saved.get(0)).toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void removingARowAboveTheDownloadKeepsProgressOnTheRightRows() throws Exception {
        // a file server that holds back the second file until the first row is removed
        CountDownLatch secondAsked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", exchange -> {
            // The request path without its leading slash, for example second_2.txt, is both the
            // name checked and the body sent back.
            String name = exchange.getRequestURI().getPath().substring(1);
            try {
                if (name.startsWith("second")) {
                    secondAsked.countDown();
                    release.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException ignored) {
            }
            byte[] body = name.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        files.start();
        try {
            String base = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
            String reply = "{\"success\":1,\"imgurl\":[\"" + base + "first_1.txt\",\"" + base + "second_2.txt\",\"" + base + "third_3.txt\"]}";
            ShowReceivedFileActivity screen = open(new Intent(app, ShowReceivedFileActivity.class).putExtra("received_file_data", reply));
            RecyclerView list = screen.findViewById(R.id.recycler_view);
            ReceivedFilesAdapter adapter = (ReceivedFilesAdapter) list.getAdapter();
            // Removal happens once the first file is done and the second is still held, so the
            // rows shift under an active download.
            waitFor(() -> adapter.getItem(0).getMediaPath() != null && secondAsked.getCount() == 0);

            // The cross on row 0 removes the first file's row; the held request is then let go.
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_cross).performClick();
            release.countDown();
            waitFor(() -> app.getString(R.string.files_downloaded_successfully).equals(ShadowToast.getTextOfLatestToast()));

            // After the shift, second.txt and third.txt sit at rows 0 and 1, each with its own
            // path.
            assertEquals(2, adapter.getItemCount());
            assertEquals(received + "/Documents/second.txt", adapter.getItem(0).getMediaPath());
            assertEquals(received + "/Documents/third.txt", adapter.getItem(1).getMediaPath());
            assertEquals(100, (int) adapter.getItem(0).getMediaType());
            assertEquals(100, (int) adapter.getItem(1).getMediaType());
            assertTrue(new File(received + "/Documents/third.txt").isFile());
        } finally {
            // Lets a held request go even when the test failed early, so the handler thread is not
            // left waiting; stop(0) then closes the server without delay.
            release.countDown();
            files.stop(0);
        }
    }

    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(temp.getRoot(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Uploads through the app's FileUploader, as the share dialog does. */
    private void upload(String code, File... files) throws Exception {
        for (File file : files) {
            // One uploader per file, one file at a time; the one-element array lets the callback
            // set a flag that the waitFor lambda reads, and onError calls fail.
            boolean[] done = {false};
            FileUploader uploader = new FileUploader();
            uploader.callback = new FileUploader.FileUploaderCallback() {
                public void onProgress(long deltaBytes, long totalBytes) { }
                public void onSuccess(String message) { done[0] = true; }
                public void onRetry() { }
                public void onError() { fail("upload failed"); }
                public void onCancelled() { }
            };
            uploader.upload(file, app, code, false);
            waitFor(() -> done[0]);
        }
    }

    /** Taps Receive on the dashboard, types the code in the receive choice and taps its receive button. */
    private static Dialog receiveWithCode(DashboardActivity dashboard, String code) {
        dashboard.findViewById(R.id.btn_receive).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_receive_code)).setText(code);
        dialog.findViewById(R.id.btn_receive_code).performClick();
        return dialog;
    }

    private static ShowReceivedFileActivity open(Intent intent) {
        // Checks that the Intent targets the received-files screen before building it.
        assertEquals(ShowReceivedFileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShowReceivedFileActivity.class, intent).setup().get();
    }

    private static String rowName(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_medianame)).getText().toString();
    }

    /**
     * Polls every 20 ms for up to 15 s, idling the main looper each round so posted callbacks and
     * toasts run; on time-out it fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
