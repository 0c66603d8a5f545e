package app.denver.printer;

/**
 * Carries whether the job may already have reached the printer.
 */
public final class PrintException extends Exception {
    /**
     * Reported to the caller as the "mayHavePrinted" error detail, so a failed job can be told
     * apart from one that might have printed.
     */
    public final boolean mayHavePrinted;

    public PrintException(String message, boolean mayHavePrinted, Exception cause) {
        super(message, cause);
        this.mayHavePrinted = mayHavePrinted;
    }
}
