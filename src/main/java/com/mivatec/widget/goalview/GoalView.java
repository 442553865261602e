/*
 * Draws a horizontal workout bar in a custom Android view, in one of two modes chosen by type. In
 * mode 0, each entry in intervals becomes a rectangle whose width is its share of the summed
 * durations. Its color depends on its numeric type and on the gray flag. The entry matching
 * activeIntervalNumber is drawn last, taller and wider, over a shadow. In mode 1, a filled bar
 * scaled by goalValue sits above a baseline. The constructor reads colors from layout attributes,
 * scales sizes by screen density and builds every Paint once, so changing a color field afterwards
 * does not change drawing.
 */
package com.mivatec.widget.goalview;

import util.PaintFactory;

import model.BaseAuthProvider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mivatec.R;

import java.util.ArrayList;

/**
 * Settings are public fields that onDraw reads on every pass; nothing in this class calls
 * invalidate, so a change appears only on the next redraw triggered elsewhere.
 */
public class GoalView extends View {

	/**
	 * Starts in dp and becomes pixels in the constructor; a LineWidth layout attribute replaces it
	 * before scaling, so the attribute is read as dp too. Half of it is trimmed from each side of
	 * every bar.
	 */
	public float lineWidth = 1.5f;
	/**
	 * Extra margin around the bars; the highlighted interval overhangs its neighbors by this much
	 * on each side and reaches this much higher and lower.
	 */
	public float barInset = 1f;
	/**
	 * Space kept at the top and left edge, scaled by density like the other sizes.
	 */
	public float topPadding = 2f;
	/**
	 * Blur radius of the shadow under the highlighted interval; twice this value is also reserved
	 * in the bar height so the shadow has room.
	 */
	public float shadowRadius = 2f;
	/**
	 * Selects the gray paints instead of the colored ones and, for the highlight, skips the shadow
	 * rectangle.
	 */
	public boolean gray;

	/**
	 * Stroke paint for the mode 1 baseline when not gray.
	 */
	public final Paint linePaint;
	/**
	 * Seed of the colored chain; type 0 also uses it directly as its highlight paint when not
	 * gray.
	 */
	public final Paint activeBasePaint;
	public final Paint slowActivePaint;
	public final Paint moderateActivePaint;
	public final Paint fastActivePaint;
	public final Paint userDefinedActivePaint;

	public final Paint slowPassivePaint;
	public final Paint moderatePassivePaint;
	public final Paint fastPassivePaint;
	public final Paint userDefinedPassivePaint;

	public final Paint warmupCooldownActivePaint;
	public final Paint warmupCooldownPassivePaint;
	/**
	 * Ends up as a stroke in colorLine with lineWidth, and draws the mode 1 baseline when gray.
	 */
	public final Paint goalActivePaint;

	/**
	 * Seed of the gray chain and keeps Paint's default color; type 0 uses it for gray bars and
	 * gray highlights.
	 */
	public final Paint grayBasePaint;
	public final Paint slowGrayPaint;
	public final Paint moderateGrayPaint;
	public final Paint fastGrayPaint;
	public final Paint userDefinedGrayPaint;
	public final Paint warmupCooldownGrayPaint;
	/**
	 * Carries the halo: it fills with shadowColor and adds a shadow layer of shadowRadius, and it
	 * is drawn under the highlight when not gray.
	 */
	public final Paint goalGrayPaint;

	/**
	 * Seed of the HR chain; it is the highlight paint for type 5 when not gray.
	 */
	public final Paint hrBasePaint;
	public final Paint hrVeryLightActivePaint;
	public final Paint hrVeryLightPassivePaint;
	public final Paint hrLightActivePaint;
	public final Paint hrLightPassivePaint;
	public final Paint hrModerateActivePaint;
	public final Paint hrModeratePassivePaint;
	public final Paint hrHardActivePaint;
	public final Paint hrHardPassivePaint;
	public final Paint hrMaximumActivePaint;
	public final Paint hrMaximumPassivePaint;

	public final Paint hrVeryLightGrayPaint;
	public final Paint hrLightGrayPaint;
	public final Paint hrModerateGrayPaint;
	public final Paint hrHardGrayPaint;

	/**
	 * Fills the lower 15 percent strip of every HR-type bar and of the HR highlight, in
	 * colorHRBottomLineGray.
	 */
	public final Paint bottomLinePaint;

	/**
	 * 1-based position in intervals of the highlighted entry, matched against a counter starting
	 * at 1; 0 or any value past the list size highlights nothing.
	 */
	public int activeIntervalNumber = 0;
	
	/**
	 * 0 draws the interval bars, 1 draws the goal bar, any other value draws nothing.
	 */
	public int type = 0;

	// ========================================================================
	// Colors
	// ========================================================================

	public int colorLine = Color.argb(255, 180, 180, 180);

	/**
	 * Defaults for the color fields. The constructor overwrites one only when the matching
	 * attribute is set in the layout, then bakes all of them into paints.
	 */
	public int colorSlowActive = Color.argb(255, 118, 177, 77);
	public int colorModerateActive = Color.argb(255, 255, 249, 154);
	public int colorFastActive = Color.argb(255, 238, 131, 54); // ee8336
	public int colorUserDefinedActive = Color.argb(255, 46, 117, 182); // 2e75b6
	public int colorSlowPassive = Color.argb(255, 197, 244, 180); // c5f4b4
	public int colorModeratePassive = Color.argb(255, 255, 230, 153);
	public int colorFastPassive = Color.argb(255, 244, 177, 131); // f4b183
	public int colorUserDefinedPassive = Color.argb(255, 157, 195, 230); // 9dc3e6

	public int colorWarmupCooldownActive = Color.argb(255, 143, 0, 232);
	public int colorWarmupCooldownPassive = Color.argb(255, 221, 166, 255);

	public int colorGoalActive = Color.argb(255, 255, 71, 13); // ff470d

	public int colorSlowGray = Color.argb(255, 191, 191, 191); // bfbfbf
	public int colorModerateGray = Color.argb(255, 165, 165, 165); // a5a5a5
	public int colorFastGray = Color.argb(255, 140, 140, 140); // 8c8c8c
	public int colorUserDefinedGray = Color.argb(255, 115, 115, 115); // 737373
	public int colorWarmupCooldownGray = Color.argb(255, 200, 200, 200); // c8c8c8
	public int colorGoalGray = Color.argb(255, 180, 180, 180); // b4b4b4

	/**
	 * Black at alpha 200 and not read from attributes; goalGrayPaint uses it as both fill and
	 * shadow color.
	 */
	public final int shadowColor = Color.argb(200, 0, 0, 0);

	public int colorHRVeryLightActive = Color.argb(255, 51, 181, 229); // 33b5e5
	public int colorHRVeryLightPassive = Color.argb(255, 194, 233, 247); // c2e9f7
	public int colorHRLightActive = Color.argb(255, 23, 212, 62); // 17d43e
	public int colorHRLightPassive = Color.argb(255, 185, 242, 197); // b9f2c5
	public int colorHRModerateActive = Color.argb(255, 159, 147, 37);
	public int colorHRModeratePassive = Color.argb(255, 255, 215, 59); // ffd73b
	public int colorHRHardActive = Color.argb(255, 255, 71, 13); // ff470d
	public int colorHRHardPassive = Color.argb(255, 255, 200, 182); // ffc8b6
	public int colorHRMaximumActive = Color.argb(255, 159, 44, 8);
	public int colorHRMaximumPassive = Color.argb(255, 207, 150, 132);

	public int colorHRVeryLightGray = Color.argb(255, 191, 191, 191); // bfbfbf
	public int colorHRLightGray = Color.argb(255, 178, 178, 178); // b2b2b2
	public int colorHRModerateGray = Color.argb(255, 166, 166, 166); // a6a6a6
	public int colorHRHardGray = Color.argb(255, 154, 154, 154); // 9a9a9a
	public int colorHRMaximumGray = Color.argb(255, 140, 140, 140);
	public int colorHRBottomLineGray = Color.argb(255, 50, 50, 50);

	// ========================================================================
	// Variables
	// ========================================================================

	public float goalValue;
	/**
	 * Entries are drawn left to right in insertion order, each contributing its type and duration.
	 * Field initializers run before the constructor body, so the edit-mode addInterval calls can
	 * already append here.
	 */
	public final ArrayList<BaseAuthProvider> intervals = new ArrayList<>();

	// ========================================================================
	// Constructor
	// ========================================================================

	public GoalView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Only attributes actually set on the view are visited through getIndexCount. A field
		// without an attribute therefore keeps its initializer value, not the fallback color
		// passed to getColor.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.goalview, 0, 0);
		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			final int attr = a.getIndex(i);

			// Each present index is compared against the styleable constants; an index matching
			// none is ignored.
			if (attr == R.styleable.goalview_GoalView_LineWidth)
				lineWidth = a.getFloat(attr, 1);
			else if (attr == R.styleable.goalview_GoalView_ColorLine)
				colorLine = a.getColor(attr, Color.LTGRAY);

			// Passive Colors	
			else if (attr == R.styleable.goalview_GoalView_ColorSlowPassive)
				colorSlowPassive = a.getColor(attr, Color.GREEN);
			else if (attr == R.styleable.goalview_GoalView_ColorModeratePassive)
				colorModeratePassive = a.getColor(attr, Color.YELLOW);
			else if (attr == R.styleable.goalview_GoalView_ColorFastPassive)
				colorFastPassive = a.getColor(attr, Color.RED);
			
			else if (attr == R.styleable.goalview_GoalView_ColorWarmupCooldownActive)
				colorWarmupCooldownActive = a.getColor(attr, Color.CYAN);
			else if (attr == R.styleable.goalview_GoalView_ColorWarmupCooldownPassive)
				colorWarmupCooldownPassive = a.getColor(attr, Color.CYAN);				
			else if (attr == R.styleable.goalview_GoalView_ColorUserDefinedPassive)
				colorUserDefinedPassive = a.getColor(attr, Color.BLUE);				
			
			else if (attr == R.styleable.goalview_GoalView_ColorGoalActive)
				colorGoalActive = a.getColor(attr, Color.RED);

			// Active Colors
			else if (attr == R.styleable.goalview_GoalView_ColorSlowActive)
				colorSlowActive = a.getColor(attr, Color.GREEN);
			else if (attr == R.styleable.goalview_GoalView_ColorModerateActive)
				colorModerateActive = a.getColor(attr, Color.YELLOW);
			else if (attr == R.styleable.goalview_GoalView_ColorFastActive)
				colorFastActive = a.getColor(attr, Color.RED);
			else if (attr == R.styleable.goalview_GoalView_ColorUserDefinedActive)
				colorUserDefinedActive = a.getColor(attr, Color.BLUE);

			// Gray Colors
			else if (attr == R.styleable.goalview_GoalView_ColorSlowGray)
				colorSlowGray = a.getColor(attr, Color.LTGRAY);
			else if (attr == R.styleable.goalview_GoalView_ColorModerateGray)
				colorModerateGray = a.getColor(attr, Color.GRAY);
			else if (attr == R.styleable.goalview_GoalView_ColorFastGray)
				colorFastGray = a.getColor(attr, Color.DKGRAY);
			else if (attr == R.styleable.goalview_GoalView_ColorUserDefinedGray)
				colorUserDefinedGray = a.getColor(attr, Color.DKGRAY);
			
			else if (attr == R.styleable.goalview_GoalView_ColorWarmupCooldownGray)
				colorWarmupCooldownGray = a.getColor(attr, Color.LTGRAY);
			else if (attr == R.styleable.goalview_GoalView_ColorGoalGray)
				colorGoalGray = a.getColor(attr, Color.GRAY);

			// HR Active Colors				
			else if (attr == R.styleable.goalview_GoalView_ColorHRVeryLightActive)
				colorHRVeryLightActive = a.getColor(attr, Color.RED);

			else if (attr == R.styleable.goalview_GoalView_ColorHRLightActive)
				colorHRLightActive = a.getColor(attr, Color.RED);

			else if (attr == R.styleable.goalview_GoalView_ColorHRModerateActive)
				colorHRModerateActive = a.getColor(attr, Color.RED);

			else if (attr == R.styleable.goalview_GoalView_ColorHRHardActive)
				colorHRHardActive = a.getColor(attr, Color.RED);

			else if (attr == R.styleable.goalview_GoalView_ColorHRMaximumActive)
				colorHRMaximumActive = a.getColor(attr, Color.RED);

			// HR Passive Colors							
			else if (attr == R.styleable.goalview_GoalView_ColorHRVeryLightPassive)
				colorHRVeryLightPassive = a.getColor(attr, Color.RED);

			else if (attr == R.styleable.goalview_GoalView_ColorHRMLightPassive)
				colorHRLightPassive = a.getColor(attr, Color.RED);

			else if (attr == R.styleable.goalview_GoalView_ColorHRModeratePassive)
				colorHRModeratePassive = a.getColor(attr, Color.RED);

			else if (attr == R.styleable.goalview_GoalView_ColorHRHardPassive)
				colorHRHardPassive = a.getColor(attr, Color.RED);

			else if (attr == R.styleable.goalview_GoalView_ColorHRMaximumPassive)
				colorHRMaximumPassive = a.getColor(attr, Color.RED);

			// HR Gray Colors 
			else if (attr == R.styleable.goalview_GoalView_ColorHRVeryLightGray)
				colorHRVeryLightGray = a.getColor(attr, Color.RED);

			else if (attr == R.styleable.goalview_GoalView_ColorHRLightGray)
				colorHRLightGray = a.getColor(attr, Color.RED);

			else if (attr == R.styleable.goalview_GoalView_ColorHRModerateGray)
				colorHRModerateGray = a.getColor(attr, Color.RED);

			else if (attr == R.styleable.goalview_GoalView_ColorHRHardGray)
				colorHRHardGray = a.getColor(attr, Color.RED);

			else if (attr == R.styleable.goalview_GoalView_ColorHRMaximumGray)
				colorHRMaximumGray = a.getColor(attr, Color.RED);
			
			else if (attr == R.styleable.goalview_GoalView_ColorHRBottomLineGray)
				colorHRBottomLineGray = a.getColor(attr, Color.BLACK);
		}
		// Hands the TypedArray back for reuse; it must not be read after this point.
		a.recycle();

		// Scaling runs after the attributes are read. A LineWidth of 2 on a density 2 screen
		// becomes 4 px, so correction in onDraw becomes 2 px.
		final float density = context.getResources().getDisplayMetrics().density;
		lineWidth *= density;
		barInset *= density;
		topPadding *= density;
		shadowRadius *= density;

		// ===============================================================
		// In edit mode a fixed set of intervals is needed to make
		// the layout editor working
		// ===============================================================
		if (isInEditMode()) {
			// Forces the colored palette in the layout preview.
			gray = false;

			// Sample intervals
			addInterval(0, 3000 * 10l);
			// The sample durations sum to 470000: three of 30000, one of 20000 and six of 60000.
			// At a workWidth of 470 px the first bar is 30 px wide.
			addInterval(1, 3000 * 10l);
			addInterval(2, 3000 * 10l);
			addInterval(3, 2000 * 10l);
			addInterval(4, 6000 * 10l);
			addInterval(5, 6000 * 10l);
			addInterval(6, 6000 * 10l);
			addInterval(7, 6000 * 10l);
			addInterval(8, 6000 * 10l);
			addInterval(9, 6000 * 10l);
			
			// Highlights the sixth entry, the first one of type 5, so the preview shows the HR
			// highlight with its bottom strip.
			activeIntervalNumber = 6;
			type = 0;
		}

		// Paint Objects
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(colorLine);
		linePaint.setStrokeWidth(lineWidth);

		// Each paint below is made by PaintFactory.setColorAndCreate from the previous one. Each
		// still gets its own setStyle right after creation, so its style is fixed here.
		activeBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		activeBasePaint.setStyle(Paint.Style.FILL);
		slowActivePaint = PaintFactory.setColorAndCreate(activeBasePaint, colorSlowActive, Paint.ANTI_ALIAS_FLAG);
		slowActivePaint.setStyle(Paint.Style.FILL);

		moderateActivePaint = PaintFactory.setColorAndCreate(slowActivePaint, colorModerateActive, Paint.ANTI_ALIAS_FLAG);
		moderateActivePaint.setStyle(Paint.Style.FILL);

		fastActivePaint = PaintFactory.setColorAndCreate(moderateActivePaint, colorFastActive, Paint.ANTI_ALIAS_FLAG);
		fastActivePaint.setStyle(Paint.Style.FILL);

		userDefinedActivePaint = PaintFactory.setColorAndCreate(fastActivePaint, colorUserDefinedActive, Paint.ANTI_ALIAS_FLAG);
		userDefinedActivePaint.setStyle(Paint.Style.FILL);

		slowPassivePaint = PaintFactory.setColorAndCreate(userDefinedActivePaint, colorSlowPassive, Paint.ANTI_ALIAS_FLAG);
		slowPassivePaint.setStyle(Paint.Style.FILL);

		moderatePassivePaint = PaintFactory.setColorAndCreate(slowPassivePaint, colorModeratePassive, Paint.ANTI_ALIAS_FLAG);
		moderatePassivePaint.setStyle(Paint.Style.FILL);

		fastPassivePaint = PaintFactory.setColorAndCreate(moderatePassivePaint, colorFastPassive, Paint.ANTI_ALIAS_FLAG);
		fastPassivePaint.setStyle(Paint.Style.FILL);
		
		userDefinedPassivePaint = PaintFactory.setColorAndCreate(fastPassivePaint, colorUserDefinedPassive, Paint.ANTI_ALIAS_FLAG);
		userDefinedPassivePaint.setStyle(Paint.Style.FILL);
		
		warmupCooldownActivePaint = PaintFactory.setColorAndCreate(userDefinedPassivePaint, colorWarmupCooldownActive, Paint.ANTI_ALIAS_FLAG);
		warmupCooldownActivePaint.setStyle(Paint.Style.FILL);
		
		warmupCooldownPassivePaint = PaintFactory.setColorAndCreate(warmupCooldownActivePaint, colorWarmupCooldownPassive, Paint.ANTI_ALIAS_FLAG);
		warmupCooldownPassivePaint.setStyle(Paint.Style.FILL);
		
		goalActivePaint = PaintFactory.setColorAndCreate(warmupCooldownPassivePaint, colorGoalActive, Paint.ANTI_ALIAS_FLAG);
		// Style, color and width are all set after creation, leaving a colorLine stroke of
		// lineWidth.
		goalActivePaint.setStyle(Paint.Style.STROKE);
		goalActivePaint.setColor(colorLine);
		goalActivePaint.setStrokeWidth(lineWidth);

		grayBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		grayBasePaint.setStyle(Paint.Style.FILL);
		slowGrayPaint = PaintFactory.setColorAndCreate(grayBasePaint, colorSlowGray, Paint.ANTI_ALIAS_FLAG);
		slowGrayPaint.setStyle(Paint.Style.FILL);

		moderateGrayPaint = PaintFactory.setColorAndCreate(slowGrayPaint, colorModerateGray, Paint.ANTI_ALIAS_FLAG);
		moderateGrayPaint.setStyle(Paint.Style.FILL);

		fastGrayPaint = PaintFactory.setColorAndCreate(moderateGrayPaint, colorFastGray, Paint.ANTI_ALIAS_FLAG);
		fastGrayPaint.setStyle(Paint.Style.FILL);

		userDefinedGrayPaint = PaintFactory.setColorAndCreate(fastGrayPaint, colorUserDefinedGray, Paint.ANTI_ALIAS_FLAG);
		userDefinedGrayPaint.setStyle(Paint.Style.FILL);

		warmupCooldownGrayPaint = PaintFactory.setColorAndCreate(userDefinedGrayPaint, colorWarmupCooldownGray, Paint.ANTI_ALIAS_FLAG);
		warmupCooldownGrayPaint.setStyle(Paint.Style.FILL);

		goalGrayPaint = PaintFactory.setColorAndCreate(warmupCooldownGrayPaint, colorGoalGray, Paint.ANTI_ALIAS_FLAG);
		goalGrayPaint.setStyle(Paint.Style.FILL);
		// The color becomes shadowColor and a shadow of shadowRadius is added with zero offsets,
		// so the shadow spreads evenly around the rectangle.
		goalGrayPaint.setColor(shadowColor);
		goalGrayPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);	

		// HR Colors
		hrBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		hrBasePaint.setStyle(Paint.Style.FILL);
		hrVeryLightActivePaint = PaintFactory.setColorAndCreate(hrBasePaint, colorHRVeryLightActive, Paint.ANTI_ALIAS_FLAG);
		hrVeryLightActivePaint.setStyle(Paint.Style.FILL);

		hrVeryLightPassivePaint = PaintFactory.setColorAndCreate(hrVeryLightActivePaint, colorHRVeryLightPassive, Paint.ANTI_ALIAS_FLAG);
		hrVeryLightPassivePaint.setStyle(Paint.Style.FILL);

		hrLightActivePaint = PaintFactory.setColorAndCreate(hrVeryLightPassivePaint, colorHRLightActive, Paint.ANTI_ALIAS_FLAG);
		hrLightActivePaint.setStyle(Paint.Style.FILL);

		hrLightPassivePaint = PaintFactory.setColorAndCreate(hrLightActivePaint, colorHRLightPassive, Paint.ANTI_ALIAS_FLAG);
		hrLightPassivePaint.setStyle(Paint.Style.FILL);

		hrModerateActivePaint = PaintFactory.setColorAndCreate(hrLightPassivePaint, colorHRModerateActive, Paint.ANTI_ALIAS_FLAG);
		hrModerateActivePaint.setStyle(Paint.Style.FILL);

		hrModeratePassivePaint = PaintFactory.setColorAndCreate(hrModerateActivePaint, colorHRModeratePassive, Paint.ANTI_ALIAS_FLAG);
		hrModeratePassivePaint.setStyle(Paint.Style.FILL);

		hrHardActivePaint = PaintFactory.setColorAndCreate(hrModeratePassivePaint, colorHRHardActive, Paint.ANTI_ALIAS_FLAG);
		hrHardActivePaint.setStyle(Paint.Style.FILL);

		hrHardPassivePaint = PaintFactory.setColorAndCreate(hrHardActivePaint, colorHRHardPassive, Paint.ANTI_ALIAS_FLAG);
		hrHardPassivePaint.setStyle(Paint.Style.FILL);

		hrMaximumActivePaint = PaintFactory.setColorAndCreate(hrHardPassivePaint, colorHRMaximumActive, Paint.ANTI_ALIAS_FLAG);
		hrMaximumActivePaint.setStyle(Paint.Style.FILL);

		hrMaximumPassivePaint = PaintFactory.setColorAndCreate(hrMaximumActivePaint, colorHRMaximumPassive, Paint.ANTI_ALIAS_FLAG);
		hrMaximumPassivePaint.setStyle(Paint.Style.FILL);

		// Gray HR Colors
		hrVeryLightGrayPaint = PaintFactory.setColorAndCreate(hrMaximumPassivePaint, colorHRVeryLightGray, Paint.ANTI_ALIAS_FLAG);
		hrVeryLightGrayPaint.setStyle(Paint.Style.FILL);

		hrLightGrayPaint = PaintFactory.setColorAndCreate(hrVeryLightGrayPaint, colorHRLightGray, Paint.ANTI_ALIAS_FLAG);
		hrLightGrayPaint.setStyle(Paint.Style.FILL);

		hrModerateGrayPaint = PaintFactory.setColorAndCreate(hrLightGrayPaint, colorHRModerateGray, Paint.ANTI_ALIAS_FLAG);
		hrModerateGrayPaint.setStyle(Paint.Style.FILL);

		hrHardGrayPaint = PaintFactory.setColorAndCreate(hrModerateGrayPaint, colorHRHardGray, Paint.ANTI_ALIAS_FLAG);
		hrHardGrayPaint.setStyle(Paint.Style.FILL);

		// Created with colorHRMaximumGray, then recolored to colorHRBottomLineGray, which is the
		// color it draws with.
		bottomLinePaint = PaintFactory.setColorAndCreate(hrHardGrayPaint, colorHRMaximumGray, Paint.ANTI_ALIAS_FLAG);
		bottomLinePaint.setStyle(Paint.Style.FILL);
		bottomLinePaint.setColor(colorHRBottomLineGray);
	}

	/**
	 * Sums the durations as longs; an empty list gives 0. onDraw divides workWidth by this total
	 * to get pixels per unit.
	 */
	private long getFullDuration() {
		long duration = 0;
		for (final BaseAuthProvider interval : this.intervals) {
			duration = duration + interval.duration;
		}
		return duration;
	}

	/**
	 * Appends an entry at the right end. No redraw is requested, so a caller changing a visible
	 * view must invalidate it.
	 */
	public final void addInterval(final int type, final long duration) {
		intervals.add(new BaseAuthProvider(type, duration));
	}

	// ========================================================================
	// Draw
	// ========================================================================

	@Override
	public final void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		final float height2 = this.getHeight();
		final float width = this.getWidth();

		// Horizontal space for the bars after barInset and topPadding on both sides; at density 1
		// and width 200 this is 200 - 2 - 4 = 194.
		final float workWidth = width - barInset * 2 - topPadding * 2;
		// Also reserves room for the shadow above and below; at density 1 and height 100 this is
		// 100 - 2 - 4 - 4 = 90.
		final float workHeight = height2 - barInset * 2 - topPadding * 2 - shadowRadius * 2;
		
		// HR bars put their main color in the upper 85 percent: with workHeight 90 that is 76.5,
		// leaving a 13.5 strip for bottomLinePaint.
		final float workHeightCorrection = workHeight*0.15f;
		final float workHeight3 = workHeight - workHeightCorrection;

		// Height of the highlighted interval. It omits barInset, so it is 2 * barInset taller than
		// the other bars: 92 against 90 in the same example.
		final float workHeight2 = height2 - topPadding * 2 - shadowRadius * 2;
		final float workHeightCorrection2 = workHeight2*0.15f;
		// Split point of the HR highlight, 85 percent of workHeight2, which is 78.2 in the
		// example.
		final float workHeight4 = workHeight2 - workHeightCorrection2;
		
		// A bit of space to the top
		float xStart = barInset + topPadding;
		// Bars start at barInset + topPadding, while the highlight starts at topPadding, so the
		// highlight sticks out by barInset at the top.
		final float yStart = barInset + topPadding;

		// Filled in when the loop reaches the active entry and used after the loop; usedPaint
		// stays null when no entry of types 0 to 9 matches.
		float coloredLineStartX = 0f;
		float coloredLineEndX = 0f;
		Paint usedPaint = null;
		boolean hrLine = false;

		// Half the stroke width, trimmed from both sides of each bar, so neighboring bars show a
		// gap of lineWidth.
		float correction = lineWidth / 2;

		if (type == 0) {
			// Find out the duration
			float intervalWidth;
			// 1-based counter compared with activeIntervalNumber.
			int i = 1;

			final long durationInterval = getFullDuration();

			// The long total is converted to float for the division. If entries exist but all
			// durations are 0, the division gives infinity and each width becomes NaN.
			final float pxPerDurationInterval = workWidth / durationInterval;

			for (final BaseAuthProvider interval : intervals) {

				// With the edit-mode total of 470000 and a workWidth of 194, an entry of 60000 is
				// about 24.8 px wide.
				intervalWidth = pxPerDurationInterval * interval.duration;

				// Types 0 to 4 get one full-height rectangle, and types 5 to 9 get an upper part
				// plus a bottom strip. Any other type draws nothing but still takes up its width.
				switch (interval.type) {
					case 0:

							// The active entry is not drawn here. Its paint and widened x range
							// are saved and drawn after the loop, on top of its neighbors.
							if (i == activeIntervalNumber) {
								usedPaint = this.gray ? grayBasePaint : activeBasePaint;
								// Widened by barInset on each side so it overlaps the bars next to
								// it.
								coloredLineStartX = xStart - barInset;
								coloredLineEndX = xStart + intervalWidth + barInset;
								hrLine = false;
							} else {
								if (gray) {
									canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart + workHeight, grayBasePaint);
								} else {
									canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart + workHeight, userDefinedActivePaint);
								}
							}
						break;
					case 1:

						if (i == activeIntervalNumber) {
							usedPaint = this.gray ? slowGrayPaint : this.slowActivePaint;
							coloredLineStartX = xStart - barInset;
							coloredLineEndX = xStart + intervalWidth + barInset;
							hrLine = false;
						} else {
							if (gray) {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart + workHeight, slowGrayPaint);
							} else {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart + workHeight, slowPassivePaint);
							}
						}

						break;
					case 2:

						if (i == activeIntervalNumber) {
							usedPaint = this.gray ? moderateGrayPaint : this.moderateActivePaint;
							coloredLineStartX = xStart - barInset;
							coloredLineEndX = xStart + intervalWidth + barInset;
							hrLine = false;
						} else {
							if (gray) {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart + workHeight, moderateGrayPaint);
							} else {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart + workHeight, moderatePassivePaint);
							}
						}
						break;
					case 3:

						if (i == activeIntervalNumber) {
							usedPaint = this.gray ? fastGrayPaint : this.fastActivePaint;
							coloredLineStartX = xStart - barInset;
							coloredLineEndX = xStart + intervalWidth + barInset;
							hrLine = false;
						} else {
							if (gray) {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart + workHeight, fastGrayPaint);
							} else {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart + workHeight, fastPassivePaint);
							}
						}
						break;
					case 4:

						if (i == activeIntervalNumber) {
							usedPaint = this.gray ? userDefinedGrayPaint : this.userDefinedPassivePaint;
							coloredLineStartX = xStart - barInset;
							coloredLineEndX = xStart + intervalWidth + barInset;
							hrLine = false;
						} else {
							if (gray) {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart + workHeight, userDefinedGrayPaint);
							} else {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart + workHeight, warmupCooldownActivePaint);
							}
						}
						break;
					case 5:

						// HR interval
						if (i == activeIntervalNumber) {
							// HR types set hrLine, so the highlight also gets the bottom strip.
							usedPaint = this.gray ? hrMaximumPassivePaint : this.hrBasePaint;
							coloredLineStartX = xStart - barInset;
							coloredLineEndX = xStart + intervalWidth + barInset;
							hrLine = true;
						} else {
							if (gray) {
								// Upper 85 percent in the type color, then the remaining strip
								// from workHeight3 down to workHeight in bottomLinePaint.
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart+workHeight3, hrMaximumPassivePaint);
								canvas.drawRect(xStart + correction, yStart+workHeight3, xStart + intervalWidth - correction, yStart+workHeight, bottomLinePaint);
							} else {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart+workHeight3, hrVeryLightActivePaint);
								canvas.drawRect(xStart + correction, yStart+workHeight3, xStart + intervalWidth - correction, yStart+workHeight, bottomLinePaint);
							}
						}
						break;
					case 6:

						// HR interval
						if (i == activeIntervalNumber) {
							usedPaint = this.gray ? hrVeryLightGrayPaint : this.hrVeryLightPassivePaint;
							coloredLineStartX = xStart - barInset;
							coloredLineEndX = xStart + intervalWidth + barInset;
							hrLine = true;
						} else {
							if (gray) {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart+workHeight3, hrVeryLightGrayPaint);
								canvas.drawRect(xStart + correction, yStart+workHeight3, xStart + intervalWidth - correction, yStart+workHeight, bottomLinePaint);
							} else {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart+workHeight3, hrLightActivePaint);
								canvas.drawRect(xStart + correction, yStart+workHeight3, xStart + intervalWidth - correction, yStart+workHeight, bottomLinePaint);
							}
						}
						break;
					case 7:

						// HR interval
						if (i == activeIntervalNumber) {
							usedPaint = this.gray ? hrLightGrayPaint : this.hrLightPassivePaint;
							coloredLineStartX = xStart - barInset;
							coloredLineEndX = xStart + intervalWidth + barInset;
							hrLine = true;
						} else {
							if (gray) {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart+workHeight3, hrLightGrayPaint);
								canvas.drawRect(xStart + correction, yStart+workHeight3, xStart + intervalWidth - correction, yStart+workHeight, bottomLinePaint);
							} else {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart+workHeight3, hrModerateActivePaint);
								canvas.drawRect(xStart + correction, yStart+workHeight3, xStart + intervalWidth - correction, yStart+workHeight, bottomLinePaint);	
							}											
						}
						break;
					case 8:

						// HR interval
						if (i == activeIntervalNumber) {
							usedPaint = this.gray ? hrModerateGrayPaint : this.hrModeratePassivePaint;
							coloredLineStartX = xStart - barInset;
							coloredLineEndX = xStart + intervalWidth + barInset;
							hrLine = true;
						} else {
							if (gray) {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart+workHeight3, hrModerateGrayPaint);
								canvas.drawRect(xStart + correction, yStart+workHeight3, xStart + intervalWidth - correction, yStart+workHeight, bottomLinePaint);
							} else {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart+workHeight3, hrHardActivePaint);
								canvas.drawRect(xStart + correction, yStart+workHeight3, xStart + intervalWidth - correction, yStart+workHeight, bottomLinePaint);
							}
						}
						break;
					case 9:

						// HR interval
						if (i == activeIntervalNumber) {
							usedPaint = this.gray ? hrHardGrayPaint : this.hrHardPassivePaint;
							coloredLineStartX = xStart - barInset;
							coloredLineEndX = xStart + intervalWidth + barInset;
							hrLine = true;
						} else {
							if (gray) {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart+workHeight3, hrHardGrayPaint);
								canvas.drawRect(xStart + correction, yStart+workHeight3, xStart + intervalWidth - correction, yStart+workHeight, bottomLinePaint);
							} else {
								canvas.drawRect(xStart + correction, yStart, xStart + intervalWidth - correction, yStart+workHeight3, hrMaximumActivePaint);
								canvas.drawRect(xStart + correction, yStart+workHeight3, xStart + intervalWidth - correction, yStart+workHeight, bottomLinePaint);
							}	
						}

						break;
					default:
						break;
				}
				// Advances even for unknown types, so every entry keeps its share and the last bar
				// ends at the start plus workWidth.
				xStart = xStart + intervalWidth;
				i++;
			}

			// Drawn after all bars so the highlight covers its overlap with the neighbors; the
			// shadow rectangle goes first so the colored one sits on top.
			if (usedPaint != null) {
				// Highlight the active interval
				if (hrLine == false) {
					if (!gray) {
						// goalGrayPaint fills with shadowColor and adds its shadow layer, giving a
						// dark halo; gray mode draws no halo.
						canvas.drawRect(coloredLineStartX, topPadding, coloredLineEndX, topPadding + workHeight2, goalGrayPaint);
					}
					canvas.drawRect(coloredLineStartX, topPadding, coloredLineEndX, topPadding + workHeight2, usedPaint);
				} else {
					if (!gray) {
						canvas.drawRect(coloredLineStartX, topPadding, coloredLineEndX, topPadding + workHeight2, goalGrayPaint);
					}
					// HR highlight: colored from topPadding down to workHeight4, then the bottom
					// strip down to workHeight2.
					canvas.drawRect(coloredLineStartX, topPadding, coloredLineEndX, topPadding+workHeight4, usedPaint);
					canvas.drawRect(coloredLineStartX, topPadding+workHeight4, coloredLineEndX, topPadding + workHeight2, bottomLinePaint);
				}
			}
		} else if (type == 1) {

			// The goal bar spans the lower half of workHeight and ends at workWidth times
			// goalValue; with workWidth 194 and goalValue 0.5, the right edge is at x 97.
			if (gray) {
				canvas.drawRect(xStart, workHeight/2, workWidth*goalValue, workHeight, warmupCooldownGrayPaint);
				// Baseline across the full work width at the bottom of the goal bar.
				canvas.drawLine(xStart, workHeight, workWidth, workHeight, this.goalActivePaint);
			} else {
				canvas.drawRect(xStart, workHeight/2, workWidth*goalValue, workHeight, warmupCooldownPassivePaint);
				canvas.drawLine(xStart, workHeight, workWidth, workHeight, this.linePaint);	
			}					
		}
	}

	// ========================================================================
	// Measure
	// ========================================================================

	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		// The requested width is padding plus the suggested minimum, resolved against the parent's
		// spec.
		final int width = resolveSizeAndState(
			getPaddingLeft() +
				getPaddingRight() +
				getSuggestedMinimumWidth(), widthMeasureSpec, 1);

		final int widthSize = MeasureSpec.getSize(width);
		final int height = widthSize - getPaddingBottom() - getPaddingTop() - 100;
		// Height follows width: the resolved width minus 100 px. A width of 600 requests 500,
		// which the parent's height spec may still cap or override.
		final int height2 = resolveSizeAndState(MeasureSpec.getSize(width) - 100, heightMeasureSpec, 0);

		setMeasuredDimension(width, height2);
	}

	// ========================================================================
	// Setter & Getter
	// ========================================================================

	public boolean getGray() {
		return this.gray;
	}

	public void setGray(final boolean gray) {
		// Takes effect on the next draw, since no invalidate happens here.
		this.gray =  gray;
	}

	public void setGoalValue(final double goalValue) {
		// Clamps to 0 to 1: -0.2 gives 0, 1.4 gives 1 and 0.35 gives 0.35f. NaN fails both
		// comparisons and is stored as NaN.
		if (goalValue < 0) {
			this.goalValue = 0;
		} else
			if (goalValue > 1) {
				this.goalValue = 1;
			} else {
				this.goalValue = (float) goalValue;
			}
	}

	public void setActiveIntervalNumber(final int activeIntervalNumber) {
		// No range check; a value outside 1 to the list size highlights nothing.
		this.activeIntervalNumber = activeIntervalNumber;
	}

	public void setType(final int type) {
		// Values other than 0 and 1 leave the view blank.
		this.type = type;
	}

}
