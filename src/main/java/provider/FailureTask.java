/*
 * A Runnable that, when run, reports resultCode to callback through onTypefaceRequestFailed.
 */
package provider;

import androidx.core.provider.FontsContractCompat;

/**
 * Tells a font request callback, on the thread that runs this task, that its request failed with
 * the given result code.
 */
public final class FailureTask implements Runnable {
    public final int resultCode;
    public final int kind;
    public final Object callback;

    public FailureTask(int resultCode, int kind, Object callback) {
        this.resultCode = resultCode;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // A callback of any other type, or a null one, makes run do nothing; kind is not
        // consulted.
        if (this.callback instanceof FontsContractCompat.FontRequestCallback) {
            ((FontsContractCompat.FontRequestCallback) this.callback).onTypefaceRequestFailed(this.resultCode);
        }
    }
}
