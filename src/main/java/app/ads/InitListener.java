/*
 * Receives the ads SDK's start-up completion and ignores it; kind is stored at construction, but
 * the callback does not read it.
 */
package app.ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Completion callback of the ads SDK start; the kind names the screen that started it. The banner
 * is requested by the screen itself, so nothing waits on this callback.
 */
public final class InitListener implements OnInitializationCompleteListener {
    public final int kind;

    public InitListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {
    }
}
