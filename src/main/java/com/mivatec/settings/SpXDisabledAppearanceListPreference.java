/*
 * A ListPreference that opens its choice dialog only when useDisabledAppearance is true; otherwise
 * a tap does nothing and the selected value stays as stored.
 */
package com.mivatec.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class SpXDisabledAppearanceListPreference extends ListPreference
{
    /**
     * False by default, so a freshly built row ignores taps until this is set to true.
     */
    public boolean useDisabledAppearance = false;

    // -------------------------------------------------------------------------
    public SpXDisabledAppearanceListPreference(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    // -------------------------------------------------------------------------
    // Only passed on to the base class while the flag is set
    @Override
    public final void onClick()
    {
        if (useDisabledAppearance)
        {
            super.onClick();
        }
    }

    // -------------------------------------------------------------------------
    public SpXDisabledAppearanceListPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // Passes 0 as the default style resource, so only the style attribute and theme supply
        // defaults.
        super(context, attrs, defStyleAttr, 0);
    }

    // -------------------------------------------------------------------------
    public SpXDisabledAppearanceListPreference(Context context)
    {
        // Delegates with null attributes, so no entries, values or key come from XML.
        this(context, null);
    }

    // Public, so that the settings screen refreshes this row after changing its flag.
    @Override
    public final void notifyChanged()
    {
        super.notifyChanged();
    }
}
