/*
 * Ads SDK initialization callback whose completion handler does nothing, whatever the status
 * reports.
 */
package app.pager;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Told when the ads SDK has started; the workout screen loads its banner either way, so nothing is
 * left to do.
 */
public final class AdsInitializationListener implements OnInitializationCompleteListener {
    /**
     * Stored at construction and not read by the callback.
     */
    public final int kind;

    public AdsInitializationListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {
    }
}
