/*
 * On each change, delivered on the main thread, sets the summary provider of the fragment's
 * zalreTecPref again so that the row recomputes its summary.
 */
package app.settings;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the body measurements while the settings screen is started and refreshes the summary of
 * its body measurement row when they change.
 */
public final class BaseAuthProvider extends ContentObserver {
    public final SettingsFragment fragment;

    public BaseAuthProvider(SettingsFragment fragment) {
        super(new Handler(Looper.getMainLooper()));
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The row is null until the fragment has created its rows, and the change is ignored until
        // then.
        if (fragment.zalreTecPref != null) {
            fragment.zalreTecPref.setSummaryProvider(fragment.zalreTecListener);
        }
    }
}
