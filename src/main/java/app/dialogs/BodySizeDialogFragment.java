/*
 * Lets the user pick one body value with number pickers and hands the result to an editor fragment
 * through updateValue. The int type selects the layout, the picker ranges and the conversion: 0
 * and 5 use a whole picker plus a tenths picker, 2 to 4 use one whole-number picker converted with
 * toCmOrInches, and 1 builds no picker view. onCreate fixes value and type from saved state or
 * arguments, onCreateDialog turns value into picker positions, and computeValue turns the pickers
 * back into a stored value for onClick and onSaveInstanceState. Because computeValue reads the
 * pickers, it must run only after onCreateDialog has built them for the current type.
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
import com.mivatec.fragments.zalretec.ZalretecEditorFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class BodySizeDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
   /**
    * Both pickers are created in onCreateDialog, and decimalPicker only for types 0 and 5;
    * computeValue reads them directly, so they must be set before it runs.
    */
   public NumberPicker valuePicker = null;
   public NumberPicker decimalPicker = null;
   public TextView valueLabel;

   /**
    * The stored value in the units computeValue produces; -1.0 is the placeholder used when
    * nothing was passed in, and it is also what the neutral button reports.
    */
   public double value;
   /**
    * Selects the layout, ranges and conversion; onCreate keeps it within 0 to 5.
    */
   public int type;
   public UnitFormatter converter;
   /**
    * Receives updateValue calls; it is set in onAttach and cleared in onDestroy, so clicks that
    * arrive later are ignored.
    */
   public ZalretecEditorFragment editor;

   public BodySizeDialogFragment()
   {
   }

   @Override
   public void onAttach(Activity activity)
   {
      super.onAttach(activity);

      // A target fragment, when set, wins over the host activity; a failed cast is reported to
      // CrashReporter and rethrown with a message naming the activity.
      try
      {
         if (getTargetFragment() != null)
         {
            editor = (ZalretecEditorFragment) getTargetFragment();
         }
         else
         {
            editor = (ZalretecEditorFragment) (Object) activity;
         }
      }
      catch (final ClassCastException e)
      {
         CrashReporter.report(e);
         throw new ClassCastException(activity.toString() + " must implement mBodySizeDialogCallback");
      }
   }

   @Override
   public void onClick(final DialogInterface dialog, final int which)
   {
      // Positive sends the picked value with its type, neutral sends -1.0 and negative sends
      // nothing; each path checks editor first because onDestroy clears it.
      if (which == DialogInterface.BUTTON_POSITIVE)
      {
         if (editor != null)
         {
            final double newValue = computeValue();
            editor.updateValue(newValue, type);
         }
      }
      else if (which == DialogInterface.BUTTON_NEUTRAL && editor != null)
      {
         editor.updateValue(-1.0d, type);
      }
   }

   @Override
   public void onCreate(final Bundle saveInstanceState)
   {
      super.onCreate(saveInstanceState);

      converter = new UnitFormatter(getActivity());

      final Bundle bundle = getArguments();

      // Saved state takes priority over arguments, so a recreated dialog shows what the pickers
      // held when it was saved rather than the original value.
      if (saveInstanceState != null)
      {
         value = saveInstanceState.getDouble("si_value", -1.0d);
         type = saveInstanceState.getInt("si_type", 0);
      }
      else if (bundle != null)
      {
         value = bundle.getDouble("value");

         // Maps 1 to 5 onto themselves and any other code, including a missing key that reads as
         // 0, to 0.
         switch (bundle.getInt("type"))
         {
            default:
            case 0:
               type = 0;
               break;
            case 1:
               type = 1;
               break;
            case 2:
               type = 2;
               break;
            case 3:
               type = 3;
               break;
            case 4:
               type = 4;
               break;
            case 5:
               type = 5;
               break;
         }
      }
      else
      {
         // With neither arguments nor saved state the dialog opens as a type 0 picker with the
         // -1.0 placeholder.
         value = -1.0d;
         type = 0;
      }
   }

   @Override
   public Dialog onCreateDialog(final Bundle savedInstanceState)
   {
      final LayoutInflater inflater = LayoutInflater.from(getActivity());

      int tempValue;
      int decimalValue;
      String title = null;

      /* The view which holds the alert dialog */
      View view = null;

      switch (type)
      {
         case 0:
            // Body weight with one decimal
            view = inflater.inflate(2131558443, null);
            // The stored value goes through toPounds for display and comes back through
            // toKilograms in computeValue.
            double displayWeight = converter.toPounds(this.value);
            // A converted value that is not positive starts the pickers at 60 and 0.
            if (displayWeight > 0)
            {
               // The weight is rounded to tenths before it is split, so the digit stays within
               // the decimal picker's 0..9 range.
               final long weightTenths = Math.round(displayWeight * 10.0d);
               // For example, 165.96 gives round(1659.6) = 1660, so the pickers show 166 and 0
               // instead of 165 with a tenths digit of 10.
               tempValue = (int) (weightTenths / 10);
               decimalValue = (int) (weightTenths % 10);
            }
            else
            {
               displayWeight = 60;
               tempValue = (int) displayWeight;
               decimalValue = 0;
            }
            valuePicker = (NumberPicker) view.findViewById(R.id.body_weight_value);
            valuePicker.setMinValue(0);
            // The upper bound is 200 run through the same toPounds conversion and rounded to an
            // int.
            valuePicker.setMaxValue((int) Math.round(converter.toPounds(200.0)));
            valuePicker.setValue(tempValue);

            decimalPicker = (NumberPicker) view.findViewById(R.id.body_weight_decimal);
            decimalPicker.setMinValue(0);
            decimalPicker.setMaxValue(9);
            decimalPicker.setValue(decimalValue);

            /* Set the decimal separator */
            valueLabel = (TextView) view.findViewById(R.id.body_weight_unit);

            // A DecimalFormat built without a pattern uses the default locale, so the label shows
            // that locale's separator, so 72 and 5 read as 72.5 or 72,5.
            final DecimalFormat df = new DecimalFormat();
            final DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            final char separator = dfs.getDecimalSeparator();
            this.valueLabel.setText(Character.toString(separator));

            title = getString(2131952461);
            break;
         case 2:
            view = inflater.inflate(2131558442, null);
            valuePicker = (NumberPicker) view.findViewById(R.id.body_weight_value);
            // The range 0.4 to 2.0 and the fallback 0.7 all go through toCmOrInches and are
            // rounded, so the picker steps in whole units of whatever that conversion returns.
            valuePicker.setMinValue((int) Math.round(converter.toCmOrInches(0.4)));
            valuePicker.setMaxValue((int) Math.round(converter.toCmOrInches(2.0)));
            if (value > 0.0d)
            {
               valuePicker.setValue((int) Math.round(converter.toCmOrInches(this.value)));
            }
            else
            {
               valuePicker.setValue((int) Math.round(converter.toCmOrInches(0.7)));
            }

            title = getString(2131952442);
            break;
         case 3:
            view = inflater.inflate(2131558442, null);
            valuePicker = (NumberPicker) view.findViewById(R.id.body_weight_value);
            // The same single picker as type 2, but with a range of 0.2 to 0.6 and a fallback of
            // 0.4.
            valuePicker.setMinValue((int) Math.round(converter.toCmOrInches(0.2)));
            valuePicker.setMaxValue((int) Math.round(converter.toCmOrInches(0.6)));
            if (value > 0.0d)
            {
               valuePicker.setValue((int) Math.round(converter.toCmOrInches(this.value)));
            }
            else
            {
               valuePicker.setValue((int) Math.round(converter.toCmOrInches(0.4)));
            }

            title = getString(2131952037);
            break;
         case 4:
            // The ranges and fallback are identical to type 2; only the title differs.
            view = inflater.inflate(2131558442, null);
            valuePicker = (NumberPicker) view.findViewById(R.id.body_weight_value);
            valuePicker.setMinValue((int) Math.round(converter.toCmOrInches(0.4)));
            valuePicker.setMaxValue((int) Math.round(converter.toCmOrInches(2.0)));
            if (value > 0.0d)
            {
               valuePicker.setValue((int) Math.round(converter.toCmOrInches(this.value)));
            }
            else
            {
               valuePicker.setValue((int) Math.round(converter.toCmOrInches(0.7)));
            }

            title = getString(2131951942);
            break;
         // With view and title left null the dialog shows only its buttons, and computeValue
         // returns 0.0 for this type without reading any picker.
         case 1:
            // No view and no title for this type
            break;
         case 5:
            // Body fat in percent with one decimal
            view = inflater.inflate(2131558443, null);
            // The stored fraction is shown as a percent. For example, 0.184 gives 18 and 4, and
            // 0.1996 gives 20 and 0.
            double displayValue = this.value * 100.0d;
            if (displayValue > 0)
            {
               final long percentTenths = Math.round(displayValue * 10.0d);
               tempValue = (int) (percentTenths / 10);
               decimalValue = (int) (percentTenths % 10);
            }
            else
            {
               // A value that is not positive, including the -1.0 placeholder which becomes -100,
               // starts the pickers at 20 and 0.
               displayValue = 20;
               tempValue = (int) displayValue;
               decimalValue = 0;
            }

            valuePicker = (NumberPicker) view.findViewById(R.id.body_weight_value);
            valuePicker.setMinValue(0);
            // The whole part runs from 0 to 100 with a tenths digit from 0 to 9, so 100.9 can be
            // picked, which computeValue turns into 1.009.
            valuePicker.setMaxValue(100);
            valuePicker.setValue(tempValue);

            decimalPicker = (NumberPicker) view.findViewById(R.id.body_weight_decimal);
            decimalPicker.setMinValue(0);
            decimalPicker.setMaxValue(9);
            decimalPicker.setValue(decimalValue);

            /* Set the decimal separator */
            valueLabel = (TextView) view.findViewById(R.id.body_weight_unit);

            final DecimalFormat df1 = new DecimalFormat();
            final DecimalFormatSymbols dfs1 = df1.getDecimalFormatSymbols();
            final char separator1 = dfs1.getDecimalSeparator();
            this.valueLabel.setText(Character.toString(separator1));

            title = getString(2131951635);
            break;
         // Leaves both pickers null; computeValue has no case for such a type and returns 0.0
         // without reading them.
         default:
            view = inflater.inflate(2131558443, null);
            valuePicker = null;
            decimalPicker = null;
            break;
      }

      final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      builder.setTitle(title);
      builder.setView(view);

      // All three buttons route to this fragment's onClick, which tells them apart by the which
      // code.
      builder.setPositiveButton(android.R.string.yes, this);
      builder.setNegativeButton(android.R.string.no, this);

      // Neutral button reports -1 as value
      builder.setNeutralButton(2131951753, this);

      return builder.create();
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();

      // Dropping the reference makes any click that arrives after destruction do nothing.
      editor = null;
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
      // Saves the pickers' current reading rather than the value passed in, so onCreate restores
      // the user's unconfirmed choice.
      final double imperialPounds = computeValue();
      outState.putDouble("si_value", imperialPounds);
      outState.putInt("si_type", type);
   }

   /**
    * Reverses the mapping that onCreateDialog applied for the current type, and returns 0.0 for
    * type 1 or any type that has no case here.
    */
   public double computeValue()
   {
      double returnValue = 0.0;
      switch (type)
      {
         case 0:
            // For example, pickers at 72 and 5 give 72.5, which toKilograms converts for storage.
            final double poundsLeft = valuePicker.getValue();
            final double poundsRight = decimalPicker.getValue() * 0.1d;
            final double imperialPounds = poundsLeft + poundsRight;
            returnValue = converter.toKilograms(imperialPounds);
            break;
         case 2:
         case 3:
         case 4:
            // For example, 70 with unit setting 0 gives 0.7, and 28 with any other setting gives
            // 28 / 39.3701, about 0.711.
            final double measureValue = valuePicker.getValue();
            // The unit setting is read through a key held in a string resource; Integer.parseInt
            // throws if the stored setting is not numeric.
            final String unitKey = converter.context.getResources().getString(2131952900);
            // Unit setting "0" means centimetres, anything else inches
            returnValue = Integer.parseInt(converter.preferences.getString(unitKey, "0")) == 0 ? measureValue / 100.0d : measureValue / 39.3701d;
            break;
         case 5:
            // Pickers at 18 and 4 give 18.4 / 100 = 0.184, the fraction that onCreateDialog
            // multiplies back by 100.
            final int intValue = valuePicker.getValue();
            final double decimal = decimalPicker.getValue() * (1.0d / 10.0d);
            returnValue = (double) (intValue + decimal) / (double) 100.0;
            break;
      }
      return returnValue;
   }
}
