/*
 * Static padding math for CardDrawable's compat inset; both methods add the corner share only when
 * preventCornerOverlap is set.
 */
package card;

/**
 * Padding that a card leaves around its content for its shadow: the full shadow size on the
 * sides, one and a half times it at top and bottom, and with preventCornerOverlap the part of the
 * rounded corner that the content would otherwise overlap.
 */
public final class CardDrawableHelper {

    /** cos(45 degrees); 1 - COS_45 of a corner's radius lies outside the content. */
    public static final double COS_45 = Math.cos(Math.toRadians(45));

    private CardDrawableHelper() {
    }

    public static float calculateHorizontalPadding(float shadowSize, float cornerRadius, boolean preventCornerOverlap) {
        // With shadow 4 and corner 10, 1 - COS_45 is about 0.293, so the padding is about 4 + 2.93
        // = 6.93.
        return preventCornerOverlap ? (float) (shadowSize + (1 - COS_45) * cornerRadius) : shadowSize;
    }

    public static float calculateVerticalPadding(float shadowSize, float cornerRadius, boolean preventCornerOverlap) {
        // The same shadow 4 and corner 10 give 6 + 2.93, about 8.93, vertically.
        return preventCornerOverlap ? (float) (shadowSize * 1.5f + (1 - COS_45) * cornerRadius) : shadowSize * 1.5f;
    }
}
