/*
 * Stores the context the warning toast needs; the class itself shows nothing.
 */
package app.crash;

import android.content.Context;

/**
 * Warns with a toast that crash reports may differ while a debugger is attached.
 */
public final class DebuggerToast {
    public final Context context;

    public DebuggerToast(Context context) {
        this.context = context;
    }
}
