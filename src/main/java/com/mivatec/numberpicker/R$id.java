/*
 * Holds view identifiers for the increment and decrement buttons, the text input and the picker
 * containers.
 */
package com.mivatec.numberpicker;

public final class R$id {
    public static final int decrement = 2131362264;
    public static final int increment = 2131362716;
    public static final int num_picker = 2131362985;
    public static final int numpicker_input = 2131362998;
    public static final int pref_num_picker = 2131363171;

    private R$id() {}
}
