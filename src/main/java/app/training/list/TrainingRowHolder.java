/*
 * Holds the views of one training row. They are looked up once when the row is inflated, then
 * reused through the row view's tag by TrainingListAdapter.
 */
package app.training.list;

import com.mivatec.R;

public final class TrainingRowHolder {
   /**
    * Its background is tinted for the step's category, and it is hidden for rows that are not
    * steps.
    */
   public final android.widget.TextView numberText;
   public final android.widget.TextView valueText;
   /**
    * Shown only for step rows, together with separatorView.
    */
   public final androidx.constraintlayout.widget.ConstraintLayout detailsLayout;
   public final android.widget.TextView targetText;
   /**
    * Receives elapsed time.
    */
   public final android.widget.TextView paceText;
   public final androidx.constraintlayout.widget.ConstraintLayout separatorView;
   /**
    * Receives the total time, while timeText receives the distance.
    */
   public final android.widget.TextView distanceText;
   public final android.widget.TextView timeText;
   public final android.widget.TextView durationText;
   public final android.widget.ImageView iconImage;
   /**
    * Its percent is the average or elapsed value over the target, or 0 when there is no target.
    */
   public final androidx.constraintlayout.widget.Guideline progressGuideline;
   /**
    * Hidden by display modes 2 and 3.
    */
   public final androidx.constraintlayout.widget.ConstraintLayout footerView;
   public final androidx.constraintlayout.widget.Guideline secondGuideline;
   /**
    * Colored and shown for status 2 or 3 together with barEndView; barIcon is shown only for
    * status 3.
    */
   public final android.view.View colorBar;
   public final android.view.View barEndView;
   public final android.widget.ImageView barIcon;
   public final android.widget.TextView firstSplitText;
   public final android.widget.TextView secondSplitText;
   /**
    * Visible only for step rows.
    */
   public final androidx.constraintlayout.widget.ConstraintLayout rightLayout;
   public final android.widget.TextView badgeText;
   public final android.widget.TextView labelText;

   /**
    * Each lookup's type is inferred from the field it is assigned to. A missing id leaves its
    * field null, and the adapter's first use of that field throws.
    */
   public TrainingRowHolder(android.view.View view){
      numberText = view.findViewById(R.id.numberText);
      valueText = view.findViewById(R.id.valueText);
      detailsLayout = view.findViewById(R.id.detailsLayout);
      targetText = view.findViewById(R.id.targetText);
      paceText = view.findViewById(R.id.paceText);
      separatorView = view.findViewById(R.id.separatorView);
      distanceText = view.findViewById(R.id.distanceText);
      timeText = view.findViewById(R.id.timeText);
      durationText = view.findViewById(R.id.durationText);
      iconImage = view.findViewById(R.id.iconImage);
      progressGuideline = view.findViewById(R.id.progressGuideline);
      footerView = view.findViewById(R.id.footerView);
      secondGuideline = view.findViewById(R.id.secondGuideline);
      colorBar = view.findViewById(R.id.colorBar);
      barEndView = view.findViewById(R.id.barEndView);
      barIcon = view.findViewById(R.id.barIcon);
      firstSplitText = view.findViewById(R.id.firstSplitText);
      secondSplitText = view.findViewById(R.id.secondSplitText);
      rightLayout = view.findViewById(R.id.rightLayout);
      badgeText = view.findViewById(R.id.badgeText);
      labelText = view.findViewById(R.id.labelText);
   }
}
