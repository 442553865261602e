/*
 * Carries a context and an AppCore reference as two public fields with no behaviour.
 */
package app.chart;

import android.content.Context;

import app.core.AppCore;

public final class SettingsHolder {
    public Context context;
    public AppCore settings;
}
