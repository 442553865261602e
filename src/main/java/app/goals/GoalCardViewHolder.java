package app.goals;

import androidx.recyclerview.widget.RecyclerView;
import app.billing2.AppRepository;
import app.chart.SportType;
import androidx.core.content.ContextCompat;
import core.AppContext;
import core.AppContext2;
import com.google.android.material.snackbar.Snackbar;
import app.registry.RegistryComponent;
import app.task.DataLoadTask;
import app.ui.ActivityListFragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mivatec.activity.GoalSelectActivity;
import com.mivatec.activity.GoaleditorActivity;
import com.mivatec.activity.MainActivity;
import com.mivatec.presentation.ui.activity.ralrazo.RalraZoActivity;

public final class GoalCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
   /** The goals list or the trainings list (MatDbListFragment) that shows the card. */
   public Fragment fragment;
   public long goalId;
   public int goalStatus;
   public int goalType;
   public ImageView iconView;
   public TextView titleView;
   public TextView detailView;

   @Override
   public final void onClick(View view) {
      Fragment fragment = this.fragment;
      if (fragment != null) {
         long goalId = this.goalId;
         int goalStatus = this.goalStatus;
         // When the goals list's sport is an indoor one, goals with status 3, 4 or 5 are refused
         // with a message bar instead of being selected; the trainings list has no sport.
         int sport = fragment instanceof ActivityListFragment ? ((ActivityListFragment) fragment).mode : 0;
         if (SportType.getInstance(sport).sportOrder == 1 && (goalStatus == 3 || goalStatus == 5 || goalStatus == 4)) {
            FragmentActivity activity = fragment.getActivity();
            // The message bar is shown only when the host is a GoalSelectActivity, so any other
            // host ignores the click silently.
            if (activity instanceof GoalSelectActivity) {
               GoalSelectActivity selectActivity = (GoalSelectActivity)activity;
               Snackbar messageBar = Snackbar.make(selectActivity.findViewById(2131362548), 2131951840, Snackbar.LENGTH_LONG);
               int color = ContextCompat.getColor(selectActivity, 2131100608);
               View barView = messageBar.getView();
               barView.setBackgroundColor(color);
               ((TextView)barView.findViewById(2131363389)).setTextColor(ContextCompat.getColor(selectActivity, 2131100625));
               messageBar.show();
            }
         } else {
            // The goal id is handed to a background load task before MainActivity is opened, so
            // the load starts before this screen finishes.
            DataLoadTask task = new DataLoadTask(AppContext2.getInstance(), AppContext.getInstance(), new RegistryComponent(1), AppRepository.getInstance(fragment.getContext()), goalId, 2);
            task.start();
            Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
            // An existing MainActivity is brought forward with the activities above it cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fragment.startActivity(intent);
            fragment.getActivity().finish();
         }
      }

   }

   @Override
   public final boolean onLongClick(View view) {
      Fragment fragment = this.fragment;
      if (fragment != null) {
         int goalType = this.goalType;
         // Only goal types 4, 5, 6, 7 and 9 open the goal editor on long press, and trainings (type 8)
         // the training editor, which edits or deletes the one of the GoalId extra.
         if (goalType == 9 || goalType == 5 || goalType == 4 || goalType == 7 || goalType == 6 || goalType == 8) {
            Intent intent = new Intent(fragment.getActivity(), goalType == 8 ? RalraZoActivity.class : GoaleditorActivity.class);
            intent.putExtra("GoalId", this.goalId);
            fragment.startActivity(intent);
         }
      }

      // Returns true even when nothing opened, so a long press never falls through to a click.
      return true;
   }

   public GoalCardViewHolder(View view) {
      super(view);
   }
}
