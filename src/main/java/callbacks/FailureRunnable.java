/*
 * When run, it reports the stored exception to the method result as a BLUETOOTH_ERROR carrying the
 * exception's message, with null as the first argument.
 */
package callbacks;

import channel.MethodResult;

/**
 * Replies with an error that carries the exception's message.
 */
public final class FailureRunnable implements Runnable {
    public final MethodResult result;
    public final Exception exception;

    public FailureRunnable(MethodResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    @Override
    public final void run() {
        result.error(null, "BLUETOOTH_ERROR", exception.getMessage());
    }
}
