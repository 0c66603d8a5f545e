package app.denver.printer;

/** Raised when printing is requested while another print is in progress. */
public final class PrinterBusyException extends IllegalStateException {
    /**
     * Unchecked, so callers need not declare it; PrintTask reports it as DENVER_PRINT_BUSY.
     */
    public PrinterBusyException(String message) {
        super(message);
    }
}
