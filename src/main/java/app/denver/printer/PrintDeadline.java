/*
 * Tracks one print worker thread, the socket it uses and the first failure reported against it.
 * fail() records an error once, closes the socket and interrupts the worker. The worker calls
 * throwIfFailed() to turn that state into an exception.
 */
package app.denver.printer;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;

public final class PrintDeadline {
    public final Thread worker;
    public final AtomicReference<BluetoothSocketHandle> resource = new AtomicReference<>(null);
    public final AtomicReference<Exception> failure = new AtomicReference<>(null);
    public volatile boolean cancelled;

    public PrintDeadline(Thread worker) {
        this.worker = worker;
    }

    public final void fail(Exception error) {
        while (true) {
            // Only the caller whose compare-and-set wins closes the socket and interrupts the
            // worker. Later errors are dropped, and the first one is kept.
            if (failure.compareAndSet(null, error)) {
                closeResource();
                worker.interrupt();
                return;
            }
            if (failure.get() != null) {
                return;
            }
        }
    }

    public final void throwIfFailed() {
        Exception error = failure.get();
        if (error != null) throw sneakyThrow(error);
        // isInterrupted() leaves the flag set, so later checks keep throwing
        // CancellationException.
        if (worker.isInterrupted()) {
            throw new CancellationException("Denver-print blev afbrudt.");
        }
    }

    public final void closeResource() {
        try {
            // getAndSet(null) hands the handle to only one caller, so the socket is closed at most
            // once even when fail() and the worker both reach this point.
            BluetoothSocketHandle value = resource.getAndSet(null);
            if (value != null) value.close();
        } catch (Exception ignored) {
            // Closing is best-effort.
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
