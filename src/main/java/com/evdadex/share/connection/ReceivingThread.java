/*
 * Reads messages from the peer socket on its own thread and turns them into Bundles posted through
 * DeviceConnection. Each message starts with a UTF header of the form
 * name;folder;type[;position[;total]]. Three control types carry no body, and every other type is
 * followed by a long size and that many bytes, written to a file under the local shared folder.
 * run calls readMsg while the thread is not interrupted, and it reports a disconnect and stops
 * once the socket closes or readMsg returns false.
 */
package com.evdadex.share.connection;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evdadex.share.util.FileUtils;
import com.evdadex.share.util.Utils;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

public class ReceivingThread extends Thread {
    /**
     * Shared by all threads and reset to null whenever a new ReceivingThread is built. It holds
     * the Bundle for the most recently received list.
     */
    public static volatile Bundle lastListBundle;
    public DeviceConnection connection;
    public final String TAG = ReceivingThread.class.getName();
    public ShareClient shareClient;
    /**
     * Set at the first progress report and never reset, so reported times count from the first
     * chunk this thread received.
     */
    public long startTime = 0;

    public ReceivingThread(ShareClient shareClient) {
        startTime = 0;
        this.shareClient = shareClient;
        this.connection = shareClient.getConnection();
        lastListBundle = null;
    }

    public static Bundle getLastListBundle() {
        return lastListBundle;
    }

    /**
     * Handles exactly one message. It returns true to keep the read loop going and false to end
     * it.
     */
    public final boolean readMsg(DataInputStream dis) {
        File finalFile = null;
        BufferedOutputStream bos = null;
        try {
            String message = dis.readUTF();
            System.out.println("ReceivingThread.readMsg " + message);
            if (TextUtils.isEmpty(message))
                return false;
            Log.d("ReceivingThread", "Hello ReceivingThread.readMsg " + message);
            // Header example: "photo.jpg;Images;FILE_TRANSFER;2" gives file photo.jpg, folder
            // Images, type FILE_TRANSFER and position 2. A header with fewer than three fields
            // throws ArrayIndexOutOfBoundsException, which ends up in onError below.
            String strArr[] = message.split(";");
            String oldFileName = strArr[0];
            String destDir = strArr[1];
            String type = strArr[2];
            Log.d("ReceivingThread", "Hello readMsg type = " + type);

            if (type.equals("FILE_TRANSFER_COMPLETE")) {
                Bundle data = new Bundle();
                data.putString("TYPE", "FILE_TRANSFER_COMPLETE");
                System.out.println("ReceivingThread.readMsg1 " + Integer.parseInt(strArr[3]));
                data.putInt("POSITION", Integer.parseInt(strArr[3]));
                // The peer's total in field 4 replaces the local progressTotal rather than adding
                // to it.
                connection.setProgressTotal(Long.parseLong(strArr[4]));
                data.putLong("FILE_PROGRESS_TOTAL", connection.getProgressTotal());
                connection.sendMessage(data);
                return true;
            }

            if (type.equals("FILE_TRANSFER_CANCELED")) {
                Bundle data = new Bundle();
                data.putString("TYPE", "FILE_TRANSFER_CANCELED");
                connection.sendMessage(data);
                // Returning false ends the loop in run, which then also posts DEVICE_DISCONNECTED.
                return false;
            }

            if (type.equals("DEVICE_LOW_MEMORY")) {
                Bundle data = new Bundle();
                data.putString("TYPE", "DEVICE_LOW_MEMORY");
                connection.sendMessage(data);
                return false;
            }

            // A rejected folder or file name throws IOException before the body is read, which
            // posts a disconnect and ends the loop.
            if (hasParentSegment(destDir)) {
                throw new IOException("Invalid destination folder: " + destDir);
            }
            File destF = Utils.getLocalSharedDir(destDir);
            long size = dis.readLong();
            Log.d("ReceivingThread", "Hello ReceivingThread.readMsg size = " + size);
            finalFile = new File(destF, oldFileName);
            if (!isInside(destF, finalFile)) {
                throw new IOException("Invalid file name: " + oldFileName);
            }
            Log.e("ReceivingThread", "Hello Error in readMsg receiving file path = " + finalFile.getAbsolutePath());
            // An existing file with the same name is overwritten, not appended to.
            FileOutputStream fos = new FileOutputStream(finalFile, false);
            bos = new BufferedOutputStream(fos);

            int bytesRead = 0;
            long alreadyCopied = 0;
            boolean isFileTransfer = false;
            byte buffer[] = new byte[4096];

            // Only FILE_TRANSFER reports progress, and it needs a position in field 4 of the
            // header, or parseInt fails.
            if (type.equals("FILE_TRANSFER"))
                isFileTransfer = true;

            // Reads at most 4096 bytes per pass, and never more than this file still owes, so the
            // next message on the stream is left for the next readMsg. Stops when size bytes are
            // copied or the stream ends.
            do {
                bytesRead = dis.read(buffer, 0, (int) Math.min(buffer.length, size - alreadyCopied));
                System.out.println("ReceivingThread.createAndSendMsg bytes " + bytesRead + " " + alreadyCopied + " " + buffer.length);

                // If the stream ends before any byte of a file transfer arrives, one zero-progress
                // report is still sent. With size 0, a single read of length 0 happens and the
                // loop ends without seeing -1.
                if (bytesRead == -1) {
                    System.out.println("ReceivingThread.createAndSendMsg code break");
                    if (alreadyCopied == 0 && isFileTransfer) {
                        System.out.println("ReceivingThread.createAndSendMsg message update ");
                        if (startTime == 0)
                            startTime = System.currentTimeMillis();
                        long progressDone = connection.getProgressTotal() + alreadyCopied;
                        int pos = Integer.parseInt(strArr[3]);
                        String progressDoneTxt = FileUtils.formatSize(progressDone) + "\nReceived";
                        String progressTxt = FileUtils.formatSize(alreadyCopied);
                        String time = Utils.formatDuration(System.currentTimeMillis() - startTime);
                        Bundle data = new Bundle();
                        data.putString("TYPE", "FILE_TRANSFER_PROGRESS");
                        data.putInt("POSITION", pos);
                        data.putLong("FILE_PROGRESS", alreadyCopied * 100);
                        data.putLong("FILE_PROGRESS_TOTAL", progressDone * 100);
                        data.putString("FILE_PROGRESS_TOTAL_TXT", progressDoneTxt);
                        data.putString("FILE_PROGRESS_TXT", progressTxt);
                        data.putString("FILE_TIME_TXT", time);
                        connection.sendMessage(data);
                    }
                    break;
                }
                bos.write(buffer, 0, bytesRead);
                alreadyCopied += bytesRead;
                bos.flush();
                if (isFileTransfer) {
                    if (startTime == 0)
                        startTime = System.currentTimeMillis();
                    long progressDone = connection.getProgressTotal() + alreadyCopied;
                    int pos = Integer.parseInt(strArr[3]);
                    String progressDoneTxt = FileUtils.formatSize(progressDone) + "\nReceived";
                    String progressTxt = FileUtils.formatSize(alreadyCopied);
                    String time = Utils.formatDuration(System.currentTimeMillis() - startTime);
                    Bundle data = new Bundle();
                    data.putString("TYPE", "FILE_TRANSFER_PROGRESS");
                    data.putInt("POSITION", pos);
                    // Both byte counts are sent times 100: with progressTotal 10000, the first
                    // 4096-byte chunk gives FILE_PROGRESS 409600 and FILE_PROGRESS_TOTAL 1409600.
                    data.putLong("FILE_PROGRESS", alreadyCopied * 100);
                    data.putLong("FILE_PROGRESS_TOTAL", progressDone * 100);
                    data.putString("FILE_PROGRESS_TOTAL_TXT", progressDoneTxt);
                    data.putString("FILE_PROGRESS_TXT", progressTxt);
                    data.putString("FILE_TIME_TXT", time);
                    connection.sendMessage(data);
                }
                System.out.println("ReceivingThread.readMsg alreadyCopied= " + alreadyCopied + " " + size);

            } while (bytesRead != -1 && alreadyCopied < size);
            Log.d("ReceivingThread", "Hello ReceivingThread.readMsg file recieved sucessfully" + oldFileName);
            // DEVICE_INFO and LIST_TRANSFER are announced after the body is written, with the
            // received file's path as "pic".
            if (type.equals("DEVICE_INFO")) {
                Bundle data = new Bundle();
                data.putString("TYPE", type);
                data.putString("ip", ((InetSocketAddress) connection.getSocket().getRemoteSocketAddress()).getAddress().getHostAddress());
                // The name is field 4; a header without it falls back to its last field.
                if (strArr.length > 3) {
                    data.putString("name", strArr[3]);
                } else {
                    int idx = strArr.length - 1;
                    data.putString("name", strArr[idx]);
                }
                data.putString("pic", finalFile.getAbsolutePath());
                data.putString("mac", "NA");
                connection.sendMessage(data);
            } else if (type.equals("LIST_TRANSFER")) {
                Bundle data = new Bundle();
                data.putString("TYPE", type);
                data.putString("pic", finalFile.getAbsolutePath());
                data.putString("ip", connection.getRemoteIp());
                // Kept so later callers can read the last list through getLastListBundle.
                lastListBundle = data;
                connection.sendMessage(data);
            }
            bos.close();
            // Completion is sent only if every byte arrived. A stream that ends short gets no
            // completion, and the next readMsg hits EOFException.
            if (alreadyCopied >= size) {
                if (type.equals("LIST_TRANSFER") || isFileTransfer) {
                    Bundle data = new Bundle();
                    data.putString("TYPE", "FILE_TRANSFER_COMPLETE");
                    if (isFileTransfer) {
                        // A file's size is added to progressTotal only when it completes, so the
                        // next file's progress starts from this sum.
                        connection.setProgressTotal(connection.getProgressTotal() + alreadyCopied);
                        data.putInt("POSITION", Integer.parseInt(strArr[3]));
                        data.putString("FILE_PATH", finalFile.getAbsolutePath());
                        data.putLong("FILE_PROGRESS_TOTAL", connection.getProgressTotal());
                    }
                    // The same completion Bundle goes to the peer and to the local handler. For
                    // LIST_TRANSFER it carries only TYPE.
                    shareClient.sendBundle(data);
                    connection.sendMessage(data);
                }
            }
            return true;
        } catch (EOFException e) {
            // End of stream in the middle of a message is reported as a canceled transfer.
            e.printStackTrace();
            Bundle data = new Bundle();
            data.putString("TYPE", "FILE_TRANSFER_CANCELED");
            connection.sendMessage(data);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ReceivingThread", "Hello readMsg IOException");
            if(e.getMessage() != null) {
                // A full disk notifies both sides and stops, as the rest of the file is left unread
                // on the stream. An IOException with no message notifies nothing and stops.
                if (e.getMessage().contains("No space left on device")) {
                    Log.d("ReceivingThread", "Hello ReceivingThread.readMsg ");
                    connection.notifyLowMemory(connection.getRemoteIp());
                    return false;
                } else {
                    connection.notifyDisconnected(connection.getRemoteIp());
                }
            }
        } catch (Exception e) {
            // Errors such as a bad number or a short header are passed on with their message
            // through onError.
            connection.onError(e.getMessage());
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Splits on both slash kinds, so "a/../b" and "a\..\b" are rejected, while "a..b" and null
     * pass.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The base gets a trailing separator before the prefix test, so "/data/Images2/x" is not taken
     * as inside "/data/Images".
     */
    private static boolean isInside(File base, File child) throws IOException {
        String basePath = base.getCanonicalPath();
        String childPath = child.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return childPath.startsWith(prefix);
    }

    @Override
    public void run() {
        DataInputStream dataInputStream;
        try {
            InputStream is = connection.getSocket().getInputStream();
            dataInputStream = new DataInputStream(is);

            while (!Thread.currentThread().isInterrupted()) {
                // The empty statement keeps looping while readMsg succeeds. A closed socket or a
                // false result posts a disconnect and leaves the loop.
                if (connection.getSocket().isConnected() && !connection.getSocket().isClosed() && readMsg(dataInputStream))
                    ;
                else {
                    connection.notifyDisconnected(connection.getRemoteIp());
                    break;
                }
            }
            // Reached only after an interrupt or a disconnect.
            dataInputStream.close();

        } catch (IOException e) {
            Log.e(TAG, "Hello Server loop error: ", e);
        }
    }
}
