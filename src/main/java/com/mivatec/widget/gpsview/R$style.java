/*
 * Two style id constants, AppBaseTheme and AppTheme, in a class that cannot be instantiated.
 */
package com.mivatec.widget.gpsview;

public final class R$style {

    private R$style() {
    }

    public static final int AppBaseTheme = 2132017165;

    public static final int AppTheme = 2132017166;
}
