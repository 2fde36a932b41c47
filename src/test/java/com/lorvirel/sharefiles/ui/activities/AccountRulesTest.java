/*
 * Covers the edge and failure paths of the account and history screens. It checks date headers and
 * totals across the two history stores, login prompts when no user id is stored, errors with the
 * backend stopped, a login the server refuses, and the camera and remove-photo branches of profile
 * editing. The tests share AccountTestBase's prefs, backend and helpers. One test stops the
 * backend and starts a new one on the same port, so later calls in that test reach a server again.
 */
package com.lorvirel.sharefiles.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.evdadex.share.util.ProfileDB;
import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.beans.TransferFileData;
import com.lorvirel.sharefiles.preference.Prefs;
import com.lorvirel.sharefiles.utils.FileUtils;
import com.lorvirel.sharefiles.utils.Utils;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The rules and error paths of the account and history jobs. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AccountTestBase {

    @Test
    public void historyHasOneDateHeaderPerTransferNewestFirstAndTotalsAllSizes() throws Exception {
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day before now.
        long yesterday = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
        TransferFileData old = new TransferFileData();
        old.getFiles().add(file("ShareFiles/a.jpg", 1024 * 1024));
        old.setTimeInMillis(yesterday);
        old.setTotalSize(1024L * 1024);
        // The older transfer goes into the lorvirel store, keyed by its time as a string, and the
        // newer one into the share library's store.
        Prefs.saveObject(context, old, String.valueOf(yesterday));
        com.evdadex.share.util.Utils.saveTransferHistory(context, false, "Bob", "t1", 2048 * 100,
                Arrays.asList(file("b.mp3", 2048).getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();

        TransferHistoryActivity history = Robolectric.buildActivity(TransferHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each transfer gets its own dd/MM/yyyy header, today's before yesterday's.
        assertEquals(Arrays.asList(Utils.formatDate(System.currentTimeMillis(), "dd/MM/yyyy"), Utils.formatDate(yesterday, "dd/MM/yyyy")),
                history.getHeaderList());
        // The total adds both stores: 1,048,576 + 2048 = 1,050,624 bytes.
        assertEquals(context.getString(R.string.total_size_transferred, FileUtils.formatSize(1024L * 1024 + 2048)),
                text(history, R.id.txt_total_history_size));
    }

    @Test
    public void withoutUserIdMyLinksAndEditProfileAskToLogIn() {
        // With no user id stored, My Links opens a login_required prompt, and its positive button
        // starts LoginActivity and finishes My Links.
        MyLinksActivity links = Robolectric.buildActivity(MyLinksActivity.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.login_required), shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toLogin = shadowOf(links).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(links.isFinishing());
        // back from that login returns to My Links' caller, not to a new dashboard
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // Skipping a login started from My Links only finishes it, with no new dashboard started.
        login.findViewById(R.id.btn_skip).performClick();
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.iv_drawable_edit).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // From the dashboard, the login intent carries isFromDashboard=true, and the dashboard
        // finishes.
        assertTrue(intent.getBooleanExtra("isFromDashboard", false));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void myLinksWithTheServerDownShowsTheError() {
        prefs.setUserId("77");
        backend.stop();
        MyLinksActivity links = Robolectric.buildActivity(MyLinksActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
        assertFalse(links.isFinishing());
    }

    @Test
    public void loginStoresNothingWhenTheServerRefusesOrIsDownAndGoogleLogsInOnceItIsBack() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // an account with an empty e-mail: the server answers success "1" with its message
        answerGoogleSignIn(login, "", "");
        waitFor(() -> "username is required".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs.getUserId());
        assertFalse(login.isFinishing());

        // With the backend down, Google login shows login_failed and stores no id.
        backend.stop();
        answerGoogleSignIn(login, "eve@example.com", "Eve");
        waitFor(() -> context.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs.getUserId());

        // The new server starts on the same port, taken from the backend.port system property,
        // with an empty folder; Alice again receives id 1000.
        backend = BackendServer.start(temp.newFolder("backend2"), Integer.getInteger("backend.port"));
        answerGoogleSignIn(login, "alice@example.com", "Alice Smith");
        waitFor(() -> !prefs.getUserId().isEmpty());
        assertEquals("1000", prefs.getUserId());
        assertEquals("Alice Smith", prefs.getUserName());
        assertEquals(context.getString(R.string.logged_in_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    @Test
    public void editProfileCameraPhotoEmptyNameAndRemovePhoto() throws Exception {
        prefs.setUserId("1000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.edit_username)).setText("");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(context.getString(R.string.please_enter_name), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        edit.findViewById(R.id.img_edit_gallery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_camera).performClick();
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test writes a 400x300 PNG at the capture intent's EXTRA_OUTPUT path before returning
        // RESULT_OK without data.
        png(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300);
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        ((EditText) edit.findViewById(R.id.edit_username)).setText("Gina");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(edit.isFinishing());
        Bitmap saved = new ProfileDB(context).getProfileBitmap();
        assertNotNull(saved);
        // The saved bitmap is 180 pixels wide, not the 400 of the photo taken.
        assertEquals(180, saved.getWidth());

        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals("Gina", ((EditText) again.findViewById(R.id.edit_username)).getText().toString());
        again.findViewById(R.id.img_edit_gallery).performClick();
        // Removing the photo clears the profile path, and the next dashboard start leaves "1" as
        // the image path.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_remove_photo).performClick();
        assertEquals("", prefs.getProfilePath());
        Robolectric.buildActivity(DashboardActivity.class).setup();
        assertEquals("1", prefs.getImagePath());
    }
}
