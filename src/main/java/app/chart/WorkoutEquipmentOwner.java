/*
 * Both fields start null and are assigned directly by whoever creates it.
 */
package app.chart;

import android.content.Context;

import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

/**
 * The workout editor that waits for the equipment linked to its workout.
 */
public final class WorkoutEquipmentOwner {
    public Context context;
    public WorkoutEditortFragmentV7 fragment;
}
