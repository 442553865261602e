/*
 * A dialog preference whose stored int is an index into the entries string array, with formatValue
 * turning an index into display text. The constructor reads sliderType and entries from XML
 * attributes and the unit system from the default shared preferences. formatValue rereads the unit
 * system on each call. The initial value is persisted as an int, falling back to a float, and
 * loadSliderValue reads it back the same way.
 */
package com.mivatec.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.mivatec.R;

public class SpXSliderPreference extends DialogPreference
{
    /**
     * Kept for loadUnitSystem and formatValue, which read resources and shared preferences outside
     * the constructor.
     */
    public final Context context;

    public int              sliderValue;
    /**
     * Loaded from the array attribute; formatValue needs it non-null and non-empty, and each entry
     * must parse as a double.
     */
    public String[]         entries;
    /**
     * Codes: 0 distance, 1 time_min, 2 time_s, 3 beep_volume, 4 elevation_threshold_m; 0 is also
     * kept for unknown type strings.
     */
    public int              sliderType = 0;
    // 0 = metric, 1 = imperial
    public int              unitSystem;

    // -------------------------------------------------------------------------
    public SpXSliderPreference(Context context) 
    {
        this(context, null);
    }

    // -------------------------------------------------------------------------
    public SpXSliderPreference(Context context, AttributeSet attributeSet) 
    {
        this(context, 
            attributeSet, 
            2130969113);
    }

    // -------------------------------------------------------------------------
    public SpXSliderPreference(Context context, AttributeSet attributeSet, int defStyle) 
    {
        this(context, attributeSet, defStyle, defStyle);
    }

    // -------------------------------------------------------------------------
    public SpXSliderPreference(Context context, AttributeSet attrs,
        int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Must be assigned before loadUnitSystem, which reads shared preferences through this
        // field.
        this.context = context;

        loadUnitSystem();

        TypedArray ta = context.obtainStyledAttributes(
            attrs, R.styleable.SliderSelectAttributes);

        // Only attributes present in XML are visited, so an absent type keeps sliderType 0 and an
        // absent array leaves entries null.
        final int n = ta.getIndexCount();
        for (int i = 0; i < n; i++)
        {
            int attr = ta.getIndex(i);
            switch (attr)
            {
                case 0:
                    {
                        String val = ta.getString(attr);
                        if ("time_min".equalsIgnoreCase(val))
                        {
                            sliderType = 1;
                        }

                        else if ("distance".equalsIgnoreCase(val))
                        {
                            sliderType = 0;
                        }

                        else if ("time_s".equalsIgnoreCase(val))
                        {
                            sliderType = 2;
                        }

                        else if ("beep_volume".equalsIgnoreCase(val))
                        {
                            sliderType = 3;
                        }

                        else if ("elevation_threshold_m".equalsIgnoreCase(val))
                        {
                            sliderType = 4;
                        }
                    }
                    break;

                case 1:
                {
                    // -1 marks a missing resource reference, in which case entries stays unset.
                    int ref = ta.getResourceId(attr, -1);
                    if (ref != -1)
                    {
                        entries = context.getResources().getStringArray(ref);
                    }
                }
                break;

                default:
                    break;
            }
        }

        ta.recycle();
    }

    // -------------------------------------------------------------------------
    // Dialog layout resource
    @Override
    public final int getDialogLayoutResource()
    {
        return 2131558692;
    }

    // -------------------------------------------------------------------------
    public final void loadUnitSystem()
    {
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(context);
        
        final String unit = 
            prefs.getString(context.getResources().getString(2131952900), "0");

        // The setting is stored as a string: "0" gives metric, any other integer gives imperial,
        // and non-numeric text throws NumberFormatException.
        if (((null != unit) ? Integer.parseInt(unit) : 0) == 0)
            unitSystem = 0;
        else
            unitSystem = 1;
    }

    // -------------------------------------------------------------------------
    public final int loadSliderValue()
    {
        try
        {
            // getPersistedInt throws ClassCastException when the stored value is a float; the
            // fallback then truncates it, so 2.7 yields 2. If both reads fail, the previous
            // sliderValue is returned.
            sliderValue = getPersistedInt(0);
        }
        catch (Exception e)
        {
            try
            {
                sliderValue = (int) getPersistedFloat(0.0f);
            }
            catch (Exception exx)
            {
                // keep sliderValue
            }
        }
        return sliderValue;
    }

    // -------------------------------------------------------------------------
    public final String formatValue(final int value)
    {
        // Reread on each call so a changed unit setting shows without recreating the preference.
        loadUnitSystem();
        int v;

        // Out-of-range indexes fall back to the last entry: with six entries, 9 or -1 becomes 5.
        if (value >= 0
            && value < entries.length)
        {
            v = value;
        }
        else
        {
            v = (entries.length - 1);
        }

        String display = "";
        // Parsed as a double, so plain concatenation prints a decimal point: entry "5" shows as
        // "5.0" plus the unit for types 0 and 1.
        double dist = Double.parseDouble(entries[v]);

        if (sliderType == 0)
        {
            // An entry of 0 shows one shared text instead of a number for types 0 to 3.
            if (dist == 0)
                display = context.getString(2131951772);
            else
            {
                if (unitSystem == 0)
                    display = dist + " " + context.getResources().getString(2131953253);
                else if (unitSystem == 1)
                    display = dist + " " + context.getResources().getString(2131953257);
            }

        }

        else if (sliderType == 1)
        {
            if (dist == 0)
                display = context.getString(2131951772);
            else
            {
                display = (dist + " " + context.getResources().getString(2131953258));
            }
        }

        else if (sliderType == 2)
        {
            if (dist == 0)
                display = context.getString(2131951772);
            else
            {
                // Cast to int before concatenation, so "30" shows as 30, not 30.0.
                display = ((int) dist + " " + context.getResources().getString(2131953262));
            }
        }

        else if (sliderType == 3)
        {
            if (dist == 0)
                display = context.getString(2131951772);
            else
            {
                // Entries are fractions: 0.5 shows as 50% and 0.25 as 25%.
                display = (int) (dist * 100.0) + "%";
            }
        }

        else if (sliderType == 4)
        {
            // Type 4 has no zero case; index 5 alone gets an extra parenthesised label after the
            // unit.
            if (v == 5)
            {
                // Imperial multiplies the metre value by 3.28084 and truncates, so 10 becomes 32
                // (from 32.8); metric only truncates the entry.
                if (unitSystem == 0)
                    display = (int) dist + " " + context.getResources().getString(2131953256) + " (" + context.getResources().getString(2131952861) + ")";
                else if (unitSystem == 1)
                    display = (int) (dist * 3.28084) + " " + context.getResources().getString(2131953247) + " (" + context.getResources().getString(2131952861) + ")";
            }
            else
            {
                if (unitSystem == 0)
                    display = (int) dist + " " + context.getResources().getString(2131953256);
                else if (unitSystem == 1)
                    display = (int) (dist * 3.28084) + " " + context.getResources().getString(2131953247);
            }
        }

        // Empty when sliderType is none of 0 to 4.
        return display;
    }


    // -------------------------------------------------------------------------
    @Override
    public final Object onGetDefaultValue(TypedArray a, int index)
    {
        // Read as an int, 0 when absent, to match the Integer cast in onSetInitialValue.
        return  a.getInt(index, 0);
    }

    // -------------------------------------------------------------------------
    // Takes the initial value and persists it as int, else as float
    @Override
    public final void onSetInitialValue(Object defaultValue)
    {
        if (null != defaultValue)
        {
            sliderValue = (Integer) defaultValue;

            try
            {
                // If the int write throws, the same number is stored as a float; if that also
                // throws, sliderValue still holds the default but nothing is stored.
                persistInt(sliderValue);
            }
            catch (Exception e)
            {
                try
                {
                    persistFloat(sliderValue);
                }
                catch (Exception eee)
                {
                    // ignore && Keep values
                }
            }
        }
    }

    // Public, so that its preference dialog refreshes this preference after saving a value.
    @Override
    public final void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public final boolean persistInt(int value) {
        // Widened to public so the chosen index can be saved from outside the class; false comes
        // back when the preference doesn't persist.
        return super.persistInt(value);
    }

    @Override
    public final boolean persistFloat(float value) {
        return super.persistFloat(value);
    }
} // *** EOF ***
