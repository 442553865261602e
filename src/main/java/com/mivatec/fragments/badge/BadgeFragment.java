/*
 * Shows the details of one badge, held as a BadgeItem in globalGoal, and lets the user delete it.
 * onCreate rebuilds the item from saved state JSON, else from the hosting activity's intent
 * extras, else uses an empty item. onCreateView caches the views, and onResume fills them from the
 * item on every resume, so onCreateView must run first. The delete menu action opens a
 * confirmation dialog targeted at this fragment, and onDeleteConfirmed then hands the item's id to
 * a background task.
 */
package com.mivatec.fragments.badge;

import app.chart.UnitFormatter;
import app.dialogs.DeleteWarningDialogFragment;
import app.dialogs.DeleteWarningListener;
import app.filebrowser.BackgroundTask;
import app.log.AppUtils;

import app.badges.BadgeItem;

import keys.StringUtils2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mivatec.R;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class BadgeFragment extends Fragment implements DeleteWarningListener {
    /**
     * Application context taken in onCreate; onResume uses it for every string lookup and for the
     * UnitFormatter.
     */
    public Context appContext;
    public ImageView badgeImage;
    public TextView valueText;
    public TextView goalText;
    public TextView titleText;
    public TextView statsText;
    public TextView typeText;
    public TextView dateText;
    /**
     * Never null once onCreate has finished, because of the fallback there; onResume and
     * onSaveInstanceState dereference it without checks.
     */
    public BadgeItem globalGoal;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key onCreate reads back, so after recreation the item comes from
        // this JSON and not from the intent.
        outState.putString("GlobalGoalJson", this.globalGoal.toJson().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = getActivity().getApplicationContext();
        // Without this, onCreateOptionsMenu is not called and the delete action never appears.
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            String sjson = savedInstanceState.getString("GlobalGoalJson");
            this.globalGoal = new BadgeItem(sjson);
        } else {
            Intent intent = getActivity().getIntent();
            if (!(intent == null || intent.getExtras() == null)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String sjson2 = extras.getString("GlobalGoalJson");
                    this.globalGoal = new BadgeItem(sjson2);
                    // Version and id are assigned after construction, so they override whatever
                    // the constructor set; getLong gives 0 for a missing version and the explicit
                    // -1 for a missing id.
                    this.globalGoal.version = extras.getLong("GlobalGoalVersion");
                    this.globalGoal.id = extras.getLong("GlobalGoalId", -1);
                }
            }
        }
        if (this.globalGoal == null) {
            this.globalGoal = new BadgeItem();
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items placed by the activity or other fragments, leaving only this
        // fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.fragment_goal, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_badge_details, container, false);
        this.badgeImage = (ImageView) rootView.findViewById(R.id.badge_image);
        this.titleText = (TextView) rootView.findViewById(R.id.badge_title);
        this.goalText = (TextView) rootView.findViewById(R.id.badge_goal);
        this.valueText = (TextView) rootView.findViewById(R.id.badge_mark);
        this.typeText = (TextView) rootView.findViewById(R.id.badge_type);
        this.statsText = (TextView) rootView.findViewById(R.id.badge_stats);
        this.dateText = (TextView) rootView.findViewById(R.id.badge_date);
        return rootView;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                // Any dialog already shown under the "dialog" tag is removed in the same
                // transaction, so two confirmations never stack.
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                DeleteWarningDialogFragment ndf = DeleteWarningDialogFragment.newInstance(getResources().getString(R.string.text_delete_badge_title));
                // Makes this fragment the dialog's target, which lets the dialog reach it as the
                // DeleteWarningListener.
                ndf.setTargetFragment(this, 1);
                ndf.show(ft, "dialog");
            }
        }
        // Returning false even after handling delete lets normal menu processing continue.
        return false;
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    public void onResume() {
        super.onResume();
        // An unknown status falls back to the won image, while the status text below has no
        // default and keeps its goal_achieved initial value.
        switch (globalGoal.status) {
            case 0:
                badgeImage.setImageResource(R.drawable.ic_badge_won);
                break;
            case 1:
                badgeImage.setImageResource(R.drawable.ic_badge_won_failed);
                break;
            case 2:
                badgeImage.setImageResource(R.drawable.ic_badge_won_in_progress);
                break;
            default:
                badgeImage.setImageResource(R.drawable.ic_badge_won);
                break;
        }
        this.titleText.setText(R.string.text_won_goal);
        this.valueText.setText(this.globalGoal.name);
        TextView textView = this.goalText;
        Context context = this.appContext;
        BadgeItem bg = this.globalGoal;
        String quantAsNameStatus = context.getString(R.string.goal_achieved);
        switch (bg.status) {
            case 0:
                quantAsNameStatus = context.getString(R.string.goal_achieved);
                break;
            case 1:
                quantAsNameStatus = context.getString(R.string.goal_failed);
                break;
            case 2:
                quantAsNameStatus = context.getString(R.string.goal_in_progress_caps);
                break;
        }
        String textGoal = context.getString(R.string.long_distance_challenge);
        String code = AppUtils.getLanguage();
        // A count of 1 uses its own resource with no number. Any other count passes the count plus
        // a space, such as "5 ", to StringUtils2.appendString with one of two resources, the
        // second used only for the Russian counts listed.
        int weeks = bg.dayCount;
        String decimalVal;
        if (weeks == 1) {
            decimalVal = context.getString(2131952821);
        } else if (code.contentEquals("ru")) {
            // Russian takes a different plural form for these counts
            if (weeks != 2 && weeks != 3 && weeks != 4 && weeks != 102 && weeks != 103 && weeks != 104 && weeks != 202
                    && weeks != 203 && weeks != 204 && weeks != 302 && weeks != 303 && weeks != 304) {
                decimalVal = StringUtils2.appendString(context, 2131952613, new StringBuilder().append(weeks).append(" "));
            } else {
                decimalVal = StringUtils2.appendString(context, 2131952614, new StringBuilder().append(weeks).append(" "));
            }
        } else {
            decimalVal = StringUtils2.appendString(context, 2131952613, new StringBuilder().append(weeks).append(" "));
        }
        // The format string takes two arguments, and for "zh" their order is swapped: count first,
        // then status.
        if (code.equals("zh")) {
            textGoal = String.format(textGoal, new Object[]{decimalVal, quantAsNameStatus});
        } else {
            textGoal = String.format(textGoal, new Object[]{quantAsNameStatus, decimalVal});
        }
        textView.setText(textGoal);
        TextView textView2 = this.statsText;
        UnitFormatter fmt = new UnitFormatter(context);
        String mark = "";
        String progress = "";
        // goalType picks the formatter for both target and progress; types 3 and 4 share altitude
        // formatting.
        switch (bg.goalType) {
            case 0:
                mark = fmt.formatDistance(bg.value, 0, true);
                progress = fmt.formatDistance(bg.progressValue, 0, true);
                break;
            case 1:
                mark = UnitFormatter.formatDuration((long) bg.value);
                progress = UnitFormatter.formatDuration((long) bg.progressValue);
                break;
            case 2:
                mark = fmt.formatEnergy(bg.value, true);
                progress = fmt.formatEnergy(bg.progressValue, true);
                break;
            case 3:
            case 4:
                mark = fmt.formatAltitude(bg.value, true, true);
                progress = fmt.formatAltitude(bg.progressValue, true, true);
                break;
            case 5:
                // Type 5 and unknown types print the value cast to int, so 12.9 shows as "12".
                mark = mark + ((int) bg.value);
                progress = progress + ((int) bg.progressValue);
                break;
            default:
                mark = mark + ((int) bg.value);
                progress = progress + ((int) bg.progressValue);
                break;
        }
        // Produces "<goal label>: <target> <progress label>: <progress>".
        textView2.setText(context.getString(R.string.text_goal) + ": " + mark + " " + context.getString(R.string.text_progress) + ": " + progress);
        TextView textView3 = this.typeText;
        String name = "";
        // An unknown goalType leaves the type text empty.
        switch (this.globalGoal.goalType) {
            case 0:
                name = context.getString(R.string.long_distance_record);
                break;
            case 1:
                name = context.getString(R.string.long_time_record);
                break;
            case 2:
                name = context.getString(R.string.high_energy_record);
                break;
            case 3:
                name = context.getString(R.string.high_altitude_gain_record);
                break;
            case 4:
                name = context.getString(R.string.high_altitude_record);
                break;
            case 5:
                name = context.getString(R.string.high_number_record);
                break;
        }
        textView3.setText(name);
        TextView textView4 = this.dateText;
        // The end is shown for endDate minus one millisecond, so an endDate exactly at midnight
        // displays as the previous day.
        textView4.setText(formatDate(bg.dateOffset, bg.startDate) + " - " + formatDate(bg.dateOffset, bg.endDate - 1));
    }

    @Override
    public void onDeleteConfirmed() {
        // The owner is a WeakReference, so a pending task does not keep this fragment alive after
        // it is destroyed.
        BackgroundTask task = new BackgroundTask(16);
        task.owner = new WeakReference<>(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) new Long[]{this.globalGoal.id});
    }

    /**
     * tzoffset is a raw offset in milliseconds for a fixed zone without daylight rules, and the
     * result is a short date in the default locale. For example, millis 0 with offset -3600000
     * falls at 23:00 on 31 Dec 1969 in that zone, so the date shown is 31 Dec 1969. The
     * formatter's own time zone is set before format, because that zone decides the printed date.
     */
    public static String formatDate(int tzoffset, long millis) {
        SimpleTimeZone tz = new SimpleTimeZone(tzoffset, "Dummy");
        DateFormat dateformatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        Calendar cal = dateformatter.getCalendar();
        cal.setTimeInMillis(millis);
        cal.setTimeZone(tz);
        Date utc = cal.getTime();
        dateformatter.setTimeZone(tz);
        return dateformatter.format(utc);
    }
}
