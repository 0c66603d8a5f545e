/*
 * A unary function whose behaviour depends on kind. Kind 0 sleeps for the given milliseconds and
 * returns Done.INSTANCE. Kind 1 formats a byte as two hex digits. Any other kind returns the
 * context element only if it is a JobElement, and null otherwise.
 */
package app.denver.printer;

import core.Done;

import coroutine.ContextElement;

import functions.UnaryCall;

import jobs.JobElement;

public final class DispatchFunction implements UnaryCall {
    public final int kind;

    public DispatchFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                long millis = ((Long) obj).longValue();
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException interrupted) {
                    // The InterruptedException is rethrown as it is, even though invoke declares
                    // no checked exceptions.
                    throw sneakyThrow(interrupted);
                }
                return Done.INSTANCE;
            case 1:
                // Masking with 255 stops sign extension: byte -1 becomes 255 and prints as ff, not
                // ffffffff.
                return String.format("%02x", ((Byte) obj).byteValue() & 255);
            default:
                ContextElement element = (ContextElement) obj;
                if (element instanceof JobElement) {
                    return element;
                }
                return null;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
