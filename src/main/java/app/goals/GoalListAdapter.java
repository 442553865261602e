/*
 * Fills RecyclerView rows from a database Cursor. Each adapter shows one of three card kinds,
 * fixed by the viewType given at construction. onCreateViewHolder inflates that kind's layout,
 * wires the click listeners and stores view references in the holder. bindCursor then reads the
 * row's columns by index into those views. The owner must set context, fragment and formatter
 * before any holder is created or bound.
 */
package app.goals;

import app.zalretec.ZalretecListFragment;
import app.zalretec.ZalretecViewHolder;
import app.chart.CursorRecyclerAdapter;
import app.chart.SportType;
import app.chart.UnitFormatter;
import androidx.core.content.ContextCompat;
import app.log.CrashReporter;
import app.log.DateUtils;
import app.log.LocalDataStore;
import app.planhistory.PlanOverviewFragment;
import app.planhistory.WorkoutViewHolder;
import app.workout.model.GoalItem;
import app.workout.model.Workout;

import strings.ActionType;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatec.widget.goalview.GoalView;

import java.util.Calendar;

import org.json.JSONObject;

public final class GoalListAdapter extends CursorRecyclerAdapter {
   public Context context;
   public Fragment fragment;
   public UnitFormatter formatter;
   /**
    * Both onCreateViewHolder and bindCursor switch on this value, so all rows of one adapter share
    * a holder class, and the type argument RecyclerView passes in is ignored.
    */
   public final int viewType;

   public GoalListAdapter(int viewType) {
      this.viewType = viewType;
   }

   // 1 while today lies between the start and end dates, 2 before the start, 0 after the end, -1 on error
   public static int goalStateOf(Cursor cursor) {
      // Any exception from reading or parsing the dates lands in the catch and leaves -1. If no
      // branch matches, -1 is also returned.
      int state = -1;
      try {
         Calendar now = Calendar.getInstance();
         String startDate = cursor.getString(14);
         String endDate = cursor.getString(15);
         Calendar start = DateUtils.parseDate(startDate);
         // Both bounds are cut back to midnight. Example: on the start day at any hour, now is at
         // or after start, so the state is 1. On the end day, now is already at or after end, so
         // the end day itself counts as over and the state is 0.
         DateUtils.clearTimeOfDay(start);
         Calendar end = DateUtils.parseDate(endDate);
         DateUtils.clearTimeOfDay(end);
         if (now.compareTo(start) >= 0 && now.compareTo(end) < 0) {
            state = 1;
         } else if (now.compareTo(start) < 0) {
            state = 2;
         } else if (now.compareTo(end) >= 0) {
            state = 0;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return state;
   }

   @Override
   public final void bindCursor(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
      // Keeps 0.0 when the goal JSON fails to parse, so the detail text then shows a formatted
      // zero.
      double value = 0.0;
      switch(this.viewType) {
      case 0: {
         GoalCardViewHolder holder = (GoalCardViewHolder)viewHolder;
         holder.goalId = cursor.getLong(0);
         // Stored on the holder because GoalCardViewHolder.onLongClick picks the editor from it.
         int goalType = holder.goalType = cursor.getInt(3);
         Context context = this.context;
         TextView detailView = holder.detailView;
         TextView titleView = holder.titleView;
         ImageView iconView = holder.iconView;
         // Made visible again on every bind, since holders are reused and goal type 0 hides the
         // detail below.
         detailView.setVisibility(View.VISIBLE);
         if (goalType == 0) {
            iconView.setImageDrawable(ContextCompat.getDrawable(context, 2131231138));
            iconView.setColorFilter(ContextCompat.getColor(context, 2131100473), PorterDuff.Mode.SRC_IN);
            titleView.setText(2131952065);
            detailView.setVisibility(View.GONE);
         } else if (goalType == 8) {
            // A training (the trainings list) shows its title column and what its intervals add up to.
            titleView.setText(cursor.getString(2));
            try {
               detailView.setText(SportType.describe(context, new Workout(new JSONObject(cursor.getString(4)))));
            } catch (Exception e) {
               CrashReporter.report(e);
            }
         } else {
            // Column 4 holds the goal's JSON. GoalItem supplies both the target value and the
            // status.
            String json = cursor.getString(4);
            int goalStatus;
            try {
               GoalItem goal = new GoalItem(new JSONObject(json));
               value = goal.targetValue;
               goalStatus = goal.goalType;
            } catch (Exception e) {
               CrashReporter.report(e);
               Log.v("b", "Exception:" + e.toString());
               // On a parse failure the status falls back to 1 and the target value stays 0.0.
               goalStatus = 1;
            }

            // Reset to visible because the last branch below hides the icon.
            iconView.setVisibility(View.VISIBLE);
            // Saved for GoalCardViewHolder.onClick, which refuses statuses 3, 4 and 5 when the
            // list's sport is an indoor one.
            holder.goalStatus = goalStatus;
            int kind = ActionType.ordinal(goalStatus);
            UnitFormatter formatter = this.formatter;
            if (kind == 1) {
               iconView.setImageDrawable(ContextCompat.getDrawable(context, 2131231153));
               iconView.setColorFilter(ContextCompat.getColor(context, 2131100590), PorterDuff.Mode.SRC_IN);
               titleView.setText(2131951788);
               // The value is truncated to whole units before formatting, so 90.7 becomes 90.
               detailView.setText(UnitFormatter.formatDuration((long)value));
            } else if (kind == 2) {
               iconView.setImageDrawable(ContextCompat.getDrawable(context, 2131231150));
               iconView.setColorFilter(ContextCompat.getColor(context, 2131100594), PorterDuff.Mode.SRC_IN);
               titleView.setText(2131951780);
               detailView.setText(formatter.formatDistance(value, 2, true));
            } else if (kind == 3) {
               iconView.setImageDrawable(ContextCompat.getDrawable(context, 2131231171));
               iconView.setColorFilter(ContextCompat.getColor(context, 2131100595), PorterDuff.Mode.SRC_IN);
               titleView.setText(2131951800);
               detailView.setText(formatter.formatSpeed(value, true));
            } else if (kind == 4) {
               iconView.setImageDrawable(ContextCompat.getDrawable(context, 2131231164));
               iconView.setColorFilter(ContextCompat.getColor(context, 2131100591), PorterDuff.Mode.SRC_IN);
               titleView.setText(2131951796);
               detailView.setText(formatter.formatEnergy(value, true));
            } else {
               // INVISIBLE rather than GONE, so the icon's space in the card stays.
               iconView.setVisibility(View.INVISIBLE);
            }
         }

         return;
      }
      case 1: {
         WorkoutViewHolder holder = (WorkoutViewHolder)viewHolder;
         Context context = this.context;
         long workoutId = cursor.getLong(0);
         // Column 1 is read but not used. The columns used are 0 id, 2 workout JSON, 3 title, 14
         // and 15 dates, and 16 the completed flag.
         cursor.getString(1);
         String workoutJson = cursor.getString(2);
         String title = cursor.getString(3);
         String startDate = cursor.getString(14);
         String endDate = cursor.getString(15);
         int completed = cursor.getInt(16);
         // If the JSON fails to parse, the goal view, premium flag, value text and position keep
         // what the holder last held.
         try {
            Workout workout = new Workout(new JSONObject(workoutJson));
            SportType.applyToGoalView(context, holder.goalView, workout, 0);
            holder.hasPremium = workout.isPremium;
            holder.valueView.setText(SportType.describe(context, workout));
            holder.position = workout.sportNumber;
         } catch (Exception e) {
            CrashReporter.report(e);
         }

         // Cast to PlanOverviewFragment, so an adapter of type 1 must be given that fragment or
         // binding throws ClassCastException.
         holder.fragment = (PlanOverviewFragment)this.fragment;
         holder.payloadId = workoutId;
         holder.intervalJson = workoutJson;
         Calendar start = DateUtils.parseDate(startDate);
         // parseDate can return null. The time is then left as the holder already had it.
         if (start != null) {
            holder.startTime = start.getTimeInMillis();
         }

         Calendar end = DateUtils.parseDate(endDate);
         if (end != null) {
            holder.endTime = end.getTimeInMillis();
         }

         holder.titleView.setText(title);
         String startText = UnitFormatter.formatDate(3, holder.startTime);
         holder.subtitleView.setText(startText);
         // Unlike goalStateOf, the end time is not cut back to midnight here, so the plan counts
         // as ended only after the exact parsed end instant.
         boolean ended = LocalDataStore.getInstance().getCurrentTime() > holder.endTime;
         boolean last = cursor.isLast();
         View extraContainer = holder.extraContainer;
         // The extra section and its button show only on the cursor's last row, and only once the
         // plan has ended or its completed flag is exactly 1. workoutFragment is cleared
         // otherwise, so a reused holder does not keep it.
         if (last && (ended || completed == 1)) {
            extraContainer.setVisibility(View.VISIBLE);
            holder.workoutFragment = (PlanOverviewFragment)this.fragment;
         } else {
            extraContainer.setVisibility(View.GONE);
            holder.workoutFragment = null;
         }

         // Any completed count above 0 shows the same done icon and gray goal view, whatever the
         // state. Without completion: state 1 hides the icon, keeps the goal view in colour, marks
         // the row ready and gives it a highlighted background. State 0 shows a different icon in
         // gray. State 2 just grays the row. State -1 changes none of these views.
         int state = goalStateOf(cursor);
         View container = holder.container;
         GoalView goalView = holder.goalView;
         ImageView iconView = holder.iconView;
         if (state == 1) {
            if (completed > 0) {
               iconView.setVisibility(View.VISIBLE);
               iconView.setImageResource(2131230907);
               iconView.setColorFilter(ContextCompat.getColor(context, 2131100599));
               goalView.setGray(true);
               holder.isReady = false;
               container.setBackground(null);
            } else {
               iconView.setVisibility(View.INVISIBLE);
               goalView.setGray(false);
               holder.isReady = true;
               container.setBackground(ContextCompat.getDrawable(context, 2131231517));
            }
         } else if (goalStateOf(cursor) == 0) {
            if (completed > 0) {
               iconView.setVisibility(View.VISIBLE);
               iconView.setImageResource(2131230907);
               iconView.setColorFilter(ContextCompat.getColor(context, 2131100599));
               goalView.setGray(true);
               container.setBackground(null);
               holder.isReady = false;
            } else {
               iconView.setVisibility(View.VISIBLE);
               iconView.setImageResource(2131230906);
               iconView.setColorFilter(ContextCompat.getColor(context, 2131100606));
               goalView.setGray(true);
               container.setBackground(null);
               holder.isReady = false;
            }
         } else if (goalStateOf(cursor) == 2) {
            if (completed > 0) {
               iconView.setVisibility(View.VISIBLE);
               iconView.setImageResource(2131230907);
               iconView.setColorFilter(ContextCompat.getColor(context, 2131100599));
               goalView.setGray(true);
               container.setBackground(null);
               holder.isReady = false;
            } else {
               iconView.setVisibility(View.INVISIBLE);
               goalView.setGray(true);
               container.setBackground(null);
               holder.isReady = false;
            }
         }

         return;
      }
      default: {
         // Columns read: 0 id, 1 date in milliseconds, 3, 4, 5, 7 and 10 numbers, 13 visibility,
         // and 18 the note.
         ZalretecViewHolder holder = (ZalretecViewHolder)viewHolder;
         holder.itemId = cursor.getLong(0);
         long date = cursor.getLong(1);
         UnitFormatter formatter = this.formatter;
         String dateText = UnitFormatter.formatDateTime(3, 3, date);
         holder.dateText.setText(dateText);
         double hip = cursor.getDouble(7);
         TextView hipText = holder.hipText;
         // Zero or negative values show "---" instead of a formatted number. The same rule holds
         // for each numeric column below.
         if (hip > 0.0) {
            hipText.setText(formatter.formatWeight((float)hip, true));
         } else {
            hipText.setText("---");
         }

         double arm = cursor.getDouble(10);
         TextView armText = holder.armText;
         if (arm > 0.0) {
            // The column holds a fraction shown as a percentage. Example: 0.1234 gives "12.34 %".
            // String.format uses the default locale, so the decimal separator may be a comma.
            armText.setText(String.format("%.2f", Double.valueOf(arm * 100.0)).concat(" %"));
         } else {
            armText.setText("---");
         }

         double weight = cursor.getDouble(3);
         TextView weightText = holder.weightText;
         if (weight > 0.0) {
            weightText.setText(formatter.formatGrade(weight, true));
         } else {
            weightText.setText("---");
         }

         double chest = cursor.getDouble(4);
         TextView chestText = holder.chestText;
         if (chest > 0.0) {
            chestText.setText(formatter.formatGrade(chest, true));
         } else {
            chestText.setText("---");
         }

         double waist = cursor.getDouble(5);
         TextView waistText = holder.waistText;
         if (waist > 0.0) {
            waistText.setText(formatter.formatGrade(waist, true));
         } else {
            waistText.setText("---");
         }

         String note = cursor.getString(18);
         TextView thighText = holder.thighText;
         // A null or empty note shows a fixed string resource instead.
         if (note != null && !note.isEmpty()) {
            thighText.setText(note);
         } else {
            thighText.setText(2131952270);
         }

         int visibility = cursor.getInt(13);
         View rootLayout = holder.rootLayout;
         // Only 0 collapses the row with GONE, so it takes no space. Every other value shows it.
         if (visibility == 0) {
            rootLayout.setVisibility(View.GONE);
         } else if (visibility == 1) {
            rootLayout.setVisibility(View.VISIBLE);
         } else {
            rootLayout.setVisibility(View.VISIBLE);
         }

         return;
      }
      }
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
      switch(this.viewType) {
      case 0: {
         // attachToRoot is false because RecyclerView adds the item view itself.
         View itemView = LayoutInflater.from(parent.getContext()).inflate(2131558543, parent, false);
         GoalCardViewHolder holder = new GoalCardViewHolder(itemView);
         // Copied when the holder is created, so the adapter's fragment must already be set by
         // then.
         holder.fragment = this.fragment;
         View card = (CardView)itemView.findViewById(2131362563);
         // The holder handles both tap and long press on the card.
         card.setOnClickListener(holder);
         card.setOnLongClickListener(holder);
         holder.iconView = (ImageView)itemView.findViewById(2131362568);
         holder.titleView = (TextView)itemView.findViewById(2131362566);
         holder.detailView = (TextView)itemView.findViewById(2131362567);
         return holder;
      }
      case 1: {
         View itemView = LayoutInflater.from(parent.getContext()).inflate(2131558641, parent, false);
         WorkoutViewHolder holder = new WorkoutViewHolder(itemView);
         // Stays -1 until bindCursor stores the workout's row id.
         holder.payloadId = -1L;
         ViewGroup container = (ViewGroup)itemView.findViewById(2131362227);
         holder.container = container;
         container.setOnClickListener(holder);
         container.setOnLongClickListener(holder);
         holder.titleView = (TextView)itemView.findViewById(2131363540);
         holder.subtitleView = (TextView)itemView.findViewById(2131362260);
         holder.valueView = (TextView)itemView.findViewById(2131362342);
         holder.goalView = (GoalView)itemView.findViewById(2131363552);
         holder.iconView = (ImageView)itemView.findViewById(2131363554);
         holder.extraContainer = (ViewGroup)itemView.findViewById(2131363151);
         ((Button)itemView.findViewById(2131363150)).setOnClickListener(holder);
         return holder;
      }
      default: {
         View itemView = LayoutInflater.from(parent.getContext()).inflate(2131558445, parent, false);
         ZalretecViewHolder holder = new ZalretecViewHolder(itemView);
         holder.itemId = -1L;
         // Cast to ZalretecListFragment, so adapters of the default kind need that fragment type.
         holder.fragment = (ZalretecListFragment)this.fragment;
         ((CardView)itemView.findViewById(2131362042)).setOnClickListener(holder);
         holder.rootLayout = (ConstraintLayout)itemView.findViewById(2131362041);
         holder.dateText = (TextView)itemView.findViewById(2131362021);
         holder.hipText = (TextView)itemView.findViewById(2131362045);
         holder.armText = (TextView)itemView.findViewById(2131362020);
         holder.weightText = (TextView)itemView.findViewById(2131362043);
         holder.chestText = (TextView)itemView.findViewById(2131362025);
         holder.waistText = (TextView)itemView.findViewById(2131362023);
         holder.thighText = (TextView)itemView.findViewById(2131362027);
         return holder;
      }
      }
   }
}
