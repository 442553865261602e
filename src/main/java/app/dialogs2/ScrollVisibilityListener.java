/*
 * Shows or hides a scroll hint whenever a scroll view moves, depending on whether it can still
 * scroll down. One class serves three screens. The kind chosen at construction decides how the
 * untyped target is cast and which views are touched. For the training dialog it also gates the OK
 * button, enabling it only while the content sits at the bottom.
 */
package app.dialogs2;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.pager.WorkoutFragment;
import com.mivatec.activity.PremiumFeaturesActivity;

public final class ScrollVisibilityListener implements ViewTreeObserver.OnScrollChangedListener {
    public final int kind;
    public final Object target;
    public ScrollVisibilityListener(Object target, int kind) { this.kind = kind; this.target = target; }
    @Override
    public final void onScrollChanged() {
        switch (kind) {
            case 0: {
                SelectTrainingDialog f = (SelectTrainingDialog) target;
                // canScrollVertically(1) is false only at the bottom. Then the hint hides and the
                // button at index -1, which is DialogInterface.BUTTON_POSITIVE, is enabled and
                // recoloured.
                if (!f.scrollView.canScrollVertically(1)) {
                    f.scrollButton.setVisibility(View.INVISIBLE);
                    Button ok = ((AlertDialog) f.getDialog()).getButton(-1);
                    ok.setEnabled(true);
                    ok.setTextColor(ContextCompat.getColor(f.context, 2131100575));
                } else {
                    f.scrollButton.setVisibility(View.VISIBLE);
                    Button ok = ((AlertDialog) f.getDialog()).getButton(-1);
                    ok.setEnabled(false);
                    ok.setTextColor(ContextCompat.getColor(f.context, 2131100622));
                }
                break;
            }
            case 1: {
                // Kind 1 only toggles the info image; no button is enabled or disabled.
                PremiumFeaturesActivity activity = (PremiumFeaturesActivity) target;
                if (!activity.scrollView.canScrollVertically(1)) {
                    activity.infoImage.setVisibility(View.INVISIBLE);
                } else {
                    activity.infoImage.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Any kind other than 0 or 1 casts the target to the recording screen.
            default: {
                WorkoutFragment f = (WorkoutFragment) target;
                if (!f.scrollView.canScrollVertically(1)) {
                    f.scrollDownButton.setVisibility(View.INVISIBLE);
                } else {
                    f.scrollDownButton.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }
}
