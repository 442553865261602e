/*
 * Cancellation that carries an integer reason code for the stopped work.
 */
package app.work.constraints;

import java.util.concurrent.CancellationException;

public final class WorkStoppedException extends CancellationException {
    public final int reason;

    public WorkStoppedException(int i) {
        this.reason = i;
    }
}
