/*
 * Groups the five picker attributes in one array, with constants giving each one's position.
 */
package com.mivatec.numberpicker;

public final class R$styleable {
    public static final int[] numberpicker = {
            2130969717, 2130969718, 2130969719,
            2130969720, 2130969721
    };
    /**
     * Index 4 selects 2130969721, numberpicker_wrap in R$attr; reordering the array breaks these.
     */
    public static final int numberpicker_numberpicker_defaultValue = 0;
    public static final int numberpicker_numberpicker_endRange = 1;
    public static final int numberpicker_numberpicker_maxValue = 2;
    public static final int numberpicker_numberpicker_startRange = 3;
    public static final int numberpicker_numberpicker_wrap = 4;

    private R$styleable() {}
}
