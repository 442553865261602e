/*
 * A plain ListPreference subclass: each constructor forwards to the base class, and
 * setDefaultValue is overridden only to make it final, so it behaves like the base list.
 */
package com.mivatec.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class SpXListPreference extends ListPreference
{
    // -------------------------------------------------------------------------
    public SpXListPreference(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    // -------------------------------------------------------------------------
    @Override
    public final void setDefaultValue(Object value)
    {
        super.setDefaultValue(value);
    }

    // -------------------------------------------------------------------------
    public SpXListPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // A default style resource of 0 leaves styling to the style attribute and the theme.
        super(context, attrs, defStyleAttr, 0);
    }

    // -------------------------------------------------------------------------
    public SpXListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // -------------------------------------------------------------------------
    public SpXListPreference(Context context)
    {
        // Null attributes mean nothing is read from XML; entries, values and key have to be
        // supplied in code.
        this(context, null);
    }
}
