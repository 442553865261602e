/*
 * One Animator listener serves several animation targets, with kind choosing how target is cast
 * and which of its values is changed. Kinds 1 and 3 move an overview layout to mode 4 on start and
 * back to 0 on end, each time calling the layout's apply method. Kind 2 sets an OverviewHost to
 * mode 3 on start and 2 on end. Kind 0, kind 4 and every other kind raise a flag on start and
 * clear it on end.
 */
package app.ui;

import app.dialogs2.HeartRateZoneDialogFragment;
import app.dialogs2.SpeedPaceDialog;
import app.ui.workout.OverviewHost;

import android.animation.Animator;

import com.mivatec.fragments.overview.OverviewLayout;
import com.mivatec.fragments.overview.OverviewOSMLayout;

public final class OverviewAnimatorListener implements Animator.AnimatorListener {
    /**
     * Its type has to match kind: 0 TrainingStepEditor, 1 OverviewLayout, 2 OverviewHost, 3
     * OverviewOSMLayout, 4 HeartRateZoneDialogFragment, and any other value SpeedPaceDialog; a
     * mismatch throws ClassCastException in the first callback.
     */
    public final Object target;
    public final int kind;

    public OverviewAnimatorListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private void ignoreAnimatorA(Animator animator) {
    }

    private void ignoreAnimatorB(Animator animator) {
    }

    private void ignoreAnimatorC(Animator animator) {
    }

    private void ignoreAnimatorD(Animator animator) {
    }

    private void ignoreAnimatorE(Animator animator) {
    }

    private void ignoreAnimatorF(Animator animator) {
    }

    private void ignoreAnimatorG(Animator animator) {
    }

    private void ignoreAnimatorH(Animator animator) {
    }

    private void ignoreAnimatorI(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Kinds 0 and 4 and up do nothing here. Android's Animator.cancel calls onAnimationEnd
        // after this method, so their flags are still cleared there, and kind 2 passes through
        // mode 0 and ends at mode 2.
        switch (this.kind){
            case 0:
                return;
            case 1:
                ((OverviewLayout)this.target).setOverviewStateMode(0);
                ((OverviewLayout)this.target).applyMapGestureState();
                return;
            case 2:
                ((OverviewHost)this.target).setOverviewStateMode(0);
                return;
            case 3:
                ((OverviewOSMLayout)this.target).setOverviewStateMode(0);
                ((OverviewOSMLayout)this.target).applyOverviewState();
                return;
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Each layout's apply method runs after its mode is set, so the layout acts on the new
        // mode and not the old one.
        switch (this.kind){
            case 0:
                ((TrainingStepEditor)this.target).animationsMuted = false;
                return;
            case 1:
                ((OverviewLayout)this.target).setOverviewStateMode(0);
                ((OverviewLayout)this.target).applyMapGestureState();
                return;
            case 2:
                ((OverviewHost)this.target).setOverviewStateMode(2);
                return;
            case 3:
                ((OverviewOSMLayout)this.target).setOverviewStateMode(0);
                ((OverviewOSMLayout)this.target).applyOverviewState();
                return;
            case 4:
                ((HeartRateZoneDialogFragment)this.target).animationDisabled = false;
                return;
            default:
                ((SpeedPaceDialog)this.target).animationSuppressed = false;
                return;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        // No kind reacts to a repeat.
        switch (this.kind){
            case 0:
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.kind){
            case 0:
                ((TrainingStepEditor)this.target).animationsMuted = true;
                return;
            case 1:
                ((OverviewLayout)this.target).setOverviewStateMode(4);
                ((OverviewLayout)this.target).applyMapGestureState();
                return;
            case 2:
                ((OverviewHost)this.target).setOverviewStateMode(3);
                return;
            case 3:
                ((OverviewOSMLayout)this.target).setOverviewStateMode(4);
                ((OverviewOSMLayout)this.target).applyOverviewState();
                return;
            case 4:
                ((HeartRateZoneDialogFragment)this.target).animationDisabled = true;
                return;
            default:
                ((SpeedPaceDialog)this.target).animationSuppressed = true;
                return;
        }
    }

}
