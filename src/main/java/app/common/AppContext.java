/*
 * Keeps a chip's checked state in the group helper: checking a chip adds its view id and
 * unchecking removes it, so the group's selection follows each chip's own toggle.
 */
package app.common;

import android.view.View;

import com.google.android.material.internal.CheckableGroup;
import com.google.android.material.internal.MaterialCheckable;

/**
 * The internal checked-change listener that a chip group gives each chip it holds (kind 5): helper
 * is the group's CheckableGroup, which keeps the checked ids and tells the group's listener when
 * the selection changed.
 */
public final class AppContext implements MaterialCheckable.OnCheckedChangeListener {
    public final Object helper;
    public final int kind;

    public AppContext(Object helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(Object checkable, boolean isChecked) {
        // helper must be a CheckableGroup and checkable a View, or these casts throw
        // ClassCastException.
        CheckableGroup group = (CheckableGroup) this.helper;
        int id = ((View) checkable).getId();
        if (isChecked) {
            group.check(id);
        } else {
            group.uncheck(id);
        }
    }
}
