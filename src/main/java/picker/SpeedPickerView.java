/*
 * A custom two-wheel picker for a speed, shown either as a number with two decimals or as a pace
 * split into a packed minutes-and-seconds wheel and a wheel for the third pace part. setValue and
 * setPaceMode store their input, then call configureRanges for labels and bounds, then
 * setValueInputView to turn the speed into wheel values through formatter. A user change comes
 * back through onValueChange, which rebuilds the speed from both wheels, converts it through
 * formatter and writes it into the listening SporteditorFragment. The views, pickers and formatter
 * must be set before either setter runs, since both use them.
 */
package picker;

import app.chart.UnitFormatter;

import app.log.CrashReporter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mivatec.fragments.sporteditor.SporteditorFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public final class SpeedPickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {
  public TextView separatorView;
  public TextView unitView;
  public NumberPicker primaryPicker;
  public NumberPicker secondaryPicker;
  /**
   * A speed in the units formatter converts from. Only setValue writes it, and setPaceMode renders
   * it again.
   */
  public double value;
  /**
   * Set it through setPaceMode so that the labels and bounds follow the mode.
   */
  public boolean paceMode;
  public UnitFormatter formatter;
  /**
   * When null, wheel changes are still converted but delivered nowhere.
   */
  public OnSpeedChangeListener listener;

  /**
   * Replaces NumberPicker's private divider drawable through reflection. If no field has that
   * name, nothing changes. Failures are reported and swallowed.
   */
  public static void colorPicker(NumberPicker picker, int color) {

    // Searches only the fields NumberPicker itself declares and leaves the loop after the first
    // field with that name, whether or not setting it worked.
    java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
    for (java.lang.reflect.Field pf : pickerFields) {
      if (pf.getName().equals("mSelectionDivider")) {
        pf.setAccessible(true);
        try {
          pf.set(picker, new ColorDrawable(color));
        } catch (IllegalArgumentException e) {
          CrashReporter.report(e);
          e.printStackTrace();
        } catch (Resources.NotFoundException e) {
          CrashReporter.report(e);
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          CrashReporter.report(e);
          e.printStackTrace();
        }
        break;
      }
    }
  }

  private void setValueInputView(double speed) {
    int vPrimary;
    int vSecondary;
    if (paceMode) {
      int[] paceParts = formatter.toPaceParts(speed);
      // The primary picker holds parts[0]*60 + parts[1]. For example, {3, 5, 7} gives primary 185
      // and secondary 7.
      vPrimary = 60 * paceParts[0] + paceParts[1];
      vSecondary = paceParts[2];
    } else {
      double pretty = formatter.toDisplaySpeed(speed);
      // This rounds to the nearest hundredth, so 12.34 gives primary 12 and secondary 34.
      long hundredths = Math.round(100 * pretty);
      // Rounding before splitting lets a carry reach the whole part: 7.999 gives 800 hundredths,
      // so primary 8 and secondary 0.
      vPrimary = (int) (hundredths / 100);
      vSecondary = (int) (hundredths % 100);
    }

    // A programmatic NumberPicker.setValue does not call onValueChange, so showing a value never
    // writes back into the fragment.
    primaryPicker.setValue(vPrimary);
    secondaryPicker.setValue(vSecondary);
  }

  public SpeedPickerView(Context context) {
    super(context);
  }

  /**
   * Reads paceMode and formatter. setPaceMode and setValue call it before filling the wheels.
   */
  public final void configureRanges() {
    if (paceMode) {
      this.separatorView.setText(":");
      this.unitView.setText(this.formatter.getPaceUnit());
      // Pace bounds: the packed primary wheel runs from 0 to 200 and the secondary wheel from 0 to
      // 59.
      primaryPicker.setMaxValue(200);
      primaryPicker.setMinValue(0);
      secondaryPicker.setMaxValue(59);
      secondaryPicker.setMinValue(0);
    } else {
      // The separator follows the default locale. It falls back to "." when the format is not a
      // DecimalFormat.
      NumberFormat nf = NumberFormat.getInstance();
      if (nf instanceof DecimalFormat) {
        DecimalFormatSymbols sym = ((DecimalFormat) nf).getDecimalFormatSymbols();
        char sep = sym.getDecimalSeparator();
        this.separatorView.setText(Character.toString(sep));
      } else {
        this.separatorView.setText(".");
      }
      this.unitView.setText(this.formatter.getSpeedUnit());
      // Speed bounds: the whole part runs from 0 to 250 and the hundredths from 0 to 99.
      primaryPicker.setMaxValue(250);
      primaryPicker.setMinValue(0);
      secondaryPicker.setMaxValue(99);
      secondaryPicker.setMinValue(0);
    }
  }

  @Override
  public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    // An unchanged value sends no update.
    if (oldVal == newVal) return;
    // The speed is rebuilt from both wheels, not only the one that moved, so it always matches
    // what is shown.
    double speed;
    if (paceMode) {
      // This reverses the packing in setValueInputView. 185 splits into 3 and 5, since 185 / 60 =
      // 3 and 185 - 180 = 5.
      int minutes = (int) (primaryPicker.getValue() / 60.0);
      int seconds = primaryPicker.getValue() - minutes * 60;
      // The secondary wheel goes back in as the third pace part, the one setValueInputView took
      // from paceParts[2].
      int millis = secondaryPicker.getValue();
      speed = this.formatter.paceToSpeed(new int[] {minutes, seconds, millis});
    } else {
      // Primary 12 and secondary 34 give 12.34 in display units.
      double displaySpeed = primaryPicker.getValue() + (secondaryPicker.getValue() / 100.0);
      // fromDisplaySpeed maps the shown number back, the reverse of the toDisplaySpeed call in
      // setValueInputView.
      speed = this.formatter.fromDisplaySpeed(displaySpeed);
    }
    // Copied into a local so that the null check and the cast see the same reference.
    OnSpeedChangeListener listener = this.listener;
    if (listener != null) {
      // Any listener that is not a SporteditorFragment makes this cast throw ClassCastException.
      SporteditorFragment fragment = (SporteditorFragment) listener;
      int index = fragment.selectedIndex;
      // The speed is stored only for an index inside values, but refreshViews runs either way.
      if (index >= 0) {
        // The new speed overwrites the entry in the fragment's speeds array before adjustSpeed
        // runs.
        double[] values = fragment.speeds;
        if (index < values.length) {
          values[index] = speed;
          // Factors convert mph or km/h to m/s.
          if (fragment.extraSettingEnabled) {
            if (fragment.paceMode) {
              fragment.adjustSpeed(speed, 0.4470388888888889, index);
            } else {
              fragment.adjustSpeed(speed, 0.4470388888888889, index);
            }
          } else if (fragment.paceMode) {
            fragment.adjustSpeed(speed, 0.2777777777777778, index);
          } else {
            fragment.adjustSpeed(speed, 0.2777777777777778, index);
          }
        }
      }
      fragment.updateViews();
    }
  }

  public void setOnValueChangedListener(OnSpeedChangeListener onSpeedChangedListener) {
    // Replaces any earlier listener; passing null stops delivery.
    this.listener = onSpeedChangedListener;
  }

  public void setMinValue(double minSpeed) {}

  public void setMaxValue(double maxSpeed) {}

  /**
   * Sets the separator, unit and picker ranges, then re-renders the stored value for the new mode.
   */
  public void setPaceMode(boolean pace) {
    this.paceMode = pace;
    this.configureRanges();
    // Uses the stored value, so switching modes shows the same speed in the other form.
    this.setValueInputView(this.value);
  }

  public void setValue(double newValue) {
    this.value = newValue;
    // The bounds are set before the wheels are filled, so the new values fall inside the current
    // mode's range.
    this.configureRanges();
    this.setValueInputView(newValue);
  }
}
