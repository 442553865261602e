/*
 * Hosts the main screen: a navigation drawer picks one of seven screens, numbered 0 to 6 in mode,
 * and showFragment swaps the matching fragment into content_frame, while mode survives recreation
 * through the saved instance state. A BroadcastRelay, registered from onStart to onStop, sends
 * countdown and text-to-speech commands out as local broadcasts and hands recording callbacks back
 * to this activity, which writes start times and accumulated time into a UsageTracker whose
 * preferences handleRatingDialogResult also writes. Each resume may queue a backup sync and a
 * Health Connect sync, each throttled by timestamps kept in the default shared preferences. Ten
 * quick taps on the drawer header turn on a developer key that reveals the sync credentials
 * handled through a LaptimeUnitPanel. The drawer toggle is created in onStart, so onPostCreate,
 * onResume and onConfigurationChanged rely on onStart having run first.
 */
package com.mivatec.activity;

import account.AccountState;

import animation.AnimationListener;

import core.AppContext;
import core.AppContext2;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.model.SharedStateHolder;

import app.zalretec.ZalretecTabsFragment;

import app.chart.InstallIdProvider;
import app.chart.SportType;
import app.chart.UsageTracker;

import connection.ConnectionListener;

import app.core.AppCore;

import app.dialogs.DeleteWarningDialogFragment2;
import app.dialogs.DeleteWarningListener;
import app.dialogs.FeedbackDialogFragment;
import app.dialogs.MessageDialogFragment;

import app.dialogs2.FeedbackListener;
import app.dialogs2.HtmlInfoDialog;
import app.dialogs2.OnChoiceListener;
import app.dialogs2.OnValueListener;
import app.dialogs2.SportTypeDialog;

import handlers.DrawerStateListener;
import app.handlers.DrawerToggleHelper;
import handlers.FragmentListener;
import app.handlers.MainActivityObserver;

import androidx.appcompat.app.ActionBar;
import healthconnect.ServiceLocator;


import app.laptime.LaptimeUnitPanel;

import app.log.CrashReporter;
import app.log.LocalDataStore;
import app.log.ProviderEditor;
import app.log.ProviderPreferences;

import app.workout.model.IntervalState;
import app.workout.model.Workout;

import app.pager.WorkoutFragment;

import app.billing2.AppRepository;

import service.ServiceClient;

import app.settings.SettingsFragment;
import settings.SettingsListener;

import app.speech.SpeechManager;

import app.reports.ReportsFragment;

import app.task.DataLoadTask;
import app.task.SetPreferenceTask;

import app.tracking.BroadcastRelay;
import app.tracking.ModeListener;
import app.tracking.RecordingStateListener;

import workout.list.WorkoutListFragment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.mivatec.R;
import com.mivatec.fragments.help.HelpFragment;
import com.mivatec.services.backup.ConstraintsSyncWorker;
import com.mivatec.services.dataservice.DataWorker;
import com.mivatec.storage.healthconnect.worker.HealthConnectSyncWorker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class MainActivity extends AppCompatActivity implements DrawerStateListener, OnChoiceListener,
        SettingsListener, Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener, View.OnClickListener, TabHost.OnTabChangeListener,
        OnValueListener, FeedbackListener, DeleteWarningListener, ModeListener,
        RecordingStateListener, AnimationListener, ConnectionListener {

    /**
     * Fixed at 0 by the static block below.
     */
    public static final int DEFAULT_TAB;
    /**
     * Last tab id reported through onTabChanged; it starts empty, so the first real id is stored.
     */
    public String currentTab = "";
    /**
     * Value 1 enables the unit dialog in onOptionsItemSelected and the data-reset path in
     * onBackPressed; any other value takes the plain navigation path.
     */
    public int dataMode;
    /**
     * Values 0 to 3 pick the speech item's title and icon in updateMenuIcons and the action taken
     * when that item is chosen; other values fall back to the running title with icon id 0.
     */
    public int sportType;
    /**
     * Screen index 0 to 6 shown in content_frame; saved under "mode" in onSaveInstanceState and
     * read back in onCreate.
     */
    public int mode = 0;
    /**
     * Screen index last committed by showFragment; it starts at -1, which no screen uses, so the
     * first call always builds a transaction.
     */
    public int lastMode = -1;
    /**
     * Set by onCountChanged; a negative value makes the unit icon use index 0.
     */
    public int iconIndex;
    /**
     * When true the drawer stays locked closed and the home button does not toggle it; set by
     * setDrawerLocked and reapplied in onResume.
     */
    public boolean drawerLocked;
    /**
     * Commands are sent through this relay only while it is registered, that is between onStart
     * and onStop.
     */
    public BroadcastRelay speechController;
    public FragmentListener fragmentListener;
    public ActionBar actionBar;
    public UsageTracker rateManager;
    /**
     * Created anew in each onStart; onPostCreate, onConfigurationChanged and onResume use it, so
     * they rely on onStart having run.
     */
    public DrawerToggleHelper drawerToggle;
    public Context context;
    // button click detection
    public int tapCount;
    /**
     * Count of quick taps on the header's text_view_item2 and the time of the first; ten taps
     * within five seconds turn on the developer key.
     */
    public long firstTapTime;
    public TextView developerLabel;
    public TextView statusText;
    public NavigationView navigationView;
    public ImageView statusIcon;
    public DrawerLayout drawerLayout;
    /**
     * Default shared preferences; holds DATA_MODE_KEY and the developer key flag read by
     * updateDeveloperViews.
     */
    public SharedPreferences preferences;
    public ViewGroup countdownContainer;
    // Login feature
    public SharedStateHolder developerCredentials;
    /**
     * Set up in onCreate, notified in onStart and detached in onDestroy; its oneButton is the
     * service client that onCreate connects and onDestroy disconnects.
     */
    public LaptimeUnitPanel loginHelper;
    public TextView developerValue;
    public AppBarLayout appBar;
    public int pendingState;

    static {
        DEFAULT_TAB = 0;
    }

    /**
     * Each observer gets its own index, 1, 2 or 0, and onCreate binds them to the repository's
     * sessionData, intervalData and paceData.
     */
    public final MainActivityObserver statusObserver = new MainActivityObserver(this, 1);
    public final MainActivityObserver dataObserver = new MainActivityObserver(this, 2);
    public final MainActivityObserver sportObserver = new MainActivityObserver(this, 0);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long startTime = System.currentTimeMillis();
        setContentView(R.layout.v2_drawer_content);
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        // The toolbar must be the support action bar before onStart asks getSupportActionBar for
        // it.
        setToolbar(toolbar);

        // AppCore and SportType are initialised before showFragment attaches any screen fragment
        // below.
        AppCore.getInstance(getApplicationContext());
        SportType.initialize(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        appBar = findViewById(R.id.toolbar_appbar);
        // After recreation the saved screen index comes back; a fresh start always opens screen 0.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("mode", 0);
        } else {
            mode = 0;
        }

        // lastMode is still -1 here, so this always commits the screen; the following onResume
        // finds mode equal to lastMode and its call does nothing.
        showFragment(mode);
        navigationView = findViewById(R.id.navigation_view);
        String versionText;
        Menu menu = navigationView.getMenu();
        // Checks the drawer entry for the restored screen; onNavigationItemSelected maps the same
        // ids to the same indexes in reverse.
        switch (mode) {
            case 0:
                menu.findItem(R.id.nav_view_exercise).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.nav_view_all_workouts).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.nav_view_bodymessages).setChecked(true);
                break;
            case 3:
                menu.findItem(R.id.nav_view_statistics).setChecked(true);
                break;
            case 4:
                menu.findItem(R.id.nav_view_hormonal).setChecked(true);
                break;
            case 5:
                menu.findItem(R.id.nav_view_settings).setChecked(true);
                break;
            case 6:
                menu.findItem(R.id.nav_view_help).setChecked(true);
                break;
        }

        // name, description and version of the app
        View headerView = navigationView.getHeaderView(0);
        TextView versionView = headerView.findViewById(R.id.text_view_item1);
        // If the package lookup fails, the error is reported and the header's version view keeps
        // its layout text.
        try {
            // get version name from package info
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // build version string for your UI
            versionText = getResources().getString(R.string.information_version) + " " + packageInfo.versionName;

            // set version string
            versionView.setText(versionText);
        } catch (PackageManager.NameNotFoundException e) {
            // handle exception
            CrashReporter.report(e);
        }

        TextView versionTitle = headerView.findViewById(R.id.text_view_item2);
        // Taps on this view feed the hidden developer switch in onClick.
        versionTitle.setOnClickListener(this);
        developerLabel = headerView.findViewById(R.id.application_workout_sync);
        developerValue = headerView.findViewById(R.id.my_provider);

        countdownContainer = findViewById(R.id.countdown_container);
        // A tap on the countdown sets it to 0 and the pause button adds 10, both through
        // broadcasts sent in onClick.
        countdownContainer.setOnClickListener(this);

        Button minusButton = findViewById(R.id.pause_button);
        minusButton.setOnClickListener(this);

        statusText = findViewById(R.id.status_text_view);
        statusIcon = findViewById(R.id.status_image_view);

        // define used intents
        String[] intents = {"BC_SEND_TEXTTOSPEECHSTATUS", "BC_SEND_STARTRECORDING",
                "BC_SEND_STOPRECORDING", "BC_SEND_PAUSERECODRING", "BC_SEND_RESUMERECORDING"};
        // The relay is only constructed here; onStart registers it and onStop unregisters it, and
        // this activity receives both its preference and its recording callbacks.
        speechController = new BroadcastRelay(context, intents);
        speechController.preferenceListener = this;
        speechController.recordingListener = this;

        // The helper is wired before any callback can reach it: halfButton and host are this
        // activity, oneButton the connected service client, twoButton the default preferences and
        // fiveButton the ProviderPreferences instance.
        LaptimeUnitPanel loginHelper = new LaptimeUnitPanel();
        loginHelper.selectedIndex = 0;
        this.loginHelper = loginHelper;
        loginHelper.halfButton = this;
        Context applicationContext = getApplicationContext();
        ServiceClient serviceClient = ServiceLocator.getClient(applicationContext);
        loginHelper.oneButton = serviceClient;
        serviceClient.connect();
        loginHelper.twoButton = applicationContext.getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(applicationContext), 0);
        loginHelper.fiveButton = ProviderPreferences.getInstance(applicationContext);
        try {
            loginHelper.host = this;
        } catch (ClassCastException e) {
            CrashReporter.report(e);
            StringBuilder builder = new StringBuilder();
            builder.append((Activity) loginHelper.halfButton);
            builder.append(" must implement mLoginHelperCallback");
            throw new ClassCastException(builder.toString());
        }
        // Stored sync credentials are read only while an account is signed in. Otherwise
        // loginHelper.tenButton keeps whatever value it already had.
        if (AccountState.isSignedIn((Activity) loginHelper.halfButton)) {
            String provider = ((SharedPreferences) loginHelper.twoButton).getString(
                    ((Activity) loginHelper.halfButton).getString(R.string.key_sync_provider), "");
            String account = ((SharedPreferences) loginHelper.twoButton).getString(
                    ((Activity) loginHelper.halfButton).getString(R.string.key_sync_account), "");
            // Empty strings are used when either key is missing.
            loginHelper.tenButton = new SharedStateHolder(provider, account);
        }
        // These two fields are filled last, after all the others, and only then does
        // loadCredentials run.
        loginHelper.context = ((ProviderPreferences) loginHelper.fiveButton).getString("sss", "");
        loginHelper.fragment = applicationContext.getResources().getString(R.string.developer_key);
        loginHelper.loadCredentials();


        // The observers are bound to this activity's lifecycle, so LiveData stops delivering to
        // them once the activity is destroyed.
        AppRepository.getInstance(getApplicationContext()).intervalData.observe(this, dataObserver);
        AppRepository.getInstance(getApplicationContext()).paceData.observe(this, sportObserver);
        AppRepository.getInstance(getApplicationContext()).sessionData.observe(this, statusObserver);

        // Crash reporting follows a stored flag that defaults to false; any error while reading it
        // is swallowed so it cannot stop start-up.
        try {
            SharedPreferences bootPrefs = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
            boolean enabled = bootPrefs.getBoolean("pref_eren", false);
            CrashReporter.reportingEnabled.set(enabled);

        } catch (Exception e) {
            // Ignore errors
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Removes the toggle that onResume adds, so each resume attaches it only once.
        if (drawerToggle == null) {
            drawerLayout.removeDrawerListener(null);
        } else {
            drawerLayout.removeDrawerListener(drawerToggle);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Acts only if mode changed since the last commit; otherwise showFragment returns at once.
        showFragment(mode);
        // Same effect as setDrawerLocked(drawerLocked): the drawer icon with the drawer locked
        // closed, or the create icon with it unlocked.
        if (drawerLocked) {
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
            }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        } else {
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_create_white_24dp);
            }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        drawerLayout.addDrawerListener(drawerToggle);

        // If the relay's stored flag asks for the energy manager warning, setActive(true) on this
        // activity shows the stop-recording dialog; false shows nothing.
        if (speechController.preferenceListener != null && speechController.preferences != null) {
            boolean active = speechController.preferences.getBoolean("SHOWENERGYMANAGERWARNING_KEY", false);
            speechController.preferenceListener.setActive(active);
        }
        // Header views are refreshed on each resume, so a developer key set elsewhere shows up
        // here.
        updateDeveloperViews();
        Context context = getApplicationContext();
        if (context != null) {
            SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
            long now = System.currentTimeMillis();
            // Both timestamps default to 0, so with backup enabled the first resume always
            // qualifies.
            long lastTime = prefs.getLong("BACKUP_LAST_COMPLETE_SUCCESSFULL_SYNCDATE_KEY", 0);
            long lastTriggerTime = prefs.getLong("REPLACEMENT_BACKUP_TRIGGER_START_KEY", 0);
            // A backup is queued only if enabled, the last full sync is over 24 hours old
            // (86,400,000 ms) and no request was made in the last 4 hours (14,400,000 ms).
            // Example: last sync 30 hours ago and last request 2 hours ago queues nothing.
            if (prefs.getBoolean("BACKUP_IF_POSSIBLE_KEY", false) && lastTime < now - 24 * 60 * 60 * 1000 && lastTriggerTime < now - 4 * 60 * 60 * 1000) {
                SharedPreferences.Editor editor = prefs.edit();
                // The request time is stored before enqueuing, so resumes in the next four hours
                // skip the request even if the sync never completes.
                editor.putLong("REPLACEMENT_BACKUP_TRIGGER_START_KEY", now).apply();
                ConstraintsSyncWorker.enqueueSync(context, false, null);
            }

        }
        // The install id is read once here and handed to the Health Connect worker under "instId".
        String installId = InstallIdProvider.getInstance(getApplicationContext()).getInstallId();

        Context ctx = getApplicationContext();
        // Health Connect sync is only attempted on API 29 (Q) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                if (prefs.getBoolean("HEALTH_CONNECT_SYNC_ENABLED_KEY", false)) {
                    final long lastSyncThreshold = prefs.getLong("hc_last_sync_time", 0);
                    final long nowSyncThreshold = System.currentTimeMillis();
                    // At most one request per 5 minutes (300,000 ms): with the last request at
                    // 1,000,000 ms and now at 1,250,000 ms, 1,300,000 exceeds now and nothing is
                    // queued.
                    if (lastSyncThreshold + (5 * 60 * 1000) <= nowSyncThreshold) {
                        Data input = new Data.Builder()
                                .putString("instId", installId)
                                .build();
                        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(HealthConnectSyncWorker.class)
                                .setInputData(input)
                                .build();
                        WorkManager.getInstance(ctx).enqueue(work);
                        // remember when the sync was requested
                        prefs.edit().putLong("hc_last_sync_time", nowSyncThreshold).apply();
                    }
                }
            } catch (Exception e) {
                // Failures are only logged, and the resume goes on.
                Log.e("HealthConnectSyncWorker", "Health Connect sync failed", e);
            }
        }
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onStart, so the toggle created there exists when its state is
        // synced.
        drawerToggle.syncState();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Needs the toggle made in onStart; re-syncs the indicator after the configuration change.
        DrawerToggleHelper drawerToggle = this.drawerToggle;
        drawerToggle.delegate.getHomeAsUpIndicator();
        drawerToggle.syncState();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // A new toggle is made on each start; onPause and onResume remove and add whichever
        // instance is current.
        drawerToggle = new DrawerToggleHelper(this, this, drawerLayout);


        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }


        rateManager = new UsageTracker(context);
        getTitle();


        // Once registered, relay commands go out; the stored int setting is reapplied and drawer
        // selections reach this activity until onStop.
        speechController.register();
        speechController.applyStoredIntSetting();
        navigationView.setNavigationItemSelectedListener(this);

        // The helper is notified at every start, after the relay is registered.
        loginHelper.notifyHost();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Mirrors onStart: relay broadcasts stop and drawer selections are no longer handled.
        speechController.unregister();
        navigationView.setNavigationItemSelectedListener(null);

    }

    @Override
    public final void onBackPressed() {
        // An enlarged workout view is shrunk and its recording state reapplied first, and back
        // does nothing more then.
        if (fragmentListener != null && ((WorkoutFragment) fragmentListener).isEnlarged) {
            ((WorkoutFragment) fragmentListener).setEnlarged(false);
            ((WorkoutFragment) fragmentListener).applyRecordingState(((WorkoutFragment) fragmentListener).recordingStateHolder.getState());
            return;
        }
        // With dataMode 1, DATA_MODE_KEY drops to 0, the relay broadcasts a reset of the last
        // recording workout id if registered and a DataLoadTask starts with -1L and 2; then back
        // leaves from screen 0 or returns to it.
        if (dataMode == 1) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("DATA_MODE_KEY", 0);
            editor.apply();
            if (speechController.registered) {
                Intent i = new Intent("BC_SEND_RESETLASTRECORDINGWORKOUTID");
                LocalBroadcastManager.getInstance(speechController.appContext).sendBroadcast(i);
            }
            new DataLoadTask(AppContext2.getInstance(), AppContext.getInstance(), null, AppRepository.getInstance(getApplicationContext()), -1L, 2).start();
            if (mode == 0) {
                // From screen 0 the activity finishes; from any other screen it first returns to
                // screen 0.
                super.onBackPressed();
                finish();
            } else {
                mode = 0;
                navigationView.getMenu().findItem(R.id.nav_view_exercise).setChecked(true);
                showFragment(mode);
            }
        } else if (mode == 0) {
            // On screen 0 without dataMode 1 the task only moves to the background, so the
            // activity is kept.
            moveTaskToBack(true);
        } else {
            // Any other screen returns to screen 0 and checks its drawer entry.
            mode = 0;

            navigationView.getMenu().findItem(R.id.nav_view_exercise).setChecked(true);
            showFragment(mode);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 113 is the request code used when onClick opens ProviderLoginAcivity; the helper then
        // syncs the profile.
        if (requestCode == 113) {
            loginHelper.syncProfile();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate under the same key.
        savedInstanceState.putInt("mode", mode);

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt for the current mode: screen 0 gets menu_main, screen 1 no items and
        // the rest menu_main_no_search.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        switch (mode) {
            case 0:
                inflater.inflate(R.menu.menu_main, menu);
                MenuItem speechItem = menu.findItem(R.id.menu_option_speech);
                boolean speechEnabled = SpeechManager.available;
                // the speech item is always shown
                speechItem.setVisible(true);
                break;
            case 1:
                break;
            default:
                inflater.inflate(R.menu.menu_main_no_search, menu);
                break;
        }
        // Icons are set both when the menu is built and before each display, so sportType or
        // iconIndex changes appear after invalidateOptionsMenu.
        updateMenuIcons(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        updateMenuIcons(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The relay's references to this activity are cleared before the relay itself is dropped,
        // and the login helper's service client is disconnected, pairing the connect in onCreate.
        speechController.preferenceListener = null;
        speechController.recordingListener = null;
        speechController = null;
        fragmentListener = null;
        drawerToggle = null;
        actionBar = null;
        rateManager = null;

        LaptimeUnitPanel loginHelper = this.loginHelper;
        loginHelper.host = null;
        ((ServiceClient) loginHelper.oneButton).disconnect();
        loginHelper.halfButton = null;

    }

    public final void updateMenuIcons(Menu menu) {
        // Both items are optional: screen 1 inflates no menu, so findItem returns null and that
        // item is skipped.
        if (menu == null) {
            return;
        }
        MenuItem toggleMenuItem = menu.findItem(R.id.menu_option_speech);
        if (toggleMenuItem != null) {

            int titleId = 0;
            int iconId = 0;
            // Example: sportType 2 sets sport_catogory_skiing with ic_activity3, while 7 sets the
            // running title with icon id 0.
            switch (sportType) {
                case 0:
                    titleId = R.string.sport_catogory_running;
                    iconId = R.drawable.ic_activity1;
                    break;
                case 1:
                    titleId = R.string.sport_catogory_bike;
                    iconId = R.drawable.ic_activity2;
                    break;
                case 2:
                    titleId = R.string.sport_catogory_skiing;
                    iconId = R.drawable.ic_activity3;
                    break;
                case 3:
                    titleId = R.string.sport_catogory_speech;
                    iconId = R.drawable.ic_activity4;
                    break;
                default:
                    titleId = R.string.sport_catogory_running;
                    iconId = 0;
                    break;
            }
            toggleMenuItem.setIcon(iconId);
            toggleMenuItem.setTitle(titleId);
        }
        MenuItem unitMenu = menu.findItem(R.id.menu_option_unit);
        if (unitMenu != null) {
            // A negative iconIndex falls back to index 0, so fromIndex never gets a negative value
            // here.
            if (iconIndex >= 0) {
                unitMenu.setIcon(SportType.fromIndex(iconIndex).sportLevel);
            } else {
                unitMenu.setIcon(SportType.fromIndex(0).sportLevel);
            }
        }
    }

    @Override
    public final void setTitle(CharSequence title) {
        // A title set before onStart has found the action bar is dropped, and the base setTitle is
        // not called.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer only while it is unlocked and then consumes the
        // event; when locked it falls through to return false.
        if (item.getItemId() == android.R.id.home) {
            if (!drawerLocked) {
                if (item.getItemId() == android.R.id.home) {
                    drawerToggle.toggleDrawer();
                }
                return true;
            }
        } else if (item.getItemId() == R.id.menu_option_music) {
            try {
                // Opens any app handling the music player action; if none can be started, the
                // error is reported and a toast is shown.
                Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
                startActivity(intent);
            } catch (Exception ex) {
                CrashReporter.report(ex);
                Toast.makeText(this, getResources().getString(R.string.error_main_android_music_not_available), Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.menu_option_speech) {
            // By sportType: 1 starts SetPreferenceTask with false, 0 with true, and any other
            // value asks for text-to-speech to reinitialise through a broadcast, sent only while
            // the relay is registered.
            if (sportType == 1) {
                new SetPreferenceTask(AppContext2.getInstance(), AppContext.getInstance(), AppRepository.getInstance(getApplicationContext()), false).start();
            } else if (sportType == 0) {
                new SetPreferenceTask(AppContext2.getInstance(), AppContext.getInstance(), AppRepository.getInstance(getApplicationContext()), true).start();
            } else {
                if (sportType == 3 && speechController.registered) {
                    Intent i = new Intent("BC_SEND_REINITTEXTTOSPEECH");
                    LocalBroadcastManager.getInstance(speechController.appContext).sendBroadcast(i);
                } else {
                    if (speechController.registered) {
                        Intent i = new Intent("BC_SEND_REINITTEXTTOSPEECH");
                        LocalBroadcastManager.getInstance(speechController.appContext).sendBroadcast(i);
                    }
                }
            }
        } else if (item.getItemId() == R.id.menu_option_unit) {
            // The unit dialog is only offered while dataMode is 1; otherwise a toast says no
            // exercise is active.
            if (dataMode == 1) {
                LiveData<?> state = AppRepository.getInstance(getApplicationContext()).stateData;
                // The current interval state picks the dialog: a Workout item gets a
                // MessageDialogFragment, anything else, including a null state, a SportTypeDialog
                // of type 23.
                IntervalState intervalState = (IntervalState) state.getValue();

                if (intervalState != null && intervalState.item instanceof Workout) {
                    try {
                        FragmentManager fm = getSupportFragmentManager();
                        Fragment fragment = fm.findFragmentByTag("DIALOG_TAG");
                        FragmentTransaction ft = fm.beginTransaction();

                        // A fragment already under DIALOG_TAG means a dialog is open, so a second
                        // tap adds nothing.
                        if (fragment != null) {
                            return true;
                        }
                        ft.commit();
                        new MessageDialogFragment().show(fm, "DIALOG_TAG");
                    } catch (Exception ex) {
                        CrashReporter.report(ex);
                    }
                } else {
                    try {
                        FragmentManager fm = getSupportFragmentManager();
                        Fragment fragment = fm.findFragmentByTag("DIALOG_TAG");
                        FragmentTransaction ft = fm.beginTransaction();

                        if (fragment != null) {
                            return true;
                        }
                        ft.commit();
                        SportTypeDialog sportTypeDialog = SportTypeDialog.newInstance();
                        sportTypeDialog.type = 23;
                        sportTypeDialog.show(fm, "DIALOG_TAG");
                    } catch (Exception ex) {
                        CrashReporter.report(ex);
                    }
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.exercise_not_active), Toast.LENGTH_SHORT).show();
            }

        } else if (item.getItemId() == R.id.menu_option_route) {
            startActivity(new Intent(this, RouteActivity.class));
        } else if (item.getItemId() == R.id.menu_option_metronome) {
            startActivity(new Intent(this, MetronomeActivity.class));
        }
        // Handled items other than the unlocked home button still return false.
        return false;
    }

    @Override
    public void onClick(View target) {
        if (target.getId() == R.id.pause_button) {
            // Countdown broadcasts go out only while the relay is registered, so taps outside
            // onStart to onStop are ignored.
            if (speechController.registered) {
                Intent i = new Intent("BC_SEND_ADDCOUNTDOWN");
                i.putExtra("EX_ADDCOUNTDOWNVALUE", 10);
                LocalBroadcastManager.getInstance(speechController.appContext).sendBroadcast(i);
            }
        } else if (target.getId() == R.id.countdown_container) {
            if (speechController.registered) {
                Intent i = new Intent("BC_SEND_SETCOUNTDOWN");
                i.putExtra("EX_SETCOUNTDOWNVALUE", 0);
                LocalBroadcastManager.getInstance(speechController.appContext).sendBroadcast(i);
            }
        } else if (target.getId() == R.id.text_view_item2) {
            // The first tap records its time, later taps within 5 s of it add one, and a tap more
            // than 10 s after it resets the count. Example: taps at 0, 0.4, 0.8 up to 3.6 s make
            // ten, so the tenth enables the developer key; a tap between 5 and 10 s changes
            // nothing.
            long now = System.currentTimeMillis();
            if (tapCount == 0) {
                firstTapTime = now;
                tapCount++;
            } else {
                if (now - firstTapTime < 5000) {
                    tapCount++;
                    // The count is capped at 10, so further quick taps repeat the switch without
                    // growing it.
                    if (tapCount >= 10) {
                        tapCount = 10;
                        Toast.makeText(this, R.string.developer_switch, Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(getString(R.string.developer_key), true).apply();
                        ProviderPreferences providerPreferences = ProviderPreferences.getInstance(getApplicationContext());
                        // The provider status is only written while still 0, so repeated switches
                        // do not commit it again.
                        if (providerPreferences.getInt("developer_status", 0) == 0) {
                            ProviderEditor providerEditor = (ProviderEditor) providerPreferences.edit();
                            providerEditor.putInt("developer_status", 1);
                            providerEditor.commitToProvider();
                        }
                        loginHelper.loadCredentials();
                    }
                } else if (now - firstTapTime > 10000) {
                    // The resetting tap is not counted itself; the next tap opens a new window.
                    tapCount = 0;
                    firstTapTime = 0;
                }
                // Header views are refreshed after every tap except the first of a window.
                updateDeveloperViews();
            }
        } else if (target.getId() == R.id.application_workout_sync) {
            // Opens the provider login screen with request code 113, answered in onActivityResult.
            Intent intent = new Intent(((Activity) loginHelper.halfButton).getApplicationContext(), ProviderLoginAcivity.class);
            intent.putExtra("synchronizer_name", "Mivatec");
            ((Activity) loginHelper.halfButton).startActivityForResult(intent, 113);
        }
    }

    /**
     * Returns at once if mode equals lastMode. Otherwise it reuses a fragment already in the
     * manager under the screen's tag, or creates one with its index in the arguments, replaces
     * content_frame, stores DATA_MODE_KEY and records the argument as lastMode. Tags: screen 0
     * "1", 1 "2", 2 "3", 3 "4", 4 "5", 5 "7", 6 "6".
     */
    public final void showFragment(int mode) {
        if (mode != lastMode) {
            Fragment fragment = null;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Bundle dataBundle;
            // Screens 0, 1 and 3 pass the index as "index"; screens 2, 4, 5 and 6 as "num", and
            // screen 4 also passes its preference XML.
            switch (mode) {
                case 0:
                    fragment = getSupportFragmentManager().findFragmentByTag("1");
                    if (fragment == null) {
                        fragment = new WorkoutFragment();
                        dataBundle = new Bundle();
                        dataBundle.putInt("index", mode);
                        fragment.setArguments(dataBundle);
                    }
                    ft.replace(R.id.content_frame, fragment, "1");


                    break;
                case 1:
                    fragment = getSupportFragmentManager().findFragmentByTag("2");
                    if (fragment == null) {
                        fragment = new WorkoutListFragment();
                        dataBundle = new Bundle();
                        dataBundle.putInt("index", mode);
                        fragment.setArguments(dataBundle);
                    }
                    ft.replace(R.id.content_frame, fragment, "2");


                    break;
                case 2:
                    fragment = getSupportFragmentManager().findFragmentByTag("3");
                    if (fragment == null) {
                        fragment = new ZalretecTabsFragment();
                        dataBundle = new Bundle();
                        dataBundle.putInt("num", mode);
                        fragment.setArguments(dataBundle);
                    }
                    ft.replace(R.id.content_frame, fragment, "3");


                    break;
                case 3:
                    fragment = getSupportFragmentManager().findFragmentByTag("4");
                    if (fragment == null) {
                        fragment = new ReportsFragment();
                        dataBundle = new Bundle();
                        dataBundle.putInt("index", mode);
                        fragment.setArguments(dataBundle);
                    }
                    ft.replace(R.id.content_frame, fragment, "4");
                    break;

                case 4:
                    fragment = getSupportFragmentManager().findFragmentByTag("5");
                    if (fragment == null) {
                        fragment = new SettingsFragment();
                        dataBundle = new Bundle();
                        dataBundle.putInt("num", mode);
                        dataBundle.putInt("xml", R.xml.root_preferences);
                        fragment.setArguments(dataBundle);
                    }
                    ft.replace(R.id.content_frame, fragment, "5");
                    break;
                case 5:
                    fragment = getSupportFragmentManager().findFragmentByTag("7");
                    if (fragment == null) {
                        fragment = new HelpFragment();
                        dataBundle = new Bundle();
                        dataBundle.putInt("num", mode);
                        fragment.setArguments(dataBundle);
                    }
                    ft.replace(R.id.content_frame, fragment, "7");
                    break;
                case 6:
                    fragment = getSupportFragmentManager().findFragmentByTag("6");
                    if (fragment == null) {
                        fragment = new app.help.HelpFragment();
                        dataBundle = new Bundle();
                        dataBundle.putInt("num", mode);
                        fragment.setArguments(dataBundle);
                    }
                    ft.replace(R.id.content_frame, fragment, "6");
                    break;
            }
            // commitAllowingStateLoss does not throw when run after onSaveInstanceState; a replace
            // committed that late can be lost if the activity is recreated.
            ft.commitAllowingStateLoss();
            SharedPreferences.Editor editor = preferences.edit();
            // The stored value is the field mode, not the argument; every caller except
            // handleRatingDialogResult sets the field first.
            editor.putInt("DATA_MODE_KEY", this.mode).apply();
            lastMode = mode;
        }
    }

    @Override
    public final void onTabChanged(String tabId) {
        if (!currentTab.equals(tabId)) {
            currentTab = tabId;
        }
    }

    @Override
    public final void onCountChanged(int index) {
        // invalidateOptionsMenu rebuilds the menu, so updateMenuIcons picks up the new unit icon.
        iconIndex = index;
        invalidateOptionsMenu();
    }

    @Override
    public final void onOpened() {
    }

    @Override
    public final void onClosed() {
    }

    // removes the state list animator of the app bar
    public final void clearAppBarStateAnimator() {
        // Skipped when the app bar was not found in the layout.
        if (appBar != null) {
            appBar.setStateListAnimator(null);
        }
    }


    /**
     * Locked keeps the drawer closed and shows ic_drawer as the home indicator; unlocked shows
     * ic_create_white_24dp. The flag also makes onOptionsItemSelected ignore the home button and
     * onResume reapply the same state.
     */
    public final void setDrawerLocked(boolean locked) {
        drawerLocked = locked;
        if (locked) {
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
            }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        } else {
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_create_white_24dp);
            }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        }
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // Accepts every preference change as given.
        return true;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {

        return false;
    }

    @Override
    public final void onStatusChanged(int state) {
    }

    @Override
    public final void onConnected() {
    }

    @Override
    public final void onError(int error) {
    }

    /**
     * Shows nothing unless the developer key preference is true. Then, with developerCredentials
     * present, secondary and primary appear as plain text and the label loses its click listener;
     * without them the label shows the sync prompt and opens the login screen on tap, while the
     * value view stays INVISIBLE and keeps its space.
     */
    public final void updateDeveloperViews() {
        String key = getString(R.string.developer_key);
        if (preferences.getBoolean(key, false)) {
            if (developerCredentials != null) {
                developerLabel.setOnClickListener(null);
                developerLabel.setText((String) developerCredentials.secondary);
                developerLabel.setVisibility(View.VISIBLE);
                developerValue.setText((String) developerCredentials.primary);
                developerValue.setVisibility(View.VISIBLE);
            } else {
                developerLabel.setText(R.string.workout_synch);
                developerLabel.setOnClickListener(this);
                developerLabel.setVisibility(View.VISIBLE);
                developerValue.setVisibility(View.INVISIBLE);
            }
        } else {
            developerLabel.setVisibility(View.GONE);
            developerLabel.setOnClickListener(null);
            developerValue.setVisibility(View.GONE);
        }
    }

    // Callback from loginHelper when login is successful
    @Override
    public final void onFinished() {
        // Refreshes the header so stored credentials or the sync prompt show at once.
        updateDeveloperViews();
    }

    @Override
    public final void onSensorChanged() {
    }

    @Override
    public final void onSyncStarted() {
    }

    @Override
    public final void onSyncFinished() {
        rateManager.accumulateOperationTime();
    }

    @Override
    public final void onDisconnected() {
        UsageTracker rateManager = this.rateManager;
        // Uses LocalDataStore's clock rather than System.currentTimeMillis, the same clock that
        // handleRatingDialogResult stamps its dates with.
        long now = LocalDataStore.getInstance2().now();
        SharedPreferences.Editor editor = rateManager.prefs.edit();
        editor.putLong("FM_STARTTIME", now);
        editor.apply();
    }

    @Override
    public final void onProgress(int progress) {
        UsageTracker rateManager = this.rateManager;
        // Same write as onDisconnected; the progress value is not used.
        long now = LocalDataStore.getInstance2().now();
        SharedPreferences.Editor editor = rateManager.prefs.edit();
        editor.putLong("FM_STARTTIME", now);
        editor.apply();
    }

    @Override
    public final void onReset() {
        rateManager.accumulateOperationTime();
    }

    @Override
    public final void onStartRecording() {

    }

    @Override
    public final void onStopRecording() {

    }

    @Override
    public final void onRecordingPaused() {

    }

    @Override
    public final void onRecordingResumed() {

    }

    @Override
    public final void onModeChanged(int mode) {
    }

    /**
     * Stores the picked value through the relay; onStart applies it again through
     * applyStoredIntSetting.
     */
    @Override
    public final void onValueChanged(int choice, int requestCode) {
        // INFO: requestCode here is not used
        speechController.storeIntSetting(choice);
    }

    @Override
    public final void onChoiceMade(int choice, int requestCode) {
    }

    @Override
    public final void onTimeout() {

    }

    @Override
    public final void onWarning() {

    }

    @Override
    public final void onResetLap() {

    }

    @Override
    public final void onTick(boolean isPowersave) {
    }

    /** The energy manager warning's OK is handled by the dialog's own click listener (ActionClickListener 0). */
    @Override
    public final void onDeleteConfirmed() {
    }

    //DELETE WARNING LISTENER CALLBACK
    @Override
    public final void setActive(boolean active) {
        // Only true shows the dialog, and only when no fragment tagged "dialog" exists, so
        // repeated resumes with the warning flag set do not stack dialogs; false leaves an open
        // dialog alone.
        if (active) {
            if (getSupportFragmentManager().findFragmentByTag("dialog") == null) {
                try {
                    String title = getResources().getString(R.string.stop_recording);
                    // The stop-recording string goes in as the "title" argument; any failure is
                    // reported, not thrown.
                    Fragment dialogFragment = new DeleteWarningDialogFragment2();
                    Bundle args = new Bundle();
                    args.putString("title", title);
                    dialogFragment.setArguments(args);
                    FragmentManager fragmentManager = getSupportFragmentManager();

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(dialogFragment, "dialog");
                    fragmentTransaction.commit();
                } catch (Exception ex) {
                    CrashReporter.report(ex);
                }
            }
        }
    }

    /**
     * The dialog is dismissed first in every case; nothing else happens while rateManager is null,
     * before onStart or after onDestroy. Results 2, 3 and 5 record the install version code and
     * LocalDataStore time under their FM_ keys, and 4 does nothing.
     */
    public final void handleRatingDialogResult(DialogFragment fragment, int result) {
        fragment.dismissAllowingStateLoss();
        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        if (rateManager != null) {
            preferences = rateManager.prefs;
            switch (result) {
                case 0:
                    // Cases 0 and 1 use DIALOG_TAG, the tag the unit menu checks, so no unit
                    // dialog opens while one of these is showing.
                    new FeedbackDialogFragment().show(getSupportFragmentManager(), "DIALOG_TAG");
                    break;
                case 1:
                    HtmlInfoDialog dialog = new HtmlInfoDialog();
                    // Show the dialog.
                    dialog.show(getSupportFragmentManager(), "DIALOG_TAG");
                    break;
                case 2:
                    editor = preferences.edit();
                    editor.putInt("FM_REMINDMELATERVERSION", rateManager.installVersionCode);
                    editor.putLong("FM_REMINDMELATERDATE", LocalDataStore.getInstance2().now());
                    editor.apply();
                    break;
                case 3:
                    editor = preferences.edit();
                    editor.putInt("FM_FEDDBACKVERSION", rateManager.installVersionCode);
                    editor.putLong("FM_FEDDBACKDATE", LocalDataStore.getInstance2().now());
                    editor.apply();
                    // Checks the drawer item at position 5 and shows screen 5 directly, without
                    // changing the field mode.
                    navigationView.getMenu().getItem(5).setChecked(true);
                    showFragment(5);
                    break;
                case 4:
                    // no reaction
                    break;
                case 5:
                    editor = preferences.edit();
                    editor.putInt("FM_RATEDVERSION", rateManager.installVersionCode);
                    editor.putLong("FM_RATEDDATE", LocalDataStore.getInstance2().now());
                    editor.apply();
                    try {
                        Context applicationContext = getApplicationContext();
                        if (applicationContext != null) {
                            // A failure to start the worker is reported rather than thrown out of
                            // the dialog callback.
                            DataWorker.startWork(applicationContext, new String[]{"par"}, null);
                         }
                    } catch (Exception e) {
                        CrashReporter.report(e);
                    }
                    break;
            }
        }
    }

    public final void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * A drawer item picks the screen: the mode is set and the drawer closes, and
     * DrawerToggleHelper.onDrawerClosed then shows the screen of the mode.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // An unknown id returns false and leaves mode as it was; a known id only sets mode here.
        int id = item.getItemId();
        if (id == R.id.nav_view_exercise) {
            mode = 0;
        } else if (id == R.id.nav_view_all_workouts) {
            mode = 1;
        } else if (id == R.id.nav_view_bodymessages) {
            mode = 2;
        } else if (id == R.id.nav_view_statistics) {
            mode = 3;
        } else if (id == R.id.nav_view_hormonal) {
            mode = 4;
        } else if (id == R.id.nav_view_settings) {
            mode = 5;
        } else if (id == R.id.nav_view_help) {
            mode = 6;
        } else {
            return false;
        }
        item.setChecked(true);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    // The relay hands the recording commands of the app's broadcasts to this screen too: start,
    // pause, resume and stop reach the recording callbacks above and the usage time that the rate
    // prompt asks for (start and resume mark FM_STARTTIME, pause and stop add up the time since),
    // the rest is the service's work.
    @Override
    public final void startRecording(int sportNumber) {
        onStartRecording();
        // The sport number only reaches onProgress, which does not use it.
        onProgress(sportNumber);
    }

    @Override
    public final void pauseRecording() {
        onRecordingPaused();
        onSyncFinished();
    }

    @Override
    public final void resumeRecording() {
        onRecordingResumed();
        onDisconnected();
    }

    @Override
    public final void stopRecording() {
        onStopRecording();
        onReset();
    }

    @Override
    public final void addCountdown(int value) {
    }

    @Override
    public final void setCountdown(int value) {
    }

    @Override
    public final void requestCountdown() {
    }

    @Override
    public final void setRecordingKeysLocked(boolean locked) {
    }

    @Override
    public final void reinitTextToSpeech() {
    }

    @Override
    public final void testTextToSpeech() {
    }

    @Override
    public final void requestTextToSpeechStatus() {
    }

    @Override
    public final void requestLocation() {
    }

    @Override
    public final void requestLastKnownLocation() {
    }

    @Override
    public final void requestWeather() {
    }

    @Override
    public final void requestWeatherState() {
    }

    @Override
    public final void requestSensorState() {
    }

    @Override
    public final void requestGpsStatus() {
    }

    @Override
    public final void requestIsWorkoutSaving() {
    }

    @Override
    public final void requestIsSelfStarted() {
    }
}
