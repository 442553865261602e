/*
 * Builds map marker options whose icon is a drawable resource with a white text label drawn on
 * top. The icon is centred on the given coordinates. The label size is found by binary search, so
 * the text is as large as possible while staying narrower than the drawable's width minus padding
 * on both sides. The drawable and the text are rendered into an ARGB bitmap, which becomes the
 * marker icon before the bitmap is recycled.
 */
package app.route.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public abstract class LabelMarkerFactory {
    private static final Paint sPaint = new Paint();

    /**
     * Creates a marker from a drawable with a label.
     *
     * @param context   The context
     * @param latitude  Latitude coordinate
     * @param longitude Longitude coordinate
     * @param text      The label
     * @param backdrop  The drawable of the sort to draw behind the text
     * @param zIndex    The z-index
     * @return The marker options
     */
    public static MarkerOptions createLabelMarker(
            Context context, double latitude, double longitude, String text, int backdrop, float zIndex
    ) {
        final MarkerOptions options = new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .zIndex(zIndex);
        // Anchoring at (0.5, 0.5) puts the centre of the icon, not its bottom edge, on the
        // position.
        options.anchor(0.5f, 0.5f);
        // Two density-independent pixels in device pixels, truncated; for example, density 3 gives
        // 6 px of padding on each side.
        final int pad = (int) (2 * context.getResources().getDisplayMetrics().density);

        final Drawable drawable = context.getResources().getDrawable(backdrop);

        final int width = drawable.getIntrinsicWidth();
        int textSize;
        final Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(32);
        final Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        // A drawable with no intrinsic width has no room for text, so the label size falls to
        // zero.
        if (width <= 0) {
            textSize = 0;
        } else {
            // Binary search for the largest text size that fits inside the padding
            int limit = width - 2 * pad;
            float min = 2;
            float max = 100;
            float guess;
            // The search halves the range [2, 100] until it is at most 0.5 wide, which takes about
            // eight passes. min only moves to sizes whose measured width is below limit. For
            // example, a 64 px drawable at density 3 gives limit 52, and min converges on the
            // largest size whose text is under 52 px wide.
            while (max - min > 0.5f) {
                guess = (min + max) / 2;
                paint.setTextSize(guess);
                final float rwidth = paint.measureText(text);
                if (rwidth >= limit) {
                    max = guess;
                } else {
                    min = guess;
                }
            }
            // The size is truncated to whole pixels and capped at limit. The cap only takes effect
            // when limit is smaller than the size the search found.
            textSize = (int) min;
            if (textSize > limit) {
                textSize = limit;
            }
        }
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), rect);
        final Bitmap image = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        final Canvas canvas = new Canvas(image);
        drawable.setBounds(0, 0, image.getWidth(), image.getHeight());
        drawable.draw(canvas);

        // Text bounds are relative to the drawing origin, so subtracting rect.centerX() centres
        // the text horizontally. For a 64 px bitmap with rect.centerX() 20, x = 32 - 20 = 12. The
        // baseline sits half the text height below the vertical centre, and the integer division
        // rounds each half down.
        canvas.drawText(
                text,
                (float) (drawable.getIntrinsicWidth() / 2 - rect.centerX()),
                (float) (drawable.getIntrinsicHeight() / 2 + rect.height() / 2),
                paint
        );

        options.icon(BitmapDescriptorFactory.fromBitmap(image));
        image.recycle();
        return options;
    }
}
