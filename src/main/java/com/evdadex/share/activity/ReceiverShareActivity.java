/*
 * Runs the receiving side of a file share: it brings up a Wi-Fi hotspot, scans for devices that
 * join it, opens a DeviceConnection to each one, and hands the transfer to a ReceiverShareFragment
 * once a sender sends its file list. Below Android O the hotspot is switched by background tasks
 * through WifiApManager, sometimes after a mobile-data warning. On O and above a local-only
 * hotspot is reserved once location settings are ready, and its SSID and password are shown as
 * text and as a QR code. Connections report through the handler, and handleMessage dispatches on
 * the bundle's "TYPE". A two-minute countdown gives up if no sender appears, and stopHotspot,
 * releaseResources and clearFields tear everything down in that order.
 */
package com.evdadex.share.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.evdadex.R;
import com.evdadex.share.connection.ClientScanResult;
import com.evdadex.share.connection.DeviceConnection;
import com.evdadex.share.connection.ReceivingThread;
import com.evdadex.share.fragments.ReceiverShareFragment;
import com.evdadex.share.interfaces.DialogActionListner;
import com.evdadex.share.interfaces.OnLocationListener;
import com.evdadex.share.models.FileData;
import com.evdadex.share.util.AppPreference;
import com.evdadex.share.util.FinishScanListener;
import com.evdadex.share.util.Prefs;
import com.evdadex.share.util.Utils;
import com.evdadex.share.util.WifiApManager;
import com.evdadex.share.views.RippleView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReceiverShareActivity extends BaseActivity implements OnLocationListener {

    /**
     * Created lazily, in startHotspot below O or in onLocationSettingsReady on O and above, and
     * nulled by releaseResources.
     */
    private WifiApManager wifiApManager;
    /**
     * One-shot two-minute timer. It is null whenever no timer is pending, and startCountdown
     * relies on that to decide whether to build a new one.
     */
    private CountDownTimer countDownTimer;
    /**
     * The connection to the sender whose file list is being shown, chosen by IP in
     * showTransferList. onBackPressed and confirmCancelTransfer use it.
     */
    private DeviceConnection deviceConnection;
    private ReceiverShareFragment receiverFragment;
    /**
     * Sender details keyed by IP, filled from DEVICE_INFO messages; showTransferList looks up the
     * device name and picture here.
     */
    private Map<String, ClientScanResult> clientScanResults;
    /**
     * Mobile-data warning shown below O. It is non-null only while showing, which lets onRestart
     * dismiss it and start the hotspot.
     */
    private AlertDialog dataDialog;
    /**
     * IPs that already got a connection during scanning, so repeated scan results for one device
     * open only one connection.
     */
    private Set<String> connectedIps;
    /**
     * Keeps startClientScan from starting a second scan while one is running; onScanFinished
     * clears it.
     */
    private boolean scanStarted;
    private TextView statusText;
    private TextView profileNameText;
    private RippleView rippleView;
    private ImageView centerImage;
    private Toolbar toolbar;
    /**
     * Set by the first DEVICE_INFO message. It stays set, which ends the rescan loop and makes
     * later scan results be ignored.
     */
    private boolean deviceInfoReceived;
    /**
     * Receives messages from every DeviceConnection. A null handler marks the activity as torn
     * down, which also ends client scanning.
     */
    private Handler handler;
    /**
     * File list read in startListTransfer; the fragment gets it through getTransferFiles.
     */
    private List<FileData> transferFiles;
    private View oreoHotspotLayout;
    private boolean hotspotDisabled = false;
    /**
     * Prevents a second retry dialog when the hotspot fails more than once before the user
     * answers; both dialog buttons clear it.
     */
    private boolean hotspotFailed;
    /**
     * One connection per IP found by the scan, keyed by IP so removeDevice and showTransferList
     * can find it.
     */
    private Map<String, DeviceConnection> deviceConnections;
    /**
     * Local-only hotspot on O and above. Non-null means the hotspot is up; closeHotspotReservation
     * closes it and nulls it on the UI thread.
     */
    private WifiManager.LocalOnlyHotspotReservation hotspotReservation;
    private ImageView iv_back;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_share);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        iv_back = (ImageView) findViewById(R.id.tv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Views must be bound before loadUserProfile writes the picture and name into them.
        bindViews();
        loadUserProfile();

        checkDataUsageAndStart();
    }

    /**
     * Nulling the timer after cancelling lets a later startCountdown create a fresh one.
     */
    private void cancelCountdownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    /**
     * Nulling handler also stops the client scan loop, because startClientScan, onClientFound and
     * onScanFinished all check handler first. Every connection in deviceConnections is torn down
     * here, as well as the one chosen in showTransferList.
     */
    private void releaseResources() {
        if (wifiApManager != null) {
            // Below O the manager registers a receiver for AP state, and it has to be unregistered
            // before the manager is dropped.
            wifiApManager.unregisterApReceiver(this);
        }

        if (deviceConnection != null) {
            deviceConnection.tearDown();
        }

        if (deviceConnections != null) {
            for (DeviceConnection connection : deviceConnections.values()) {
                // The chosen connection was torn down just above, so it is skipped here to avoid
                // tearing it down twice.
                if (connection != deviceConnection) {
                    connection.tearDown();
                }
            }
            deviceConnections.clear();
        }

        handler = null;
        wifiApManager = null;
        deviceConnection = null;
    }

    @Override
    public void onDestroy() {
        // stopHotspot reads wifiApManager and the views, so it has to run before clearFields nulls
        // them. Below O, the disable task finishes later, so it releases resources and clears
        // the fields itself.
        super.onDestroy();
        stopHotspot();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            clearFields();
        }
    }

    /**
     * Stops the countdown and the ripple animation, then on O and above closes the reservation and
     * releases everything at once. Below O it passes the manager to DisableWiFiAsyncTask, which
     * releases resources only after the AP is off. closeActivity and onDestroy both call it, so it
     * can run twice; every step checks for null views and managers.
     */
    public void stopHotspot() {
        cancelCountdownTimer();
        if (statusText != null) {
            statusText.setText(getString(R.string.disabling_hotspot));
        }
        if (rippleView != null) {
            rippleView.stopRipple();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            closeHotspotReservation();
            releaseResources();
        } else {
            // THREAD_POOL_EXECUTOR runs the task alongside the other AsyncTasks here instead of
            // queuing it on the default serial executor.
            new DisableWiFiAsyncTask(wifiApManager, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    public List<FileData> getTransferFiles() {
        return transferFiles;
    }


    private void bindViews() {
        rippleView = findViewById(R.id.rippleView_receiver);
        centerImage = findViewById(R.id.centerImage);
        statusText = findViewById(R.id.tv_text);
        profileNameText = findViewById(R.id.tv_profile_name);
        oreoHotspotLayout = findViewById(R.id.rl_oreo_hotspot);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // The user may return from the data settings screen. If the warning is still up and mobile
        // data is now off, the dialog is dropped and the hotspot is started without another tap.
        if (dataDialog != null && !Utils.isMobileDataConnected(this)) {
            dataDialog.dismiss();
            dataDialog = null;
            startHotspot();
        }
    }

    private void startHotspot() {
        // The handler is created only once, so a retry through startHotspot keeps messages going
        // to the same handler.
        if (handler == null) {
            handler = new MyHandler(this);
        }

        centerImage.setVisibility(View.VISIBLE);
        profileNameText.setVisibility(View.VISIBLE);
        rippleView.setVisibility(View.VISIBLE);
        oreoHotspotLayout.setVisibility(View.GONE);
        rippleView.startRipple();
        // A placeholder name is shown until onHotspotReady rewrites this line with the real SSID.
        statusText.setText(getString(R.string.creating_hotspot) + "SHAREAall_app)");

        // On O and above the hotspot is not started here. onLocationSettingsReady creates it, and
        // onLocationSettingsDeclined closes the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setLocationListener(this);
        } else {
            if (wifiApManager == null) {
                wifiApManager = new WifiApManager(this);
            }

            // onPostExecute reports the outcome: onHotspotReady on success, appendHotspotFailure
            // otherwise.
            new EnableWiFiAsyncTask(wifiApManager, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Runs when the sender cancels. While a transfer is still incomplete, an alert is shown and
     * both of its buttons close the activity. With no fragment or a completed transfer, only a
     * toast appears and the activity stays open.
     */
    public void confirmCancelReceive() {
        if (receiverFragment != null && !receiverFragment.isCompleted()) {
            showAlertDialog(R.string.canceled_receiver_msg, android.R.string.ok, new DialogActionListner() {
                @Override
                public void onAccept() {
                    closeActivity();
                }

                @Override
                public void onCancel() {
                    closeActivity();
                }
            });
        } else {
            showToastResource(R.string.canceled_receiver_msg);
        }
    }

    private void confirmCancelTransfer() {
        // Reached only from onBackPressed, and only when deviceConnection is non-null and still
        // connected.
        showConfirmDialog(R.string.cancel_transfer, R.string.yes, R.string.no, new DialogActionListner() {
            @Override
            public void onAccept() {
                Bundle data = new Bundle();
                data.putString("TYPE", "FILE_TRANSFER_CANCELED");
                // A false SENDER_CANCEL tells the sender that the receiver ended the transfer.
                data.putBoolean("SENDER_CANCEL", false);
                deviceConnection.sendToClient(data);

                closeActivity();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Holds the activity strongly and passes each message to the activity's handleMessage. It runs
     * on the looper of the thread that created it in startHotspot.
     */
    private static class MyHandler extends Handler {

        private ReceiverShareActivity activity;

        MyHandler(ReceiverShareActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            activity.handleMessage(msg);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void handleHotspotFailureOreo() {
        // wifiApManager is set in onLocationSettingsReady before turnOnHotspotOreo runs, so it exists on
        // this path.
        appendHotspotFailure();
        closeHotspotReservation();
        wifiApManager.stopTethering();
    }

    /**
     * Used on both API levels. It appends to the status text instead of replacing it, so the
     * "creating" line stays visible above the failure.
     */
    private void appendHotspotFailure() {
        statusText.append(getString(R.string.hotspot_failure));
        rippleView.stopRipple();
    }


    /**
     * Runs when the system stops the hotspot while a reservation is still held. stopHotspot runs
     * first so the timer and resources are released before the user picks Restart, which recreates
     * the activity, or cancel, which goes back.
     */
    private void showHotspotDisabledDialog() {
        if (hotspotDisabled) return;
        stopHotspot();
        showAlertDialog(R.string.disable_hotspot, R.string.restart, new DialogActionListner() {
            @Override
            public void onAccept() {
                recreate();
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
    }

    /**
     * Reads the system-generated SSID and pre-shared key from the reservation, updates the status
     * and starts scanning through onHotspotReady, then shows the credentials. Its only caller is
     * onStarted, which sets hotspotReservation just before the call.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void showHotspotInfo() {
        final String ssid;
        final String password;
        WifiConfiguration conf = hotspotReservation.getWifiConfiguration();
        ssid = conf.SSID;
        password = conf.preSharedKey;
        onHotspotReady(ssid);
        showHotSpotBarCode(ssid, password);
    }

    @Override
    public void onLocationSettingsDeclined() {
        closeActivity();
    }

    /**
     * The tick interval equals the total of 120000 ms, so the only event that matters is onFinish,
     * two minutes after start. showTransferList and stopHotspot cancel the timer. An existing
     * timer is never restarted.
     */
    private void startCountdown() {
        if (hotspotDisabled) return;
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(120000L, 120000L) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    showAlertDialog(R.string.sender_device_not_found, R.string.retry, new DialogActionListner() {
                        @Override
                        public void onAccept() {
                            recreate();
                        }

                        @Override
                        public void onCancel() {
                            closeActivity();
                        }
                    });
                    // The hotspot is stopped while the dialog is up; Retry recreates the activity
                    // from scratch and cancel closes it.
                    stopHotspot();
                }
            };
            countDownTimer.start();
        }
    }


    /**
     * The picture loads off the main thread, while the name is set at once; an empty stored name
     * leaves the layout's text in place.
     */
    private void loadUserProfile() {
        new SetUserImageAsyncTask(centerImage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        String userName = AppPreference.getInstance(this).getUserName();
        if (!TextUtils.isEmpty(userName)) {
            profileNameText.setText(userName);
        }
    }

    private void createDeviceConnection(String ipAddress) {
        Log.e("ReceiverShareActivity", "Hello Error in callReceiverService " + ipAddress);

        // showHotSpotBarCode stores the SSID in the name view's tag, so on O and above the name
        // sent becomes name + "OREO" + SSID. For example, "Ann" with SSID "Net1" gives
        // "AnnOREONet1". An empty or null tag sends the name alone.
        String userName = profileNameText.getText().toString();
        String picture = (String) profileNameText.getTag();
        if (!TextUtils.isEmpty(picture)) {
            userName = userName + "OREO" + picture;
        }

        DeviceConnection deviceConnection = new DeviceConnection(handler);
        deviceConnection.setUserName(userName);
        // The thumbnail comes from the profile picture that SetUserImageAsyncTask placed in
        // centerImage.
        deviceConnection.setThumbnail(((BitmapDrawable) centerImage.getDrawable()).getBitmap());
        deviceConnection.connectToServer(ipAddress);
        if (deviceConnections == null) {
            deviceConnections = new HashMap<>();
        }
        // connectedIps keeps a single IP from being connected twice, so each key gets a single
        // put.
        deviceConnections.put(ipAddress, deviceConnection);
    }

    /**
     * Dispatches on the bundle's "TYPE". Messages without a bundle or a type are dropped, and
     * unknown types do nothing.
     */
    private void handleMessage(Message msg) {
        Log.d("ReceiverShareActivity", "Hello in handleMessage");
        Bundle data = msg.getData();
        if (data == null) {
            return;
        }

        String type = data.getString("TYPE");
        if (type == null) {
            return;
        }

        Log.d("ReceiverShareActivity", "Hello in handleMessage type = " + type + "  " + receiverFragment);
        if (type.equals("FILE_TRANSFER_PROGRESS")) {
            // Progress can arrive before any LIST_TRANSFER has been handled, so the list is
            // rebuilt from the last list bundle ReceivingThread kept.
            if (receiverFragment == null) {
                startListTransfer(ReceivingThread.getLastListBundle());
            }
            // This is checked again because startListTransfer can return without creating the
            // fragment.
            if (receiverFragment != null) {
                receiverFragment.onUpdateTransferList(data);
            }
        } else if (type.equals("FILE_TRANSFER_COMPLETE")) {
            if (receiverFragment != null) {
                receiverFragment.onFileTransferComplete(data);
            }
        } else if (type.equals("FILE_TRANSFER_CANCELED")) {
            confirmCancelReceive();
        } else if (type.equals("LIST_TRANSFER")) {
            startListTransfer(data);
        } else if (type.equals("DEVICE_DISCONNECTED")) {
            if (receiverFragment != null) {
                receiverFragment.setFinished(true);
            }
            String ip = data.getString("ip");
            Log.d("ReceiverShareActivity", "Hello handleMessage DEVICE_DISCONNECTED " + ip);
            removeDevice(ip);
        } else if (type.equals("DEVICE_INFO")) {
            // From here on the rescan loop stops and further scan results are ignored.
            deviceInfoReceived = true;
            ClientScanResult clientScanResult = new ClientScanResult();
            clientScanResult.setIp(data.getString("ip"));
            clientScanResult.setMac(data.getString("mac"));
            clientScanResult.setDevice(data.getString("name"));
            // The "pic" value is kept as the host name, and showTransferList passes it to the
            // fragment as the device address.
            clientScanResult.setHostName(data.getString("pic"));
            Log.d("ReceiverShareActivity", "Hello handleMessage  DEVICE_INFO = " + clientScanResult.getDevice());
            if (clientScanResults == null) {
                clientScanResults = new HashMap<>();
            }
            clientScanResults.put(clientScanResult.getIp(), clientScanResult);
        } else if (type.equals("DEVICE_LOW_MEMORY")) {
            showLowMemoryDialog();
        } else if (type.equals("ERROR")) {
            if (receiverFragment != null) {
                receiverFragment.setFinished(true);
            }
            // The hotspot is stopped before the sender's error text is shown, and both buttons
            // leave through onBackPressed.
            stopHotspot();
            showMessageDialog(data.getString("message"), getString(android.R.string.ok), new DialogActionListner() {
                @Override
                public void onAccept() {
                    onBackPressed();
                }

                @Override
                public void onCancel() {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Both buttons leave through onBackPressed, which still asks for confirmation when a transfer
     * is active.
     */
    private void showLowMemoryDialog() {
        showAlertDialog(R.string.low_memory, android.R.string.ok, new DialogActionListner() {
            @Override
            public void onAccept() {
                onBackPressed();
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
    }

    /**
     * Forgets the address in all three collections so that a rescan that is still running can
     * connect to it again. The connection itself is not torn down here.
     */
    private void removeDevice(String ip) {
        if (deviceConnections != null) {
            deviceConnections.remove(ip);
        }
        if (clientScanResults != null) {
            clientScanResults.remove(ip);
        }

        if (connectedIps != null) {
            connectedIps.remove(ip);
        }
    }

    /**
     * Runs on the UI thread, or at once if called there. Nulling the field after close keeps
     * onApDisabled from treating this app's own shutdown as the system disabling the hotspot.
     */
    private void closeHotspotReservation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hotspotReservation != null) {
                    hotspotReservation.close();
                }
                hotspotReservation = null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The activity leaves at once when there is no fragment or the transfer is done or
        // finished, or when no connection remains because resources were already released.
        if ((receiverFragment == null || receiverFragment.isCompleted() || receiverFragment.isFinished()) || deviceConnection == null || deviceConnection.isDisconnected()) {
            closeActivity();
        } else {
            confirmCancelTransfer();
        }
    }

    /**
     * A weak reference keeps the task from holding the activity. The manager is held until the
     * task ends. With no manager the result is false. The result is ignored, and releaseResources
     * runs either way while the activity is still reachable, then clearFields once it is destroyed.
     */
    private static class DisableWiFiAsyncTask extends AsyncTask<String, Void, Boolean> {

        private final WeakReference<ReceiverShareActivity> activity;
        private final WeakReference<WifiApManager> wifiApManager;
        private final WifiApManager heldManager;

        private DisableWiFiAsyncTask(WifiApManager wifiApManager, ReceiverShareActivity activity) {
            this.heldManager = wifiApManager;
            this.wifiApManager = new WeakReference<>(wifiApManager);
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(String... objects) {
            return wifiApManager.get() != null && wifiApManager.get().setApEnabled(false);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            ReceiverShareActivity receiverActivity = activity.get();
            if (receiverActivity != null) {
                receiverActivity.releaseResources();
                if (receiverActivity.isDestroyed()) {
                    receiverActivity.clearFields();
                }
            }
        }
    }

    /**
     * Below O: turns the AP on only when the manager still exists and reports an acceptable AP
     * state, and gives false otherwise. A collected activity gets no callback.
     */
    private static class EnableWiFiAsyncTask extends AsyncTask<String, Void, Boolean> {

        private final WeakReference<ReceiverShareActivity> activity;
        private final WeakReference<WifiApManager> wifiApManager;

        private EnableWiFiAsyncTask(WifiApManager wifiApManager, ReceiverShareActivity activity) {
            this.wifiApManager = new WeakReference<>(wifiApManager);
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(String... objects) {
            WifiApManager manager = wifiApManager.get();
            return manager != null && manager.isApStateOk() && manager.setApEnabled(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            ReceiverShareActivity receiverActivity = activity.get();
            if (receiverActivity == null) {
                return;
            }
            if (result) {
                // No reservation exists below O, so the fixed name is passed as the SSID.
                receiverActivity.onHotspotReady("SHAREAall_app");
            } else {
                receiverActivity.appendHotspotFailure();
            }
        }
    }

    /**
     * Loads the profile bitmap off the main thread, using the context passed to execute, and sets
     * it on the view, which is held by a weak reference.
     */
    private static class SetUserImageAsyncTask extends AsyncTask<Context, Void, Bitmap> {

        private final WeakReference<ImageView> imageView;

        @Override
        protected Bitmap doInBackground(Context... objects) {
            return Utils.getUserProfileBitmap(objects[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            imageView.get().setImageBitmap(bitmap);
        }

        private SetUserImageAsyncTask(ImageView imageView) {
            this.imageView = new WeakReference<>(imageView);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.e("ReceiverShareActivity", "Error in onTrimMemory " + level);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button takes the same path as back, so an active transfer asks for
        // confirmation first.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drops every view and state reference held by a destroyed activity. It runs after
     * releaseResources: from onDestroy on O and above, or from DisableWiFiAsyncTask below O.
     */
    private void clearFields() {
        statusText = null;
        profileNameText = null;
        centerImage = null;
        rippleView = null;
        dataDialog = null;
        handler = null;
        wifiApManager = null;
        countDownTimer = null;
        deviceConnection = null;
        receiverFragment = null;
        clientScanResults = null;
        connectedIps = null;
        deviceConnections = null;
        transferFiles = null;
        oreoHotspotLayout = null;

        System.gc();
        Runtime.getRuntime().gc();

    }

    /***
     * Starts the hotspot; below Android O it first asks the user to turn off mobile data.
     */
    private void checkDataUsageAndStart() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startHotspot();
        } else {
            // The preference is true once the user ticked "do not show again". The hotspot then
            // starts at once, and mobile data being on earns only a toast.
            if (Prefs.getBooleanPref(this, "TO_SHOW_DATA_DIALOG", false)) {
                startHotspot();
                if (Utils.isMobileDataConnected(this)) {
                    showToast("Please disable mobile data");
                }
            } else {
                if (!Utils.isMobileDataConnected(this)) {
                    startHotspot();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View customView = LayoutInflater.from(this).inflate(R.layout.dialog_data, null, false);
                    builder.setView(customView);
                    CheckBox doNotShowAgain = customView.findViewById(R.id.cb_do_not_show_again);
                    doNotShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The preference follows the checkbox on every change, so unticking it
                            // before leaving clears it again.
                            Prefs.saveBooleanPref(ReceiverShareActivity.this, "TO_SHOW_DATA_DIALOG", isChecked);
                        }
                    });
                    Button dialogThatsOkButton = customView.findViewById(R.id.btn_thats_ok);
                    Button dialogCloseDataButton = customView.findViewById(R.id.btn_close_data);

                    // Proceeds with mobile data left on.
                    dialogThatsOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dataDialog != null) {
                                dataDialog.dismiss();
                                dataDialog = null;
                            }
                            startHotspot();
                        }
                    });
                    dialogCloseDataButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tries the data usage settings screen first and falls back to the
                            // general settings screen if launching it throws. The dialog stays up,
                            // and onRestart starts the hotspot once the user returns with data
                            // off.
                            try {
                                final Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                startActivity(new Intent(Settings.ACTION_SETTINGS));
                            }
                        }
                    });
                    dataDialog = builder.create();
                    // Only the two buttons or onRestart can dismiss this dialog.
                    dataDialog.setCancelable(false);
                    dataDialog.setCanceledOnTouchOutside(false);
                    dataDialog.show();
                }
            }
        }
    }

    @Override
    public void closeActivity() {
        // The hotspot is stopped before the base class closes the activity; onDestroy calling
        // stopHotspot again is tolerated.
        stopHotspot();
        super.closeActivity();

    }

    @Override
    public void onLocationSettingsReady() {
        // The callback may arrive off the main thread, so creating the manager and reserving the
        // hotspot is moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wifiApManager == null) {
                    wifiApManager = new WifiApManager(ReceiverShareActivity.this);
                }
                turnOnHotspotOreo();
            }
        });
    }

    /**
     * Creating a hotspot for android O and above
     */
    private void turnOnHotspotOreo() {
        Log.d("ReceiverShareActivity", "Hello in turnOnHotspotOreo");
        // A repeated ready callback must not request a second reservation while one is held.
        if (hotspotReservation != null) {
            Log.d("ReceiverShareActivity", "Hello hot spot already created");
            return;
        }
        Log.d("ReceiverShareActivity", "Hello creating HotspotOreo");
        if (wifiApManager == null) {
            Log.e("ReceiverShareActivity", "Error in turnOnHotspotOreo");
            return;
        }
        // Callbacks are posted to a main-looper handler, so hotspotReservation and the views are
        // only touched on the main thread.
        wifiApManager.startLocalOnlyHotspot(new WifiApManager.OreoLocalOnlyHotspotCallback() {

            @Override
            public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                super.onStarted(reservation);
                hotspotReservation = reservation;
                showHotspotInfo();
            }

            @Override
            public void onStopped() {
                super.onStopped();
                Log.d("ReceiverShareActivity", "Hello onStopped");
            }

            @Override
            public void onApFailed() {
                // Every failure closes the reservation and stops tethering, but a new retry dialog
                // appears only when no earlier one is still waiting.
                handleHotspotFailureOreo();
                Log.d("ReceiverShareActivity", "Hello onFailed");
                if (hotspotFailed) {
                    return;
                }
                hotspotFailed = true;
                showAlertDialog(R.string.create_hotspot_error, R.string.retry, new DialogActionListner() {
                    @Override
                    public void onAccept() {
                        // Retry goes through startHotspot, which registers the location listener
                        // again and so leads back to this method.
                        hotspotFailed = false;
                        startHotspot();
                    }

                    @Override
                    public void onCancel() {
                        hotspotFailed = false;
                        onBackPressed();
                    }
                });
            }

            @Override
            public void onApDisabled() {
                super.onApDisabled();
                Log.d("ReceiverShareActivity", "Hello in onHotSpotDisabled");
                // A held reservation means the system stopped the hotspot. This app's own stops
                // null the reservation first, so they show no dialog.
                if (hotspotReservation != null) {
                    showHotspotDisabledDialog();
                }
            }

            @Override
            public void onFailed(int reason) {
                super.onFailed(reason);
                // Both failure callbacks end in the same handling.
                onApFailed();
            }
        }, new Handler(Looper.getMainLooper()));
    }

    /**
     * Both API levels meet here once the hotspot is up. A null SSID falls back to the fixed name,
     * the status line is rewritten, then scanning and the two-minute countdown start.
     */
    private void onHotspotReady(String ssid) {
        if (ssid == null) {
            ssid = "SHAREAall_app";
        }
        // statusText can already be null if clearFields ran before the hotspot came up.
        if (statusText != null) {
            statusText.setText(getString(R.string.creating_hotspot) + ssid + ")");
            statusText.append(getString(R.string.hotspot_created));
        }
        startClientScan();
        startCountdown();
    }

    /**
     * Scans repeatedly: each finished scan schedules the next one 10 ms later until a sender sends
     * DEVICE_INFO or the handler is nulled. scanStarted keeps the scans from overlapping.
     */
    private void startClientScan() {
        if (handler == null) return;
        if (scanStarted) return;
        scanStarted = true;
        wifiApManager.scanClients(true, new FinishScanListener() {

            @Override
            public void onClientFound(ClientScanResult clientScanResult) {
                // Results after teardown or after a sender has identified itself are ignored.
                if (handler != null && !deviceInfoReceived) {
                    if (connectedIps == null) {
                        connectedIps = new HashSet<>();
                    }
                    // Each IP is connected at most once, even though every rescan reports it
                    // again.
                    if (!connectedIps.contains(clientScanResult.getIp())) {
                        connectedIps.add(clientScanResult.getIp());
                        createDeviceConnection(clientScanResult.getIp());
                    }
                }
            }

            @Override
            public void onScanFinished() {
                scanStarted = false;
                // keep scanning until a sender has introduced itself
                if (handler != null && !deviceInfoReceived) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startClientScan();
                        }
                    }, 10L);
                }
            }
        });
    }

    /**
     * Replaces the ripple view with the O-and-above panel that shows the profile, the hotspot
     * name, the password and a QR code for joining.
     */
    public void showHotSpotBarCode(final String hotspotNameStr, final String hotspotPasswordStr) {
        Log.d("ReceiverShareActivity", "Hello in showHotSpotBarCode");
        ImageView hotspotBarCode = findViewById(R.id.iv_oreo_hotspot_barcode);
        ImageView hotspotCenterImage = findViewById(R.id.centerImage_oreo);
        TextView hotspotProfileName = findViewById(R.id.tv_profile_name_oreo);
        TextView hotspotName = findViewById(R.id.tv_hotspot_name);
        TextView hotspotPassword = findViewById(R.id.tv_hotspot_password);
        if (profileNameText != null) {
            // createDeviceConnection reads this tag and appends it to the user name it sends.
            profileNameText.setTag(hotspotNameStr);
            profileNameText.setVisibility(View.GONE);
        }
        if (centerImage != null && centerImage.getDrawable() != null) {
            hotspotCenterImage.setImageDrawable(centerImage.getDrawable());
        }
        if (profileNameText != null && profileNameText.getText().toString() != null) {
            hotspotProfileName.setText(profileNameText.getText().toString());
        }
        hotspotName.setText("HotSpot : " + hotspotNameStr);
        hotspotPassword.setText("Password : " + hotspotPasswordStr);
        try {
            // The QR payload is "SSID:password". For example, SSID "Net1" with password "abc"
            // encodes "Net1:abc".
            String qrCodeData = hotspotNameStr + ":" + hotspotPasswordStr;
            hotspotBarCode.setImageBitmap(generateQrCode(qrCodeData));
        } catch (WriterException e) {
            e.printStackTrace();

            // If encoding fails the QR image is cleared, and the text views still show the
            // credentials.
            hotspotBarCode.setImageBitmap(null);
        }
        if (centerImage != null) {
            centerImage.setVisibility(View.GONE);
        }
        if (rippleView != null) {
            rippleView.setVisibility(View.GONE);
        }
        if (oreoHotspotLayout != null) {
            oreoHotspotLayout.setVisibility(View.VISIBLE);
        }
        if (rippleView != null) {
            rippleView.stopRipple();
        }
    }

    /**
     * Encodes the text as a 400 by 400 pixel QR bitmap; the caller handles WriterException.
     */
    private Bitmap generateQrCode(final String hotspotData) throws WriterException {
        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        return barcodeEncoder.encodeBitmap(hotspotData, BarcodeFormat.QR_CODE, 400, 400);
    }

    /**
     * In this bundle "pic" holds the path of a file with the serialized list, and "ip" names the
     * sender. A null bundle, for example when ReceivingThread has no stored list, does nothing.
     */
    private void startListTransfer(Bundle data) {
        Log.e("ReceiverShareActivity", "Hello Error in onStartListTransfer");
        if (data == null) {
            return;
        }

        String path = data.getString("pic");
        ArrayList<FileData> list = Utils.readFileDataList(new File(path));

        String ip = data.getString("ip");
        showTransferList(ip, list);
    }

    /**
     * Makes the sender's connection the active one, hides the radar and scroll views, stops the
     * countdown and shows the transfer fragment.
     */
    private void showTransferList(String ip, ArrayList<FileData> list) {
        Log.d("ReceiverShareActivity", "Hello in handleMessage showTransferList");
        // Both maps are needed here: the connection comes from the scan and the name and picture
        // come from DEVICE_INFO.
        if (deviceConnections == null || clientScanResults == null) {
            Log.e("ReceiverShareActivity", "Error in showTransferList Objects should not be null here");
            return;
        }
        deviceConnection = deviceConnections.get(ip);
        ClientScanResult result = clientScanResults.get(ip);
        findViewById(R.id.rl_radar).setVisibility(View.GONE);
        findViewById(R.id.scroll_view).setVisibility(View.GONE);
        // Stored before the fragment is created, since the fragment reads it back through
        // getTransferFiles.
        transferFiles = list;
        cancelCountdownTimer();

        rippleView.stopRipple();
        rippleView.setVisibility(View.GONE);

        receiverFragment = new ReceiverShareFragment();
        receiverFragment.setDeviceName(result.getDevice());
        receiverFragment.setDeviceAddress(result.getHostName());
        replaceFragment(receiverFragment, false, R.id.fl_container);
    }
}
