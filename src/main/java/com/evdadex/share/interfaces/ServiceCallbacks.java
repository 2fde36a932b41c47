package com.evdadex.share.interfaces;

import android.os.Message;

import com.evdadex.share.connection.ClientScanResult;
import com.evdadex.share.util.OreoDeviceStatus;

/**
 * Events from the connection service: device status, clients joining or leaving, raw and text
 * messages, and start or stop.
 */
public interface ServiceCallbacks {

    void onDeviceStatusChanged(OreoDeviceStatus status);

    boolean isServiceRunning();

    void onClientAdded(ClientScanResult clientScanResult);

    void handleMessage(Message msg);

    void onMessageReceived(String message);

    void onClientRemoved(ClientScanResult clientScanResult);

    void onServiceStarted();

    void onServiceStopped();
}
