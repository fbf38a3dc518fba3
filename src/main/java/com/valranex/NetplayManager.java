/*
 * Runs netplay setup through a series of dialogs. The connection-type dialog leads through
 * NetplayModeListener to either the server port dialog or the client address dialog. On the server
 * path, PortInputListener sets port and calls startServer, which creates a NetworkServer and hands
 * the wait to NetplayConnectThread. On the client path, the entered address goes to
 * NetplayClientConnectThread. The server and client fields are shared with those threads.
 * statusListener must be set through setStatusListener before any dialog opens, because the
 * listeners call it directly.
 */
package com.valranex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valranex.net.NetworkClient;
import com.valranex.net.NetworkServer;
import com.matsuemulator.psx.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

/* Sets up a Netplay connection as server or client */
public class NetplayManager {
    /** Context used for dialogs and strings */
    Context context;
    /**
     * The server side, created in startServer or, when joining, by NetplayClientConnectThread, and
     * closed by disconnect.
     */
    NetworkServer server;
    /**
     * Created by NetplayConnectThread once the server has a peer, or first of all by
     * NetplayClientConnectThread when joining. NetplayInputForwarder and NetplayDataRelay send
     * translated bytes through it.
     */
    NetworkClient client;
    /**
     * Starts at 51111 and is overwritten by PortInputListener before startServer reads it, or by
     * NetplayAddressClickListener before connectAsClient.
     */
    int port;

    /**
     * Receives every status message and translates each incoming byte before it is forwarded.
     */
    NetplayCallback statusListener;

    final int defaultPort = 51111;

    /**
     * Holds only the most recently shown dialog. Each showProgressDialog call replaces it, and
     * dismissProgressDialog closes that one.
     */
    private ProgressDialog progressDialog;

    public NetplayManager(Context context) {
        this.context = context;
        this.server = null;
        this.client = null;
        this.statusListener = null;
        this.port = defaultPort;
    }

    /**
     * Shows the client-side waiting dialog first, then starts NetplayClientConnectThread with the
     * entered address.
     */
    final void connectAsClient(String address) {
        showProgressDialog(context.getString(R.string.settings_netplay_client_connect_check_title),
                           context.getString(R.string.settings_netplay_client_connect_check_message));

        NetplayClientConnectThread connectThread = new NetplayClientConnectThread(this, address);

        // サーバーチェック開始
        connectThread.start();
    }

    /**
     * The dialog can be cancelled with Back, and its Cancel button goes to
     * NetplayCancelClickListener.
     */
    private void showProgressDialog(String title, String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setButton(context.getString(R.string.string_cancel), new NetplayCancelClickListener(this));
        progressDialog.show();
    }

    final void showServerPortDialog() {
        // ポート番号入力に遷移
        showPortInputDialog();
    }

    /**
     * Pre-fills and hints the port with 51111. The field accepts free text, so PortInputListener
     * validates it. Cancel goes to NetplayCancelListener.
     */
    private void showPortInputDialog() {
        // 1つ目のテキストボックス（ポート番号）
        LinearLayout layout  = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText portInput = new EditText(context);
        TextView portTextView = new TextView(context);

        portInput.setText(String.valueOf(defaultPort));
        portInput.setHint(String.valueOf(defaultPort));
        portInput.setInputType(InputType.TYPE_CLASS_TEXT);

        portTextView.setText(R.string.settings_netplay_port_number);

        layout.addView(portTextView);
        layout.addView(portInput);

        new AlertDialog.Builder(context)
                .setTitle(R.string.settings_netplay_port_number_title)
                .setView(layout)
                .setPositiveButton(R.string.string_ok, new PortInputListener(this, portInput))
                .setNegativeButton(R.string.string_cancel, new NetplayCancelListener(this))
                .show();
    }

    /**
     * Appends each local IPv4 address followed by "\n\r" so the user can tell the peer where to
     * connect. For example, two addresses give "A\n\rB\n\r". The dialog is shown before the server
     * starts, and the forwarder is attached before the wait thread begins.
     */
    final void startServer() {
        ArrayList<String> addresses = getLocalIpv4Addresses();
        String information = context.getString(R.string.settings_netplay_server_connect_message);

        for (int i = 0; i < addresses.size(); i++) {
            information += addresses.get(i) + "\n\r";
        }

        // ダイアログ表示
        showProgressDialog(context.getString(R.string.settings_netplay_server_connect_title),
                information);

        // サーバー開始スレッド開始
        server = new NetworkServer(port);
        server.setListener(new NetplayInputForwarder(this));

        NetplayConnectThread connectThread = new NetplayConnectThread(this);
        connectThread.start();
    }

    /**
     * Asks for the server's IPv4 address and port, with the port defaulting to 51111. OK passes
     * both fields to NetplayAddressClickListener, and Cancel goes to ConnectCancelListener.
     */
    final void showClientAddressDialog() {
        // 1つ目のテキストボックス（IPアドレス）
        LinearLayout layout  = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText ipAddressInput = new EditText(context);
        EditText portInput = new EditText(context);
        TextView ipAddressTextView = new TextView(context);
        TextView portTextView = new TextView(context);

        ipAddressInput.setHint("192.168.10.2");
        ipAddressInput.setInputType(InputType.TYPE_CLASS_TEXT);

        portInput.setText(String.valueOf(defaultPort));
        portInput.setHint(String.valueOf(defaultPort));
        portInput.setInputType(InputType.TYPE_CLASS_TEXT);

        ipAddressTextView.setText(R.string.settings_netplay_ipv4_address);
        portTextView.setText(R.string.settings_netplay_port_number);

        layout.addView(ipAddressTextView);
        layout.addView(ipAddressInput);

        layout.addView(portTextView);
        layout.addView(portInput);

        new AlertDialog.Builder(context)
                .setTitle(R.string.settings_netplay_client_connect_title)
                .setView(layout)
                .setPositiveButton(R.string.string_ok, new NetplayAddressClickListener(this, ipAddressInput, portInput))
                .setNegativeButton(R.string.string_cancel, new ConnectCancelListener(this))
                .show();
    }

    final void dismissProgressDialog() {
        // No dialog exists until showProgressDialog has run once, so this check is needed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Collects every non-loopback IPv4 address across all interfaces. A SocketException keeps
     * whatever was gathered before it, which may be an empty list.
     */
    private ArrayList<String> getLocalIpv4Addresses () {
        ArrayList<String> addresses = new ArrayList<String>();

        try {
            for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
                 nis.hasMoreElements(); ) {

                NetworkInterface netIf = nis.nextElement();
                for (Enumeration<InetAddress> ias = netIf.getInetAddresses();
                     ias.hasMoreElements(); ) {

                    InetAddress ia = ias.nextElement();
                    if (!ia.isLoopbackAddress() && ia instanceof Inet4Address) {

                        addresses.add(ia.getHostAddress());

                    }
                }
            }
        } catch (SocketException e) {

            e.printStackTrace();

        }

        return addresses;
    }

    /**
     * Item 0 is server and item 1 is client. This order must match the cases in
     * NetplayModeListener.
     */
    public void showConnectionTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        CharSequence[] items = {context.getString(R.string.settings_netplay_connection_type_server),
                                context.getString(R.string.settings_netplay_connection_type_client)};

        builder.setTitle(context.getString(R.string.settings_netplay_connection_type_title));
        builder.setItems(items, new NetplayModeListener(this));

        //create the alert dialog and show it
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void setStatusListener(NetplayCallback statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * True only when both objects exist and both report connected.
     */
    public boolean isConnected() {
        return ((client != null)
                && (server != null)
                && (client.isConnected())
                && (server.isConnected()));
    }

    /**
     * Each side is closed only if it exists. The fields keep their references, so isConnected
     * afterwards depends on each object's own state.
     */
    public void disconnect() {
        if (server != null) {
            server.close();
        }

        if (client != null) {
            client.disconnect();
        }
    }
}
