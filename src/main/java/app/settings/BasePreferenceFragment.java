/*
 * Adds two helpers to an android.preference fragment: the preference screen as a group, and a call
 * that builds the framework's default list view into rootView.
 */
package app.settings;

import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the older preference screens that build their own view: inflateRootView makes the
 * framework's preference list into rootView, which the subclass returns from onCreateView.
 */
public class BasePreferenceFragment extends PreferenceFragment {
    public View rootView;

    /** The root of the preferences that the subclass added. */
    public final PreferenceGroup getPreferenceRoot() {
        return getPreferenceScreen();
    }

    public final void inflateRootView() {
        // Uses getActivity to get the inflater, so the fragment must be attached before this is
        // called.
        rootView = super.onCreateView(LayoutInflater.from(getActivity()), null, null);
    }
}
