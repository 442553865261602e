/*
 * Edits four ascending speed thresholds and a pace-or-speed display flag for one sport, with a
 * single SpeedPickerView that is moved into whichever threshold row is tapped. Values are loaded
 * from the sport's SportPreferences in onResume and written back in onPause and whenever another
 * sport is chosen from the SportTypeDialog. selectedIndex drives the layout: updatePickerValue
 * pushes the selected threshold into the picker, updateViews refreshes the texts, and layoutPicker
 * moves the picker and resizes rows, usually called in that order. adjustSpeed clamps a new value
 * for one slot and pushes its neighbours so the thresholds stay at least one step apart.
 */
package com.mivatec.fragments.sporteditor;

import app.chart.SportPreferences;
import app.chart.SportType;
import app.chart.UnitFormatter;

import app.dialogs2.OnValueListener;
import app.dialogs2.SportTypeDialog;

import picker.OnSpeedChangeListener;
import picker.SpeedPickerView;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mivatec.R;

public class SporteditorFragment extends Fragment implements View.OnClickListener,
        OnValueListener, AdapterView.OnItemSelectedListener, OnSpeedChangeListener {

    public View rootView;
    public ImageView sportIcon;
    public TextView sportNameText;
    public Spinner pacechoser;

    /**
     * Five labels for four rows; layoutPicker enlarges the two labels on either side of the
     * selected row.
     */
    public TextView labelSlot4, labelSlot3, labelSlot2, labelSlot1,
            labelSlot0;
    public TextView rowSpeed0Text, rowSpeed1Text, rowSpeed2Text, rowSpeed3Text;
    public RelativeLayout slotLayout0, slotLayout1, slotLayout2, slotLayout3;

    public int sportNumber;
    /**
     * String and drawable resource ids taken from the sport's sportCount and sportLevel fields.
     */
    public int sportNameRes;
    public int sportIconRes;

    public boolean paceMode;

    /**
     * Pixels per density-independent pixel, set in onCreate and used to convert layout sizes.
     */
    public float displayDensity = 1;

    public SharedPreferences preferences;
    public UnitFormatter formatter;


    public SpeedPickerView speedPicker;

    public boolean extraSettingEnabled;

    /**
     * Clamps the value for slot entry, stores it, then walks upward raising later slots and
     * downward lowering earlier slots so neighbours differ by at least stepSize. Example with
     * speeds {1,2,3,4}, entry 1, newspeed 3.5, stepSize 0.5: speeds[2] becomes 4.0, speeds[3]
     * becomes 4.5, speeds[0] stays 1, giving {1,3.5,4,4.5}.
     */
    public final void adjustSpeed(final double newspeed, final double stepSize,
            final int entry) {
        // clamp the new speed, then keep the other speeds at least one step apart
        double speed = newspeed;
        // When clamped, the picker is set back to the clamped value so it matches what is stored.
        // For the lower bound, entry 2 with stepSize 0.1 and newspeed 0.5 gives 0.754.
        if (speed > 69.444444444 + (speeds.length - entry) * stepSize) {
            speed = 69.444444444 + entry * stepSize;
            speedPicker.setValue(speed);
        } else if (speed < 0.554 + entry * stepSize) {
            speed = 0.554 + entry * stepSize;
            speedPicker.setValue(speed);
        }

        speeds[entry] = speed;

        for (int i = entry + 1; i < speeds.length; i++) {
            if (speeds[i] < speeds[i - 1] + stepSize) {
                speeds[i] = speeds[i - 1] + stepSize;
            }
        }

        for (int i = entry - 1; i >= 0; i--) {
            if (speeds[i] > speeds[i + 1] - stepSize) {
                speeds[i] = speeds[i + 1] - stepSize;
            }
        }
    }

    /**
     * Row that currently holds the picker, 0 to 3; -1 means none, which leaves the picker detached
     * and all rows at normal height.
     */
    public int selectedIndex = -1;

    public final double[] speeds = new double[4];

    public final void layoutPicker() {
        // Android views can have only one parent, so the picker is detached before being added to
        // another slot.
        if (speedPicker.getParent() != null) {
            ((RelativeLayout) speedPicker.getParent())
                    .removeView(speedPicker);
        }
        // Every row text is shown again first, so only the newly selected row ends up hidden
        // behind the picker.
        rowSpeed3Text.setVisibility(View.VISIBLE);
        rowSpeed2Text.setVisibility(View.VISIBLE);
        rowSpeed1Text.setVisibility(View.VISIBLE);
        rowSpeed0Text.setVisibility(View.VISIBLE);

        switch (selectedIndex) {
        case 3:
            rowSpeed3Text.setVisibility(View.GONE);
            slotLayout3.addView(speedPicker);
            break;
        case 2:
            rowSpeed2Text.setVisibility(View.GONE);
            slotLayout2.addView(speedPicker);
            break;
        case 1:
            rowSpeed1Text.setVisibility(View.GONE);
            slotLayout1.addView(speedPicker);
            break;
        case 0:
            rowSpeed0Text.setVisibility(View.GONE);
            slotLayout0.addView(speedPicker);
            break;
        default:
        }

        // Heights in pixels, e.g. density 2.0 gives 96 and 184.
        final int normal = (int) (48 * displayDensity);
        final int big = (int) (92 * displayDensity);

        rowSpeed3Text.setHeight(normal);
        rowSpeed2Text.setHeight(normal);
        rowSpeed1Text.setHeight(normal);
        rowSpeed0Text.setHeight(normal);

        // Selecting row i enlarges labelSlot(i+1) and labelSlot(i), the two labels that bound that
        // row.
        switch (selectedIndex) {
        case 3:
            labelSlot4.setHeight(big);
            labelSlot3.setHeight(big);
            labelSlot2.setHeight(normal);
            labelSlot1.setHeight(normal);
            labelSlot0.setHeight(normal);
            break;
        case 2:
            labelSlot4.setHeight(normal);
            labelSlot3.setHeight(big);
            labelSlot2.setHeight(big);
            labelSlot1.setHeight(normal);
            labelSlot0.setHeight(normal);
            break;
        case 1:
            labelSlot4.setHeight(normal);
            labelSlot3.setHeight(normal);
            labelSlot2.setHeight(big);
            labelSlot1.setHeight(big);
            labelSlot0.setHeight(normal);
            break;
        case 0:
            labelSlot4.setHeight(normal);
            labelSlot3.setHeight(normal);
            labelSlot2.setHeight(normal);
            labelSlot1.setHeight(big);
            labelSlot0.setHeight(big);
            break;
        default:
            labelSlot4.setHeight(normal);
            labelSlot3.setHeight(normal);
            labelSlot2.setHeight(normal);
            labelSlot1.setHeight(normal);
            labelSlot0.setHeight(normal);
        }
    }

    /**
     * Overwrites all in-memory values with stored ones, discarding unsaved edits.
     */
    public final void loadSport(final SportPreferences sport) {
        speeds[0] = sport.readSpeedTooSlow(preferences);
        speeds[1] = sport.readSpeedSlowSteady(preferences);
        speeds[2] = sport.readSpeedSteadyFast(preferences);
        speeds[3] = sport.readSpeedTooFast(preferences);
        paceMode = sport.readIsPaceType(preferences);
        sportIconRes = sport.sportLevel;
        sportNameRes = sport.sportCount;
    }

    @Override
    public final void onClick(final View view) {
        switch (view.getId()) {
        case R.id.sportnamelayout: {
            // Any existing dialog under the tag is removed in a transaction before a new one is
            // shown under the same tag.
            final FragmentManager fm = getFragmentManager();
            final Fragment current = fm.findFragmentByTag("DIALOG");
            final FragmentTransaction t = fm.beginTransaction();
            if (current != null) {
                t.remove(current);
            }
            t.commit();
            final SportTypeDialog sportTypeDialog =
                    SportTypeDialog.newInstance();
            sportTypeDialog.setTargetFragment(this, 234);
            sportTypeDialog.type = 23;
            sportTypeDialog.show(fm, "DIALOG");
        }
        break;

        case R.id.sporteditor_backarrow:
            getActivity().finish();
            break;


        case R.id.sporteditor_reset: {
            // Reloads after clearing and deselects so the picker is detached and the rows show the
            // stored values.
            final SportPreferences sport = SportType.fromNumber(sportNumber);
            sport.clearSportPrefs(preferences);
            loadSport(sport);
            selectedIndex = -1;
            updateViews();
            layoutPicker();
        }

        break;

        case R.id.slot0:
            // Each slot branch sets the picker value before relayout, so the picker appears
            // already showing that row's threshold.
            selectedIndex = 0;
            updatePickerValue();
            updateViews();
            layoutPicker();
            break;
        case R.id.slot1:
            selectedIndex = 1;
            updatePickerValue();
            updateViews();
            layoutPicker();
            break;
        case R.id.slot2:
            selectedIndex = 2;
            updatePickerValue();
            updateViews();
            layoutPicker();
            break;
        case R.id.slot3:
            selectedIndex = 3;
            updatePickerValue();
            updateViews();
            layoutPicker();
            break;
        default:
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentActivity context = getActivity();
        formatter = new UnitFormatter(context);
        preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        // Needed before onCreateView, which uses it for the picker padding.
        displayDensity = getActivity().getResources().getDisplayMetrics().density;
    }

    @Override
    public final View onCreateView(
               final LayoutInflater inflater,
               final ViewGroup container,
               final Bundle savedInstanceState
    ) {
        rootView = inflater
                .inflate(R.layout.fragment_sporteditor, container,
                        false);
        RelativeLayout modifyButton = (RelativeLayout) rootView
                .findViewById(R.id.sportnamelayout);
        modifyButton.setOnClickListener(this);

        sportIcon = (ImageView) rootView
                .findViewById(R.id.sporteditor_icon);
        sportNameText = (TextView) rootView
                .findViewById(R.id.sporteditor_sporttype);
        pacechoser = (Spinner) rootView
                .findViewById(R.id.sporteditor_paceoptions);
        pacechoser.setOnItemSelectedListener(this);

        rowSpeed3Text = (TextView) rootView.findViewById(R.id.slot3);
        rowSpeed2Text = (TextView) rootView.findViewById(R.id.slot2);
        rowSpeed1Text = (TextView) rootView.findViewById(R.id.slot1);
        rowSpeed0Text = (TextView) rootView.findViewById(R.id.slot0);
        rowSpeed3Text.setOnClickListener(this);
        rowSpeed2Text.setOnClickListener(this);
        rowSpeed1Text.setOnClickListener(this);
        rowSpeed0Text.setOnClickListener(this);

        labelSlot4 = (TextView) rootView.findViewById(R.id.label_slot4);
        labelSlot3 = (TextView) rootView.findViewById(R.id.label_slot3);
        labelSlot2 = (TextView) rootView.findViewById(R.id.label_slot2);
        labelSlot1 = (TextView) rootView.findViewById(R.id.label_slot1);
        labelSlot0 = (TextView) rootView.findViewById(R.id.label_slot0);

        slotLayout3 = (RelativeLayout) rootView.findViewById(R.id.slot_layout3);
        slotLayout2 = (RelativeLayout) rootView.findViewById(R.id.slot_layout2);
        slotLayout1 = (RelativeLayout) rootView.findViewById(R.id.slot_layout1);
        slotLayout0 = (RelativeLayout) rootView.findViewById(R.id.slot_layout0);

        final Context context = getActivity();
        // The picker is built in code, and picker_layout is inflated into it as root, so its child
        // views are looked up from the returned view.
        speedPicker = new SpeedPickerView(context);
        speedPicker.formatter = new UnitFormatter(context);
        final View pickerView = LayoutInflater.from(context)
                .inflate(R.layout.picker_layout, speedPicker);
        speedPicker.separatorView = (TextView) pickerView.findViewById(R.id.upperSpeedLabel);
        speedPicker.unitView = (TextView) pickerView.findViewById(R.id.lowerSpeedLabel);
        speedPicker.primaryPicker = (NumberPicker) pickerView.findViewById(R.id.wholedigitsPicker);
        // Both number pickers report to speedPicker, and speedPicker reports to this fragment in
        // turn.
        speedPicker.primaryPicker.setOnValueChangedListener(speedPicker);
        speedPicker.secondaryPicker = (NumberPicker) pickerView.findViewById(R.id.fractiondigitsPicker);
        speedPicker.secondaryPicker.setOnValueChangedListener(speedPicker);
        SpeedPickerView.colorPicker(speedPicker.primaryPicker,
                context.getResources().getColor(R.color.oxfordblue));
        SpeedPickerView.colorPicker(speedPicker.secondaryPicker,
                context.getResources().getColor(R.color.oxfordblue));
        // Sets the picker ranges after both number pickers are wired, since it uses them.
        speedPicker.configureRanges();
        speedPicker.setOnValueChangedListener(this);
        speedPicker.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        final int padding = (int) (displayDensity * 5);
        speedPicker.setPadding(padding, padding, padding, padding);

        final Button btReset = (Button) rootView
                .findViewById(R.id.sporteditor_reset);
        btReset.setOnClickListener(this);

        final Button btOk = (Button) rootView
                .findViewById(R.id.sporteditor_backarrow);
        btOk.setOnClickListener(this);

        return rootView;
    }

    @Override
    public final void onItemSelected(final AdapterView view,
            final View selectedItemView, final int position, final long id) {
        // Position 0 is speed, 1 is pace; any other position leaves paceMode unchanged but still
        // deselects the row.
        if (position == 0) {
            paceMode = false;
            speedPicker.setPaceMode(false);
        } else if (position == 1) {
            paceMode = true;
            speedPicker.setPaceMode(true);
        }

        selectedIndex = -1;
        updateViews();
        layoutPicker();
    }

    @Override
    public final void onNothingSelected(final AdapterView parent) {
    }

    @Override
    public final void onPause() {
        super.onPause();

        final SharedPreferences.Editor edit = preferences
                .edit();
        // Stores the sport number for onResume, and saveSport writes all values each time the
        // fragment pauses.
        edit.putInt("Sporteditor_LASTSPORTNUMBER", sportNumber);
        edit.apply();

        saveSport(SportType.fromNumber(sportNumber));
    }

    @Override
    public final void onResume() {

        super.onResume();


        // True when the stored string is anything other than "0", and "0" is the default when the
        // key is absent.
        extraSettingEnabled = !preferences.getString(getResources()
                .getString(R.string.pref_assumebadspeed_key), "0").equals("0");

        // Reloads from preferences on every resume, which matches what onPause just wrote.
        sportNumber = preferences.getInt("Sporteditor_LASTSPORTNUMBER", 0);
        loadSport(SportType.fromNumber(sportNumber));
        updateViews();
        layoutPicker();
    }

    /**
     * Writes all five values whether or not they changed.
     */
    public final void saveSport(final SportPreferences sport) {
        sport.writeSpeedTooSlow(preferences, speeds[0]);
        sport.writeSpeedSlowSteady(preferences, speeds[1]);
        sport.writeSpeedSteadyFast(preferences, speeds[2]);
        sport.writeSpeedTooFast(preferences, speeds[3]);
        sport.writeIsPaceType(preferences, paceMode);
    }

    public final void updatePickerValue() {
        // With no row selected (-1) the picker value is left as it is.
        switch (selectedIndex) {
        case 3:
            speedPicker.setValue(speeds[3]);
            break;
        case 2:
            speedPicker.setValue(speeds[2]);
            break;
        case 1:
            speedPicker.setValue(speeds[1]);
            break;
        case 0:
            speedPicker.setValue(speeds[0]);
            break;
        default:
        }
    }

    @Override
    public final void onValueChanged(final int number, final int id) {
        // Saves the outgoing sport first so its edits are not lost, then deselects since row
        // indices now refer to the new sport.
        saveSport(SportType.fromNumber(sportNumber));

        sportNumber = number;
        loadSport(SportType.fromNumber(sportNumber));
        selectedIndex = -1;
        updateViews();
        layoutPicker();
    }

    public final void updateViews() {

        sportIcon.setImageResource(sportIconRes);

        sportNameText.setText(sportNameRes);

        // Keeps the spinner in step with paceMode, so a mode loaded from preferences is reflected
        // in the chooser.
        if (paceMode) {
            pacechoser.setSelection(1);
        } else {
            pacechoser.setSelection(0);
        }

        if (paceMode) {
            rowSpeed3Text.setText(formatter.formatPace(speeds[3],
                    true));
            rowSpeed2Text.setText(formatter.formatPace(speeds[2],
                    true));
            rowSpeed1Text.setText(formatter.formatPace(speeds[1],
                    true));
            rowSpeed0Text.setText(formatter.formatPace(speeds[0],
                    true));
        } else {
            rowSpeed3Text.setText(formatter.formatSpeed(speeds[3],
                    true));
            rowSpeed2Text.setText(formatter.formatSpeed(speeds[2],
                    true));
            rowSpeed1Text.setText(formatter.formatSpeed(speeds[1],
                    true));
            rowSpeed0Text.setText(formatter.formatSpeed(speeds[0],
                    true));
        }
    }
}
