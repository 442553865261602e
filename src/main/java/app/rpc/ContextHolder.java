/*
 * Holds a Context, fixed at construction, for later use by other code.
 */
package app.rpc;

import android.content.Context;

/**
 * The messaging client's connection to Google Play services, made from the app's context.
 */
public final class ContextHolder {

    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
