/*
 * Loads the emoji font off the calling thread. load records the caller's callback and, the first
 * time, its executor, then runs a DispatchRunnable on that executor. fetchFont queries the
 * provider, and cleanUp drops the callback once the load ends.
 */
package app.emoji;

import android.content.Context;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.Executor;

import app.async.WeightFunctions;
import app.billing.task.DispatchRunnable;
import emoji.EmojiLoadTask;
import emoji.FontRequestCallback;
import util.ProgressOwner;

/**
 * Loads the emoji font from a font provider: the font request, the executor the load runs on and
 * the callback told of the result. The callback and the executor change under the lock.
 */
public final class EmojiState implements FontRequestCallback {
    public final Object lock = new Object();
    public final Context context;
    public final FontRequest request;
    public Executor executor;
    public WeightFunctions callback;

    public EmojiState(Context context, FontRequest request) {
        this.context = context.getApplicationContext();
        this.request = request;
    }

    @Override
    public void load(EmojiLoadTask task) {
        synchronized (this.lock) {
            this.callback = task.callback;
            // Only the first executor is kept. Later loads reuse it, even when they bring a
            // different one.
            if (this.executor == null) {
                this.executor = task.executor;
            }
        }
        this.executor.execute(new DispatchRunnable(this, 13));
    }

    /** Fetches the font; fails when the provider gives none. */
    public ProgressOwner fetchFont() throws Exception {
        // A null cancellation signal means the fetch cannot be cancelled. fetchFonts blocks, so
        // this has to run on the executor.
        FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(this.context, null, this.request);
        if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        // Only the first font returned is used, with its result code and URI.
        return new ProgressOwner(fonts[0].getResultCode(), fonts[0].getUri());
    }

    /** Drops the callback once the load is over. */
    public void cleanUp() {
        synchronized (this.lock) {
            this.callback = null;
        }
    }
}
