package app.health.service;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import org.acra.config.CoreConfiguration;
import org.acra.sender.SendingConductor;

import app.billing.model.MatDbProviderUtils;

/**
 * Holder shared by several small roles; the constructor used picks the role:
 * <ul>
 * <li>(Context): a context with its default preferences and the database helper, for the body
 * measure screens and their tasks;</li>
 * <li>(first, second, third, kind): three values handed on together, such as the consent update
 * state (consent information, reason codes, callback);</li>
 * <li>(context, config, kind): a context with the crash report configuration, whose reports
 * handle() sends.</li>
 * </ul>
 */
public final class AppContextHelper {

    public final int kind;
    public Object context;
    public Object preferences;
    public Object provider;
    public Object config;
    public Object first;
    public Object second;
    public Object third;

    public AppContextHelper(Context context) {
        this.kind = 0;
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.provider = new MatDbProviderUtils(context);
    }

    public AppContextHelper(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public AppContextHelper(Object context, Object config, int kind) {
        this.kind = kind;
        this.context = context;
        this.config = config;
    }

    /**
     * Sends the stored crash reports with the configuration held here.
     */
    public final void handle(Bundle extras, boolean foreground) {
        new SendingConductor((Context) this.context, (CoreConfiguration) this.config).sendReports(foreground, extras);
    }
}
