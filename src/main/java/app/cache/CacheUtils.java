package app.cache;

import android.content.Context;

import java.util.HashMap;

import app.core.AppCore;

/**
 * The in-memory cache that the app's core holds, by key. Starting a planned training clears it,
 * so that nothing loaded before the start is shown after it.
 */
public final class CacheUtils {
    public final HashMap<String, Object> cache = new HashMap<>();

    public static void clearCache(Context context) {
        AppCore.getInstance(context).storage.cache.clear();
    }

    public static void invalidate(Context context) {
        clearCache(context);
    }
}
