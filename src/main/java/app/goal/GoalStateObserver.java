/*
 * Relays LiveData changes into a GoalFragment, with one class serving three subscriptions chosen
 * by kind. Kind 0 stores an Integer as the fragment's mode without redrawing. Kind 1 puts a
 * Workout into the fragment's ProgressFormatter, and any other kind stores an IntervalState on
 * both the fragment and the formatter. Kind 1 and the other kinds then rebuild the label from the
 * latest workout and state and rebind the fragment.
 */
package app.goal;

import androidx.lifecycle.Observer;

import app.display.ProgressFormatter;
import app.workout.model.IntervalState;
import app.workout.Workout;

public final class GoalStateObserver implements Observer {
    public final int kind;
    public final GoalFragment fragment;

    public GoalStateObserver(GoalFragment goalFragment, int i) {
        this.kind = i;
        this.fragment = goalFragment;
    }

    @Override
    public final void onChanged(Object object) {
        switch (this.kind) {
            case 0:
                // Each cast fails with ClassCastException if the subscribed data holds a type
                // other than the one expected for this kind.
                final Integer mode = (Integer) object;
                GoalFragment frag = this.fragment;
                // getClass dereferences the fragment, so a null fragment fails here before the
                // mode is written.
                frag.getClass();
                frag.mode = mode.intValue();
                break;
            case 1:
                Workout progress = (Workout) object;
                ProgressFormatter progressFormatter = this.fragment.viewModel;
                progressFormatter.workout = progress;
                // The new workout is combined with whatever state the formatter last received, so
                // the label always reflects both latest values.
                progressFormatter.result = progressFormatter.buildLabel(progress, progressFormatter.state);
                this.fragment.bindGoalState(this.fragment.viewModel.result);
                break;
            default:
                IntervalState state = (IntervalState) object;
                this.fragment.goalData = state;
                ProgressFormatter progressFormatter2 = this.fragment.viewModel;
                progressFormatter2.state = state;
                progressFormatter2.result = progressFormatter2.buildLabel(progressFormatter2.workout, state);
                this.fragment.bindGoalState(this.fragment.viewModel.result);
                break;
        }
    }
}
