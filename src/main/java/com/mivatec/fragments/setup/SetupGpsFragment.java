package com.mivatec.fragments.setup;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Setup page for the GPS. Its views swallow long clicks (GpsLongClickListener), so that no
 * context action starts on them.
 */
public class SetupGpsFragment extends Fragment {

    public static boolean consumeLongClick(View v) {
        return true;
    }
}
