/*
 * Edits one body-measurement record. Without saved state it starts a task to load the record named
 * by the "_id" intent extra, or to create one when there is none, and results come back through a
 * ResultForwarder wrapping this fragment. With saved state it restores the record from the bundle
 * instead. refreshViews redraws everything from the record and shows only a progress bar while the
 * record is null. Taps on value rows and the date open dialogs only for "Mivatec" records, and
 * other records get an upgrade dialog. Dialog results flow back through updateValue and
 * onDateTimeSet. The save and delete buttons hand the record to a DataResetTask.
 */
package com.mivatec.fragments.zalretec;

import androidx.fragment.app.FragmentTransaction;


import app.listeners.DismissListener;

import app.health.service.AppContextHelper;

import app.dialogs.DateTimeSetListener;
import app.dialogs.DateTimePickerDialogFragment;
import app.dialogs.BodySizeDialogFragment;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AlertDialog;

import app.chart.UnitFormatter;

import com.google.android.material.snackbar.Snackbar;

import app.textinput.SnackbarActionListener;

import app.workout.BodyMeasurement;
import app.workout.UserProfile;

import app.log.LocalDataStore;

import app.task.AsyncActionTask;
import app.task.DataLoadTask;
import app.task.DataResetTask;

import app.oauth.ResultForwarder;

import core.AppContext;
import core.AppContext2;

import com.mivatec.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class ZalretecEditorFragment extends Fragment
        implements View.OnClickListener, DateTimeSetListener, DialogInterface.OnClickListener {

    /**
     * Built in onCreate and passed to every background task this fragment starts.
     */
    public AppContextHelper helper;
    public FragmentActivity activity;
    public SharedPreferences prefs;
    public UnitFormatter formatter;
    /**
     * The record being edited. refreshViews treats null as still loading. It is written to and
     * read from the saved-state bundle under "ZALRETEC".
     */
    public BodyMeasurement zalretec = null;
    /**
     * 0 makes the save button read "next" and show a snackbar instead of saving. Any other value
     * saves. It survives recreation under "FINISHMODE" and defaults to 1.
     */
    public int finishMode = 1;

    // View
    public ProgressBar progressBar;
    /**
     * These view fields stay null until onCreateView binds them, and setLoading checks for that.
     */
    public ScrollView contentScroll;
    public Button saveButton;
    public TableRow rowHeader;
    public View headerDivider;

    /**
     * Row-to-dialog-type mapping used by onClick and updateValue: A is weight (0), B is waist (2),
     * C is neck (3), D is hip (4), and the body-fat row is 5. Type 1 (height) has no row here.
     */
    public TableRow valueRowA;
    public TextView weightUnitText;
    public TextView unitLabelA;
    public TextView unitLabelB;
    public LinearLayout mivatecLayout;
    public View mivatecDivider;
    public TextView mivatecRow;
    public View valueRowDivider;
    public TableRow valueRowB;
    public TextView lengthUnitTextA;
    public TableRow valueRowC;
    public TableRow valueRowD;
    public TextView lengthUnitTextB;
    public TextView lengthUnitTextC;
    public View valueDivider;
    public TableRow bodyFatRow;
    public View bodyFatDivider;
    public TextView dateText;
    public ImageView iconView;
    public TextView valueTextA;
    public TextView valueTextB;
    public TextView valueTextC;
    public TextView valueTextD;
    public TextView bodyFatText;
    public TextView bodyFatLabel;
    public TextView sideLabel;
    public Button submitButton;


    @Override
    public final void onDateTimeSet(long date, boolean bDateChanged) {
        if (zalretec != null) {
            zalretec.date = date;
        }
        refreshViews();
    }


    public final boolean isMivatec() {

        // Only records whose provider is exactly "Mivatec" are editable; every other record
        // sends taps to the upgrade dialog. A null provider counts as not editable.
        if (zalretec != null && zalretec.provider != null && zalretec.provider.equals("Mivatec")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Switches between the progress bar and the content plus both buttons. Before onCreateView has
     * run these views are null and the call does nothing. That is the case for the calls in
     * onCreate, so the visible loading state comes from refreshViews in onResume.
     */
    public final void setLoading(boolean loading) {

        if (contentScroll == null || saveButton == null || submitButton == null || progressBar == null) {
            return;
        }

        if (loading) {
            contentScroll.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Opens the numeric entry dialog for one field, tagged "DIALOG", with this fragment as its
     * target and request code 0.
     */
    public final void showValueDialog(double initialValue, int type) {

        // Remove old
        FragmentManager fragmentManager = getFragmentManager();
        // Any earlier "DIALOG" fragment is removed in its own committed transaction, which goes on
        // the back stack, before the new dialog is shown.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment dialog = getFragmentManager().findFragmentByTag("DIALOG");
        if (dialog != null) {
            fragmentTransaction.remove(dialog);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        // New dialog
        BodySizeDialogFragment dialogFragment = new BodySizeDialogFragment();
        Bundle args = new Bundle();
        args.putDouble("value", initialValue);
        // The type is the same code that updateValue switches on, so the dialog's result can be
        // routed to the right field.
        args.putInt("type", type);
        dialogFragment.setArguments(args);
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(fragmentManager, "DIALOG");

    }

    /**
     * Writes a value into the field chosen by type, then recomputes what depends on it. For
     * example, type 2 sets waist and calls computeAdipose, while type 1 sets height and calls both
     * computeBmi and computeAdipose. Type 5 sets adipose directly with no recomputation, so a
     * later weight-free change to height, waist, neck or hip calls computeAdipose again. An
     * unknown type or a null record stores nothing, but the views are still redrawn.
     */
    public final void updateValue(double value, int type) {

        if (zalretec != null) {
            switch (type) {
                case 0:
                    zalretec.weight = value;
                    zalretec.computeBmi();
                    break;
                case 1:
                    zalretec.height = value;
                    zalretec.computeBmi();
                    zalretec.computeAdipose();
                    break;
                case 2:
                    zalretec.waist = value;
                    zalretec.computeAdipose();
                    break;
                case 3:
                    zalretec.neck = value;
                    zalretec.computeAdipose();
                    break;
                case 4:
                    zalretec.hip = value;
                    zalretec.computeAdipose();
                    break;
                case 5:
                    zalretec.adipose = value;
                    break;
            }
        }


        refreshViews();
    }

    /**
     * Shown in place of any edit dialog when the record is not a "Mivatec" record. The OK button
     * gets a DismissListener built with 12.
     */
    public final void showUpgradeDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.upgrade_edit_required_title);
        dialogBuilder.setMessage(R.string.upgrade_edit_required_msg);
        dialogBuilder.setPositiveButton(R.string.btn_ok, new DismissListener(12));
        Dialog dialog = dialogBuilder.create();
        dialog.show();

    }

    /**
     * Shows nothing unless the fragment has an activity and that activity has a view with id root.
     * The action is attached only when a listener is given, so callers without one pass 0 as
     * actionId.
     */
    public final void showSnackbar(int messageId, int actionId, SnackbarActionListener actionListener) {

        Activity activity = this.getActivity();
        if (activity != null) {

            View rootView = activity.findViewById(R.id.root);

            if (rootView != null) {

                Snackbar snackbar = Snackbar.make(rootView, rootView.getResources().getText(messageId), Snackbar.LENGTH_LONG);

                // Background and text colours are both taken from the dark theme resources.
                int backgroundColor = ContextCompat.getColor(activity, R.color.theme_dark_background_color);
                View view = snackbar.getView();
                view.setBackgroundColor(backgroundColor);
                TextView text = view.findViewById(R.id.snackbar_text);
                int textColor = ContextCompat.getColor(activity, R.color.theme_dark_primary_text_color);
                text.setTextColor(textColor);

                if (actionListener != null) {
                    snackbar.setAction(actionId, actionListener);
                }
                snackbar.show();

            }
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = this.getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        formatter = new UnitFormatter(activity);
        helper = new AppContextHelper(this.getContext());

        Intent intent = getActivity().getIntent();

        if (savedInstanceState != null) {

            // No task is started on this path, because the record comes straight from the bundle.
            zalretec = savedInstanceState.getParcelable("ZALRETEC");
            finishMode = savedInstanceState.getInt("FINISHMODE", 1);

        } else {

            long zalretecId = -1;
            if (intent != null && intent.getExtras() != null) {

                Bundle b = intent.getExtras();
                if (b.containsKey("_id")) {
                    zalretecId = b.getLong("_id");
                }
            }

            if (zalretecId == -1) {

                // Create new
                setLoading(true);
                // The outcome is delivered through a ResultForwarder wrapping this fragment. The
                // same shape is used for the load, save and delete tasks below.
                AsyncActionTask task = new AsyncActionTask(
                        AppContext2.getInstance(),
                        AppContext.getInstance(),
                        new ResultForwarder(this),
                        helper,
                        2
                );
                task.start();

            } else {

                // Load
                setLoading(true);
                DataLoadTask task = new DataLoadTask(
                        AppContext2.getInstance(),
                        AppContext.getInstance(),
                        new ResultForwarder(this),
                        helper,
                        zalretecId,
                        1
                );
                task.start();

            }

        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putParcelable("ZALRETEC", zalretec);
        outState.putInt("FINISHMODE", finishMode);

    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_zalretec_editor, container, false);

        rowHeader = (TableRow) rootView.findViewById(R.id.row_header);
        headerDivider = rootView.findViewById(R.id.header_divider);

        valueRowA = (TableRow) rootView.findViewById(R.id.value_row_a);
        valueRowA.setOnClickListener(this);
        valueTextA = (TextView) rootView.findViewById(R.id.value_text_a);
        weightUnitText = rootView.findViewById(R.id.unit_text_a);
        valueRowDivider = rootView.findViewById(R.id.value_row_divider);

        mivatecRow = (TextView) rootView.findViewById(R.id.mivatec_row);
        mivatecLayout = (LinearLayout) rootView.findViewById(R.id.mivatec_layout);
        unitLabelA = (TextView) rootView.findViewById(R.id.unit_label_a);
        unitLabelB = (TextView) rootView.findViewById(R.id.unit_label_b);
        mivatecDivider = rootView.findViewById(R.id.mivatec_divider);

        valueRowB = (TableRow) rootView.findViewById(R.id.value_row_b);
        valueRowB.setOnClickListener(this);
        valueTextB = (TextView) rootView.findViewById(R.id.value_text_b);
        lengthUnitTextA = rootView.findViewById(R.id.unit_text_b);
        sideLabel = rootView.findViewById(R.id.label_side);

        valueRowC = (TableRow) rootView.findViewById(R.id.value_row_c);
        valueRowC.setOnClickListener(this);
        valueTextC = (TextView) rootView.findViewById(R.id.value_text_c);
        lengthUnitTextB = rootView.findViewById(R.id.unit_text_c);

        valueRowD = (TableRow) rootView.findViewById(R.id.value_row_d);
        valueRowD.setOnClickListener(this);
        valueTextD = (TextView) rootView.findViewById(R.id.value_text_d);
        lengthUnitTextC = rootView.findViewById(R.id.unit_text_d);

        valueDivider = rootView.findViewById(R.id.value_divider);

        bodyFatLabel = rootView.findViewById(R.id.body_fat_label);
        bodyFatRow = (TableRow) rootView.findViewById(R.id.body_fat_row);
        bodyFatRow.setOnClickListener(this);
        bodyFatText = (TextView) rootView.findViewById(R.id.body_fat_text);
        bodyFatDivider = rootView.findViewById(R.id.body_fat_divider);

        LinearLayout datePickerLayout = (LinearLayout) rootView.findViewById(R.id.date_picker_layout);
        datePickerLayout.setOnClickListener(this);
        dateText = (TextView) rootView.findViewById(R.id.date_text);
        iconView = (ImageView) rootView.findViewById(R.id.image_view);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        contentScroll = (ScrollView) rootView.findViewById(R.id.content_scrollview);

        saveButton = (Button) rootView.findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);

        // This button has the id button_delete, and onClick's button_delete branch marks the
        // record deleted.
        submitButton = (Button) rootView.findViewById(R.id.button_delete);
        submitButton.setOnClickListener(this);

        // The header labels come from the user profile, not the record, and are set only here,
        // never in refreshViews. The text is the short label, ": ", then the formatted value.
        String label = getResources().getString(R.string.unit_sex_short) + ": ";
        int gender = UserProfile.readGender(activity.getApplicationContext());
        label += formatter.formatGender(gender);
        unitLabelB.setText(label);
        label = activity.getResources().getString(R.string.unit_height_short) + ": ";
        label += formatter.formatGrade(UserProfile.readHeight(activity.getApplicationContext()), true);
        unitLabelA.setText(label);

        return rootView;
    }


    @Override
    public final void onResume() {
        super.onResume();
        refreshViews();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }


    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }


    /**
     * Rebuilds every view from the record. The gender step runs before the per-field steps, so the
     * hip row's final visibility is decided by the hip step that follows.
     */
    public final void refreshViews() {

        if (zalretec == null ) {
            setLoading(true);
            return;
        } else {
            setLoading(false);
        }

        // Only the button text changes here; the matching behaviour is in onClick's save branch.
        if (finishMode == 0) {
            saveButton.setText(activity.getResources().getString(R.string.btn_next));
        } else {
            saveButton.setText(activity.getResources().getString(R.string.btn_save));
        }

        // Gender 0 hides the hip row and gender 1 shows it. Any other value leaves the row and
        // side label as they were.
        if (zalretec.gender == 0) {
            valueRowD.setVisibility(View.GONE);
            sideLabel.setText(R.string.waist_side_female);
        } else if (zalretec.gender == 1) {
            valueRowD.setVisibility(View.VISIBLE);
            sideLabel.setText(R.string.waist_side_male);
        }

        // "Mivatec" records get bordered value boxes and the icon, and the header row is hidden.
        // Other records show the header and plain values.
        if (isMivatec()) {
            rowHeader.setVisibility(View.GONE);
            headerDivider.setVisibility(View.GONE);
            mivatecRow.setVisibility(View.VISIBLE);
            mivatecLayout.setVisibility(View.VISIBLE);
            mivatecDivider.setVisibility(View.VISIBLE);
            valueTextA.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_border_bottom));
            valueTextB.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_border_bottom));
            valueTextC.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_border_bottom));
            valueTextD.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_border_bottom));
            bodyFatText.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_border_bottom));
            valueDivider.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
        } else {
            rowHeader.setVisibility(View.VISIBLE);
            headerDivider.setVisibility(View.VISIBLE);
            mivatecRow.setVisibility(View.GONE);
            mivatecLayout.setVisibility(View.GONE);
            mivatecDivider.setVisibility(View.GONE);
            valueTextA.setBackground(null);
            valueTextB.setBackground(null);
            valueTextC.setBackground(null);
            valueTextD.setBackground(null);
            bodyFatText.setBackground(null);
            valueDivider.setVisibility(View.GONE);
            iconView.setVisibility(View.INVISIBLE);
        }

        // A field of zero or below counts as unset and shows an empty text. Its row is kept
        // visible only for a "Mivatec" record so it can still be filled in; otherwise the row
        // is hidden. A row that was hidden is not shown again here when the value becomes
        // positive.
        if (zalretec.weight > 0) {
            // formatWeight takes a float, so the double weight is narrowed before formatting.
            String weightString = formatter.formatWeight((float) zalretec.weight,false);
            valueTextA.setText(weightString);
        } else {
            valueTextA.setText("");
            if (isMivatec()) {
                valueRowA.setVisibility(View.VISIBLE);
                valueRowDivider.setVisibility(View.VISIBLE);
            } else {
                valueRowA.setVisibility(View.GONE);
                valueRowDivider.setVisibility(View.GONE);
            }
        }

        if (zalretec.waist > 0) {
            // Lengths go through formatGrade with false, the same call used for waist, neck and
            // hip.
            String waistString = formatter.formatGrade(zalretec.waist,false);
            valueTextB.setText(waistString);
        } else {
            valueTextB.setText("");
            if (isMivatec()) {
                valueRowB.setVisibility(View.VISIBLE);
            } else {
                valueRowB.setVisibility(View.GONE);
            }
        }

        if (zalretec.neck > 0) {
            String neckString = formatter.formatGrade(zalretec.neck, false);
            valueTextC.setText(neckString);
        } else {
            valueTextC.setText("");
            if (isMivatec()) {
                valueRowC.setVisibility(View.VISIBLE);
            } else {
                valueRowC.setVisibility(View.GONE);
            }
        }

        if (zalretec.hip > 0) {
            String hipString = formatter.formatGrade(zalretec.hip, false);
            valueTextD.setText(hipString);
        } else {
            valueTextD.setText("");
            // An empty hip row needs both a "Mivatec" record and gender 1 to stay visible.
            if (isMivatec() && zalretec.gender == 1) {
                valueRowD.setVisibility(View.VISIBLE);
            } else {
                valueRowD.setVisibility(View.GONE);
            }
        }

        // adipose is held as a fraction and shown as a percentage with two decimals, so 0.2345
        // shows as "23.45". String.format uses the default locale, so the separator may be a
        // comma. When the value is positive, the row's own visibility is not touched here.
        if (zalretec.adipose > 0) {
            String fatString = String.format("%.2f",zalretec.adipose * 100.0);
            bodyFatText.setText(fatString);
            if (isMivatec()) {
                bodyFatLabel.setVisibility(View.VISIBLE);
            } else {
                bodyFatLabel.setVisibility(View.GONE);
            }
        } else {
            bodyFatText.setText("");
            if (isMivatec()) {
                bodyFatLabel.setVisibility(View.VISIBLE);
                bodyFatRow.setVisibility(View.VISIBLE);
                bodyFatDivider.setVisibility(View.VISIBLE);
            } else {
                bodyFatLabel.setVisibility(View.GONE);
                bodyFatRow.setVisibility(View.GONE);
                bodyFatDivider.setVisibility(View.GONE);
            }
        }
        dateText.setText(UnitFormatter.formatDateTime(3, 3, zalretec.date));

        String lengthUnit = "cm";
        String key = activity.getResources().getString(R.string.prefs_body_length_key);
        // The preference holds an index as a string. An unset key reads as "0", which gives cm,
        // and any other number gives in. A non-numeric stored value makes Integer.parseInt throw
        // NumberFormatException.
        int preferenceIndex = Integer.parseInt(prefs.getString(key, "0"));
        if (preferenceIndex == 0) {
            lengthUnit = "cm";
        } else {
            lengthUnit = "in";
        }
        // Only the waist, neck and hip unit labels use the length unit.
        lengthUnitTextA.setText(lengthUnit);
        lengthUnitTextB.setText(lengthUnit);
        lengthUnitTextC.setText(lengthUnit);

        String weightUnit = "kg";
        key = activity.getResources().getString(R.string.prefs_body_weight_key);
        // Same scheme as the length unit: "0" or unset gives kg, and any other number gives lbs.
        preferenceIndex = Integer.parseInt(prefs.getString(key, "0"));
        if (preferenceIndex == 0) {
            weightUnit = "kg";
        } else {
            weightUnit = "lbs";
        }
        weightUnitText.setText(weightUnit);

    }


    @Override
    public final void onClick(View v) {

        int id = v.getId();

        if (id == R.id.value_row_a) {

            if (isMivatec()) {
                // The current value seeds the dialog, so a field of zero opens the dialog at zero.
                showValueDialog(zalretec.weight, 0);
            } else {
                showUpgradeDialog();
            }


        } else if (id == R.id.value_row_b) {

            if (isMivatec()) {
                showValueDialog(zalretec.waist, 2);
            } else {
                showUpgradeDialog();
            }

        } else if (id == R.id.value_row_c) {

            if (isMivatec()) {
                showValueDialog(zalretec.neck, 3);
            } else {
                showUpgradeDialog();
            }

        } else if (id == R.id.value_row_d) {

            if (isMivatec()) {
                showValueDialog(zalretec.hip, 4);
            } else {
                showUpgradeDialog();
            }

        } else if (id == R.id.body_fat_row) {

            if (isMivatec()) {
                showValueDialog(zalretec.adipose, 5);
            } else {
                showUpgradeDialog();
            }

        } else if (id == R.id.date_picker_layout) {

            if (isMivatec()) {

                if (zalretec == null) return;

                // Remove old
                FragmentManager fragmentManager = getFragmentManager();
                Fragment dialog = fragmentManager.findFragmentByTag("DIALOG");

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (dialog != null) {
                    fragmentTransaction.remove(dialog);
                }
                // Unlike showValueDialog, this removal is not put on the back stack.
                // commitAllowingStateLoss does not throw if the state was already saved.
                fragmentTransaction.commitAllowingStateLoss();

                // New dialog
                DateTimePickerDialogFragment newDialog = new DateTimePickerDialogFragment();
                // The picker opens on the record's current date and reports back through
                // onDateTimeSet, with request code 234.
                newDialog.setTargetFragment(this, 234);
                newDialog.calendar.setTimeInMillis(zalretec.date);
                newDialog.show(fragmentManager, "DIALOG");

            } else {
                showUpgradeDialog();
            }

        } else if (id == R.id.save_button) {

            // finishMode 0 stays in the flow and offers a "next" action; any other mode saves the
            // record, and the save's completion closes the editor.
            if (finishMode == 0) {

                // The snackbar's action is a SnackbarActionListener built with this fragment and
                // 8. No task is started on this path.
                showSnackbar(R.string.bodysize_info, R.string.btn_next, new SnackbarActionListener(this,8));

            } else {

                // The loading state hides both buttons until the task's result arrives, so the
                // save cannot be started twice by tapping again.
                setLoading(true);
                new DataResetTask(AppContext2.getInstance(), AppContext.getInstance(), new ResultForwarder(this),
                        helper, zalretec, 1).start();

            }

        } else if (id == R.id.button_delete) {

            // A record counts as empty when no measured field is positive; height is not checked.
            // For gender 0 hip is ignored, so a record of that gender with only a hip value counts
            // as empty. Genders other than 0 and 1 are checked like 1.
            boolean empty = true;

            if (zalretec.gender == 1) {
                if (zalretec.weight > 0 || zalretec.adipose > 0 || zalretec.waist > 0 || zalretec.hip > 0 || zalretec.neck > 0) {
                    empty = false;
                }
            } else if (zalretec.gender == 0) {
                if (zalretec.weight > 0 || zalretec.adipose > 0 || zalretec.waist > 0 || zalretec.neck > 0) {
                    empty = false;
                }
            } else {
                if (zalretec.weight > 0 || zalretec.adipose > 0 || zalretec.waist > 0 || zalretec.hip > 0 || zalretec.neck > 0) {
                    empty = false;
                }
            }

            if (empty) {
                // No action is attached, so 0 is passed as the action id.
                showSnackbar(R.string.empty_zalretec, 0, null);
            } else {

                // The new version must be newer than the stored one
                long version = zalretec.workoutVersion;
                // For example, a stored version of 1000 with now() returning 990 becomes 1001,
                // while now() returning 1500 becomes 1500. Either way the result is strictly
                // greater than before.
                long time = LocalDataStore.getInstance2().now();
                if (time > version) {
                    zalretec.workoutVersion = time;
                } else {
                    zalretec.workoutVersion = version + 1;
                }
                // The delete goes through the same DataResetTask call as a save, carrying the
                // deleted flag and the new version.
                zalretec.deleted = true;

                setLoading(true);
                DataResetTask task = new DataResetTask(
                        AppContext2.getInstance(),
                        AppContext.getInstance(),
                        new ResultForwarder(this),
                        helper,
                        zalretec,
                        1
                );
                task.start();
            }
        }

    }

}
