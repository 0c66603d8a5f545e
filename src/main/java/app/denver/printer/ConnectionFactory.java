/*
 * Runs one print at a time. print() claims the running slot, schedules a deadline on the single
 * scheduler thread, then connects, writes the job as a UTF-8 line and flushes, checking the
 * deadline after each blocking step. Either a timeout from the scheduler or close() from another
 * thread marks the running PrintDeadline as failed. That failure, rather than whatever exception
 * the socket step raised, becomes the PrintException cause. The finally block always cancels the
 * timer, releases the socket and frees the slot, in that order.
 */
package app.denver.printer;

import android.bluetooth.BluetoothSocket;

import dk.galvatra.tracker.MainActivity;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function1;

/**
 * Prints one job at a time over a new connection, under a deadline that aborts it when it passes.
 */
public final class ConnectionFactory {
    /**
     * Maps a printer address to a connection holding a socket. print() calls connect() on that
     * socket itself, once per job.
     */
    public final Function1<String, MainActivity.DenverConnection> connect;
    public final ScheduledExecutorService deadlines = Executors.newSingleThreadScheduledExecutor(new DeadlineThreadFactory());
    /**
     * Null when idle and otherwise the current job's deadline, so the compareAndSet in print()
     * admits one job and close() finds the one to cancel.
     */
    public final AtomicReference<PrintDeadline> running = new AtomicReference<>(null);
    // Milliseconds a print may take from connect to flush; settable so tests need not wait.
    public long timeoutMillis = 10000;

    public ConnectionFactory(Function1<String, MainActivity.DenverConnection> connect) {
        this.connect = connect;
    }

    public final void print(Object job, String address) throws PrintException {
        if (!(job instanceof String) || ((String) job).isEmpty()) {
            throw new IllegalArgumentException("Printjobbet skal være en tekst.");
        }
        PrintDeadline deadline = new PrintDeadline(Thread.currentThread());
        // A second caller throws here, before the try, so its rejection never clears the first
        // job's slot.
        if (!running.compareAndSet(null, deadline)) {
            throw new PrinterBusyException("Printeren er i gang med et andet print.");
        }
        ScheduledFuture<?> timeout = null;
        boolean sent = false;
        try {
            // Inside the try, so a refusal after close() still clears the busy flag.
            timeout = deadlines.schedule(
                    () -> deadline.fail(new TimeoutException("Printeren svarede ikke i tide.")), timeoutMillis, TimeUnit.MILLISECONDS);
            BluetoothSocket socket = connect.invoke(address).socket;
            deadline.resource.set(new BluetoothSocketHandle(socket));
            deadline.throwIfFailed();
            socket.connect();
            deadline.throwIfFailed();
            OutputStream out = socket.getOutputStream();
            // A write that fails part-way may already have sent bytes.
            sent = true;
            out.write((job + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            deadline.throwIfFailed();
        } catch (Exception error) {
            // The deadline's failure wins. For example, a timeout while 2000 bytes block the write
            // surfaces as a TimeoutException with sent true, not as the socket's own error.
            Exception cause = deadline.failure.get() != null ? deadline.failure.get() : error;
            throw new PrintException(cause.getMessage(), sent, cause);
        } finally {
            if (timeout != null) timeout.cancel(false);
            deadline.closeResource();
            // Cleared last, so a new print cannot start before this job's socket is released.
            running.set(null);
        }
    }

    public final void close() {
        PrintDeadline deadline = running.get();
        if (deadline != null) deadline.fail(new CancellationException("Denver-print blev annulleret."));
        deadlines.shutdownNow();
    }
}
