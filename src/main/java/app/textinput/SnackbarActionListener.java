/*
 * A click handler whose kind picks how target is cast and what the click does; kinds not in the
 * switch do nothing. Each case casts target to a different class, so a listener built with a kind
 * and a target that do not match throws ClassCastException on the first click.
 */
package app.textinput;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import app.dialogs2.SelectTrainingDialog;
import app.pager.WorkoutFragment;
import com.mivatec.activity.PremiumFeaturesActivity;
import com.mivatec.fragments.zalretec.ZalretecEditorFragment;

/**
 * A click that the kind gives its meaning:
 * <ul>
 * <li>3, 4, 6: the scroll hint of a SelectTrainingDialog, a WorkoutFragment or the
 * PremiumFeaturesActivity scrolls its content to the end;</li>
 * <li>5: the search button of the workout list's SearchView lets the opened field take the whole
 * width of the bar;</li>
 * <li>8: the snackbar's "next" action of the body measurement editor closes the editor.</li>
 * </ul>
 */
public final class SnackbarActionListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public SnackbarActionListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            // fullScroll with FOCUS_DOWN moves to the bottom of the scroll view's content, and
            // kinds 4 and 6 do the same.
            case 3:
                ((SelectTrainingDialog) target).scrollView.fullScroll(View.FOCUS_DOWN);
                return;
            case 4:
                ((WorkoutFragment) target).scrollView.fullScroll(View.FOCUS_DOWN);
                return;
            // Integer.MAX_VALUE lifts the SearchView's width cap, so the opened field can fill the
            // bar.
            case 5:
                ((SearchView) target).setMaxWidth(Integer.MAX_VALUE);
                return;
            case 6:
                ((PremiumFeaturesActivity) target).scrollView.fullScroll(View.FOCUS_DOWN);
                return;
            case 8: {
                // getActivity is null once the fragment is detached, so the finish is skipped
                // then.
                Activity activity = ((ZalretecEditorFragment) target).getActivity();
                if (activity != null) {
                    activity.finish();
                }
                return;
            }
            default:
        }
    }
}
