/*
 * Holds attribute resource identifiers: four name a style for the whole picker, its up and down
 * buttons and its input text, and five name custom picker attributes that R$styleable indexes.
 */
package com.mivatec.numberpicker;

public final class R$attr {
    public static final int numberPickerDownButtonStyle = 2130969713;
    public static final int numberPickerInputTextStyle = 2130969714;
    public static final int numberPickerStyle = 2130969715;
    public static final int numberPickerUpButtonStyle = 2130969716;
    public static final int numberpicker_defaultValue = 2130969717;
    public static final int numberpicker_endRange = 2130969718;
    public static final int numberpicker_maxValue = 2130969719;
    public static final int numberpicker_startRange = 2130969720;
    public static final int numberpicker_wrap = 2130969721;

    private R$attr() {}
}
