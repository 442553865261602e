package tasks;

import app.chart.BackgroundSerialExecutor;
import app.chart.SerialExecutor;
import app.chart.SerialExecutor2;

/**
 * A task queued on one of the serial executors (kind 16 SerialExecutor, 17
 * BackgroundSerialExecutor, 18 SerialExecutor2): it runs the queued runnable and then lets the
 * executor start the next one, also when the runnable throws.
 */
public final class DeferredResult implements Runnable {

    public final Object owner;
    public final Object value;
    public final int kind;

    public DeferredResult(Object owner, Object value, int kind, boolean flag) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            ((Runnable) this.value).run();
        } finally {
            switch (this.kind) {
                case 16:
                    ((SerialExecutor) this.owner).scheduleNext();
                    break;
                case 17:
                    ((BackgroundSerialExecutor) this.owner).scheduleNext();
                    break;
                default:
                    ((SerialExecutor2) this.owner).scheduleNext();
                    break;
            }
        }
    }
}
