package app.denver.printer;

import channel.MethodResult;

/**
 * Both kinds reply success(true). kind records only whether the sendToPrinter path or the print
 * path posted the reply.
 */
public final class CallbackTask implements Runnable {
    public final int kind;
    public final MethodResult result;

    public CallbackTask(MethodResult result, int i) {
        this.kind = i;
        this.result = result;
    }

    @Override
    public final void run() {
        int i = this.kind;
        MethodResult result = this.result;
        switch (i) {
            case 0:
                result.success(Boolean.TRUE);
                return;
            default:
                result.success(Boolean.TRUE);
                return;
        }
    }
}
