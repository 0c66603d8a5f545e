/*
 * Reports success to a method result when run. Both the kind 0 branch and every other kind call
 * result.success with Boolean.TRUE, so kind does not change the outcome.
 */
package app.denver.printer;

import channel.MethodResult;

public final class CallbackTask implements Runnable {
    public final int kind;
    public final MethodResult result;

    public CallbackTask(MethodResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                result.success(Boolean.TRUE);
                return;
            default:
                result.success(Boolean.TRUE);
                return;
        }
    }
}
