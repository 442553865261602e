/*
 * Maps drawable resource names to int ids for ten numbered animation frames, a location animation
 * and the launcher icon, all compile-time constants in a final class that cannot be instantiated.
 */
package com.jalsarix.global;

public final class R$drawable {
    public static final int animation00 = 2131230844;
    public static final int animation01 = 2131230845;
    public static final int animation02 = 2131230846;
    public static final int animation03 = 2131230847;
    public static final int animation04 = 2131230848;
    public static final int animation05 = 2131230849;
    public static final int animation06 = 2131230850;
    public static final int animation07 = 2131230851;
    public static final int animation08 = 2131230852;
    public static final int animation09 = 2131230853;
    public static final int animation_location = 2131230854;
    public static final int ic_launcher = 2131231000;

    private R$drawable() {
    }
}
