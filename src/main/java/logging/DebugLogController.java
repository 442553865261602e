/*
 * Holds four values that are fixed at construction. The set of logs and the version provider are
 * kept as the references given, and nothing here gathers or reads them.
 */
package logging;

import android.content.Context;

import com.google.firebase.inject.Provider;

import java.util.Set;

/**
 * The Firebase component that gathers the debug logs registered for one app: its context, the app's
 * persistence key, the logs and the provider of the library version list.
 */
public final class DebugLogController {
    public final Context context;
    public final String key;
    public final Set logs;
    public final Provider versions;

    public DebugLogController(Context context, String key, Set logs, Provider versions) {
        this.context = context;
        this.key = key;
        this.logs = logs;
        this.versions = versions;
    }
}
