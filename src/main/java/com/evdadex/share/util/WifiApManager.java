/*
 * Drives the device's Wi-Fi radio and hotspot: it starts and stops an access point through hidden
 * WifiManager methods called by reflection, joins networks whose SSID is SHAREAall_app or contains
 * AndroidShare_, and lists hosts reachable on the local network. Joining reads the latest scan
 * results, then either edits saved WifiConfigurations (before Android Q) or files a NetworkRequest
 * (Q and later), and records the joined network id so resetWifi can remove it. Client listing runs
 * on a new thread and reports each host, then a final null, to the main thread through
 * notifyClientFound. The constructor picks a role: a ReceiverShareActivity records the starting
 * Wi-Fi state, and any other activity gets a scan retry handler. unregisterApReceiver ends the
 * session and clears the receiver, saved config and handler.
 */
package com.evdadex.share.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evdadex.share.activity.BaseActivity;
import com.evdadex.share.activity.ReceiverShareActivity;
import com.evdadex.share.connection.ClientScanResult;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * The unchecked and deprecation warnings are silenced because most calls here use deprecated
 * WifiConfiguration APIs and cast the results of reflective invokes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class WifiApManager {

    // Wi-Fi on/off state at construction; only set for a ReceiverShareActivity, otherwise it keeps
    // its default false.
    private boolean initialWifiEnabled;
    // True while a delayed scan retry is queued, so that only one retry is posted however often
    // requestWifiScan is called.
    private boolean scanPending = false;
    // Id of the network joined by connectToWifi, or -1 when none; resetWifi disables and removes
    // it.
    private int networkId = -1;
    // Not the time of the last scan but the earliest time the next one may start, in epoch
    // milliseconds.
    private long lastScanTime = 0;
    // Posts delayed scan retries on the activity's main looper; null for a ReceiverShareActivity
    // and after clearMemory.
    private Handler scanHandler;
    private Handler mHandler;
    // Shared by all instances and decremented by each finished scanIpRange; the finish callback
    // fires when it reaches zero or below.
    private static volatile int pendingDetections;
    private final WifiManager wifiManager;
    private WifiAPReceiver apReceiver;
    private final BaseActivity activity;
    // Hotspot configuration read before enabling (pre-Oreo only) and written back when the hotspot
    // is turned off.
    private WifiConfiguration savedApConfig;


    public WifiApManager(BaseActivity activity) {
        this.activity = activity;
        // The application context is used so the WifiManager does not hold the activity.
        wifiManager = (WifiManager) this.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (activity instanceof ReceiverShareActivity) {
            saveInitialState();
        } else {
            scanHandler = new Handler(this.activity.getMainLooper());
        }

    }

    // Substring match, so both a bare name and a quoted name as stored in WifiConfiguration pass.
    public boolean isAndroidShareSsid(String ssid) {
        return ssid != null && ssid.contains("AndroidShare_");
    }

    // Exact match in both forms, because scan results give the bare SSID and saved configurations
    // wrap it in quotes.
    private boolean isShareAllSsid(final String ssid) {
        return (ssid != null && (ssid.equals("SHAREAall_app") || ssid.equals("\"SHAREAall_app\"")));
    }

    // Undoes this manager's changes on a pool thread so the blocking WifiManager calls stay off
    // the caller's thread.
    public void resetWifi() {
        final String ssid = "";

        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                wifiManager.disconnect();
                // Only a network that connectToWifi joined is removed; -1 means nothing was added
                // or joined here.
                if (networkId != -1) {
                    wifiManager.disableNetwork(networkId);
                    wifiManager.removeNetwork(networkId);
                }
                // Wi-Fi is turned off only when it was off at the start. For managers not built
                // for ReceiverShareActivity the flag is still false, so this step turns Wi-Fi off.
                if (!initialWifiEnabled)
                    wifiManager.setWifiEnabled(initialWifiEnabled);
                return true;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ssid);
    }

    // Reads the hidden getWifiApConfiguration method by reflection; any failure is logged and
    // yields null, which leaves savedApConfig empty and skips the restore in setApEnabled.
    private WifiConfiguration getApConfiguration() {
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            return (WifiConfiguration) method.invoke(wifiManager);
        } catch (Exception e) {
            Log.e(WifiApManager.class.toString(), "", e);
            return null;
        }
    }

    // Unregisters the receiver only if startLocalOnlyHotspot registered one, then drops all cached
    // state; afterwards startLocalOnlyHotspot registers a fresh receiver.
    public void unregisterApReceiver(Activity activity) {
        if (apReceiver != null) {
            activity.unregisterReceiver(apReceiver);
        }
        clearMemory();
    }


    // True unless the reflected hotspot state is 14, the same value WifiAPReceiver routes to
    // onApFailed; a reflection failure counts as not OK.
    public boolean isApStateOk() {

        try {
            return getWifiState() != 14;
        } catch (Exception e) {
            Log.e(WifiApManager.class.toString(), "", e);
            return false;
        }
    }

    // Returns true only when a scan was actually started. If Wi-Fi is off, it is switched on
    // first, but that can take effect after this call, so the scan may wait for the retry path.
    public boolean requestWifiScan() {
        if (!isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // Throttle check. Example: a scan started at t=1000 sets lastScanTime to 1500; a call at
        // t=1200 fails this test and queues a retry for t=1700, which passes because 1700 > 1500.
        if (lastScanTime < System.currentTimeMillis()) {
            Log.e("WifiApManager", "Hello Error in requestWiFiScan isWifiEnabled = " + isWifiEnabled());
            if (isWifiEnabled() && wifiManager.startScan()) {
                lastScanTime = System.currentTimeMillis() + 500; // 500 ms
                // A successful scan cancels any queued retry, since the retry checks scanPending
                // before running.
                scanPending = false;
                return true;
            }
        }
        // If scanHandler is null, no retry is posted but scanPending stays true until a later
        // successful scan clears it, so later calls also post nothing.
        if (!scanPending) {
            scanPending = true;
            if (scanHandler != null) {
                scanHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scanPending) {
                            scanPending = false;
                            // The retry goes through startScan, which does nothing once the
                            // activity is destroyed.
                            startScan();
                        }
                    }
                }, 500);
            }
        }
        return false;
    }

    // Turns the hotspot on or off through the hidden setWifiApEnabled method; returns that call's
    // result, or false on any reflection error.
    public boolean setApEnabled(boolean isEnabled) {
        // Client Wi-Fi is turned off before enabling the hotspot, because the radio runs one mode
        // at a time.
        if (isEnabled && isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, Boolean.TYPE);
            WifiConfiguration config = new WifiConfiguration();
            // Open network: no passphrase and KeyMgmt.NONE, with the same SSID that isShareAllSsid
            // and connectToShareAll look for.
            config.SSID = "SHAREAall_app";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            if (isEnabled) {
                // When enabling, the hotspot is first switched off with the same config so a
                // running one restarts with this SSID.
                method.invoke(wifiManager, config, false);
            }
            boolean result = (Boolean) method.invoke(wifiManager, config, isEnabled);
            // On disable, the configuration saved by saveInitialState is written back so the
            // device's own hotspot settings are restored.
            if (!isEnabled && savedApConfig != null) {
                boolean setconfig = setWifiApConfiguration(savedApConfig);
                Log.d("WifiApManager", "Hello WifiApManager.setWifiApEnabled default set :" + setconfig);
            }
            return result;
        } catch (Exception e) {
            System.out.println("exception inside wifiapmanager " + e.getCause());
            e.printStackTrace();
            return false;
        }
    }

    private void saveInitialState() {
        // From Oreo on, the hotspot config is not read, so savedApConfig stays null and
        // setApEnabled skips the restore.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) savedApConfig = getApConfiguration();
        initialWifiEnabled = isWifiEnabled();
    }

    // Turns tethering off by calling the hidden ConnectivityManager.stopTethering(int)
    // reflectively with type 0; every reflection failure is only printed.
    @TargetApi(Build.VERSION_CODES.M)
    public void stopTethering() {
        ConnectivityManager cm = activity.getApplicationContext().getSystemService(ConnectivityManager.class);
        try {
            Method stopTetheringMethod = cm.getClass().getDeclaredMethod("stopTethering", int.class);
            if (stopTetheringMethod == null) {
                Log.e("WifiApManager", "stopTetheringMethod is null");
                return;
            }
            stopTetheringMethod.invoke(cm, 0);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public DhcpInfo getDhcpInfo() {
        return wifiManager.getDhcpInfo();
    }

    // Reflective call to the hidden getWifiApState; exceptions go to the caller, and isApStateOk
    // turns them into false.
    private int getWifiState() throws Exception {
        Method method = wifiManager.getClass().getMethod("getWifiApState");
        return (Integer) method.invoke(wifiManager);
    }

    public boolean isWifiEnabled() {
        // From Marshmallow, a missing ACCESS_WIFI_STATE grant is reported as Wi-Fi off rather than
        // letting the WifiManager call fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return wifiManager.isWifiEnabled();
    }

    // Dropping scanHandler also stops new scan retries; a retry already posted still runs, but
    // startScan checks the activity first.
    public void clearMemory() {
        Log.e("WifiApManager", "Hello Error in clearMemory");
        apReceiver = null;
        savedApConfig = null;
        scanHandler = null;
    }


    // Joins an already added network id on the legacy API. Returns "<ssid>:CONNECTED" only when
    // enable, save and reconnect all succeed, else null, and sets networkId to match.
    private String connectToWifi(String ssid, int netId) {
        wifiManager.disconnect();
        List<WifiConfiguration> currentNetworks = wifiManager.getConfiguredNetworks();
        if (currentNetworks != null) {
            for (WifiConfiguration wifiConfiguration : currentNetworks) {
                // Every saved network is disabled first so the device does not roam back to
                // another known network during the switch.
                wifiManager.disableNetwork(wifiConfiguration.networkId);
            }
        }
        wifiManager.disconnect();

        Log.d("WifiApManager", "Hello WifiApManager.connectToWifi " + ssid);
        // The second argument asks the system to disable all other networks, making netId the only
        // candidate.
        boolean enableNetwork = wifiManager.enableNetwork(netId, true);
        boolean saveConfiguration = wifiManager.saveConfiguration();
        boolean reassociate = wifiManager.reconnect();
        Log.e("WifiApManager", "Hello Error in connectToWifi " + enableNetwork + " " + saveConfiguration + " " + reassociate);
        if (enableNetwork && saveConfiguration && reassociate) {
            this.networkId = netId;
            return (ssid + ":CONNECTED");
        }
        this.networkId = -1;
        return null;
    }

    // Synchronized so that the scan throttle fields are not updated by two callers at once.
    public synchronized void startScan() {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        Log.d("WifiApManager", "Hello startScan ");
        requestWifiScan();
    }

    public boolean isShareNetwork(String ssid) {
        return isShareAllSsid(ssid) || isAndroidShareSsid(ssid);
    }

    // Delivers callbacks for any network that has Wi-Fi transport; the same callback object must
    // be passed to unregisterWifiCallback.
    public void registerWifiCallback(final ConnectivityManager.NetworkCallback callback) {
        if (callback == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest request = builder.build();
            connectivityManager.registerNetworkCallback(request, callback);
        }
    }

    public void unregisterWifiCallback(final ConnectivityManager.NetworkCallback callback) {
        if (callback == null) {
            return;
        }
        // Exceptions are swallowed, so unregistering a callback that was never registered or was
        // already removed is harmless here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    connectivityManager.unregisterNetworkCallback(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Android Q path: asks the system for a network matching this SSID, with a WPA2 passphrase
    // only when psd is non-null. The result arrives later through callback, so success returns the
    // marker "<ssid>:WAITING_FOR_CONNECTION" at once; null means no ConnectivityManager.
    private String connectWithSpecifier(final String ssid, final String psd, ConnectivityManager.NetworkCallback callback) {
        Log.e("WifiApManager", "Hello Error in connectToAndroidQ " + ssid);
        final WifiNetworkSpecifier.Builder builder =
                new WifiNetworkSpecifier.Builder();
        builder.setSsid(ssid);
        if (psd != null) builder.setWpa2Passphrase(psd);
        final WifiNetworkSpecifier wifiNetworkSpecifier = builder.build();

        final NetworkRequest.Builder networkRequestBuilder2 = new NetworkRequest.Builder();
        networkRequestBuilder2.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        networkRequestBuilder2.setNetworkSpecifier(wifiNetworkSpecifier);
        final NetworkRequest networkRequest = networkRequestBuilder2.build();
        final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            connectivityManager.requestNetwork(networkRequest, callback);
            return (ssid + ":WAITING_FOR_CONNECTION");
        }
        return null;
    }

    // Writes the hotspot configuration through the hidden setWifiApConfiguration method; failures
    // are logged and return false.
    private boolean setWifiApConfiguration(WifiConfiguration wifiConfig) {
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            return (Boolean) method.invoke(wifiManager, wifiConfig);
        } catch (Exception e) {
            Log.e(WifiApManager.class.toString(), "", e);
            return false;
        }
    }

    // Picks the first scan result whose SSID is a share network. An AndroidShare_ SSID is returned
    // as is, with no connection made here. A SHAREAall_app SSID is joined through
    // connectToShareAll. Null means no results or no match.
    public String connectToShareNetwork(final ConnectivityManager.NetworkCallback callback) {
        String ssid = null;
        final List<ScanResult> scanResultList = wifiManager.getScanResults();
        if (scanResultList == null || scanResultList.size() == 0) {
            Log.e("WifiApManager", "Hello Error in connectToNetwork scan result Zero ");
            return null;
        }
        for (ScanResult scanResult : scanResultList) {
            if (isShareNetwork(scanResult.SSID)) {
                ssid = scanResult.SSID;
                break;
            }
        }
        if (ssid == null) {
            Log.e("WifiApManager", "Hello Error in connectToNetwork No App hotSpot ");
            return null;
        }
        if (isAndroidShareSsid(ssid)) {
            return ssid;
        }
        // The callback is used only on Android Q and later; the legacy path reports through its
        // return value.
        return connectToShareAll(callback);

    }

    // Joins the open SHAREAall_app network. On Q and later this goes through a network request
    // with no passphrase. Earlier versions reuse a saved configuration if one exists or add one,
    // then call connectToWifi.
    private String connectToShareAll(ConnectivityManager.NetworkCallback callback) {

        String ssid = "SHAREAall_app";
        int networkId;
        if (Utils.isAtLeastQ()) {
            return connectWithSpecifier(ssid, null, callback);
        }
        List<WifiConfiguration> currentNetworks = wifiManager.getConfiguredNetworks();
        int networkTemp = -1;
        String ssidTemp = null;
        if (currentNetworks != null) {
            for (WifiConfiguration wifiConfiguration : currentNetworks) {
                String networkSSID = wifiConfiguration.SSID;
                // Keeps the first saved match only. Every saved network, matched or not, is still
                // disabled in the same pass.
                if (networkTemp == -1 && isShareAllSsid(networkSSID)) {
                    networkTemp = wifiConfiguration.networkId;
                    ssidTemp = networkSSID;
                }
                wifiManager.disableNetwork(wifiConfiguration.networkId);
            }
        }
        if (networkTemp == -1) {

            WifiConfiguration wifiConfig = new WifiConfiguration();
            // The legacy API expects the SSID in double quotes; the quoted form is also what
            // connectToWifi receives and returns, e.g. "\"SHAREAall_app\":CONNECTED".
            wifiConfig.SSID = "\"" + ssid + "\"";
            // A higher priority than other saved networks makes the system prefer this one when
            // several are enabled.
            wifiConfig.priority = 40;
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            ssid = wifiConfig.SSID;
            // addNetwork returns -1 on failure; connectToWifi then fails to enable it and returns
            // null.
            networkId = wifiManager.addNetwork(wifiConfig);
        } else {
            // Example: a saved entry "\"SHAREAall_app\"" with networkId 7 is reused as id 7 with
            // its stored quoted SSID, and no new entry is added.
            networkId = networkTemp;
            ssid = ssidTemp;
        }
        return connectToWifi(ssid, networkId);
    }

    // Joins a WPA-PSK network named ssid with password pwd, but only if some scan result's SSID
    // contains ssid. Returns null when there are no scan results or no match; otherwise it returns
    // what connectWithSpecifier or connectToWifi returns.
    public String connectToSecuredNetwork(String ssid, String pwd, ConnectivityManager.NetworkCallback connectivityCallback) {
        String networkSSID;
        Log.d("WifiApManager", "Hello connectToOreoConfig " + ssid);
        List<ScanResult> scanResultList = wifiManager.getScanResults();
        if (scanResultList == null || scanResultList.size() == 0) {
            return null;
        }
        boolean isFound = false;
        for (ScanResult scanResult : scanResultList) {
            // Substring match: asking for "AndroidShare_ab" also accepts a result named
            // "AndroidShare_abc".
            if (scanResult.SSID.contains(ssid)) {
                isFound = true;
                break;
            }

        }
        if (!isFound) {
            return null;
        }
        if (Utils.isAtLeastQ()) {
            return connectWithSpecifier(ssid, pwd, connectivityCallback);
        }
        List<WifiConfiguration> currentNetworks = wifiManager.getConfiguredNetworks();
        if (currentNetworks != null) {
            for (WifiConfiguration wifiConfiguration : currentNetworks) {
                wifiManager.disableNetwork(wifiConfiguration.networkId);
                networkSSID = wifiConfiguration.SSID;
                // Stale saved AndroidShare_ entries for this name are removed so that addNetwork
                // below creates the only one, with the current password.
                if (isAndroidShareSsid(networkSSID) && networkSSID.contains(ssid)) {
                    wifiManager.removeNetwork(wifiConfiguration.networkId);
                }
            }
        }
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"" + ssid + "\"";
        // The legacy API takes an ASCII passphrase wrapped in double quotes.
        wifiConfig.preSharedKey = "\"" + pwd + "\"";
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfig.status = WifiConfiguration.Status.ENABLED;
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        int netId = wifiManager.addNetwork(wifiConfig);
        // The quoted SSID is passed on, so success returns "\"<ssid>\":CONNECTED".
        return connectToWifi(wifiConfig.SSID, netId);

    }

    // Lists neighbours from the kernel ARP table and falls back to "ip neigh" if the file cannot
    // be opened. Each entry with a MAC-shaped fourth column is pinged for up to 300 ms in turn, so
    // the scan time grows with the table size.
    private void readArpTable(FinishScanListener finishListener) {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bufferedReader == null) {
            scanIpNeighbours(finishListener);
            return;
        }

        ClientScanResult clientScanResult;
        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Columns are IP, HW type, flags, HW address, mask and device. The header line
                // splits into "IP","address","HW","type",... and is skipped because "type" does
                // not match the MAC pattern.
                String[] splitted = line.split(" +");
                if (splitted.length >= 4) {
                    String mac = splitted[3];
                    if (mac.matches("..:..:..:..:..:..") && InetAddress.getByName(splitted[0]).isReachable(300)) {
                        clientScanResult = new ClientScanResult(splitted[0], mac, splitted[5], true);
                        notifyClientFound(finishListener, clientScanResult);
                    }
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }

        // The null result tells the listener the scan is over; it is posted after the read loop
        // ends.
        notifyClientFound(finishListener, null);
    }

    public void scanClients(boolean isBefore29, FinishScanListener finishListener) {
        // Loopback only: 127.0.0.1 is the one neighbour; neither the ARP table nor ip neigh is read.
        if (Utils.LOOPBACK_ONLY) {
            notifyClientFound(finishListener, new ClientScanResult("127.0.0.1", "", "lo", true));
            notifyClientFound(finishListener, null);
            return;
        }
        // The timeout argument is not used by startScanThread; the 300 ms ping limit is fixed in
        // each scanner.
        startScanThread(isBefore29, 300, finishListener);
    }

    private void scanIpNeighbours(FinishScanListener finishListener) {
        ClientScanResult result;
        try {
            Process arpProcess = Runtime.getRuntime().exec("ip neigh");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(arpProcess.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // FAILED entries have no usable MAC and are skipped; IPv6 lines fail the
                // dotted-quad pattern below.
                if (!line.contains("FAILED")) {
                    String[] values = line.split("\\s+");
                    final String ip, mac;
                    if (values.length > 4 && values[0].matches("([0-9]{1,3}\\.){3}[0-9]{1,3}")) {
                        ip = values[0];
                        mac = values[4];
                        final InetAddress address = InetAddress.getByName(ip);
                        boolean isReachable = address.isReachable(300);
                        if (isReachable) {
                            result = new ClientScanResult(ip, mac, values[2], true);
                            notifyClientFound(finishListener, result);
                        }
                    }
                }
            }
            bufferedReader.close();
            arpProcess.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted even after an exception, so the listener always gets onScanFinished from this
        // method.
        notifyClientFound(finishListener, null);
    }

    // Pings each address in the half-open range [startAddress, endAddress) except the device's
    // own. Example: prefix "192.168.43", 1 and 255 checks .1 to .254.
    private void scanIpRange(String localIp, String ipPrefix, int startAddress, int endAddress, FinishScanListener finishListener) {
        int i = startAddress;
        while (i < endAddress) {
            String ip = ipPrefix + "." + i;
            if (!ip.equals(localIp)) {
                checkHost(ip, finishListener);
            }
            i++;
        }
        // Shared countdown across parallel range scans: only the range that brings the count to
        // zero or below posts the finish signal.
        pendingDetections--;
        Log.e("WifiApManager", "Hello Error in startDetectingClientIp " + pendingDetections);
        if (pendingDetections <= 0) {
            Log.e("WifiApManager", "Hello Error in startDetectingClientIp finish " + pendingDetections);
            notifyClientFound(finishListener, null);
        }
    }

    // Reports a reachable host with an empty MAC and interface, since a ping gives only the
    // address; I/O errors count as unreachable.
    private void checkHost(String hostIp, FinishScanListener finishListener) {
        boolean isReachable = false;
        try {
            isReachable = InetAddress.getByName(hostIp).isReachable(300);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        Log.d("WifiApManager", "Hello checkHosts() :: " + hostIp + " is reachable = " + isReachable);
        if (isReachable) {
            notifyClientFound(finishListener, new ClientScanResult(hostIp, "", "", true));
        }
    }

    // Picks the neighbour source by platform version: "ip neigh" on Android Q and later, the ARP
    // file before that.
    private void startScanThread(final boolean isBefore29, int timeout, FinishScanListener finishListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isAtLeastQ()) {
                    scanIpNeighbours(finishListener);
                } else {
                    readArpTable(finishListener);

                }
            }
        }).start();
    }

    // Every result crosses to the main looper, so listener methods run on the UI thread in posting
    // order. A null result means onScanFinished.
    private void notifyClientFound(final FinishScanListener finishListener, final ClientScanResult clientScanResult) {
        if (activity != null) {
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (clientScanResult != null) {
                        finishListener.onClientFound(clientScanResult);
                    } else {
                        finishListener.onScanFinished();
                    }
                }
            });
        }
    }

    @TargetApi(26)
    public void startLocalOnlyHotspot(OreoLocalOnlyHotspotCallback callback, Handler handler) {
        if (apReceiver == null) {
            apReceiver = new WifiAPReceiver(callback);
            activity.registerReceiver(apReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        }
        try {
            wifiManager.startLocalOnlyHotspot(callback, handler);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(26)
    public static class OreoLocalOnlyHotspotCallback extends WifiManager.LocalOnlyHotspotCallback {
        public void onApFailed() {
        }

        public void onApDisabled() {
        }
    }

    // Carries the parameters for one scanIpRange call so a range can run on its own thread; with
    // no manager set it does nothing.
    private static class IpDetectRunnable implements Runnable {
        String localIp;
        String ipPrefix;
        int start;
        int end;
        FinishScanListener listener;
        WifiApManager manager;

        @Override
        public void run() {
            if (manager != null)
                manager.scanIpRange(localIp, ipPrefix, start, end, listener);
        }
    }

    private static class WifiAPReceiver extends BroadcastReceiver {

        private final OreoLocalOnlyHotspotCallback callback;

        private WifiAPReceiver(OreoLocalOnlyHotspotCallback callback) {
            this.callback = callback;
        }

        /**
         * Only the new state drives the callback; missing extras read as 0, and states other than
         * 14 and 11 are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                int previousWifiState = intent.getIntExtra("previous_wifi_state", 0);
                int wifiState = intent.getIntExtra("wifi_state", 0);
                Log.e("WifiAPReceiver", "Hello in onReceive " + previousWifiState + " " + wifiState);
                // 14: hotspot failed, 11: hotspot disabled
                switch (wifiState) {
                    case 14:
                        callback.onApFailed();
                        break;
                    case 11:
                        callback.onApDisabled();
                        break;
                }
            }

        }
    }
}
