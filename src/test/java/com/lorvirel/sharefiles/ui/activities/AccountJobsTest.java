/*
 * Runs the account and history flows end to end from DashboardActivity under Robolectric, using
 * AccountTestBase's prefs, backend server and helpers such as next, answerGoogleSignIn, upload,
 * all, text and waitFor. Each test clicks real views, follows the activity the previous screen
 * started, and checks the outcome in prefs, shown text, toasts and the backend's HTTP answers.
 * Where results arrive later, the tests poll with waitFor or idle the main looper before
 * asserting. choose drives the My Links filter dialog.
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
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.evdadex.share.util.ProfileDB;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.beans.MediaDownloadUpdate;
import com.lorvirel.sharefiles.preference.Prefs;
import com.lorvirel.sharefiles.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account and history, each from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountTestBase {

    @Test
    public void loginRowSignsInWithFacebookAndStoresTheServersUserId() throws Exception {
        // Tapping the login row finishes the dashboard and starts LoginActivity.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.rl_login).performClick();
        assertTrue(dashboard.isFinishing());
        LoginActivity login = next(dashboard, LoginActivity.class);

        // A failed Facebook answer shows login_failed and leaves the stored user id empty.
        answerFacebookLogin(login, false);
        assertEquals(context.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getUserId());

        answerFacebookLogin(login, true);
        GraphRequest profile = graphCall("me");
        // After a successful Facebook login the app asks the Graph API for "me", and its fields
        // must include email.
        assertTrue(profile.getParameters().getString("fields").contains("email"));
        profile.getCallback().onCompleted(new GraphResponse(profile, null, "", new JSONObject().put("name", "Frank").put("id", "fb-9")));
        waitFor(() -> !prefs.getUserId().isEmpty());

        // The stored id is the backend's 1000, not the Facebook id fb-9, while the name comes from
        // the Graph answer.
        assertEquals("1000", prefs.getUserId());
        assertEquals("Frank", prefs.getUserName());
        assertEquals(context.getString(R.string.logged_in_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myLinksListsTheUsersUploadsSharesAndDeletes() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The Google sign-in creates the account the uploads belong to, and waiting for the user
        // id makes sure it exists before uploading.
        answerGoogleSignIn(login, "bob@example.com", "Bob");
        waitFor(() -> !prefs.getUserId().isEmpty());
        // Uploads of 2048 bytes and 3 MiB, with codes 111111 and 222222, show below as "2.0KB" and
        // "3.0MB".
        upload(context, file("a.jpg", 2048), "111111");
        upload(context, file("b.txt", 3 * 1024 * 1024), "222222");

        // The click_value extra "MY_LINK" makes a starting dashboard open MyLinksActivity
        // directly.
        DashboardActivity deepLink = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("click_value", "MY_LINK")).setup().get();
        assertEquals(MyLinksActivity.class.getName(), shadowOf(deepLink).getNextStartedActivity().getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.rl_my_links).performClick();
        MyLinksActivity links = next(dashboard, MyLinksActivity.class);
        // The list loads from the server after setup, so the count is polled until it reads 2.
        waitFor(() -> "2".equals(text(links, R.id.txt_total_count)));
        List<String> shown = new ArrayList<>();
        for (View details : all(links, R.id.txt_file_details)) {
            shown.add(((TextView) details).getText().toString());
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("1 Files | 2.0KB", "1 Files | 3.0MB")));

        // The server's order of the two links is not assumed; the row is found by its download
        // code.
        int row = links.getAdapter().getLinkList().get(0).getDownCode().equals("111111") ? 0 : 1;
        // share: a text with the link and the code
        all(links, R.id.rl_send).get(row).performClick();
        Intent chooser = shadowOf(links).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must hold both the backend's share/111111 URL and the code itself.
        assertTrue(shared, shared.contains(backend.baseUrl() + "share/111111") && shared.contains("111111"));

        // delete one: the server no longer shares it
        assertEquals(200, httpStatus(backend.baseUrl() + "share/111111"));
        all(links, R.id.img_delete).get(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        waitFor(() -> "1".equals(text(links, R.id.txt_total_count)));
        assertEquals(404, httpStatus(backend.baseUrl() + "share/111111"));
        assertEquals(200, httpStatus(backend.baseUrl() + "share/222222"));

        // back on the list, the deleted link is an expired one: not shared; clearing the expired ones
        // empties that list, and a second clear shows the server's "nothing found"
        MyLinksActivity again = Robolectric.buildActivity(MyLinksActivity.class).setup().get();
        // A fresh My Links still counts 2 because the deleted link comes back, now as expired.
        waitFor(() -> "2".equals(text(again, R.id.txt_total_count)));
        // Position 2 is the spinner's third entry, and the expired text below shows that entry
        // lists expired links.
        choose(again, 2);
        assertEquals(context.getString(R.string.link_expired), ((TextView) all(again, R.id.txt_expire_time).get(0)).getText().toString());
        // Sending an expired row is refused with a toast.
        again.onSendClick(0);
        assertEquals(context.getString(R.string.cant_share_expired_link), ShadowToast.getTextOfLatestToast());
        shadowOf(again).clickMenuItem(R.id.clear_all_expired_links);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        waitFor(() -> "0".equals(text(again, R.id.txt_total_count)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_no_found).getVisibility());
        shadowOf(again).clickMenuItem(R.id.clear_all_expired_links);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        // A second clear with no expired links left ends on the server's "No link found" message.
        waitFor(() -> "No link found".equals(ShadowToast.getTextOfLatestToast()));

        // clear all active links
        shadowOf(links).clickMenuItem(R.id.clear_all_active_links);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        waitFor(() -> "0".equals(text(links, R.id.txt_total_count)));
        assertEquals(View.VISIBLE, links.findViewById(R.id.tv_no_found).getVisibility());
        assertEquals(404, httpStatus(backend.baseUrl() + "share/222222"));
    }

    @Test
    public void editProfileSavesNameAndGalleryPhotoShownOnDashboard() throws Exception {
        // A user id is set directly, since without one the edit button sends the user to log in
        // instead.
        prefs.setUserId("1000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = png(new File(Environment.getExternalStorageDirectory(), "me.png"), 300, 300);
        // The provider registered for the "media" authority answers the picked gallery URI with
        // the path of the PNG just written.
        ShadowContentResolver.registerProviderInternal("media", new GalleryProvider(picture.getAbsolutePath()));

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.iv_drawable_edit).performClick();
        // The dashboard starts editing for a result, and the same intent is later handed back to
        // it with result code 101.
        Intent toEdit = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, toEdit).setup().get();

        ((EditText) edit.findViewById(R.id.edit_username)).setText("Carol");
        edit.findViewById(R.id.img_edit_gallery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_gallery).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(edit.isFinishing());

        assertEquals("Carol", prefs.getUserName());
        // Saving stores the picture both in ProfileDB and where the share library reads the
        // profile bitmap.
        assertNotNull(new ProfileDB(context).getProfileBitmap());
        assertNotNull(com.evdadex.share.util.Utils.getUserProfileBitmap(context));
        // Result code 101 makes the dashboard reload and show the new name.
        shadowOf(dashboard).receiveResult(toEdit, 101, null);
        assertEquals("Carol", text(dashboard, R.id.user_name));
        // The image path is longer than one character, unlike the one-character avatar values the
        // other tests store.
        assertTrue(prefs.getImagePath().length() > 1);
    }

    @Test
    public void profileSetupOnFirstStartOnlyAndFromTheProfileRow() {
        // With profile setup marked undone, the dashboard opens ProfileActivityNew on its own.
        prefs.setProfileSetup(false);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ProfileActivityNew setup = next(dashboard, ProfileActivityNew.class);
        ((EditText) setup.findViewById(R.id.profile_new_name)).setText("Dave");
        setup.findViewById(R.id.profile_new_avatar_3).performClick();
        setup.findViewById(R.id.profile_new_save).performClick();
        assertTrue(setup.isFinishing());
        assertTrue(prefs.isProfileSetup());
        // Choosing the third avatar stores "3" as the image path in the share library's
        // AppPreference, together with the name.
        assertEquals("3", com.evdadex.share.util.AppPreference.getInstance(context).getUserImagePath());
        assertEquals("Dave", com.evdadex.share.util.AppPreference.getInstance(context).getUserName());

        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Once setup is done, a new dashboard starts nothing by itself, and the profile row opens
        // setup only when tapped.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("Dave", text(again, R.id.user_name));
        again.findViewById(R.id.ll_profile).performClick();
        assertEquals(ProfileActivityNew.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void historyOfBothStoresResendDeleteAndClear() throws Exception {
        // One received file is saved as a transfer record with state 1 in the lorvirel store.
        File received = file("ShareFiles/photo.jpg", 2048);
        MediaDownloadUpdate download = new MediaDownloadUpdate();
        download.setMediaPath(received.getAbsolutePath());
        com.lorvirel.sharefiles.utils.Utils.saveTransferRecord(context, new ArrayList<>(Arrays.asList(download)), 1);
        File sent = file("song.mp3", 1024);
        // with the contacts file it sent, since cleared from the cache
        File contactsGone = new File(context.getCacheDir(), "Contacts_1.vcf");
        // One sent entry for Bob goes into the share library's store, listing the song and a
        // contacts file that no longer exists.
        com.evdadex.share.util.Utils.saveTransferHistory(context, true, "Bob", "t1", 1024 * 100, Arrays.asList(sent.getAbsolutePath(), contactsGone.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.rl_history).performClick();
        TransferHistoryActivity history = next(dashboard, TransferHistoryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, history.getHistoryList().size());
        assertEquals(2, all(history, R.id.txt_date).size());
        // 3072 is the 2048-byte received photo plus the 1024-byte song.
        assertEquals(context.getString(R.string.total_size_transferred, FileUtils.formatSize(3072)), text(history, R.id.txt_total_history_size));

        all(history, R.id.txt_resend).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Resend opens a DialogFragment tagged "fragment_edit_name", whose summary counts the
        // items to send.
        DialogFragment dialog = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertNotNull(dialog);
        assertTrue(((TextView) dialog.getDialog().findViewById(R.id.share_dialog_summary)).getText().toString().startsWith("1 item"));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // delete the received-by-code entry (lorvirel store)
        int byCode = history.getHistoryList().get(0).getState() == 1 ? 0 : 1;
        all(history, R.id.img_delete).get(byCode).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, history.getHistoryList().size());
        assertEquals(context.getString(R.string.total_size_transferred, FileUtils.formatSize(1024)), text(history, R.id.txt_total_history_size));
        // Deleting that row empties the lorvirel store, while the share library's store keeps
        // Bob's entry.
        assertEquals(0, Prefs.getDeviceTransferInfoList(context).size());
        assertEquals(1, com.evdadex.share.util.Prefs.getDeviceTransferInfoList(context).size());
        // resending what was sent to Bob, whose contacts file is gone, offers the song
        all(history, R.id.txt_resend).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertTrue(((TextView) dialog.getDialog().findViewById(R.id.share_dialog_summary)).getText().toString().startsWith("1 item"));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // Clear empties both stores and shows the no-history text.
        history.findViewById(R.id.txt_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, history.findViewById(R.id.txt_no_history_data).getVisibility());
        assertEquals(0, Prefs.getDeviceTransferInfoList(context).size());
        assertEquals(0, com.evdadex.share.util.Prefs.getDeviceTransferInfoList(context).size());

        // an app received by code (a plain path, not in "/Apps") opens the resend dialog like the rest
        download.setMediaPath(file("ShareFiles/game.apk", 2048).getAbsolutePath());
        com.lorvirel.sharefiles.utils.Utils.saveTransferRecord(context, new ArrayList<>(Arrays.asList(download)), 1);
        dashboard.findViewById(R.id.rl_history).performClick();
        TransferHistoryActivity later = next(dashboard, TransferHistoryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        all(later, R.id.txt_resend).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragment) later.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertEquals(context.getString(R.string.resend), ((TextView) dialog.getDialog().findViewById(R.id.share_dialog_title)).getText().toString());
        dialog.dismiss();

        // an installed app sent nearby goes again as the picker's "app:" entry, the form the sender reads
        String apk = new File(context.getFilesDir(), "base.apk").getPath();
        // The entry follows the picker's "app:" form: name, APK path, package name, then 2048.
        com.evdadex.share.util.Utils.saveTransferHistory(context, true, "Bob", "t2", 2048 * 100,
                Arrays.asList("/app:Game:" + apk + ":org.example.game:2048"));
        dashboard.findViewById(R.id.rl_history).performClick();
        later = next(dashboard, TransferHistoryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Selects Bob's new row: the row other than the state-1 record.
        all(later, R.id.txt_resend).get(later.getHistoryList().get(0).getState() == 1 ? 1 : 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragment) later.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        dialog.getDialog().findViewById(R.id.share_dialog_send_nearby).performClick();
        // Sending nearby passes one File whose path drops the leading slash and the trailing
        // ":2048", so it ends at the package name.
        assertEquals(Arrays.asList(new File("app:Game:" + apk + ":org.example.game")),
                shadowOf(later).getNextStartedActivity().getSerializableExtra(com.evdadex.share.util.AppConstant.fileFolder));
    }

    @Test
    public void receiveTutorialShowsItsPagesAndButtonsWork() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The receive button opens a dialog whose tutorial link leads to TutorialsActivity.
        dashboard.findViewById(R.id.btn_receive).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_receive_tutorial).performClick();
        TutorialsActivity tutorials = next(dashboard, TutorialsActivity.class);
        ViewPager pager = tutorials.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        String[] titles = context.getResources().getStringArray(R.array.ld_main_text);
        // The receive tutorial has 3 pages, and its first title is entry 3 of ld_main_text, so its
        // pages start at the array's fourth entry.
        assertEquals(titles[3], ((TextView) all(tutorials, R.id.txt_title).get(0)).getText().toString());
        tutorials.findViewById(R.id.btn_next).performClick();
        tutorials.findViewById(R.id.btn_next).performClick();
        // Two taps on next reach the last page, index 2, without finishing; a third tap finishes
        // the activity.
        assertEquals(2, pager.getCurrentItem());
        assertFalse(tutorials.isFinishing());
        tutorials.findViewById(R.id.btn_next).performClick();
        assertTrue(tutorials.isFinishing());
    }

    /**
     * Opens the filter dialog, taps the child at the given position in layout_container, then
     * confirms with txt_ok.
     */
    private static void choose(MyLinksActivity links, int position) {
        links.findViewById(R.id.txt_spinner).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.layout_container)).getChildAt(position).performClick();
        dialog.findViewById(R.id.txt_ok).performClick();
    }
}
