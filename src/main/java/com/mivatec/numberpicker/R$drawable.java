/*
 * Holds drawable resource identifiers for the number picker: triangle icons, and state images for
 * the up button, the down button and the input field, in plain, holo_dark, holo_light and other
 * variants. Code hands these constants to the Android resource system, and the private constructor
 * keeps the class from being instantiated.
 */
package com.mivatec.numberpicker;

public final class R$drawable {
    /**
     * Down-triangle icons in four variants; the up-triangle set below uses the same four suffixes.
     */
    public static final int ic_sel_triangledown_big_bl = 2131231252;
    public static final int ic_sel_triangledown_big_gr = 2131231253;
    public static final int ic_sel_triangledown_big_or = 2131231254;
    public static final int ic_sel_triangledown_big_ordk = 2131231255;
    /**
     * The values jump from ...255 to ...259, so these identifiers are not one contiguous block and
     * no id may be computed by adding an offset to another.
     */
    public static final int ic_sel_triangleup_big_bl = 2131231259;
    public static final int ic_sel_triangleup_big_gr = 2131231260;
    public static final int ic_sel_triangleup_big_or = 2131231261;
    public static final int ic_sel_triangleup_big_ordk = 2131231262;
    /**
     * Down-button images per state (normal, pressed, selected, focused, disabled and
     * disabled_focused), several with holo_dark and holo_light forms, plus the
     * numberpicker_down_btn entries.
     */
    public static final int numberpicker_down_btn = 2131231460;
    public static final int numberpicker_down_btn_holo_dark = 2131231461;
    public static final int numberpicker_down_btn_holo_light = 2131231462;
    public static final int numberpicker_down_btn_mivatec20 = 2131231463;
    public static final int numberpicker_down_disabled = 2131231464;
    public static final int numberpicker_down_disabled_focused = 2131231465;
    public static final int numberpicker_down_disabled_focused_holo_dark = 2131231466;
    public static final int numberpicker_down_disabled_focused_holo_light = 2131231467;
    public static final int numberpicker_down_disabled_holo_dark = 2131231468;
    public static final int numberpicker_down_disabled_holo_light = 2131231469;
    public static final int numberpicker_down_focused_holo_dark = 2131231470;
    public static final int numberpicker_down_focused_holo_light = 2131231471;
    public static final int numberpicker_down_normal = 2131231472;
    public static final int numberpicker_down_normal_holo_dark = 2131231473;
    public static final int numberpicker_down_normal_holo_light = 2131231474;
    /**
     * numberpicker_down_pressed_holo has no dark or light split, unlike the normal and focused
     * images.
     */
    public static final int numberpicker_down_pressed = 2131231475;
    public static final int numberpicker_down_pressed_holo = 2131231476;
    public static final int numberpicker_down_selected = 2131231477;
    /**
     * Input field images for the normal, pressed, selected and disabled states.
     */
    public static final int numberpicker_input = 2131231478;
    public static final int numberpicker_input_disabled = 2131231479;
    public static final int numberpicker_input_normal = 2131231480;
    public static final int numberpicker_input_pressed = 2131231481;
    public static final int numberpicker_input_selected = 2131231482;
    /**
     * Up-button images that mirror the down-button states above.
     */
    public static final int numberpicker_up_btn = 2131231483;
    public static final int numberpicker_up_btn_holo_dark = 2131231484;
    public static final int numberpicker_up_btn_holo_light = 2131231485;
    public static final int numberpicker_up_btn_mivatec20 = 2131231486;
    public static final int numberpicker_up_disabled = 2131231487;
    public static final int numberpicker_up_disabled_focused = 2131231488;
    public static final int numberpicker_up_disabled_focused_holo_dark = 2131231489;
    public static final int numberpicker_up_disabled_focused_holo_light = 2131231490;
    public static final int numberpicker_up_disabled_holo_dark = 2131231491;
    public static final int numberpicker_up_focused_holo_dark = 2131231492;
    public static final int numberpicker_up_focused_holo_light = 2131231493;
    public static final int numberpicker_up_normal = 2131231494;
    public static final int numberpicker_up_normal_holo_dark = 2131231495;
    public static final int numberpicker_up_normal_holo_light = 2131231496;
    public static final int numberpicker_up_pressed = 2131231497;
    public static final int numberpicker_up_pressed_holo = 2131231498;
    public static final int numberpicker_up_selected = 2131231499;

    private R$drawable() {}
}
