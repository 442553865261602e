/*
 * Two stateless helpers with no shared state.
 */
package helpers;

/**
 * Small arithmetic and message helpers.
 */
public final class MathHelpers {

    private MathHelpers() {
    }

    /** (partial + value * factor) * scale: one weighted term added to a sum, then scaled. */
    public static double scaleSum(double value, double factor, double partial, double scale) {
        // Multiplication binds first: value 2, factor 3, partial 4 and scale 0.5 give (4 + 6) *
        // 0.5 = 5.
        return (partial + value * factor) * scale;
    }

    /** The number between a prefix and a suffix: "x (" + 0 + ") must be > 0". */
    public static String wrapNumber(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }
}
