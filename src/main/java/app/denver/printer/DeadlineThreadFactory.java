/*
 * Creates daemon threads that all share one fixed name, so these threads never keep the JVM from
 * exiting.
 */
package app.denver.printer;

import java.util.concurrent.ThreadFactory;

public final class DeadlineThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        Thread t = new Thread(runnable, "denver-printer-deadline");
        t.setDaemon(true);
        return t;
    }
}
