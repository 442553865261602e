/*
 * Shows workout splits as a list of bars. groupItems merges raw SplitSummary entries into groups
 * of a chosen size and records which groups have the lowest and highest averageSpeed.
 * updateColumnWidths measures the formatted texts to size the header columns and records the
 * largest speed and duration. getView fills each row with the running distance, climbing, descent,
 * a mode-dependent value and a bar scaled against those maxima. setGroupSize runs grouping and
 * then measuring, so the maxima and markers match the groups it just built.
 */
package app.laptime;

import app.chart.UnitFormatter;
import androidx.core.content.ContextCompat;
import app.workout.SplitSummary;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class BarListAdapter extends BaseAdapter {
    /**
     * Speed whose position along the bar track sets each row layout's left margin in the speed
     * modes; it is divided by maxAmount just like a bar's own speed.
     */
    public double barScale;
    /**
     * Only slots 0, 2 and 3 are written: header label text plus padding, and each icon's intrinsic
     * width plus padding. They are the floors for the three measured column widths.
     */
    public int[] columnWidths;
    /**
     * Extra space added to measured text: once for the distance column, twice for each altitude
     * column.
     */
    public float textPadding;
    public float horizontalMargin;
    /**
     * Widths of the distance, climbing and descent columns, each the larger of its header floor
     * and its widest formatted value; header and rows both use them.
     */
    public float labelWidth;
    public float valueWidth;
    public float percentWidth;
    public int groupSize;
    /**
     * Largest averageSpeed and duration over the current items, the denominators for bar widths in
     * getView; both restart from zero on each measurement.
     */
    public double maxAmount;
    public double maxDuration;
    /**
     * Row width in pixels from which the three columns, their paddings and two horizontal margins
     * are removed before the rest goes to the bar.
     */
    public int availableWidth;
    /**
     * Left plus right padding of the row text views, re-read in every getView call and subtracted
     * from the bar space.
     */
    public int labelPadding;
    public int valuePadding;
    public int percentPadding;
    /**
     * 1 shows pace, 2 duration, 3 end time and any other value speed; 2 and 3 also size bars by
     * duration instead of speed.
     */
    public int displayMode;
    public int layoutResId;
    public Context context;
    /**
     * Grouped summaries shown by the list; rawItems holds the ungrouped input that setGroupSize
     * regroups into this list.
     */
    public ArrayList items;
    public ArrayList rawItems;
    /**
     * Positions of the groups with the lowest and highest average speed, or -1 with fewer than two
     * groups; getView draws a marker icon on each.
     */
    public int selectedIndex;
    public int maxIndex;
    public UnitFormatter formatter;
    public TextView labelView;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public View spacerView;
    /**
     * Paint used to measure formatted values; while it is null, updateColumnWidths stops after the
     * header floors and leaves widths and maxima unchanged.
     */
    public TextPaint textPaint;

    /**
     * Needs labelView, both icons with drawables, spacerView and a columnWidths array of at least
     * four slots; items must be non-null once textPaint is set.
     */
    public final void updateColumnWidths() {
        String labelText = this.labelView.getText().toString();
        this.columnWidths[0] = (int) (this.labelView.getPaint().measureText(labelText) + (this.labelView.getPaddingLeft() + this.labelView.getPaddingRight()));
        this.columnWidths[2] = (int) (this.leftIcon.getDrawable().getIntrinsicWidth() + this.leftIcon.getPaddingLeft() + this.leftIcon.getPaddingRight());
        this.columnWidths[3] = (int) (this.rightIcon.getDrawable().getIntrinsicWidth() + this.rightIcon.getPaddingLeft() + this.rightIcon.getPaddingRight());
        if (this.textPaint == null) {
            return;
        }
        int size = this.items.size();
        // Each width starts at its header floor and only grows: a floor of 60 with textPadding 8
        // and a widest climbing text of 70 px gives 8*2+70 = 86.
        this.labelWidth = this.columnWidths[0];
        this.valueWidth = this.columnWidths[2];
        this.percentWidth = this.columnWidths[3];
        this.maxAmount = 0.0d;
        this.maxDuration = 0.0d;
        for (int index = 0; index < size; index++) {
            SplitSummary splitSummary = (SplitSummary) this.items.get(index);
            float labelPad = this.textPadding * 1.0f;
            // Measured from the group's own distance formatted with the true flag, while rows show
            // the running distance formatted with false.
            float distanceWidth = labelPad + this.textPaint.measureText(this.formatter.formatDistance(splitSummary.distance, 1, true));
            if (distanceWidth > this.labelWidth) {
                this.labelWidth = distanceWidth;
            }
            float climbingPad = this.textPadding * 2.0f;
            float climbingWidth = climbingPad + this.textPaint.measureText(this.formatter.formatAltitude(splitSummary.climbing, true, true));
            if (climbingWidth > this.valueWidth) {
                this.valueWidth = climbingWidth;
            }
            float descentPad = this.textPadding * 2.0f;
            float descentWidth = descentPad + this.textPaint.measureText(this.formatter.formatAltitude(splitSummary.descent, true, true));
            if (descentWidth > this.percentWidth) {
                this.percentWidth = descentWidth;
            }
            // An empty list, or groups that all have zero speed, leave maxAmount at zero.
            if (this.maxAmount < splitSummary.averageSpeed()) {
                this.maxAmount = splitSummary.averageSpeed();
            }
            if (this.maxDuration < splitSummary.duration) {
                this.maxDuration = splitSummary.duration;
            }
        }
        // Header cells get the same widths that rows pass to setWidth, so the columns line up; the
        // spacer is collapsed to zero width.
        ViewGroup.LayoutParams labelParams = this.labelView.getLayoutParams();
        labelParams.width = (int) this.labelWidth;
        this.labelView.setLayoutParams(labelParams);
        ViewGroup.LayoutParams spacerParams = this.spacerView.getLayoutParams();
        spacerParams.width = 0;
        this.spacerView.setLayoutParams(spacerParams);
        ViewGroup.LayoutParams leftIconParams = this.leftIcon.getLayoutParams();
        leftIconParams.width = (int) this.valueWidth;
        this.leftIcon.setLayoutParams(leftIconParams);
        ViewGroup.LayoutParams rightIconParams = this.rightIcon.getLayoutParams();
        rightIconParams.width = (int) this.percentWidth;
        this.rightIcon.setLayoutParams(rightIconParams);
    }

    /**
     * Splits source into runs of groupLength + 1 entries, because the check fires after the
     * increment, and sums distance, duration, climbing and descent per run. For example,
     * groupLength 2 over 7 entries gives runs of 3, 3 and 1. The last entry closes any unfinished
     * run, and a run that ends exactly on the last entry is added only once.
     */
    public final void groupItems(ArrayList source, ArrayList target, int groupLength) {
        target.clear();
        int size = source.size();
        int count = 0;
        long duration = 0;
        // Never reset, so each group stores in heartRate the distance covered up to its end;
        // getView shows this running total as the row label.
        double cumulativeDistance = 0.0d;
        double distance = 0.0d;
        double climbing = 0.0d;
        double minSpeed = 0.0d;
        double descent = 0.0d;
        for (int index = 0; index < size; index++) {
            distance += ((SplitSummary) source.get(index)).distance;
            cumulativeDistance += ((SplitSummary) source.get(index)).distance;
            duration += ((SplitSummary) source.get(index)).duration;
            descent += ((SplitSummary) source.get(index)).descent;
            climbing += ((SplitSummary) source.get(index)).climbing;
            // Each group takes the endTime of its last entry.
            long endTime = ((SplitSummary) source.get(index)).endTime;
            count++;
            if (count > groupLength) {
                SplitSummary group = new SplitSummary();
                group.distance = distance;
                group.heartRate = cumulativeDistance;
                group.duration = duration;
                group.descent = descent;
                group.climbing = climbing;
                group.endTime = endTime;
                target.add(group);
                duration = 0;
                distance = 0.0d;
                climbing = 0.0d;
                count = 0;
                descent = 0.0d;
            } else if (index == size - 1) {
                SplitSummary lastGroup = new SplitSummary();
                lastGroup.distance = distance;
                lastGroup.heartRate = cumulativeDistance;
                lastGroup.duration = duration;
                lastGroup.descent = descent;
                lastGroup.climbing = climbing;
                lastGroup.endTime = endTime;
                target.add(lastGroup);
            }
        }
        // Marks the groups with the lowest and highest average; a last group much shorter than the first is flagged instead.
        this.selectedIndex = -1;
        this.maxIndex = -1;
        // The marking reads this.items rather than target; the two are the same list when called
        // from setGroupSize.
        ArrayList grouped = this.items;
        int groupCount = grouped.size();
        if (groupCount <= 1) {
            return;
        }
        double maxSpeed = 0.0d;
        for (int index = 0; index < groupCount; index++) {
            double speed = ((SplitSummary) grouped.get(index)).averageSpeed();
            // The first group seeds both extremes, so even a zero speed can become the starting
            // minimum.
            if (index == 0) {
                this.maxIndex = index;
                this.selectedIndex = index;
                minSpeed = speed;
                maxSpeed = minSpeed;
            } else if (index == groupCount - 1) {
                // With a first group of 1000, a last group of 985 competes for both markers. A
                // last group of 900 only gets complete set, and getView then draws it with the
                // second bar background.
                if (((SplitSummary) grouped.get(index)).distance >= ((SplitSummary) grouped.get(0)).distance - 20.0d) {
                    if (minSpeed > speed) {
                        this.selectedIndex = index;
                        minSpeed = speed;
                    }
                    if (maxSpeed < speed) {
                        this.maxIndex = index;
                        maxSpeed = speed;
                    }
                } else {
                    ((SplitSummary) grouped.get(index)).complete = true;
                }
            } else {
                // Middle groups with zero speed never become the minimum; the last group has no
                // such check.
                if (minSpeed > speed && speed > 0.0d) {
                    this.selectedIndex = index;
                    minSpeed = speed;
                }
                if (maxSpeed < speed) {
                    this.maxIndex = index;
                    maxSpeed = speed;
                }
            }
        }
    }

    /**
     * Only stores the size until rawItems is set. Otherwise it regroups and then measures, because
     * measuring reads the new groups and sets the maxima that getView divides by.
     */
    public final void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
        if (this.rawItems != null) {
            groupItems(this.rawItems, this.items, groupSize);
            updateColumnWidths();
        }
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        ArrayList list = this.items;
        // Out-of-range positions and a missing list give null instead of throwing.
        if (list == null || position < 0 || position >= list.size()) {
            return null;
        }
        return (SplitSummary) list.get(position);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        // The position serves as the id, so ids follow list order and change when items are
        // regrouped.
        return position;
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View view, ViewGroup viewGroup) {
        ArrayList list = this.items;
        if (list != null) {
            Context context = this.context;
            ItemViewHolder itemViewHolder;
            View rowView;
            if (view == null) {
                rowView = ((Activity) context).getLayoutInflater().inflate(this.layoutResId, viewGroup, false);
                ItemViewHolder newHolder = new ItemViewHolder();
                // Views are looked up once per inflated row and cached in the holder.
                newHolder.rowLayout = rowView.findViewById(2131362804);
                newHolder.barView = rowView.findViewById(2131362809);
                newHolder.labelText = (TextView) rowView.findViewById(2131362799);
                newHolder.amountText = (TextView) rowView.findViewById(2131362800);
                newHolder.percentText = (TextView) rowView.findViewById(2131362802);
                newHolder.durationText = (TextView) rowView.findViewById(2131362803);
                newHolder.topDivider = rowView.findViewById(2131362806);
                newHolder.bottomDivider = rowView.findViewById(2131362807);
                newHolder.footerView = rowView.findViewById(2131362808);
                newHolder.iconView = (ImageView) rowView.findViewById(2131362805);
                rowView.setTag(newHolder);
                itemViewHolder = newHolder;
            } else {
                itemViewHolder = (ItemViewHolder) view.getTag();
                rowView = view;
            }
            SplitSummary splitSummary = (SplitSummary) list.get(position);
            // 100 dp becomes, for example, 200 px at density 2.0. The bar modes below replace this
            // margin.
            int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, context.getResources().getDisplayMetrics());
            // The cast requires the row layout's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemViewHolder.rowLayout.getLayoutParams();
            layoutParams.setMargins(leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            itemViewHolder.rowLayout.setLayoutParams(layoutParams);
            // barView is looked up again on every bind, replacing the cached reference.
            itemViewHolder.barView = rowView.findViewById(2131362809);
            // heartRate carries the running distance set by groupItems.
            itemViewHolder.labelText.setText(this.formatter.formatDistance(splitSummary.heartRate, 1, false));
            this.labelPadding = itemViewHolder.labelText.getPaddingLeft() + itemViewHolder.labelText.getPaddingRight();
            itemViewHolder.labelText.setWidth((int) this.labelWidth);
            // Climbing goes in percentText with the valueWidth column and descent in durationText
            // with percentWidth, matching the header icon columns.
            itemViewHolder.percentText.setText(this.formatter.formatAltitude(splitSummary.climbing, true, true));
            this.valuePadding = itemViewHolder.percentText.getPaddingLeft() + itemViewHolder.percentText.getPaddingRight();
            itemViewHolder.percentText.setWidth((int) this.valueWidth);
            itemViewHolder.durationText.setText(this.formatter.formatAltitude(splitSummary.descent, true, true));
            this.percentPadding = itemViewHolder.durationText.getPaddingLeft() + itemViewHolder.durationText.getPaddingRight();
            itemViewHolder.durationText.setWidth((int) this.percentWidth);
            if (this.displayMode == 1) {
                double averageSpeed = splitSummary.averageSpeed();
                if (averageSpeed > 0.0d) {
                    itemViewHolder.amountText.setText(this.formatter.formatPace(averageSpeed, true));
                } else {
                    itemViewHolder.amountText.setText("---");
                }
            } else if (this.displayMode == 2) {
                // Modes 2 and 3 show text only for durations above 7200; shorter ones show the
                // dash placeholder, though their bars are still drawn.
                if (splitSummary.duration > 7200) {
                    itemViewHolder.amountText.setText(UnitFormatter.formatDuration(splitSummary.duration));
                } else {
                    itemViewHolder.amountText.setText("---");
                }
            } else if (this.displayMode == 3) {
                if (splitSummary.duration > 7200) {
                    // Mode 3 formats endTime with the duration formatter.
                    itemViewHolder.amountText.setText(UnitFormatter.formatDuration(splitSummary.endTime));
                } else {
                    itemViewHolder.amountText.setText("---");
                }
            } else if (splitSummary.averageSpeed() > 0.0d) {
                itemViewHolder.amountText.setText(this.formatter.formatSpeed(splitSummary.averageSpeed(), true));
            } else {
                itemViewHolder.amountText.setText("---");
            }
            // Bar space is availableWidth minus the three columns, their paddings and both
            // margins, scaled by this group's speed over maxAmount. For example, 1000 − 390 − 30 −
            // 40 = 540 px, and a speed of 3 against a maximum of 4 gives a 405 px bar.
            double barWidth = ((((((((this.availableWidth - this.labelWidth) - this.valueWidth) - this.percentWidth) - this.labelPadding) - this.valuePadding) - this.percentPadding) - (this.horizontalMargin * 2.0f)) * splitSummary.averageSpeed()) / this.maxAmount;
            if (this.displayMode == 2 || this.displayMode == 3) {
                // The same space scaled by duration over maxDuration, so the longest group fills
                // it.
                barWidth = ((((((((this.availableWidth - this.labelWidth) - this.valueWidth) - this.percentWidth) - this.labelPadding) - this.valuePadding) - this.percentPadding) - (this.horizontalMargin * 2.0f)) * (double) splitSummary.duration) / this.maxDuration;
                ViewGroup.LayoutParams durationBarParams = itemViewHolder.barView.getLayoutParams();
                durationBarParams.width = (int) barWidth;
                itemViewHolder.barView.setLayoutParams(durationBarParams);
                // The row layout still takes its space in the duration modes.
                itemViewHolder.rowLayout.setVisibility(View.INVISIBLE);
            } else {
                ViewGroup.LayoutParams speedBarParams = itemViewHolder.barView.getLayoutParams();
                speedBarParams.width = (int) barWidth;
                itemViewHolder.barView.setLayoutParams(speedBarParams);
                // Places the row layout at the barScale point of the track: with 540 px of space,
                // barScale 2 and maxAmount 4, its left margin is 270 px.
                int rowMargin = (int) ((this.barScale * (((((((this.availableWidth - this.labelWidth) - this.valueWidth) - this.percentWidth) - this.labelPadding) - this.valuePadding) - this.percentPadding) - (this.horizontalMargin * 2.0f))) / this.maxAmount);
                itemViewHolder.rowLayout.setVisibility(View.VISIBLE);
                if (itemViewHolder.rowLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) itemViewHolder.rowLayout.getLayoutParams()).setMargins(rowMargin, 0, 0, 0);
                    itemViewHolder.rowLayout.requestLayout();
                }
            }
            // When one group holds both extremes, for example when all speeds are equal and both
            // indices stay 0, the lowest-speed icon is the one shown.
            if (position == this.selectedIndex) {
                itemViewHolder.iconView.setVisibility(View.VISIBLE);
                itemViewHolder.iconView.setImageResource(2131231266);
                itemViewHolder.iconView.setColorFilter(ContextCompat.getColor(context, 2131100623));
            } else if (position == this.maxIndex) {
                itemViewHolder.iconView.setVisibility(View.VISIBLE);
                itemViewHolder.iconView.setImageResource(2131231214);
                itemViewHolder.iconView.setColorFilter(ContextCompat.getColor(context, 2131100623));
            } else {
                // INVISIBLE keeps the icon's space, so rows stay aligned.
                itemViewHolder.iconView.setVisibility(View.INVISIBLE);
            }
            // Groups flagged complete by groupItems and groups with no speed share the second
            // background.
            if (!splitSummary.complete && splitSummary.averageSpeed() > 0.0d) {
                itemViewHolder.barView.setBackgroundResource(2131100528);
            } else {
                itemViewHolder.barView.setBackgroundResource(2131100489);
            }
            return rowView;
        }
        return view;
    }
}
