/*
 * Feeds a RecyclerView in one of two fixed modes chosen by the constructor. Mode 0 binds an
 * ArrayList of WorkoutInterval steps from items into TrainingStepEditor holders, each as wide as
 * the display, and restores the goal spinner from the step. Mode 1 binds a List of HistoryEntry
 * from entries into expandable goal-history rows with a history chart, a donut chart, formatted
 * progress values, sport icons and a period label. The entries field is shared by both modes: in
 * mode 0 it carries the editor fragment handed to each holder, in mode 1 it carries the row list.
 * A null list in either mode counts as zero rows.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatec.fragments.goals.installed.TraningeditorFragmentV2;
import com.mivatec.widget.donutchartview.DonatChartView;
import com.mivatec.widget.globalgoalhistoryview.GlobalGoalHistoryView;

import java.util.ArrayList;
import java.util.List;

import app.chart.SelectableArrayAdapter;
import app.chart.SportType;
import app.chart.UnitFormatter;
import app.badges.BadgeItem;
import app.goalhistory.HistoryEntry;
import app.goalhistory.HistoryEntryHolder;
import app.training.list.GroupTouchListener;
import app.workout.model.WorkoutInterval;

public final class GoalHistoryAdapter extends RecyclerView.Adapter {
   /**
    * Mode 1: the List of HistoryEntry shown as rows; mode 0: the TraningeditorFragmentV2 passed to
    * every step editor.
    */
   public Object entries;
   public UnitFormatter formatter;
   /**
    * Mode 0 only: the ArrayList of WorkoutInterval steps, one row each.
    */
   public Object items;
   /**
    * 0 selects step editing; every other value, including the 1 set by the Context constructor,
    * selects goal-history rows.
    */
   public final int mode;
   public Context context;

   /**
    * Mode 0 leaves context and formatter unset, yet onCreateViewHolder reads both for mode 0, so they must be
    * assigned before the first view holder is created.
    */
   public GoalHistoryAdapter() {
      this.mode = 0;
   }

   /**
    * Keeps the application context of the argument and builds the formatter from it; entries
    * starts null, so the adapter reports zero rows until a list is assigned.
    */
   public GoalHistoryAdapter(Context context_) {
      this.mode = 1;
      this.context = context_.getApplicationContext();
      this.formatter = new UnitFormatter(context_.getApplicationContext());
      this.entries = null;
   }

   @Override
   public final int getItemCount() {
      switch(this.mode) {
      case 0:
         ArrayList stepList = (ArrayList)this.items;
         return stepList != null ? stepList.size() : 0;
      default:
         List entryList = (List)this.entries;
         return entryList == null ? 0 : entryList.size();
      }
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      switch(this.mode) {
      case 0:
         TrainingStepEditor editor2 = (TrainingStepEditor)holder;
         // The holder keeps its position and step so its own controls act on the right item.
         editor2.selectedPosition = position;
         ArrayList arrayList = (ArrayList)this.items;
         editor2.step = (WorkoutInterval)arrayList.get(position);
         editor2.updateModeButtons();
         selection: {
            // The first row hides the up arrow and the last row hides the down arrow; INVISIBLE
            // keeps their layout space, so rows with and without arrows line up.
            if (position > 0) {
               editor2.upArrowButton.setVisibility(View.VISIBLE);
            } else {
               editor2.upArrowButton.setVisibility(View.INVISIBLE);
            }

            if (position < arrayList.size() - 1) {
               editor2.downArrowButton.setVisibility(View.VISIBLE);
            } else {
               editor2.downArrowButton.setVisibility(View.INVISIBLE);
            }

            WorkoutInterval step = editor2.step;
            int goalType = step.goalType;
            AdapterView typeSpinner = editor2.typeSpinner;
            SelectableArrayAdapter optionAdapter = editor2.optionAdapter;
            // The option adapter's highlight and the spinner are always set to the same slot; for
            // example goalType 2 with hrZone 3 gives zoneIndex 2 and slot 6.
            switch(goalType) {
            // Spinner slots 0 to 2 map speed types 1 to 3, slot 3 is any other indication of goal
            // type 1, and slots 4 to 8 map heart-rate zones 1 to 5.
            case 1:
               // Only indication 1 reads speedType; a speedType outside 1 to 3 leaves the spinner
               // as it was.
               if (step.indication == 1) {
                  int speedType = step.speedType;
                  int speedIndex = speedType - 1;
                  switch(speedIndex) {
                  case 0:
                     optionAdapter.setSelectedPosition(0);
                     typeSpinner.setSelection(0);
                     break selection;
                  case 1:
                     optionAdapter.setSelectedPosition(1);
                     typeSpinner.setSelection(1);
                     break selection;
                  case 2:
                     optionAdapter.setSelectedPosition(2);
                     typeSpinner.setSelection(2);
                     break selection;
                  default:
                     break selection;
                  }
               } else {
                  optionAdapter.setSelectedPosition(3);
                  typeSpinner.setSelection(3);
               }
               break;
            case 2:
               int hrZone = step.hrZone;
               int zoneIndex = hrZone - 1;
               switch(zoneIndex) {
               case 0:
                  optionAdapter.setSelectedPosition(4);
                  typeSpinner.setSelection(4);
                  break selection;
               case 1:
                  optionAdapter.setSelectedPosition(5);
                  typeSpinner.setSelection(5);
                  break selection;
               case 2:
                  optionAdapter.setSelectedPosition(6);
                  typeSpinner.setSelection(6);
                  break selection;
               case 3:
                  optionAdapter.setSelectedPosition(7);
                  typeSpinner.setSelection(7);
                  break selection;
               case 4:
                  optionAdapter.setSelectedPosition(8);
                  typeSpinner.setSelection(8);
                  break selection;
               default:
                  break selection;
               }
            // Other goal types, and zones outside 1 to 5, leave the spinner selection untouched.
            default:
               break selection;
            }
         }

         // Runs after the spinner is restored, for every step whichever branch was taken.
         editor2.refreshPickers();
         editor2.updateRangeText();
         return;
      default:
         HistoryEntryHolder entryHolder = (HistoryEntryHolder)holder;
         List entryList = (List)this.entries;
         // With no entry list nothing is bound, and the holder keeps what it showed before.
         if (entryList != null) {
            HistoryEntry entry = (HistoryEntry)entryList.get(position);
            entryHolder.entry = entry;
            // Expansion state lives on the goal, not on the holder, so a recycled holder is shown
            // expanded or collapsed to match the entry it now displays.
            boolean expanded = entryHolder.expanded = entry.goal.expanded;
            ImageView expandIcon = entryHolder.expandIcon;
            View detailsView = entryHolder.detailsView;
            if (expanded) {
               detailsView.setVisibility(View.VISIBLE);
               // The expand arrow turns from 0 to 180 degrees over 300 ms when expanded and back
               // when collapsed; this animation replays on every bind.
               ObjectAnimator animator = ObjectAnimator.ofFloat(expandIcon, "rotation", new float[]{0.0F, 180.0F});
               animator.setDuration(300L);
               animator.start();
            } else {
               detailsView.setVisibility(View.GONE);
               ObjectAnimator animator = ObjectAnimator.ofFloat(expandIcon, "rotation", new float[]{180.0F, 0.0F});
               animator.setDuration(300L);
               animator.start();
            }

            BadgeItem goal = entry.goal;
            GlobalGoalHistoryView historyView = entryHolder.historyView;
            historyView.setGoal(goal.value);
            Context viewContext = historyView.getContext();
            // Periods 0 to 2 each pick an x-axis label; any other period keeps the label the
            // recycled view already had.
            switch(goal.period) {
            case 0:
               historyView.setXAxisLabel(viewContext.getString(2131951993));
               break;
            case 1:
               historyView.setXAxisLabel(viewContext.getString(2131951992));
               break;
            case 2:
               historyView.setXAxisLabel(viewContext.getString(2131951994));
               break;
            default:
               break;
            }

            historyView.setValues(entry.history);
            UnitFormatter valueFormatter = new UnitFormatter(viewContext);
            // progress holds the current value at 0, the target at 1 and the goal at 2; remaining
            // is goal minus current clamped at zero, so a goal of 10000 with 12500 done gives
            // -2500 and is shown as 0.
            double remainingValue = entry.progress[2] - entry.progress[0];
            Double remaining = remainingValue;
            if (remainingValue < 0.0) {
               remaining = 0.0;
            }

            double currentValue = entry.progress[0];
            DonatChartView donutChart = entryHolder.donutChart;
            donutChart.setValue(currentValue);
            donutChart.setTarget(entry.progress[1]);
            donutChart.setGoal(entry.progress[2]);
            donutChart.invalidate();
            String unitLabel = "";
            TextView goalText = entryHolder.goalText;
            TextView valueText = entryHolder.valueText;
            TextView remainingText = entryHolder.remainingText;
            // Goal types are formatted as distance (0), duration as whole milliseconds or seconds
            // passed to formatDuration as long (1), energy (2), altitude (3 and 4) and a plain
            // whole number (5).
            switch(goal.goalType) {
            case 0:
               valueText.setText(valueFormatter.formatDistance(entry.progress[0].doubleValue(), 0, true));
               remainingText.setText(valueFormatter.formatDistance(remaining.doubleValue(), 0, true));
               break;
            case 1:
               valueText.setText(UnitFormatter.formatDuration(entry.progress[0].longValue()));
               remainingText.setText(UnitFormatter.formatDuration(remaining.longValue()));
               break;
            case 2:
               valueText.setText(valueFormatter.formatEnergy(entry.progress[0].doubleValue(), true));
               remainingText.setText(valueFormatter.formatEnergy(remaining.doubleValue(), true));
               break;
            case 3:
            case 4:
               valueText.setText(valueFormatter.formatAltitude(entry.progress[0].doubleValue(), true, true));
               remainingText.setText(valueFormatter.formatAltitude(remaining.doubleValue(), true, true));
               break;
            case 5:
               valueText.setText("" + entry.progress[0].intValue());
               remainingText.setText("" + remaining.intValue());
               break;
            default:
               goalText.setText("" + entry.progress[0].intValue());
               remainingText.setText("" + remaining.intValue());
               break;
            }

            entryHolder.selectedPosition = position;
            ViewGroup iconContainer = entryHolder.iconContainer;
            // Cleared first because holders are recycled; without this, icons from earlier binds
            // would pile up.
            iconContainer.removeAllViews();
            int[] sportTypes = goal.sportIds;
            int sportCount = sportTypes.length;
            int shown = 0;
            Context appContext = this.context;
            // at most five sport icons are shown
            for (int index = 0; index < sportCount && shown < 5; index++) {
               // The SportType's sportLevel value is used as the drawable resource for the icon.
               int iconRes = SportType.forNumber(sportTypes[index]).sportLevel;
               ImageView icon = new ImageView(appContext);
               icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
               icon.setImageResource(iconRes);
               // Every icon is tinted with the same color resource, resolved through the
               // application context.
               icon.setColorFilter(ContextCompat.getColor(appContext, 2131100622));
               iconContainer.addView(icon);
               shown++;
            }

            // ": " alone when every sport has an icon; otherwise the count of sports without an
            // icon is prepended.
            String prefix = ": ";
            if (shown < sportCount) {
               prefix = "+" + (sportCount - shown) + ": ";
            }

            entryHolder.titleText.setText(goal.name);
            TextView periodText = entryHolder.periodText;
            switch(goal.period) {
            case 0:
               periodText.setText(2131952363);
               break;
            case 1:
               periodText.setText(2131952362);
               break;
            case 2:
               periodText.setText(2131952364);
               break;
            default:
               periodText.setText("---");
               break;
            }

            UnitFormatter appFormatter = this.formatter;
            // The goal value is formatted with the adapter's own formatter, and a label is picked
            // per goal type; an unknown type prints the raw value and leaves the label empty.
            switch(goal.goalType) {
            case 0:
               goalText.setText(appFormatter.formatDistance(goal.value, 0, true));
               unitLabel = appContext.getString(2131951778);
               break;
            case 1:
               goalText.setText(UnitFormatter.formatDuration((long)goal.value));
               unitLabel = appContext.getString(2131951787);
               break;
            case 2:
               goalText.setText(appFormatter.formatEnergy(goal.value, true));
               unitLabel = appContext.getString(2131951798);
               break;
            case 3:
               goalText.setText(appFormatter.formatAltitude(goal.value, true, true));
               unitLabel = appContext.getString(2131951729);
               break;
            case 4:
               goalText.setText(appFormatter.formatAltitude(goal.value, true, true));
               unitLabel = appContext.getString(2131951759);
               break;
            case 5:
               goalText.setText("" + (int)goal.value);
               unitLabel = appContext.getString(2131952077);
               break;
            default:
               goalText.setText("" + goal.value);
               break;
            }

            // Shows the overflow prefix followed by the type label, for example "+2: " plus the
            // label.
            entryHolder.sportsText.setText(prefix + unitLabel);
            // A new touch listener of kind 2 replaces the previous one on every bind, tied to this
            // adapter and holder.
            entryHolder.headerView.setOnTouchListener(new GroupTouchListener(this, entryHolder, 2));
         }

         return;
      }
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      switch(this.mode) {
      case 0:
         // Mode 0 inflates the step layout and reads this.context rather than the parent's, so
         // context must be set before this point.
         ViewGroup content = (ViewGroup)LayoutInflater.from(parent.getContext()).inflate(2131558727, parent, false);
         Context ctx = this.context;
         Display display = ((WindowManager)ctx.getSystemService("window")).getDefaultDisplay();
         Point pt = new Point();
         display.getSize(pt);
         // Width is the display width in pixels and -1 is MATCH_PARENT height, so each step fills
         // one screen horizontally.
         RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(pt.x, -1);
         content.setLayoutParams(layoutParams);
         int defaultMode = TrainingStepEditor.DEFAULT_MODE;
         return new TrainingStepEditor(ctx, (TraningeditorFragmentV2) this.entries, this.formatter, content);
      default:
         // Every other mode inflates the history row layout.
         return new HistoryEntryHolder(LayoutInflater.from(parent.getContext()).inflate(2131558536, parent, false));
      }
   }
}
