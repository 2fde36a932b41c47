/*
 * Runs ReceivingThread on a real loopback socket pair, with the test writing as the sending peer
 * and reading back its acknowledgements. Each message the test writes is a UTF header of name,
 * folder, type and a fourth field, then a long byte count, then that many bytes. The receiver's
 * reports go to a Handler on the main looper, which runs them only when the test idles that
 * looper, so every check waits through waitForReport first. Progress reports are left out of the
 * type lists because how many of them arrive depends on how the bytes are chunked.
 */
package com.evdadex.share.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evdadex.share.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The receiving end of the nearby protocol (ReceivingThread) on a real socket over 127.0.0.1, fed by the test
 * as the peer: framing, the acknowledgement, and how a transfer ends.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyProtocolTest {

    /**
     * Data bundles of every message the receiver posts, in the order the main looper handled them;
     * cleared in close so a second connection within one test starts from an empty list.
     */
    private final List<Bundle> reported = new ArrayList<>();
    private ServerSocket server;
    private Socket peer;
    private DataOutputStream toReceiver;
    private DataInputStream fromReceiver;

    @Test
    public void fileBytesEndWhereTheNextMessageStartsAndAreAcknowledged() throws Exception {
        connect();
        // Random contents of distinct sizes, so a body read past its declared length would shift
        // the next header and show up in the checks.
        byte[] avatar = bytes(300);
        byte[] report = bytes(5000);
        byte[] notes = bytes(700);
        // both DEVICE_INFO header forms and two files, each right after the last byte of the one before
        send("Bob_profile.png;.Profiles;DEVICE_INFO;Bob", avatar);
        // Without a fourth field, the report carries the header's own type word as the name, as
        // the check on reported.get(1) expects.
        send("Eve_profile.png;.Profiles;DEVICE_INFO", avatar);
        // Positions 0 and 1 come back in the acknowledgements, whose last field is a running byte
        // total across files: 5000 after report.pdf, then 5000 + 700 = 5700 after notes.txt, with
        // the DEVICE_INFO avatar bytes not counted.
        send("report.pdf;Documents;FILE_TRANSFER;0", report);
        send("notes.txt;Documents;FILE_TRANSFER;1", notes);
        // Everything is queued before any read, so the receiver must split the messages by their
        // byte counts alone.
        toReceiver.flush();

        // each acknowledgement has its own sending thread, so the two may come in either order
        assertEquals(new TreeSet<>(Arrays.asList("NA;NA;FILE_TRANSFER_COMPLETE;0;5000", "NA;NA;FILE_TRANSFER_COMPLETE;1;5700")),
                new TreeSet<>(Arrays.asList(fromReceiver.readUTF(), fromReceiver.readUTF())));
        // The peer's cancel message ends the session, and the receiver reports the cancel and then
        // the disconnect.
        toReceiver.writeUTF("NA;NA;FILE_TRANSFER_CANCELED;NA;NA");
        toReceiver.flush();
        waitForReport("DEVICE_DISCONNECTED");
        assertEquals("[DEVICE_INFO, DEVICE_INFO, FILE_TRANSFER_COMPLETE, FILE_TRANSFER_COMPLETE, FILE_TRANSFER_CANCELED,"
                + " DEVICE_DISCONNECTED]", typesButProgress().toString());
        assertEquals("Bob", reported.get(0).getString("name"));
        assertEquals("127.0.0.1", reported.get(0).getString("ip"));
        assertEquals("DEVICE_INFO", reported.get(1).getString("name"));
        assertArrayEquals(avatar, Files.readAllBytes(new File(reported.get(1).getString("pic")).toPath()));
        // Progress is counted in hundredths of a byte: the last report is for notes.txt, so 700 *
        // 100 = 70000 for the file and 5700 * 100 = 570000 for the whole transfer.
        assertEquals(700 * 100, last("FILE_TRANSFER_PROGRESS").getLong("FILE_PROGRESS"));
        assertEquals(5700 * 100, last("FILE_TRANSFER_PROGRESS").getLong("FILE_PROGRESS_TOTAL"));
        Bundle complete = last("FILE_TRANSFER_COMPLETE");
        assertEquals(1, complete.getInt("POSITION"));
        assertEquals(new File(Utils.getLocalSharedDir("Documents"), "notes.txt").getPath(), complete.getString("FILE_PATH"));
        assertArrayEquals(notes, Files.readAllBytes(new File(complete.getString("FILE_PATH")).toPath()));
        assertArrayEquals(report, Files.readAllBytes(new File(Utils.getLocalSharedDir("Documents"), "report.pdf").toPath()));
    }

    @Test
    public void peerGoneMidFileOrAPathOutOfTheFolderEndsTheTransfer() throws Exception {
        connect();
        toReceiver.writeUTF("movie.mp4;Videos;FILE_TRANSFER;2");
        // Declares 10000 bytes but writes only 3000 before closing, so the receiver reaches end of
        // stream mid-file.
        toReceiver.writeLong(10000);
        toReceiver.write(bytes(3000));
        toReceiver.flush();
        peer.close();
        waitForReport("DEVICE_DISCONNECTED");
        // A broken file is reported as canceled rather than complete, followed by the disconnect.
        assertEquals("[FILE_TRANSFER_CANCELED, DEVICE_DISCONNECTED]", typesButProgress().toString());
        assertEquals(2, last("FILE_TRANSFER_PROGRESS").getInt("POSITION"));
        // The last progress report still carries the file's position, 2, and the 3000 bytes that
        // did arrive, in hundredths.
        assertEquals(3000 * 100, last("FILE_TRANSFER_PROGRESS").getLong("FILE_PROGRESS"));

        // Closes the first connection and clears the reports before a second session on a fresh
        // server socket.
        close();
        connect();
        // A folder that climbs out of the shared directory: the receiver is expected to drop the
        // connection without writing the file.
        send("evil.txt;Documents/../../..;FILE_TRANSFER;0", bytes(10));
        toReceiver.flush();
        waitForReport("DEVICE_DISCONNECTED");
        assertEquals("DEVICE_DISCONNECTED", typesButProgress().get(0));
        assertFalse(typesButProgress().contains("FILE_TRANSFER_COMPLETE"));
        // Three levels above Documents is where the climbing path would resolve, so nothing may
        // appear there.
        File root = Utils.getLocalSharedDir("Documents").getParentFile().getParentFile().getParentFile();
        assertFalse(new File(root, "evil.txt").exists());
    }

    @After
    public void close() throws IOException {
        // Also called directly mid-test; closing an already closed socket again in the @After run
        // has no effect.
        peer.close();
        server.close();
        reported.clear();
    }

    /** The receiving side on an accepted socket, as ShareServer sets it up; the test holds the other end. */
    private void connect() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 picks a free port, and the backlog of 1 lets the peer's connect complete before
        // accept is called.
        server = new ServerSocket(0, 1, loopback);
        peer = new Socket(loopback, server.getLocalPort());
        // A ten-second read timeout makes a missing acknowledgement fail the test instead of
        // hanging it.
        peer.setSoTimeout(10000);
        DeviceConnection connection = new DeviceConnection(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reported.add(msg.getData());
            }
        });
        connection.setSocket(server.accept());
        new ReceivingThread(new ShareClient(connection, loopback, server.getLocalPort())).start();
        toReceiver = new DataOutputStream(peer.getOutputStream());
        fromReceiver = new DataInputStream(peer.getInputStream());
    }

    private void send(String header, byte[] body) throws IOException {
        toReceiver.writeUTF(header);
        toReceiver.writeLong(body.length);
        toReceiver.write(body);
    }

    /**
     * Types in report order, without FILE_TRANSFER_PROGRESS.
     */
    private List<String> typesButProgress() {
        List<String> types = new ArrayList<>();
        for (Bundle bundle : reported) {
            if (!"FILE_TRANSFER_PROGRESS".equals(bundle.getString("TYPE"))) {
                types.add(bundle.getString("TYPE"));
            }
        }
        return types;
    }

    /**
     * The last report of the given type, or null if none came.
     */
    private Bundle last(String type) {
        Bundle found = null;
        for (Bundle bundle : reported) {
            found = type.equals(bundle.getString("TYPE")) ? bundle : found;
        }
        return found;
    }

    /**
     * Polls for up to ten seconds, idling the main looper between 5 ms sleeps. It does not fail on
     * a time-out; the assertions after it do.
     */
    private void waitForReport(String type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!typesButProgress().contains(type) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A further 50 ms and one more idle pick up reports posted right after the awaited one.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Seeding Random with the size gives fixed contents for each size, so runs repeat exactly.
     */
    private static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }
}
