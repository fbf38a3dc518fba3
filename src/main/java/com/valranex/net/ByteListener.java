/*
 * Callback interface that is handed received data one byte per call.
 */
package com.valranex.net;

public interface ByteListener {
    void onByteReceived(byte data);
}
