/*
 * Draws a pill-shaped recording control whose look is set by recordingState: one full pill with a
 * centered label for states -1 and 0, or two halves with a lock knob between them for states 1 to
 * 4. The constructor resolves colors, labels and font size from XML attributes over built-in
 * defaults, then builds the paints, tinted lock icons, a touch listener and a two-step knob
 * animation. Each onDraw recomputes all geometry from the current size and slideOffset, so no
 * shape is carried over between frames. Callers change the state through setRecordingState, which
 * stores it and requests a redraw.
 */
package com.mivatec.widget.reccontrolview;

import com.mivatec.R;

import util.PaintFactory;

import app.billing.DelayedInvalidator;

import app.textinput.TouchListener;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;

import androidx.core.content.ContextCompat;

import reccontrol.AnimationUpdateListener;
import reccontrol.SizeOutlineProvider;
import reccontrol.RecordingStateCallback;

/**
 * Suppresses the lint check that is raised when an OnTouchListener is set on a view, which the
 * constructor does.
 */
@SuppressLint("ClickableViewAccessibility")
public class RecControlView extends View {

    /**
     * The value of recordingState that draws the full pill in start colors; the other states
     * appear as bare literals in onDraw.
     */
    public static final int STATE_START = 0;

    /**
     *   -1: Initializing       (full pill, inactive colors)
     *    0: Ready to start     (full pill, start colors)
     *    1: Stop / Pause       (closed lock, inactive colors)
     *    2: Stop / Pause       (open lock, stop and pause colors)
     *    3: Stop / Resume      (closed lock, inactive colors)
     *    4: Stop / Resume      (open lock, stop and resume colors)
     */
    public int recordingState = -1;

    public final Context context;
    /**
     * Bound to the main thread's looper, so anything posted to it runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DelayedInvalidator invalidator = new DelayedInvalidator(this, 19);
    public RecordingStateCallback callback;

    /**
     * Used as raw pixels when the FontSize attribute is absent; when it is present this is
     * replaced by the attribute's dimension already converted to pixels.
     */
    public float fontSize = 18f;
    /**
     * Pixels per density-independent pixel, read once; onDraw scales the 16dp knob corner radius
     * and the 12dp icon half-size by it.
     */
    public final float density;
    /**
     * At 1f, onDraw lifts the knob by one eighth of the view height.
     */
    public float slideOffset; // lift of the lock knob, 0f..1f
    public final AnimatorSet animatorSet;
    /**
     * Knob bounds, rewritten on each onDraw from the view size and slideOffset.
     */
    public final RectF lockRect = new RectF();

    // Configurable attributes
    public String startText, stopText, pauseText, resumeText, initializingText;
    /**
     * The constructor assigns defaults before reading attributes, so only attributes present in
     * XML override them.
     */
    public int startButtonColor, startTextColor;
    public int stopButtonColor, stopTextColor;
    public int pauseButtonColor, pauseTextColor;
    public int resumeButtonColor, resumeTextColor;
    public int lockButtonColor, lockIconColor;
    public int inactiveButtonColor, inactiveTextColor;


    public final Paint startButtonPaint;
    public final Paint startTextPaint;
    public final Paint stopButtonPaint;
    public final Paint stopTextPaint;
    public final Paint pauseButtonPaint;
    public final Paint pauseTextPaint;
    public final Paint resumeButtonPaint;
    public final Paint resumeTextPaint;
    public final Paint lockButtonPaint;
    /**
     * Fill paint for the knob's rounded rectangle in states 1 to 4.
     */
    public final Paint lockBasePaint;
    public final Paint inactiveTextPaint;

    /**
     * All three outlines are reset and rebuilt on each onDraw so segments from earlier frames do
     * not pile up.
     */
    public final Path leftHalfPath = new Path();
    public final Path rightHalfPath = new Path();
    public final Path pillPath = new Path();

    /**
     * The caps are the bounding squares of the pill's end circles; the text rectangles are the
     * pill interior inset by the padding computed in onDraw.
     */
    public final RectF leftCap = new RectF();
    public final RectF rightCap = new RectF();
    public final RectF leftBand = new RectF();
    public final RectF rightBand = new RectF();
    public final RectF fullBand = new RectF();
    public final RectF centerRect = new RectF();
    public final RectF leftTextRect = new RectF();
    public final RectF rightTextRect = new RectF();
    /**
     * Either may be null if the drawable cannot be loaded; the constructor tints each one only
     * when it is non-null.
     */
    public final Drawable lockOpenIcon;
    public final Drawable lockClosedIcon;

    public RecControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;

        startButtonColor = 0xFF00FF00; startTextColor = Color.BLACK;
        stopButtonColor = 0xFFFF0000; stopTextColor = Color.BLACK;
        pauseButtonColor = 0xFFFFFF00; pauseTextColor = Color.BLACK;
        resumeButtonColor = 0xFF00FF00; resumeTextColor = Color.BLACK;
        lockButtonColor = 0xFF0000FF; lockIconColor = Color.WHITE;

        inactiveButtonColor = Color.LTGRAY; inactiveTextColor = Color.GRAY;

        int[] set = R.styleable.RecControlView;
        // Both the default style attribute and the default style resource are 0, so values come
        // only from attrs and the theme.
        TypedArray ta = context.obtainStyledAttributes(attrs, set, 0, 0);

        // Iterating up to getIndexCount visits only attributes that have values, so attributes
        // left unset keep the defaults assigned above.
        for (int i = 0, n = ta.getIndexCount(); i < n; i++) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.RecControlView_RecControlView_FontType) {
                String fontFamily = ta.getString(attr);
                try { Typeface.create(fontFamily, Typeface.NORMAL); } catch (Exception ignored) {}
            } else if (attr == R.styleable.RecControlView_RecControlView_FontSize) {
                // The fallback is 14dp expressed in pixels.
                fontSize = ta.getDimension(attr, 14 * density);
            } else if (attr == R.styleable.RecControlView_RecControlView_Text_Initializing) {
                initializingText = ta.getString(attr);
            } else if (attr == R.styleable.RecControlView_RecControlView_Text_Start) {
                startText = ta.getString(attr);
            } else if (attr == R.styleable.RecControlView_RecControlView_Text_Stop) {
                stopText = ta.getString(attr);
            } else if (attr == R.styleable.RecControlView_RecControlView_Text_Pause) {
                pauseText = ta.getString(attr);
            } else if (attr == R.styleable.RecControlView_RecControlView_Text_Resume) {
                resumeText = ta.getString(attr);
            } else if (attr == R.styleable.RecControlView_RecControlView_ColorStartButton) {
                startButtonColor = ta.getColor(attr, 0xFF00FF00);
            } else if (attr == R.styleable.RecControlView_RecControlView_ColorStartButtonText) {
                startTextColor = ta.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.RecControlView_RecControlView_ColorStopButton) {
                stopButtonColor = ta.getColor(attr, 0xFFFF0000);
            } else if (attr == R.styleable.RecControlView_RecControlView_ColorStopButtonText) {
                stopTextColor = ta.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.RecControlView_RecControlView_ColorPauseButton) {
                pauseButtonColor = ta.getColor(attr, 0xFFFFFF00);
            } else if (attr == R.styleable.RecControlView_RecControlView_ColorPauseButtonText) {
                pauseTextColor = ta.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.RecControlView_RecControlView_ColorResumeButton) {
                resumeButtonColor = ta.getColor(attr, 0xFF00FF00);
            } else if (attr == R.styleable.RecControlView_RecControlView_ColorResumeButtonText) {
                resumeTextColor = ta.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.RecControlView_RecControlView_ColorLockButton) {
                lockButtonColor = ta.getColor(attr, 0xFF0000FF);
            } else if (attr == R.styleable.RecControlView_RecControlView_ColorLockButtonIcon) {
                lockIconColor = ta.getColor(attr, Color.WHITE);
            } else if (attr == R.styleable.RecControlView_RecControlView_ColorInactiveButton) {
                inactiveButtonColor = ta.getColor(attr, Color.LTGRAY);
            } else if (attr == R.styleable.RecControlView_RecControlView_ColorInactiveButtonText) {
                inactiveTextColor = ta.getColor(attr, Color.GRAY);
            }
        }
        // The TypedArray must not be read after recycle, so every value is copied into a field
        // inside the loop first.
        ta.recycle();

        startButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG); startButtonPaint.setStyle(Paint.Style.FILL);
        // The color on the returned paint is replaced by setColor on the next line, so the label
        // is drawn in startTextColor.
        startTextPaint   = PaintFactory.applyColorAndCreate(startButtonPaint, startButtonColor, Paint.ANTI_ALIAS_FLAG);
        startTextPaint.setStyle(Paint.Style.FILL); startTextPaint.setColor(startTextColor); startTextPaint.setTextSize(fontSize);

        stopButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG); stopButtonPaint.setStyle(Paint.Style.FILL);
        stopTextPaint   = PaintFactory.applyColorAndCreate(stopButtonPaint, stopButtonColor, Paint.ANTI_ALIAS_FLAG);
        stopTextPaint.setStyle(Paint.Style.FILL); stopTextPaint.setColor(stopTextColor); stopTextPaint.setTextSize(fontSize);

        pauseButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG); pauseButtonPaint.setStyle(Paint.Style.FILL);
        pauseTextPaint   = PaintFactory.applyColorAndCreate(pauseButtonPaint, pauseButtonColor, Paint.ANTI_ALIAS_FLAG);
        pauseTextPaint.setStyle(Paint.Style.FILL); pauseTextPaint.setColor(pauseTextColor); pauseTextPaint.setTextSize(fontSize);

        resumeButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG); resumeButtonPaint.setStyle(Paint.Style.FILL);
        resumeTextPaint   = PaintFactory.applyColorAndCreate(resumeButtonPaint, resumeButtonColor, Paint.ANTI_ALIAS_FLAG);
        resumeTextPaint.setStyle(Paint.Style.FILL); resumeTextPaint.setColor(resumeTextColor); resumeTextPaint.setTextSize(fontSize);

        lockBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG); lockBasePaint.setStyle(Paint.Style.FILL);
        lockButtonPaint = PaintFactory.applyColorAndCreate(lockBasePaint, lockButtonColor, Paint.ANTI_ALIAS_FLAG); lockButtonPaint.setStyle(Paint.Style.FILL);

        // Its color ends up as inactiveTextColor; it draws the labels in state -1 and in the
        // locked states 1 and 3.
        inactiveTextPaint = PaintFactory.applyColorAndCreate(lockButtonPaint, inactiveButtonColor, Paint.ANTI_ALIAS_FLAG); inactiveTextPaint.setStyle(Paint.Style.FILL); inactiveTextPaint.setColor(inactiveTextColor); inactiveTextPaint.setTextSize(fontSize);

        lockClosedIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_rec_lock_closed_wh);
        // SRC_ATOP paints the icon's opaque pixels in lockIconColor while keeping its transparent
        // areas, so the glyph keeps its shape.
        if (lockClosedIcon != null) lockClosedIcon.setColorFilter(lockIconColor, PorterDuff.Mode.SRC_ATOP);

        lockOpenIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_rec_lock_open_wh);
        if (lockOpenIcon != null) lockOpenIcon.setColorFilter(lockIconColor, PorterDuff.Mode.SRC_ATOP);

        setOnTouchListener(new TouchListener(this, 1));

        // First step: a value from 0 to 1 over 80 ms with an accelerate-decelerate curve.
        ValueAnimator slideAnim = ValueAnimator.ofFloat(0f, 1f);
        slideAnim.setDuration(80); slideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnim.addUpdateListener(new AnimationUpdateListener(this, 0));

        // Second step: a value from 1 back to 0 over 200 ms with a bounce curve.
        ValueAnimator bounceAnim = ValueAnimator.ofFloat(1f, 0f);
        bounceAnim.setDuration(200); bounceAnim.setInterpolator(new BounceInterpolator());
        bounceAnim.addUpdateListener(new AnimationUpdateListener(this, 1));

        animatorSet = new AnimatorSet();
        // play().before() runs the two steps back to back, about 280 ms in all; the set is only
        // built here and is not started in this class.
        animatorSet.play(slideAnim).before(bounceAnim);
        // Requests the first draw once all paints and icons exist.
        invalidate();
    }

    /**
     * Text must be non-null, since its length is read right away; the rectangle only gives the
     * width limit and the center point, and text is not clipped to it.
     */
    public static void drawEllipsizedText(Canvas canvas, String text, RectF rect, Paint paint) {
        float maxWidth = rect.width();
        String ellipsis = "...";
        float ellipsisWidth = paint.measureText(ellipsis);
        int textLength = text.length();
        float measuredWidth = paint.measureText(text, 0, textLength);
        if (measuredWidth > maxWidth) {
            // Drops one trailing character at a time until the prefix plus "..." fits; for
            // example, with a 60px limit, 90px text and a 12px ellipsis, characters go until the
            // prefix is at most 48px. If nothing fits, the loop stops at length 0 and "..." is
            // drawn alone, even if it is wider than the limit.
            while (measuredWidth + ellipsisWidth > maxWidth && textLength > 0) {
                textLength--;
                measuredWidth = paint.measureText(text, 0, textLength);
            }
            text = text.substring(0, textLength) + ellipsis;
        }
        // This changes the alignment on the caller's paint, so x below is the left edge of the
        // text.
        paint.setTextAlign(Paint.Align.LEFT);
        float finalTextWidth = paint.measureText(text);
        // Centers the final string, ellipsis included, within the rectangle's width.
        float x = rect.left + (rect.width() - finalTextWidth) / 2f;
        // Ascent is negative and descent positive, so subtracting their mean puts the glyph box's
        // middle on the rectangle's middle; with ascent -14 and descent 4, the baseline falls 5px
        // below center.
        float y = rect.top + rect.height() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, x, y, paint);
    }

    /**
     * No range check: a value outside -1..4 matches no case in onDraw, so none of the control is
     * drawn.
     */
    public final void applyRecordingState(int newState) {
        this.recordingState = newState;
        invalidate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired width is only padding plus the suggested minimum, so the parent's width spec
        // mostly decides the width.
        int desiredWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        int calculatedWidth = resolveSizeAndState(desiredWidth, widthMeasureSpec, 1);
        // The height follows the width: for example, a width that resolves to 300 with 8px top and
        // bottom padding asks for 284, which is then resolved against the height spec.
        int desiredHeight = MeasureSpec.getSize(calculatedWidth) - getPaddingBottom() - getPaddingTop();
        int calculatedHeight = resolveSizeAndState(desiredHeight, heightMeasureSpec, 1);
        setMeasuredDimension(calculatedWidth, calculatedHeight);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // With height 100 and width 300: radius 12.5, padding 10, middle 87.5 and diameter 75, so
        // the pill band spans y 12.5..87.5 with round ends 75 across.
        float radius = height * 0.125f;
        float padding = height * 0.10f;
        float middle = height - radius;
        float diameter = middle - radius;

        float centerX = width / 2f;
        float centerY = height / 2f;

        // Centers of the two end circles, for example x 50 and x 250 at width 300; the straight
        // edges run between them.
        float pillLeft = radius + diameter / 2f;
        float pillRight = width - radius - diameter / 2f;

        // Ranges from 0 to one eighth of the height; at height 100 and slideOffset 1 the knob
        // moves up by 12.5, so its top reaches the view's top edge.
        float lockOffset = slideOffset * 0.125f * height;
        float lockRadius = diameter / 2f;

        // A square as tall as the band, centered horizontally, for example x 112.5..187.5 at width
        // 300, moved up by lockOffset.
        lockRect.top = radius - lockOffset;
        lockRect.bottom = middle - lockOffset;
        lockRect.left = centerX - lockRadius;
        lockRect.right = centerX + lockRadius;

        leftCap.top = radius; leftCap.bottom = middle; leftCap.left = radius; leftCap.right = radius + diameter;
        rightCap.top = radius; rightCap.bottom = middle; rightCap.left = width - radius - diameter; rightCap.right = width - radius;
        leftBand.top = radius; leftBand.bottom = middle; leftBand.left = radius; leftBand.right = centerX - lockRadius;
        rightBand.top = radius; rightBand.bottom = middle; rightBand.left = centerX + lockRadius; rightBand.right = width - radius;
        fullBand.top = radius; fullBand.bottom = middle; fullBand.left = radius; fullBand.right = width - radius;

        // The side text areas stop one padding short of the unlifted knob; at width 300 the left
        // one spans x 50..102.5 and the right one x 197.5..250.
        centerRect.top = radius + padding; centerRect.bottom = middle - padding; centerRect.left = pillLeft; centerRect.right = pillRight;
        leftTextRect.top = radius + padding; leftTextRect.bottom = middle - padding; leftTextRect.left = pillLeft; leftTextRect.right = centerX - lockRadius - padding;
        rightTextRect.top = radius + padding; rightTextRect.bottom = middle - padding; rightTextRect.left = centerX + lockRadius + padding; rightTextRect.right = pillRight;

        leftHalfPath.reset();
        rightHalfPath.reset();
        pillPath.reset();

        // Top edge from the left circle's center to the view's center, down the middle, back along
        // the bottom, then a 180-degree arc from the bottom of leftCap (90 degrees) through its
        // leftmost point, closing the left half.
        leftHalfPath.moveTo(pillLeft, radius);
        leftHalfPath.lineTo(centerX, radius);
        leftHalfPath.lineTo(centerX, middle);
        leftHalfPath.lineTo(pillLeft, middle);
        leftHalfPath.arcTo(leftCap, 90f, 180f);
        leftHalfPath.close();

        // Starts at the top of rightCap and sweeps from -90 to 90 degrees through its rightmost
        // point, then returns along the bottom and the middle line to close the right half.
        rightHalfPath.moveTo(pillRight, radius);
        rightHalfPath.arcTo(rightCap, -90f, 180f);
        rightHalfPath.lineTo(centerX, middle);
        rightHalfPath.lineTo(centerX, radius);
        rightHalfPath.lineTo(pillRight, radius);
        rightHalfPath.close();

        // The whole outline: the right arc, the bottom edge, the left arc and the top edge, as one
        // closed shape for states -1 and 0.
        pillPath.moveTo(pillRight, radius);
        pillPath.arcTo(rightCap, -90f, 180f);
        pillPath.lineTo(pillLeft, middle);
        pillPath.arcTo(leftCap, 90f, 180f);
        pillPath.lineTo(pillRight, radius);
        pillPath.close();

        // States -1 and 0 fill the full pill with one centered label; states 1 to 4 fill two
        // halves, draw the knob and icon, and place a label on each side.
        switch (recordingState) {
            case STATE_START: // 0: Ready to start
                canvas.drawPath(pillPath, startButtonPaint);
                drawEllipsizedText(canvas, startText, centerRect, startTextPaint);
                break;

            case -1: // Initializing
                // Initializing uses the lock color for the fill and the inactive paint for the
                // label.
                canvas.drawPath(pillPath, lockButtonPaint);
                drawEllipsizedText(canvas, initializingText, centerRect, inactiveTextPaint);
                break;

            case 1: // Stop / Pause, locked
                // In the locked states 1 and 3, both halves take the lock color and both labels
                // use the inactive paint; the unlocked states 2 and 4 use the action colors
                // instead.
                canvas.drawPath(leftHalfPath, lockButtonPaint);
                canvas.drawPath(rightHalfPath, lockButtonPaint);
                // The corner radius is 16dp; once it exceeds half the knob's side, the knob is
                // drawn as a circle.
                canvas.drawRoundRect(lockRect, 16f * density, 16f * density, lockBasePaint);

                // A 24dp square centered on the view, moved up by the same lockOffset so the icon
                // rides with the knob.
                lockClosedIcon.setBounds(
                        (int)(centerX - 12f * density),
                        (int)(centerY - 12f * density - lockOffset),
                        (int)(centerX + 12f * density),
                        (int)(centerY + 12f * density - lockOffset)
                );
                lockClosedIcon.draw(canvas);

                drawEllipsizedText(canvas, stopText, leftTextRect, inactiveTextPaint);
                drawEllipsizedText(canvas, pauseText, rightTextRect, inactiveTextPaint);
                break;

            case 2: // Stop / Pause, unlocked
                canvas.drawPath(leftHalfPath, stopButtonPaint);
                canvas.drawPath(rightHalfPath, pauseButtonPaint);
                canvas.drawRoundRect(lockRect, 16f * density, 16f * density, lockBasePaint);

                lockOpenIcon.setBounds(
                        (int)(centerX - 12f * density),
                        (int)(centerY - 12f * density - lockOffset),
                        (int)(centerX + 12f * density),
                        (int)(centerY + 12f * density - lockOffset)
                );
                lockOpenIcon.draw(canvas);

                drawEllipsizedText(canvas, stopText, leftTextRect, stopTextPaint);
                drawEllipsizedText(canvas, pauseText, rightTextRect, pauseTextPaint);
                break;

            case 3: // Stop / Resume, locked
                canvas.drawPath(leftHalfPath, lockButtonPaint);
                canvas.drawPath(rightHalfPath, lockButtonPaint);
                canvas.drawRoundRect(lockRect, 16f * density, 16f * density, lockBasePaint);

                lockClosedIcon.setBounds(
                        (int)(centerX - 12f * density),
                        (int)(centerY - 12f * density - lockOffset),
                        (int)(centerX + 12f * density),
                        (int)(centerY + 12f * density - lockOffset)
                );
                lockClosedIcon.draw(canvas);

                drawEllipsizedText(canvas, stopText, leftTextRect, inactiveTextPaint);
                drawEllipsizedText(canvas, resumeText, rightTextRect, inactiveTextPaint);
                break;

            case 4: // Stop / Resume, unlocked
                canvas.drawPath(leftHalfPath, stopButtonPaint);
                canvas.drawPath(rightHalfPath, resumeButtonPaint);
                canvas.drawRoundRect(lockRect, 16f * density, 16f * density, lockBasePaint);

                lockOpenIcon.setBounds(
                        (int)(centerX - 12f * density),
                        (int)(centerY - 12f * density - lockOffset),
                        (int)(centerX + 12f * density),
                        (int)(centerY + 12f * density - lockOffset)
                );
                lockOpenIcon.draw(canvas);

                drawEllipsizedText(canvas, stopText, leftTextRect, stopTextPaint);
                drawEllipsizedText(canvas, resumeText, rightTextRect, resumeTextPaint);
                break;
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Builds a new outline provider from the new size on each size change, so the view's
        // outline tracks its current bounds.
        setOutlineProvider(new SizeOutlineProvider(w, h));
    }

    /**
     * Replaces any callback set earlier; null is stored as given.
     */
    public void setCallback(RecordingStateCallback callback) { this.callback = callback; }
    /**
     * Delegates to applyRecordingState, which also triggers the redraw.
     */
    public void setRecordingState(int newRecordingState) { applyRecordingState(newRecordingState); }
    public int getRecordingState() { return recordingState; }
}
