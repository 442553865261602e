/*
 * Edits one stored workout goal and writes it back through the content provider. onCreate settles
 * the goal first: from saved state, from the row named by the intent's GoalId, or as a new default
 * goal with one interval. The later callbacks build the views, draw that shared goal and fill the
 * horizontal interval list from it. Clicks open a title dialog or a sport type dialog, whose
 * results come back through the two callback methods, or finish the activity after saving,
 * soft-deleting or cancelling. The goal, its stored version, the current interval and the edit
 * flag survive through onSaveInstanceState.
 */
package com.mivatec.fragments.goals.installed;

import app.ui.ClickListener;
import app.ui.GoalHistoryAdapter;
import app.ui.ScrollListener;

import app.workout.model.Workout;
import app.workout.model.WorkoutInterval;

import app.chart.InstallIdProvider;
import app.chart.SportType;
import app.chart.UnitFormatter;

import app.dialogs2.OnValueListener;
import app.dialogs2.SportTypeDialog;

import app.log.CrashReporter;
import app.log.LocalDataStore;

import app.core.AppLifecycleTracker;

import androidx.appcompat.app.AlertDialog;

import strings.ActionType;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.textfield.TextInputEditText;
import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;
import com.mivatec.widget.goalview.GoalView;

import java.util.ArrayList;

import org.json.JSONObject;

public class TraningeditorFragmentV2 extends Fragment implements android.view.View.OnClickListener, OnValueListener, DialogInterface.OnClickListener {
    /**
     * Index of the interval in focus. The list scrolls to it, and goal drawing is given it plus
     * one. A restore without a saved value gives 1.
     */
    public int currentInterval = 0;
    /**
     * Version read from the stored row. A delete writes a version no lower than this one.
     */
    public long version;

    public Workout goal;
    public SharedPreferences prefs;
    public FragmentActivity activity;
    public SnappyRecyclerView intervalList;
    public GoalHistoryAdapter adapter;
    /**
     * Holds the deleteButton view, not the save button, and its label depends on isEditMode.
     */
    public Button saveButton;
    public TextInputEditText titleEdit;
    public ImageView intervalIcon;
    /**
     * True only when the activity was opened with a GoalId extra or restored as such. It switches
     * the deleteButton between delete and cancel.
     */
    public boolean isEditMode;

    /**
     * Kept so the dialog click handler can read the typed title and onPause can dismiss the
     * dialog.
     */
    public View dialogView;
    public AlertDialog dialog;
    public GoalView goalView;
    public SnappyLinearLayoutManager layoutManager;

    /**
     * Rebuilds the adapter from goal.intervals. If intervals is null, the old adapter is
     * reattached and notifyDataSetChanged() runs on it, which fails when no adapter was ever made.
     */
    public void refreshViews() {
        titleEdit.setText(goal.title);
        // The icon comes from the sport type for goal.sportNumber, so a sport change appears here
        // after a refresh.
        intervalIcon.setImageResource(SportType.forNumber(goal.sportNumber).sportLevel);

        ArrayList intervals = goal.intervals;
        if (intervals != null) {
            // The adapter gets the goal's interval list itself and this fragment as its entries
            // callback.
            adapter = new GoalHistoryAdapter();
            adapter.context = activity;
            adapter.items = intervals;
            adapter.entries = TraningeditorFragmentV2.this;
            adapter.formatter = new UnitFormatter(activity);
        }
        intervalList.setAdapter(adapter);

        adapter.notifyDataSetChanged();

    }

    /**
     * goal and prefs must already be set, because the min and max speeds and the pace flag are
     * read from the preferences of the goal's current sport type. The other fields are fixed
     * values.
     */
    public WorkoutInterval createDefaultInterval() {
        WorkoutInterval interval = new WorkoutInterval();
        interval.intervalType = 2;
        interval.size = 300000.0;
        interval.speedType = 2;
        interval.indication = 1;
        interval.minSpeed = SportType.forNumber(goal.sportNumber).readSpeedSlowSteady(prefs);
        interval.maxSpeed = SportType.forNumber(goal.sportNumber).readSpeedSteadyFast(prefs);
        interval.isSpaceType = SportType.forNumber(goal.sportNumber).readIsPaceType(prefs);
        return interval;
    }


    /**
     * Redraws the goal with the same interval offset of one that the other drawing calls use.
     */
    public void updateGoalView() {
        SportType.drawGoal(activity, goalView, goal, currentInterval + 1);
    }

    @Override
    public void onValueChanged(int value, int requestCode) {
        goal.sportNumber = value;

        refreshViews();
        SportType.drawGoal(activity, goalView, goal, currentInterval + 1);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreate and onCreateView, so goal, goalView and the list are all set by now.
        SportType.drawGoal(activity, goalView, goal, currentInterval + 1);
        refreshViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.title: {
                LayoutInflater li = LayoutInflater.from(activity);
                // A fresh dialog view is inflated on each click and kept in dialogView, where
                // onClick(DialogInterface, int) reads the input.
                dialogView = li.inflate(R.layout.dialog_edit_title, null);
                final EditText input = (EditText) dialogView.findViewById(R.id.dialogInput);

                input.setText(goal.title);

                dialogView.findViewById(R.id.clearEdittext).setOnClickListener(new ClickListener(input, 0));
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                // Title and custom view are set directly on the builder's alert parameters
                String title = activity.getResources().getString(R.string.shortName);
                builder.setTitle(title);
                builder.setView(dialogView);

                // Both buttons route to this fragment's dialog click handler, which acts only on
                // the positive one.
                builder.setPositiveButton(activity.getResources().getString(R.string.saveButton), this);
                builder.setNegativeButton(activity.getResources().getString(R.string.cancelButton), this);

                dialog = builder.create();
                // Asks for the soft keyboard to appear as soon as the dialog opens.
                dialog.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
                break;
            }

            case R.id.deleteButton: {
                // Outside edit mode this button reads Cancel, and it only closes the activity
                // without writing anything.
                if (!isEditMode) {
                    Activity a = getActivity();
                    if (a != null) {
                        a.finish();
                    }
                    return;
                }
                // The row is soft-deleted: deleted is set to 1 and the version is raised, and the
                // row is not removed.
                if (goal.id >= 0) {
                    final ContentValues values = new ContentValues();
                    long date = LocalDataStore.getInstance2()
                        .now();
                    // The written version never falls below the one read. Example: stored version
                    // 1000 with clock 900 gives 1001, and clock 1200 gives 1200.
                    if (date < version) {
                        date = version + 1;
                    }
                    values.put("version", Long.toString(date));
                    values.put("deleted", 1);
                    getActivity()
                        .getContentResolver()
                        .update(MatDbProvider.goalInstalledItemUri, values, "_id=?",
                            new String[]{Long.toString(goal.id)});
                }
                Activity a = getActivity();
                if (a != null) {
                    a.finish();
                }
                break;
            }

            case R.id.saveButton: {
                // With no intervals the click does nothing. With intervals but a missing or empty
                // title, a toast is shown and the activity stays open.
                if (goal.intervals.size() > 0) {
                    if (goal.title != null && !goal.title
                        .equalsIgnoreCase("")) {
                        try {
                            final ContentValues values = new ContentValues();
                            values.put("xml", goal.toJson().toString());
                            values.put("title", goal.title);
                            values.put("type",
                                ActionType.toActionType(goal.type));
                            values.put("deleted", 0);
                            values.put("version", Long.toString(LocalDataStore.getInstance2()
                                .now()));
                            values.put("syncuuid", goal.toMd5Json());

                            // Id -1 marks a goal not yet stored, so it is inserted, and the new
                            // row id is the last path segment of the returned uri. Example:
                            // install id abc and row 17 give uuid abc_17. With no install id, no
                            // uuid is written.
                            if (goal.id == -1) {
                                String lastSegment = getActivity().getContentResolver()
                                    .insert(MatDbProvider.goalInstalledItemUri, values)
                                    .getLastPathSegment();
                                String id = InstallIdProvider.getInstance(activity.getApplicationContext())
                                    .getInstallId();
                                if (id != null) {
                                    id = id + "_" + lastSegment;

                                    ContentValues values2 = new ContentValues();
                                    values2.put("uuid", id);
                                    getActivity()
                                        .getContentResolver()
                                        .update(MatDbProvider.goalInstalledItemUri, values2, "_id=?",
                                            new String[]{lastSegment});
                                }
                            } else {
                                getActivity()
                                    .getContentResolver()
                                    .update(MatDbProvider.goalInstalledItemUri, values, "_id=?",
                                        new String[]{Long.toString(goal.id)});
                            }
                        } catch (Exception e) {
                            CrashReporter.report(e);
                            e.printStackTrace();
                        }

                        Activity a = getActivity();
                        if (a != null) {
                            a.finish();
                        }
                        break;
                    }
                    Toast.makeText(TraningeditorFragmentV2.this.getActivity(), R.string.insertIntervallsAndTitle,
                        Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.intervalIcon: {
                // Any earlier fragment tagged DIALOG is removed first, so only one sport picker is
                // shown. The choice returns through onValueChanged because this fragment is set as
                // the target.
                FragmentManager fragmentManager = getFragmentManager();
                Fragment previous = fragmentManager.findFragmentByTag("DIALOG");
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (previous != null) {
                    transaction.remove(previous);
                }
                transaction.commit();
                SportTypeDialog dialog = SportTypeDialog.newInstance();
                dialog.setTargetFragment(this, 234);
                dialog.type = 23;
                dialog.show(fragmentManager, "DIALOG");
                break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity and prefs are set first because each default goal below calls
        // createDefaultInterval, which reads prefs.
        activity = getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (savedInstanceState != null) {
            // If parsing fails, the goal becomes an unnamed workout with no intervals, unlike the
            // other fallbacks, which add a default interval.
            if (savedInstanceState.containsKey("mTrainingJSON")) {
                try {
                    String ds = savedInstanceState.getCharSequence("mTrainingJSON")
                        .toString();
                    JSONObject o = new JSONObject(ds);
                    goal = new Workout(o);
                    version = savedInstanceState.getLong("mVersion", 0);
                } catch (Exception e) {
                    CrashReporter.report(e);
                    Log.e(TraningeditorFragmentV2.class.getSimpleName(), e.getMessage());
                    goal = new Workout();
                    goal.title = activity.getString(R.string.unknownActivityName);
                }
            }
            // The saved GoalId replaces whatever id the restored JSON carried.
            long id = savedInstanceState.getLong("GoalId", -1);
            goal.id = id;
            currentInterval = savedInstanceState.getInt("CurrentIntervalNumber", 1);
            isEditMode = savedInstanceState.getBoolean("IsEditmode", false);
        } else {
            Intent intent = getActivity().getIntent();
            if (intent != null && intent.getExtras() != null && intent.getExtras()
                .containsKey("GoalId")) {
                isEditMode = true;
                // The row is looked up by _id. When no row is found, a new goal with id -1 is
                // made, so a later save inserts instead of updating.
                long id = intent.getLongExtra("GoalId", -1);
                Cursor cursor = getActivity()
                    .getContentResolver()
                    .query(MatDbProvider.goalInstalledItemUri, null, "_id=?", new String[]{Long.toString(id)}, null);
                // Only the first row is read, and version comes from column 8 and JSON from column
                // 2. An empty cursor falls back to a new default goal.
                if (cursor != null && cursor.moveToFirst()) {
                    version = cursor.getLong(8);
                    try {
                        String ds = cursor.getString(2);
                        JSONObject o = new JSONObject(ds);
                        goal = new Workout(o);
                        goal.id = id;

                    } catch (Exception e) {
                        CrashReporter.report(e);
                        goal = new Workout();
                        goal.title = activity.getString(R.string.unknownActivityName);
                        goal.addInterval(createDefaultInterval());
                        goal.id = id;
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    }
                    cursor.close();
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    goal = new Workout();
                    goal.title = activity.getString(R.string.unknownActivityName);
                    goal.addInterval(createDefaultInterval());
                    goal.id = -1;
                }
            } else {
                isEditMode = false;
                goal = new Workout();
                goal.title = activity.getString(R.string.unknownActivityName);
                goal.addInterval(createDefaultInterval());
                goal.id = -1;
            }
        }

        // Fall back to a new default goal if none could be loaded
        if (goal == null) {
            goal = new Workout();
            goal.title = activity.getString(R.string.unknownActivityName);
            goal.addInterval(createDefaultInterval());
            goal.id = -1;

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_h_list_editv2, container, false);


        titleEdit = (TextInputEditText) v.findViewById(R.id.title);
        titleEdit.setOnClickListener(this);
        v.findViewById(R.id.starCheckBox3)
            .setVisibility(View.GONE);

        intervalIcon = (ImageView) v.findViewById(R.id.intervalIcon);
        intervalIcon.setOnClickListener(this);
        goalView = (GoalView) v.findViewById(R.id.goalView);
        saveButton = (Button) v.findViewById(R.id.deleteButton);
        // Edit mode labels this button Delete and otherwise Cancel, matching the two branches of
        // the deleteButton click.
        if (isEditMode) {
            saveButton.setText(R.string.deleteButton);
        } else {
            saveButton.setText(R.string.cancelButton);
        }
        saveButton.setOnClickListener(this);
        Button sb = (Button) v.findViewById(R.id.saveButton);
        sb.setOnClickListener(this);
        intervalList = (SnappyRecyclerView) v.findViewById(R.id.h_list);

        layoutManager = new SnappyLinearLayoutManager(LinearLayoutManager.HORIZONTAL);
        // childSizes must exist before the manager is attached, because onMeasure writes into it
        // on every measure pass.
        layoutManager.childSizes = new int[2];
        final float density = activity.getResources().getDisplayMetrics().density;


        intervalList.setLayoutManager(layoutManager);
        // After a restore, currentInterval comes from the saved state, so the list returns to the
        // interval that was in focus.
        intervalList.scrollToPosition(currentInterval);
        intervalList.addOnScrollListener(new ScrollListener(TraningeditorFragmentV2.this, 0));
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        synchronized (TraningeditorFragmentV2.this) {
        }

        // An open title dialog is closed on pause. Text typed into it is dropped, since only the
        // positive button stores it.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        synchronized (TraningeditorFragmentV2.this) {
            AppLifecycleTracker.getInstance(activity.getApplicationContext());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The goal is saved as JSON, along with id, interval, version and edit mode, which
        // onCreate reads back.
        outState.putCharSequence("mTrainingJSON", goal.toJson()
            .toString());
        outState.putLong("GoalId", goal.id);
        outState.putBoolean("IsEditmode", isEditMode);
        outState.putInt("CurrentIntervalNumber", currentInterval);
        outState.putLong("mVersion", version);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button updates the title, and cancel leaves goal.title unchanged. An
        // empty entry is stored as an empty title, which the save click then rejects with a toast.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            EditText input = (EditText) dialogView.findViewById(R.id.dialogInput);
            goal.title = input.getText()
                .toString();
            if (goal.title
                .isEmpty()) {
                titleEdit.setText("");
            } else {
                titleEdit.setText(goal.title);
            }
        }
    }
}
