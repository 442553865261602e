/*
 * Edits one goal record (a BadgeItem) inside an activity, letting the user set a name, a goal
 * type, a period, a target value and a set of sports. onCreate rebuilds the goal from saved state
 * or from the launching intent, and builds the choice lists the dialogs show. refreshViews copies
 * the goal into the form, and saveFormValues copies the form back, converting display units to
 * stored units. onClick saves the form, hides the keyboard and then opens a picker dialog or
 * starts a background task. The dialog callbacks write the pick into the goal and refresh the
 * form, and the busy flag makes onClick ignore taps once a task has started.
 */
package com.mivatec.fragments.reports.globalgoals;

import app.dispatch.BillingParams;

import app.filebrowser.BackgroundTask;

import app.planhistory.PlanDbTask;

import app.badges.BadgeItem;
import goals.KeyboardLayoutListener;

import app.chart.SportPreferences;
import app.chart.SportType;
import app.chart.UnitFormatter;

import app.dialogs2.ChoiceDialogFragment;
import app.dialogs2.SportSelectDialog;
import app.dialogs2.ListItem;
import app.dialogs2.OnChoiceListener;
import app.dialogs2.OnItemsSelectedListener;

import app.log.CrashReporter;

import app.handlers.VisibilityListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mivatec.R;
import com.mivatec.activity.GlobalGoalEditorActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.billing.model.SportsList;
import app.billing.model.SharedStateHolder;
import androidx.core.content.ContextCompat;
import holders.AppContext;
import keys.StringUtils2;

/**
 * Acts as the listener for its own views, for the picker dialogs (through setTargetFragment) and
 * for the keyboard layout listener. All state lives in public fields set up in onCreate and
 * onCreateView.
 */
public class GlobalGoalEditorFragment extends Fragment implements View.OnClickListener, OnChoiceListener,
                                                        TextWatcher, View.OnKeyListener, View.OnTouchListener,
                                                        OnItemsSelectedListener, VisibilityListener {

    /**
     * Period choices, built in onCreate as three entries whose array index equals their
     * detailValue, so a stored period can be used directly as an index.
     */
    public AppContext types;

    /**
     * Goal-type choices: items holds the labels shown in the dialog, and values maps a picked
     * index to the stored goalType.
     */
    public SportsList sports;
    /**
     * Sport entries for the multi-select dialog, pre-checked from the goal's sportIds when the
     * fragment is created.
     */
    public ListItem[] items;
    public BadgeItem goal;

    public TextInputEditText nameEdit;
    public TextInputEditText typeEdit;
    public TextInputEditText targetEdit;

    public TextInputLayout valueLayout;
    public TextInputEditText valueEdit;

    public TextInputLayout secondsLayout;
    /**
     * Read as minutes of a duration goal, not seconds: saveFormValues multiplies it by 60 and
     * onKey clamps it to 0..59.
     */
    public TextInputEditText secondsEdit;
    public LinearLayout iconContainer;
    public TextView overflowText;
    public TextView overflowLabel;
    public View separator;
    public Button saveButton;
    public ProgressBar progressBar;

    public Context context;
    public float density;

    public UnitFormatter formatter;

    /**
     * Set when a delete or save task starts; while true, onClick returns at once.
     */
    public boolean busy;

    /**
     * Taken from the intent or saved state and passed unchanged to PlanDbTask on save.
     */
    public int position;

    /**
     * Covers the form while a dialog is open; onClick shows it and onVisibilityChanged(true) hides
     * it again.
     */
    public ViewGroup overlay;

    /**
     * Called by the sport multi-select dialog. A cancel (ok false) or a null array leaves the goal
     * untouched.
     */
    @Override
    public final void onItemsSelected(ListItem[] choices, boolean ok) {

        if(choices !=null && ok) {
            ArrayList<ListItem> tmpArray = new ArrayList<>();
            for (ListItem item : choices) {
                if (item.checked)
                    tmpArray.add(item);
            }
            // Collects the detailValue (the sport id) of each checked entry in list order. If
            // nothing is checked, sportIds becomes an empty array, which the save button then
            // rejects.
            int[] ids = new int[tmpArray.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = tmpArray.get(i).detailValue;
            }
            // Replaces the whole selection rather than merging it, so unchecking a sport removes
            // it.
            goal.sportIds = ids;
            refreshViews();
        }

    }

    /**
     * The values 51 and 52 match the tagId set on the two ChoiceDialogFragments in onClick, and
     * tag is used as the index of the picked entry.
     */
    @Override
    public final void onChoiceMade(int tag, int choice) {

        if(choice == 51){

            int[] values = (int[]) sports.values;
            // An out-of-range index gives goalType -1, which refreshViews shows as an empty type
            // field and a default value hint.
            goal.goalType = tag >= 0 && tag < values.length ? values[tag] : -1;
            refreshViews();

        } else if(choice == 52){

            ListItem[] entries = (ListItem[]) types.entries;
            // Stores the entry's detailValue. This equals its index because of how onCreate builds
            // the entries, so refreshViews can index back with it.
            goal.period = entries != null && tag >= 0 && tag < entries.length ? entries[tag].detailValue : 0;
            refreshViews();
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Not used
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not used
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Reads the form into the goal. An empty or unparsable field counts as 0 and is only reported,
     * so a bad entry later fails the value > 0 check on save instead of throwing.
     */
    public final void saveFormValues(){

        goal.name = nameEdit.getText().toString();

        double tmpValue = 0.0d;
        double tmpValueSeconds = 0.0d;

        String valueString = valueEdit.getText().toString();
        if(!valueString.isEmpty()) {
            try {
                tmpValue = Double.parseDouble(valueString);
            } catch (Exception e) {
                CrashReporter.report(e);
            }
        }
        String valueSecondsString = secondsEdit.getText().toString();
        if(!valueSecondsString.isEmpty()) {
            try {
                tmpValueSeconds = Double.parseDouble(valueSecondsString);
            } catch (Exception e) {
                CrashReporter.report(e);
            }
        }

        // goal types: 0 distance, 1 duration, 2 energy, 3 height gain, 4 height loss, 5 activities
        switch (goal.goalType) {
            case 0:
                goal.value = formatter.fromDisplayDistance(tmpValue);
                break;
            case 1:
                // Both fields become milliseconds. For example, 1 in the value field and 30 in the
                // second field give (3600 + 1800) × 1000 = 5,400,000.
                goal.value = (tmpValue*3600.0d + tmpValueSeconds*60.0d)*1000.0d;
                break;
            case 2:
                goal.value = formatter.toJoules(tmpValue);
                break;
            case 3:
                goal.value = formatter.fromDisplayHeight(tmpValue);
                break;
            case 4:
                goal.value = formatter.fromDisplayHeight(tmpValue);
                break;
            case 5:
                // An activity count is stored as typed, with no unit conversion.
                goal.value = tmpValue;
                break;
            default:
                goal.value = tmpValue;

        }

    }



    /**
     * Rewrites every field from the goal, so any edit not yet saved by saveFormValues is
     * overwritten; onClick and onSaveInstanceState save first for this reason.
     */
    public final void refreshViews(){

        nameEdit.setText(goal.name);

        ListItem[] typeItems = (ListItem[]) sports.items;
        // goalType indexes sports.items directly, and -1 or an unknown type shows an empty field.
        typeEdit.setText(typeItems != null && goal.goalType >= 0 && goal.goalType < typeItems.length ? typeItems[goal.goalType].label : "");

        ListItem[] targets = (ListItem[]) types.entries;
        targetEdit.setText(targets != null && goal.period >= 0 && goal.period < targets.length ? targets[goal.period].label : "");

        // Only a duration goal uses two fields, with hours in the value field; every other type
        // hides the second field and takes its hint from BadgeItem.
        if(goal.goalType == 1){
            valueLayout.setVisibility(View.VISIBLE);
            secondsLayout.setVisibility(View.VISIBLE);
            valueEdit.setHint(R.string.global_goals_editor_hour);
            valueLayout.setHint(getString(R.string.global_goals_editor_hour));
        } else {
            secondsLayout.setVisibility(View.GONE);
            valueLayout.setVisibility(View.VISIBLE);
            valueEdit.setHint(BadgeItem.getValueHint(context, goal.goalType));
            valueLayout.setHint(BadgeItem.getValueHint(context, goal.goalType));
        }

        switch (goal.goalType) {
            case 0:
                valueEdit.setText(formatter.formatDistance(goal.value, 0, false));
                break;
            case 1:
                // Splits milliseconds back into the two fields. For example, 5,400,000 gives
                // 5,400,000 / 3,600,000 = 1 hour, and the remainder of 1,800,000 / 60,000 gives
                // 30. Seconds below a minute are dropped.
                long raw = (long)goal.value;
                int hours = (int)(raw/3600000);
                int minutes = (int) ((raw%3600000)/60000);
                String h = "" + hours;
                String m = "" + minutes;
                valueEdit.setText(h);
                secondsEdit.setText(m);
                break;
            case 2:
                valueEdit.setText(formatter.formatEnergy(goal.value, false));
                break;
            case 3:
                valueEdit.setText(formatter.formatAltitude(goal.value, false, false));
                break;
            case 4:
                valueEdit.setText(formatter.formatAltitude(goal.value, false, false));
                break;
            case 5:
                // Truncates to a whole number, so a fractional count shows without its decimals.
                valueEdit.setText(String.valueOf((int)goal.value));
                break;
            default:
                valueEdit.setText(String.valueOf((int)goal.value));
        }

        // Icons are rebuilt from scratch on each refresh.
        iconContainer.removeAllViews();
        if(goal.sportIds!=null && goal.sportIds.length > 0){

            // A 5dp margin, turned into pixels with the screen density stored in onCreate.
            int margin = (int) (5*density);

            // Fits square icons in one row by dividing width by height, for example 400 / 100 = 4
            // columns. Before layout the height is 0 and the default of 4 is kept.
            int containerWidth = iconContainer.getWidth();
            int containerHeight = iconContainer.getHeight();
            int columns = 4;
            if(containerHeight > 0){
                columns = containerWidth / containerHeight;
            }
            // The count of sports that get no icon. For example, 6 sports in 4 columns gives 2,
            // which is passed to StringUtils2.concat with "+".
            int diff = goal.sportIds.length - columns;
            if(diff > 0){
                overflowText.setText(StringUtils2.concat(diff,"+"));
            } else {
                overflowText.setText("");
            }
            overflowLabel.setVisibility(View.VISIBLE);

            // Looks up each sport's icon by id and tints it white. The column check runs after
            // each icon is added, so at least one icon appears even when columns is 0.
            for(int i = 0; i < goal.sportIds.length; i++){
                int index = goal.sportIds[i];
                SportPreferences type = SportType.findById(index);
                int iconId = type.sportLevel;
                ImageView item = new ImageView(context);
                item.setScaleType(ImageView.ScaleType.FIT_CENTER);
                item.setImageResource(iconId);
                item.setColorFilter(ContextCompat.getColor(context, R.color.white));
                iconContainer.addView(item);
                // The layout params exist only after addView, which is why the margins are set
                // after the view is added.
                LinearLayout.LayoutParams parameters = (LinearLayout.LayoutParams) item.getLayoutParams();
                parameters.setMargins(margin,margin,margin,margin);
                item.setLayoutParams(parameters);
                if(i+1 >= columns)
                    break;
            }
        } else {

            // A 48dp minimum height for the placeholder label.
            int contentHeight = (int)(48*density);
            TextView label = new TextView(context);
            label.setText(R.string.global_goals_sport_filter_label);
            label.setMinHeight(contentHeight);
            label.setGravity(Gravity.CENTER_VERTICAL);
            overflowText.setText("");
            overflowLabel.setVisibility(View.VISIBLE);

            label.setTextAppearance(R.style.TextAppearance_AppCompat_Body2);

        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Handles every button and tappable field. It saves the form first so the refreshViews call
     * made by a dialog callback does not discard typed values.
     */
    @Override
    public final void onClick(View view) {

        if(busy)
            return;

        // Nothing is opened or started while the fragment has no fragment manager.
        FragmentManager manager = getFragmentManager();
        if(manager == null)
            return;

        Activity attachedActivity = getActivity();

        // Save current values
        saveFormValues();

        Activity activity = getActivity();
        if(activity!=null) {
            View focusedView = activity.getCurrentFocus();
            if(focusedView!=null) {
                View currentFocus = activity.getCurrentFocus();
                if (currentFocus != null) {
                    // Hides the soft keyboard for the focused view before a dialog or task starts.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }
            }
        }

        valueEdit.clearFocus();
        secondsEdit.clearFocus();
        nameEdit.clearFocus();

        // The overlay stays up until onVisibilityChanged reports visible.
        overlay.setVisibility(View.VISIBLE);

        FragmentTransaction transaction;
        Fragment prev;

        switch (view.getId()) {
            case R.id.activity_global_goal_editor_activity_type_edit:


                // Removes any dialog still registered under "DIALOG" before showing the new one
                // under the same tag.
                prev = manager.findFragmentByTag("DIALOG");
                transaction = manager.beginTransaction();
                if (prev != null) {
                    transaction.remove(prev);
                }
                transaction.commit();
                SportSelectDialog dialog = new SportSelectDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("num",234);
                dialog.setArguments(bundle);
                // The sport list is handed over through a static field on the dialog class rather
                // than through the arguments bundle.
                SportSelectDialog.sports = items;

                dialog.setTargetFragment(this, 234);
                dialog.tagId = 23;
                dialog.show(manager, "DIALOG");

                break;
            case R.id.activity_global_goal_editor_activity_type_edit_2:

                prev = manager.findFragmentByTag("DIALOG");
                transaction = manager.beginTransaction();
                    if (prev != null) {
                        transaction.remove(prev);
                    }
                transaction.commit();
                ChoiceDialogFragment choices = ChoiceDialogFragment.newInstance(23456);

                choices.setTargetFragment(this, 2345);
                // Tag 51 routes the pick to the goal-type branch of onChoiceMade.
                choices.tagId = 51;
                ChoiceDialogFragment.choices = (ListItem[]) sports.items;

                choices.show(manager,"DIALOG");

                break;
            case R.id.activity_global_goal_editor_activity_target_edit:


                prev = manager.findFragmentByTag("DIALOG");
                transaction = manager.beginTransaction();
                if (prev != null) {
                    transaction.remove(prev);
                }
                transaction.commit();
                ChoiceDialogFragment targetChoice = ChoiceDialogFragment.newInstance(23456);

                targetChoice.setTargetFragment(this, 23456);
                // Tag 52 routes the pick to the period branch of onChoiceMade.
                targetChoice.tagId = 52;
                ChoiceDialogFragment.choices = (ListItem[]) types.entries;

                targetChoice.show(manager,"DIALOG");

                break;
            case R.id.activity_global_goal_editor_activity_cancel_button:
                // A goal with an id of 0 or more is passed to BackgroundTask(2). A goal with a
                // negative id has no stored record here, so the activity just closes.
                if(goal.id >= 0){

                    BackgroundTask task = new BackgroundTask(2);
                    // The weak reference lets the task reach the fragment without keeping it from
                    // being garbage-collected.
                    WeakReference<GlobalGoalEditorFragment> ref = new WeakReference<>(this);
                    task.owner = ref;
                    busy = true;
                    progressBar.setVisibility(View.VISIBLE);
                    @SuppressWarnings("unchecked")
                    BadgeItem[] jobs = new BadgeItem[1];
                    jobs[0] = goal;
                    task.execute(jobs);


                } else {
                    if (attachedActivity != null) {
                        attachedActivity.finish();
                    }
                }
                break;

            case R.id.activity_global_goal_editor_activity_save_button:

                // Checks run in order (sports, then name, then value), and the first failure shows
                // its snackbar and stops. The snackbar appears only when the host is
                // GlobalGoalEditorActivity.
                saveFormValues();
                if(goal.sportIds == null || goal.sportIds.length < 1){
                    FragmentActivity current = getActivity();
                    if(current instanceof GlobalGoalEditorActivity)
                        ((GlobalGoalEditorActivity) current).showSnackbar(R.string.global_goals_editor_warning_no_sports_selected);
                    break;
                }
                if(goal.name == null || goal.name.isEmpty()) {
                    FragmentActivity current = getActivity();
                    if(current instanceof GlobalGoalEditorActivity)
                        ((GlobalGoalEditorActivity) current).showSnackbar(R.string.global_goals_editor_warning_no_name);
                    break;
                }

                // Covers an empty or unparsable value field, since saveFormValues turns either
                // into 0.
                if(goal.value <= 0) {
                    FragmentActivity current = getActivity();
                    if(current instanceof GlobalGoalEditorActivity)
                        ((GlobalGoalEditorActivity) current).showSnackbar(R.string.global_goals_editor_warning_no_target_value);
                    break;
                }
                // Saves the goal through PlanDbTask, together with the list position received at
                // launch.
                PlanDbTask task = new PlanDbTask();
                WeakReference<GlobalGoalEditorFragment> ref = new WeakReference<>(this);
                task.fragmentRef = ref;
                int pos = position;
                task.position = pos;
                busy = true;
                progressBar.setVisibility(View.VISIBLE);
                @SuppressWarnings("unchecked")
                BadgeItem[] jobs = new BadgeItem[1];
                jobs[0] = goal;
                task.execute(jobs);

                break;
            default:
                // Ignore
        }

    }

    /**
     * Needs an attached activity: it builds the choice lists and loads the goal before any view
     * exists.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity attachedActivity = getActivity();

        context = attachedActivity.getApplicationContext();
        formatter = new UnitFormatter(context);

        // Goal-type choices; the meaning of the argument 3 depends on SportsList.
        sports = new SportsList(context, 3);
        AppContext targets = new AppContext('\0', 8);
        ListItem[] entries = new ListItem[3];
        targets.entries = entries;
        // Each period entry's last argument is its detailValue, equal to its index 0, 1 or 2.
        entries[0] = new ListItem(false, context.getResources().getString(2131952459), -1, 0);
        entries[1] = new ListItem(false, context.getResources().getString(2131952028), -1, 1);
        entries[2] = new ListItem(false, context.getResources().getString(2131952493), -1, 2);
        types = targets;

        // After recreation the goal is rebuilt from the JSON alone. On a fresh start the version
        // and id extras are applied on top of the JSON, with 0 as their default when missing.
        if(savedInstanceState!= null){
            goal = new BadgeItem(savedInstanceState.getString("GlobalGoalJson"));
            position = savedInstanceState.getInt("Position",0);
        } else {

            Intent intent = attachedActivity.getIntent();
            if(intent!=null) {
                if (intent.getExtras() != null) {
                    BaseBundle extras = intent.getExtras();
                    if(extras!=null) {
                        goal = new BadgeItem(extras.getString("GlobalGoalJson"));
                        goal.version = extras.getLong("GlobalGoalVersion");
                        goal.id = extras.getLong("GlobalGoalId");
                        position = extras.getInt("Position",0);
                    }
                }
            }
        }
        // Falls back to an empty goal when there are no extras, so later code can use goal without
        // null checks.
        if(goal == null)
            goal = new BadgeItem();

        ArrayList<SportPreferences> mSports = SportType.listSports(context);
        ArrayList<ListItem> tmpItems = new ArrayList<>();
        for(int i = 0; i < mSports.size(); i++){

            SportPreferences entry = mSports.get(i);
            // Fields are used as they stand: sportOrder is the kind, sportType the id, sportCount
            // the label resource and sportLevel the icon.
            int kind = entry.sportOrder;
            int id = entry.sportType;
            int label = entry.sportCount;
            int icon = entry.sportLevel;

            boolean checked = false;
            // Kind 1 gets the extra combined suffix on its label, kind 0 a plain label; any other
            // kind is left out of the list.
            if(kind == 1) {

                ListItem item = new ListItem(false, getString(label) + " (" + getString(R.string.activity_sport_combined) + ")", icon, id);
                if (goal.sportIds != null) {
                    for (int nr : goal.sportIds) {
                        if (nr == id) {
                            checked = true;
                        }
                    }
                }
                item.checked = checked;
                tmpItems.add(item);

            } else if(kind == 0) {

                ListItem item = new ListItem(false, getString(label), icon, id);
                if (goal.sportIds != null) {
                    for (int nr : goal.sportIds) {
                        if (nr == id) {
                            checked = true;
                        }
                    }
                }
                item.checked = checked;
                tmpItems.add(item);
            }
        }
        // Copies the list into the array handed to SportSelectDialog.
        items = new ListItem[tmpItems.size()];
        tmpItems.toArray(items);

        // Saved for the dp-to-pixel conversions in refreshViews.
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * Looks up and wires the form views; onResume then fills them through refreshViews.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_global_goal_editor_activity, container, false);

        // This view opens the sport multi-select dialog, and typeEdit below opens the goal-type
        // choice.
        View tmp = rootView.findViewById(R.id.activity_global_goal_editor_activity_type_edit);
        tmp.setOnClickListener(this);

        // This is the save button. onResume relabels it Save or Add
        // depending on whether the goal has an id.
        saveButton = rootView.findViewById(R.id.activity_global_goal_editor_activity_save_button);
        saveButton.setOnClickListener(this);

        tmp = rootView.findViewById(R.id.activity_global_goal_editor_activity_cancel_button);
        tmp.setOnClickListener(this);

        iconContainer = rootView.findViewById(R.id.activity_global_goal_editor_activity_type_images);

        overflowText = rootView.findViewById(R.id.activity_global_goal_editor_activity_type_overflow_text);

        overflowLabel = rootView.findViewById(R.id.activity_global_goal_editor_activity_type_title);

        separator = rootView.findViewById(R.id.activity_global_goal_editor_activity_type_separator);

        progressBar = rootView.findViewById(R.id.activity_global_goal_editor_activity_progress_bar);
        progressBar.setVisibility(View.GONE);


        typeEdit = rootView.findViewById(R.id.activity_global_goal_editor_activity_type_edit_2);
        typeEdit.setOnClickListener(this);

        nameEdit = rootView.findViewById(R.id.activity_global_goal_editor_activity_name);
        // Touch and key listeners work as a pair: Enter drops focus, and the next touch makes the
        // field focusable again.
        nameEdit.setOnTouchListener(this);
        nameEdit.setOnKeyListener(this);

        targetEdit = rootView.findViewById(R.id.activity_global_goal_editor_activity_target_edit);
        targetEdit.setOnClickListener(this);

        valueLayout = rootView.findViewById(R.id.activity_global_goal_editor_activity_value_text_field);
        valueEdit = rootView.findViewById(R.id.activity_global_goal_editor_activity_value);
        valueEdit.setOnTouchListener(this);
        valueEdit.setOnKeyListener(this);

        secondsLayout = rootView.findViewById(R.id.activity_global_goal_editor_activity_value_text_field_seconds);
        secondsEdit = rootView.findViewById(R.id.activity_global_goal_editor_activity_value_seconds);
        secondsEdit.setOnTouchListener(this);
        secondsEdit.setOnKeyListener(this);

        // A new goal (negative id) starts with the cursor in the name field.
        if(goal.id < 0){
            nameEdit.requestFocus();
        }

        overlay = rootView.findViewById(R.id.fragment_global_goal_editor_activity_progress_overlay);

        // Receives the icon container and a BillingParams built from this fragment; the instance
        // is not kept in a field.
        new SharedStateHolder(iconContainer, new BillingParams(this,7));

        Activity attachedActivity = getActivity();
        //noinspection ConstantConditions
        if(attachedActivity!=null) {
            // Watches layout changes of the whole activity content and hands this fragment to
            // KeyboardLayoutListener as its VisibilityListener.
            final ViewGroup content = attachedActivity.findViewById(android.R.id.content);
            final View activityRootView = content.getChildAt(0);
            ViewTreeObserver vto = activityRootView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new KeyboardLayoutListener(activityRootView, this, 0));
        }

        return rootView;
    }

    /**
     * Always returns false, so every key still reaches the field's normal handling.
     */
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {

        int id = view.getId();

        // Releasing Enter clears focus and makes the field non-focusable in touch mode until
        // onTouch enables it again.
        if((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
            view.clearFocus();
            view.setFocusableInTouchMode(false);
        } else if(id == R.id.activity_global_goal_editor_activity_value_seconds){
            try {
                String value = secondsEdit.getText().toString();
                if(!value.isEmpty()){
                    int tmp = Integer.parseInt(value);
                    if(tmp < 0){
                        secondsEdit.setText(String.valueOf(0));
                        secondsEdit.setSelection(secondsEdit.getText().length());
                    } else if(tmp >= 60){
                        secondsEdit.setText(String.valueOf(59));
                        secondsEdit.setSelection(secondsEdit.getText().length());
                    }
                }
            } catch (Exception e) {
                CrashReporter.report(e);
                // Text that does not parse as an int is reset to 0.
                secondsEdit.setText(String.valueOf(0));
            }
        }
        return false;
    }

    @Override
    public final void onPause() {

        super.onPause();
    }

    /**
     *
     * Updates the button label and shows the goal's data
     * when the fragment is shown again.
     *
     */
    @Override
    public final void onResume(){
        super.onResume();

        if(goal.id >= 0)
            saveButton.setText(R.string.activity_save);
        else
            saveButton.setText(R.string.activity_add);
        // Also rebuilds the icon row; on the first resume the container may not be measured yet,
        // so the default column count applies.
        refreshViews();
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // Copies the form into the goal before it is written out as JSON, so typed values survive
        // recreation and are read back in onCreate.
        super.onSaveInstanceState(savedInstanceState);
        saveFormValues();
        savedInstanceState.putString("GlobalGoalJson",goal.toJson().toString());
        savedInstanceState.putInt("Position",position);
    }

    @Override
    public final void onStart(){
        super.onStart();
    }

    @Override
    public final void onStop(){
        super.onStop();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Lets a field take focus again after onKey removed it on Enter. Returning false keeps
        // normal touch handling.
        v.setFocusableInTouchMode(true);
        return false;
    }

    /**
     * Only hides or shows the overlay that onClick raised.
     */
    @Override
    public final void onVisibilityChanged(boolean visible) {
        if(visible){
            overlay.setVisibility(View.GONE);
        } else {
            overlay.setVisibility(View.VISIBLE);
        }
    }
}
