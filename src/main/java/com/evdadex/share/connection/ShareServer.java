/*
 * Listens for incoming peers on port 32988 of this device's local address, on its own thread
 * started by the constructor. Each accepted socket becomes the DeviceConnection's socket. When the
 * connection has no client yet, it is asked to connect back to the peer's address and port.
 * tearDown stops the wait for an address, interrupts the thread and closes the server socket.
 */
package com.evdadex.share.connection;

import android.os.Handler;
import android.util.Log;

import com.evdadex.share.util.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public class ShareServer implements Runnable {

    public ServerSocket serverSocket = null;
    public Thread serverThread = null;
    public volatile boolean stopped = false;
    public DeviceConnection connection;
    public static final String TAG = ShareServer.class.getCanonicalName();

    public ShareServer(DeviceConnection deviceConnection, Handler handler) {
        this.connection = deviceConnection;
        this.stopped = false;
        serverThread = new Thread(this);
        serverThread.start();
    }

    @Override
    public void run() {
        try {
            String serverIp;
            // Wait until a local address is available or the server is torn down
            do {
                // Polls without pause until an address appears; the stopped flag, set by tearDown,
                // is the only other way out.
                serverIp = Utils.getLocalIpAddress();
            } while (serverIp == null && !stopped);
            if (stopped) {
                return;
            }

            Log.d("ShareServer", "Hello run serverIp = " + serverIp);

            serverSocket = new ServerSocket();
            // Set before bind so the port can be bound again while an earlier socket on it is
            // still in TIME_WAIT.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(serverIp, 32988));
            while (!Thread.currentThread().isInterrupted()) {
                Log.d(TAG, "Hello ServerSocket Created, awaiting connection");
                // accept blocks, and the interrupt flag is only checked between accepts. tearDown
                // therefore ends a waiting accept by closing the socket, which throws into the
                // catch below.
                connection.setSocket(serverSocket.accept());
                Log.d(TAG, "Hello Connected.");

                if (connection.getClient() == null) {
                    Log.e("ShareServer", "Hello Error in run deviceConnection.getChatClient() null ");
                    int port = connection.getSocket().getPort();
                    InetAddress address = connection.getSocket().getInetAddress();
                    connection.connect(address, port);
                }
            }
            ServerSocket socket = serverSocket;
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error creating ServerSocket: BindException ");
            e.printStackTrace();
        }
    }

    public void tearDown() {
        Log.d("ShareServer", "Hello tearDown");
        stopped = true;
        serverThread.interrupt();
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        serverSocket = null;
    }
}
