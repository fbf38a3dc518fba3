/*
 * Tests netplay setup: the mode and address dialogs of NetplayManager, the host path that lists
 * the device's IPv4 addresses and accepts a peer, how the NetworkServer thread ends, and the join
 * path started from the game screen. choose opens the mode list and taps host or join, fill types
 * into the latest dialog's text fields and presses a button, and waitFor polls while running the
 * main looper so callbacks posted by network threads are delivered. Every socket a test opens goes
 * into the open list. tearDown disconnects the manager, destroys the game activity and closes
 * those sockets, so later tests can bind the same ports.
 */
package com.valranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.matsuemulator.psx.R;
import com.valranex.net.NetworkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Netplay dialogs and links. A plain socket on 127.0.0.1 plays the peer device. The joiner's own
 * listener is fixed at 51111 by NetplayClientConnectThread; every other port is a free one.
 */
@RunWith(RobolectricTestRunner.class)
public class NetplayTest {
    /** Records the status messages and the bytes handed to translate. */
    static class Recorder implements NetplayCallback {
        /**
         * Both lists are filled from network threads while the test thread reads them, hence the
         * synchronized wrappers.
         */
        final List<String> messages = Collections.synchronizedList(new ArrayList<>());
        final List<Byte> received = Collections.synchronizedList(new ArrayList<>());

        @Override
        public byte translate(byte b) {
            // Each byte is recorded and handed back unchanged, so nothing about the link depends
            // on translation.
            received.add(b);
            return b;
        }

        @Override
        public void showMessage(String str) {
            messages.add(str);
        }
    }

    /**
     * Sockets registered here are closed in tearDown even when an assertion fails partway through
     * a test.
     */
    private final List<AutoCloseable> open = new ArrayList<>();
    private NetplayManager manager;
    private ActivityController<SecondActivity> game;

    @After
    public void tearDown() throws Exception {
        // The manager is null in the join tests, which use the game screen's own manager.
        if (manager != null) {
            manager.disconnect();
        }
        if (game != null) {
            game.pause().stop().destroy();
        }
        for (AutoCloseable c : open) {
            c.close();
        }
    }

    private Recorder managerOnPlainActivity() {
        // The status listener receives every message the dialogs and links report, in order.
        Activity activity = Robolectric.setupActivity(Activity.class);
        Recorder recorder = new Recorder();
        manager = new NetplayManager(activity);
        manager.setStatusListener(recorder);
        return recorder;
    }

    /** The game screen with its own NetplayManager and SecondActivityEmulatorCallback. */
    private SecondActivity openGame() throws IOException {
        // A 1024-byte file of zeros serves as the ROM, and its path goes into the "ROM_FILE" extra
        // the game screen reads.
        File rom = new File(Environment.getExternalStorageDirectory(), "game.bin");
        try (FileOutputStream out = new FileOutputStream(rom)) {
            out.write(new byte[1024]);
        }
        game = Robolectric.buildActivity(SecondActivity.class,
                new Intent().putExtra("ROM_FILE", rom.getPath())).setup();
        return game.get();
    }

    private static void idle() {
        // Runs tasks already posted to the main thread, such as dialog dismissals and toasts from
        // worker threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks up to 200 times, 50 ms apart (about 10 s), and idles the main looper each time.
        // The final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static int freePort() throws IOException {
        // Port 0 asks the system for any free port, and closing the socket releases it for the
        // code under test to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Picks host (0) or join (1) in the mode list. */
    private static void choose(NetplayManager m, int item) {
        // Index 0 in the list is host and index 1 is join.
        m.showConnectionTypeDialog();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Types the texts into the fields of the shown dialog, in order, and presses OK or Cancel. */
    private static void fill(int button, String... texts) {
        // Texts are used in the order the EditText children appear and other children are skipped.
        // There must be at least as many texts as fields, or the index runs past the array.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout layout = (LinearLayout) shadowOf(d).getView();
        int t = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof EditText) {
                ((EditText) v).setText(texts[t++]);
            }
        }
        // Idling after the click lets work that the button handler posted run before the test
        // checks the outcome.
        d.getButton(button).performClick();
        idle();
    }

    @Test
    public void badPortOrAddressAndCancelAreReported() {
        Recorder r = managerOnPlainActivity();
        // context is the activity the manager was built with, used here to look up the expected
        // strings.
        Activity a = (Activity) manager.context;
        // Five attempts give five messages: host with port 70000, which is above 65535, is a port
        // error, and host with Cancel is a cancel message. Join with "1.2.3" is an address error,
        // join with the port "port" is a port error, and join with Cancel is a cancel message even
        // with an empty address.
        choose(manager, 0);
        fill(AlertDialog.BUTTON_POSITIVE, "70000");
        choose(manager, 0);
        fill(AlertDialog.BUTTON_NEGATIVE, "51111");
        choose(manager, 1);
        fill(AlertDialog.BUTTON_POSITIVE, "1.2.3", "51111");
        choose(manager, 1);
        fill(AlertDialog.BUTTON_POSITIVE, "127.0.0.1", "port");
        choose(manager, 1);
        fill(AlertDialog.BUTTON_NEGATIVE, "", "51111");
        String portError = a.getString(R.string.settings_netplay_port_number_is_error);
        String cancel = a.getString(R.string.string_cancel);
        assertEquals(List.of(portError, cancel, a.getString(R.string.settings_netplay_ip_address_is_error),
                portError, cancel), r.messages);
    }

    @Test
    public void hostListsAddressesAcceptsPeerAndTranslatesItsBytes() throws Exception {
        Recorder r = managerOnPlainActivity();
        Activity a = (Activity) manager.context;
        int port = freePort();
        choose(manager, 0);
        fill(AlertDialog.BUTTON_POSITIVE, String.valueOf(port));

        // While it waits for a peer, the host shows a progress dialog whose text begins with the
        // connect message and then lists addresses.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        String info = shadowOf(waiting).getMessage().toString();
        assertTrue(info.startsWith(a.getString(R.string.settings_netplay_server_connect_message)));
        // Each non-loopback IPv4 address of this machine must appear followed by "\n\r", and
        // loopback must not appear at all.
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress ia : Collections.list(ni.getInetAddresses())) {
                if (!ia.isLoopbackAddress() && ia instanceof Inet4Address) {
                    assertTrue(info.contains(ia.getHostAddress() + "\n\r"));
                }
            }
        }
        assertFalse(info.contains("127.0.0.1"));

        Socket peer = new Socket("127.0.0.1", port);
        open.add(peer);
        waitFor(() -> !r.messages.isEmpty());
        // The message is formatted as OK text, "\n\r", the address label, ": ", then the peer
        // address.
        assertEquals(a.getString(R.string.settings_netplay_server_connect_ok) + "\n\r"
                + a.getString(R.string.settings_netplay_ipv4_address) + ": 127.0.0.1", r.messages.get(0));
        assertFalse(waiting.isShowing());
        assertTrue(manager.isConnected());

        // Bytes the peer sends reach translate in order they were sent, which the recorder shows
        // as 5 then 6.
        peer.getOutputStream().write(new byte[]{5, 6});
        waitFor(() -> r.received.size() == 2);
        assertEquals(List.of((byte) 5, (byte) 6), r.received);

        // leaving ends both links and their threads
        manager.disconnect();
        assertFalse(manager.isConnected());
        waitFor(() -> !manager.client.isAlive() && !manager.server.isAlive());
    }

    /** A server closed before it receives, or whose peer resets the link, ends its thread. */
    @Test
    public void serverThreadEndsWhenClosedBeforeReceivingOrWhenThePeerResets() throws Exception {
        // Gives this test a manager as the others have, though only NetworkServer is driven
        // directly below.
        managerOnPlainActivity();
        // The first pass closes a server that has not started receiving, and the second pass
        // starts receiving and then has the peer reset.
        for (boolean reset : new boolean[] {false, true}) {
            NetworkServer server = new NetworkServer(freePort());
            server.setListener(b -> { });
            server.start();
            Socket peer = new Socket("127.0.0.1", server.getLocalPort());
            open.add(peer);
            waitFor(server::isConnected);
            if (reset) {
                server.startReceiving();
                // SO_LINGER on with a 0 timeout makes close send a TCP reset instead of a normal
                // close.
                peer.setSoLinger(true, 0);
                peer.close();
            } else {
                Thread.sleep(50);
                server.close();
            }
            // In both passes the server thread must end and stop reporting a connection.
            waitFor(() -> !server.isAlive());
            assertFalse(server.isConnected());
        }
    }

    @Test
    public void cancelWhileHostWaitsEndsInFailure() throws Exception {
        Recorder r = managerOnPlainActivity();
        choose(manager, 0);
        fill(AlertDialog.BUTTON_POSITIVE, String.valueOf(freePort()));
        // The host's waiting dialog is an AlertDialog here, and its positive button cancels the
        // wait.
        Dialog waiting = ShadowDialog.getLatestDialog();
        ((AlertDialog) waiting).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !r.messages.isEmpty());
        // Cancelling the wait reports the server failure message, not the cancel string.
        assertEquals(manager.context.getString(R.string.settings_netplay_server_connect_ng), r.messages.get(0));
        assertFalse(waiting.isShowing());
    }

    @Test
    public void joinLinksAndEachPeerByteGoesThroughTheEngine() throws Exception {
        SecondActivity a = openGame();
        // The host listens on loopback only, with a backlog of 1. The 10 s timeout keeps accept
        // from hanging if the joiner never connects.
        ServerSocket host = new ServerSocket(freePort(), 1, InetAddress.getByName("127.0.0.1"));
        host.setSoTimeout(10000);
        open.add(host);
        shadowOf(a).clickMenuItem(R.id.action_netplay);
        // The game screen's manager is reached through the static field SecondActivity.netplay.
        choose(SecondActivity.netplay, 1);
        fill(AlertDialog.BUTTON_POSITIVE, "127.0.0.1", String.valueOf(host.getLocalPort()));

        // The joiner connects to the host first and opens its own listener after that. The loop
        // retries the connection to it up to 100 times, 100 ms apart.
        Socket link = host.accept();
        open.add(link);
        Socket back = null;
        for (int i = 0; back == null && i < 100; i++) {
            try {
                back = new Socket("127.0.0.1", 51111);
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        open.add(back);
        back.setSoTimeout(10000);
        // Bytes sent into the joiner's listener pass through the engine, and its answers come back
        // out on the link to the host.
        back.getOutputStream().write(new byte[]{10, 20, 30});
        link.setSoTimeout(10000);
        InputStream in = link.getInputStream();
        // the stand-in engine's serial port answers each byte with its complement
        assertEquals(~10 & 0xff, in.read());
        assertEquals(~20 & 0xff, in.read());
        assertEquals(~30 & 0xff, in.read());

        // Success is shown as a toast in the same OK format as the host message. The dialog flag
        // is cleared and the game runs again.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.settings_netplay_client_connect_ok) + "\n\r"
                + a.getString(R.string.settings_netplay_ipv4_address) + ": 127.0.0.1", ShadowToast.getTextOfLatestToast());
        assertFalse(a.dialogShown);
        assertFalse(a.emulator.isPaused());
    }

    /** The joiner's own listener cannot open: failure is reported and the link to the host is dropped. */
    @Test
    public void joinWhoseListenerCannotOpenReportsFailureAndDropsTheLink() throws Exception {
        SecondActivity a = openGame();
        // Holding 51111 first means the joiner's own listener cannot bind.
        ServerSocket taken = new ServerSocket(51111);
        open.add(taken);
        ServerSocket host = new ServerSocket(freePort(), 1, InetAddress.getByName("127.0.0.1"));
        open.add(host);
        host.setSoTimeout(10000);
        shadowOf(a).clickMenuItem(R.id.action_netplay);
        choose(SecondActivity.netplay, 1);
        fill(AlertDialog.BUTTON_POSITIVE, "127.0.0.1", String.valueOf(host.getLocalPort()));
        Socket link = host.accept();
        open.add(link);

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.settings_netplay_client_connect_ng), ShadowToast.getTextOfLatestToast());
        link.setSoTimeout(10000);
        // read returns -1 once the joiner has closed its side, so the host sees the end of the
        // stream.
        assertEquals(-1, link.getInputStream().read());
    }

    @Test
    public void joinThatCannotConnectReportsFailureAndTheGameResumes() throws Exception {
        SecondActivity a = openGame();
        shadowOf(a).clickMenuItem(R.id.action_netplay);
        // Opening netplay from the menu pauses the game before any dialog is answered.
        assertTrue(a.emulator.isPaused());
        choose(SecondActivity.netplay, 1);
        // A free port has no listener, so the connection is refused.
        fill(AlertDialog.BUTTON_POSITIVE, "127.0.0.1", String.valueOf(freePort()));
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.settings_netplay_client_connect_ng), ShadowToast.getTextOfLatestToast());
        // On failure the waiting dialog is dismissed, the dialog flag is cleared and the game
        // resumes.
        assertFalse(waiting.isShowing());
        assertFalse(a.dialogShown);
        assertFalse(a.emulator.isPaused());
    }
}
