/*
 * Keeps only the splash-screen activity it was created with and does nothing else.
 */
package app.handlers;

import com.mivatec.activity.SplashscreenActivity;

public final class SplashConnectionListener {
    
    public final SplashscreenActivity activity;

    public SplashConnectionListener(SplashscreenActivity activity) {
        this.activity = activity;
    }
}
