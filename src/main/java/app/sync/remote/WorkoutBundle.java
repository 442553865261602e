package app.sync.remote;

import app.workout.Workout;

import java.util.ArrayList;

/**
 * A workout downloaded from the sync backend, with its track points and segments.
 */
public final class WorkoutBundle {
    public Workout workout;
    public ArrayList waypoints;
    public ArrayList datapoints;
}
