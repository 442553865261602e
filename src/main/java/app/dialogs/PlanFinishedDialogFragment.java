/*
 * Shows a plan-finished notice through its own view with a single OK button. Tapping OK dismisses
 * the notice and finishes the activity that hosts the editor fragment. onAttach takes the editor
 * from the target fragment when one is set, otherwise from a cast of the activity. onDestroy
 * clears that reference.
 */
package app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import util.PaintFactory;
import com.mivatec.R;
import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

public class PlanFinishedDialogFragment extends DialogFragment implements android.view.View.OnClickListener {


    public WorkoutEditortFragmentV7 editorFragment;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            if (getTargetFragment() != null) {
                // A target fragment takes precedence and must be the workout editor, or this cast
                // throws.
                this.editorFragment = (WorkoutEditortFragmentV7) getTargetFragment();
                return;
            }

            this.editorFragment = (WorkoutEditortFragmentV7) (Object) activity;

        } catch (ClassCastException e) {
            // Unlike the other dialogs here, a cast failure is rethrown without being reported
            // first.
            throw new ClassCastException(PaintFactory.describeCastFailure(activity,
                    new StringBuilder(), " must implement PlanFinishedFragmentDialogCallback"));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the OK button acts. If the editor has already been cleared, the click does nothing.
        if (view.getId() == R.id.button_planFinishedDialogOK) {
            Fragment editorFragment = this.editorFragment;
            if (editorFragment != null) {
                // The dialog is dismissed before the host activity is finished.
                dismiss();
                editorFragment.getActivity().finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(2, 2132017166);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The container is passed only for layout parameters; the view is not attached to it.
        View root = layoutInflater.inflate(2131558640, viewGroup, false);
        ((Button) root.findViewById(R.id.button_planFinishedDialogOK)).setOnClickListener(this);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference stops this dialog from holding the editor after it is destroyed.
        this.editorFragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
