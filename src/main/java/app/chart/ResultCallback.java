/*
 * Single-method callback through which a Workout is handed to the implementer.
 */
package app.chart;

import app.workout.Workout;

public interface ResultCallback {

    void onResult(Workout workout);

}
