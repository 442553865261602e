package com.google.android.material.timepicker;

import android.content.Context;

/**
 * Stand-in for the Material time picker's radial view group under its shrunk name: m() lays its
 * children out on the circle again.
 */
public class e_2 extends RadialViewGroup {
    public e_2(Context context) {
        super(context);
    }

    public void m() {
        updateLayoutParams();
    }
}
