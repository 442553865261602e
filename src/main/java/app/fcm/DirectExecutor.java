/*
 * Runs each submitted task at once on the calling thread, through one shared instance.
 */
package app.fcm;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    public static final DirectExecutor instance = new DirectExecutor();

    @Override
    public final void execute(Runnable r) {
        r.run();
    }
}
