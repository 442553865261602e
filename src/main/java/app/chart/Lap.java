package app.chart;

import android.graphics.Bitmap;

/**
 * One piece of equipment of a workout, as shown in its details: the name and the image, if any.
 */
public final class Lap {
    public String name;
    public Bitmap image;
}
