/*
 * Long-click handler that leaves the result, and so whether the long click counts as consumed, to
 * SetupGpsFragment.consumeLongClick.
 */
package com.mivatec.fragments.setup;

import android.view.View;

// Forwards long clicks to SetupGpsFragment.
public final class GpsLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View v) {
        return SetupGpsFragment.consumeLongClick(v);
    }
}
