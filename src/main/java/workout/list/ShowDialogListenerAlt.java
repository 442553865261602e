/*
 * Reacts to a result callback by showing a text dialog over the workout list, but only when the
 * result succeeded and the fragment is attached. Before showing, any fragment already under the
 * shared dialog tag is removed, so repeated results replace the dialog instead of stacking copies.
 */
package workout.list;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.tracking.ResultCallback;

public final class ShowDialogListenerAlt implements ResultCallback {

    public final WorkoutListFragment fragment;

    public ShowDialogListenerAlt(WorkoutListFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onResult(int upSteps, boolean success) {

        if (success) {
            Fragment fragment = this.fragment;
            // getParentFragmentManager throws for a fragment that is not attached, so this check
            // drops results that arrive after detachment.
            if (fragment.isAdded()) {
                FragmentManager fManager = fragment.getParentFragmentManager();
                String tag = "DIALOG_TAG";
                Fragment prev = fManager.findFragmentByTag(tag);
                // The removal transaction is committed first, and show() then commits the add, so
                // the two run in that order.
                FragmentTransaction transaction = fManager.beginTransaction();
                if (prev != null) {
                    transaction.remove(prev);
                }
                transaction.commit();
                WorkoutListFragment.TextDialogFragment dialogFragment = new WorkoutListFragment.TextDialogFragment();
                int dialogTextId = 2131951662;
                Bundle args = new Bundle();
                // The step count and a string resource id are passed as arguments, which the
                // dialog reads from its Bundle.
                args.putInt("num", upSteps);
                args.putInt("textId", dialogTextId);
                dialogFragment.setArguments(args);
                dialogFragment.show(fManager, tag);
            }
        }
    }
}
