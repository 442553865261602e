/*
 * Holds the context that the font load uses.
 */
package emoji;

import android.content.Context;

/**
 * Starts loading the emoji font in the background for an application context.
 */
public final class EmojiInitializer {
    public final Context context;

    public EmojiInitializer(Context context) {
        // The application context is kept, so no activity is held.
        this.context = context.getApplicationContext();
    }
}
