/*
 * Opens the outgoing side of a peer link: it connects a socket to the given address and port,
 * stores it on the DeviceConnection, then sends device info and starts a ReceivingThread. Each
 * bundle to send gets its own SendingThread. A failed connect retries through retryConnect until
 * retryCount runs out, and then onError reports the address as disconnected. run and reconnect put
 * the whole sequence on a fresh thread.
 */
package com.evdadex.share.connection;

import android.os.Bundle;
import android.util.Log;

import com.evdadex.share.util.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class ShareClient implements Runnable {

    public final DeviceConnection connection;
    public final InetAddress address;
    public final int PORT;
    /**
     * With a start of 10, there are at most ten connect calls: each retry lowers the count 10→9…→1
     * and connects again, and on reaching 0 onError runs instead.
     */
    public int retryCount = 10;
    /**
     * Set once a socket is in place, so a later failure skips the retries.
     */
    public boolean connected;

    public ShareClient(DeviceConnection connection, InetAddress address, int port) {
        this.connection = connection;
        this.address = address;
        this.PORT = port;

        Log.d("ShareClient", "Hello Creating ShareClient" + connection + this.address + port);
    }

    public void sendBundle(Bundle data) {
        SendingThread sendingThread = new SendingThread(connection, data);
        sendingThread.start();
    }

    public final void retryConnect() {
        this.retryCount--;
        if (this.retryCount <= 0) {
            this.onError();
        } else {
            this.connect();
        }
    }

    public DeviceConnection getConnection() {
        return this.connection;
    }

    public final void connect() {
        try {
            // A socket already on the connection, such as one accepted by ShareServer, is reused
            // rather than replaced.
            if (connection.getSocket() == null) {
                Socket socket = new Socket(this.address, this.PORT);
                // Loopback only: with no server listening yet, a connect to 127.0.0.1:32988 can get
                // 32988 (an ephemeral port) as its own port and connect to itself. That is no peer;
                // it is reset, so that no TIME_WAIT keeps the server from binding 32988.
                if (Utils.LOOPBACK_ONLY && socket.getLocalPort() == this.PORT) {
                    socket.setSoLinger(true, 0);
                    socket.close();
                    throw new IOException("Connected to itself");
                }
                connection.setSocket(socket);
                Log.d("ShareClient", "Hello Client-side socket initialized.");
            } else {
                Log.d("ShareClient", "Hello Socket already initialized. skipping!");
            }
            this.connected = true;
            // Device info goes out first: nothing read from the peer can lead to a message sent
            // before it (a file list ahead of it is dropped by the receiver).
            this.sendDeviceInfo();
            this.startReceiving();
        } catch (Exception e) {
            Log.e("ShareClient", "Hello Initializing socket failed, UHE");
            e.printStackTrace();
            // A failure after the socket was set up, while sending or starting to receive, gets no
            // retry: with the count at 0, retryConnect goes straight to onError.
            if (this.connected) {
                this.retryCount = 0;
            }
            // Retries run at once on this same thread, recursively, with no delay between
            // attempts.
            retryConnect();
        }
    }

    public final void sendDeviceInfo() {
        Bundle data = new Bundle();
        data.putString("TYPE", "DEVICE_INFO");
        data.putString("name", connection.getUserName());
        data.putSerializable("FILE_PATH", Utils.saveProfileBitmap(connection.getThumbnail()));

        sendBundle(data);
    }


    public final void startReceiving() {
        ReceivingThread receivingThread = new ReceivingThread(ShareClient.this);
        receivingThread.start();
    }

    /**
     * Resets the retry budget and the flag, then connects again off the calling thread.
     */
    public void reconnect() {
        this.retryCount = 10;
        this.connected = false;
        new Thread(this).start();
    }

    public final void onError() {
        if (this.connection != null) {
            this.connection.notifyDisconnected(this.address == null ? "" : this.address.getHostAddress());
        }
    }

    @Override
    public void run() {
        connect();
    }

    public void tearDown() {
        try {
            if (connection.getSocket() != null) {
                connection.getSocket().close();
            }
        } catch (IOException ioe) {
            Log.e("ShareClient", "Hello Error when closing server socket.");
        }
    }
}
