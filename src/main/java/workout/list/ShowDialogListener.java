/*
 * Handles a result callback by showing a text dialog above the workout list. The dialog is shown
 * only when the result is successful and the fragment is still attached. Any earlier fragment
 * under the shared dialog tag is removed first, so at most one such dialog is shown under that
 * tag.
 */
package workout.list;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.tracking.ResultCallback;

public final class ShowDialogListener implements ResultCallback {

    public final WorkoutListFragment fragment;

    public ShowDialogListener(WorkoutListFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onResult(int upSteps, boolean success) {

        if (success) {
            Fragment fragment = this.fragment;
            // getParentFragmentManager throws when the fragment is not attached, so detached
            // fragments silently skip the dialog.
            if (fragment.isAdded()) {
                FragmentManager fManager = fragment.getParentFragmentManager();
                String tag = "DIALOG_TAG";
                Fragment prev = fManager.findFragmentByTag(tag);
                // The removal is committed before show(), which commits its own transaction
                // afterwards, so the old dialog goes before the new one is added under the same
                // tag.
                FragmentTransaction transaction = fManager.beginTransaction();
                if (prev != null) {
                    transaction.remove(prev);
                }
                transaction.commit();
                WorkoutListFragment.TextDialogFragment dialogFragment = new WorkoutListFragment.TextDialogFragment();
                int dialogTextId = 2131951662;
                Bundle arg = new Bundle();
                // The dialog receives the step count as "num" together with a string resource id
                // as "textId".
                arg.putInt("num", upSteps);
                arg.putInt("textId", dialogTextId);
                dialogFragment.setArguments(arg);
                dialogFragment.show(fManager, tag);
            }
        }
    }
    
}
