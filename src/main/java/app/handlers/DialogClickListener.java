/*
 * Handles a click in a splash-screen dialog: action 0 closes the activity, and any other action
 * sets its proceed flag and moves on to the next screen.
 */
package app.handlers;

import android.content.DialogInterface;

import com.mivatec.activity.SplashscreenActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    
    /**
     * 0 selects finishing the activity; every other value selects proceeding.
     */
    public final int action;
    public final SplashscreenActivity activity;

    public DialogClickListener(SplashscreenActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                activity.finish();
                return;
            default:
                activity.canProceed = true;
                activity.proceedToNextScreen();
                return;
        }
    }
}
