package workout.list;

import android.os.Bundle;

import androidx.fragment.app.I_2;
import androidx.fragment.app.h0_2;

import app.tracking.ResultCallback;

public final class ShowDialogListenerAlt implements ResultCallback {

    public final WorkoutListFragment fragment;

    public ShowDialogListenerAlt(WorkoutListFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onResult(int upSteps, boolean success) {

        if (success) {
            I_2 fragment = this.fragment;
            // Same flow as ShowDialogListener: it needs success and an attached fragment before
            // touching the fragment manager.
            if (fragment.isAdded()) {
                h0_2 fManager = fragment.getParentFragmentManager();
                String tag = "DIALOG_TAG";
                // Any dialog already shown with this tag is removed, keeping a single instance.
                I_2 prev = fManager.E(tag);
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fManager);
                if (prev != null) {
                    transaction.k(prev);
                }

                boolean addToBackStack = false;
                // Committed without the back stack; show() then adds the new dialog in its own
                // transaction.
                transaction.h(addToBackStack);
                WorkoutListFragment.TextDialogFragment dialogFragment = new WorkoutListFragment.TextDialogFragment();
                int dialogTextId = 2131951662;
                Bundle args = new Bundle();
                // The arguments bundle carries the step count and text id so that recreation
                // restores them.
                args.putInt("num", upSteps);
                args.putInt("textId", dialogTextId);
                dialogFragment.setArguments(args);
                dialogFragment.show(fManager, tag);
            }
        }
    }
}
