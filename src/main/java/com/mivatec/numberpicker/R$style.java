/*
 * Holds style identifiers for the picker's up button, down button and input text, each with a
 * Light variant, plus a second input-text style.
 */
package com.mivatec.numberpicker;

public final class R$style {
    public static final int NumberPickerDownButton = 2132017483;
    public static final int NumberPickerDownButtonLight = 2132017484;
    public static final int NumberPickerInputText = 2132017485;
    public static final int NumberPickerInputText2 = 2132017486;
    public static final int NumberPickerInputTextLight = 2132017487;
    public static final int NumberPickerUpButton = 2132017488;
    public static final int NumberPickerUpButtonLight = 2132017489;

    private R$style() {}
}
