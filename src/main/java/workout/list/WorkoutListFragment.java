/*
 * Shows the saved workouts as a list grouped by year, month or week, with a title search, a sport
 * filter, a leading summary row and an adaptive banner ad, and its menu starts file imports,
 * backup restore and history CSV export. A full reload runs as a chain of loader callbacks:
 * onResume starts the sports loader, whose finish rebuilds the sport filter and starts the summary
 * loader, whose finish starts the workout loader; that result is shown after the summary row when
 * one exists. The fields selectFilter, searchQuery, dateFormat and selectionType are shared state:
 * menu, search and dialog callbacks set them before asking for a reload, and onCreateLoader reads
 * them when it builds the query. The period and the sport selection are kept in activity
 * preferences, written in onPause and read in onResume, while the search state goes through the
 * saved instance bundle. Imports and exports are handed to WorkManager jobs, with their input
 * passed as work data or, for several TCX files, a JSON file.
 */
package workout.list;

import app.ads.InitListener;

import app.listeners.DismissListener;

import app.tracking.BackupRestoreTask;

import androidx.appcompat.app.AlertDialog;
import app.billing.model.Dispatcher;
import androidx.documentfile.provider.DocumentFile;

import editor.ToolbarActivity;

import app.chart.DataListener;
import app.chart.PremiumManager;
import app.chart.SportFilter;
import app.chart.SportListener;
import app.chart.SportType;
import app.chart.StateListener;

import app.dialogs.DialogClickListener;

import app.dialogs2.CheckableSportSelectDialog;
import app.dialogs2.ListItem;
import app.dialogs2.OnItemsSelectedListener;

import app.filebrowser.FileBrowserDialog;
import app.log.AppUtils;
import app.log.CrashReporter;
import diagnostics.Diagnostics;
import app.registry.RegistryComponent;
import app.textinput.SnackbarActionListener;
import androidx.appcompat.app.AppCompatActivity;

import app.workout.Workout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.util.concurrent.ListenableFuture;
import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;
import com.mivatec.activity.MainActivity;
import com.mivatec.activity.WorkoutDetailsIndoorActivity;
import com.mivatec.activity.WorkoutDetailsManualActivity;
import com.mivatec.activity.WorkoutDetailsV2Activity;
import com.mivatec.activity.WorkoutEditorActivity;
import com.mivatec.services.CsvHistoryExportWorker;
import com.mivatec.services.FileBackupRestoreService;
import com.mivatec.utils.tcx.GpxImportWorker;
import com.mivatec.utils.tcx.TcxImportWorker;

import storage.StoragePaths;

import androidx.appcompat.app.ActionBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

public class WorkoutListFragment extends Fragment implements SportListener, DataListener, View.OnClickListener, ToolbarActivity, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, OnItemsSelectedListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, MenuItem.OnActionExpandListener, OptionsListener, StateListener {

    /**
     * Bundle key under which the sport filter dialog receives its request number.
     */
    private static final String ARG_REQUESTNUM = "num";
    private static final String DIALOG_TAG = "DIALOG_TAG";

    /**
     * Request codes for startActivityForResult, each matched in onActivityResult together with
     * RESULT_OK. The restore menu item's file picker also uses REQUEST_DATA_EXPORT_DEST, so its
     * result takes that branch.
     */
    public static final int REQUEST_IMPORT_GPX = 12;
    public static final int REQUEST_IMPORT_TCX = 13;
    public static final int REQUEST_RESTORE_SBZ = 14;
    public static final int REQUEST_DATA_EXPORT_DEST = 15;

    /**
     * Given to the sport filter dialog twice: as the ARG_REQUESTNUM argument and as its target
     * request code.
     */
    private static final int SPORTSFILTER_REQUEST = 23456;

    /**
     * Which filter drives the list and the menu. updateSearchMenu writes the mode it has just
     * applied back into selectionType, so the field follows the menu state.
     */
    private static final int SELECTION_NONE = 0;
    private static final int SELECTION_SEARCH = 1;
    private static final int SELECTION_SPORT = 2;
    /** The title search's filter; the typed text is its parameter, bound where the filter stands. */
    private static final String TITLE_FILTER = " AND title LIKE ?1";

    /**
     * In a full reload, the sports loader's finish starts the summary loader and the summary's
     * finish starts the workout loader. Filter and period changes restart only the workout loader.
     */
    private static final int LOADER_SPORTS = 1;
    private static final int LOADER_WORKOUTS = 2;
    private static final int LOADER_SUMMARY = 3;

    public FragmentActivity activity;
    public SharedPreferences activityPrefs;
    public SharedPreferences prefs;
    public Menu optionsMenu;

    public ListView listView;
    public WorkoutListAdapter adapter;
    public RelativeLayout emptyView;
    public RelativeLayout emptyFilterView;
    public ProgressBar progressBar;

    /**
     * Holds the loaded sports and the user's selection. Its id string is saved in onPause and
     * parsed back in onResume, and buildSportQuery gives the filter text stored in selectFilter
     * while sport mode is active.
     */
    public SportFilter sportFilter;

    public PremiumManager helper;

    /**
     * Holds one of the SELECTION_ constants. It is saved in the instance bundle and decides in
     * onLoadFinished whether a new sport list rebuilds selectFilter.
     */
    public int selectionType = SELECTION_NONE;
    /**
     * dateFormat and periodType are changed together by setPeriod and onItemSelected (0 with "%Y",
     * 1 with "%Y %m", 2 with "%Y %W"). The format is passed to the workout loader, and periodType
     * to the adapter and the period menu check.
     */
    public String dateFormat = "%Y %m";
    public int periodType = 1;
    public int periodPosition;
    /**
     * Several requests made during one load collapse into a single follow-up reload, because
     * reloadPending is a flag and not a count.
     */
    public boolean loading = false;
    private boolean reloadPending = false;
    /**
     * One-row cursor built from the first entry of the summary loader. It is closed before it is
     * replaced and when that loader resets, and the workout branch merges it only while it is
     * still open.
     */
    public MatrixCursor summaryCursor;

    /**
     * Saved and restored with the instance state; the search close and collapse paths and the
     * clearing paths of the sport dialog result set it back to -1.
     */
    public int selectedTab = -1;
    /**
     * Empty means no filter; otherwise it holds TITLE_FILTER or the sport filter's query.
     * onLoadFinished uses its emptiness to choose between the plain and the filtered empty-state
     * view.
     */
    public String selectFilter = "";
    /**
     * Becomes null when the search item collapses, until the next text change sets it again.
     */
    public String searchQuery = "";

    public AdView adView;
    public ViewGroup adContainer;
    public ViewGroup bannerContainer;
    /**
     * Starts at -1, but onCreate replaces it with the stored height, which is 0 when none has been
     * saved yet.
     */
    public int adHeight = -1;

    /**
     * pendingActionId is reset to -1 by each options item selection and saved in the instance
     * bundle. importPending is set once permission is granted and is consumed on the next
     * onResume, which then picks the file browser by this id.
     */
    public int pendingActionId;
    public boolean importPending;

    /**
     * Result handler for the CSV export folder picker. On RESULT_OK it keeps persistent read and
     * write access to the chosen tree and stores its URI under the history export folder key, then
     * exports. The next export finds that folder with permission and skips the picker.
     */
    public final ActivityResultLauncher<Intent> backupLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            Uri uri = data.getData();
            int flags = (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getActivity().getContentResolver().takePersistableUriPermission(uri, flags);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getString(R.string.prefkey_history_export_folder), uri.toString());
            editor.apply();
            exportHistoryCsv(uri);
        }
    });

    /**
     * The framework recreates fragments through a public constructor with no arguments, so this
     * one has to stay.
     */
    public WorkoutListFragment() {
    }

    /**
     * Reads back the keys written in onSaveInstanceState; the two sets of key strings must stay
     * identical. A missing int falls back to the given default, for example -1 for the tab.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("searchQuery");
            selectFilter = savedInstanceState.getString("selectfilter");
            selectionType = savedInstanceState.getInt("Workoutlist_Selectiontype", 0);
            selectedTab = savedInstanceState.getInt("selectedTabPosition", -1);
            pendingActionId = savedInstanceState.getInt("mActionCode", 0);
        }
    }

    /**
     * Caches the activity and both preference stores that later callbacks read. It also creates
     * the premium helper whose listening is started in onResume and stopped in onPause.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        activityPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

        // Without this call the framework does not call onCreateOptionsMenu for this fragment, and
        // the search and period items never appear.
        setHasOptionsMenu(true);

        helper = new PremiumManager(activity.getApplicationContext());

        // Height measured by layoutListener in an earlier session, used in onCreateView to reserve
        // the ad's space before the ad loads.
        adHeight = prefs.getInt("AdHeightWorkoutList", 0);
    }

    /**
     * Each branch needs its request code and RESULT_OK. GPX takes one URI as work data; TCX takes
     * one or many URIs through a JSON file. A restore folder is stored, gets persistent permission
     * and is restored. An export destination is passed to BackupRestoreTask in mode 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMPORT_GPX && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri selectedFile = data.getData();
                Context ctx = getContext();
                if (selectedFile != null) {
                    Data.Builder builder = new Data.Builder();
                    // The GPX worker reads the mode from INPUT_TYPE_KEY and the single document
                    // URI from INPUT_URI_KEY.
                    builder.put("INPUT_TYPE_KEY", "INPUT_URI");
                    builder.put("INPUT_URI_KEY", selectedFile.toString());
                    OneTimeWorkRequest newWorkRequest = new OneTimeWorkRequest.Builder(GpxImportWorker.class).setInputData(builder.build()).build();
                    WorkManager.getInstance(ctx).enqueue(newWorkRequest);
                }
            }
        } else if (requestCode == REQUEST_IMPORT_TCX && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<Uri> files = new ArrayList<>();
                // With several files picked, the URIs arrive in ClipData; with one file, they
                // arrive only in getData().
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++)
                        files.add(data.getClipData().getItemAt(i).getUri());
                } else {
                    files.add(data.getData());
                }
                Context ctx = getContext();
                if (!files.isEmpty()) {
                    // The selected file list is handed to the import worker through a JSON file
                    String jsonPath = ctx.getFilesDir().getAbsolutePath() + "/" + "tcxImportList" + ".json";
                    File jfile = new File(jsonPath);
                    if (jfile.exists())
                        jfile.delete();
                    File file = new File(jsonPath);
                    try (Writer writer = new BufferedWriter(new FileWriter(file))) {
                        JSONObject settings = new JSONObject();
                        JSONArray filenames = new JSONArray();
                        for (Uri f : files) {
                            filenames.put(f.toString());
                        }
                        settings.put("list", filenames);
                        writer.write(settings.toString());
                        writer.close();
                        Data.Builder builder = new Data.Builder();
                        // Only the input type goes into the work data here; the URIs themselves
                        // travel in the JSON file written just above, as {"list":[...]}.
                        builder.put("INPUT_TYPE_KEY", "INPUT_URIS");
                        OneTimeWorkRequest newWorkRequest = new OneTimeWorkRequest.Builder(TcxImportWorker.class).setInputData(builder.build()).build();
                        WorkManagerImpl.getInstance(ctx).enqueue(newWorkRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ctx, "Too many files selected", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (requestCode == REQUEST_RESTORE_SBZ && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                final Uri selectedFile = data.getData();
                SharedPreferences.Editor editor = prefs.edit();
                // The folder is stored before the permission is taken, so the backup settings item
                // later finds it under prefkey_backup_folder.
                editor.putString(getString(R.string.prefkey_backup_folder), selectedFile.toString());
                editor.apply();
                // Keeps only the read and write grant bits the picker actually set; a result
                // granting read alone persists read access alone.
                final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().getContentResolver().takePersistableUriPermission(selectedFile, takeFlags);
                restoreBackup(selectedFile);
            }
        } else if (requestCode == REQUEST_DATA_EXPORT_DEST && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri selectedFolder = data.getData();

                Context ctx = getContext();

                // Same work query as restoreBackup, but with the alternate dialog callback and
                // mode 1 passed to BackupRestoreTask.
                ShowDialogListenerAlt callback = new ShowDialogListenerAlt(this);
                WorkManager workManager = WorkManager.getInstance(ctx);
                // Query sync and backup work that is still running or queued
                WorkQuery query = WorkQuery.Builder.fromUniqueWorkNames(Arrays.asList("SyncWork", "ChainedQueue"))
                        .addStates(Arrays.asList(WorkInfo.State.RUNNING, WorkInfo.State.ENQUEUED))
                        .build();

                ListenableFuture<List<WorkInfo>> future = workManager.getWorkInfos(query);
                Executor exe = AsyncTask.THREAD_POOL_EXECUTOR;
                // The task runs on the shared thread pool once the work query's future completes,
                // so it can inspect the running or queued sync work without blocking the main
                // thread.
                future.addListener(new BackupRestoreTask(future, callback, selectedFolder, ctx, 1), exe);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The search menu is rebuilt only while resumed, because updateSearchMenu expands or
        // collapses items and dereferences optionsMenu.
        if (isResumed()) {
            updateSearchMenu(this, optionsMenu, selectionType, searchQuery);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        optionsMenu = menu;

        // Clearing first keeps a second inflation from adding duplicate items when the menu is
        // created again.
        menu.clear();

        inflater.inflate(R.menu.workoutlist_menu, menu);

        // The suggestion adapter starts with no cursor; WorkoutFilterProvider supplies cursors as
        // the user types, and their title column is shown in text1.
        SimpleCursorAdapter suggestionAdapter = new SimpleCursorAdapter(activity, R.layout.listitem_twolines_search, null,
                new String[]{"title"}, new int[]{android.R.id.text1}, 0);

        suggestionAdapter.setFilterQueryProvider(new WorkoutFilterProvider(this));

        suggestionAdapter.setCursorToStringConverter(new RegistryComponent(18));

        MenuItem searchItem = menu.findItem(R.id.menuitem_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnClickListener(this);
        searchView.setSuggestionsAdapter(suggestionAdapter);

        searchView.setOnSuggestionListener(new Dispatcher(searchView, 18));
        searchView.setOnSearchClickListener(new SnackbarActionListener(searchView, 5));

        AutoCompleteTextView textView = findAutoCompleteTextView(searchView);
        // Suggestions start after the first typed character rather than the platform default.
        textView.setThreshold(1);


        // Checks the menu entry that matches the current periodType; any value other than 0, 1 or
        // 2 checks month, the same fallback setPeriod uses.
        switch (periodType) {
            case 0:
                menu.findItem(R.id.menuitem_period_year).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.menuitem_period_month).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.menuitem_period_week).setChecked(true);
                break;
            default:
                menu.findItem(R.id.menuitem_period_month).setChecked(true);
                break;
        }

    }

    /**
     * Depth-first search in child order that returns the first AutoCompleteTextView found under
     * the given group. It returns null when the group is null or holds no such view.
     */
    public static AutoCompleteTextView findAutoCompleteTextView(ViewGroup parentView) {
        if (parentView != null) {
            for (int i = 0; i < parentView.getChildCount(); i++) {
                View child = parentView.getChildAt(i);
                if (child instanceof AutoCompleteTextView) {
                    return (AutoCompleteTextView) child;
                } else if (child instanceof ViewGroup) {
                    AutoCompleteTextView autoCompleteTextView = findAutoCompleteTextView((ViewGroup) child);
                    if (autoCompleteTextView != null) {
                        return autoCompleteTextView;
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the list, the empty-state views and the banner ad. Nothing is loaded here;
        // loading starts from onResume.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_workoutlist, container, false);

        emptyView = view.findViewById(R.id.emptyListLayout);
        emptyFilterView = view.findViewById(R.id.emptyListFilterLayout);
        listView = view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        progressBar = view.findViewById(R.id.progress);
        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(this);

        // Detaches the old adapter's listener before replacing it, so a leftover adapter from an
        // earlier view no longer calls back into this fragment.
        if (adapter != null) adapter.listener = null;
        adapter = new WorkoutListAdapter(getActivity().getApplicationContext());
        adapter.listener = this;
        listView.setAdapter(adapter);

        // Created anew with each view; onResume then parses the saved sport ids into it.
        sportFilter = new SportFilter(getActivity().getApplicationContext());


        bannerContainer = view.findViewById(R.id.bannercontainer);

        adContainer = view.findViewById(R.id.adContainer);

        MobileAds.initialize(getContext(), new InitListener(1));

        adContainer = view.findViewById(R.id.adContainer);
        // Uses the height saved by layoutListener, so the list does not jump when the ad arrives.
        adContainer.setMinimumHeight(adHeight);

        adView = new AdView(activity);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Compute an ad size, based on the screen's width
        int adWidth;
        // Converts the screen width from pixels to dp: for example, 1080 px at density 2.75 gives
        // 392.7, truncated to 392. Without an activity it falls back to 320.
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            adWidth = (int) (widthPixels / density);
        } else adWidth = 320;
        // Asks the ads library for an anchored adaptive banner for that width in the current
        // orientation; the height follows from the width.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

        return view;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Builds a fresh loader for one of the three ids, reading the current filter fields at that
     * moment. That is why filter changes restart the loader instead of reusing it.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        switch (id) {
            case LOADER_SPORTS:
                Uri sportsUri = MatDbProvider.workoutUri;
                String[] projection = {"sport"};
                // Asks for rows with deleted = 0 and status = 1, with the selection text carrying
                // a GROUP BY on sport. onLoadFinished reads column 0 of each row as a sport id.
                String sportSelection = "deleted = 0  AND status = 1  GROUP BY sport";
                loader = new CursorLoader(activity.getApplicationContext(), sportsUri, projection, sportSelection, null, null);
                break;

            case LOADER_WORKOUTS:
                Uri uri = MatDbProvider.workoutHeaderListUri;
                // All filter input goes through the argument array, with no selection string. With
                // the query "run" in monthly mode the args are {"%Y %m", TITLE_FILTER, "%run%"};
                // with a sport filter they are {dateFormat, selectFilter}.
                String[] filterArgs = TITLE_FILTER.equals(selectFilter)
                        ? new String[]{dateFormat, selectFilter, "%" + searchQuery + "%"} : new String[]{dateFormat, selectFilter};
                loader = new CursorLoader(activity.getApplicationContext(), uri, null, null, filterArgs, null);

                break;

            case LOADER_SUMMARY:
                Uri summaryUri = MatDbProvider.addsUri;
                String selection = "active=? AND type=? AND language=?";
                // Selects active entries of type 0 in the supported language, newest
                // last_change_date first; onLoadFinished uses only the first row.
                String[] selectionArgs = {"1", "0", AppUtils.getSupportedLanguage()};
                loader = new CursorLoader(activity.getApplicationContext(), summaryUri, null, selection, selectionArgs, "last_change_date desc");
                break;

        }

        return loader;
    }

    /**
     * Handles the three loaders by id; the workouts branch also clears the loading flag that
     * refreshWorkoutsLoader depends on.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {

            case LOADER_SPORTS:
                // A sports result that arrives while the fragment is not resumed is dropped, and
                // the summary loader is then not started from here.
                if (isResumed()) {
                    List<Integer> items = new ArrayList<>();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(0);
                            items.add(id);
                        }
                    }
                    Integer[] sports = new Integer[items.size()];
                    items.toArray(sports);
                    sportFilter.loadSports(sports);
                    // The sport list has just changed, so an active sport selection rebuilds its
                    // query from the new list.
                    if (selectionType == SELECTION_SPORT) {
                        selectFilter = sportFilter.buildSportQuery();
                    }
                    refreshSummaryLoader();
                }
                break;

            case LOADER_WORKOUTS:
                adapter.periodType = periodType;

                // The summary row is placed first only when it is open and there is at least one
                // workout, so an empty list stays empty and the empty-state views can show.
                if (summaryCursor != null && !summaryCursor.isClosed() && cursor.getCount() > 0) {

                    MergeCursor mergeCursor2 = new MergeCursor(new Cursor[]{summaryCursor, cursor});
                    adapter.swapCursor(mergeCursor2);
                } else {
                    adapter.swapCursor(cursor);
                }

                // The flag must be cleared before the pending check, or the follow-up
                // refreshWorkoutsLoader would only set reloadPending again.
                progressBar.setVisibility(View.INVISIBLE);
                loading = false;
                if (reloadPending) {
                    reloadPending = false;
                    refreshWorkoutsLoader();
                }

                // With no rows, an empty selectFilter shows the plain empty view; any active
                // filter shows the filtered empty view instead.
                if (adapter.getCount() == 0) {
                    if (selectFilter.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyFilterView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        emptyFilterView.setVisibility(View.VISIBLE);
                    }
                    listView.setVisibility(View.GONE);
                } else {
                    emptyFilterView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                break;

            case LOADER_SUMMARY:
                // The previous summary row is closed even when the new result has no rows. That
                // closed cursor then stays in the field, and the isClosed check keeps it out of
                // the merge.
                if (summaryCursor != null) summaryCursor.close();

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Reads the entry by fixed column positions of the provider row: 0 id, 6
                        // image blob, 7 button text, 8 link, 13 canceled, 24 cancelable.
                        String buttontext = cursor.getString(7);
                        String buttonlink = cursor.getString(8);
                        byte[] adbitmap = cursor.getBlob(6);
                        long addId = cursor.getLong(0);
                        int canceled = cursor.getInt(13);
                        int cancelable = cursor.getInt(24);

                        // Single summary row placed in front of the workout list
                        summaryCursor = new MatrixCursor(new String[]{"period", "timestamp", "count", "statDist", "statDur", "_id", "type", "thumb", "starttime",
                                "sport", "distsegments", "segmentsduration", "title", "hr", "buttontext", "buttonlink", "adbitmap", "addId", "cancelable", "canceled"});

                        // Values follow the column order above; type is 10 and the numeric workout
                        // fields are zero, so the row carries only the entry's button, link,
                        // image, id and flags.
                        summaryCursor.addRow(new Object[]{0, 0, 0, 0, 0, 0, 10, null, 0, 0, 0, 0, null, 0, buttontext, buttonlink, adbitmap, addId, cancelable, canceled});

                    }
                }
                // The workout list is reloaded whether or not a summary row was built.
                refreshWorkoutsLoader();
                break;


        }
    }

    /**
     * Drops references to data that the loader is releasing: the sport list, the adapter's cursor
     * and the summary row.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_SPORTS:
                sportFilter.loadSports(null);
                break;

            case LOADER_WORKOUTS:
                adapter.swapCursor(null);

                break;
            case LOADER_SUMMARY:
                if (summaryCursor != null) summaryCursor.close();
                break;

        }
    }

    /**
     * initLoader starts the loader the first time; later calls restart it so onCreateLoader runs
     * again.
     */
    public void refreshSummaryLoader() {
        final int loaderId = LOADER_SUMMARY;
        LoaderManager.LoaderCallbacks<Cursor> callbacks = this;

        LoaderManager loaderManager = getLoaderManager();

        Loader<Cursor> loader = loaderManager.getLoader(loaderId);
        if (loader == null || loader.isReset()) {
            loaderManager.initLoader(loaderId, null, callbacks);
        } else {
            loaderManager.restartLoader(loaderId, null, callbacks);
        }
    }

    public void refreshWorkoutsLoader() {
        // This guard defers repeated requests while a workout load is running. The flag is cleared
        // only when LOADER_WORKOUTS finishes in onLoadFinished, so a request made during a load is
        // remembered and run once that load finishes.
        if (loading) {
            reloadPending = true;
            return;
        }
        loading = true;
        final int loaderId = LOADER_WORKOUTS;
        LoaderManager.LoaderCallbacks<Cursor> callbacks = this;

        LoaderManager loaderManager = getLoaderManager();

        Loader<Cursor> loader = loaderManager.getLoader(loaderId);
        // A missing or reset loader is created with initLoader. Otherwise restartLoader discards
        // the old one, so onCreateLoader reads the current dateFormat, selectFilter and
        // searchQuery.
        if (loader == null || loader.isReset()) {
            loaderManager.initLoader(loaderId, null, callbacks);
        } else {
            loaderManager.restartLoader(loaderId, null, callbacks);
        }
    }

    /**
     * Maps a period position to the loader's date format and to periodType; any other position
     * falls back to month. The raw position is kept: for example, pos 5 gives "%Y %m" and
     * periodType 1, with periodPosition 5.
     */
    public void setPeriod(int pos) {
        switch (pos) {
            case 0:
                dateFormat = "%Y";
                periodType = 0;
                break;

            case 1:
                dateFormat = "%Y %m";
                periodType = 1;
                break;

            case 2:
                dateFormat = "%Y %W";
                periodType = 2;
                break;
            default:
                dateFormat = "%Y %m";
                periodType = 1;
                break;
        }
        periodPosition = pos;
    }

    /**
     * Runs on every start, so the host's app bar is reset and the title set again whenever the
     * fragment becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        AppCompatActivity act = (AppCompatActivity) getActivity();
        if (act != null) {
            if (act instanceof MainActivity) {
                ((MainActivity) act).clearAppBarStateAnimator();
            }


            ActionBar bar = act.getSupportActionBar();
            if (bar != null) bar.setTitle(2131951943);


        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Restores the sport selection saved in onPause. Any failure is reported and
            // swallowed, so the list still loads without a filter.
            String periodSportFilter = activityPrefs.getString("Workoutlist_SportFilter_Filter", "");
            sportFilter.parseIds(periodSportFilter);
        } catch (Exception e) {
            CrashReporter.report(e);
            e.printStackTrace();
        }

        try {
            // Restores the period saved in onPause before the loaders run, so the first workout
            // query uses it.
            int periodspinnerpos = activityPrefs.getInt("PeriodSpinnerPosition", 0);
            setPeriod(periodspinnerpos);
        } catch (Exception e) {
            CrashReporter.report(e);
            e.printStackTrace();
        }

        // Re-running the sports loader on each resume starts the whole reload chain: sports, then
        // summary, then workouts.
        LoaderManager loaderManager = getLoaderManager();

        Loader<Cursor> loader = loaderManager
                .getLoader(LOADER_SPORTS);

        if (loader == null || loader.isReset()) {
            loaderManager.initLoader(LOADER_SPORTS, null, this);
        } else {
            loaderManager.restartLoader(LOADER_SPORTS, null, this);
        }

        // Consumes the flag set after a permission grant. pendingActionId is matched against fixed
        // ids, and each known one opens the file browser with its file type, request code and
        // multi-select choice.
        if (importPending) {
            importPending = false;
            switch (pendingActionId) {
                case 2131361923:
                    showFileBrowserDialog("tcx", R.id.menuitem_tcx_import, true);
                    break;
                case 2131361906:
                    showFileBrowserDialog("gpx", R.id.menuitem_gpx_import, false);
                    break;
                case 2131361915:
                    showFileBrowserDialog("sbz", R.id.menuitem_backup_restore_menuitem, false);
                    break;
                default:
                    break;
            }
        }
        // Paired with stopListening in onPause, so purchase and account callbacks arrive only
        // while resumed.
        helper.startListening(this);

        if (optionsMenu != null) {
            MenuItem searchItem = optionsMenu.findItem(R.id.menuitem_search);
            if (searchItem != null) {
                SearchView searchView = (SearchView) searchItem.getActionView();
                // The query listener is removed in onPause and attached again here, so text
                // changes made while paused do not trigger loads.
                searchView.setOnQueryTextListener(this);
            }
        }

        if (prefs.getBoolean(getString(R.string.app_ad_free), false)) {
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }

        // Removed again in onPause, so the ad height is recorded only while resumed.
        if (adView != null) adView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Rows are recognized by their WorkoutViewHolder tag, and other views are ignored. The row id
     * becomes workoutid, and holder.hasNote is passed as the hasheartrate extra.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (view != null && view.getTag() instanceof WorkoutViewHolder) {
            WorkoutViewHolder holder = (WorkoutViewHolder) view.getTag();
            Intent i;
            switch (holder.itemType) {
                case 1:
                    i = new Intent(activity.getApplicationContext(), WorkoutDetailsIndoorActivity.class);
                    i.putExtra("workoutid", id);
                    i.putExtra("hasheartrate", holder.hasNote);
                    startActivity(i);
                    break;

                case 4:
                    i = new Intent(activity.getApplicationContext(), WorkoutDetailsManualActivity.class);
                    i.putExtra("workoutid", id);
                    i.putExtra("hasheartrate", holder.hasNote);
                    startActivity(i);
                    break;

                case 10:
                    // The announcement card: its own button opens the link.
                    break;

                default:
                    i = new Intent(activity.getApplicationContext(), WorkoutDetailsV2Activity.class);
                    i.putExtra("workoutid", id);
                    i.putExtra("hasheartrate", holder.hasNote);
                    startActivity(i);
                    break;

            }
        }
    }

    /**
     * Saves the period position and the sport id string that onResume reads back, and detaches the
     * listeners attached in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = activityPrefs.edit();
        editor.putInt("PeriodSpinnerPosition", periodPosition);
        editor.putString("Workoutlist_SportFilter_Filter", sportFilter.toIdString());
        editor.apply();
        if (optionsMenu != null) {

            MenuItem item = optionsMenu.findItem(R.id.menuitem_search);

            if (item != null) {
                SearchView searchView = (SearchView) item.getActionView();
                searchView.setOnQueryTextListener(null);
            }
        }

        helper.stopListening();

        if (adView != null)
            adView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Must write the same keys that onActivityCreated reads.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("searchQuery", searchQuery);
        outState.putString("selectfilter", selectFilter);
        outState.putInt("Workoutlist_Selectiontype", selectionType);
        outState.putInt("selectedTabPosition", selectedTab);
        outState.putInt("mActionCode", pendingActionId);
        super.onSaveInstanceState(outState);
    }

    /**
     * The menu and the ad are tied to the destroyed view. The ad is removed from its parent and
     * destroyed, and the null field makes the later null checks skip it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        optionsMenu = null;

        if (adapter != null) adapter.listener = null;

        if (adView != null) {
            if (adView.getParent() != null)
                ((ViewGroup) adView.getParent()).removeView(adView);
            adView.destroy();
            adView = null;
        }
    }

    /**
     * The floating button opens the editor in manual mode; the search and sport filter ids switch
     * the selection mode or open the filter dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                Intent editor = new Intent(activity.getApplicationContext(), WorkoutEditorActivity.class);
                editor.putExtra("manual", true);
                startActivity(editor);
                break;

            case R.id.menuitem_search:
                selectionType = SELECTION_SEARCH;
                break;

            case R.id.menuitem_sportfilter:
                showSportFilterDialog();
                break;
        }
    }

    
    /**
     * Same mapping as setPeriod, followed by a reload of the workouts.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (position) {
            case 0:

                dateFormat = "%Y";
                periodType = 0;
                break;

            case 1:
                dateFormat = "%Y %m";
                periodType = 1;
                break;

            case 2:

                dateFormat = "%Y %W";
                periodType = 2;

                break;

            default:

                dateFormat = "%Y %m";
                periodType = 1;
                break;
        }
        periodPosition = position;
        refreshWorkoutsLoader();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * Each keystroke restarts the workout load, or marks one pending while a load runs. Empty text
     * clears the filter but still sets SELECTION_SEARCH.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText;
        // The search text goes to the workout loader as the title filter's parameter.
        selectFilter = searchQuery.isEmpty() ? "" : TITLE_FILTER;
        selectionType = SELECTION_SEARCH;
        refreshWorkoutsLoader();
        return true;
    }

    /**
     * Moves the list selection one row below the first visible row, then clears every filter
     * field, reloads, and sets the menu back to no selection.
     */
    @Override
    public boolean onClose() {
        int firstVisibleItem = listView.getFirstVisiblePosition();
        listView.setSelection(firstVisibleItem + 1);
        selectedTab = -1;
        searchQuery = "";
        selectFilter = "";
        selectionType = SELECTION_NONE;
        refreshWorkoutsLoader();
        updateSearchMenu(this, optionsMenu, selectionType, searchQuery);
        return true;
    }

    /**
     * Expanding the search item opens the field for typing right away instead of showing only the
     * icon.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuitem_search:
                SearchView actionView = (SearchView) item.getActionView();
                actionView.setFocusable(true);
                actionView.setIconified(false);
                return true;
        }
        return false;
    }

    /**
     * selectFilter is cleared in the same step, so the loader never builds the title parameter
     * from the null query. The menu is set to SELECTION_NONE.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuitem_search:

                SearchView searchView = (SearchView) item.getActionView();
                searchView.clearFocus();
                searchQuery = null;
                selectedTab = -1;
                selectFilter = "";
                refreshWorkoutsLoader();
                updateSearchMenu(this, optionsMenu, SELECTION_NONE, searchQuery);
                return true;

        }
        return false;
    }

    /**
     * Resets pendingActionId on each selection. The imports, restore and export open document or
     * folder pickers, while the period items change the grouping and reload.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        pendingActionId = -1;
        switch (item.getItemId()) {
            case R.id.menuitem_tcx_import:
                // TCX import is offered only in the ad-free state; otherwise a purchase flow
                // starts, and only when a monthly SKU is known.
                if (helper.isAdFree()) {
                    Intent tcxintent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    tcxintent.addCategory(Intent.CATEGORY_OPENABLE);
                    tcxintent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    tcxintent.setType("*/*");

                    Uri initialUri = Uri.EMPTY;
                    try {
                        String backupfolder = prefs.getString(getString(R.string.prefkey_gpxfolder), null);
                        if (backupfolder != null) {
                            initialUri = Uri.parse(backupfolder);
                            // Starts the picker in the saved GPX folder; any failure, such as a
                            // missing or unusable stored value, leaves Uri.EMPTY.
                            initialUri = (Uri) DocumentFile.fromTreeUri(activity, initialUri).getUri();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tcxintent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);

                    tcxintent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                    startActivityForResult(tcxintent, REQUEST_IMPORT_TCX);
                } else {
                    String sk = helper.getMonthlySku();
                    if (sk != null) Diagnostics.launchPurchase(sk, getActivity());
                }
                return true;

            case R.id.menuitem_gpx_import:
                Intent gpxintent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                gpxintent.addCategory(Intent.CATEGORY_OPENABLE);
                gpxintent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                gpxintent.setType("*/*");


                Uri uri = Uri.EMPTY;
                try {
                    String backupfolder = prefs.getString(getString(R.string.prefkey_gpxfolder), null);
                    if (backupfolder != null) {
                        uri = Uri.parse(backupfolder);
                        uri = (Uri) DocumentFile.fromTreeUri(activity, uri).getUri();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                gpxintent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                gpxintent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                startActivityForResult(gpxintent, REQUEST_IMPORT_GPX);
                return true;

            case R.id.menuitem_sportfilter:
                showSportFilterDialog();
                return true;

            case R.id.menuitem_search:
                updateSearchMenu(this, optionsMenu, SELECTION_SEARCH, searchQuery);
                return true;

            // With a stored backup folder that still has permission, the restore starts at once.
            // Otherwise a folder picker opens, and its REQUEST_RESTORE_SBZ result stores the
            // folder and restores from it.
            case R.id.menuitem_backup_settings_menuitem:
                String backupFolder = prefs.getString(getString(R.string.prefkey_backup_folder), null);
                Uri backupFolderUri = null;
                boolean hasPermission = false;
                if (backupFolder != null) {
                    backupFolderUri = Uri.parse(backupFolder);
                    hasPermission = SportType.hasUriPermission(getActivity(), backupFolderUri);
                }
                if (hasPermission) {
                    restoreBackup(backupFolderUri);
                } else {
                    Intent treeIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    treeIntent.putExtra(Intent.EXTRA_TITLE, "Select Backup Folder");
                    treeIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(StoragePaths.backupDir));
                    treeIntent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                    startActivityForResult(treeIntent, REQUEST_RESTORE_SBZ);
                }
                return true;

            case R.id.menuitem_backup_restore_menuitem:
                Intent backupintent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                backupintent.addCategory(Intent.CATEGORY_OPENABLE);
                backupintent.setType("*/*");
                backupintent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/*", "application/*"});

                Uri backupuri = Uri.EMPTY;
                try {
                    String backupfolder = prefs.getString(getString(R.string.prefkey_backup_folder), null);
                    if (backupfolder != null) {
                        backupuri = Uri.parse(backupfolder);
                        backupuri = (Uri) DocumentFile.fromTreeUri(activity, backupuri).getUri();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                backupintent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, backupuri);
                backupintent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                // The picked file comes back as REQUEST_DATA_EXPORT_DEST, whose handler passes it
                // to BackupRestoreTask in mode 1.
                startActivityForResult(backupintent, REQUEST_DATA_EXPORT_DEST);
                return true;

            case R.id.menuitem_period_year:
                setPeriod(0);
                // setChecked flips the clicked item's state. The period is applied before the
                // reload so the new loader reads it.
                item.setChecked(!item.isChecked());
                refreshWorkoutsLoader();
                return true;

            case R.id.menuitem_period_month:
                setPeriod(1);
                item.setChecked(!item.isChecked());
                refreshWorkoutsLoader();
                return true;

            case R.id.menuitem_period_week:
                setPeriod(2);
                item.setChecked(!item.isChecked());
                refreshWorkoutsLoader();
                return true;

            // The CSV export is gated like the TCX import. A stored export folder is used only
            // while permission on it still holds; otherwise backupLauncher asks for a folder and
            // exports when one is chosen.
            case R.id.menuitem_backup_settings:
                if (helper.isAdFree()) {
                    String folderPath = prefs.getString(getString(R.string.prefkey_history_export_folder), null);
                    Uri folderUri = null;
                    if (folderPath != null) {
                        folderUri = Uri.parse(folderPath);
                        folderUri = SportType.hasUriPermission(getActivity(), folderUri) ? folderUri : null;
                    }
                    if (folderUri != null) {
                        exportHistoryCsv(folderUri);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        intent.putExtra(Intent.EXTRA_TITLE, "Select Backup Folder");
                        Uri backupDirUri = Uri.parse(StoragePaths.backupDir);
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, backupDirUri);
                        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                        backupLauncher.launch(intent);
                    }
                } else {
                    String sk = helper.getMonthlySku();
                    if (sk != null) Diagnostics.launchPurchase(sk, getActivity());
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Looks up unique work named SyncWork or ChainedQueue that is running or queued, and hands the
     * result to BackupRestoreTask in mode 0 with the plain dialog callback.
     */
    public void restoreBackup(Uri selectedFile) {
        Context ctx = getContext();
        ShowDialogListener callback = new ShowDialogListener(this);
        WorkManager workManager = WorkManager.getInstance(ctx);
        // Query sync and backup work that is still running or queued
        WorkQuery query = WorkQuery.Builder.fromUniqueWorkNames(Arrays.asList("SyncWork", "ChainedQueue"))
                .addStates(Arrays.asList(WorkInfo.State.RUNNING, WorkInfo.State.ENQUEUED))
                .build();

        ListenableFuture<List<WorkInfo>> future = workManager.getWorkInfos(query);
        Executor exe = AsyncTask.THREAD_POOL_EXECUTOR;
        future.addListener(new BackupRestoreTask(future, callback, selectedFile, ctx, 0), exe);
    }

    /**
     * Uses unique work with KEEP: while an earlier HistoryCsvExport job is still queued or
     * running, a new request is dropped.
     */
    public void exportHistoryCsv(Uri outdir) {
        Context ctx = getContext();
        Data.Builder builder = new Data.Builder();
        builder.put("URI_KEY", outdir.toString());
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CsvHistoryExportWorker.class)
                .setInputData(builder.build())
                .addTag("HistoryCsvExport")
                .build();
        WorkManager.getInstance(ctx).enqueueUniqueWork("HistoryCsvExport", ExistingWorkPolicy.KEEP, request);
    }

    /**
     * Opens the checkable sport dialog with this fragment as its target, and switches the menu to
     * sport mode right away.
     */
    public void showSportFilterDialog() {
        CheckableSportSelectDialog dialog = new CheckableSportSelectDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_REQUESTNUM, SPORTSFILTER_REQUEST);
        args.putBoolean("ISCHECKBOXVISIBLE_KEY", true);
        dialog.setArguments(args);
        dialog.setTargetFragment(this, SPORTSFILTER_REQUEST);
        dialog.tagId = 52;
        // The dialog reads its sport list from a static field, so it is set before show.
        CheckableSportSelectDialog.sports = sportFilter.sports;
        dialog.show(getFragmentManager(), DIALOG_TAG);
        updateSearchMenu(this, optionsMenu, SELECTION_SPORT, searchQuery);
    }

    @Override
    public void onSelectionChanged(int selection) {
        throw null;
    }

    @Override
    public void onSportChanged(int selection) {
        throw null;
    }

    @Override
    public void onStateChanged() {

    }

    @Override
    public void onFlagChanged(@Nullable Boolean flag) {
        throw null;
    }

    @Override
    public void onWorkoutLoaded(@Nullable Workout workout) {
        Resources res = activity.getResources();
        res.getString(2131952857);
        throw null;
    }

    @Override
    public void onProgress(int progress) {
    }

    /**
     * Only a result with addnSport true and at least one sport selected keeps a sport filter;
     * every other result clears the filter and returns to no selection. The list then reloads and
     * any dialog under DIALOG_TAG in the child manager is removed.
     */
    @Override
    public void onItemsSelected(ListItem[] items, boolean addnSport) {
        int searchmode;
        if (addnSport) {
            sportFilter.setSports(items);
            if (sportFilter.hasSelection) {
                selectFilter = sportFilter.buildSportQuery();
                searchmode = SELECTION_SPORT;
            } else {
                selectFilter = "";
                selectedTab = -1;
                searchmode = SELECTION_NONE;
            }
        } else {
            selectFilter = "";
            selectedTab = -1;
            searchmode = SELECTION_NONE;
        }
        updateSearchMenu(this, optionsMenu, searchmode, searchQuery);
        refreshWorkoutsLoader();
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction ft = childFragmentManager.beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
    }


    @Override
    public void onPurchasesUpdated() {
        if (prefs.getBoolean(getString(R.string.app_ad_free), false)) {
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAccountChanged() {
        if (prefs.getBoolean(getString(R.string.app_ad_free), false)) {
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the search and sport filter items for the given mode and stores the mode in
     * selectionType. A mode other than the three constants changes no item but is still stored.
     */
    public void updateSearchMenu(WorkoutListFragment fragment, Menu menu, int searchmode, String query) {
        switch (searchmode) {
            case SELECTION_SEARCH:
                MenuItem item1 = menu.findItem(R.id.menuitem_sportfilter);
                MenuItem item = menu.findItem(R.id.menuitem_search);
                item.setOnActionExpandListener(fragment);
                SearchView actionView = (SearchView) item.getActionView();
                // The search item is expanded and refilled only when there is text; setQuery with
                // submit true also fires onQueryTextSubmit, which does nothing here.
                if (query != null && !query.isEmpty()) {
                    item.expandActionView();
                    actionView.setQuery(query, true);
                    actionView.clearFocus();
                }
                item1.setIcon(R.drawable.ic_action_search);
                item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                break;

            case SELECTION_SPORT:
                // In sport mode the search is collapsed and can no longer expand through this
                // fragment, and the filter item is always shown with the filter icon.
                MenuItem item3 = menu.findItem(R.id.menuitem_search);
                item3.setOnActionExpandListener(null);
                item3.collapseActionView();
                SearchView actionView3 = (SearchView) item3.getActionView();
                actionView3.clearFocus();
                MenuItem item2 = menu.findItem(R.id.menuitem_sportfilter);
                item2.setIcon(R.drawable.ic_action_content_filter_list);
                item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;

            case SELECTION_NONE:
                MenuItem item5 = menu.findItem(R.id.menuitem_search);
                item5.setOnActionExpandListener(null);
                item5.collapseActionView();
                MenuItem item4 = menu.findItem(R.id.menuitem_sportfilter);
                item4.setIcon(R.drawable.ic_action_search);
                item4.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                break;
        }

        selectionType = searchmode;
    }

    /**
     * Removes any dialog already under DIALOG_TAG, then shows a file browser that reports to this
     * fragment with the given request code and file filter. Without a fragment manager it does
     * nothing.
     */
    public void showFileBrowserDialog(String filetype, int requestcode, boolean multiple) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment prev = fm.findFragmentByTag(DIALOG_TAG);
            FragmentTransaction ft = fm.beginTransaction();
            if (prev != null) {
                ft.remove(prev);
            }

            ft.commit();

            FileBrowserDialog dialog = FileBrowserDialog.newInstance(multiple);
            dialog.setTargetFragment(this, requestcode);
            dialog.filter = filetype;
            dialog.show(fm, DIALOG_TAG);
        }
    }

    /**
     * Handles only request 1. When every permission is granted, the pending action is marked for
     * onResume; otherwise the user is told about the denial.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {

            case 1:

                boolean neverAsk = false;
                boolean ungranted = false;

                if (permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];

                        // Any denial marks the request ungranted. The first denial whose rationale
                        // should not be shown sets neverAsk and ends the loop. For example, if the
                        // first permission is denied with a rationale and the second is denied
                        // without one, the never-ask message is shown.
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            neverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
                            if (neverAsk) {
                                ungranted = true;
                                break;
                            } else {
                                ungranted = true;
                            }
                        }
                    }
                } else {
                    ungranted = true;
                    neverAsk = false;
                }

                if (ungranted) {
                    if (neverAsk) {
                        String message = getString(R.string.neverask_permission_announcement);
                        DismissListener cl = new DismissListener(0);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(message);

                        builder.setPositiveButton(getString(R.string.ok), cl);
                        builder.create().show();
                    } else {
                        String message = getString(R.string.negative_permission_announcement);
                        DismissListener cl = new DismissListener(0);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setMessage(message);

                        builder.setPositiveButton(getString(R.string.ok), cl);
                        builder.create().show();
                    }
                } else {
                    // Sets importPending for onResume. One action id also starts
                    // FileBackupRestoreService with task 1 at once, when an activity is attached.
                    Context ctx = getContext();
                    Uri trackuri = MatDbProvider.workoutUri;
                    importPending = true;
                    switch (pendingActionId) {
                        case 2131361883:
                            Intent restorebackupLauncherntent = new Intent(activity.getApplicationContext(), FileBackupRestoreService.class);
                            restorebackupLauncherntent.putExtra("task", 1);
                            Context context = getActivity();
                            if (context != null) context.startService(restorebackupLauncherntent);
                            break;
                        default:
                            break;
                    }
                }
                break;
        }

    }

    /**
     * Information dialog whose message is the string resource passed under "textId"; without
     * arguments, textId stays 0.
     */
    public static class TextDialogFragment extends DialogFragment {
        public int textId;

        @Override
        public @NonNull
        Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            if (getArguments() != null) {
                textId = getArguments().getInt("textId");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.information);
            builder.setMessage(textId);
            builder.setNegativeButton(R.string.ok, new DialogClickListener(this, 3));
            return builder.create();
        }
    }


    /**
     * Records the banner's measured height after each layout pass and stores it under
     * AdHeightWorkoutList, which onCreate reads to size the ad container on the next creation.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // evaluate and save values
            int height = adView.getMeasuredHeight();
            adHeight = height;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("AdHeightWorkoutList", adHeight);
            editor.apply();
        }
    };

}
