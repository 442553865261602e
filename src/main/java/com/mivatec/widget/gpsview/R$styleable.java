/*
 * Maps the gpsview attribute group to the attribute ids it contains, and gives each attribute its
 * index within that group, for use with obtainStyledAttributes and TypedArray lookups.
 */
package com.mivatec.widget.gpsview;

public final class R$styleable {

    private R$styleable() {
    }

    /**
     * Each index constant below must equal the position of its id in this array. For example,
     * gpsview_GpsView_FontType is 3 and gpsview[3] is 2130968629, the value of
     * R$attr.GpsView_FontType.
     */
    public static final int[] gpsview = new int[]{2130968626, 2130968627, 2130968628, 2130968629, 2130968630,
        2130968631, 2130968632, 2130968633, 2130968634, 2130968635, 2130968636, 2130968637, 2130968638};

    /**
     * The indices run 0 to 12 in the same order as the array, so reordering either side shifts
     * every lookup after that point.
     */
    public static final int gpsview_GpsView_ActiveColor = 0;

    public static final int gpsview_GpsView_ColumnMaxWidth = 1;

    public static final int gpsview_GpsView_FontSize = 2;

    public static final int gpsview_GpsView_FontType = 3;

    public static final int gpsview_GpsView_GapWidth = 4;

    public static final int gpsview_GpsView_PassiveColor = 5;

    public static final int gpsview_GpsView_TextColor = 6;

    public static final int gpsview_GpsView_Text_Good_GPS = 7;

    public static final int gpsview_GpsView_Text_Inaccurate_GPS = 8;

    public static final int gpsview_GpsView_Text_Moderate_GPS = 9;

    public static final int gpsview_GpsView_Text_Off_GPS = 10;

    public static final int gpsview_GpsView_Text_Poor_GPS = 11;

    public static final int gpsview_GpsView_Text_Searching_GPS = 12;
}
