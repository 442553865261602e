/*
 * A holder that carries a workout together with its track points, segments and equipment names;
 * every field starts null until the builder fills it.
 */
package app.sync.remote;

import app.workout.Workout;

import java.util.ArrayList;

/**
 * A workout read from a backup or downloaded from the sync backend, with its track points, its
 * segments and the names of its equipment.
 */
public final class WorkoutBundle {
    public Workout workout;
    public ArrayList trackPoints;
    public ArrayList segments;
    public ArrayList equipmentNames;
}
