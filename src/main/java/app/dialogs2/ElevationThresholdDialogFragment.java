/*
 * Lets the user pick an elevation threshold from steps in a string array resource and previews the
 * climbing and descent thresholds it gives for one workout. onStart labels the preset values and
 * puts the seek bar on the preset's step. Dragging updates selectedValue and its label, and
 * releasing submits an ElevationLookupTask to a single-thread executor. That task reads the
 * workout off the main thread and posts an ElevationUpdateTask through mainHandler, which stores
 * the new low and high values here and relabels them. The positive button copies selectedValue,
 * highValue and lowValue into the editor found in onAttach.
 */
package app.dialogs2;

import app.chart.UnitFormatter;
import androidx.appcompat.app.AlertDialog;
import app.log.CrashReporter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivatec.R;
import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The DialogFragment class for elevation threshold.
 */
public class ElevationThresholdDialogFragment extends androidx.fragment.app.DialogFragment  implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * A single worker runs lookups in the order the seek bar is released. Their updates therefore
     * reach the handler in that order, and the last release decides the values shown.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Current descent and climbing thresholds. They start from whatever was assigned before the
     * dialog starts and change only through ElevationUpdateTask.
     */
    public double lowValue, highValue;
    /**
     * Handed to ElevationLookupTask as the workout row id to load.
     */
    public long startTime;
    public Activity activity;
    public UnitFormatter formatter;
    public TextView highLabel, lowLabel, currentLabel;
    public SeekBar seekBar;
    public ProgressBar progressBar;

    public WorkoutEditortFragmentV7 editor;
    public String[] thresholdLabels;
    /**
     * Stored as an int, so a step value with a fraction is truncated when onProgressChanged stores
     * it.
     */
    public int selectedValue;


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
        this.formatter = new UnitFormatter(activity);
        try {
            // The editor is the target fragment when one is set, otherwise the hosting activity. A
            // failed cast is reported and then rethrown with a clearer message.
            if (getTargetFragment() != null) {
                editor = (WorkoutEditortFragmentV7) getTargetFragment();
            }
            else {
                editor = (WorkoutEditortFragmentV7) (Object) activity;
            }
        }
        catch (ClassCastException cce) {
            CrashReporter.report(cce);
           throw new ClassCastException(activity.toString() + " must implement OnElevationThresholdEditorCallback");
        }
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so that onClick writes nothing once the fragment is detached.
        editor = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle  = getArguments();
        if (bundle != null) {
            bundle.getInt("tagId", 0);
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (editor != null) {
                    // Only the positive button writes back, and both buttons dismiss. The editor's
                    // altitude label is refreshed together with its threshold fields.
                    editor.elevationThreshold = selectedValue;
                    editor.elevationText.setText(editor.formatter.formatAltitudeShort(selectedValue));
                    editor.thresholdClimb = highValue;
                    editor.thresholdDescent = lowValue;
                }
                break;
        }
        dismiss();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_elevation_1, null);

        this.highLabel = (TextView) view.findViewById(R.id.dialog_elevation_HighText);
        this.lowLabel = (TextView) view.findViewById(R.id.dialog_elevation_LowText);
        this.currentLabel = (TextView) view.findViewById(R.id.dialog_elevation_CurrentText);
        this.seekBar = (SeekBar) view.findViewById(R.id.dialog_elevation_Seekbar);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.progressBar = (ProgressBar) view.findViewById(R.id.dialog_elevation_Progress);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.DialogElevationThreshold);
        builder.setView(view);
        builder.setPositiveButton(R.string.MSG_CLOSE, this);
        builder.setNegativeButton(R.string.Dialog_NoChangeButton, this);
        return builder.create();
    }


    @Override
    public void onSaveInstanceState(Bundle saveState)
    {
        super.onSaveInstanceState(saveState);
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onStart()
    {
        super.onStart();

        lowLabel.setText(formatter.formatAltitude(lowValue, true, false));
        highLabel.setText(formatter.formatAltitude(highValue, true, false));
        currentLabel.setText(formatter.formatAltitudeShort(selectedValue));

        thresholdLabels = activity.getResources().getStringArray(R.array.ImportRouteDialogElevThresholdValues);
        // The max is the last index, so each progress value maps to one entry of thresholdLabels.
        seekBar.setMax(thresholdLabels.length - 1);

        // Find the first threshold step that the selected value does not exceed
        int index = 0;
        // Picks the first step whose range (previous, value] holds selectedValue. For example,
        // with steps 5, 10 and 20 and a selectedValue of 8: index 0 fails because 8 is not at most
        // 5, and index 1 matches because 8 is above 5 and at most 10. Progress becomes 1.
        if (thresholdLabels != null && thresholdLabels.length > 1) {
            double previous = -1.0;
            while (index < thresholdLabels.length) {
                double value = Double.parseDouble(thresholdLabels[index]);
                if (selectedValue > previous && selectedValue <= value) {
                    break;
                }
                index++;
                previous = value;
            }
        }
        // If selectedValue is above every step, index ends equal to the array length. With one
        // label or fewer it stays 0.
        seekBar.setProgress(index);
        // Hidden at start. It is shown when a drag begins and hidden again by ElevationUpdateTask.
        progressBar.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onDestroyView()
    {
        // Clearing the dismiss message keeps a retained dialog from being dismissed when its view
        // is torn down on a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }


    //************************************************************************
    // OnSeekBarChangeListener
    //************************************************************************

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // During onStart, setProgress fires this before the fragment is resumed. Returning keeps
        // selectedValue at its exact preset instead of snapping it to the step: a preset of 8
        // stays 8 although the bar sits on the 10 step.
        if (!isResumed()) {
            return;
        }
        try {
            int position = seekBar.getProgress();
            if (position >= 0 && position < thresholdLabels.length) {
                double value = Double.parseDouble(thresholdLabels[position]);
                selectedValue = (int) value;
                currentLabel.setText(formatter.formatAltitudeShort(value));
            }
        }
        catch (Exception ex) {
        }
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Each released drag starts a lookup for the step now selected. The result arrives later
        // through the handler.
        ElevationLookupTask task = new ElevationLookupTask(this, startTime, selectedValue);
        executor.execute(task);
    }
}
