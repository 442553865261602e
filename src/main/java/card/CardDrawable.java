/*
 * Card background drawable: onBoundsChange recomputes boundsF through updatePadding, and draw
 * paints that rectangle with the shared paint. When compatPadding is set, the insets come from
 * CardDrawableHelper, so changing radius, shadowSize or the flags needs an updatePadding call
 * before the next draw.
 */
package card;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Rounded background of a card: a filled round rectangle, inset by the shadow size when the card
 * uses compat padding. radius is the shadow size given as the card's elevation, shadowSize the
 * corner radius.
 */
public final class CardDrawable extends Drawable {
    public float radius;
    public float shadowSize;
    public boolean compatPadding;
    public boolean preventCornerOverlap;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF boundsF = new RectF();

    /** Recomputes the drawn rectangle from bounds, or from the current bounds when null. */
    public final void updatePadding(Rect bounds) {
        if (bounds == null) {
            bounds = getBounds();
        }
        this.boundsF.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        // Without compat padding the shape fills the whole bounds.
        if (this.compatPadding) {
            float horizontal = CardDrawableHelper.calculateHorizontalPadding(this.radius, this.shadowSize, this.preventCornerOverlap);
            float vertical = CardDrawableHelper.calculateVerticalPadding(this.radius, this.shadowSize, this.preventCornerOverlap);
            // Padding is rounded up to whole pixels and taken off both sides: 4.3 horizontal
            // padding becomes 5 on the left and 5 on the right.
            this.boundsF.inset((float) Math.ceil(horizontal), (float) Math.ceil(vertical));
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Runs on every bounds change, so the drawn rectangle follows the view's size.
        updatePadding(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        // shadowSize serves as both corner radii here.
        canvas.drawRoundRect(this.boundsF, this.shadowSize, this.shadowSize, this.paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reports TRANSLUCENT, since the rounded corners leave pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
