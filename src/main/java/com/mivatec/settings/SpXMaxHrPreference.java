/*
 * A dialog preference for a maximum heart rate. It keeps the value in maxHr and writes it to
 * UserProfile instead of the preference's own persisted storage, with clampMaxHr available to
 * bound it.
 */
package com.mivatec.settings;

import app.billing2.UserProfile;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class SpXMaxHrPreference extends DialogPreference
{
    public int          maxHr;

    /**
     * Obtained once in the constructor; onSetInitialValue saves through it, passing null as the
     * second argument.
     */
    public final UserProfile userSettings;

    // -------------------------------------------------------------------------
    public SpXMaxHrPreference(Context context, AttributeSet attributeSet)
    {
        // The same id is passed as both the style attribute and the style resource.
        super(context, 
            attributeSet, 
            2130969113,
            2130969113);
        userSettings = UserProfile.getInstance(context);
    }

    // -------------------------------------------------------------------------
    // Dialog layout resource
    @Override
    public final int getDialogLayoutResource()
    {
        return 2131558689;
    }

    // -------------------------------------------------------------------------
    public final void clampMaxHr()
    {
        // Limits maxHr to 120..255 in place: 300 becomes 255, 100 becomes 120, and 180 is kept.
        if (maxHr > 255)
        {
            maxHr = 255;
        }

        if (maxHr < 120)
        {
            maxHr = 120;
        }
    }

    // -------------------------------------------------------------------------
    @Override
    public final Object onGetDefaultValue(TypedArray a, int index)
    {
        // Reads the XML default as a float, 0 when the attribute is absent.
        return  a.getFloat(index, 0.0f);
    }

    // -------------------------------------------------------------------------
    // Takes the initial value and stores it in the user settings
    @Override
    public final void onSetInitialValue(Object defaultValue)
    {
        if (null != defaultValue)
        {
            // Saved as given, without clampMaxHr, so any range limit has to be applied before this
            // point.
            maxHr = (Integer) defaultValue;
            userSettings.saveHeartRateSettings(maxHr, null);
        }
    }

    // Public, so that its preference dialog refreshes this preference after saving a value.
    @Override
    public final void notifyChanged() {
        super.notifyChanged();
    }
} // *** EOF ***
