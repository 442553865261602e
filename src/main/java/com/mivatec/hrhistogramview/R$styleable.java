/*
 * Pairs the hrhistogramview attribute array with one index constant per attribute, so styled
 * values can be fetched by position. The static block fills the 24-slot array from R$attr when the
 * class is first loaded. Each index constant equals the slot that holds the attribute with the
 * same suffix. The two lists must stay in step: moving an array entry without changing its index
 * constant makes lookups read the wrong attribute.
 */
package com.mivatec.hrhistogramview;

public final class R$styleable {
    /**
     * Declared without a value because a static final field may be assigned once in a static
     * initializer, which builds the 24 entries below.
     */
    public static final int[] hrhistogramview;
    /**
     * Indices run from 0 to 23 in alphabetical order of attribute name, matching the slot order.
     * For example, hrhistogramview_HrHistogramView_HardZoneText is 9, and attrs[9] holds
     * R$attr.HrHistogramView_HardZoneText, 2130968648.
     */
    public static final int hrhistogramview_HrHistogramView_ColorOnHardZone = 0;
    public static final int hrhistogramview_HrHistogramView_ColorOnLightZone = 1;
    public static final int hrhistogramview_HrHistogramView_ColorOnMaximumZone = 2;
    public static final int hrhistogramview_HrHistogramView_ColorOnModerateZone = 3;
    public static final int hrhistogramview_HrHistogramView_ColorOnUnderVerylightZone = 4;
    public static final int hrhistogramview_HrHistogramView_ColorOnVerylightZone = 5;
    public static final int hrhistogramview_HrHistogramView_FontSize = 6;
    public static final int hrhistogramview_HrHistogramView_FontType = 7;
    public static final int hrhistogramview_HrHistogramView_HardZoneColor = 8;
    public static final int hrhistogramview_HrHistogramView_HardZoneText = 9;
    public static final int hrhistogramview_HrHistogramView_LightFontType = 10;
    public static final int hrhistogramview_HrHistogramView_LightTextColor = 11;
    public static final int hrhistogramview_HrHistogramView_LightZoneColor = 12;
    public static final int hrhistogramview_HrHistogramView_LightZoneText = 13;
    public static final int hrhistogramview_HrHistogramView_MaximumZoneColor = 14;
    public static final int hrhistogramview_HrHistogramView_MaximumZoneText = 15;
    public static final int hrhistogramview_HrHistogramView_ModerateZoneColor = 16;
    public static final int hrhistogramview_HrHistogramView_ModerateZoneText = 17;
    public static final int hrhistogramview_HrHistogramView_Radius = 18;
    public static final int hrhistogramview_HrHistogramView_TextColor = 19;
    public static final int hrhistogramview_HrHistogramView_UnderVerylightZoneColor = 20;
    public static final int hrhistogramview_HrHistogramView_UnderVerylightZoneText = 21;
    public static final int hrhistogramview_HrHistogramView_VerylightZoneColor = 22;
    public static final int hrhistogramview_HrHistogramView_VerylightZoneText = 23;

    static {
        // The length, 24, equals the count of index constants, so the largest index, 23, is the
        // last slot; a new attribute needs a larger array, a new slot and a new index.
        int[] attrs = new int[24];
        // Slots take R$attr values in ascending order, 2130968639 at slot 0 up to 2130968662 at
        // slot 23, so slot i holds 2130968639 plus i.
        attrs[0] = R$attr.HrHistogramView_ColorOnHardZone;
        attrs[1] = R$attr.HrHistogramView_ColorOnLightZone;
        attrs[2] = R$attr.HrHistogramView_ColorOnMaximumZone;
        attrs[3] = R$attr.HrHistogramView_ColorOnModerateZone;
        attrs[4] = R$attr.HrHistogramView_ColorOnUnderVerylightZone;
        attrs[5] = R$attr.HrHistogramView_ColorOnVerylightZone;
        attrs[6] = R$attr.HrHistogramView_FontSize;
        attrs[7] = R$attr.HrHistogramView_FontType;
        attrs[8] = R$attr.HrHistogramView_HardZoneColor;
        attrs[9] = R$attr.HrHistogramView_HardZoneText;
        attrs[10] = R$attr.HrHistogramView_LightFontType;
        attrs[11] = R$attr.HrHistogramView_LightTextColor;
        attrs[12] = R$attr.HrHistogramView_LightZoneColor;
        attrs[13] = R$attr.HrHistogramView_LightZoneText;
        attrs[14] = R$attr.HrHistogramView_MaximumZoneColor;
        attrs[15] = R$attr.HrHistogramView_MaximumZoneText;
        attrs[16] = R$attr.HrHistogramView_ModerateZoneColor;
        attrs[17] = R$attr.HrHistogramView_ModerateZoneText;
        attrs[18] = R$attr.HrHistogramView_Radius;
        attrs[19] = R$attr.HrHistogramView_TextColor;
        attrs[20] = R$attr.HrHistogramView_UnderVerylightZoneColor;
        attrs[21] = R$attr.HrHistogramView_UnderVerylightZoneText;
        attrs[22] = R$attr.HrHistogramView_VerylightZoneColor;
        attrs[23] = R$attr.HrHistogramView_VerylightZoneText;
        // The array is assigned only after every slot is filled, and class initialisation
        // completes before the field can be read, so readers never see a partly built array.
        hrhistogramview = attrs;
    }

    private R$styleable() {
    }
}
