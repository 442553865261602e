/*
 * A plain row record. kind, title and display text are fixed at construction, while altitude and
 * laps are filled in afterwards for the rows that need them and otherwise stay 0 or null.
 */
package app.ui.workout;

import app.chart.Lap;

/**
 * One row of a workout's summary list. kind tells what the row shows; the highest and lowest
 * altitude rows (kinds 5 and 6) keep their altitude in metres for the dialog that a tap opens, and
 * the equipment row keeps the workout's equipment.
 */
public final class ListItem {
    /**
     * Kind codes for the rows. SummaryAdapter adds rows in this numeric order and chooses each
     * row's click behaviour by comparing against these codes.
     */
    public static final int START = 0;
    public static final int DURATION = 1;
    public static final int DISTANCE = 2;
    public static final int AVERAGE_SPEED = 3;
    public static final int MAX_SPEED = 4;
    public static final int MAX_ALTITUDE = 5;
    public static final int MIN_ALTITUDE = 6;
    public static final int CLIMB = 7;
    public static final int DESCENT = 8;
    public static final int HEART_RATE = 9;
    public static final int ENERGY = 10;
    public static final int EQUIPMENT = 11;

    public final int kind;
    public final String title;
    public final String value;
    public int altitude;
    public Lap[] laps;

    public ListItem(int kind, String title, String value) {
        this.kind = kind;
        this.title = title;
        this.value = value;
    }
}
