package com.valranex.net;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts one client on its own thread and passes each received byte to the listener, but only
 * after startReceiving() is called.
 */
public class NetworkServer extends Thread {
    private ServerSocket serverSocket;
    private Socket clientSocket;
    private volatile boolean receiving;
    private ByteListener listener;
    private byte lastByte;
    /**
     * When true, the next received byte is stored in lastByte but not passed to the listener;
     * nothing in the app sets it to true.
     */
    private boolean skipNextByte;

    public NetworkServer(int port) {
        try {
            // setReuseAddress is called after binding, so it has no effect on this bind.
            serverSocket = new ServerSocket(port);
            serverSocket.setReuseAddress(true);
        } catch (IOException e) {
            e.printStackTrace();
            serverSocket = null;
        }
        clientSocket = null;
        receiving = false;
        skipNextByte = false;
    }

    public void setListener(ByteListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        // Socket.isConnected only reports that a connection was made once; the socket is closed
        // when the client disconnects or the server is closed.
        if (clientSocket != null) {
            return clientSocket.isConnected() && !clientSocket.isClosed();
        } else {
            return false;
        }
    }

    public int getLocalPort() {
        if (serverSocket != null) {
            return serverSocket.getLocalPort();
        } else {
            // -1 means the port could not be bound in the constructor.
            return -1;
        }
    }

    public void startReceiving() {
        receiving = true;
    }

    public String getClientAddress() {
        // Throws NullPointerException before a client has been accepted.
        return clientSocket.getInetAddress().getHostAddress();
    }

    /**
     * Closing the server socket unblocks a pending accept(), and closing the client socket
     * unblocks a pending read.
     */
    public void close() {
        interrupt();

        receiving = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (clientSocket != null) {
            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        boolean accepted = false;
        // A port that could not be bound in the constructor ends the thread at once.
        if (serverSocket == null) {
            return;
        }
        // ソケットをアクセプトし、クライアントとの接続を確立する
        try {
            // Accepts only one client per thread.
            clientSocket = serverSocket.accept();
            accepted = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (accepted) {
            byte[] buffer = new byte[1];
            try {
                InputStream in = clientSocket.getInputStream();
                while (true) {
                    if (isInterrupted()) {
                        break;
                    }
                    // Bytes sent before startReceiving() wait in the socket buffer and are
                    // delivered later.
                    if (!receiving) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // sleep cleared the flag; set it again so the check above ends the loop
                            interrupt();
                        }
                        continue;
                    }
                    try {
                        // Reads one byte at a time and blocks until data arrives, so interrupt()
                        // alone does not stop the loop; the socket must be closed.
                        int nreads = in.read(buffer, 0, 1);
                        if (nreads == -1) {
                            Log.d("NetworkPlayServer", "Disconnected!!");
                            break;
                        }
                        if (nreads > 0) {
                            lastByte = buffer[0];
                            if (!skipNextByte) {
                                // Called on this network thread, not the UI thread; a listener
                                // must be set before receiving starts or this throws.
                                listener.onByteReceived(lastByte);
                            } else {
                                skipNextByte = false;
                            }
                        }
                    } catch (IOException e) {
                        // A read error repeats on every pass, so it ends the loop.
                        e.printStackTrace();
                        break;
                    }
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
