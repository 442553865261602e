/*
 * Only a constructor is defined: it keeps the view and the int kind, and controller stays null
 * until it is assigned.
 */
package compat;

import android.view.View;
import android.view.WindowInsetsController;

/**
 * Controls the system bars of a window through the platform's insets controller, which a view or
 * the controller itself gives.
 */
public final class ServiceHost {
    public final int kind;
    public View view;
    public WindowInsetsController controller;

    public ServiceHost(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }
}
