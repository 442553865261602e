/*
 * Only onDraw draws, using the single bracketPaint; the stroke width, set once in the constructor,
 * also sets how far the lines sit inside the padding.
 */
package com.mivatec.widget.traininggroupcloseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The end of a repeated group in the training editor's list: the card that closes the group shows
 * it in place of a step, as the lower end of the bracket that the group's cards hang on, a line
 * down the left edge that turns along the bottom.
 */
public class TrainingGroupCloseView extends View {

    public final Paint bracketPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TrainingGroupCloseView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        bracketPaint.setStyle(Paint.Style.STROKE);
        // 4 dp in pixels: at a density of 2 the stroke is 8 px.
        bracketPaint.setStrokeWidth(4f * context.getResources().getDisplayMetrics().density);
        bracketPaint.setColor(Color.argb(255, 66, 66, 66));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its line, so moving the lines in by half its width, 4 px for an 8
        // px stroke, keeps the whole stroke inside the padding.
        float half = bracketPaint.getStrokeWidth() / 2f;
        float left = getPaddingLeft() + half;
        float bottom = getHeight() - getPaddingBottom() - half;
        canvas.drawLine(left, getPaddingTop(), left, bottom, bracketPaint);
        // The bottom line starts at the vertical line's end point, so the two meet in one corner.
        canvas.drawLine(left, bottom, getWidth() - getPaddingRight(), bottom, bracketPaint);
    }
}
