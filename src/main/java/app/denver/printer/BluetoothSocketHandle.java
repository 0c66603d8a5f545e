/*
 * Wraps a Bluetooth socket as a Closeable whose close() closes that socket. PrintDeadline stores
 * one of these so it can close it when a print fails.
 */
package app.denver.printer;

import android.bluetooth.BluetoothSocket;

import java.io.Closeable;
import java.io.IOException;

public final class BluetoothSocketHandle implements Closeable {
    public final BluetoothSocket socket;

    public BluetoothSocketHandle(BluetoothSocket socket) {
        this.socket = socket;
    }

    @Override
    public final void close() throws IOException {
        socket.close();
    }
}
