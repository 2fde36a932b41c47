/*
 * Before each test, resets both AppPreference singletons and seeds a profile, starts BackendServer
 * in a temporary folder, and swaps ApiClient's Retrofit for one whose callbacks run on the main
 * looper. It also routes AsyncTask work so that Facebook Graph tasks are held in graphCalls while
 * every other task runs at once. After each test it stops the server and restores the saved
 * Retrofit. The static helpers drive screens: waitFor pumps the main looper until a condition
 * holds, the answer methods deliver login results to LoginActivity, and upload runs FileUploader
 * to its end.
 */
package com.lorvirel.sharefiles.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.Retrofit.ApiClient;
import com.lorvirel.sharefiles.preference.AppPreference;
import com.lorvirel.sharefiles.retrofit.FileUploader;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import retrofit2.Retrofit;
import server.BackendServer;

/** Set-up and steps shared by the Account* tests: the stand-in server, fresh preferences, the served SDKs. */
public abstract class AccountTestBase {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so every test's
     * backend starts from an empty directory.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    BackendServer backend;
    Context context;
    AppPreference prefs;
    /**
     * The Retrofit that ApiClient held before setUp swapped it; tearDown hands it back to
     * mainThreadCallbacks to restore it.
     */
    Retrofit retrofit;
    /** The Facebook SDK's Graph requests: none goes out, a test answers them as Facebook's server would. */
    final List<GraphRequest> graphCalls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each AsyncTask's FutureTask reaches this lambda instead of a thread pool. A
        // GraphRequestAsyncTask is never run and only its requests are recorded; any other task
        // runs at once on the calling thread, so its background work is done before execute
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(future -> {
            // AsyncTask hands its executor a FutureTask whose worker belongs to the task
            Object task = ReflectionHelpers.getField(ReflectionHelpers.getField(future, "callable"), "this$0");
            if (task instanceof GraphRequestAsyncTask) {
                // The batch is a list of GraphRequest, so addAll appends its requests in order;
                // graphCall later takes the last one with a given path.
                graphCalls.addAll((GraphRequestBatch) ReflectionHelpers.callInstanceMethod(task, "getRequests"));
            } else {
                future.run();
            }
        });
        // Both singletons are cleared so that getInstance below builds preferences on this test's
        // application rather than handing back an instance made for an earlier test.
        AppPreference.instance = null;
        com.evdadex.share.util.AppPreference.instance = null;
        context = RuntimeEnvironment.getApplication();
        prefs = AppPreference.getInstance(context);
        // Seeds the profile: user name Alice, image path "1" and the set-up flag on, with the user
        // id set to an empty string.
        prefs.setUserId("");
        prefs.setUserName("Alice");
        prefs.setImagePath("1");
        prefs.setProfileSetup(true);
        // The port comes from the backend.port system property; when that property is not set,
        // Integer.getInteger passes null and the outcome is left to BackendServer.start.
        backend = BackendServer.start(temp.newFolder("backend"), Integer.getInteger("backend.port"));
        // Passing null builds and installs the main-thread Retrofit and returns the original,
        // which is kept for tearDown.
        retrofit = mainThreadCallbacks(null);
        servedSdksAsOnADevice(context);
    }

    @After
    public void tearDown() throws Exception {
        // The server is stopped before the original Retrofit is written back; a non-null argument
        // makes mainThreadCallbacks restore it instead of building another.
        backend.stop();
        mainThreadCallbacks(retrofit);
    }

    /**
     * On a device Retrofit answers on the main thread; under the JVM (no "Dalvik" vm name) it answers on OkHttp's
     * thread. Gives ApiClient's Retrofit the main-thread executor (restore: pass the returned original back).
     */
    static Retrofit mainThreadCallbacks(Retrofit original) throws Exception {
        // A static field of ApiClient (it is set with a null target), reached by reflection;
        // setAccessible lets it be written whatever its declared access.
        Field field = ApiClient.class.getDeclaredField("retrofitClient");
        field.setAccessible(true);
        // Read before the field is written, so current is the client ApiClient hands out at this
        // moment, and it is what the method returns.
        Retrofit current = ApiClient.INSTANCE.getClient();
        // With a null argument, a copy of current is built whose callbackExecutor posts each
        // callback to a Handler on the main looper. A response callback then runs only when the
        // test idles that looper, as waitFor does. With a Retrofit given, that Retrofit is written
        // back as it is.
        field.set(null, original != null ? original
                : current.newBuilder().callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r)).build());
        return current;
    }

    static void waitFor(BooleanSupplier condition) {
        // The deadline is 10000 ms from the call. The condition is checked before any idling, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails the test with "timed out" once a pass begins after the deadline with the
            // condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs whatever was posted to the main looper, such as Retrofit callbacks. The
            // 20 ms sleep then gives the server and network threads time before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // waitFor declares no checked exceptions, so an interrupt is rethrown wrapped in a
                // RuntimeException.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * What Android does at the app's start and Robolectric skips: the Play services version as the merged manifest holds it, and the
     * manifest's providers created (Picasso's, the Facebook SDK's init). The SDK's own background work goes to an executor that never
     * runs it, and its Graph requests wait in graphCalls, so nothing leaves 127.0.0.1.
     */
    static void servedSdksAsOnADevice(Context context) {
        // This is Robolectric's mutable package info for this app; editing its ApplicationInfo
        // changes the meta-data the package manager reports.
        ApplicationInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        // The manifest may give no meta-data, which leaves the field null; a new Bundle keeps
        // putInt from failing.
        info.metaData = info.metaData == null ? new Bundle() : info.metaData;
        info.metaData.putInt("com.google.android.gms.version", 12451000);
        // Creates the provider under this authority and runs its onCreate, as Android does at app
        // start for a provider declared in the manifest.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lorvirel.sharefiles.com.squareup.picasso");
        // This executor drops every task. It is set before the Facebook init provider is created
        // so that work scheduled during that init also goes nowhere.
        FacebookSdk.setExecutor(task -> { });
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.lorvirel.sharefiles.FacebookInitProvider");
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the oldest started intent not yet taken. If nothing was started, intent is null
        // and getComponent throws, which fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The target is built with the started intent itself so that it receives its extras; setup
        // then drives it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The views with this id, lists laid out on a tall screen so every row is bound. */
    static List<View> all(Activity activity, int id) {
        View root = activity.getWindow().getDecorView();
        // Exact measure specs force the decor view to 1080 by 4000 pixels. After layout, lists
        // bind a row for every item that fits in 4000 pixels; rows past that stay unbound and are
        // not found.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        List<View> out = new ArrayList<>();
        // collect visits views depth first, a parent before its children, so the result follows
        // the order of the view tree.
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<View> out) {
        // A match is added and its children are still searched, so nested views that share the id
        // are all returned.
        if (view.getId() == id) {
            out.add(view);
        }
        // The instanceof test sits in the loop condition, so for a plain View the loop runs zero
        // times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    static String text(Activity activity, int id) {
        // A missing id throws a NullPointerException, and a view that is not a TextView throws a
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static File file(String name, int size) throws IOException {
        // The name may contain folders, as in "Work/notes.txt". mkdirs creates any that are
        // missing, and its result is ignored, so folders that already exist are fine.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes size zero bytes over any earlier content; a size of 0 leaves an empty file.
            out.write(new byte[size]);
        }
        return file;
    }

    static File png(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of width by height replaces the file's content as a PNG, and PNG
            // ignores the quality value. The same File is returned, so png(file("p.png", 0), 10,
            // 10) writes a 10 by 10 image.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The latest Graph request for this path. */
    GraphRequest graphCall(String path) {
        GraphRequest found = null;
        for (GraphRequest call : graphCalls) {
            // found is overwritten on each match, so the last match wins. For requests to "me",
            // "me/picture" and "me" it returns the third; with no match, or an empty list, it
            // returns null.
            found = path.equals(call.getGraphPath()) ? call : found;
        }
        return found;
    }

    /**
     * Facebook's login screen (FacebookActivity, started for its result) answers: cancelled, or a token that grants what
     * was asked, as its LoginFragment does. Robolectric keeps one list of started activities for all of them.
     */
    static void answerFacebookLogin(LoginActivity login, boolean granted) {
        // The list is cleared first so that the started activity read below is the one this click
        // starts, not one left by earlier steps.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        login.findViewById(R.id.btn_facebook).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        Intent answer = null;
        if (granted) {
            // The login request is read back from the launch intent, so the token result below
            // refers to that same request.
            Object request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            // The token grants email and public_profile to user "fb-9" for the app id the SDK is
            // configured with.
            AccessToken token = new AccessToken("token-1", FacebookSdk.getApplicationId(), "fb-9", Arrays.asList("email", "public_profile"),
                    null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
            // LoginClient$Result is loaded by name through LoginActivity's class loader, and its
            // static createTokenResult is called with the request and the token.
            Object result = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(LoginActivity.class.getClassLoader(),
                    "com.facebook.login.LoginClient$Result"), "createTokenResult",
                    ClassParameter.from(request.getClass(), request), ClassParameter.from(AccessToken.class, token));
            answer = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result);
        }
        // Delivers the outcome for the started intent: RESULT_OK with the token intent when
        // granted, and RESULT_CANCELED with null data otherwise.
        shadowOf(login).receiveResult(started.intent, granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
    }

    /** Google's sign-in screen answers the account, as SignInHubActivity does. */
    static void answerGoogleSignIn(LoginActivity login, String email, String name) throws Exception {
        login.findViewById(R.id.btn_google).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // The activity's own client is saved, and ConnectedGoogleClient takes its place only while
        // the result is delivered; it is put back afterwards. Calls that LoginActivity makes on
        // the client while handling the result therefore reach a connected client.
        GoogleApiClient client = login.getGoogleApiClient();
        login.setGoogleApiClient(new ConnectedGoogleClient(login));
        // email and name are spliced into the JSON unescaped, so they must not contain quotes or
        // backslashes; the account also carries the id "g1" and the email and profile scopes.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g1\",\"email\":\"" + email
                + "\",\"displayName\":\"" + name + "\",\"expirationTime\":\"9999999999\",\"obfuscatedIdentifier\":\"g1\","
                + "\"grantedScopes\":[\"email\",\"profile\"]}");
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        login.setGoogleApiClient(client);
    }

    static int httpStatus(String url) throws IOException {
        // Opens a plain connection with the default GET method and returns the status code the
        // server sends.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    static void upload(Context context, File file, String code) {
        // done stays 0 while the upload runs, then becomes 1 on success, 2 on error or 3 on
        // cancel. It is an AtomicInteger because the callbacks may come from a thread other than
        // the test's.
        AtomicInteger done = new AtomicInteger();
        FileUploader uploader = new FileUploader();
        uploader.callback = new FileUploader.FileUploaderCallback() {
            // onProgress and onRetry leave done at 0, so waiting continues through progress
            // reports and retries.
            public void onProgress(long deltaBytes, long totalBytes) { }
            public void onSuccess(String message) { done.set(1); }
            public void onRetry() { }
            public void onError() { done.set(2); }
            public void onCancelled() { done.set(3); }
        };
        uploader.upload(file, context, code, false);
        // waitFor idles the main looper between checks, so callbacks posted there are delivered;
        // ten seconds without an outcome fails the test.
        waitFor(() -> done.get() != 0);
        // Any outcome other than success fails here; an error, for example, reads as expected 1
        // but was 2.
        assertEquals(1, done.get());
    }

    /** Play services' client as it is after a sign-in on a device: connected, it takes the sign-out call. */
    static class ConnectedGoogleClient extends GoogleApiClient {
        final Context context;

        ConnectedGoogleClient(Context context) {
            this.context = context;
        }

        @Override
        public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call) {
            return call;
        }

        @Override public Context getContext() { return context; }
        @Override public Looper getLooper() { return Looper.getMainLooper(); }
        /**
         * Reports a connection to every API, so code that checks the connection before making a
         * call goes ahead.
         */
        @Override public boolean isConnected() { return true; }
        @Override public boolean hasConnectedApi(Api<?> api) { return true; }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return ConnectionResult.RESULT_SUCCESS; }
        @Override public void connect() { }
        @Override public ConnectionResult blockingConnect() { return ConnectionResult.RESULT_SUCCESS; }
        @Override public ConnectionResult blockingConnect(long time, TimeUnit unit) { return ConnectionResult.RESULT_SUCCESS; }
        @Override public void disconnect() { }
        @Override public void reconnect() { }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { return null; }
        @Override public void stopAutoManage(FragmentActivity activity) { }
        @Override public boolean isConnecting() { return false; }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) { return false; }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return false; }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
    }

    /** The gallery's MediaStore rows: _ID and DATA (the picture's path). */
    public static class GalleryProvider extends ContentProvider {
        final String path;

        /**
         * The only constructor takes a path, so a test creates and attaches this provider itself.
         */
        GalleryProvider(String path) {
            this.path = path;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri, projection, selection and sort are all ignored. Each query returns one row
            // with _ID 7 and the path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{7, path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes change nothing: insert returns null, and delete and update report 0 rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
