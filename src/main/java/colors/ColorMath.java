/*
 * Static colour helpers that pass straight to AndroidX ColorUtils, plus a per-thread scratch array
 * for conversions.
 */
package colors;

import androidx.core.graphics.ColorUtils;

/**
 * Colour helpers: a per-thread buffer for colour space conversions and alpha compositing.
 */
public final class ColorMath {

    /** A buffer of three components for XYZ conversions, one per thread. */
    public static final ThreadLocal<double[]> tempArray = new ThreadLocal<>();

    private ColorMath() {
    }

    /** The foreground colour drawn over the background colour. */
    public static int compositeColors(int foreground, int background) {
        // ColorUtils blends the foreground over the background according to their alphas.
        return ColorUtils.compositeColors(foreground, background);
    }

    /** The colour with its alpha replaced (0 to 255). */
    public static int setAlpha(int color, int alpha) {
        // Only the alpha byte changes; the red, green and blue stay as they were.
        return ColorUtils.setAlphaComponent(color, alpha);
    }
}
