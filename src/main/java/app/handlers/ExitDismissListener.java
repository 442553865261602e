/*
 * When a splash-screen dialog is dismissed, hands the activity and the stored delay to
 * SplashscreenActivity.proceedAfterDelay.
 */
package app.handlers;

import android.content.DialogInterface;

import com.mivatec.activity.SplashscreenActivity;

public final class ExitDismissListener implements DialogInterface.OnDismissListener {
    
    public final SplashscreenActivity activity;
    /**
     * Passed on unchanged on each dismiss.
     */
    public final long timeMillis;

    public ExitDismissListener(SplashscreenActivity activity, long timeMillis) {
        this.activity = activity;
        this.timeMillis = timeMillis;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        SplashscreenActivity.proceedAfterDelay(activity, timeMillis);
    }
}
