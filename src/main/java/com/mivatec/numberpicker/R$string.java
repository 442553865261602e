/*
 * Holds string identifiers for the picker dialog's title and its set and cancel labels.
 */
package com.mivatec.numberpicker;

public final class R$string {
    public static final int dialog_cancel = 2131952619;
    public static final int dialog_picker_title = 2131952625;
    public static final int dialog_set_number = 2131952626;

    private R$string() {}
}
