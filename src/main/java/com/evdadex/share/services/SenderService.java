/*
 * Runs the sender side of a hotspot share: it scans for Wi-Fi, joins a hotspot, looks up the
 * hotspot server's IP, and then opens a DeviceConnection whose messages come back through a
 * Handler. start leads to startScan, whose background task registers the scan receiver, creates
 * the WifiApManager and requests a scan. Each scan result calls connectToHotSpot, and
 * ConnectToWifiAsyncTask reports back to onPostConnectToWifi. Meanwhile the network callback and
 * the NETWORK_STATE_CHANGED receiver call verifyConnection, which runs the IP lookup and then
 * handleIpAddress, onConnectedToHotspot and startDeviceConnection. The shared connecting and
 * connected flags stop rescans and repeat attempts. clearConnection, reached from stop or a
 * DEVICE_DISCONNECTED message, tears everything down so the next scan rebuilds it.
 */
package com.evdadex.share.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evdadex.share.activity.BaseActivity;
import com.evdadex.share.connection.ClientScanResult;
import com.evdadex.share.connection.DeviceConnection;
import com.evdadex.share.interfaces.ServiceCallbacks;
import com.evdadex.share.util.AppPreference;
import com.evdadex.share.util.OreoDeviceStatus;
import com.evdadex.share.util.Utils;
import com.evdadex.share.util.WifiApManager;

import java.lang.ref.WeakReference;

public class SenderService {
    private final BaseActivity activity;
    private MyWifiScanReceiver wifiScanReceiver;
    private BroadcastReceiver wifiStateReceiver;
    private WifiNetworkConnectionCallBack networkCallback;
    /**
     * Set by stop and cleared by start; while it is true, startScan returns at once, so no new
     * scan or join attempt begins.
     */
    private boolean stopped;
    /**
     * Created lazily by StartScanAsyncTask and set to null by clearConnection. Most handlers
     * return early while it is null, so events that arrive after a teardown are ignored.
     */
    private WifiApManager wifiApManager;
    /**
     * connecting is set while a join or IP lookup is in progress, and connected is set once a
     * hotspot IP is confirmed. Either flag blocks startScan and connectToHotSpot.
     */
    private boolean connected = false;
    private boolean connecting = false;
    /**
     * Entry for a hotspot whose SSID passed isAndroidShareSsid. Each successful join resets its
     * retry count to 5 and each failed join lowers it by one; it is dropped when the count reaches
     * zero.
     */
    private ClientScanResult hotspotDevice;
    private MyHandler handler;
    /**
     * Progress text passed to callbacks. Steps append new lines, while resetConnectionState
     * replaces the whole text.
     */
    private String statusText;
    private DeviceConnection connection;
    private String userName;
    private Bitmap avatar;
    /**
     * Peer built from the latest DEVICE_INFO message; cleared by clearConnection.
     */
    private ClientScanResult connectedDevice;
    private final ServiceCallbacks callbacks;

    public SenderService(BaseActivity activity, ServiceCallbacks callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
    }

    /**
     * A null password selects connectToShareNetwork in ConnectToWifiAsyncTask, so this SSID
     * reaches only the status text and the log.
     */
    private void connectToDefaultHotSpot() {
        connectToHotSpot("SHAREAall_app", null);
    }

    /**
     * Does nothing while an attempt is running or a connection exists, and also before the first
     * scan task has created the WifiApManager. Otherwise it sets connecting, which blocks scans
     * and repeat calls until the background join reports back.
     */
    public void connectToHotSpot(String ssid, String password) {
        Log.e("SenderService", "Hello connectToHotSpot isConnecting = " + connecting + " isConntected = " + connected);
        if (!connecting && !connected && wifiApManager != null) {
            connecting = true;

            statusText = "Connecting to HotSpot(" + ssid + ")...";
            notifyStatusChanged();
            if (Utils.isAtLeastLollipop()) {
                // Registered when none is held. The same instance is handed to the connect calls;
                // clearConnection unregisters and clears it, so the next attempt registers anew.
                // Below Lollipop it stays null, and null is passed on.
                if (networkCallback == null) {
                    networkCallback = new WifiNetworkConnectionCallBack(SenderService.this);
                    wifiApManager.registerWifiCallback(networkCallback);
                }
            }
            // Registered only once and kept until clearConnection, so repeated attempts share one
            // receiver.
            registerWifiStateReceiver();
            Log.e("SenderService", "Hello Error in connectToHotSpot " + ssid + " " + password);
            // ssid and password reach doInBackground as params[0] and params[1].
            new ConnectToWifiAsyncTask(this).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, ssid, password);
        }
    }


    /**
     * Nothing is sent when no DeviceConnection exists, that is before an IP is confirmed or after
     * clearConnection.
     */
    public void sendData(Bundle bundle) {
        if (connection != null && bundle != null) {
            connection.sendToClient(bundle);
        }
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Holds a strong reference to the service and stays registered with the WifiApManager until
     * clearConnection unregisters it.
     */
    private static class WifiNetworkConnectionCallBack extends ConnectivityManager.NetworkCallback {
        private final SenderService mThis;

        private WifiNetworkConnectionCallBack(SenderService senderService) {
            mThis = senderService;
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            // Network availability is ignored once an IP has been confirmed, or once
            // clearConnection has set the manager to null.
            if (mThis.connected) {
                return;
            }
            if (mThis.wifiApManager == null) {
                return;
            }
            Log.e("NetworkCallback", "Hello Error in onAvailable ");
            WifiInfo wifiInfo = mThis.wifiApManager.getConnectionInfo();
            String wifiName = wifiInfo.getSSID();
            // Only a network that isShareNetwork accepts goes on to the IP lookup; any other
            // network counts as a failed join.
            if (mThis.wifiApManager.isShareNetwork(wifiName)) {
                mThis.verifyConnection();
            } else {

                onConnectionFailed();
            }
        }

        /**
         * A rescan starts only when no attempt is in progress; if a join is still pending, its own
         * completion decides what happens next. UNABLE_TO_CONNECT is reported in both cases.
         */
        private void onConnectionFailed() {
            if (!mThis.connecting) {
                mThis.resetConnectionState();
                mThis.startScan();
            }
            if (mThis.callbacks != null) {
                mThis.callbacks.onDeviceStatusChanged(OreoDeviceStatus.UNABLE_TO_CONNECT);
            }
        }

        /**
         * This override and the four after it only log; blocked, capability, link, losing and lost
         * events leave the connection state unchanged.
         */
        @Override
        public void onBlockedStatusChanged(@NonNull Network network, boolean blocked) {
            super.onBlockedStatusChanged(network, blocked);
            Log.e("NetworkCallback", "Hello Error in onBlockedStatusChanged ");
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            Log.e("NetworkCallback", "Hello Error in onCapabilitiesChanged " + networkCapabilities.toString());
        }

        @Override
        public void onLinkPropertiesChanged(
                @NonNull Network network, @NonNull LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            Log.e("NetworkCallback", "Hello Error in onLinkPropertiesChanged " + linkProperties.toString());
        }

        @Override
        public void onLosing(@NonNull Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            Log.e("NetworkCallback", "Hello Error in onLosing ");
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            Log.e("NetworkCallback", "Hello Error in onLost " + network.toString());
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            Log.e("NetworkCallback", "Hello Error in onUnavailable ");
            onConnectionFailed();
        }
    }



    private void registerWifiStateReceiver() {
        if (wifiStateReceiver == null) {
            wifiStateReceiver = new MyWifiConnectedReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            activity.registerReceiver(wifiStateReceiver, intentFilter);
        }
    }

    /**
     * The exception from unregistering a receiver the system no longer holds is logged, and the
     * field is still cleared so that the next registration creates a fresh receiver.
     */
    private void unregisterWifiStateReceiver(){
        Log.e("SenderService", "Hello Error in unRegisterWifiStateReceiver");
        if (wifiStateReceiver == null){
            return;
        }
        try {
            activity.unregisterReceiver(wifiStateReceiver);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        wifiStateReceiver = null;
    }

    /**
     * Reads Wi-Fi NETWORK_STATE_CHANGED broadcasts and acts on the detailed state. CONNECTED
     * checks the network, AUTHENTICATING remembers a candidate SSID, and DISCONNECTED from a share
     * network restarts scanning.
     */
    private static class MyWifiConnectedReceiver extends BroadcastReceiver {
        private final SenderService service;
        /**
         * SSID seen while authenticating. If it is still set when an attempt ends without reaching
         * a share network, UNABLE_TO_CONNECT is reported once and the field is cleared.
         */
        private String pendingSsid = null;

        MyWifiConnectedReceiver(SenderService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                return;
            }

            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                return;
            }

            // The extra info may be null, in which case the SSID is read from the current
            // connection info instead.
            String wifiName = info.getExtraInfo();
            NetworkInfo.DetailedState state = info.getDetailedState();

            Log.d("MyWifiConnectedReceiver", "Hello onReceive NetworkInfo wifiName = " + wifiName);

            if (service.wifiApManager == null) {
                return;
            }

            if (wifiName == null) {
                WifiInfo wifiInfo = service.wifiApManager.getConnectionInfo();
                wifiName = wifiInfo.getSSID();
                Log.d("MyWifiConnectedReceiver", "Hello onReceive WifiInfo wifiName = " + wifiName);
            }

            if (service.wifiApManager == null) {
                return;
            }

            Log.d("MyWifiConnectedReceiver", "Hello onReceive NetworkInfo.DetailedState : " + state);

            switch (state) {
                case CONNECTED:
                    // A share network goes straight to the IP lookup and returns before
                    // clearPendingConnection, so no failure is reported.
                    if (service.wifiApManager.isShareNetwork(wifiName)) {
                        service.verifyConnection();
                        return;
                    }

                    // The device joined some other network: scanning restarts unless an attempt is
                    // still running, and any pending SSID is reported as a failure.
                    if (!service.connecting) {
                        service.resetConnectionState();
                        service.startScan();
                    }

                   clearPendingConnection();
                    break;


                case AUTHENTICATING:
                    if (service.wifiApManager.isAndroidShareSsid(wifiName)) {
                        pendingSsid = wifiName;
                    }
                    break;


                case DISCONNECTED:
                    // Losing a share network resets the state and rescans; disconnects from other
                    // networks are ignored.
                    if (service.wifiApManager.isShareNetwork(wifiName)) {
                        service.resetConnectionState();
                        service.startScan();
                        clearPendingConnection();
                    }
                    break;
                default:
                    break;
            }
        }

       private void clearPendingConnection() {
            if (pendingSsid != null) {
                pendingSsid = null;
                if (service.callbacks != null) {
                    service.callbacks.onDeviceStatusChanged(OreoDeviceStatus.UNABLE_TO_CONNECT);
                }

            }
        }
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public String getStatusText() {
        return statusText;
    }

    /**
     * Sets connecting before the lookup so that scan results and connectToHotSpot calls stay
     * blocked until handleIpAddress clears it. The callback and the receiver may both call this,
     * and a call after success returns at the connected check.
     */
    private void verifyConnection() {
        Log.e("SenderService", "Error in obtainIPAddress isConntected = " + connected);
        if (connected) {
            return;
        }
        connecting = true;
        new VerifyConnectionAsyncTask(new WeakReference<>(this))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Looks up the hotspot server IP off the main thread and passes it to handleIpAddress on the
     * main thread.
     */
    private static class VerifyConnectionAsyncTask
            extends AsyncTask<SenderService, Void, String> {

        private final WeakReference<SenderService> serviceRef;

        private VerifyConnectionAsyncTask(WeakReference<SenderService> serviceRef) {
            this.serviceRef = serviceRef;
        }

        @Override
        protected String doInBackground(SenderService... services) {
            SenderService service = services[0];
            return Utils.getHotspotServerIp(service.activity, service.wifiApManager);
        }

        @Override
        protected void onPostExecute(String ip) {
            super.onPostExecute(ip);
            serviceRef.get().handleIpAddress(ip);
        }
    }


    public void start() {
        stopped = false;
        startScan();
        loadUserInfo();
    }


    /**
     * Returns without scanning when the service is stopped, an attempt is running, a connection
     * exists, or the transfer screen is showing. Being synchronized, it handles one caller at a
     * time per service.
     */
    private synchronized void startScan() {

        Log.d("SenderService", "Hello startScan isStopped = " + stopped);
        Log.d("SenderService", "Hello startScan isConntected = " + connected);
        Log.d("SenderService", "Hello startScan isConnecting = " + connecting);
        if (stopped || connected || connecting || callbacks.isTransferShowing()) {
            return;
        }
        Log.d("SenderService", "Hello going to startScan ");
        new StartScanAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    private static class StartScanAsyncTask
            extends AsyncTask<SenderService, Void, String> {

        @Override
        protected String doInBackground(SenderService... services) {
            SenderService s = services[0];
            // connected must already have been false for startScan to launch this task; it is
            // reset here again.
            s.connected = false;
            try {
                // isDestroyed exists from API 17, and a destroyed activity cannot register
                // receivers, so the task ends there.
                if (s.activity == null
                        || Build.VERSION.SDK_INT >= 17 && s.activity.isDestroyed()) {
                    return null;
                }
            } catch (Exception e) {
                // Activity may be destroyed
                return null;
            }

            // Registered once. Each SCAN_RESULTS_AVAILABLE broadcast then triggers a join attempt
            // until the receiver is unregistered after a join or a verified IP.
            if (s.wifiScanReceiver == null) {
                s.wifiScanReceiver = new MyWifiScanReceiver(s);
                s.activity.registerReceiver(
                        s.wifiScanReceiver,
                        new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }

            // Created lazily here, which is why connectToHotSpot and the Wi-Fi callbacks do
            // nothing before the first scan task has run.
            if (s.wifiApManager == null) {
                s.wifiApManager = new WifiApManager(s.activity);
            }

            try {
                // Checked again because the activity may have been destroyed while the receiver
                // and manager were being set up.
                if (s.activity.isDestroyed()) {
                    return null;
                }
            } catch (Exception e) {
                // Activity may be destroyed
                return null;
            }

            // From Android Q on, with Wi-Fi disabled, no scan is requested. onWifiDisabled is
            // called instead, from this background thread.
            if (Utils.isAtLeastQ()
                    && !s.wifiApManager.isWifiEnabled()) {
                s.callbacks.onWifiDisabled();
                return null;
            }

            s.wifiApManager.requestWifiScan();
            return null;
        }
    }

    /**
     * Every scan-result broadcast attempts a join to the default hotspot; the flags in
     * connectToHotSpot drop the calls that arrive while an attempt is running.
     */
    private static class MyWifiScanReceiver extends BroadcastReceiver {
        private final SenderService service;

        MyWifiScanReceiver(SenderService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            service.connectToDefaultHotSpot();
        }
    }

    /**
     * Bound to the Looper of the thread that creates it. startDeviceConnection creates it from
     * onPostExecute, so that is the main thread, and DeviceConnection delivers its messages here.
     */
    private static class MyHandler extends Handler {
        private SenderService senderService;

        MyHandler(SenderService senderService) {
            this.senderService = senderService;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            senderService.handleMessage(msg);
        }
    }

    /**
     * Dispatches on the TYPE string in the message data. DEVICE_INFO publishes the peer and
     * returns, and any other type goes to callbacks.handleMessage. DEVICE_DISCONNECTED has no
     * return, so after the teardown and rescan it is forwarded as well.
     */
    private void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle == null) {
            return;
        }

        String type = bundle.getString("TYPE");
        if (type == null) {
            return;
        }
        if (type.equals("DEVICE_DISCONNECTED")) {
            // While a transfer is showing, a disconnect message is dropped entirely: no teardown,
            // no rescan and no forwarding.
            if (callbacks != null && callbacks.isTransferShowing()) {
                return;
            }
            Log.d("SenderService", "Hello handleMessage DEVICE_DISCONNECTED " + bundle.getString("ip"));
            clearConnection();
            startScan();
        }

        if (type.equals("DEVICE_INFO")) {
            String device = bundle.getString("name");
            String avatar = bundle.getString("pic");
            String ip = bundle.getString("ip");
            String mac = bundle.getString("mac");

            // Only the text before the first OREO is kept; for example "PhoneOREO5" splits into
            // "Phone" and "5", and the device becomes "Phone".
            String[] split = device.split("OREO");
            device = split[0];
            Log.e("SenderService", "Hello Error in handleMessage DEVICE_INFO " + bundle.getString("name"));
            connectedDevice = new ClientScanResult();
            connectedDevice.setIp(ip);
            connectedDevice.setMac(mac);
            connectedDevice.setDevice(device);
            // The pic value is stored in the host name field of the result.
            connectedDevice.setHostName(avatar);
            try {
                if (callbacks != null && wifiApManager != null) {
                    // The name is checked before the split: a name that isAndroidShareSsid accepts
                    // removes the client, and any other name adds it.
                    if (wifiApManager.isAndroidShareSsid(bundle.getString("name"))) {
                        callbacks.onClientRemoved(connectedDevice);
                    } else {
                        callbacks.onClientAdded(connectedDevice);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (callbacks != null) {
            callbacks.handleMessage(msg);
        }
    }

    /**
     * Setting stopped first keeps the startScan calls made during the teardown from starting a new
     * scan.
     */
    public void stop() {
        stopped = true;
        clearConnection();
    }
    /**
     * Order matters. The connection is torn down and Wi-Fi reset while wifiApManager still exists,
     * then the callback and both receivers are unregistered, and only then are the references set
     * to null, so the next scan task builds everything afresh. It ends by reporting no client
     * through onClientAdded(null).
     */
    private void clearConnection() {
        resetConnectionState();
        if (connection != null) {
            connection.tearDown();
        }
        Log.d("SenderService", "Hello clearConnection");
        if (wifiApManager != null) {
            wifiApManager.resetWifi();
            wifiApManager.clearMemory();
            wifiApManager.unregisterWifiCallback(networkCallback);
        }
        networkCallback = null;
        unregisterWifiStateReceiver();
        unregisterWifiScanReceiver();

        wifiApManager = null;
        connection = null;
        connectedDevice = null;
        connected = false;
        connecting = false;
        if (callbacks == null) {
            return;
        }
        callbacks.onClientAdded(null);
    }

    /**
     * Clears both flags so that startScan can run again, and replaces the status text instead of
     * appending to it.
     */
    public void resetConnectionState() {
        connecting = false;
        connected = false;
        statusText = "Connecting to HotSpot(SHAREAall_app)...";
        notifyStatusChanged();
    }


    /**
     * Loads avatar and user name off the main thread. onUserInfoLoaded is then called on the main
     * thread.
     */
    private static class SetUserInfoAsyncTask
            extends AsyncTask<SenderService, Void, SenderService> {

        @Override
        protected SenderService doInBackground(SenderService... senderServices) {
            SenderService senderService = senderServices[0];
            // Both fields are written on the background thread; onUserInfoLoaded signals that they
            // are set.
            senderService.avatar = Utils.getUserProfileBitmap(senderService.activity);
            AppPreference prefs = AppPreference.getInstance(senderService.activity);
            senderService.userName = prefs.getUserName();
            return senderService;
        }

        @Override
        protected void onPostExecute(SenderService senderService) {
            super.onPostExecute(senderService);
            senderService.callbacks.onUserInfoLoaded();
        }

    }

    private void loadUserInfo() {
        new SetUserInfoAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    private void handleIpAddress(String ip) {
        if (wifiApManager == null) {
            return;
        }
        if (connected) {
            return;
        }
        connecting = false;
        if (!TextUtils.isEmpty(ip) && Patterns.IP_ADDRESS.matcher(ip).matches()) {
            statusText += "\nConnected to HotSpot.";
            notifyStatusChanged();

            unregisterWifiScanReceiver();
            if (!connected) {
                onConnectedToHotspot(ip);
            }
        } else {
            onConnectFailed();
        }
    }

    /**
     * Joins a network off the main thread and returns the name it reports, or null on failure or
     * exception; onPostConnectToWifi interprets that name.
     */
    private static class ConnectToWifiAsyncTask
            extends AsyncTask<String, Void, String> {

        private final SenderService service;

        private ConnectToWifiAsyncTask(SenderService service) {
            this.service = service;
        }

        @Override
        protected String doInBackground(String... params) {
            if (service == null || service.wifiApManager == null) {
                return null;
            }

            String ssid = params[0];
            String password = params[1];
            Log.e("ConnectToWifiAsyncTask", "Hello Error in doInBackground " + ssid + " " + password);

            try {
                // A null or empty password selects the share network, and the SSID is then not
                // passed on.
                if (password == null || password.length() == 0) {
                    return service.wifiApManager
                            .connectToShareNetwork(service.networkCallback);
                } else {
                    return service.wifiApManager
                            .connectToSecuredNetwork(ssid, password, service.networkCallback);
                }
            } catch (Exception e) {
                Log.e("ConnectToWifiAsyncTask", "Error in doInBackground ");
                return null;
            }
        }

        @Override
        protected void onPostExecute(String wifiName) {
            super.onPostExecute(wifiName);
            service.onPostConnectToWifi(wifiName);
        }
    }

    /**
     * A null name means the join failed: connecting is cleared, scanning restarts and the
     * remembered hotspot loses one retry. A name that isAndroidShareSsid accepts creates or
     * refreshes the hotspot entry and keeps scanning; any other name stops scanning.
     */
    private void onPostConnectToWifi(String wifiName) {
        Log.e("SenderService", "Hello Error in onPostConnectToWifi " + wifiName);
        if (wifiApManager == null) {
            return;
        }

        if (wifiName == null) {
            connecting = false;
            statusText += "\nScanning HotSpot...";
            startScan();
            if (hotspotDevice != null) {

                // For example, a count of 1 becomes 0 here, so the entry is dropped and
                // DISCONNECTED is reported.
                hotspotDevice.setRetryCount(hotspotDevice.getRetryCount() - 1);

                if (hotspotDevice.getRetryCount() <= 0) {
                    hotspotDevice = null;
                    callbacks.onClientAdded(null);
                    callbacks.onDeviceStatusChanged(OreoDeviceStatus.DISCONNECTED);
                }
            }
        } else {
            // A name containing a colon splits into more than one part. Scanning then stops and
            // connecting stays set, so no new attempt starts until a reset.
            String[] split = wifiName.split(":");
            if (split.length > 1) {
                unregisterWifiScanReceiver();
                return;
            }

            connecting = false;
            wifiName = split[0];
            if (wifiApManager.isAndroidShareSsid(wifiName)) {
                if (hotspotDevice == null) {
                    hotspotDevice = new ClientScanResult();
                    hotspotDevice.setDevice(wifiName);
                    hotspotDevice.setReachable(true);
                    callbacks.onClientAdded(hotspotDevice);
                } else {
                    // A successful join restores the retry budget to 5; listeners are told again
                    // only when the SSID has changed.
                    hotspotDevice.setRetryCount(5);
                    if (!hotspotDevice.getDevice().equals(wifiName)) {
                        hotspotDevice.setDevice(wifiName);
                        callbacks.onClientAdded(hotspotDevice);
                    }
                }
                startScan();
            } else {
                unregisterWifiScanReceiver();
            }
        }
    }

    /**
     * connected is set before the DeviceConnection starts, so later availability events, scan
     * results and IP lookups all return early.
     */
    private void onConnectedToHotspot(String ipAddress) {
        unregisterWifiScanReceiver();
        connected = true;
        startDeviceConnection(ipAddress);
        Toast.makeText(activity, "Connected to hotspot", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the userName and avatar that SetUserInfoAsyncTask loaded; the new MyHandler receives
     * this connection's messages.
     */
    private void startDeviceConnection(String ipAddress) {
        Log.d("SenderService", "Hello callSenderService " + ipAddress);
        handler = new MyHandler(this);
        connection = new DeviceConnection(handler);
        connection.setUserName(userName);
        connection.setThumbnail(avatar);
        connection.startServer();
    }


    private void notifyStatusChanged() {
        if (callbacks == null) {
            return;
        }
        callbacks.onMessageReceived(getStatusText());
    }

    /**
     * resetConnectionState replaces the text and one line is then appended, so the user sees the
     * default connecting line followed by the scanning line. UNABLE_TO_CONNECT is reported only
     * when a hotspot entry exists.
     */
    private void onConnectFailed() {
        resetConnectionState();
        statusText += "\nScanning HotSpot...";
        notifyStatusChanged();
        startScan();
        if (hotspotDevice != null) {
            callbacks.onDeviceStatusChanged(OreoDeviceStatus.UNABLE_TO_CONNECT);
        }
    }

    /**
     * Exceptions from unregistering are logged and the field is still cleared, so the next scan
     * task registers a new receiver.
     */
    private void unregisterWifiScanReceiver() {
        Log.d("SenderService", "Hello Error in unRegisterWifiScanReceiver ");
        if (wifiScanReceiver == null) {
            return;
        }
        try {
            activity.unregisterReceiver(wifiScanReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        wifiScanReceiver = null;
    }

    /**
     * Based on the DeviceConnection, not on the connected flag: true only after
     * startDeviceConnection, until the connection reports itself disconnected or clearConnection
     * drops it.
     */
    public boolean isConnected() {
        return connection != null && !connection.isDisconnected();
    }

}
