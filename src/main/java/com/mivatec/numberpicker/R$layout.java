/*
 * Holds layout identifiers for the picker widget, its dialog and its preference row.
 */
package com.mivatec.numberpicker;

public final class R$layout {
    public static final int dialog_number_picker = 2131558505;
    public static final int number_picker = 2131558628;
    public static final int pref_number_picker = 2131558647;

    private R$layout() {}
}
