/*
 * Feeds a ListView in one of two modes, fixed by the constructor used. One mode shows training
 * record rows with goal, progress and split details; the other shows monitor options as a label
 * with a color swatch. Both modes reuse convertView through a holder stored in its tag. data holds
 * a UnitFormatter for records and the MonitorOption array for options, and mResourceId is a
 * display mode for records but a row layout for options. getView writes most row views on each
 * call, and any view it skips keeps what the previous item set.
 */
package app.training.list;

import com.mivatec.R;

import app.chart.SportType;
import app.chart.UnitFormatter;
import androidx.core.content.ContextCompat;
import app.ralrazo.dialog.MonitorOption;
import stats.TrainingRecord;
import strings.ActionType;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public final class TrainingListAdapter extends ArrayAdapter {
   /**
    * Cast to Activity to get the layout inflater; both constructors take a FragmentActivity, so
    * the cast holds.
    */
   public final Context mContext;
   /**
    * Display mode for training rows, or the row layout id for monitor options.
    */
   public final int mResourceId;
   /**
    * A UnitFormatter or a MonitorOption array, depending on mode; getView casts it by mode.
    */
   public final Object data;
   public final int mode; // 0 = training rows, otherwise monitor options

   @Override public final View getView(int position,View view,ViewGroup parent) {
      switch (mode) {
         case 0: {
            final ListView listView = (ListView) parent;
            Context context = mContext;
            // A row is inflated only when no view is offered for reuse. A reused view must carry a
            // TrainingRowHolder tag, which holds as long as only this mode feeds the list.
            TrainingRowHolder holder; if(view == null){ LayoutInflater inflater = ((Activity) context).getLayoutInflater(); view = inflater.inflate(R.layout.main_list_row, parent, false); holder = new TrainingRowHolder( view ); view.setTag( holder ); }else{ holder = (TrainingRowHolder) view.getTag(); }
            final TrainingRecord item = (TrainingRecord) this.getItem(position);
            // A null item returns the row with its previous contents.
            if(item != null){
               holder.numberText.setText( String.valueOf( item.number ) );
               UnitFormatter formatter = (UnitFormatter) this.data;
               // Step rows show the goal as text and reveal the details and separator. Other rows
               // show their distance and hide both.
               if(item.isStep){
                  if(item.kind == 2){
                     // goalType 2 formats goalValue as a distance with 2 decimals, under the
                     // gdistance label.
                     StringBuilder gtimeText = new StringBuilder().append( context.getString( R.string.gdistance ) ); gtimeText.append( " " ); gtimeText.append( formatter.formatDistance( (double) item.goalValue, 2, true ) ); holder.valueText.setText( gtimeText.toString() );
                  }else if(item.kind == 1){
                     // kind 1 formats goalValue as a duration under the gtime label, dropping any
                     // fraction. Any other kind leaves valueText as the reused row had it.
                     final StringBuilder gtimeText = new StringBuilder().append( context.getString( R.string.gtime ) ); gtimeText.append( " " ); long v = (long) item.goalValue; gtimeText.append( UnitFormatter.formatDuration( v ) ); holder.valueText.setText( gtimeText.toString() );
                  }
                  holder.detailsLayout.setVisibility( View.VISIBLE );
                  holder.separatorView.setVisibility( View.VISIBLE );
               }else{
                  holder.valueText.setText( formatter.formatDistance( (double) item.distance, 2, true ) );
                  holder.detailsLayout.setVisibility( View.GONE );
                  holder.separatorView.setVisibility( View.GONE );
               }
               // status 1 sets every value to not_available, empties durationText, puts the
               // progress guideline at 0 and hides the icon and all bar views.
               final int mType = item.status;
               int displayMode = this.mResourceId;
               if(mType == 1){
                  holder.targetText.setText( R.string.not_available ); holder.paceText.setText( R.string.not_available ); holder.distanceText.setText( R.string.not_available ); holder.timeText.setText( R.string.not_available ); holder.durationText.setText( R.string.empty ); holder.progressGuideline.setGuidelinePercent( 0.0F ); holder.firstSplitText.setText( R.string.not_available ); holder.secondSplitText.setText( R.string.not_available ); holder.iconImage.setVisibility( View.GONE ); holder.colorBar.setVisibility( View.INVISIBLE ); holder.barEndView.setVisibility( View.INVISIBLE ); holder.barIcon.setVisibility( View.INVISIBLE );
               }else{
                  // Remaining distance is clamped at 0: a distance of 5.0 with 6.2 covered shows 0
                  // instead of -1.2.
                  double dist = item.distance - item.coveredDistance;
                  holder.targetText.setText( formatter.formatDistance( dist < 0.0D ? 0.0D : dist, 2, true ) );
                  holder.paceText.setText( UnitFormatter.formatDuration( item.getElapsedTime() ) );
                  // timeText receives the distance and distanceText the total time.
                  holder.timeText.setText( formatter.formatDistance( item.distance, 2, true ) );
                  holder.distanceText.setText( UnitFormatter.formatDuration( item.totalTime ) );
                  int status = item.status;
                  // status 3 shows the bar in trainingRed with its end view and icon. status 2
                  // shows it in trainingBlue without the icon. Any other status hides all three.
                  if(status == 3){ holder.colorBar.setBackgroundColor( ContextCompat.getColor( context, R.color.trainingRed ) ); holder.colorBar.setVisibility( View.VISIBLE ); holder.barEndView.setVisibility( View.VISIBLE ); holder.barIcon.setVisibility( View.VISIBLE ); }else if(status == 2){ holder.colorBar.setBackgroundColor( ContextCompat.getColor( context, R.color.trainingBlue ) ); holder.colorBar.setVisibility( View.VISIBLE ); holder.barEndView.setVisibility( View.VISIBLE ); holder.barIcon.setVisibility( View.INVISIBLE ); }else{ holder.colorBar.setVisibility( View.INVISIBLE ); holder.barEndView.setVisibility( View.INVISIBLE ); holder.barIcon.setVisibility( View.INVISIBLE ); }
                  // The display mode is the constructor's resourceId passed through
                  // ActionType.ordinal. Mapped 0 shows average speed and mapped 1 average pace.
                  // Mapped 2 shows elapsed time and mapped 3 total time.
                  switch (ActionType.ordinal( displayMode )) {
                     // Guideline percents are fractions of targetValue, or 0 when there is no
                     // target. An average of 8.0 against a target of 10.0 puts progress at 0.8,
                     // and values past the target give more than 1. reached takes precedence over
                     // missed.
                     case 0: holder.durationText.setText( formatter.formatSpeed( item.getAverageValue(), true ) ); holder.progressGuideline.setGuidelinePercent( (float) (item.targetValue > 0.0D ? item.getAverageValue() / item.targetValue : 0.0D) ); holder.secondGuideline.setGuidelinePercent( (float) (item.targetValue > 0.0D ? item.markerValue / item.targetValue : 0.0D) ); if(item.reached){ holder.iconImage.setVisibility( View.VISIBLE ); holder.iconImage.setImageDrawable( ContextCompat.getDrawable( context, R.drawable.ic_done_24 ) ); }else if(item.missed){ holder.iconImage.setVisibility( View.VISIBLE ); holder.iconImage.setImageDrawable( ContextCompat.getDrawable( context, R.drawable.ic_close_24 ) ); }else{ holder.iconImage.setVisibility( View.GONE ); } break;
                     case 1: holder.durationText.setText( formatter.formatPace( item.getAverageValue(), true ) ); holder.progressGuideline.setGuidelinePercent( (float) (item.targetValue > 0.0D ? item.getAverageValue() / item.targetValue : 0.0D) ); holder.secondGuideline.setGuidelinePercent( (float) (item.targetValue > 0.0D ? item.markerValue / item.targetValue : 0.0D) ); if(item.reached){ holder.iconImage.setVisibility( View.VISIBLE ); holder.iconImage.setImageDrawable( ContextCompat.getDrawable( context, R.drawable.ic_done_24 ) ); }else if(item.missed){ holder.iconImage.setVisibility( View.VISIBLE ); holder.iconImage.setImageDrawable( ContextCompat.getDrawable( context, R.drawable.ic_close_24 ) ); }else{ holder.iconImage.setVisibility( View.GONE ); } break;
                     // Progress is elapsed time over targetTime, so 600 of 1200 gives 0.5. Modes 2
                     // and 3 hide footerView, while modes 0 and 1 leave it as the reused row had
                     // it.
                     case 2: holder.durationText.setText( UnitFormatter.formatDuration( item.getElapsedTime() ) ); holder.footerView.setVisibility( View.GONE ); holder.progressGuideline.setGuidelinePercent( (float) (item.targetTime > 0.0D ? item.getElapsedTime() / item.targetTime : 0.0D) ); if(item.reached){ holder.iconImage.setVisibility( View.VISIBLE ); holder.iconImage.setImageDrawable( ContextCompat.getDrawable( context, R.drawable.ic_done_24 ) ); }else if(item.missed){ holder.iconImage.setVisibility( View.VISIBLE ); holder.iconImage.setImageDrawable( ContextCompat.getDrawable( context, R.drawable.ic_close_24 ) ); }else{ holder.iconImage.setVisibility( View.GONE ); } break;
                     // Shows total time, but still measures progress from elapsed time.
                     case 3: holder.durationText.setText( UnitFormatter.formatDuration( item.totalTime ) ); holder.footerView.setVisibility( View.GONE ); holder.progressGuideline.setGuidelinePercent( (float) (item.targetTime > 0.0D ? item.getElapsedTime() / item.targetTime : 0.0D) ); if(item.reached){ holder.iconImage.setVisibility( View.VISIBLE ); holder.iconImage.setImageDrawable( ContextCompat.getDrawable( context, R.drawable.ic_done_24 ) ); }else if(item.missed){ holder.iconImage.setVisibility( View.VISIBLE ); holder.iconImage.setImageDrawable( ContextCompat.getDrawable( context, R.drawable.ic_close_24 ) ); }else{ holder.iconImage.setVisibility( View.GONE ); } break;
                     default: break;
                  }
                  // Splits are written only when status is not 1; status 1 set them to
                  // not_available above.
                  holder.firstSplitText.setText( formatter.formatAltitude( item.firstSplit, true, true ) ); holder.secondSplitText.setText( formatter.formatAltitude( item.secondSplit, true, true ) );
               }
               // The badge color and label depend on specialType, then category, then targetMode
               // or stepType. Most unmatched cases fall back to one shared color with
               // not_available. specialType 1 with a category other than 1 or 2 sets neither, so
               // the reused row's badge stays.
               if(item.isStep){
                  holder.numberText.setVisibility( View.VISIBLE );
                  if(item.specialType == 1){
                     if(item.category == 1){
                        // targetMode 1 gives zones 1 to 3 their own label and color.
                        if(item.targetMode == 1){
                           if(item.zone == 1){ holder.numberText.getBackground().setTint( ContextCompat.getColor( context, R.color.trainingGreen ) ); holder.labelText.setText( R.string.zone1 ); }else if(item.zone == 2){ holder.numberText.getBackground().setTint( ContextCompat.getColor( context, 2131100604 ) ); holder.labelText.setText( R.string.zone2 ); }else if(item.zone == 3){ holder.numberText.getBackground().setTint( ContextCompat.getColor( context, R.color.trainingOrange ) ); holder.labelText.setText( R.string.zone3 ); }else{ holder.numberText.getBackground().setTint( ContextCompat.getColor( context, 2131100598 ) ); holder.labelText.setText( R.string.not_available ); }
                        }else if(item.targetMode == 2){
                           holder.numberText.getBackground().setTint( ContextCompat.getColor( context, 2131100600 ) );
                           // targetMode 2 builds a "stepsize: min - max unit" label from rangeMin
                           // and rangeMax. It uses pace when the raw displayMode, not its ordinal
                           // mapping, equals 2, and speed otherwise. With sportId below 0, only
                           // the prefix is shown.
                           String stepLabel = context.getString( R.string.dialog_stepsize ) + ": ";
                           if(item.sportId >= 0){
                              StringBuilder label2;
                              if(displayMode == 2){ label2 = ActionType.builder( stepLabel ); label2.append( formatter.formatPace( item.rangeMin, false ) ); label2.append( " - " ); label2.append( formatter.formatPace( item.rangeMax, false ) ); label2.append( " " ); label2.append( formatter.getPaceUnit() ); }else{ label2 = ActionType.builder( stepLabel ); label2.append( formatter.formatSpeed( item.rangeMin, false ) ); label2.append( " - " ); label2.append( formatter.formatSpeed( item.rangeMax, false ) ); label2.append( " " ); label2.append( formatter.getSpeedUnit() ); }
                              stepLabel = label2.toString();
                           }
                           holder.labelText.setText( stepLabel );
                        }else{
                           holder.numberText.getBackground().setTint( ContextCompat.getColor( context, 2131100598 ) ); holder.labelText.setText( R.string.not_available );
                        }
                     }else if(item.category == 2){
                        // category 2 maps stepType 1 to 5 to warmup, general, cooldown, set
                        // editing and generic training, each with its own color.
                        if(item.stepType == 1){ holder.numberText.getBackground().setTint( ContextCompat.getColor( context, 2131100600 ) ); holder.labelText.setText( R.string.training_step_type_warmup ); }else if(item.stepType == 2){ holder.numberText.getBackground().setTint( ContextCompat.getColor( context, R.color.trainingGreen ) ); holder.labelText.setText( R.string.general ); }else if(item.stepType == 3){ holder.numberText.getBackground().setTint( ContextCompat.getColor( context, 2131100604 ) ); holder.labelText.setText( R.string.training_step_type_cooldown ); }else if(item.stepType == 4){ holder.numberText.getBackground().setTint( ContextCompat.getColor( context, R.color.trainingOrange ) ); holder.labelText.setText( R.string.training_set_editing ); }else if(item.stepType == 5){ holder.numberText.getBackground().setTint( ContextCompat.getColor( context, R.color.trainingViolet ) ); holder.labelText.setText( R.string.training_step_type_generic_training ); }else{ holder.numberText.getBackground().setTint( ContextCompat.getColor( context, 2131100598 ) ); holder.labelText.setText( R.string.not_available ); }
                     }
                  }else if(item.specialType == 2){
                     holder.numberText.getBackground().setTint( ContextCompat.getColor( context, 2131100602 ) ); holder.labelText.setText( R.string.training_free );
                  }else if(item.specialType == 3){
                     holder.numberText.getBackground().setTint( ContextCompat.getColor( context, 2131100602 ) ); holder.labelText.setText( R.string.challenge_competition );
                  }else{
                     holder.numberText.getBackground().setTint( ContextCompat.getColor( context, 2131100598 ) ); holder.labelText.setText( R.string.not_available );
                  }
                  holder.rightLayout.setVisibility( View.VISIBLE );
                  // A sportId of 0 or more shows SportType's sportCount. Otherwise the badge is
                  // INVISIBLE, so it still keeps its space.
                  if(item.sportId >= 0){
                     holder.badgeText.setText( SportType.fromId( item.sportId ).sportCount ); holder.badgeText.setVisibility( View.VISIBLE );
                  }else{
                     holder.badgeText.setVisibility( View.INVISIBLE );
                  }
               }else{
                  // Non-step rows hide the number and right layout, and tint the number background
                  // with placeholderColor.
                  holder.numberText.setVisibility( View.GONE ); holder.numberText.getBackground().setTint( ContextCompat.getColor( context, R.color.placeholderColor ) ); holder.rightLayout.setVisibility( View.GONE );
               }
            }
            return view;
         }
         // Monitor option rows inflate mResourceId and look up the label and swatch by numeric
         // ids.
         default: {
            View itemView;
            ColorGroupHolder holder;
            if(view == null){
               itemView = ((Activity) this.mContext).getLayoutInflater().inflate( this.mResourceId, parent, false ); holder = new ColorGroupHolder(); holder.label = (TextView) itemView.findViewById( 2131363570 ); holder.colorView = itemView.findViewById( 2131363571 ); itemView.setTag( holder );
            }else{
               holder = (ColorGroupHolder) view.getTag(); itemView = view;
            }
            MonitorOption[] options = (MonitorOption[]) this.data;
            // A position past the array end, or a null option, leaves the reused row unchanged.
            // option.color goes straight to setColor as a color value, not as a resource id.
            if( position < options.length ){ MonitorOption option = options[position]; if( option != null ){ holder.label.setText( option.label ); Drawable background = holder.colorView.getBackground(); if( background instanceof GradientDrawable ){ ((GradientDrawable) background).setColor( option.color ); } } }
            return itemView;
         }
      }
   }
   /*Konstruktor für TrainingListAdapter*/
   public TrainingListAdapter(FragmentActivity context,ArrayList<TrainingRecord> arraylist,int resourceId){
      // The adapter's item layout is fixed to main_list_row, and resourceId is kept as the display
      // mode instead.
      super( context, R.layout.main_list_row, arraylist ); this.mode = 0; this.mContext = context; this.data = new UnitFormatter( context ); context.getSharedPreferences( android.preference.PreferenceManager.getDefaultSharedPreferencesName( context ), Context.MODE_PRIVATE ); this.mResourceId = resourceId;
   }
   /*Konstruktor für die Monitor-Optionen*/
   public TrainingListAdapter(FragmentActivity context,MonitorOption[] options){
      // options serve both as the ArrayAdapter's items and as data, and getView reads data.
      super( context, R.layout.monitor_list_item, options ); this.mode = 1; this.mContext = context; this.data = options; this.mResourceId = R.layout.monitor_list_item;
   }
}
