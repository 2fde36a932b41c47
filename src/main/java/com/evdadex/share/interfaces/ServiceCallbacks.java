package com.evdadex.share.interfaces;

import android.os.Message;

import com.evdadex.share.connection.ClientScanResult;
import com.evdadex.share.util.OreoDeviceStatus;

/**
 * Events from the connection service: device status, clients joining or leaving, raw and text
 * messages, Wi-Fi found off, and the user's name and avatar loaded.
 */
public interface ServiceCallbacks {

    void onDeviceStatusChanged(OreoDeviceStatus status);

    boolean isTransferShowing();

    void onClientAdded(ClientScanResult clientScanResult);

    void handleMessage(Message msg);

    void onMessageReceived(String message);

    void onClientRemoved(ClientScanResult clientScanResult);

    void onWifiDisabled();

    void onUserInfoLoaded();
}
