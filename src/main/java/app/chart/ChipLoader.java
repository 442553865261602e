package app.chart;

import android.content.Context;

import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

import java.util.HashMap;

/**
 * What the workout editor's equipment chips are built from: the equipment uuids with their checked
 * state, and the editor that shows the chips.
 */
public final class ChipLoader {
    public Context context;
    public HashMap<String, Boolean> selection;
    public WorkoutEditortFragmentV7 fragment;
}
