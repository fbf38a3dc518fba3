/*
 * Sends single bytes to a TCP server from its own thread. The constructor resolves the host; run()
 * connects and then polls every 5 ms for a byte handed over by send(). send() stores the byte in
 * pendingByte, raises dataReady and busy-waits until the thread has written and flushed it and
 * cleared the flag. The thread must be started and connected before send() does anything, and a
 * byte sent earlier is dropped. disconnect() interrupts the loop and closes the socket; a failed
 * write sets disconnected, which isConnected() then reports.
 */
package com.valranex.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetworkClient extends Thread {
    private InetAddress address;
    /**
     * Volatile because the network thread assigns it while callers read it in send() and
     * isConnected().
     */
    private volatile Socket socket = null;
    private int port;
    private String errorMessage;
    private byte pendingByte;
    private volatile boolean disconnected;

    // read by the busy-wait in send() while the network thread clears it
    private volatile boolean dataReady;
    private boolean writing;

    public NetworkClient(String address, int port) {
        this.port = port;
        try {
            // A name that cannot be resolved leaves address null, which run() turns into an
            // UnknownHostException.
            this.address = InetAddress.getByName(address);
        } catch (IOException e) {
            e.printStackTrace();
            this.address = null;
        }
        errorMessage = null;
        disconnected = false;
        dataReady = false;
        writing = true;
    }

    public void send(byte data) {
        // Without a socket or a live thread nothing would ever clear dataReady, so the byte is
        // dropped instead of spinning forever.
        if (socket != null && this.isAlive()) {
            pendingByte = data;
            dataReady = true;
            // The calling thread spins at full CPU here until the network thread clears the flag
            // after its write.
            while (dataReady) {
                ;
            }
        }
    }

    public boolean isConnected() {
        if (socket != null && !disconnected) {
            // disconnected is checked first, so after a failed write this returns false even while
            // the socket is still open.
            return socket.isConnected() && !socket.isClosed();
        } else {
            return false;
        }
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        // The interrupt ends the write loop at its next check; closing the socket makes a write
        // that is in progress fail.
        interrupt();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {

        boolean connected = false;
        try {
            // An address that could not be resolved in the constructor is reported as not found.
            if (address == null) {
                throw new UnknownHostException();
            }
            // No timeout is set, so this blocks until the connection succeeds or fails.
            socket = new Socket(address, port);
            if (socket.getInetAddress() != null) {
                connected = true;
            } else {
                errorMessage = "サーバーとの接続に失敗しました";
            }
        } catch (SocketTimeoutException e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
            errorMessage = "サーバーとの接続がタイムアウトしました";
        } catch (UnknownHostException e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
            errorMessage = "サーバーが見つかりません";
        } catch (IOException e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
            errorMessage = "サーバーとの接続に失敗しました";
        }

        if (connected) {
            // One-byte buffer reused for every write.
            byte[] buffer = new byte[1];

            try {
                OutputStream out = socket.getOutputStream();
                writing = false;

                while (true) {
                    if (isInterrupted()) {
                        writing = false;
                        dataReady = false;
                        break;
                    }
                    if (!dataReady) {
                        writing = false;
                        try {
                            // Polls every 5 ms; an interrupt during sleep clears the interrupted
                            // flag, so the catch sets it again for the check above.
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            interrupt();
                        }
                        continue;
                    }
                    writing = true;
                    try {
                        buffer[0] = pendingByte;
                        // Flushing before dataReady is cleared means send() returns only after the
                        // write call has finished.
                        out.write(buffer, 0, 1);
                        out.flush();
                        // disconnected is only set in the catch below, so this break runs only if
                        // another write already failed; dataReady is cleared so send() returns.
                        if (disconnected) {
                            dataReady = false;
                            break;
                        }
                    } catch (IOException e) {
                        disconnected = true;
                        e.printStackTrace();
                    }
                    writing = false;
                    // Cleared after a failed write too, so that byte is lost and send() still
                    // returns normally.
                    dataReady = false;
                }

                out.close();

            } catch (IOException e) {
                // Reached if getting or closing the output stream fails.
                disconnected = true;
                e.printStackTrace();
            }
        }
    }
}
