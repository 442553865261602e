/*
 * Gives each of the 24 HrHistogramView attributes its own int ID, and R$styleable copies these
 * into an array in the same order. The set covers six zones, UnderVerylight, Verylight, Light,
 * Moderate, Hard and Maximum. Each zone has a ZoneColor, a ZoneText and a ColorOn entry, and six
 * shared entries cover fonts, text colours and Radius.
 */
package com.mivatec.hrhistogramview;

public final class R$attr {
    /**
     * IDs run consecutively from 2130968639 here to 2130968662 for VerylightZoneText, in
     * alphabetical order of name, so they stay ascending when copied into R$styleable.
     */
    public static final int HrHistogramView_ColorOnHardZone = 2130968639;
    public static final int HrHistogramView_ColorOnLightZone = 2130968640;
    public static final int HrHistogramView_ColorOnMaximumZone = 2130968641;
    public static final int HrHistogramView_ColorOnModerateZone = 2130968642;
    public static final int HrHistogramView_ColorOnUnderVerylightZone = 2130968643;
    public static final int HrHistogramView_ColorOnVerylightZone = 2130968644;
    public static final int HrHistogramView_FontSize = 2130968645;
    public static final int HrHistogramView_FontType = 2130968646;
    public static final int HrHistogramView_HardZoneColor = 2130968647;
    public static final int HrHistogramView_HardZoneText = 2130968648;
    public static final int HrHistogramView_LightFontType = 2130968649;
    public static final int HrHistogramView_LightTextColor = 2130968650;
    public static final int HrHistogramView_LightZoneColor = 2130968651;
    public static final int HrHistogramView_LightZoneText = 2130968652;
    public static final int HrHistogramView_MaximumZoneColor = 2130968653;
    public static final int HrHistogramView_MaximumZoneText = 2130968654;
    public static final int HrHistogramView_ModerateZoneColor = 2130968655;
    public static final int HrHistogramView_ModerateZoneText = 2130968656;
    public static final int HrHistogramView_Radius = 2130968657;
    public static final int HrHistogramView_TextColor = 2130968658;
    public static final int HrHistogramView_UnderVerylightZoneColor = 2130968659;
    public static final int HrHistogramView_UnderVerylightZoneText = 2130968660;
    public static final int HrHistogramView_VerylightZoneColor = 2130968661;
    public static final int HrHistogramView_VerylightZoneText = 2130968662;

    private R$attr() {
    }
}
