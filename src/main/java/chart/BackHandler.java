/*
 * Adapts back handling to OverviewMapCallback: the default isAvailable just forwards to
 * handleBackPress, so asking for availability runs the back handling itself.
 */
package chart;

import app.handlers.OverviewMapCallback;

/**
 * A page that takes the back press before its activity: handleBackPress tells whether it used
 * it. The workout details activity asks its back handler through OverviewMapCallback.isAvailable.
 */
public interface BackHandler extends OverviewMapCallback {

    boolean handleBackPress();

    @Override
    default boolean isAvailable() {
        return handleBackPress();
    }
}
