/*
 * Keeps the state of one peer link: the current socket and its remote address, the ShareClient
 * that talks to the peer, an optional ShareServer, the peer's name and thumbnail, and a byte total
 * across finished files. Local events go to the Handler passed in as Bundles keyed by a TYPE
 * string through sendMessage. sendToClient pushes a Bundle to the peer only when a client exists.
 * connectToServer and connect each create a new client and call reconnect on it, and tearDown
 * stops the server and then the client.
 */
package com.evdadex.share.connection;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class DeviceConnection {
    public String userName;
    public Bitmap thumbnail;
    public String remoteIp;
    public Socket socket;
    public ShareClient client;
    public Handler handler;
    public ShareServer server;
    /**
     * Running byte total for finished files on this link. ReceivingThread adds each completed
     * file's size to it, or replaces it with the peer's total on a completion message, and adds it
     * to the progress it reports.
     */
    public long progressTotal = 0;

    public DeviceConnection(Handler handler) {
        this.handler = handler;
        progressTotal = 0;
    }

    public synchronized void sendToClient(Bundle data) {
        // Before a client exists, the Bundle is silently dropped.
        if (client != null) {
            client.sendBundle(data);
        }
    }

    public synchronized void sendMessage(Bundle data) {
        // Each Bundle goes out in a fresh Message with no what code, so receivers tell events
        // apart only by the TYPE string.
        Message message = new Message();
        message.setData(data);
        handler.sendMessage(message);
    }

    public void startServer() {
        server = new ShareServer(this, handler);
    }

    public ShareClient getClient() {
        return client;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public long getProgressTotal() {
        return progressTotal;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void connectToServer(String ipAddr) {
        Log.e("DeviceConnection", "Hello Error in connectToServer ip = " + ipAddr);
        InetAddress ip;
        try {
            ip = InetAddress.getByName(ipAddr);
            // The port is fixed at 32988. An unknown host is only printed, and client keeps
            // whatever value it had.
            client = new ShareClient(this, ip, 32988);
            client.reconnect();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public void notifyDisconnected(String remoteIp) {
        Log.d("DeviceConnection", "Hello connectionDisconnected ");
        Bundle message = new Bundle();
        message.putString("TYPE", "DEVICE_DISCONNECTED");
        message.putString("ip", remoteIp);
        sendMessage(message);
    }

    public void notifyLowMemory(String remoteIp) {
        Bundle message = new Bundle();
        message.putString("TYPE", "DEVICE_LOW_MEMORY");
        message.putString("ip", remoteIp);
        sendMessage(message);
        // A low-memory notice goes both to the local handler and to the peer.
        sendToClient(message);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void connect(InetAddress groupOwnerAddress, int groupOwnerPort) {
        client = new ShareClient(this, groupOwnerAddress, groupOwnerPort);
        client.reconnect();
    }

    public boolean isDisconnected() {
        // Any missing piece counts as disconnected: no client, no socket, a closed socket or one
        // that never connected.
        return client == null
                || socket == null
                || socket.isClosed()
                || !socket.isConnected();
    }

    public Socket getSocket() {
        return socket;
    }

    public String getUserName() {
        return userName;
    }

    public void setProgressTotal(long progressTotal) {
        this.progressTotal = progressTotal;
    }

    public void onError(String message) {
        Log.e("DeviceConnection", "Hello Error in onError " + message);
        Bundle data = new Bundle();
        data.putString("TYPE", "ERROR");
        data.putString("message", message);
        sendMessage(data);
    }

    public void tearDown() {
        // Tears down the server before the client. Either may be null, and that one is skipped.
        if (server != null) {
            server.tearDown();
        }
        if (client != null) {
            client.tearDown();
        }
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public synchronized void setSocket(Socket socket) {
        Log.d("DeviceConnection", "setSocket being called.");
        if (socket == null) {
            Log.d("DeviceConnection", "Setting a null socket.");
        }
        // The old socket is closed only if it had connected. An unconnected old socket is simply
        // replaced.
        if (this.socket != null) {
            if (this.socket.isConnected()) {
                try {
                    this.socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.socket = socket;
        // remoteIp follows the newest socket. A null socket keeps the last peer's address.
        if (socket != null)
            this.remoteIp = ((InetSocketAddress) this.socket.getRemoteSocketAddress()).
                    getAddress().getHostAddress();
    }
}
