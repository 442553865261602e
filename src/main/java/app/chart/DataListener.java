package app.chart;

import app.workout.Workout;

/**
 * Receives the workout that an ActivityLoader has read, and its loading progress.
 */
public interface DataListener {
    void onWorkoutLoaded(Workout workout);

    void onProgress(int progress);
}
