/*
 * Configures a training plan before it is saved. onCreate reads a JSON plan from the "data" extra,
 * whose "days" value is the number of weekdays required, plus an id string and a byte array. The
 * user picks a start date with a DatePickerDialog and ticks weekdays in seven check boxes. The box
 * for the start date's weekday is always kept ticked. The right button checks that the start date
 * is not before today and that the number of ticked boxes equals days. It then opens either an
 * information dialog or SelectTrainingDialog. startTask(1) runs PlanSaveTask with the chosen
 * start, weekdays and plan data. selectedDays, startTime and notification are kept across
 * recreation in the saved-state bundle.
 */
package com.mivatec.activity;

import app.dialogs.MessageDialogFragment2;

import androidx.core.content.ContextCompat;

import app.chart.SportType;
import app.chart.UnitFormatter;

import com.google.android.material.snackbar.Snackbar;

import app.dialogs2.SelectTrainingDialog;
import app.dialogs2.SelectTrainingDialogListener2;

import app.log.AppUtils;
import app.log.CrashReporter;
import app.log.DateUtils;

import app.handlers.CheckedChangeListener;
import app.handlers.PlanSaveTask;
import app.handlers.PlanDialogClickListener;

import androidx.appcompat.app.ActionBar;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputEditText;
import com.mivatec.R;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanConfiguratorActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, CompoundButton.OnCheckedChangeListener, SelectTrainingDialogListener2 {
    public static final int INITIAL_VALUE = 0;
    /**
     * Milliseconds at the start of the chosen day. It is 0 until a date is set, and the checks
     * here use startTime > 0 to mean "a date has been chosen".
     */
    public long startTime;
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so index 0 is Sunday and index 6 is Saturday, whatever
     * the display order of the boxes.
     */
    public boolean[] selectedDays = new boolean[7];
    public SharedPreferences prefs;
    public boolean notification;
    public View loadingView;
    /**
     * The last started save task. onStart shows the loading view again while it is still RUNNING.
     */
    public PlanSaveTask loadTask;
    public JSONObject config;
    public String adUUID;
    public byte[] byteArray;
    /**
     * Required count of ticked weekdays, read from the plan's "days" value. It stays 0 if there is
     * no plan or parsing fails.
     */
    public int days;
    public TextInputEditText eventdate;
    public TextView daysView, dayTextView1, dayTextView2, dayTextView3, dayTextView4, dayTextView5, dayTextView6, dayTextView7;
    public CheckBox dayCheckBox1, dayCheckBox2, dayCheckBox3, dayCheckBox4, dayCheckBox5, dayCheckBox6, dayCheckBox7, notifiyChkBox;
    /**
     * Maps weekday index 0 to 6 to a string resource id. It is filled in onCreate and must be
     * filled before populateDayViews runs.
     */
    public final HashMap<Integer, Integer> dayNames = new HashMap();
    /**
     * Together with the "don't show again" preference, this decides which dialog the right button
     * opens.
     */
    public boolean showDialog = true;

    public final void populateDayViews() {
        // The start date's weekday is always marked, so a newly chosen date ticks its own day.
        if (this.startTime > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(this.startTime);
            int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            this.selectedDays[index] = true;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        int firstdayofweek = calendar.getFirstDayOfWeek();

        for (int i = 0; i < 7; i++) {
            // Rotates the display so the locale's first weekday comes first. With Monday first
            // (value 2), box 1 gets (0+2-1)%7 = 1, which is Monday, and box 7 gets (6+1)%7 = 0,
            // which is Sunday. With Sunday first (value 1), box 1 gets index 0.
            int index = ((i + firstdayofweek) - 1) % 7;
            switch (i) {
                case 0:
                    this.dayTextView1.setText(dayNames.get(index));
                    // The tag is set before setChecked because setChecked can fire
                    // onCheckedChanged, which reads the tag to find the weekday index. The same
                    // order holds in every case below.
                    this.dayCheckBox1.setTag(index);
                    this.dayCheckBox1.setChecked(this.selectedDays[index]);
                    break;
                case 1:
                    this.dayTextView2.setText(dayNames.get(index));
                    this.dayCheckBox2.setTag(index);
                    this.dayCheckBox2.setChecked(this.selectedDays[index]);
                    break;
                case 2:
                    this.dayTextView3.setText(dayNames.get(index));
                    this.dayCheckBox3.setTag(index);
                    this.dayCheckBox3.setChecked(this.selectedDays[index]);
                    break;
                case 3:
                    this.dayTextView4.setText(dayNames.get(index));
                    this.dayCheckBox4.setTag(index);
                    this.dayCheckBox4.setChecked(this.selectedDays[index]);
                    break;
                case 4:
                    this.dayTextView5.setText(dayNames.get(index));
                    this.dayCheckBox5.setTag(index);
                    this.dayCheckBox5.setChecked(this.selectedDays[index]);
                    break;
                case 5:
                    this.dayTextView6.setText(dayNames.get(index));
                    this.dayCheckBox6.setTag(index);
                    this.dayCheckBox6.setChecked(this.selectedDays[index]);
                    break;
                case 6:
                    this.dayTextView7.setText(dayNames.get(index));
                    this.dayCheckBox7.setTag(index);
                    this.dayCheckBox7.setChecked(this.selectedDays[index]);
                    break;
            }
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        int index;
        // Boxes without a tag, such as any change fired before populateDayViews has run, are
        // ignored.
        if (buttonView != null && buttonView.getTag() != null) {
            index = (Integer) buttonView.getTag();
            if (this.startTime > 0) {
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(this.startTime);
                int day = now.get(Calendar.DAY_OF_WEEK) - 1;
                // The start date's weekday cannot be unticked. The box is checked again and the
                // array entry stays true.
                if (index == day) {
                    this.selectedDays[index] = true;
                    buttonView.setChecked(true);
                    return;
                }
            }
            // Otherwise the array follows the box, so selectedDays mirrors the seven check boxes.
            boolean isChecked = buttonView.isChecked();
            this.selectedDays[index] = isChecked;
        }
    }

    @Override
    public void onClick(View v) {
        Calendar calendar;
        switch (v.getId()) {
            // The left button leaves without saving.
            case R.id.buttonLeft:
                finish();
                break;
            case R.id.buttonRight:
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                // After this, the calendar is at the start of today, the cut-off below which a
                // start date is rejected.
                DateUtils.clearTimeOfDay(calendar);
                // Result code: 0 means valid, 1 means the start date is missing or in the past,
                // and 2 means the ticked count differs from days.
                int i = 0;
                // A start date before the start of today, or no date at all, gives result 1.
                if (this.startTime < calendar.getTimeInMillis()) {
                    i = 1;
                } else {
                    int selectedDays = 0;
                    if (this.dayCheckBox1.isChecked()) {
                        selectedDays++;
                    }
                    if (this.dayCheckBox2.isChecked()) {
                        selectedDays++;
                    }
                    if (this.dayCheckBox3.isChecked()) {
                        selectedDays++;
                    }
                    if (this.dayCheckBox4.isChecked()) {
                        selectedDays++;
                    }
                    if (this.dayCheckBox5.isChecked()) {
                        selectedDays++;
                    }
                    if (this.dayCheckBox6.isChecked()) {
                        selectedDays++;
                    }
                    if (this.dayCheckBox7.isChecked()) {
                        selectedDays++;
                    }
                    // The forced start day counts toward the total. For example, with days = 3,
                    // the start day plus two more boxes passes, while the start day plus three
                    // more gives result 2.
                    if (selectedDays != days) {
                        i = 2;
                    }
                }

                if (i == 0) {
                    String dialogSetting = getString(R.string.STR_BTN_DONTSHOWAGAIN);
                    // The preference key is the text of the string resource. The information
                    // dialog appears only while that flag is false and showDialog is true.
                    if (!this.prefs.getBoolean(dialogSetting, false) && showDialog) {
                        FragmentManager fragmentManager = this.getSupportFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentByTag("DIALOG_TAG");
                        // Any dialog already shown under "DIALOG_TAG" is removed first, so at most
                        // one dialog with that tag is on screen. The else branch does the same.
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        if (fragment != null) {
                            fragmentTransaction.remove(fragment);
                        }

                        fragmentTransaction.commit();
                        String message = this.getString(R.string.STR_DLG_WEEKDAYUNSPECIFIED);
                        String title = this.getString(R.string.STR_HDR_WEEKDAYUNSPECIFIED);
                        String button1 = this.getString(R.string.STR_BTN_CONTINUE);
                        // The Continue button's handling is left to PlanDialogClickListener with
                        // index 0.
                        PlanDialogClickListener listener = new PlanDialogClickListener(this, 0);
                        MessageDialogFragment2 dialogFragment = new MessageDialogFragment2(title, message, button1, (String) null, listener, null);
                        dialogFragment.show(fragmentManager, "DIALOG_TAG");
                    } else {
                        FragmentManager fragmentManager = this.getSupportFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentByTag("DIALOG_TAG");
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        if (fragment != null) {
                            fragmentTransaction.remove(fragment);
                        }

                        fragmentTransaction.commit();
                        SelectTrainingDialog dialogFragment = new SelectTrainingDialog();
                        Bundle args = new Bundle();
                        // These fixed values are passed through to SelectTrainingDialog unchanged.
                        args.putInt("num", 2348);
                        dialogFragment.setArguments(args);
                        dialogFragment.tagId = 2333;
                        dialogFragment.show(fragmentManager, "DIALOG_TAG");
                    }
                } else if (i == 1) {

                    // Each failure is reported with a long snackbar instead of a dialog.
                    this.showSnackbar(R.string.STR_DLG_STARTDATEINPAST);
                } else if (i == 2) {
                    this.showSnackbar(R.string.STR_INTRO_PLANENTRY);
                }
                break;
            case R.id.eventdate:
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                // The picker always opens on today's date, whatever startTime holds. The user's
                // choice arrives in onDateSet.
                DatePickerDialog dpd = new DatePickerDialog(v.getContext(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // The first weekday in the picker follows the locale, matching the box order set
                // up by populateDayViews.
                dpd.getDatePicker().setFirstDayOfWeek(calendar.getFirstDayOfWeek());
                dpd.show();
            default:
                break;
        }
    }

    public final void showSnackbar(int stringId) {
        // The layout must contain coordinatorLayout, because the snackbar attaches there.
        Snackbar msgbar = Snackbar.make(this.findViewById(R.id.coordinatorLayout), stringId, Snackbar.LENGTH_LONG);
        int bgColor = ContextCompat.getColor(this, R.color.color_snackbarbackground);
        int textColor = ContextCompat.getColor(this, R.color.color_snackbarforeground);
        msgbar.getView().setBackgroundColor(bgColor);
        // snackbar_text is the message view inside the Material snackbar. Only its text colour is
        // changed.
        TextView textView = msgbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(textColor);
        msgbar.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.planentry_activity);
        Toolbar toolbar = this.findViewById(R.id.app_bar);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The "don't show again" flag checked in onClick is read from these default shared
        // preferences.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        this.loadingView = this.findViewById(R.id.progressbar_dialog);
        this.eventdate = this.findViewById(R.id.eventdate);
        this.eventdate.setOnClickListener(this);
        this.daysView = this.findViewById(R.id.daysView);
        this.dayTextView1 = this.findViewById(R.id.dayTextView1);
        this.dayTextView2 = this.findViewById(R.id.dayTextView2);
        this.dayTextView3 = this.findViewById(R.id.dayTextView3);
        this.dayTextView4 = this.findViewById(R.id.dayTextView4);
        this.dayTextView5 = this.findViewById(R.id.dayTextView5);
        this.dayTextView6 = this.findViewById(R.id.dayTextView6);
        this.dayTextView7 = this.findViewById(R.id.dayTextView7);
        this.dayCheckBox1 = this.findViewById(R.id.day1chkBox);
        this.dayCheckBox1.setOnCheckedChangeListener(this);
        this.dayCheckBox2 = this.findViewById(R.id.day2chkBox);
        this.dayCheckBox2.setOnCheckedChangeListener(this);
        this.dayCheckBox3 = this.findViewById(R.id.day3chkBox);
        this.dayCheckBox3.setOnCheckedChangeListener(this);
        this.dayCheckBox4 = this.findViewById(R.id.day4chkBox);
        this.dayCheckBox4.setOnCheckedChangeListener(this);
        this.dayCheckBox5 = this.findViewById(R.id.day5chkBox);
        this.dayCheckBox5.setOnCheckedChangeListener(this);
        this.dayCheckBox6 = this.findViewById(R.id.day6chkBox);
        this.dayCheckBox6.setOnCheckedChangeListener(this);
        this.dayCheckBox7 = this.findViewById(R.id.day7chkBox);
        this.dayCheckBox7.setOnCheckedChangeListener(this);
        this.notifiyChkBox = this.findViewById(R.id.notiChkBox);
        // The box starts ticked only when notifications are both permitted and enabled.
        if (SportType.isNotificationPermitted(this) && SportType.areNotificationsEnabled(this)) {
            this.notification = true;
        } else {
            this.notification = false;
        }
        this.notifiyChkBox.setChecked(this.notification);
        this.notifiyChkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
        // The keys 0 to 6 match the Calendar.DAY_OF_WEEK - 1 indexes stored in the box tags.
        this.dayNames.put(0, 2131952313);
        this.dayNames.put(1, 2131952026);
        this.dayNames.put(2, 2131952391);
        this.dayNames.put(3, 2131952458);
        this.dayNames.put(4, 2131952365);
        this.dayNames.put(5, 2131951842);
        this.dayNames.put(6, 2131952178);
        Button leftbtn = this.findViewById(R.id.buttonLeft);
        leftbtn.setOnClickListener(this);
        Button rightbtn = this.findViewById(R.id.buttonRight);
        rightbtn.setOnClickListener(this);
        Intent intent = this.getIntent();
        if (intent != null) {
            this.adUUID = intent.getStringExtra("ad_uuid");
            this.byteArray = intent.getByteArrayExtra("bitmap_byte_array");
            String config = intent.getStringExtra("data");
            if (config != null && !config.isEmpty()) {
                try {
                    // config is assigned before "days" is read. So a plan without a usable "days"
                    // value still becomes config, while days stays 0.
                    this.config = new JSONObject(config);
                    this.days = this.config.getInt("days");
                } catch (JSONException e) {

                    CrashReporter.report(e);
                    e.printStackTrace();
                }
            }
        }
        String daystext;
        // Russian and Czech use STR_SLR_DAYS1 for 2 to 4 days and STR_SLR_DAYS for 5 or more.
        // Other languages use STR_SLR_DAYS for any count above 1. For example, days = 3 in Russian
        // gives "3 " plus STR_SLR_DAYS1.
        if (!AppUtils.getSupportedLanguage().endsWith("ru") && !AppUtils.getSupportedLanguage().endsWith("cs")) {
            if (this.days > 1) {
                daystext = this.days + " " + this.getString(R.string.STR_SLR_DAYS);
                daystext = String.format(this.getString(R.string.STR_HLP_FUTURETRAINING), daystext);
            } else {
                daystext = this.getString(R.string.STR_SLR_DAY);
                daystext = String.format(this.getString(R.string.STR_HLP_FUTURETRAINING), daystext);
            }
        } else if (this.days > 1) {
            if (this.days > 4) {
                daystext = this.days + " " + this.getString(R.string.STR_SLR_DAYS);
                daystext = String.format(this.getString(R.string.STR_HLP_FUTURETRAINING), daystext);
            } else {
                daystext = this.days + " " + this.getString(R.string.STR_SLR_DAYS1);
                daystext = String.format(this.getString(R.string.STR_HLP_FUTURETRAINING), daystext);
            }
        } else {
            // A count of 1 or less, including 0 when no plan was read, shows the singular word
            // without a number.
            daystext = this.getString(R.string.STR_SLR_DAY);
            daystext = String.format(this.getString(R.string.STR_HLP_FUTURETRAINING), daystext);
        }

        this.daysView.setText(daystext);
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar months. The time of day left by
        // getInstance is then cleared.
        calendar.set(year, month, day);
        DateUtils.clearTimeOfDay(calendar);
        this.startTime = calendar.getTimeInMillis();
        // The new start day is ticked. The weekday of an earlier start date stays ticked but is no
        // longer locked and can be unticked.
        this.populateDayViews();
        new UnitFormatter(view.getContext());
        String dateString = UnitFormatter.formatDate(DateFormat.SHORT, calendar.getTimeInMillis());
        this.eventdate.setText(dateString);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onStart and before onResume, so the populateDayViews call in onResume
        // shows the restored days and date.
        this.selectedDays = savedInstanceState.getBooleanArray("mSelectedDays");
        this.startTime = savedInstanceState.getLong("mStarttime");
        this.notification = savedInstanceState.getBoolean("notification", false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only areNotificationsEnabled is checked here, and the result overwrites any restored
        // value on every resume.
        if (SportType.areNotificationsEnabled(this)) {
            this.notification = true;
        } else {
            this.notification = false;
        }

        this.notifiyChkBox.setChecked(this.notification);
        this.populateDayViews();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray("mSelectedDays", this.selectedDays);
        outState.putLong("mStarttime", this.startTime);
        outState.putBoolean("notification", this.notification);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Shows the loading view again when the activity returns while a save is still in
        // progress.
        if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.loadingView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void onStop() {
        super.onStop();
    }


    public final void startTask(int position) {
        // Only position 1 starts a save. Any other value does nothing.
        if (position == 1) {
            this.loadingView.setVisibility(View.VISIBLE);
            Context context = this.getApplicationContext();
            JSONObject config = this.config;
            long startTime = this.startTime;
            // Java passes the array reference, so the task works on the same selectedDays array
            // this activity keeps.
            boolean[] selectedDays = this.selectedDays;

            byte[] byteArray = this.byteArray;

            PlanSaveTask planCreateTask = new PlanSaveTask();
            // The task holds the application context and this activity only through weak
            // references, so it does not keep a finished activity alive.
            planCreateTask.contextRef = new WeakReference<>(context);
            planCreateTask.activityRef = new WeakReference<>(this);
            planCreateTask.plan = config;
            planCreateTask.startDate = startTime;
            planCreateTask.activeDays = selectedDays;
            planCreateTask.addUuid = adUUID;
            planCreateTask.bitmap = byteArray;
            this.loadTask = planCreateTask;
            // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
            // queuing on the default serial executor.
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

    }

}
