/*
 * One Runnable class serves several jobs, chosen by kind, with owner and value carried untyped.
 * Each branch casts them to the classes its kind expects, so a mismatched pair throws
 * ClassCastException. Kinds 27 and 28 return early; every other kind treats value as the queued
 * runnable and owner as its executor.
 */
package tasks;

import app.chart.BackgroundSerialExecutor;
import app.chart.SerialExecutor;
import app.chart.SerialExecutor2;
import app.task.WorkoutEquipmentTask;
import app.workout.Workout;

import share.tiles.ShareMapView;

/**
 * A task queued on one of the serial executors (kind 16 SerialExecutor, 17
 * BackgroundSerialExecutor, 18 SerialExecutor2): it runs the queued runnable and then lets the
 * executor start the next one, also when the runnable throws. Kind 27 hands WorkoutEquipmentTask's
 * saved workout to its callback; kind 28 retries a share map tile (the view's {@link #key}) and
 * marks it failed (4) when it can't be requested.
 */
public final class DeferredResult implements Runnable {

    public final Object owner;
    public final Object value;
    public final int kind;
    /**
     * Must be set before a kind 28 run, since it names the tile to retry.
     */
    public String key;

    public DeferredResult(Object owner, Object value, int kind, boolean flag) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    public DeferredResult(ShareMapView view) {
        this(view, null, 28, false);
    }

    @Override
    public void run() {
        if (kind == 27) {
            ((WorkoutEquipmentTask) owner).helper.onResult((Workout) value);
            return;
        }
        if (kind == 28) {
            ShareMapView view = (ShareMapView) owner;
            int[] tile = view.getTile(key);
            // A destroyed view or an unknown key skips the retry without marking anything; status
            // 4 is set only when the downloader refuses the request.
            if (!view.destroyed && tile != null && !view.downloader.requestTile(tile[0], tile[1], tile[2])) {
                view.updateTileStatus(4, key);
            }
            return;
        }
        try {
            ((Runnable) this.value).run();
        } finally {
            // The finally block advances the executor even when the runnable throws, so one
            // failing task cannot stall the queue. Any kind other than 16 or 17 goes to
            // SerialExecutor2.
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
