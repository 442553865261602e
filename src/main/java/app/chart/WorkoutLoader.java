/*
 * Starts loading a workout by row id: builds a Workout holding only that id and runs a
 * BackgroundTask over it on the thread pool. The context is stored on the loader before the task
 * is created.
 */
package app.chart;

import android.content.Context;
import android.os.AsyncTask;

import app.workout.Workout;

public final class WorkoutLoader {
    public WorkoutListener listener;
    public Context context;

    public final void loadWorkout(long id, Context context) {
        // Set before the task is built with this loader, so it is already in place when the task
        // starts.
        this.context = context;
        Workout workout = new Workout();
        workout.rowId = id;
        BackgroundTask task = new BackgroundTask(this);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks rather than queuing
        // behind them on the serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Workout[]{workout});
    }
}
