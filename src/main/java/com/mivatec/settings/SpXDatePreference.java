/*
 * Stores one date as a string in the preference's own storage and shows it through a dialog
 * layout. The framework asks onGetDefaultValue for the XML default and hands the result to
 * onSetInitialValue. That method checks the value against the yyyy-MM-dd pattern, keeps it in
 * dateText and persists it. The widened methods at the bottom let the dialog read, write and
 * refresh the stored value.
 */
package com.mivatec.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SpXDatePreference extends DialogPreference
{
    /**
     * Set only by onSetInitialValue after a successful parse; stays null until a non-empty,
     * parsable default has been applied.
     */
    public String     dateText;

    // -------------------------------------------------------------------------
    public SpXDatePreference(Context context)
    {
        this(context, null);
    }

    // -------------------------------------------------------------------------
    public SpXDatePreference(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, 2130969113);
    }

    // -------------------------------------------------------------------------
    public SpXDatePreference(Context context, AttributeSet attributeSet, int defStyle)
    {
        this(context, attributeSet, defStyle, defStyle);
    }

    // -------------------------------------------------------------------------
    public SpXDatePreference(Context context, AttributeSet attrs,
        int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    // -------------------------------------------------------------------------
    // Dialog layout resource
    @Override
    public final int getDialogLayoutResource()
    {
        if (!Build.MANUFACTURER.equalsIgnoreCase("samsung"))
        {
            return 2131558687;
        }
        else
        {
            return 2131558687;
        }
    }

    // -------------------------------------------------------------------------
    @Override
    public final Object onGetDefaultValue(TypedArray a, int index)
    {
        // Returns the XML default attribute as a String, or null when it is absent, in which case
        // onSetInitialValue does nothing.
        return a.getString(index);
    }

    // -------------------------------------------------------------------------
    // Takes a "yyyy-MM-dd" date string and persists it
    @Override
    public final void onSetInitialValue(Object defaultValue)
    {
        if (null != defaultValue)
        {
            String dateStr = null;
            try
            {
                final Calendar cal 
                    = Calendar.getInstance();
                final DateFormat df 
                    = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                dateStr = (String) defaultValue;
                if (!dateStr.isEmpty())
                {
                    // parse throws ParseException for text that doesn't start with the pattern,
                    // which lands in the catch before dateText or storage change; a non-String
                    // default fails at the cast the same way.
                    final Date date = df.parse(dateStr);
                    if (null != date)
                    {
                        cal.setTime(date);
                    }

                    dateText = dateStr;
                    persistString(dateStr);
                }

            } catch (final Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // Public, so that its preference dialog refreshes this preference after saving a value.
    @Override
    public final void notifyChanged() {
        super.notifyChanged();
    }

    /**
     * Widened to public so code outside the class can read the stored date string; the argument
     * comes back when nothing is stored.
     */
    @Override
    public final String getPersistedString(String defaultReturnValue) {
        return super.getPersistedString(defaultReturnValue);
    }

    @Override
    public final boolean persistString(String value) {
        return super.persistString(value);
    }
} // *** EOF ***
