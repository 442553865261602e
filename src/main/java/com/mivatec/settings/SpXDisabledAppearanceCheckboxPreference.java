/*
 * A CheckBoxPreference whose clicks reach the base class only when useDisabledAppearance is true,
 * so the row can stay visible and enabled while ignoring taps.
 */
package com.mivatec.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

public class SpXDisabledAppearanceCheckboxPreference extends CheckBoxPreference
{
    /**
     * Starts false, so a new instance ignores every click and leaves its checked state and stored
     * value unchanged until this is set to true.
     */
    public boolean useDisabledAppearance = false;

    // -------------------------------------------------------------------------
    public SpXDisabledAppearanceCheckboxPreference(Context context, AttributeSet attributeSet)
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
    public SpXDisabledAppearanceCheckboxPreference(Context context)
    {
        // Delegates with null attributes, so nothing such as key or default value is read from
        // XML.
        this(context, null);
    }

    // -------------------------------------------------------------------------
    public SpXDisabledAppearanceCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    // Public, so that the settings screen refreshes this row after changing its flag.
    @Override
    public final void notifyChanged()
    {
        super.notifyChanged();
    }
}
