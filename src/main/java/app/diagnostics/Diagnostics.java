/*
 * Static helpers that load, save and remove one string per provider name in a single private
 * preferences file, reached through the application context.
 */
package app.diagnostics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the sign-in state of each online account (its token JSON) under the provider's name, in a
 * private preferences file.
 */
public final class Diagnostics {

    private Diagnostics() {
    }

    private static SharedPreferences tokens(Context context) {
        // Going through the application context means any context passed in yields the same file;
        // MODE_PRIVATE keeps it to this app.
        return context.getApplicationContext().getSharedPreferences("provider_tokens", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored state of the provider, or null when there is none.
     */
    public static String loadToken(Context context, String provider) {
        return tokens(context).getString(provider, null);
    }

    public static void saveToken(Context context, String data, String provider) {
        // data comes before provider here, the reverse of where the key sits in loadToken; apply
        // writes to disk asynchronously, but a loadToken right after still sees the new value in
        // memory.
        tokens(context).edit().putString(provider, data).apply();
    }

    public static void removeToken(Context context, String provider) {
        tokens(context).edit().remove(provider).apply();
    }
}
