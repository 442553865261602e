package app.billing.task;

import android.content.Context;

/**
 * The Health Connect SDK service's side of the permission token calls: the context whose
 * preferences keep the token.
 */
public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
