/*
 * Drives the printer method channel of MainActivity under Robolectric, with BLUETOOTH_CONNECT
 * granted and the adapter on unless a test changes them. Each call goes through invokeMethod with
 * the address A plus one argument. The Reply is filled when the activity answers on the main
 * looper, which await drives. Printed bytes are read back from the shadow socket's output sink.
 * The print tests cover a UTF-8 line per job, rejection of an empty job, one print at a time,
 * timeouts before and after bytes went out, cancellation on destroy, and the messages for missing
 * permission and Bluetooth off.
 */
package dk.galvatra.tracker;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.os.Looper;
import channel.MethodResult;
import java.io.InputStream;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    static final String A = "00:11:22:33:44:01";
    ActivityController<MainActivity> controller;
    MainActivity activity;
    BluetoothSocket socket;

    /**
     * done marks that either success or error was called; await waits on it.
     */
    static class Reply implements MethodResult {
        Object value, details;
        String code, message;
        boolean done;
        public void success(Object v) { value = v; done = true; }
        public void error(Object d, String c, String m) { details = d; code = c; message = m; done = true; }
    }

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Robolectric hands every device the same socket.
        socket = ShadowBluetoothDevice.newInstance(A).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    Reply send(String method, String key, Object value) {
        Reply reply = new Reply();
        // A mutable copy, so a null value can be added; Map.of rejects nulls.
        Map<String, Object> args = new HashMap<>(Map.of("address", A));
        args.put(key, value);
        activity.invokeMethod("dk.galvatra.tracker/bluetooth_printer", method, args, reply);
        return reply;
    }

    // Runs the main looper until the reply is delivered.
    static Reply await(Reply reply) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // Runs at most 500 rounds of up to 10 ms each. A reply still missing after that is
        // returned undone, and the assertion fails on its fields.
        for (int i = 0; !reply.done && i < 500; i++) {
            looper.poll(10);
            looper.idle();
        }
        return reply;
    }

    String received() throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Reads only what is buffered now, which is the whole job once the reply has arrived.
        return new String(sink.readNBytes(sink.available()), "UTF-8");
    }

    void awaitPrintRunning() throws Exception {
        // Spins for about a second until the first print holds the slot, so the next call is sure
        // to meet a busy printer.
        for (int i = 0; i < 1000 && activity.connectionFactory.running.get() == null; i++) Thread.sleep(1);
    }

    @Test
    public void listsPairedPrintersSortedWithTrimmedNames() {
        BluetoothDevice b = ShadowBluetoothDevice.newInstance("00:11:22:33:44:02");
        BluetoothDevice a = ShadowBluetoothDevice.newInstance("00:11:22:33:44:03");
        shadowOf(b).setName("Printer B  ");
        shadowOf(a).setName("Printer A");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                new HashSet<>(Arrays.asList(b, a, ShadowBluetoothDevice.newInstance(A))));
        // A has no name and is listed under the default name. All three sort by name, and the
        // trailing spaces of Printer B are trimmed.
        assertEquals("[{name=Bluetooth printer, address=" + A + "}, {name=Printer A, address=00:11:22:33:44:03},"
                        + " {name=Printer B, address=00:11:22:33:44:02}]",
                String.valueOf(await(send("listBondedDevices", "none", null)).value));
    }

    @Test
    public void sendToPrinterDeliversTheTextAsAUtf8Line() throws Exception {
        assertEquals(true, await(send("sendToPrinter", "text", "Hej blåbær")).value);
        assertEquals("Hej blåbær\r\n", received());
    }

    @Test
    public void printDeliversTheJobAsAUtf8Line() throws Exception {
        assertEquals(true, await(send("print", "job", "Ordre 7: æg")).value);
        assertEquals("Ordre 7: æg\r\n", received());
    }

    @Test
    public void emptyJobIsInvalid() {
        Reply reply = await(send("print", "job", ""));
        // An empty job is rejected before any connection is made, so it cannot have printed.
        assertEquals("DENVER_INVALID_JOB {mayHavePrinted=false}", reply.code + " " + reply.details);
    }

    @Test
    public void secondPrintIsBusyAndUnansweredConnectTimesOut() throws Exception {
        activity.connectionFactory.timeoutMillis = 300;
        // connect() now blocks, holding the first print until its 300 ms deadline fails it.
        shadowOf(socket).blockConnect();
        Reply first = send("print", "job", "a");
        awaitPrintRunning();
        assertEquals("DENVER_PRINT_BUSY", await(send("print", "job", "b")).code);
        await(first);
        // The deadline hit during connect, before sent was set, so mayHavePrinted is false.
        assertEquals("DENVER_TIMEOUT {mayHavePrinted=false}", first.code + " " + first.details);
    }

    @Test
    public void unreadJobTimesOutAfterBytesWentOut() {
        activity.connectionFactory.timeoutMillis = 300;
        // More than the socket's 1 KB pipe, which nobody reads.
        Reply reply = await(send("print", "job", "x".repeat(2000)));
        // The write blocks after filling the pipe. sent was already set, so the timeout comes with
        // mayHavePrinted true.
        assertEquals("DENVER_TIMEOUT {mayHavePrinted=true}", reply.code + " " + reply.details);
    }

    @Test
    public void destroyingTheActivityCancelsThePrint() throws Exception {
        shadowOf(socket).blockConnect();
        Reply reply = send("print", "job", "a");
        awaitPrintRunning();
        // Destroying the activity cancels the running print, which answers with the cancelled
        // code.
        controller.pause().stop().destroy();
        assertEquals("DENVER_CANCELLED", await(reply).code);
    }

    @Test
    public void missingPermissionAndBluetoothOffAreReportedInDanish() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(BLUETOOTH_CONNECT);
        assertEquals("Bluetooth-tilladelse mangler. Giv appen Bluetooth-adgang i Android-indstillinger.",
                await(send("listBondedDevices", "none", null)).message);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // sendToPrinter reports a plain message; print reports the same text under its own error
        // code.
        assertEquals("Bluetooth er slået fra.", await(send("sendToPrinter", "text", "a")).message);
        Reply reply = await(send("print", "job", "a"));
        assertEquals("DENVER_PRINT_ERROR Bluetooth er slået fra.", reply.code + " " + reply.message);
    }
}
