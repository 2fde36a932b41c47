/*
 * Writes one outgoing message per thread onto a peer connection's socket stream, using
 * DataOutputStream framing. run takes the socket from the DeviceConnection, wraps its output
 * stream and hands the Bundle to createAndSendMsg, which reads the TYPE key to choose between
 * short control frames and file frames. A file frame is a UTF header, a long byte count and the
 * raw bytes. While a FILE_TRANSFER streams, progress Bundles go back through
 * connection.sendMessage. Errors end in run's catch blocks and are only logged.
 */
package com.evdadex.share.connection;

import android.os.Bundle;
import android.util.Log;

import com.evdadex.share.util.FileUtils;
import com.evdadex.share.util.Utils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class SendingThread extends Thread {
    public final String TAG = SendingThread.class.getName();
    public DeviceConnection connection;
    public Bundle bundle;

    public SendingThread(DeviceConnection connection, Bundle bundle) {
        this.connection = connection;
        this.bundle = bundle;
    }

    /**
     * Control types carry no file: FILE_TRANSFER_CANCELED, DEVICE_LOW_MEMORY and
     * FILE_TRANSFER_COMPLETE each write one five-field header with "NA" placeholders and return.
     * Every other type needs a File under FILE_PATH; when it is null or does not exist, the method
     * returns without writing anything, so the receiver gets no frame for it.
     */
    public final void createAndSendMsg(Bundle bundle, DataOutputStream dataOutputStream) throws IOException {
        if (bundle == null) {
            return;
        }
        final String type = bundle.getString("TYPE");

        System.out.println("SendingThread.createAndSendMsg " + type);

        if (type == null) {
            Log.e("SendingThread", "Hello ShareClient.createAndSendMsg Null type");
            return;
        }
        final int position = bundle.getInt("POSITION", -1);
        if (type.equals("FILE_TRANSFER_CANCELED")) {
            // A sender-side cancel writes nothing and closes the stream, and with it the socket,
            // for every later bundle. A receiver-side cancel only tells the peer.
            if (bundle.getBoolean("SENDER_CANCEL")) {
                dataOutputStream.close();
            } else {
                dataOutputStream.writeUTF("NA;NA;" + type + ";NA;NA");
                dataOutputStream.flush();
            }
            return;
        }

        if (type.equals("DEVICE_LOW_MEMORY")) {
            dataOutputStream.writeUTF("NA;NA;" + type + ";NA;NA");
            dataOutputStream.flush();
            return;
        }

        if (type.equals("FILE_TRANSFER_COMPLETE")) {
            // The position is -1 when the bundle has none, and the total is 0 when absent.
            dataOutputStream.writeUTF("NA;NA;" + type + ";" + String.valueOf(position) + ";"
                    + String.valueOf(bundle.getLong("FILE_PROGRESS_TOTAL")));
            dataOutputStream.flush();
            return;
        }
        long fileSize = 0;
        File myFile = (File) bundle.getSerializable("FILE_PATH");
        if (myFile == null) {
            Log.e("SendingThread", "Hello ShareClient.createAndSendMsg null file");
            return;
        }
        String fileName = "";
        // Paths of the form "/app:<name>:<apk path>" stand for an installed app's apk
        if (myFile.toString().startsWith("/app:")) {
            // For "/app:Notes:/data/app/notes/base.apk" the split gives the name "Notes", sent as
            // "Notes.apk", and the file read is "/data/app/notes/base.apk".
            String[] strs = myFile.toString().split(":");
            fileName = strs[1] + ".apk";
            myFile = new File(strs[2]);
        } else {
            fileName = myFile.getName();
        }
        if (!myFile.exists()) {
            Log.e("SendingThread", "Hello ShareClient.createAndSendMsg file not exists " + myFile);
            return;
        }
        Log.d("SendingThread", "Hello ShareClient.createAndSendMsg " + fileName);

        // The length is taken from the opened file before reading and written ahead of the bytes,
        // so the receiver relies on it matching what the loop sends.
        FileInputStream fis = new FileInputStream(myFile);
        try {
        fileSize = fis.getChannel().size();
        if (fileSize == 0) {
            Log.e("SenderService", "Hello SenderService.onHandleIntent file size 0");
        }

        String extension = "";
        // Profile frames (device info and file lists) carry the fixed extension ".Profiles"; other
        // files get their category from Utils.getFileCategory.
        if (type.equals("LIST_TRANSFER") || type.equals("DEVICE_INFO")) {
            extension = ".Profiles";
        } else {
            extension = Utils.getFileCategory(myFile);
        }
        BufferedInputStream bis = new BufferedInputStream(fis);

        if (type.equals("DEVICE_INFO") || type.equals("LIST_TRANSFER")) {
            // A ';' would split the header and a '/' the file path: both arrive as '_'.
            String deviceName = String.valueOf(bundle.getString("name")).replace(";", "_").replace("/", "_");
            // The header name is prefixed with the sender's name: a device named "Tab" sending
            // "me.png" gives "Tab_me.png". A missing name becomes the text "null" through
            // String.valueOf.
            String dName = deviceName + "_" + fileName;
            dataOutputStream.writeUTF(
                    dName + ";" + extension + ";" + type + ";" + deviceName);
        } else {
            // Any other type is framed as FILE_TRANSFER, with the list position (default 0) as the
            // fourth field; only ';' is replaced in the name here.
            dataOutputStream.writeUTF(
                    fileName.replace(";", "_") + ";" + extension + ";FILE_TRANSFER;" + String.valueOf(bundle.getInt("POSITION")));
        }

        dataOutputStream.writeLong(fileSize);

        // Bytes go out in chunks of at most 4096, each flushed at once, so progress counts bytes
        // already handed to the socket.
        byte[] buffer = new byte[4096];


        boolean isFileTransfer = type.equals("FILE_TRANSFER");
        final int progressPosition = bundle.getInt("POSITION", 0);

        int read;
        long totalRead = 0;
        while (true) {
            read = bis.read(buffer, 0, buffer.length);
            Log.e(TAG, "Hello SendingThread.createAndSendMsg bytes " + read + " "
                    + totalRead +" "+buffer.length);
            if (read == -1) {
                Log.e(TAG, "Hello SendingThread.createAndSendMsg code break");
                break;
            }
            {
                dataOutputStream.write(buffer, 0, read);
                totalRead += read;
                dataOutputStream.flush();

                // Only FILE_TRANSFER reports per chunk; profile frames stream without progress
                // messages.
                if (isFileTransfer) {
                    System.out.println("SendingThread.createAndSendMsg message update ");
                    final long progressTotal = connection.getProgressTotal() + totalRead;
                    final String progTotal = FileUtils.formatSize(progressTotal) + "\nSent";
                    final String sent = FileUtils.formatSize(totalRead);
                    Bundle data = new Bundle();
                    data.putString("TYPE", "FILE_TRANSFER_PROGRESS");
                    data.putInt("POSITION", progressPosition);
                    // Both progress values are multiplied by 100 so that the receiver's division
                    // by a byte size yields a percent. For example, 4096 of 8192 bytes sent gives
                    // 409600 / 8192 = 50.
                    data.putLong("FILE_PROGRESS", totalRead * 100);
                    data.putLong("FILE_PROGRESS_TOTAL", progressTotal * 100);
                    data.putString("FILE_PROGRESS_TOTAL_TXT", progTotal);
                    data.putString("FILE_PROGRESS_TXT", sent);
                    connection.sendMessage(data);
                }
            }

        }

        // An empty file leaves the loop at once, so one progress message with 0 bytes is sent
        // here, for any type, and the position still gets an update.
        if (totalRead == 0) {
            final long progressTotal = connection.getProgressTotal() + totalRead;
            final String progTotal = FileUtils.formatSize(progressTotal) + "\nSent";
            final String sent = FileUtils.formatSize(totalRead);
            Bundle data = new Bundle();
            data.putString("TYPE", "FILE_TRANSFER_PROGRESS");
            data.putInt("POSITION", progressPosition);
            data.putLong("FILE_PROGRESS", totalRead * 100);
            data.putLong("FILE_PROGRESS_TOTAL", progressTotal * 100);
            data.putString("FILE_PROGRESS_TOTAL_TXT", progTotal);
            data.putString("FILE_PROGRESS_TXT", sent);
            connection.sendMessage(data);
        }
        Log.d("SendingThread", "Hello ShareClient.createAndSendMsg sent successful " + fileName);
        bis.close();
        } finally {
            fis.close();
        }
    }

    @Override
    public void run() {
        DataOutputStream outputStream;
        try {
            // The socket is set by ShareClient.connect or by ShareServer's accept loop; without
            // one, nothing is sent.
            Socket socket = connection.getSocket();
            if (socket == null) {
                Log.e(TAG, "Socket is null, wtf?");
                return;
            } else if (socket.getOutputStream() == null) {
                Log.e(TAG, "Socket output stream is null, wtf?");
                return;
            }
            outputStream = new DataOutputStream(socket.getOutputStream());

            // Every bundle has its own thread on the same stream. A sender's cancel closes it at
            // once; any other bundle is written whole before the next, so their frames never mix.
            if (bundle.getBoolean("SENDER_CANCEL")) {
                createAndSendMsg(bundle, outputStream);
                return;
            }
            synchronized (socket.getOutputStream()) {
                createAndSendMsg(bundle, outputStream);
            }
        } catch (UnknownHostException unknownHostException) {
            Log.d(TAG, "Unknown Host", unknownHostException);
        } catch (IOException ioException) {
            Log.d(TAG, "I/O Exception", ioException);
        } catch (Exception exception) {
            Log.d(TAG, "Error3", exception);
        }
    }
}
