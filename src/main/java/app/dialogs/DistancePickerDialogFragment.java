/*
 * Edits one distance for the equipment editor with five 0 to 9 digit pickers that together form a
 * whole number from 0 to 99999 in display units. onCreate takes value, title and a field id from
 * saved state or arguments, onCreateDialog converts value to display units with UnitFormatter and
 * splits it into digits, and computeValue joins the digits and converts them back. On confirm the
 * new value is written into the host EquipmentEditorActivity's equipment field chosen by the id,
 * and the activity refreshes its views.
 */
package app.dialogs;

import app.chart.UnitFormatter;
import app.log.CrashReporter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

import com.mivatec.R;
import com.mivatec.activity.EquipmentEditorActivity;

public class DistancePickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
   /**
    * All five pickers are built in onCreateDialog; computeValue reads all of them, so it must not
    * run before the dialog exists.
    */
   public NumberPicker onesPicker = null;
   public NumberPicker tensPicker = null;
   public NumberPicker hundredsPicker = null;
   public NumberPicker thousandsPicker = null;
   public NumberPicker tenThousandsPicker = null;

   public double value;
   public String title;
   public ProgressOwner listener;
   public UnitFormatter converter;

   /**
    * A view id naming which equipment field to update; it is -1 when none was given.
    */
   public int equipmentId;

   public DistancePickerDialogFragment()
   {
   }

   public static DistancePickerDialogFragment newInstance(int equipmentId, String title, double value)
   {
      final DistancePickerDialogFragment frag = new DistancePickerDialogFragment();
      final Bundle args = new Bundle();
      args.putDouble("value", value);
      args.putString("title", title);
      args.putInt("id", equipmentId);
      frag.setArguments(args);
      return frag;
   }

   /**
    * For example, digits 0, 4, 2, 1 and 7 from the top place down give 4217 display units, which
    * fromDisplayDistance then converts to the stored value.
    */
   public double computeValue()
   {
      double onesLeft = this.onesPicker.getValue();
      double tensLeft = this.tensPicker.getValue() * 10.0d;
      double hundredsLeft = this.hundredsPicker.getValue() * 100.0d;
      double thousandsLeft = this.thousandsPicker.getValue() * 1000.0d;
      double tenThousandsLeft = this.tenThousandsPicker.getValue() * 10000.0d;

      double displayMeters = tenThousandsLeft + thousandsLeft + hundredsLeft + tensLeft + onesLeft;
      double imperialMeters = converter.fromDisplayDistance(displayMeters);
      return imperialMeters;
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
            this.listener = (ProgressOwner) getTargetFragment();
         }
         else
         {
            this.listener = (ProgressOwner) activity;
         }
      }
      catch (final ClassCastException e)
      {
         CrashReporter.report(e);
         throw new ClassCastException(activity.toString() + " must implement DistancePickerDialogListener");
      }
   }

   @Override
   public void onClick(final DialogInterface dialog, final int which)
   {
      switch (which)
      {
         // The negative button does nothing here; the AlertDialog closes itself after the click.
         case DialogInterface.BUTTON_NEGATIVE:
            break;
         case DialogInterface.BUTTON_POSITIVE:
         {
            double newValue = computeValue();
            value = newValue;
            if (listener != null)
            {
               // The listener must be an EquipmentEditorActivity for this cast; an id that matches
               // neither field changes nothing but still refreshes the views.
               EquipmentEditorActivity owner = (EquipmentEditorActivity) listener;
               if (equipmentId == R.id.equipment_editor_distance)
               {
                  owner.equipment.additional = newValue;
               }
               else if (equipmentId == R.id.equipment_editor_time)
               {
                  owner.equipment.notify = newValue;
               }
               owner.updateViews();
            }
         }
         break;
      }
   }

   @Override
   public void onCreate(final Bundle saveInstanceState)
   {
      super.onCreate(saveInstanceState);

      converter = new UnitFormatter(getActivity());

      final Bundle bundle = getArguments();

      // Saved state wins over arguments, so a recreated dialog keeps the digits the user had set.
      if (saveInstanceState != null)
      {
         value = saveInstanceState.getDouble("si_value");
         title = saveInstanceState.getString("si_title");
         equipmentId = saveInstanceState.getInt("si_id");
      }
      else if (bundle != null)
      {
         value = bundle.getDouble("value");
         title = bundle.getString("title");
         equipmentId = bundle.getInt("id");
      }
      else
      {
         // Defaults used when nothing was passed: zero, a title from a string resource, and -1 as
         // the field id.
         value = 0.0d;
         title = getString(2131951633);
         equipmentId = -1;
      }
   }

   @Override
   public Dialog onCreateDialog(final Bundle savedInstanceState)
   {
      final LayoutInflater inflater = LayoutInflater.from(getActivity());

      /* The view which holds the alert dialog */
      final View view = inflater.inflate(2131558515, null);

      this.onesPicker = (NumberPicker) view.findViewById(R.id.distance_one);
      this.onesPicker.setMinValue(0);
      this.onesPicker.setMaxValue(9);
      this.tensPicker = (NumberPicker) view.findViewById(R.id.distance_ten);
      this.tensPicker.setMinValue(0);
      this.tensPicker.setMaxValue(9);
      this.hundredsPicker = (NumberPicker) view.findViewById(R.id.distance_hundred);
      this.hundredsPicker.setMinValue(0);
      this.hundredsPicker.setMaxValue(9);
      this.thousandsPicker = (NumberPicker) view.findViewById(R.id.distance_thousand);
      this.thousandsPicker.setMinValue(0);
      this.thousandsPicker.setMaxValue(9);
      this.tenThousandsPicker = (NumberPicker) view.findViewById(R.id.distance_ten_thousand);
      this.tenThousandsPicker.setMinValue(0);
      this.tenThousandsPicker.setMaxValue(9);

      TextView unitText = (TextView) view.findViewById(R.id.distance_unit);
      // The unit label comes from the same converter, so it matches the display units the digits
      // are in.
      unitText.setText(converter.getDistanceUnit());

      double displayDistance = converter.toDisplayDistance(this.value);
      // For example, a stored value that converts to 4999.9999999 through floating-point error
      // rounds to 5000; when 5000 converts back to exactly the stored value the pickers show 5000,
      // where the truncating split below would have given 4999.
      double wholeDistance = Math.rint(displayDistance);
      // A value that came from whole display units maps back to that whole number.
      if (converter.fromDisplayDistance(wholeDistance) == this.value)
      {
         displayDistance = wholeDistance;
      }
      // Five digits hold at most 99999, so larger distances are clamped instead of losing their
      // leading digits.
      if (displayDistance > 99999)
      {
         displayDistance = 99999;
      }

      // Digits come from successive division with int truncation, so any fraction left after the
      // snap check is dropped: 12345.6 shows 1, 2, 3, 4 and 5.
      int tenThousands = (int) (displayDistance / 10000.0d);
      displayDistance -= tenThousands * 10000.0d;
      int thousands = (int) (displayDistance / 1000.0d);
      displayDistance -= thousands * 1000.0d;
      int hundreds = (int) (displayDistance / 100.0d);
      displayDistance -= hundreds * 100.0d;
      int tens = (int) (displayDistance / 10.0d);
      displayDistance -= tens * 10.0d;
      int ones = (int) (displayDistance / 1.0d);

      this.tenThousandsPicker.setValue(tenThousands);
      this.thousandsPicker.setValue(thousands);
      this.hundredsPicker.setValue(hundreds);
      this.tensPicker.setValue(tens);
      this.onesPicker.setValue(ones);

      final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      builder.setTitle(title);
      builder.setView(view);

      builder.setPositiveButton(android.R.string.yes, this);
      builder.setNegativeButton(android.R.string.no, this);

      return builder.create();
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();

      // With the listener cleared, a late positive click only updates value and leaves the
      // activity untouched.
      listener = null;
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

   @Override
   public void onSaveInstanceState(final Bundle outState)
   {
      super.onSaveInstanceState(outState);

      // Stores what the digits show now, converted back, so onCreate restores the unconfirmed
      // choice.
      double newValue = computeValue();
      outState.putDouble("si_value", newValue);
      outState.putString("si_title", title);
      outState.putInt("si_id", equipmentId);
   }
}
