/*
 * A main-thread ContentObserver that reloads the stored weight of the fragment's zalreTecPref and
 * rewrites its summary.
 */
package app.settings;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.mivatec.R;
import com.mivatec.fragments.preferences.PreferenceInitialFragment;

/**
 * Watches the database while the older settings screen is resumed: a new body measurement changes
 * the weight that its weight row shows.
 */
public final class SettingsObserver extends ContentObserver {
    public final PreferenceInitialFragment fragment;

    public SettingsObserver(PreferenceInitialFragment fragment) {
        super(new Handler(Looper.getMainLooper()));
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The isAdded check matters because getResources needs an attached fragment and throws
        // otherwise.
        if (!fragment.isAdded() || fragment.zalreTecPref == null) return;
        float weight = fragment.zalreTecPref.loadValue();
        // A weight of zero or below counts as none and shows the default text.
        if (weight > 0.0f) {
            // String.valueOf accepts whatever type the formatter returns.
            fragment.zalreTecPref.setSummary(String.valueOf(fragment.unitFormatter.formatWeight(weight, true)));
        } else {
            fragment.zalreTecPref.setSummary(fragment.getResources().getString(R.string.pref_weight_default_summary));
        }
    }
}
