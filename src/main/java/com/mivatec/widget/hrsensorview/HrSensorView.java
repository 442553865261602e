/*
 * Shows a status label and icon chosen from an integer state code and a battery level. The
 * constructor reads texts, drawables, tint colours and font settings from layout attributes, tints
 * the drawables, builds the text paint and starts out showing the off text with the passive
 * drawable. setHrState and setBatteryState store a new value and, only when it differs, call
 * refreshDisplay. refreshDisplay picks currentText and currentDrawable, re-tints the drawable and
 * invalidates. onMeasure sizes the view from the current text and drawable, and onDraw paints the
 * current drawable right-aligned and vertically centred.
 */
package com.mivatec.widget.hrsensorview;

import com.mivatec.R;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * All state lives in public mutable fields that the measure and draw passes read directly. A
 * caller that writes currentText or currentDrawable without going through refreshDisplay must call
 * invalidate itself.
 */
public class HrSensorView extends View
{
    /**
     * Text paint built once at the end of the constructor, with the anti-alias flag, the optional
     * typeface, the text colour and the pixel font size.
     */
    public final Paint paint;

    public final Context context;

    /**
     * Per-state labels; each stays null unless its layout attribute is present, and refreshDisplay
     * copies them into currentText as they are, null included.
     */
    public String offText;
    public String searchingText;
    public String connectedText;
    public String batteryLowText;
    public String brokenText;

    /**
     * Text for the state being shown; onMeasure reserves room for it only when it is non-null.
     */
    public String currentText;

    /**
     * Per-state icons; any of them may be null when no attribute supplies it outside edit mode,
     * and a null one is simply not drawn or measured.
     */
    public Drawable activeDrawable;
    public Drawable passiveDrawable;
    public Drawable searchingDrawable;
    public Drawable batteryLowDrawable;
    public Drawable brokenDrawable;

    /**
     * Icon for the state being shown, already tinted by refreshDisplay or the constructor.
     */
    public Drawable currentDrawable;

    /**
     * Rectangle rewritten at the start of every onDraw from the measured size, so it only holds
     * valid values during a draw.
     */
    public final RectF bounds = new RectF();

    /**
     * Given in dp through the layout attribute, defaulting to 18 when it is absent, and multiplied
     * by the display density in the constructor; for example 18 at density 2.0 gives 36 px.
     */
    public float fontSize = 18;
    /**
     * Stays null when no font attribute is given or loading it from assets throws, and then the
     * paint keeps its default typeface.
     */
    public Typeface typeface = null;

    /**
     * Tints applied with SRC_ATOP, which keeps each drawable's alpha shape and replaces its
     * colour.
     */
    public int activeColor = Color.BLACK;
    public int passiveColor = Color.LTGRAY;
    public int textColor = Color.BLACK;

    /**
     * State code read by refreshDisplay: 0 and 3 show off, 1 searching, 2 and 4 connected or
     * battery low, 5 broken, and any other value leaves the display unchanged.
     */
    public int hrState = 0;
    /**
     * Battery level; in states 2 and 4, values above 1 count as connected and 1 or less as battery
     * low, so the initial 3 means not low.
     */
    public int batteryState = 3;

    /**
     * @param context A context
     * @param attrs   Attributes
     */
    public HrSensorView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        // In the layout editor, default icons are loaded before the attributes, so icon attributes
        // given in the layout still override them.
        if (isInEditMode())
        {
            // draw at least the drawable in edit mode
            this.searchingDrawable = ContextCompat.getDrawable(this.context, R.drawable.hrsearche);
            this.activeDrawable = ContextCompat.getDrawable(this.context, R.drawable.hractive);
            this.passiveDrawable = ContextCompat.getDrawable(this.context, R.drawable.hrpassive);
            this.batteryLowDrawable = ContextCompat.getDrawable(this.context, R.drawable.hrbatlow);
            // The broken icon reuses the same resource as the passive one.
            this.brokenDrawable = ContextCompat.getDrawable(this.context, R.drawable.hrpassive);
        }

        // TypedArray provides the values from the Layout .xml file; pass the attribute-set and a set of attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.hrsensorview, 0, 0);
        final int i = a.getIndexCount();
        for (int j = 0; j < i; j++)
        {
            final int attr = a.getIndex(j);
            if (attr == R.styleable.hrsensorview_HrSensorView_FontType)
            {
                // get the font type
                final String fontType = a.getString(R.styleable.hrsensorview_HrSensorView_FontType);
                // A missing or unreadable asset path is only logged, which leaves typeface null
                // instead of aborting view creation.
                try
                {
                    this.typeface = Typeface.createFromAsset(context.getAssets(), fontType);
                } catch (final Exception e)
                {
                    Log.e("HrSensorView", "Could not get typeface: " + e.getMessage());
                }
            } else if (attr == R.styleable.hrsensorview_HrSensorView_FontSize)
            {
                // The default 14 is used only when the attribute is present but holds no integer;
                // an absent attribute leaves the field at 18.
                this.fontSize = a.getInteger(attr, 14);
            } else if (attr == R.styleable.hrsensorview_HrSensorView_TextColor)
            {
                this.textColor = a.getColor(attr, Color.BLACK);

            } else if (attr == R.styleable.hrsensorview_HrSensorView_HR_Sensor_off)
            {
                this.offText = a.getString(attr);
            } else if (attr == R.styleable.hrsensorview_HrSensorView_Searching_Hr_Sensor)
            {
                this.searchingText = a.getString(attr);
            } else if (attr == R.styleable.hrsensorview_HrSensorView_Hr_Sensor_connected)
            {
                this.connectedText = a.getString(attr);
            } else if (attr == R.styleable.hrsensorview_HrSensorView_Hr_Sensor_Battery_low)
            {
                this.batteryLowText = a.getString(attr);
            } else if (attr == R.styleable.hrsensorview_HrSensorView_Hr_Sensor_broken)
            {
                this.brokenText = a.getString(attr);
            } else if (attr == R.styleable.hrsensorview_HrSensorView_Hr_Sensor_Battery_low_Drawable)
            {
                this.batteryLowDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.hrsensorview_HrSensorView_Hr_Sensor_active_Drawable)
            {
                this.activeDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.hrsensorview_HrSensorView_Hr_Sensor_passive_Drawable)
            {
                this.passiveDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.hrsensorview_HrSensorView_Hr_Sensor_searching_Drawable)
            {
                this.searchingDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.hrsensorview_HrSensorView_Hr_Sensor_broken_Drawable)
            {
                this.brokenDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.hrsensorview_HrSensorView_active_icon_Color)
            {
                // The DKGRAY fallback applies only when the attribute is present without a usable
                // colour; an absent attribute keeps BLACK.
                this.activeColor = a.getColor(attr, Color.DKGRAY);
            } else if (attr == R.styleable.hrsensorview_HrSensorView_passive_icon_TextColor)
            {
                this.passiveColor = a.getColor(attr, Color.LTGRAY);
            }
        }
        // The TypedArray must be recycled once all values are read, and it must not be used after
        // this call.
        a.recycle();

        // Tints are set after the attribute loop so they use the final colours; battery low,
        // active, searching and broken get activeColor here, and passive gets passiveColor.
        if (batteryLowDrawable != null)
        {
            batteryLowDrawable.setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
        }
        if (activeDrawable != null)
        {
            activeDrawable.setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
        }
        if (passiveDrawable != null)
        {
            passiveDrawable.setColorFilter(passiveColor, PorterDuff.Mode.SRC_ATOP);
        }
        if (searchingDrawable != null)
        {
            searchingDrawable.setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
        }
        if (brokenDrawable != null)
        {
            brokenDrawable.setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
        }

        // convert dp font size into pixel
        this.fontSize = this.fontSize * context.getResources().getDisplayMetrics().density;
        // Set up the text paint
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Set up the paint before any text is measured, since measuring depends on its typeface
        // and size.
        if (typeface != null)
        {
            this.paint.setTypeface(this.typeface);
        }
        this.paint.setColor(this.textColor);
        this.paint.setTextSize(this.fontSize);

        // The initial display matches state 0, off text and passive drawable, because hrState also
        // starts at 0.
        currentText = offText;
        currentDrawable = passiveDrawable;

        // determine the maximum height and width for text and drawables
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontMetricHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
        float completeHeight = 0;

        float widthText = 0;
        float width;

        {
        float activeHeight = activeDrawable != null ? activeDrawable.getIntrinsicHeight() : 0;
        float passiveHeight = passiveDrawable != null ? passiveDrawable.getIntrinsicHeight() : 0;
        float searchingHeight = searchingDrawable != null ? searchingDrawable.getIntrinsicHeight() : 0;
        float brokenHeight = brokenDrawable != null ? brokenDrawable.getIntrinsicHeight() : 0;
        float batteryLowHeight = batteryLowDrawable != null ? batteryLowDrawable.getIntrinsicHeight() : 0;

            completeHeight = Math.max(
                    Math.max(
                            Math.max(
                                    Math.max(
                                            Math.max(activeHeight, passiveHeight),
                                            searchingHeight),
                                    batteryLowHeight),
                            fontMetricHeight),
                    brokenHeight);
        }

        if (currentText != null)
        {
            final float textWidth = paint.measureText(currentText);
            widthText = textWidth;
        }

        {
        final float activeWidth = activeDrawable != null ? activeDrawable.getIntrinsicWidth() : 0;
        final float passiveWidth = passiveDrawable != null ? passiveDrawable.getIntrinsicWidth() : 0;
        final float searchingWidth = searchingDrawable != null ? searchingDrawable.getIntrinsicWidth() : 0;
        final float brokenWidth = brokenDrawable != null ? brokenDrawable.getIntrinsicWidth() : 0;
        final float batteryLowWidth = batteryLowDrawable != null ? batteryLowDrawable.getIntrinsicWidth() : 0;
            width =
                    Math.max(
                            Math.max(
                                    Math.max(
                                            Math.max(
                                                    Math.max(
                                                            Math.max(activeWidth, passiveWidth),
                                                            searchingWidth),
                                                    batteryLowWidth),
                                            widthText),
                                    searchingWidth),
                            brokenWidth);
    }

        // hrState is already 0, so this call returns at its equality check without refreshing, and
        // the view keeps the initial assignments made above.
        setHrState(0);
        invalidate();
    }

    /**
     * Maps hrState, and for states 2 and 4 also batteryState, to currentText and currentDrawable,
     * then tints the chosen drawable. It only invalidates and never requests a layout, so the size
     * from the last onMeasure stays until another layout pass runs.
     */
    public final void refreshDisplay()
    {
        // A state whose drawable no attribute set shows no icon, as onDraw and onMeasure skip a
        // null drawable. Unknown states leave the current text and drawable unchanged but
        // still invalidate.
        switch (hrState)
        {
            // States 0 and 3 give the same off text and passive tint.
            case 0:
                currentText = offText;
                currentDrawable = passiveDrawable;
                if (currentDrawable != null)
                    currentDrawable.setColorFilter(passiveColor, PorterDuff.Mode.SRC_ATOP);
                break;

            case 1:
                currentText = searchingText;
                currentDrawable = searchingDrawable;
                if (currentDrawable != null)
                    currentDrawable.setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
                break;

            // States 2 and 4 share one branch; for example, hrState 2 with batteryState 1 shows
            // batteryLowText and batteryLowDrawable, while batteryState 2 or more shows
            // connectedText and activeDrawable.
            case 2:
            case 4:
                if (batteryState>1)
                {
                    currentText = connectedText;
                    currentDrawable = activeDrawable;
                }
                else
                {
                    currentText = batteryLowText;
                    currentDrawable = batteryLowDrawable;
                }
                if (currentDrawable != null)
                    currentDrawable.setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
                break;

            case 3:
                currentText = offText;
                currentDrawable = passiveDrawable;
                if (currentDrawable != null)
                    currentDrawable.setColorFilter(passiveColor, PorterDuff.Mode.SRC_ATOP);
                break;

            // The broken drawable gets passiveColor here, while the constructor tinted it with
            // activeColor.
            case 5:
                currentText = brokenText;
                currentDrawable = brokenDrawable;
                if (currentDrawable != null)
                    currentDrawable.setColorFilter(passiveColor, PorterDuff.Mode.SRC_ATOP);
                break;

            default:
                break;
        }

        // Invalidation runs even for unknown states, when nothing changed.
        invalidate();
    }

    @Override
    public final void onDraw(final Canvas canvas)
    {
        // Bounds come from the measured size, so this relies on onMeasure having run.
        bounds.left = 0;
        bounds.right = super.getMeasuredWidth();
        bounds.top = 0;
        bounds.bottom = super.getMeasuredHeight();

        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        paint.getTextSize();

        if (currentDrawable != null)
        {
            // Centres the icon vertically; for example, a measured height of 100 and an icon
            // height of 48 give top = 26.
            int top = (int) (bounds.top + (bounds.height() - currentDrawable.getIntrinsicHeight()) / 2);
            // When the icon is taller than the view, the negative top is clamped to 0, so the icon
            // starts at the top edge and runs past the bottom.
            if (top < 0)
            {
                top = 0;
            }
            // the drawable is aligned to the right edge
            currentDrawable.setBounds(
                    (int) bounds.right -
                            currentDrawable.getIntrinsicWidth(),
                    top,
                    (int) bounds.right,
                    top +
                            currentDrawable.getIntrinsicHeight());
            // Only the icon is painted in this method; currentText is used for sizing in
            // onMeasure.
            currentDrawable.draw(canvas);
        }
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // Desired width is the text width, plus half the text size as a gap, plus the icon width;
        // for example, text of 120 px at size 36 with a 48 px icon gives 120 + 18 + 48 = 186.
        float finalWidth = 0;
        if (paint != null && currentText != null)
        {
            final float textWidth = paint.measureText(currentText);
            finalWidth += textWidth;
            // we have a space between the text and the drawable
            finalWidth += paint.getTextSize() / 2;
        }
        // Without text, the width is just the icon's intrinsic width, with no gap added.
        if (currentDrawable != null)
        {
            finalWidth += currentDrawable.getIntrinsicWidth();
        }

        // Desired height is the larger of the text size and the icon height; for example, size 36
        // with a 48 px icon gives 48.
        float finalHeight = 0;
        if (paint != null && currentText != null)
        {
            finalHeight += paint.getTextSize();
        }
        if (currentDrawable != null)
        {
            finalHeight = Math.max(finalHeight, currentDrawable.getIntrinsicHeight());
        }
        final int measuredWidth;
        final int measuredHeight;

        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The float sizes are truncated by the int casts, so 186.7 becomes 186.
        if (widthSpecMode == MeasureSpec.EXACTLY)
        {
            // Must be this size
            measuredWidth = widthSize;
        } else if (widthSpecMode == MeasureSpec.AT_MOST)
        {
            // Can't be bigger than...
            measuredWidth = Math.min((int) finalWidth, widthSize);
        } else
        {
            // Be whatever you want
            measuredWidth = (int) finalWidth;
        }

        // Height follows the same rule as width: EXACTLY uses the parent's size, AT_MOST caps the
        // desired size, and any other mode uses it unchanged.
        if (heightSpecMode == MeasureSpec.EXACTLY)
        {
            // Must be this size
            measuredHeight = heightSize;
        } else if (heightSpecMode == MeasureSpec.AT_MOST)
        {
            // Can't be bigger than...
            measuredHeight = Math.min((int) finalHeight, heightSize);
        } else
        {
            // Be whatever you want
            measuredHeight = (int) finalHeight;
        }

        // setMeasuredDimension must be called before onMeasure returns; onDraw later reads these
        // values as its bounds.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Refreshes only when the value changes; any value is accepted, and the display changes only
     * while hrState is 2 or 4.
     */
    public void setBatteryState(int state)
    {
        if (state != this.batteryState)
        {
            this.batteryState = state;
            refreshDisplay();
        }
    }

    /**
     * Setting the current state again does nothing, including no invalidation; values outside 0 to
     * 5 are stored, but refreshDisplay leaves the display as it was.
     */
    public void setHrState(int state)
    {
        if (state != this.hrState)
        {
            this.hrState = state;
            refreshDisplay();
        }
    }
}
