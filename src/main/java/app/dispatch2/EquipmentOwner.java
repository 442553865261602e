/*
 * Runnable that builds a DispatchRunnable from the task's extra and the workout and runs it at
 * once on the calling thread.
 */
package app.dispatch2;

import app.connection.ServiceBinding;
import app.task.AsyncActionTask;
import app.workout.Workout;

/**
 * The result of AsyncActionTask type 3, run on the main thread: the workout left open by the last
 * run, or null, goes to the recording service named by the task's extra, a ServiceBinding, which
 * restores it.
 */
public final class EquipmentOwner implements Runnable {

    public final AsyncActionTask task;
    public final Workout workout;
    public final boolean flag;

    public EquipmentOwner(AsyncActionTask task, Workout workout, boolean flag) {
        this.task = task;
        this.workout = workout;
        this.flag = flag;
    }

    @Override
    public void run() {
        // extra must be a ServiceBinding or this throws ClassCastException; the workout may be
        // null, and the flag is passed on unchanged.
        new DispatchRunnable((ServiceBinding) this.task.extra, this.workout, this.flag).run();
    }
}
