/*
 * Fakes one bonded printer under Robolectric and calls MainActivity's printer channel with
 * listBondedDevices, sendToPrinter and print, in that order. start fills the printer and activity
 * fields that call reads, so call needs start's setup first. Each call waits for the reply, then
 * prints it and any bytes the activity wrote to the printer's socket.
 */
package dk.galvatra.tracker;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.os.Looper;
import channel.MethodResult;
import java.io.InputStream;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/** The start: the host's part, with -Daddress, -Dtext and -Djob. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    MainActivity activity;
    BluetoothDevice printer;

    @Test
    public void start() throws Exception {
        String address = System.getProperty("address", "00:11:22:33:44:55");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH_CONNECT);
        printer = ShadowBluetoothDevice.newInstance(address);
        shadowOf(printer).setName("Denver printer");
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        adapter.setBondedDevices(Set.of(printer));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        call("listBondedDevices", Map.of());
        call("sendToPrinter", Map.of("address", address, "text", System.getProperty("text", "Hej fra Galvatra")));
        call("print", Map.of("address", address, "job", System.getProperty("job", "Ordre 1: kaffe")));
    }

    void call(String method, Map<?, ?> args) throws Exception {
        // Robolectric reuses one socket until reset.
        ShadowBluetoothDevice.reset();
        // The socket is made right after the reset, so the activity's own socket request gets this
        // same socket and its sink holds what the activity wrote.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // One slot lets the anonymous callback pass its reply out; null means no reply yet.
        String[] reply = new String[1];
        activity.invokeMethod("dk.galvatra.tracker/bluetooth_printer", method, args, new MethodResult() {
            public void success(Object r) { reply[0] = "success " + r; }
            public void error(Object d, String c, String m) { reply[0] = "error " + c + ": " + m + " " + d; }
        });
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        while (reply[0] == null) {
            // poll waits up to 10 ms for work posted from other threads, then idle runs everything
            // due.
            looper.poll(10);
            looper.idle();
        }
        System.out.println(method + " -> " + reply[0]);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // available() counts the bytes written so far; CRLF is printed escaped so line ends show.
        String sent = new String(sink.readNBytes(sink.available()), "UTF-8");
        if (!sent.isEmpty()) System.out.println("printer received: " + sent.replace("\r\n", "\\r\\n"));
    }
}
