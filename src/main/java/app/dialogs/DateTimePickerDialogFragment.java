/*
 * Shows a date picker and a time picker inside a ViewAnimator, switched by two buttons, and
 * reports the chosen moment to a DateTimeSetListener. The calendar field starts at the current
 * time, seeds both pickers in onCreateDialog, and is updated by onDateChanged and onTimeChanged as
 * the user scrolls. mode mirrors the animator's child index, 0 for date and 1 for time, and each
 * switch installs matching slide animations first. The positive and negative buttons both send
 * calendar.getTimeInMillis() to the listener, with true or false, and then dismiss.
 */
package app.dialogs;

import app.log.CrashReporter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.ViewAnimator;

import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

import com.mivatec.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateTimePickerDialogFragment extends DialogFragment implements View.OnClickListener, TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener, DialogInterface.OnClickListener
{
   public ViewAnimator animator;
   public DatePicker datePicker;
   public TimePicker timePicker;
   public DateTimeSetListener listener;
   /**
    * The single source of the result; only year, month, day, hour and minute are ever changed, so
    * seconds and milliseconds stay as they were when the fragment was created.
    */
   public final Calendar calendar = Calendar.getInstance();
   /**
    * The index of the shown animator child; onClick skips all work when the tapped button's page
    * is already shown.
    */
   public int mode;

   public Button dateButton;
   public Button timeButton;

   public DateTimePickerDialogFragment()
   {
   }

   @Override
   public void onAttach(final Activity activity)
   {
      super.onAttach(activity);

      // A target fragment is preferred over the activity; a failed cast is reported to
      // CrashReporter and then rethrown.
      try
      {
         if (getTargetFragment() != null)
         {
            listener = (DateTimeSetListener) getTargetFragment();
         }
         else
         {
            listener = (DateTimeSetListener) activity;
         }
      }
      catch (final ClassCastException e)
      {
         CrashReporter.report(e);
         throw new ClassCastException(activity.toString() + " must implement IOnDateAndTimeListener");
      }
   }

   @Override
   public void onClick(final View v)
   {
      switch (v.getId())
      {
         // Going to the date page slides the new page in from the left and the old one out to the
         // right, the reverse of the time direction below.
         case R.id.btn_show_date:
            if (this.mode != 0)
            {
               this.mode = 0;
               this.dateButton.setSelected(true);
               this.timeButton.setSelected(false);
               this.animator.setInAnimation(createSlideInAnimation());
               this.animator.setOutAnimation(createSlideOutAnimation());
               // setDisplayedChild plays whichever in and out animations are installed at that
               // moment, which is why they are replaced just before it.
               this.animator.setDisplayedChild(this.mode);
            }
            break;
         case R.id.btn_show_time:
            // Going to the time page mirrors the slides: the new page enters from the right (1 to
            // 0) and the old one leaves to the left (0 to -1).
            if (this.mode != 1)
            {
               this.dateButton.setSelected(false);
               this.timeButton.setSelected(true);
               this.mode = 1;

               TranslateAnimation in = new TranslateAnimation(
                     TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                     TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                     TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                     TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
               in.setDuration(500);
               in.setInterpolator(new AccelerateInterpolator());
               this.animator.setInAnimation(in);

               TranslateAnimation out = new TranslateAnimation(
                     TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                     TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                     TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                     TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
               out.setDuration(500);
               out.setInterpolator(new AccelerateInterpolator());
               this.animator.setOutAnimation(out);

               this.animator.setDisplayedChild(this.mode);
            }

         default:
            break;
      }
   }

   @Override
   public void onCreate(final Bundle saveInstanceState)
   {
      super.onCreate(saveInstanceState);
   }

   @Override
   public Dialog onCreateDialog(final Bundle savedInstanceState)
   {
      final LayoutInflater inflater = LayoutInflater.from(getActivity());

      /* The view which holds the alert dialog */
      final View view = inflater.inflate(2131558491, null);

      // These fields are reassigned each time a dialog is created, so they point at the views of
      // the current dialog.
      this.animator = (ViewAnimator) view.findViewById(R.id.animator);
      this.datePicker = (DatePicker) view.findViewById(R.id.date_picker);
      this.timePicker = (TimePicker) view.findViewById(R.id.time_picker);
      this.dateButton = (Button) view.findViewById(R.id.btn_show_date);
      this.timeButton = (Button) view.findViewById(R.id.btn_show_time);

      this.animator.setInAnimation(createSlideInAnimation());
      this.animator.setOutAnimation(createSlideOutAnimation());

      // init also registers this fragment as the date listener, so later changes flow into
      // calendar; the month passed is zero-based, as both Calendar and DatePicker use.
      this.datePicker.init(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH), this);

      final GregorianCalendar maxCalendar = new GregorianCalendar();
      maxCalendar.set(Calendar.HOUR_OF_DAY, 23);
      maxCalendar.set(Calendar.MINUTE, 59);
      maxCalendar.set(Calendar.SECOND, 59);
      maxCalendar.set(Calendar.MILLISECOND, 999);

      // Initialize the time picker
      this.timePicker.setOnTimeChangedListener(this);
      // The 12- or 24-hour system setting affects only the display; onTimeChanged always receives
      // the hour of day from 0 to 23.
      this.timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
      this.timePicker.setCurrentHour(this.calendar.get(Calendar.HOUR_OF_DAY));
      this.timePicker.setCurrentMinute(this.calendar.get(Calendar.MINUTE));

      // Both buttons call onClick(View), which dispatches on the view id.
      this.dateButton.setOnClickListener(this);
      this.timeButton.setOnClickListener(this);

      // A new dialog always opens on the date page, child 0, with the date button marked as
      // selected.
      this.mode = 0;
      this.dateButton.setSelected(true);
      this.timeButton.setSelected(false);

      final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      final String title = getString(2131951751) + " " + getString(2131952367);
      builder.setTitle(title);
      builder.setView(view);

      // Both buttons are handled by onClick(DialogInterface, int).
      builder.setPositiveButton(android.R.string.yes, this);
      builder.setNegativeButton(android.R.string.no, this);

      return builder.create();
   }

   /*
    * The date has changed
    */
   @Override
   public void onDateChanged(final DatePicker datePicker, final int year, final int month, final int day)
   {
      // Calendar.DATE is the day of the month; the month arrives zero-based from DatePicker.
      this.calendar.set(Calendar.YEAR, year);
      this.calendar.set(Calendar.MONTH, month);
      this.calendar.set(Calendar.DATE, day);
   }

   @Override
   public void onDestroyView()
   {
      // With a retained instance, clearing the dismiss message keeps the teardown of the old
      // dialog from dismissing the fragment that survives recreation.
      if (getDialog() != null && getRetainInstance())
      {
         getDialog().setDismissMessage(null);
      }

      super.onDestroyView();
   }

   @Override
   public void onResume()
   {
      super.onResume();
   }

   /*
    * (non-Javadoc)
    * @see android.widget.TimePicker.OnTimeChangedListener#onTimeChanged(android.widget .TimePicker, int, int)
    */
   @Override
   public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute)
   {
      // Only the hour and minute change here, leaving the date part set by onDateChanged
      // untouched.
      this.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
      this.calendar.set(Calendar.MINUTE, minute);
   }

   /**
    * Slides a view in from one of its own widths to the left into place over 500 ms, speeding up
    * as it goes.
    */
   public static TranslateAnimation createSlideInAnimation()
   {
      TranslateAnimation inAnimation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

      inAnimation.setDuration(500);
      inAnimation.setInterpolator(new AccelerateInterpolator());
      return inAnimation;
   }

   /**
    * Slides a view from its place to one of its own widths to the right over 500 ms.
    */
   public static TranslateAnimation createSlideOutAnimation()
   {
      TranslateAnimation outAnimation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

      outAnimation.setDuration(500);
      outAnimation.setInterpolator(new AccelerateInterpolator());
      return outAnimation;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      // Both branches send the calendar's current millis; the flag tells the listener whether the
      // time was confirmed, and any other button does nothing.
      switch (which)
      {
         case DialogInterface.BUTTON_POSITIVE:
         {
            this.listener.onDateTimeSet(this.calendar.getTimeInMillis(), true);
            dismiss();
         }
         break;
         case DialogInterface.BUTTON_NEGATIVE:
         {
            this.listener.onDateTimeSet(this.calendar.getTimeInMillis(), false);
            dismiss();
         }
         break;
      }
   }
}
