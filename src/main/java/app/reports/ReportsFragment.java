/*
 * Hosts a report screen where the user picks a measured field, a sport filter and a time period,
 * then loads chart data for that choice in the background. The field choice lives in fieldState,
 * the period and end time in periodState, and the sport choice in sportFilter. The click handler,
 * the two dialog callbacks and onResume change these and then call periodState.refresh() or
 * loadSegments. loadSegments turns a field tag into a query name and mode and hands them, with the
 * period's first and last timestamps, to a ChartDataTask. The fragment relies on lifecycle order:
 * onCreate obtains the preferences, onCreateView builds views and default state, onResume
 * overwrites that state from the preferences, and onPause writes it back.
 */
package app.reports;

import com.mivatec.R;


import app.dispatch.BillingParams;

import app.health.service.LoggingStreamingContent;

import app.chart.BackgroundTask;
import app.chart.ChartDataTask;
import app.chart.MonthOwner;
import app.chart.SportFilter;
import app.chart.UnitFormatter;

import app.dialogs2.CheckableSportSelectDialog;
import app.dialogs2.ChoiceDialogFragment;
import app.dialogs2.ListItem;
import app.dialogs2.OnChoiceListener;
import app.dialogs2.OnItemsSelectedListener;

import app.log.LocalDataStore;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mivatec.dataplot.DataPlot;

import core.AppContext;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.billing.model.Dispatcher;

/**
 * Implements the three listener interfaces so it can serve as click listener for its own views and
 * as the target fragment of the dialogs it opens.
 */
public class ReportsFragment extends Fragment implements View.OnClickListener, OnChoiceListener, OnItemsSelectedListener {
    /**
     * Holds the field chooser state. data is the ListItem array of labels and tags, logger the
     * parallel array of menu icons, and index the selected position that onPause saves and
     * onResume restores.
     */
    public LoggingStreamingContent fieldState;
    /**
     * Holds the period code, the end time in milliseconds, a reusable Calendar and this fragment
     * as owner. Every change to period or endTime in this class is followed by refresh().
     */
    public PeriodState periodState;
    public TextView fieldLabel;
    public DataPlot plot;
    public Button dayButton;
    public Button weekButton;
    public Button monthButton;
    public Button yearButton;
    public TextView startLabel;
    public TextView endLabel;
    public UnitFormatter unitFormatter;
    public BillingParams billingParams;
    public Context appContext;
    public SportFilter sportFilter;
    public PeriodLabelFormatter reportsUpdater;
    public Dispatcher dataLoader;
    /**
     * Activity-scoped preferences obtained in onCreate; they carry the report state from onPause
     * to the next onResume.
     */
    public SharedPreferences prefs;
    // The sports task holds its owner weakly, so the fragment keeps it until the task ends.
    public MonthOwner sportsOwner;

    @Override
    public final void onItemsSelected(ListItem[] listItemArr, boolean z) {
        // When the flag is false the filter keeps its old selection, but the dialog is still
        // closed and the data reloaded.
        if (z) {
            this.sportFilter.setSports(listItemArr);
        }
        FragmentManager supportFragmentManager = this.getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        Fragment baseDialogFragment = this.getChildFragmentManager().findFragmentByTag("DIALOG");
        // Only a fragment registered under the tag DIALOG is removed; if none is found, the empty
        // transaction is still committed.
        if (baseDialogFragment != null) {
            transaction.remove(baseDialogFragment);
        }

        transaction.commit();
        Activity activity = this.getActivity();
        if (activity != null) {
            // Rebuilding the options menu lets onPrepareOptionsMenu choose the filter icon that
            // matches the new sportFilter.hasSelection.
            activity.invalidateOptionsMenu();
        }

        // Reuses the period's current timestamps, so only the field or sport part of the request
        // changes.
        this.loadSegments(this.periodState.timestamps, this.fieldState.getPartSize(), this.sportFilter.getSelectedSportIds(), this.periodState.period);
    }

    @Override
    public final void onChoiceMade(int position, int tagId) {
        // 51 is the tagId given to the field chooser in onOptionsItemSelected. Other tags leave
        // the field unchanged, yet still close the dialog and reload.
        if (tagId == 51) {
            this.fieldState.index = position;
            // position indexes the same data array the chooser was given, so it also selects the
            // matching icon in logger.
            this.fieldLabel.setText(((ListItem[]) this.fieldState.data)[position].label);
        }

        FragmentManager supportFragmentManager = this.getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        Fragment baseDialogFragment = this.getChildFragmentManager().findFragmentByTag("DIALOG");
        if (baseDialogFragment != null) {
            transaction.remove(baseDialogFragment);
        }
        transaction.commit();

        Activity activity = this.getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
        this.loadSegments(this.periodState.timestamps, this.fieldState.getPartSize(), this.sportFilter.getSelectedSportIds(), this.periodState.period);
    }

    // Picks the query and aggregation mode for the selected field and loads it in the background.
    public final void loadSegments(long[] array, int fieldType, int[] selectedSportIds, int periodUnit) {
        // array holds the period's boundary timestamps in order and needs at least one element:
        // the first is the start and the last the end.
        long startTime = array[0];
        long endTime = array[array.length - 1];
        // pointCount counts intervals, not boundaries: eight timestamps give seven points.
        int pointCount = array.length - 1;
        int mode = 0;

        // Must run while the fragment is attached, because getActivity() is dereferenced for the
        // content resolver.
        FragmentActivity activity = this.getActivity();
        ContentResolver contentResolver = this.getActivity().getContentResolver();
        String query = "";
        // The cases are the tags of the ListItem entries built in onCreateView. An unlisted tag
        // falls back to evrv with mode 0, and tag 79 sets no mode, so it keeps the initial 0.
        switch (fieldType) {
            case 32:
                mode = 0;
                query = "distsegments";
                break;
            case 39:
                mode = 0;
                query = "segmentsduration";
                break;
            case 48:
                mode = 3;
                query = "evrv";
                break;
            case 54:
                mode = 3;
                query = "evrhr";
                break;
            case 56:
                mode = 0;
                query = "energy";
                break;
            case 79:
                query = "ele_threshold_climbing";
                break;
            case 80:
                mode = 0;
                query = "ele_threshold_descent";
                break;
            // 100 reuses the evrv query of tag 48 and 101 the segmentsduration query of tag 39; in
            // each pair only the mode tells the two apart.
            case 100:
                query = "evrv";
                mode = 2;
                break;
            case 101:
                mode = 1;
                query = "segmentsduration";
                break;
            default:
                mode = 0;
                query = "evrv";
                break;
        }

        ChartDataTask chartDataTask = new ChartDataTask();
        // The task receives the activity, query, sport ids, fragment and resolver only through
        // weak references, which by themselves do not keep those objects reachable.
        chartDataTask.contextRef = new WeakReference<>(activity);
        chartDataTask.typeRef = new WeakReference<>(query);
        chartDataTask.mode = mode;
        chartDataTask.sportsRef = new WeakReference<>(selectedSportIds);
        chartDataTask.startTime = startTime;
        chartDataTask.endTime = endTime;
        chartDataTask.pointCount = pointCount;
        chartDataTask.periodUnit = periodUnit;
        chartDataTask.fragmentRef = new WeakReference<>(this);
        chartDataTask.resolverRef = new WeakReference<>(contentResolver);
        // execute gets an empty argument array; all inputs travel in the fields set above.
        chartDataTask.execute(new String[0]);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.getFragmentManager();
        // The view ids are the ones wired in onCreateView. Each period button selects only itself,
        // stores its code and refreshes, while the arrow buttons move endTime.
        switch (view.getId()) {
            case 2131363225: /* R.id.btn_tag_hour */
                this.dayButton.setSelected(true);
                this.weekButton.setSelected(false);
                this.monthButton.setSelected(false);
                this.yearButton.setSelected(false);

                PeriodState periodState = this.periodState;
                periodState.period = 0;
                periodState.refresh();
                return;
            case 2131363226: /* R.id.btn_tag_month */
                this.dayButton.setSelected(false);
                this.weekButton.setSelected(false);
                this.monthButton.setSelected(true);
                this.yearButton.setSelected(false);

                PeriodState periodState2 = this.periodState;
                periodState2.period = 2;
                periodState2.refresh();
                return;
            case 2131363227: /* R.id.btn_tag_previous */
                PeriodState periodState3 = this.periodState;
                // Steps endTime back by one unit of the current period, for example one month from
                // 15 March to 15 February. An unknown period code leaves it unchanged but still
                // refreshes.
                long endTime = periodState3.endTime;
                Calendar calendar = periodState3.calendar;
                calendar.setTimeInMillis(endTime);

                // Period codes are 0 day, 1 week, 2 month and 3 year.
                switch (periodState3.period) {
                    case 0:
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                        break;
                    case 1:
                        calendar.add(Calendar.WEEK_OF_YEAR, -1);
                        break;
                    case 2:
                        calendar.add(Calendar.MONTH, -1);
                        break;
                    case 3:
                        calendar.add(Calendar.YEAR, -1);
                        break;
                }
                periodState3.endTime = calendar.getTimeInMillis();
                periodState3.refresh();
                return;
            case 2131363228: /* R.id.btn_tag_top */
                PeriodState periodState4 = this.periodState;
                long endTime2 = periodState4.endTime;
                Calendar calendar2 = periodState4.calendar;
                calendar2.setTimeInMillis(endTime2);
                // This button jumps further back: 6 days, 7 weeks, 11 months or 6 years, depending
                // on the period.
                switch (periodState4.period) {
                    case 0:
                        calendar2.add(Calendar.DAY_OF_YEAR, -6);
                        break;
                    case 1:
                        calendar2.add(Calendar.WEEK_OF_YEAR, -7);
                        break;
                    case 2:
                        calendar2.add(Calendar.MONTH, -11);
                        break;
                    case 3:
                        calendar2.add(Calendar.YEAR, -6);
                        break;
                }
                periodState4.endTime = calendar2.getTimeInMillis();
                periodState4.refresh();
                return;
            case 2131363229: /* R.id.btn_tag_next */
                PeriodState periodState5 = this.periodState;
                long endTime3 = periodState5.endTime;
                Calendar calendar3 = periodState5.calendar;
                calendar3.setTimeInMillis(endTime3);
                // Same steps as the previous button, but one unit forward.
                switch (periodState5.period) {
                    case 0:
                        calendar3.add(Calendar.DAY_OF_YEAR, 1);
                        break;
                    case 1:
                        calendar3.add(Calendar.WEEK_OF_YEAR, 1);
                        break;
                    case 2:
                        calendar3.add(Calendar.MONTH, 1);
                        break;
                    case 3:
                        calendar3.add(Calendar.YEAR, 1);
                        break;
                }
                periodState5.endTime = calendar3.getTimeInMillis();
                periodState5.refresh();
                return;
            case 2131363230: /* R.id.btn_tag_bottom */
                PeriodState periodState6 = this.periodState;
                long endTime4 = periodState6.endTime;
                Calendar calendar4 = periodState6.calendar;
                calendar4.setTimeInMillis(endTime4);
                // Same jumps as the top button, but forward: 6 days, 7 weeks, 11 months or 6
                // years.
                switch (periodState6.period) {
                    case 0:
                        calendar4.add(Calendar.DAY_OF_YEAR, 6);
                        break;
                    case 1:
                        calendar4.add(Calendar.WEEK_OF_YEAR, 7);
                        break;
                    case 2:
                        calendar4.add(Calendar.MONTH, 11);
                        break;
                    case 3:
                        calendar4.add(Calendar.YEAR, 6);
                        break;
                }
                periodState6.endTime = calendar4.getTimeInMillis();
                periodState6.refresh();
                return;
            case 2131363231: /* R.id.btn_tag_fourdays */
                this.dayButton.setSelected(false);
                this.weekButton.setSelected(true);
                this.monthButton.setSelected(false);
                this.yearButton.setSelected(false);
                PeriodState periodState7 = this.periodState;
                periodState7.period = 1;
                periodState7.refresh();
                return;
            case 2131363232: /* R.id.btn_tag_year */
                this.dayButton.setSelected(false);
                this.weekButton.setSelected(false);
                this.monthButton.setSelected(false);
                this.yearButton.setSelected(true);

                PeriodState periodState8 = this.periodState;
                periodState8.period = 3;
                periodState8.refresh();
                return;
            case 2131363239: /* R.id.selected_sport_layout */
                PeriodState periodState9 = this.periodState;
                // This layout's click returns endTime to the current time from LocalDataStore and
                // keeps the period.
                long now = LocalDataStore.getInstance2().now();
                Calendar calendar5 = periodState9.calendar;
                calendar5.setTimeInMillis(now);
                periodState9.endTime = calendar5.getTimeInMillis();
                periodState9.refresh();
                return;
            default:
                return;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Mode 0 is Context.MODE_PRIVATE. prefs must be set here because onResume and onPause read
        // it.
        this.prefs = this.getActivity().getPreferences(0);
        // Without this call the options-menu callbacks below are not invoked for this fragment.
        this.setHasOptionsMenu(true);
        this.appContext = this.getActivity().getApplication().getApplicationContext();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing drops any items already in the menu; this fragment adds its own items in
        // onPrepareOptionsMenu.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(2131558711, viewGroup, false);
        this.fieldLabel = (TextView) view.findViewById(2131363435);
        this.plot = (DataPlot) view.findViewById(2131363233);
        // The four period buttons are kept in fields so onClick and onResume can switch their
        // selected state; the arrow ImageButtons only need the listener.
        this.dayButton = (Button) view.findViewById(2131363225);
        this.dayButton.setOnClickListener(this);
        this.weekButton = (Button) view.findViewById(2131363231);
        this.weekButton.setOnClickListener(this);

        this.monthButton = (Button) view.findViewById(2131363226);
        this.monthButton.setOnClickListener(this);

        this.yearButton = (Button) view.findViewById(2131363232);
        this.yearButton.setOnClickListener(this);
        ((ImageButton) view.findViewById(2131363228)).setOnClickListener(this);
        ((ImageButton) view.findViewById(2131363227)).setOnClickListener(this);
        this.startLabel = (TextView) view.findViewById(2131363243);
        this.endLabel = (TextView) view.findViewById(2131363242);
        ((ImageButton) view.findViewById(2131363229)).setOnClickListener(this);
        ((ImageButton) view.findViewById(2131363230)).setOnClickListener(this);
        // Clicking this layout resets the end time to now, as handled in onClick.
        LinearLayout linearLayout = (LinearLayout) view.findViewById(2131363239);
        linearLayout.setOnClickListener(this);
        // Created with each view; onResume fills it from the saved id string.
        this.sportFilter = new SportFilter(this.getActivity());
        Context context = this.getActivity();
        // Used here as a plain holder: content keeps the context, data and logger the two parallel
        // item tables, and index the selection.
        LoggingStreamingContent loggingStreamingContent = new LoggingStreamingContent();
        loggingStreamingContent.logger = null;
        loggingStreamingContent.content = context;
        // Both lists must stay in the same order and length: data supplies labels and tags, and
        // logger supplies the menu icon for the same index.
        loggingStreamingContent.data = new ListItem[]{new ListItem(false, context.getResources().getString(2131951778), 2131231150, 32), new ListItem(false, context.getResources().getString(2131951787), 2131231153, 39), new ListItem(false, context.getResources().getString(2131952864), 2131231171, 56), new ListItem(false, context.getResources().getString(2131951930), 2131231185, 54), new ListItem(false, context.getResources().getString(2131952097), 2131231208, 100), new ListItem(false, context.getResources().getString(2131952257), 2131231230, 48), new ListItem(false, context.getResources().getString(2131951729), 2131231164, 79), new ListItem(false, context.getResources().getString(2131951759), 2131231166, 80), new ListItem(false, context.getResources().getString(2131952865), 2131231204, 101)};
        // Each entry's last argument is the field tag that loadSegments switches on. Because the
        // position in the table, not the tag, is what gets saved, reordering entries changes which
        // field a stored position selects.
        loggingStreamingContent.logger = new ListItem[]{new ListItem(false, context.getResources().getString(2131951778), 2131231152, 32), new ListItem(false, context.getResources().getString(2131951787), 2131231157, 39), new ListItem(false, context.getResources().getString(2131952864), 2131231172, 56), new ListItem(false, context.getResources().getString(2131951930), 2131231186, 54), new ListItem(false, context.getResources().getString(2131952097), 2131231211, 100), new ListItem(false, context.getResources().getString(2131952257), 2131231233, 48), new ListItem(false, context.getResources().getString(2131951729), 2131231165, 79), new ListItem(false, context.getResources().getString(2131951759), 2131231167, 80), new ListItem(false, context.getResources().getString(2131952865), 2131231206, 101)};
        this.fieldState = loggingStreamingContent;

        this.getActivity();
        PeriodState periodState = new PeriodState();
        periodState.period = 0;
        // The calendar is the scratch space for the date arithmetic in onClick.
        periodState.calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        periodState.endTime = LocalDataStore.getInstance2().now();
        this.periodState = periodState;
        // owner links the period state back to this fragment.
        periodState.owner = this;
        this.periodState.endTime = LocalDataStore.getInstance2().now();

        PeriodState st = this.periodState;
        st.calendar.setTimeInMillis(st.endTime);
        st.endTime = st.calendar.getTimeInMillis();
        // This first refresh runs before unitFormatter, reportsUpdater, dataLoader and
        // billingParams are assigned below, so anything it reaches through owner still sees them
        // as null.
        st.refresh();

        this.unitFormatter = new UnitFormatter(this.getActivity());
        this.reportsUpdater = new PeriodLabelFormatter(this);
        this.dataLoader = new Dispatcher(this, 12);
        this.billingParams = new BillingParams(this, 10);
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        FragmentManager fragmentManager = this.getFragmentManager();
        int iItemId = menuItem.getItemId();
        // Item 1 is the field entry and item 2 the sport filter, matching the ids added in
        // onPrepareOptionsMenu. Both dialogs are shown under the tag DIALOG that the callbacks
        // later look up.
        if (iItemId != 1) {
            if (iItemId == 2) {
                CheckableSportSelectDialog checkableSportSelectDialog = new CheckableSportSelectDialog();
                Bundle bundle = new Bundle();
                // 23456 is both the num argument and the request code given to setTargetFragment.
                bundle.putInt("num", 23456);
                bundle.putBoolean("ISCHECKBOXVISIBLE_KEY", true);
                checkableSportSelectDialog.setArguments(bundle);
                checkableSportSelectDialog.setTargetFragment(this, 23456);
                // tagId 52 differs from the 51 that onChoiceMade checks, so a choice reported with
                // it would not change the field.
                checkableSportSelectDialog.tagId = 52;
                // The current sports go to the dialog through a static field rather than the
                // bundle, so they are set just before show.
                CheckableSportSelectDialog.sports = this.sportFilter.sports;
                checkableSportSelectDialog.show(fragmentManager, "DIALOG");
            }
        } else {
            ChoiceDialogFragment choiceDialogFragmentNewInstance = ChoiceDialogFragment.newInstance(23456);
            choiceDialogFragmentNewInstance.setTargetFragment(this, 23456);
            choiceDialogFragmentNewInstance.tagId = 51;
            // The chooser gets the same data array that onChoiceMade later indexes with the chosen
            // position.
            ChoiceDialogFragment.choices = (ListItem[]) this.fieldState.data;
            choiceDialogFragmentNewInstance.show(fragmentManager, "DIALOG");
        }
        // Returning false leaves the selection unconsumed for any other handler.
        return false;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPause() {
        super.onPause();
        SharedPreferences.Editor editorEdit = this.prefs.edit();
        // These keys must match the ones read in onResume.
        editorEdit.putInt("Reports_FieldSelector_SelectedPosition", this.fieldState.index);
        editorEdit.putInt("Reports_TimePeriodePicker_Periode", this.periodState.period);
        editorEdit.putLong("Reports_TimePeriodePicker_Endtime", this.periodState.endTime);
        editorEdit.putString("Reports_SportFilter_Filter", this.sportFilter.toIdString());
        // apply writes in the background, so the stored values may land after the fragment has
        // paused.
        editorEdit.apply();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Items are added only while resumed, after onResume has restored fieldState.index. The
        // stored index must lie within the nine-entry tables, or the lookup below throws.
        if (this.isResumed()) {
            MenuItem menuItemAdd = menu.add(0, 1, 0, ((ListItem[]) this.fieldState.data)[this.fieldState.index].label);
            ListItem[] listItemArr = (ListItem[]) this.fieldState.logger;
            LoggingStreamingContent loggingStreamingContent = this.fieldState;
            // The icon comes from logger at the same index as the label, which relies on the
            // two lists being parallel.
            menuItemAdd.setIcon(listItemArr[loggingStreamingContent.index].imageResId).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // The filter item shows one icon when sports are selected and another when none are.
            if (this.sportFilter.hasSelection) {
                menu.add(0, 2, 0, this.getString(2131952273)).setIcon(2131231177).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add(0, 2, 0, this.getString(2131952273)).setIcon(2131231180).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        try {
            // Defaults for a first run: no saved filter, end time 0, period 3 (year) and field
            // position 0.
            String spSports = this.prefs.getString("Reports_SportFilter_Filter", "");
            this.sportFilter.parseIds(spSports);
            long spTime = this.prefs.getLong("Reports_TimePeriodePicker_Endtime", 0L);

            PeriodState periodState = this.periodState;
            // A saved end time of 0 or less keeps the current time set in onCreateView.
            if (spTime > 0) {
                periodState.endTime = spTime;
            }

            int spPeriod = this.prefs.getInt("Reports_TimePeriodePicker_Periode", 3);
            PeriodState periodState2 = this.periodState;
            periodState2.period = spPeriod;
            periodState2.refresh();

            int spFieldIndex = this.prefs.getInt("Reports_FieldSelector_SelectedPosition", 0);
            this.fieldState.index = spFieldIndex;
        } catch (Exception ex) {
            Log.d("b", ex.getMessage());
        }

        MonthOwner resolverHolder = new MonthOwner();
        this.sportsOwner = resolverHolder;
        resolverHolder.dataSource = this;
        // dataSource points back to this fragment and the resolver is read from the activity, so
        // the fragment must be attached here.
        resolverHolder.resolver = this.getActivity().getContentResolver();

        BackgroundTask backgroundTask = new BackgroundTask(5);
        backgroundTask.ref = new WeakReference<>(resolverHolder);
        backgroundTask.execute(new Long[0]);
        // All four buttons are cleared, then only the one for the restored period is selected; a
        // code outside 0 to 3 leaves none selected.
        this.dayButton.setSelected(false);
        this.weekButton.setSelected(false);
        this.monthButton.setSelected(false);
        this.yearButton.setSelected(false);

        switch (this.periodState.period) {
            case 0:
                this.dayButton.setSelected(true);
                break;
            case 1:
                this.weekButton.setSelected(true);
                break;
            case 2:
                this.monthButton.setSelected(true);
                break;
            case 3:
                this.yearButton.setSelected(true);
                break;
        }

        // This lookup sits outside the try, so an out-of-range restored index throws here.
        this.fieldLabel.setText(((ListItem[])this.fieldState.data)[this.fieldState.index].label);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onSaveInstanceState(Bundle bundle) {
        // Nothing is added to the bundle; the report state is carried by the preferences written
        // in onPause.
        super.onSaveInstanceState(bundle);
    }

}
