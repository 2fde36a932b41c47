/*
 * Runs a nearby transfer end to end under Robolectric, with the receiving screen
 * (ReceiverShareActivity) and the sending screen (SenderDeviceActivity) in one process. setUp
 * grants permissions, adds app metadata and makes the Wi-Fi scan return the receiver's hotspot.
 * openReceiver and openSender drive each side's screens, joinHotspotNetwork answers the sender's
 * network request, and waitFor pumps the main looper until a condition holds or 20 seconds pass.
 * Each activity controller started goes into opened, so tearDown can destroy the ones still alive.
 * The tests check the saved bytes, progress, result prompts, history, joining by QR code and by
 * typed password, and a cancel from either side.
 */
package com.evdadex.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.evdadex.R;
import com.evdadex.share.activity.ReceiveSharePrompt;
import com.evdadex.share.activity.ReceiverShareActivity;
import com.evdadex.share.activity.SenderDeviceActivity;
import com.evdadex.share.models.FileData;
import com.evdadex.share.models.TransferDataHistory;
import com.evdadex.share.models.TransferFileData;
import com.evdadex.share.util.AppPreference;
import com.evdadex.share.util.Prefs;
import com.evdadex.share.util.Utils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorvirel.sharefiles.ui.activities.DashboardActivity;
import com.lorvirel.sharefiles.ui.fragments.ShareSelectedDialogFragment;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Nearby send and receive (one transfer: both phones in this JVM, over 127.0.0.1 only),
 * joining by QR or password, and a cancel from either side. Wi-Fi, hotspot and location answers are
 * handed in as the device would give them.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTransferTest {

    /**
     * The hotspot name and password reported when the receiver's hotspot starts; the receiver's QR
     * code must read "SSID:PASSWORD".
     */
    private static final String SSID = "AndroidShare_4711";
    private static final String PASSWORD = "k3y-pass99";

    private Application app;
    private WifiManager wifi;
    /**
     * Every controller started, whether dashboard, host, sender, receiver or prompt, so tearDown
     * can reach it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ReceiverShareActivity receiver;
    private SenderDeviceActivity sender;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A static flag, set before any screen opens.
        Utils.LOOPBACK_ONLY = true;
        // FileProvider keeps the storage roots it saw first (static): forget those of earlier tests
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET);
        // what the manifest merger brings from play-services-basement and picasso (requested for the manifest)
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The package may have no metaData yet, in which case a new Bundle is made.
        info.metaData = info.metaData == null ? new Bundle() : info.metaData;
        info.metaData.putInt("com.google.android.gms.version", 12451000);
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppPreference.getInstance(app).setUserName("Alice");
        com.lorvirel.sharefiles.preference.AppPreference.getInstance(app).setProfileSetup(true);
        wifi = app.getSystemService(WifiManager.class);
        // Wi-Fi is switched on at the start of each test.
        wifi.setWifiEnabled(true);
        // the receiver's local-only hotspot is what the sender's Wi-Fi scan finds
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(SSID, "02:00:00:00:47:11", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
    }

    @After
    public void tearDown() {
        // stops the sender's server on port 32988 and both sides' sockets
        for (ActivityController<?> controller : opened) {
            // Controllers a test has already destroyed, such as the finished sender, are skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    @Test
    public void dashboardReceiveAndShareDialogSendTwoFilesByteForByte() throws Exception {
        openReceiver();
        // The label's text after ": " is the password; for a text "X: abc" the typed password is
        // "abc".
        String shown = ((TextView) receiver.findViewById(R.id.tv_hotspot_password)).getText().toString();
        // The sizes show up again in the history entries, as in ":70001".
        File photo = write("DCIM/beach.jpg", 70001);
        File song = write("Music/tune.mp3", 5000);
        joinByTypedPassword(openSender(sendToNearby(photo, song)), shown.substring(shown.indexOf(": ") + 2));
        // Index 1 is the second and last of the two files.
        waitFor(() -> sender.transferComplete && receiver.getTransferFiles() != null
                && receiver.getTransferFiles().get(1).isCompleted(), "both sides done");

        // The receiver files each kind in its own folder: photos under "Images", songs under
        // "Audios".
        File photoIn = new File(Utils.getLocalSharedDir("Images"), "beach.jpg");
        File songIn = new File(Utils.getLocalSharedDir("Audios"), "tune.mp3");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(photoIn.toPath()));
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(songIn.toPath()));
        for (Activity side : new Activity[]{sender, receiver}) {
            // Both sides' overall bars must end at 100, as must every row on the sender.
            assertEquals(100, ((ProgressBar) side.findViewById(R.id.progressBar2)).getProgress());
        }
        for (FileData row : sender.fileList) {
            assertEquals(100, row.getProgress());
        }
        // Keyed by each prompt's "from_where" extra, so the order in which the sides finish does
        // not matter.
        Map<String, String> prompts = prompts();
        assertEquals("2 files sent successfully", prompts.get("from_sender"));
        assertEquals("2 files received successfully", prompts.get("from_receiver"));

        // the receiver saved its history at the last file; the sender saves when it is left
        waitFor(() -> historyLists().contains(Arrays.asList(photoIn + ":70001", songIn + ":5000")), "receiver history");
        sender.onBackPressed();
        assertTrue(sender.isFinishing());
        for (ActivityController<?> controller : opened) {
            if (controller.get() == sender) {
                controller.pause().stop().destroy(); // as the system does with the finished sender
            }
        }
        waitFor(() -> historyLists().contains(Arrays.asList(photo + ":70001", song + ":5000")), "sender history");
    }

    @Test
    public void senderJoinsTheHotspotByTheReceiversQrCode() throws Exception {
        AppPreference.getInstance(app).setUserName("Tom;Jerry/AC"); // a ';' and a '/' in the name as well
        openReceiver();
        Bitmap qr = ((BitmapDrawable) ((ImageView) receiver.findViewById(R.id.iv_oreo_hotspot_barcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing decodes the QR bitmap from its raw pixels.
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(SSID + ":" + PASSWORD, scanned);

        // picked in the received-files screen, whose "send" hands them over as "files_list"
        File notes = write("Documents/notes.txt", 3000);
        File readme = write("Download/metadata/readme.txt", 2000);
        File shot = write("DCIM/beach;1.jpg", 5000);
        // The click on the label of the hotspot found by the scan opens the scan fragment.
        openSender(new Intent(app, SenderDeviceActivity.class).putExtra("files_list", new ArrayList<>(Arrays.asList(notes, readme, shot))))
                .performClick();
        idle();
        View scan = sender.scanFragment.getView();
        EditText password = scan.findViewById(R.id.et_password);
        // Seven characters keep Connect disabled; eight enable it.
        password.setText("1234567");
        assertFalse(scan.findViewById(R.id.btn_connect).isEnabled());
        password.setText("12345678");
        assertTrue(scan.findViewById(R.id.btn_connect).isEnabled());

        scan.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(sender).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        // A scan text without ':' is rejected with a toast and sets nothing.
        shadowOf(sender).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "no-colon"));
        assertEquals("Error in hotspot", ShadowToast.getTextOfLatestToast());
        // The real QR text fills in the SSID and password and starts connecting.
        shadowOf(sender).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", scanned));
        idle();
        assertEquals(SSID, sender.scanFragment.ssid);
        assertEquals(PASSWORD, sender.scanFragment.password);
        assertEquals("Connecting to HotSpot(" + SSID + ")...", sender.textView.getText().toString());

        joinHotspotNetwork();
        waitFor(() -> receiver.getTransferFiles() != null, "the sender's list at the receiver");
        // The receiver lists the files in the order of "files_list".
        assertEquals("notes.txt", receiver.getTransferFiles().get(0).getFileName());

        // a ';' in a name arrives as '_'; a sent row under a "metadata" folder opens the file when tapped
        waitFor(() -> sender.transferComplete && receiver.getTransferFiles().get(2).isCompleted(), "both sides done");
        // "beach;1.jpg" has to arrive as "beach_1.jpg" with the same bytes.
        assertArrayEquals(Files.readAllBytes(shot.toPath()),
                Files.readAllBytes(new File(Utils.getLocalSharedDir("Images"), "beach_1.jpg").toPath()));
        assertEquals("3 files received successfully", prompts().get("from_receiver"));
        // Row 1 is the readme under Download/metadata.
        sender.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent viewer = shadowOf(sender).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The view intent has to carry a FileProvider uri under that authority.
        assertEquals(FileProvider.getUriForFile(app, "com.example.sharefiles.provider", readme), viewer.getData());
    }

    @Test
    public void receiverCancelEndsTheSendersTransferWithItsDialog() throws Exception {
        Object receiving = startTransfer();
        // While the test holds this monitor, the receiver's socket thread waits at its first
        // report, so the cancel happens before any file completes.
        synchronized (receiving) {
            waitFor(() -> sender.transferLayout.getVisibility() == View.VISIBLE, "the sender's progress");
            // Back asks for confirmation, and clickOk confirms it.
            receiver.onBackPressed();
            clickOk();
            assertTrue(receiver.isFinishing());
        }
        // The sender has to learn of the cancel over its socket and show canceled_sender_msg.
        waitFor(() -> dialogText().equals(sender.getString(R.string.canceled_sender_msg)), "the sender's dialog");
        clickOk();
        assertTrue(sender.isFinishing());
    }

    @Test
    public void senderCancelEndsTheReceiversTransferWithItsDialog() throws Exception {
        Object receiving = startTransfer();
        synchronized (receiving) {
            waitFor(() -> sender.transferLayout.getVisibility() == View.VISIBLE, "the sender's progress");
            // The sender cancels this time; the receiver must show canceled_receiver_msg.
            sender.onBackPressed();
            clickOk();
            assertTrue(sender.isFinishing());
            // the cancel closes the sender's socket on its own thread
            waitFor(() -> !sender.senderService.isConnected(), "the sender's socket closed");
        }
        waitFor(() -> dialogText().equals(receiver.getString(R.string.canceled_receiver_msg)), "the receiver's dialog");
        clickOk();
        assertTrue(receiver.isFinishing());
    }

    /**
     * A transfer of two files, up to the receiver showing the list. Returns the receiver's connection: while
     * the test holds it, the receiver's socket thread waits at its first report, so no file can complete.
     */
    private Object startTransfer() throws Exception {
        openReceiver();
        // The typed password is the known PASSWORD rather than one read from the screen.
        joinByTypedPassword(openSender(sendToNearby(write("DCIM/a.jpg", 300000), write("Music/b.mp3", 300000))), PASSWORD);
        waitFor(() -> receiver.getTransferFiles() != null, "the list at the receiver");
        // Read by reflection from the receiver's "deviceConnection" field.
        return ReflectionHelpers.getField(receiver, "deviceConnection");
    }

    private static void clickOk() {
        // Presses the positive button of the latest alert dialog, then runs the looper so its
        // handlers take effect.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Dashboard → Receive → from a nearby phone; location settings and the local-only hotspot answer as a device would. */
    private void openReceiver() throws Exception {
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        opened.add(dashboard);
        // Receive on the dashboard, then the local option in the dialog it opens; the intent that
        // dialog starts must be for the receiving screen.
        dashboard.get().findViewById(com.lorvirel.sharefiles.R.id.btn_receive).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.lorvirel.sharefiles.R.id.tv_local_receive).performClick();
        Intent intent = shadowOf(dashboard.get()).getNextStartedActivity();
        assertEquals(ReceiverShareActivity.class.getName(), intent.getComponent().getClassName());
        receiver = start(ReceiverShareActivity.class, intent);
        // The result with code 1001 answers the location-settings step with RESULT_OK.
        receiver.onActivityResult(1001, Activity.RESULT_OK, null);
        idle();
        // The local-only hotspot callback kept by WifiManager, reached by field name. Calling its
        // onHotspotStarted with a configuration holding SSID and PASSWORD is how the hotspot
        // starts here.
        Object hotspotCallback = ReflectionHelpers.getField(wifi, "mLOHSCallbackProxy");
        SoftApConfiguration ap = new SoftApConfiguration.Builder().setSsid(SSID)
                .setPassphrase(PASSWORD, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
        ReflectionHelpers.callInstanceMethod(hotspotCallback, "onHotspotStarted", ClassParameter.from(SoftApConfiguration.class, ap));
        idle();
    }

    /** The share dialog's "send to nearby" with the picked files; returns the intent it starts. */
    private Intent sendToNearby(File... files) {
        // A plain AppCompatActivity hosts the dialog so it has a fragment manager.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        opened.add(host);
        ShareSelectedDialogFragment dialog = ShareSelectedDialogFragment.Companion.newInstance();
        List<File> picked = Arrays.asList(files);
        // The same files as both the file list and the "Files" group, with no apps, media or
        // contacts, a null listener and no resend.
        dialog.setData(picked, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList(), picked, Collections.emptyList(), Collections.emptyList(), null, false);
        dialog.show(host.get().getSupportFragmentManager(), "share");
        idle();
        // The click starts the sender from the host, where the shadow records the intent.
        dialog.getView().findViewById(com.lorvirel.sharefiles.R.id.share_dialog_send_nearby).performClick();
        return shadowOf(host.get()).getNextStartedActivity();
    }

    /** The sender until its Wi-Fi scan shows the receiver's hotspot on the radar; returns that label. */
    private TextView openSender(Intent intent) throws Exception {
        assertEquals(SenderDeviceActivity.class.getName(), intent.getComponent().getClassName());
        sender = start(SenderDeviceActivity.class, intent);
        sender.onActivityResult(1001, Activity.RESULT_OK, null);
        // The radar shows the hotspot found by the scan as a child view.
        waitFor(() -> sender.randomTextView.getChildCount() > 0, "the hotspot on the radar");
        TextView found = (TextView) sender.randomTextView.getChildAt(0);
        assertEquals(SSID, found.getText().toString());
        return found;
    }

    private void joinByTypedPassword(TextView found, String password) throws Exception {
        found.performClick();
        idle();
        View scan = sender.scanFragment.getView();
        ((EditText) scan.findViewById(R.id.et_password)).setText(password);
        scan.findViewById(R.id.btn_connect).performClick();
        joinHotspotNetwork();
    }

    /** Wi-Fi joins the hotspot: the answer to the sender's network request. */
    private void joinHotspotNetwork() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Waits until the sender has registered its network request.
        waitFor(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty(), "the network request");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(wifi).setConnectionInfo(info);
        // Iterates over a copy of the callback list, and each callback hears that a network is
        // available.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(7));
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * The result prompts the two sides started, in whichever order they finished (Robolectric keeps one list of started
     * activities for all of them): opens each and returns its text by its "from_where".
     */
    private Map<String, String> prompts() {
        Map<String, String> texts = new HashMap<>();
        // Exactly two prompts are expected; any other started activity fails the class-name check.
        for (int i = 0; i < 2; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(ReceiveSharePrompt.class.getName(), intent.getComponent().getClassName());
            texts.put(intent.getStringExtra("from_where"),
                    ((TextView) start(ReceiveSharePrompt.class, intent).findViewById(R.id.textView)).getText().toString());
        }
        return texts;
    }

    private List<List<String>> historyLists() {
        List<List<String>> lists = new ArrayList<>();
        // Flattens every saved transfer into its file-path lists, each entry written as path:size.
        for (TransferDataHistory history : Prefs.getDeviceTransferInfoList(app)) {
            for (List<TransferFileData> entries : history.getFileListMap().values()) {
                for (TransferFileData entry : entries) {
                    lists.add(entry.getFilePathList());
                }
            }
        }
        return lists;
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string while no dialog is showing, so waitFor keeps polling.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static File write(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        // Seeding with the size gives each size the same bytes on every run.
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper one message at a time (the socket threads run on their own), the clock going on
     * with real time while nothing is due, until the condition holds.
     */
    private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The test fails after 20 seconds of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // When nothing is due, it sleeps 2 ms and moves the shadow clock on by as much, so
            // delayed messages fall due; otherwise it runs the next message.
            if (looper.isIdle()) {
                Thread.sleep(2);
                ShadowSystemClock.advanceBy(Duration.ofMillis(2)); // the device's clock runs on meanwhile
            } else {
                looper.runOneTask();
            }
        }
    }
}
