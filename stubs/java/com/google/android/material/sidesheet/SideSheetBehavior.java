package com.google.android.material.sidesheet;

import app.drag.DragHelper;

/**
 * Stand-in for the side sheet behaviour of newer Material Components releases, which the app's
 * Material version lacks: its drag helper (j), its state (i) and the internal state change (x).
 */
public class SideSheetBehavior {
    public DragHelper j;
    public int i = 5;

    public void x(int state) {
        this.i = state;
    }
}
