/*
 * Immutable bundle of the four references the consent step needs, passed on as a single object.
 */
package app.core;

import android.app.Activity;

import java.util.ArrayList;

import editor.EditorHolder;

/**
 * What the start screen hands to the consent check: the activity, the granted settings, the
 * reasons collected so far for showing the setup screens, and the holder told when the check is
 * done.
 */
public final class LaunchContext {
    public final Activity activity;
    public final AppSettings settings;
    /**
     * A raw ArrayList kept by reference, not copied, so entries added through this context are
     * seen by every other holder of the list.
     */
    public final ArrayList reasons;
    public final EditorHolder callback;

    public LaunchContext(Activity activity, AppSettings settings, ArrayList reasons, EditorHolder callback) {
        this.activity = activity;
        this.settings = settings;
        this.reasons = reasons;
        this.callback = callback;
    }
}
