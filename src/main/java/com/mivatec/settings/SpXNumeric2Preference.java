/*
 * A dialog preference for one float value, persisted as a float in the preference's own storage.
 * The constructor turns a mode string from XML into the mode number. The framework then passes the
 * XML default through onGetDefaultValue into onSetInitialValue, which persists it, and
 * getCurrentValue reads the stored value back.
 */
package com.mivatec.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.mivatec.R;

public class SpXNumeric2Preference extends DialogPreference
{
    // 1 = size, 2 = weight, 3 = pulse
    public int   mode = 0;
    public float currentValue;
    /**
     * Nothing in this class checks currentValue against minValue or maxValue.
     */
    public float maxValue = 255.0f;
    public float minValue = 0;

    // -------------------------------------------------------------------------
    public SpXNumeric2Preference(Context context)
    {
       this(context, null);
    }

    // -------------------------------------------------------------------------
    public SpXNumeric2Preference(Context context, AttributeSet attributeSet)
    {
        this(context, 
            attributeSet, 
            2130969113);
    }

    // -------------------------------------------------------------------------
    public SpXNumeric2Preference(Context context, AttributeSet attributeSet, int defStyle)
    {
        this(context, attributeSet, defStyle, defStyle);
    }

    // -------------------------------------------------------------------------
    public SpXNumeric2Preference(Context context, AttributeSet attrs,
        int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The styled attribute array has to be recycled after use, which the constructor does at
        // its end whatever mode is found.
        TypedArray ta = context.obtainStyledAttributes(
            attrs, R.styleable.NumericPreference2Attributes);

        // Index 1 of the styleable holds the mode text; matching ignores case, and a missing or
        // unknown value leaves mode at 0.
        String mode_prop = ta.getString(1);
        if (null != mode_prop && mode_prop.equalsIgnoreCase("size"))
        {
            mode = 1;
        }

        else if (null != mode_prop && mode_prop.equalsIgnoreCase("weight"))
        {
            mode = 2;
        }

        else if (null != mode_prop && mode_prop.equalsIgnoreCase("pulse"))
        {
            mode = 3;
        }

        ta.recycle();
    }

    // -------------------------------------------------------------------------
    // Dialog layout resource
    @Override
    public final int getDialogLayoutResource()
    {
        return 2131558691;
    }

    // -------------------------------------------------------------------------
    public final float getCurrentValue()
    {
        // Reads from storage on every call and overwrites the cached field; -1 comes back when
        // nothing has been stored yet.
        currentValue = getPersistedFloat(-1.0f);
        return currentValue;
    }

    // -------------------------------------------------------------------------
    @Override
    public final Object onGetDefaultValue(TypedArray a, int index)
    {
        // Returned boxed as a Float, the type onSetInitialValue casts to; 0 when the attribute is
        // absent.
        return (a.getFloat(index, 0.0f));
    }
 
    // -------------------------------------------------------------------------
    // Takes the initial value and persists it
    @Override
    public final void onSetInitialValue(Object defaultValue)
    {
        if (null != defaultValue)
        {
            currentValue = (Float) defaultValue;
            persistFloat(currentValue);
        }
    }

    // Public, so that its preference dialog refreshes this preference after saving a value.
    @Override
    public final void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public final boolean persistFloat(float value) {
        // Widened to public so the value can be saved from outside the class; returns false when
        // the preference doesn't persist.
        return super.persistFloat(value);
    }
}
