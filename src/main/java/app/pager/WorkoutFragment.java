/*
 * Runs the live workout screen. It binds seven configurable data fields, a tabbed pager, the
 * record, pause and stop controls, warning panels and an ad banner, and sends local broadcasts
 * such as BC_SEND_STOPRECORDING to report the user's choices. The lifecycle sets things up in
 * order: onCreate reads preferences and attaches repository observers, onCreateView builds the
 * views, onStart registers the broadcast relay and asks for GPS, sensor and workout-id state, and
 * onResume applies the recording state and shows warnings. onPause and onStop undo what onResume
 * and onStart attached. Button presses go through handleRecordingCommand, and a stop sets the
 * stopping flag that lets onWorkoutSaving open the editor later.
 */
package app.pager;

import app.dialogs.EquipmentOwner;
import app.dialogs.GpsWarningDialogFragment;
import app.dialogs.SetupLocationPermissionListener;

import app.billing.DelayedInvalidator;

import app.chart.ChartListener;
import app.chart.Label;
import app.chart.PremiumManager;
import app.chart.ReadyListener;
import app.chart.SportType;
import app.chart.StartupTimer;
import app.chart.StateListener;
import app.chart.UsageTracker;

import app.dialogs2.ChoiceDialogFragment;
import app.dialogs2.OnChoiceListener;
import app.dialogs2.SelectTrainingDialogListener;

import handlers.FragmentListener;
import handlers.DrawerStateListener;

import app.health.TrackingState;
import app.health.service.LoggingStreamingContent;

import app.log.CrashReporter;
import app.log.LocalDataStore;

import app.billing2.AppRepository;

import app.billing.model.SharedStateHolder;

import app.registry.RegistryComponent;

import app.task.AsyncActionTask;
import app.task.DataLoadTask;

import app.textinput.SnackbarActionListener;

import app.cache.CacheUtils;

import reccontrol.RecordingStateCallback;

import app.panel.ContextHolder;

import app.icons.IconRequest;
import app.icons.IconTarget;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.ActionBar;

import core.AppContext;
import core.AppContext2;

import app.tracking.BroadcastRelay;
import app.tracking.ModeListener;
import app.tracking.WorkoutSavingListener;

import app.share2.LayoutListener;

import app.deferred.DeferredResult;

import androidx.activity.result.ActivityResultLauncher;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.mivatec.activity.MainActivity;
import com.mivatec.activity.PremiumFeaturesActivity;
import com.mivatec.activity.WorkoutEditorActivity;
import com.mivatec.fragments.workout.WorkoutFragmentViewPager;
import com.mivatec.services.DataCollectorService;
import com.mivatec.widget.gpsview.GpsView;
import com.mivatec.widget.hrsensorview.HrSensorView;
import com.mivatec.widget.reccontrolview.RecControlView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements many callback interfaces itself, so views, dialogs, the broadcast relay and
 * PremiumManager all call back into this one object. Several of those callbacks have empty bodies
 * and exist only to satisfy their interface.
 */
public class WorkoutFragment extends Fragment implements View.OnClickListener, OnChoiceListener, PagerClickListener, WorkoutLayoutHost, IconTarget, FragmentListener, TabLayout.OnTabSelectedListener, EquipmentOwner, ModeListener, ReadyListener, ChartListener, StateListener, SelectTrainingDialogListener, ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener, RecordingStateCallback, SetupLocationPermissionListener, WorkoutSavingListener {

    public static final int DEFAULT_INT = 0;

    /**
     * Created in onCreate with presenterCallback as its callback and started in onStart.
     */
    public AsyncActionTask presenter;
    /**
     * Stays -1 until onCountChanged delivers the first value. It is passed to SportType.fromId to
     * choose the pager mode and the record path, and it is sent with the start-recording
     * broadcast.
     */
    public int workoutId = -1;
    /**
     * Built with type 1 in onCreate, so onReady takes its service-check branch for it. Its
     * stateListener is set only between onResume and onPause, and onStop removes its pending
     * runnable.
     */
    public StartupTimer serviceChecker;
    public GpsView gpsView;
    public HrSensorView hrSensorView;
    /**
     * Seven data fields, each driving two text views. onChoiceMade sets fields 1 and 4, 2 and 5,
     * and 3 and 6 as pairs, and each pair shares one stored command key. Field 0 stands alone.
     */
    public DatapointRecord bindableView0;
    public DatapointRecord bindableView1;
    public DatapointRecord bindableView2;
    public DatapointRecord bindableView3;
    public DatapointRecord bindableView4;
    public DatapointRecord bindableView5;
    public DatapointRecord bindableView6;
    public ConstraintLayout topPanel, bottomPanel;
    /**
     * Pixel sizes used to place and slide the panels. updatePagerAdapter does not touch the
     * adapter until the footer and both header heights are above zero.
     */
    public int footerHeight;
    public int largeHeaderHeight;
    public int smallHeaderHeight;
    /**
     * True while the panels are in the enlarged layout. It survives recreation through the saved
     * state and is copied into the host's drawer lock.
     */
    public boolean isEnlarged;
    public ImageView topKeepScreenButton, bottomKeepScreenButton;
    public WorkoutFragmentViewPager pager;
    public RecControlView recControl;
    public boolean pendingUpdate;
    public TabPagerAdapter pagerAdapter;
    /**
     * The sport order the current adapter was built for. When it differs from the new value,
     * updatePagerAdapter builds a new adapter.
     */
    public int pagerMode;
    /**
     * Set by onCountChanged to ask updatePagerAdapter for a rebuild and a panel snap. Cleared once
     * that work has run.
     */
    public boolean pagerDirty;
    /**
     * The last pager page. It is stored on pause and in the saved state, clamped to the adapter's
     * last tab, and moved to the last tab by startWorkout.
     */
    public int viewPagerPosition;
    public TabLayout tabLayout;
    /**
     * Together with hasActiveSession, these are the inputs to TrackingState.computeCode. Its
     * result decides whether a record or continue press first shows the GPS warning dialog.
     */
    public int warningInputA;
    public int warningInputB;
    public int warningInputC;
    public boolean hasActiveSession;
    /**
     * Selects which image updateStateIcons shows. Only 0 to 3 are handled, so the starting value
     * -1 leaves the icons as the layout set them.
     */
    public int iconState = -1;
    public ImageView topStateIcon, bottomStateIcon;
    /**
     * Panel for the system-update warning and the GPS-monitor warning. It is built in onCreateView
     * and its item list is emptied on pause.
     */
    public ContextHolder warningPanel;
    public ImageView gpsWarningCloseButton;
    public LinearLayout warningLayout;
    public ImageView scrollDownButton;
    /**
     * Registered in onStart and unregistered in onStop. The direct broadcasts in this class check
     * its registered flag first, so nothing is sent while the fragment is stopped.
     */
    public BroadcastRelay recordingBroadcaster;
    /**
     * Holds the recording state and the lock flag. onSaveInstanceState saves both and
     * onActivityCreated restores them.
     */
    public final BaseAuthProvider recordingStateHolder;
    public SharedPreferences activityPreferences;
    /**
     * Hint state: index holds the hint step (0 for none, 1 for the first, 2 for the second),
     * content holds the activity, data holds the default preferences, and logger holds this
     * fragment while it is resumed.
     */
    public LoggingStreamingContent warningState;
    public Context appContext;
    public PremiumManager workoutSettings;
    public SharedPreferences preferences;
    public ScrollView scrollView;
    /**
     * Read from the AdHeight preference so the ad container keeps its space before a banner has
     * loaded.
     */
    public int adHeight = -1;
    public AdView adView;
    public ViewGroup adContainer;
    public ViewGroup infoPanel;
    /**
     * Set when this screen sends a stop. It blocks further recording commands and is one of the
     * conditions for onWorkoutSaving to open the editor. onResume clears it.
     */
    public boolean stopping;
    /**
     * The parent fragment or the activity, found in onAttach. It is cast to MainActivity wherever
     * the drawer lock is set, so the host must be that type.
     */
    public DrawerStateListener host;

    /**
     * Each TrainingPlan is a separate callback object built with a code; gpsListener and
     * presenterCallback share code 6 but are distinct instances. Which repository stream each one
     * observes is set in onCreate and does not follow the field names.
     */
    public final TrainingPlan gpsListener = new TrainingPlan(this, 6);
    public final TrainingPlan presenterCallback = new TrainingPlan(this, 6);
    public final TrainingPlan sensorListener = new TrainingPlan(this, 7);
    public final TrainingPlan locationListener = new TrainingPlan(this, 8);
    public final TrainingPlan goalListener = new TrainingPlan(this, 9);
    public final TrainingPlan sportNumberListener = new TrainingPlan(this, 10);
    public final TrainingPlan workoutIdListener = new TrainingPlan(this, 1);
    public final TrainingPlan stateListener = new TrainingPlan(this, 2);
    public long lastSavedTime = -1L;
    public final TrainingPlan gpsStatusListener = new TrainingPlan(this, 3);
    public final TrainingPlan sensorStateListener = new TrainingPlan(this, 4);
    /**
     * Added to the ad view's layout observer in onResume and removed in onPause.
     */
    public final LayoutListener layoutListener = new LayoutListener(this, 4);

    /**
     * Created as a field initializer because activity-result launchers must be registered before
     * the fragment is created. Its result goes to the RegistryComponent built with 17.
     */
    public final ActivityResultLauncher activityResultLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), new RegistryComponent(17));

    /**
     * The recording holder starts at state -1 with the lock on. onActivityCreated replaces both
     * values when saved state exists.
     */
    public WorkoutFragment() {
        BaseAuthProvider holder = new BaseAuthProvider();
        holder.state = -1;
        holder.locked = true;
        recordingStateHolder = holder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two preference stores are used. The activity's private preferences hold the data-field
        // commands. The default preferences hold the warning, ad and display settings.
        activityPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
        appContext = getContext();
        workoutSettings = new PremiumManager(getActivity());

        // The actions the relay handles. This fragment receives them as both the relay's
        // preferenceListener and its savingListener.
        String[] broadcasts = new String[]{"BC_SEND_LOCATION", "BC_SEND_WORKOUTID", "BC_SEND_GPSSTATUS", "BC_SEND_ISWORKOUTSAVING", "BC_SEND_SENSORDATASET", "BC_SEND_SENSORSTATE", "BC_SEND_GOALID", "BC_SEND_SPORTNUMBER"};
        recordingBroadcaster = new BroadcastRelay(appContext.getApplicationContext(), broadcasts);
        recordingBroadcaster.preferenceListener = this;
        recordingBroadcaster.savingListener = this;
        setHasOptionsMenu(true);

        FragmentActivity activity = getActivity();
        // Builds the hint state that updateWarningVisibility later reads through content and data,
        // starting with no hint step.
        LoggingStreamingContent planner = new LoggingStreamingContent();
        planner.index = 0;
        planner.content = activity;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        planner.data = prefs;
        new UsageTracker(activity);
        // IPAMSK is written only on a create that finds no stored value. Its timestamp starts the
        // three-day wait before updateWarningVisibility offers the first hint.
        if (!prefs.contains("IPAMSK")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("IPAMSK", LocalDataStore.getInstance2().now());
            editor.apply();
        }
        warningState = planner;
        // Type 1 selects the running-service check in onReady.
        serviceChecker = new StartupTimer(1);
        adHeight = preferences.getInt("AdHeight", 0);

        // Each observer is tied to this fragment's own lifecycle rather than its view, so it is
        // attached once per fragment instance. The LiveData-style observe call detaches it when
        // the fragment is destroyed.
        AppRepository.getInstance(appContext.getApplicationContext()).workoutData.observe(this, gpsStatusListener);
        AppRepository.getInstance(appContext.getApplicationContext()).locationData.observe(this, sensorStateListener);
        AppRepository.getInstance(appContext.getApplicationContext()).intervalData.observe(this, goalListener);
        AppRepository.getInstance(appContext.getApplicationContext()).rateData.observe(this, sportNumberListener);
        AppRepository.getInstance(appContext.getApplicationContext()).lapData.observe(this, stateListener);
        AppRepository.getInstance(appContext.getApplicationContext()).distanceData.observe(this, sensorListener);
        AppRepository.getInstance(appContext.getApplicationContext()).unusedData.observe(this, workoutIdListener);
        AppRepository.getInstance(appContext.getApplicationContext()).queue.observe(this, locationListener);

        // Results from this task come back through presenterCallback. start() is called in
        // onStart.
        presenter = new AsyncActionTask(AppContext2.getInstance(), AppContext.getInstance(), presenterCallback, AppRepository.getInstance(appContext), 0);

        this.getLifecycle().addObserver(new WorkoutLifecycleObserver(this));
    }

    @Override
    public final void onModeChanged(int value) {
    }

    /**
     * A purchase can change the subscription or ad-free state, so the hint is re-evaluated. The
     * info panel shows only while the boolean preference named by the string resource is true.
     */
    @Override
    public final void onPurchasesUpdated() {
        updateWarningVisibility();
        if (preferences.getBoolean(getString(2131952893), false)) {
            infoPanel.setVisibility(View.VISIBLE);
        } else {
            infoPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setActive(boolean active) {
    }

    /**
     * Prepared and failed requests are handled the same way: the drawable held by the request is
     * applied, and a null drawable leaves the target untouched.
     */
    @Override
    public final void onIconPrepared(IconRequest target) {
        if (target.drawable != null) {
            target.apply(target.drawable);
        }
    }

    @Override
    public final void onIconFailed(IconRequest target) {
        if (target.drawable != null) {
            target.apply(target.drawable);
        }
    }

    @Override
    public final void onFinished() {
    }

    /**
     * Premium state changed, so the hint, the keep-screen buttons and the state icons are all
     * recomputed from PremiumManager.
     */
    @Override
    public final void onStateChanged() {
        updateWarningVisibility();
        updateKeepScreenIcons();
        updateStateIcons();
    }

    @Override
    public final void onAccountChanged() {
        // Handled the same way as onPurchasesUpdated: the hint is rechecked and the info panel
        // follows its preference.
        updateWarningVisibility();
        if (preferences.getBoolean(getString(2131952893), false)) {
            infoPanel.setVisibility(View.VISIBLE);
        } else {
            infoPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Both icons turn invisible when the features are not unlocked. Icons follow iconState when
     * the device is not eligible or the expiry is still ahead. An eligible device whose expiry has
     * passed always gets the fixed image also used for state 0.
     */
    public final void updateStateIcons() {
        if (workoutSettings.isUnlocked()) {
            if (!workoutSettings.isDeviceEligible() || workoutSettings.isExpiryInFuture()) {
                // iconState values other than 0 to 3 change nothing here, so the icons keep
                // whatever they showed before.
                switch (iconState) {
                    case 0:
                        topStateIcon.setVisibility(View.VISIBLE);
                        bottomStateIcon.setVisibility(View.VISIBLE);
                        topStateIcon.setImageResource(2131231121);
                        bottomStateIcon.setImageResource(2131231121);
                        break;
                    case 1:
                        topStateIcon.setVisibility(View.VISIBLE);
                        bottomStateIcon.setVisibility(View.VISIBLE);
                        topStateIcon.setImageResource(2131231126);
                        bottomStateIcon.setImageResource(2131231126);
                        break;
                    case 2:
                        topStateIcon.setVisibility(View.VISIBLE);
                        bottomStateIcon.setVisibility(View.VISIBLE);
                        topStateIcon.setImageResource(2131231118);
                        bottomStateIcon.setImageResource(2131231118);
                        break;
                    case 3:
                        topStateIcon.setVisibility(View.VISIBLE);
                        bottomStateIcon.setVisibility(View.VISIBLE);
                        topStateIcon.setImageResource(2131231129);
                        bottomStateIcon.setImageResource(2131231129);
                        break;
                }
            } else {
                topStateIcon.setVisibility(View.VISIBLE);
                bottomStateIcon.setVisibility(View.VISIBLE);
                topStateIcon.setImageResource(2131231121);
                bottomStateIcon.setImageResource(2131231121);
            }
        } else {
            topStateIcon.setVisibility(View.INVISIBLE);
            bottomStateIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the choice dialog for whichever data-field text view was tapped. The tag chosen here
     * tells onChoiceMade which fields to update.
     */
    public final void showPickerDialog(int viewId) {

        // A fragment transaction committed after the state is saved throws, so a tap arriving
        // while the fragment is not resumed is ignored.
        if (!WorkoutFragment.this.isResumed()) {
            return;
        }

        // Any earlier dialog under DIALOG_TAG1 is removed first, so repeated taps never stack two
        // dialogs.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment prev = fm.findFragmentByTag("DIALOG_TAG1");
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            if (prev != null) {
                ft.remove(prev);
            }
            ft.commit();
        }
        // Request code 234 with this fragment as target routes the pick back to onChoiceMade.
        ChoiceDialogFragment ACD = ChoiceDialogFragment.newInstance(234);
        ACD.setTargetFragment(WorkoutFragment.this, 234);
        // The choices list is a static field on the dialog class. It always comes from field 1's
        // items, whichever field was tapped.
        ChoiceDialogFragment.choices = bindableView1.items;
        // Maps the two text views of field 0 to tag 20, fields 1 and 4 to 21, fields 2 and 5 to
        // 22, and fields 3 and 6 to 23. Any other id leaves the dialog's default tag.
        if (viewId == 2131362002) {
            ACD.tagId = 20;
        } else if (viewId == 2131362001) {
            ACD.tagId = 20;
        } else if (viewId == 2131362010) {
            ACD.tagId = 21;
        } else if (viewId == 2131362009) {
            ACD.tagId = 21;
        } else if (viewId == 2131362004) {
            ACD.tagId = 21;
        } else if (viewId == 2131362003) {
            ACD.tagId = 21;
        } else if (viewId == 2131362012) {
            ACD.tagId = 22;
        } else if (viewId == 2131362011) {
            ACD.tagId = 22;
        } else if (viewId == 2131362006) {
            ACD.tagId = 22;
        } else if (viewId == 2131362005) {
            ACD.tagId = 22;
        } else if (viewId == 2131362014) {
            ACD.tagId = 23;
        } else if (viewId == 2131362013) {
            ACD.tagId = 23;
        } else if (viewId == 2131362008) {
            ACD.tagId = 23;
        } else if (viewId == 2131362007) {
            ACD.tagId = 23;
        }
        // Without a fragment manager the dialog is built but never shown.
        if (fm != null) {
            ACD.show(fm, "DIALOG_TAG1");
        }
    }

    @Override
    public final void onChoiceMade(int selectedIndex, int tagId) {
        // Example: picking entry 2 from a tap on field 4 gives tag 21, so fields 1 and 4 both
        // select the value of their own items[2]. Unknown tags do nothing.
        switch (tagId) {
            case 20: {
                bindableView0.select(bindableView0.items[selectedIndex].value);
                return;
            }
            case 21: {
                bindableView1.select(bindableView1.items[selectedIndex].value);
                bindableView4.select(bindableView4.items[selectedIndex].value);
                return;
            }
            case 22: {
                bindableView2.select(bindableView2.items[selectedIndex].value);
                bindableView5.select(bindableView5.items[selectedIndex].value);
                return;
            }
            case 23: {
                bindableView3.select(bindableView3.items[selectedIndex].value);
                bindableView6.select(bindableView6.items[selectedIndex].value);
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // All fourteen data-field text views open the picker; the other cases handle the warning
        // panels.
        switch (view.getId()) {
            case 2131362002:
            case 2131362001:
            case 2131362010:
            case 2131362009:
            case 2131362012:
            case 2131362011:
            case 2131362014:
            case 2131362013:
            case 2131362004:
            case 2131362003:
            case 2131362006:
            case 2131362005:
            case 2131362008:
            case 2131362007: {
                showPickerDialog(view.getId());
                return;
            }
            // The GPS-monitor warning's close button turns the warning preference off so onResume
            // stops showing it, then hides the panel if its label is visible.
            case 2131362882: {
                if (preferences != null) {
                    SharedPreferences.Editor preferencesEditor = preferences.edit();
                    preferencesEditor.putBoolean("SP_KEY_GPSMONITOR_WARN", false);
                    preferencesEditor.apply();
                }
                Label label = (Label) warningPanel.label;
                if (label != null && label.visible) {
                    warningPanel.hide();
                }
                return;
            }
            // The hint's OK button hides the hint and stamps the step that was showing. Example:
            // with index 1 it writes FPAMSK, which starts the two-week wait before the second
            // hint. With index 2 it writes SPAMSK, after which updateWarningVisibility no longer
            // offers a hint.
            case 2131363179: {
                warningLayout.setVisibility(View.INVISIBLE);
                int index = warningState.index;
                SharedPreferences prefs = (SharedPreferences) warningState.data;
                if (index == 1) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("FPAMSK", LocalDataStore.getInstance2().now());
                    editor.apply();
                } else if (index == 2) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("SPAMSK", LocalDataStore.getInstance2().now());
                    editor.apply();
                }
                // Reset so a second tap cannot stamp the same step again.
                warningState.index = 0;
                return;
            }
            // The top keep-screen button and the top state icon both bring the hint layout back
            // into view.
            case 2131363272: {
                warningLayout.setVisibility(View.VISIBLE);
                return;
            }
            case 2131361958: {
                warningLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    @Override
    public final void onReady(StartupTimer source) {
        int sourceType = source.type;
        if (sourceType == 0) {
            BaseAuthProvider holder = recordingStateHolder;
            int recordingState = holder.getState();
            if (recordingState == 2 || recordingState == 4) {
                holder.locked = true;
            }
            applyRecordingState(holder.getState());
        } else if (sourceType == 1) {
            if (!isResumed()) {
                return;
            }
            ActivityManager manager = (ActivityManager) appContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // On recent platform versions this call reports only the app's own services, which is
            // all the check needs. A match ends the method without starting anything.
            Iterator<ActivityManager.RunningServiceInfo> iterator = manager.getRunningServices(Integer.MAX_VALUE).iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningServiceInfo serviceInfo = iterator.next();
                if (DataCollectorService.class.getName().equals(serviceInfo.service.getClassName())) {
                    return;
                }
            }
            // Reaching this point means the service was absent; it is started and the event is
            // reported. A failure to start is reported instead of thrown.
            try {
                Intent serviceIntent = new Intent(getActivity(), DataCollectorService.class);
                appContext.getApplicationContext().startService(serviceIntent);
                CrashReporter.report(new Exception("Service was not Started while WorkoutFragment2 is resuming"));
            } catch (Exception e) {
                CrashReporter.report(e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(2131558735, container, false);

        pager = (WorkoutFragmentViewPager) root.findViewById(2131362496);
        // Keeps up to three pages on each side of the current one alive, so swiping does not
        // rebuild them.
        pager.setOffscreenPageLimit(3);
        // pagerAdapter can still be null here. updatePagerAdapter sets the real adapter once the
        // workout id and heights are known.
        pager.setAdapter(pagerAdapter);
        WorkoutFragmentViewPager workoutFragmentViewPager = this.pager;
        workoutFragmentViewPager.setOnClickListenerViewPager(this);
        recControl = (RecControlView) root.findViewById(2131363206);
        recControl.setCallback((RecordingStateCallback) this);
        tabLayout = (TabLayout) root.findViewById(2131362495);
        // Posted so it runs after the tab layout is attached. setEnlarged and updatePagerAdapter
        // post the same invalidator.
        tabLayout.post(new DelayedInvalidator(this, 7));

        hrSensorView = (HrSensorView) root.findViewById(2131362740);
        gpsView = (GpsView) root.findViewById(2131362739);

        // Commands come from the activity's private preferences, with defaults for first use.
        String bindable0command = activityPreferences.getString("WorkoutFragment_BindableView0_Command", "4");
        String bindable1command = activityPreferences.getString("WorkoutFragment_BindableView1_Command", "1");
        String bindable2command = activityPreferences.getString("WorkoutFragment_BindableView2_Command", "2");
        String bindable3command = activityPreferences.getString("WorkoutFragment_BindableView3_Command", "5");

        // Fields 4 to 6 read the same keys as fields 1 to 3, so each pair starts with the same
        // command. onPause writes both members of a pair to that key.
        String bindable4command = activityPreferences.getString("WorkoutFragment_BindableView1_Command", "1");
        String bindable5command = activityPreferences.getString("WorkoutFragment_BindableView2_Command", "2");
        String bindable6command = activityPreferences.getString("WorkoutFragment_BindableView3_Command", "5");

        // Each field has two text views, and every one of them routes clicks to onClick and from
        // there to showPickerDialog.
        TextView textview0a = (TextView) root.findViewById(2131362002);
        textview0a.setOnClickListener(this);
        TextView textview0b = (TextView) root.findViewById(2131362001);
        textview0b.setOnClickListener(this);
        TextView textview1a = (TextView) root.findViewById(2131362010);
        textview1a.setOnClickListener(this);
        TextView textview1b = (TextView) root.findViewById(2131362009);
        textview1b.setOnClickListener(this);
        TextView textview2a = (TextView) root.findViewById(2131362012);
        textview2a.setOnClickListener(this);
        TextView textview2b = (TextView) root.findViewById(2131362011);
        textview2b.setOnClickListener(this);
        TextView textview3a = (TextView) root.findViewById(2131362014);
        textview3a.setOnClickListener(this);
        TextView textview3b = (TextView) root.findViewById(2131362013);
        textview3b.setOnClickListener(this);
        TextView textview4a = (TextView) root.findViewById(2131362004);
        textview4a.setOnClickListener(this);
        TextView textview4b = (TextView) root.findViewById(2131362003);
        textview4b.setOnClickListener(this);
        TextView textview5a = (TextView) root.findViewById(2131362006);
        textview5a.setOnClickListener(this);
        TextView textview5b = (TextView) root.findViewById(2131362005);
        textview5b.setOnClickListener(this);
        TextView textview6a = (TextView) root.findViewById(2131362008);
        textview6a.setOnClickListener(this);
        TextView textview6b = (TextView) root.findViewById(2131362007);
        textview6b.setOnClickListener(this);

        this.bindableView0 = new DatapointRecord(getActivity(), false);
        this.bindableView0.setCommand(bindable0command);
        this.bindableView0.bindButtons(textview0a, textview0b);

        this.bindableView1 = new DatapointRecord(getActivity(), true);
        this.bindableView1.setCommand(bindable1command);
        this.bindableView1.bindButtons(textview1a, textview1b);

        this.bindableView2 = new DatapointRecord(getActivity(), true);
        this.bindableView2.setCommand(bindable2command);
        this.bindableView2.bindButtons(textview2a, textview2b);

        this.bindableView3 = new DatapointRecord(getActivity(), true);
        this.bindableView3.setCommand(bindable3command);
        this.bindableView3.bindButtons(textview3a, textview3b);

        this.bindableView4 = new DatapointRecord(getActivity(), true);
        this.bindableView4.setCommand(bindable4command);
        this.bindableView4.bindButtons(textview4a, textview4b);

        this.bindableView5 = new DatapointRecord(getActivity(), true);
        this.bindableView5.setCommand(bindable5command);
        this.bindableView5.bindButtons(textview5a, textview5b);

        this.bindableView6 = new DatapointRecord(getActivity(), true);
        this.bindableView6.setCommand(bindable6command);
        this.bindableView6.bindButtons(textview6a, textview6b);

        // auto hide right panel if textview too large
        float textWidth = textview1a.getPaint().measureText(" 00:00 ");
        // If a time-like sample is wider than a third of the screen, the third column is hidden
        // and the guidelines split the rest in half. Example: on a screen 720 px wide the limit is
        // 240 px, so a sample measuring 250 px gives two columns at 0.50.
        float width = getResources().getDisplayMetrics().widthPixels;
        Guideline leftTV1a = (Guideline) root.findViewById(2131362606);
        Guideline leftTV1b = (Guideline) root.findViewById(2131362608);
        Guideline leftTV2a = (Guideline) root.findViewById(2131362602);
        Guideline leftTV2b = (Guideline) root.findViewById(2131362603);
        if (textWidth > width / 3) {
            textview3a.setVisibility(View.GONE);
            textview3b.setVisibility(View.GONE);
            textview6a.setVisibility(View.GONE);
            textview6b.setVisibility(View.GONE);
            leftTV1a.setGuidelinePercent(0.50f);
            leftTV1b.setGuidelinePercent(0.50f);
            leftTV2a.setGuidelinePercent(0.50f);
            leftTV2b.setGuidelinePercent(0.50f);
        } else {
            textview3a.setVisibility(View.VISIBLE);
            textview3b.setVisibility(View.VISIBLE);
            textview6a.setVisibility(View.VISIBLE);
            textview6b.setVisibility(View.VISIBLE);
            leftTV1a.setGuidelinePercent(0.33f);
            leftTV1b.setGuidelinePercent(0.66f);
            leftTV2a.setGuidelinePercent(0.33f);
            leftTV2b.setGuidelinePercent(0.66f);
        }

        // Each panel gets a SharedStateHolder with its own TrainingPlan callback, codes 0 and 5.
        topPanel = (ConstraintLayout) root.findViewById(2131363667);
        topPanel.setOnClickListener(this);
        new SharedStateHolder(topPanel, new TrainingPlan(this, 0));
        bottomPanel = (ConstraintLayout) root.findViewById(2131362494);
        new SharedStateHolder(bottomPanel, new TrainingPlan(this, 5));

        footerHeight = getResources().getDimensionPixelOffset(2131166000);

        topKeepScreenButton = (ImageView) root.findViewById(2131363272);
        topKeepScreenButton.setOnClickListener(this);
        bottomKeepScreenButton = (ImageView) root.findViewById(2131363271);

        gpsWarningCloseButton = (ImageView) root.findViewById(2131362882);
        gpsWarningCloseButton.setOnClickListener(this);
        RelativeLayout gpsPanelLayoutView = (RelativeLayout) root.findViewById(2131362883);
        TextView headline = (TextView) root.findViewById(2131362888);
        TextView body = (TextView) root.findViewById(2131362887);
        ImageView closeButton = gpsWarningCloseButton;
        // Assembles the warning panel from the headline, body, close button and container. Its
        // items list starts empty.
        ContextHolder panel = new ContextHolder(0);
        panel.items = new ArrayList<>();
        panel.titleView = headline;
        panel.messageView = body;
        panel.closeButton = closeButton;
        panel.container = gpsPanelLayoutView;
        warningPanel = panel;
        topStateIcon = (ImageView) root.findViewById(2131361958);
        topStateIcon.setOnClickListener(this);
        bottomStateIcon = (ImageView) root.findViewById(2131361957);

        // The hint layout starts invisible. updateWarningVisibility or one of the two onClick
        // cases makes it visible.
        warningLayout = (LinearLayout) root.findViewById(2131363178);
        warningLayout.setVisibility(View.INVISIBLE);
        ImageView powerOkButton = (ImageView) root.findViewById(2131363179);
        powerOkButton.setOnClickListener(this);

        scrollDownButton = (ImageView) root.findViewById(2131362731);
        // Clicks go to a SnackbarActionListener built with code 4. The button's visibility is kept
        // by onGlobalLayout and onScrollChanged.
        scrollDownButton.setOnClickListener(new SnackbarActionListener(this, 4));
        scrollView = (ScrollView) root.findViewById(2131361817);
        scrollView.setSmoothScrollingEnabled(true);
        infoPanel = (ViewGroup) root.findViewById(2131361928);
        adContainer = (ViewGroup) root.findViewById(2131361927);

        MobileAds.initialize(getContext(), new AdsInitializationListener(0));
        adContainer = (ViewGroup) root.findViewById(2131361927);
        // Reserves the stored ad height so the layout below does not jump when the banner arrives.
        adContainer.setMinimumHeight(adHeight);
        adView = new AdView(appContext);
        adView.setAdUnitId(getString(2131953264));
        adView.setAdListener(new WarningAnimatorListener());
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        // Adaptive banner sizes take the width in density-independent pixels. Example: 1080 px at
        // density 2.625 gives 411. With no activity, 320 is used.
        int adWidth;
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        } else {
            adWidth = 320;
        }
        // The banner height follows the current orientation and that width.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(appContext, adWidth);
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            setEnlarged(false);
            this.applyRecordingState(recordingStateHolder.getState());
        }

        return result;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("mIsEnlarged", isEnlarged);
        savedInstanceState.putInt("mViewPagerPosition", viewPagerPosition);
        BaseAuthProvider holder = recordingStateHolder;
        savedInstanceState.putBoolean("recordingLocked", holder.locked);
        savedInstanceState.putInt("recordingState", holder.state);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores only when the saved bundle holds mIsEnlarged. Missing recording keys fall back
        // to locked and state -1, the same values the constructor sets.
        if (savedInstanceState != null && savedInstanceState.containsKey("mIsEnlarged")) {
            boolean enlarged = isEnlarged = savedInstanceState.getBoolean("mIsEnlarged");
            ((MainActivity) host).setDrawerLocked(enlarged);
            viewPagerPosition = savedInstanceState.getInt("mViewPagerPosition", 0);
            boolean recordingLocked = savedInstanceState.getBoolean("recordingLocked", true);
            BaseAuthProvider holder = recordingStateHolder;
            holder.locked = recordingLocked;
            holder.state = savedInstanceState.getInt("recordingState", -1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        System.currentTimeMillis();
        try {
            if (getParentFragment() != null) {
                host = (DrawerStateListener) getParentFragment();
            } else {
                host = (DrawerStateListener) getActivity();
            }
        } catch (ClassCastException e) {
            CrashReporter.report(e);
            throw new ClassCastException(getActivity().toString() + " must implement ExpandedInterface");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        applyRecordingState(recordingStateHolder.getState());

        // The GPS view gets a fresh handler on each resume; onPause clears it.
        gpsView.handler = new Handler();

        pager.setScroll(true);

        // Each data field refreshes its shown values.
        bindableView0.refresh();
        bindableView1.refresh();
        bindableView2.refresh();
        bindableView3.refresh();
        bindableView4.refresh();
        bindableView5.refresh();
        bindableView6.refresh();
        float density = getResources().getDisplayMetrics().density;

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).clearAppBarStateAnimator();
            ((MainActivity) getActivity()).fragmentListener = this;
        }

        // From here on, serviceChecker reports to this fragment until onPause clears it.
        serviceChecker.stateListener = this;
        new DeferredResult(this).run();

        // The warning of the last resume is hidden first, so the shows below start from an empty
        // panel.
        warningPanel.hide();
        {
            // The system-update warning shows while pref_sewsd is on and either the stored SDK
            // level is set but lower than the device's, or nothing is stored and one of the two
            // flags is on.
            int storedSdkVersion = preferences.getInt(getString(2131952629), 0);
            boolean warningEnabled = preferences.getBoolean("pref_sewsd", true);
            boolean warningPref = preferences.getBoolean(getString(2131952630), false);
            boolean warningPrefCompat = preferences.getBoolean("pref_sewsdofi", false);
            if (warningEnabled) {
                int currentSdkVersion = Build.VERSION.SDK_INT;
                Spanned body = null;
                // Example: a stored level of 30 on a device at 33 shows the warning; a stored
                // level of 33 on that device does not.
                if (storedSdkVersion < currentSdkVersion && storedSdkVersion > 0) {
                    ContextHolder panel = warningPanel;
                    String titleA = this.getString(2131952444);
                    Context context = appContext;
                    try {
                        // If parsing fails, the error is reported and the panel is shown with a
                        // null body.
                        body = Html.fromHtml(context.getString(2131951670), Html.FROM_HTML_MODE_LEGACY);
                    } catch (Exception e) {
                        CrashReporter.report(e);
                    }
                    panel.show(titleA, body, true, false);
                } else if (storedSdkVersion == 0 && (warningPref || warningPrefCompat)) {
                    ContextHolder panel = warningPanel;
                    String titleB = this.getString(2131952444);
                    Context context = appContext;
                    try {
                        body = Html.fromHtml(context.getString(2131951670), Html.FROM_HTML_MODE_LEGACY);
                    } catch (Exception e) {
                        CrashReporter.report(e);
                    }
                    panel.show(titleB, body, true, false);
                }
            }
        }

        if (preferences != null) {
            // The GPS-monitor warning is added after the update warning while its preference is
            // on. The close button in onClick turns that preference off.
            boolean gpsWarning = preferences.getBoolean("SP_KEY_GPSMONITOR_WARN", false);
            if (gpsWarning) {
                ContextHolder panel = warningPanel;
                String headline = this.getString(2131952444);
                String body = this.getString(2131951799);
                panel.show(headline, body, false, true);
            }
        }
        // Giving the hint state this fragment lets updateWarningVisibility show the hint layout.
        // onPause clears it, so the hint appears only while resumed.
        warningState.logger = this;

        // Paired with stopListening in onPause, so premium changes reach this fragment only while
        // it is resumed.
        workoutSettings.startListening(this);

        updateWarningVisibility();
        if (preferences.getBoolean(getString(2131952893), false)) {
            infoPanel.setVisibility(View.VISIBLE);
        } else {
            infoPanel.setVisibility(View.GONE);
        }
        // A new resume starts with no stop pending. The saving status is then requested again so
        // the relay can report a save still in progress.
        pendingUpdate = false;
        stopping = false;
        if (recordingBroadcaster.registered) {
            Intent intent = new Intent("BC_REQUEST_ISWORKOUTSAVING");
            LocalBroadcastManager.getInstance(recordingBroadcaster.appContext).sendBroadcast(intent);
        }

        // Each listener added here is removed in onPause. Without that, every resume would attach
        // one more copy.
        scrollView.getViewTreeObserver().addOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) this);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) this);

        if (adView != null) {
            adView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Because pairs share keys, the second write to each key is the one that is kept.
        // onChoiceMade keeps both members of a pair on the same value.
        SharedPreferences.Editor preferencesEditor = this.activityPreferences.edit();
        preferencesEditor.putString("WorkoutFragment_BindableView0_Command", bindableView0.getCommand());
        preferencesEditor.putString("WorkoutFragment_BindableView1_Command", bindableView1.getCommand());
        preferencesEditor.putString("WorkoutFragment_BindableView2_Command", bindableView2.getCommand());
        preferencesEditor.putString("WorkoutFragment_BindableView3_Command", bindableView3.getCommand());
        preferencesEditor.putString("WorkoutFragment_BindableView1_Command", bindableView4.getCommand());
        preferencesEditor.putString("WorkoutFragment_BindableView2_Command", bindableView5.getCommand());
        preferencesEditor.putString("WorkoutFragment_BindableView3_Command", bindableView6.getCommand());
        preferencesEditor.apply();

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).fragmentListener = null;
        }

        // Stops the GPS view's animation and drops its handler until the next resume.
        GpsView view = gpsView;
        view.animating = false;
        view.handler = null;

        // Keys are sent as locked while the screen is paused, whatever the recording state.
        recordingBroadcaster.sendKeysLocked(true);

        serviceChecker.stateListener = null;

        // Empties the panel's item list, so onResume starts the warnings from nothing.
        ArrayList list = (ArrayList) warningPanel.items;
        list.clear();

        // Remembered so a later adapter rebuild or a recreation can return to this page.
        viewPagerPosition = pager.getCurrentItem();

        warningState.logger = null;
        workoutSettings.stopListening();

        scrollView.getViewTreeObserver().removeOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) this);
        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) this);
        if (adView != null) {
            adView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tabLayout.removeOnTabSelectedListener(this);
        if (adView != null) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        warningPanel = null;
        recordingBroadcaster.preferenceListener = null;
        recordingBroadcaster = null;
        pager.removeAllViews();
        host = null;
        pager.setOnClickListenerViewPager(null);
        gpsWarningCloseButton.setOnClickListener(null);

        recControl.setCallback(null);
    }

    @Override
    public void onGlobalLayout() {
        if (!scrollView.canScrollVertically(1)) {
            scrollDownButton.setVisibility(View.INVISIBLE);
        } else {
            scrollDownButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollChanged() {
        if (!scrollView.canScrollVertically(1)) {
            scrollDownButton.setVisibility(View.INVISIBLE);
        } else {
            scrollDownButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            if (activity instanceof MainActivity) {
                float density = activity.getResources().getDisplayMetrics().density;
                ((MainActivity) activity).clearAppBarStateAnimator();
            }
            ActionBar helper = activity.getSupportActionBar();
            if (helper != null) {
                helper.setTitle(2131952467);
            }
        }
        // Registration must come before the requests below, because each one is sent only when
        // registered is true.
        recordingBroadcaster.register();
        recordingBroadcaster.applyStoredIntSetting();
        if (recordingBroadcaster.registered) {
            Intent intent = new Intent("BC_REQUEST_GPSSTATUS");
            LocalBroadcastManager.getInstance(recordingBroadcaster.appContext).sendBroadcast(intent);
        }
        if (recordingBroadcaster.registered) {
            Intent intent = new Intent("BC_REQUEST_SENSORSTATE");
            LocalBroadcastManager.getInstance(recordingBroadcaster.appContext).sendBroadcast(intent);
        }
        recordingBroadcaster.requestWorkoutId();
        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        Handler handler = (Handler) serviceChecker.handler;
        DelayedInvalidator runnable = (DelayedInvalidator) serviceChecker.runnable;

        handler.removeCallbacks(runnable);
        recordingBroadcaster.unregister();
    }

    /**
     * Shows the state on the record control and sends the key lock: states 1 and 3 lock the keys,
     * while -1, 0, 2 and 4 unlock them. Any other value does nothing.
     */
    public final void applyRecordingState(int newRecordingState) {
        switch (newRecordingState) {
            case -1:
                recControl.setRecordingState(-1);
                recordingBroadcaster.sendKeysLocked(false);
                break;
            case 0:
                recControl.setRecordingState(0);
                recordingBroadcaster.sendKeysLocked(false);
                break;
            case 1:
                recControl.setRecordingState(1);
                recordingBroadcaster.sendKeysLocked(true);
                break;
            case 2:
                recControl.setRecordingState(2);
                recordingBroadcaster.sendKeysLocked(false);
                break;
            case 3:
                recControl.setRecordingState(3);
                recordingBroadcaster.sendKeysLocked(true);
                break;
            case 4:
                recControl.setRecordingState(4);
                recordingBroadcaster.sendKeysLocked(false);
                break;
        }
    }

    /**
     * Once the workout that this screen stopped is saved, the editor finishes it: its title, its
     * thumbnail, and keep or discard.
     */
    @Override
    public final void onWorkoutSaving(int status, int goalType, String goalUuid, long workoutId) {
        // Opens the editor only when a save finished with status 0 for a stop this screen sent,
        // the workout id is valid and the fragment is still added. The extras switch on delete
        // mode and sharing options in the editor.
        if (status == 0 && stopping && workoutId >= 0 && isAdded()) {
            Intent intent = new Intent(getActivity(), WorkoutEditorActivity.class);
            intent.putExtra("workoutid", workoutId);
            intent.putExtra("deletemode", true);
            intent.putExtra("share", true);
            intent.putExtra("smashrun", true);
            intent.putExtra("runalyze", true);
            startActivity(intent);
        }
    }

    /**
     * Acts only on button state 1. A holder in state 0 starts a new recording and one in state 3
     * or 4 resumes, both with the lock set. Other states are ignored, and the null checks skip the
     * send after onDestroy.
     */
    public final void toggleRecording(int targetButtonState) {
        switch (targetButtonState) {
            case 1: // record button clicked
                BaseAuthProvider holder = recordingStateHolder;
                switch (holder.getState()) {
                    case 0:
                        holder.locked = true;
                        if (recordingBroadcaster != null) {
                            recordingBroadcaster.sendStartRecording(workoutId);
                        }
                        break;
                    case 3:
                    case 4:
                        holder.locked = true;
                        if (recordingBroadcaster != null) {
                            recordingBroadcaster.sendResumeRecording();
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns a button press into a recording command, checked against the state the record control
     * shows. Every branch does nothing while a stop is pending.
     */
    public final void handleRecordingCommand(int targetButtonState) {

        switch (targetButtonState) {
            case 1: // record button clicked
                switch (recControl.getRecordingState()) {
                    case 0:
                        if (!stopping) {
                            // Sport order 1 starts at once without the GPS check. All other sports
                            // may first show the warning dialog.
                            if (SportType.fromId(workoutId).sportOrder == 1) {
                                recControl.setRecordingState(1);
                                recordingBroadcaster.sendStartRecording(workoutId);
                            } else {
                                // Codes of 2 or more show the warning unless the user hid that
                                // level. Example: code 3 shows the dialog unless
                                // HideWarningDialogue_3 is true, in which case recording starts at
                                // once.
                                int trackingState = TrackingState.computeCode(hasActiveSession, warningInputA, warningInputB, warningInputC);

                                boolean hideWarning = preferences.getBoolean("HideWarningDialogue_" + trackingState, false);
                                if (trackingState >= 2 && !hideWarning) {
                                    try {
                                        // Shown only if no dialog is already up under DIALOG_TAG1.
                                        // Request code 815 routes the dialog's answer back to this
                                        // fragment.
                                        if (getFragmentManager().findFragmentByTag("DIALOG_TAG1") == null) {
                                            GpsWarningDialogFragment newFragment = new GpsWarningDialogFragment();
                                            Bundle arguments = new Bundle();
                                            arguments.putInt("KEY_WARNINGLEVEL", trackingState);
                                            newFragment.setArguments(arguments);
                                            newFragment.setTargetFragment(this, 815);
                                            newFragment.show(getFragmentManager(), "DIALOG_TAG1");
                                        }
                                    } catch (Exception e) {
                                        CrashReporter.report(e);
                                    }
                                } else {
                                    recControl.setRecordingState(1);
                                    recordingBroadcaster.sendStartRecording(workoutId);
                                }
                            }
                        }
                        break;
                }
                break;
            case 2: // stop button clicked
                switch (recControl.getRecordingState()) {
                    case 2:
                    case 4:
                        // Stop applies from state 2 or 4. The stopping flag then blocks repeat
                        // presses and lets onWorkoutSaving open the editor once the save reports.
                        if (!stopping) {
                            if (recordingBroadcaster.registered) {
                                Intent intent = new Intent("BC_SEND_STOPRECORDING");
                                LocalBroadcastManager.getInstance(recordingBroadcaster.appContext).sendBroadcast(intent);
                            }
                            stopping = true;
                        }
                        break;
                }
                break;
            case 3: // pause button clicked
                switch (recControl.getRecordingState()) {
                    case 2:
                        if (!stopping) {
                            // Pause applies only from state 2. The control moves to state 3 before
                            // the broadcast is sent.
                            recControl.setRecordingState(3);
                            if (recordingBroadcaster.registered) {
                                Intent intent = new Intent("BC_SEND_PAUSERECODRING");
                                LocalBroadcastManager.getInstance(recordingBroadcaster.appContext).sendBroadcast(intent);
                            }
                        }
                        break;
                }
                break;
            case 4: // continue button clicked
                switch (recControl.getRecordingState()) {
                    // Continue applies only from state 4 and follows the same warning rules as
                    // record, but resumes instead of starting.
                    case 4:
                        if (!stopping) {
                            if (SportType.fromId(workoutId).sportOrder == 1) {
                                recControl.setRecordingState(1);
                                recordingBroadcaster.sendResumeRecording();
                            } else {
                                int trackingState = TrackingState.computeCode(hasActiveSession, warningInputA, warningInputB, warningInputC);
                                boolean hideWarning = preferences.getBoolean("HideWarningDialogue_" + trackingState, false);
                                if (trackingState >= 2 && !hideWarning) {
                                    try {
                                        if (getFragmentManager().findFragmentByTag("DIALOG_TAG1") == null) {
                                            GpsWarningDialogFragment newFragment = new GpsWarningDialogFragment();
                                            Bundle arguments = new Bundle();
                                            arguments.putInt("KEY_WARNINGLEVEL", trackingState);
                                            // Marks the dialog as opened from the continue button.
                                            arguments.putBoolean("KEY_FOCRECONTINUEBUTTON", true);
                                            newFragment.setArguments(arguments);
                                            newFragment.setTargetFragment(this, 815);
                                            newFragment.show(getFragmentManager(), "DIALOG_TAG1");
                                        }
                                    } catch (Exception e) {
                                        CrashReporter.report(e);
                                    }
                                } else {
                                    recControl.setRecordingState(1);
                                    recordingBroadcaster.sendResumeRecording();
                                }
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Only one press loads the chosen data, stores the auto-select option and jumps to the last
     * tab. The 24-hour timestamp at the end is written for any numPressed.
     */
    public final void startWorkout(int numPressed, int autoSelectOption, long intentData, boolean hasShownWarningRequest) {
        if (numPressed == 1) {
            // With the warning request already shown, the load needs paid access; without it, the
            // premium features screen opens instead.
            if (hasShownWarningRequest) {

                if (workoutSettings.hasPaidAccess()) {
                    new DataLoadTask(AppContext2.getInstance(), AppContext.getInstance(), new RegistryComponent(16), AppRepository.getInstance(getContext()), intentData, 2).start();
                    // Negative options are not stored.
                    if (autoSelectOption >= 0) {
                        recordingBroadcaster.storeIntSetting(autoSelectOption);
                    }
                    WorkoutFragmentViewPager leftPanelPager = this.pager;
                    if (leftPanelPager != null) {
                        // Example: an adapter with five tab ids moves the pager, and the stored
                        // position, to page 4.
                        leftPanelPager.setCurrentItem(viewPagerPosition = pagerAdapter.tabIds.length - 1);
                    }

                    Context currentContext = this.getContext();
                    if (currentContext != null) {
                        CacheUtils.clearCache(currentContext);
                    }
                } else {
                    Context context = getActivity();
                    if (context != null) {
                        Intent intent = new Intent(context.getApplicationContext(), PremiumFeaturesActivity.class);
                        startActivity(intent);
                    }
                }
            } else {
                new DataLoadTask(AppContext2.getInstance(), AppContext.getInstance(), new RegistryComponent(16), AppRepository.getInstance(getContext()), intentData, 2).start();
                if (autoSelectOption >= 0) {
                    recordingBroadcaster.storeIntSetting(autoSelectOption);
                }
                WorkoutFragmentViewPager leftPanelPager = this.pager;
                if (leftPanelPager != null) {
                    leftPanelPager.setCurrentItem(viewPagerPosition = pagerAdapter.tabIds.length - 1);
                }

                Context currentContext = this.getContext();
                if (currentContext != null) {
                    CacheUtils.clearCache(currentContext);
                }
            }
        }

        // Written on every call, whatever path was taken above.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("traing_24h_rules_date_key", LocalDataStore.getInstance2().now());
        editor.apply();
    }

    /**
     * Switches between the enlarged and normal layouts. The tab listener changes only on a real
     * change; the drawer lock, the animation and the header fragment's update run on every call.
     */
    public final void setEnlarged(boolean enlarged) {
        if (this.isEnlarged != enlarged) {
            if (enlarged) {
                tabLayout.removeOnTabSelectedListener(this);
            } else {
                tabLayout.post(new DelayedInvalidator(this, 7));
            }
        }

        // The drawer stays locked while enlarged. Host must be a MainActivity for this cast.
        isEnlarged = enlarged;
        ((MainActivity) host).setDrawerLocked(enlarged);
        animatePanels(true);
        WorkoutFragmentViewPager workoutPager = pager;
        workoutPager.getCurrentFragment();
        // Only a header fragment the pager already holds is told about the new mode.
        HeaderFragment currentFragment = workoutPager.mWorkoutFragment;
        if (currentFragment != null) {
            currentFragment.setEnlarged(enlarged);
        }
    }

    /**
     * Rebuilds the pager adapter when the sport order changes, then snaps the panels to their
     * resting place. The heights are passed on to the pager on every call.
     */
    public final void updatePagerAdapter() {
        // Nothing is rebuilt until the workout id has changed and the footer and both header
        // heights are known.
        if (this.pagerDirty && this.largeHeaderHeight > 0 && this.smallHeaderHeight > 0 && this.footerHeight > 0) {
            int mode = SportType.fromId(workoutId).sportOrder;

            // check for pagerAdapter type or update one
            if (pagerAdapter == null || pagerMode != mode) {
                // Sport order 1 gets the reduced tab set and every other order the full set. The
                // boolean preference is passed to both.
                boolean fullTabs = preferences.getBoolean(getString(2131952957), false);
                if (mode == 1) {
                    pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), 1, TabPagerAdapter.reducedTabTags, fullTabs);
                } else {
                    pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), 0, TabPagerAdapter.fullTabTags, fullTabs);
                }
                if (this.pager != null) {
                    this.pager.setAdapter(pagerAdapter);

                    // The saved page is clamped to the new adapter. Example: page 6 with a
                    // four-tab adapter becomes 3.
                    if (viewPagerPosition > (pagerAdapter.tabIds.length - 1)) {
                        viewPagerPosition = pagerAdapter.tabIds.length - 1;
                    }
                    pager.setCurrentItem(viewPagerPosition);

                    tabLayout.post(new DelayedInvalidator(this, 7));
                }
            }

            // Recorded even when no rebuild was needed, so the next call compares against this
            // mode.
            pagerMode = mode;
            animatePanels(false);
            this.pagerDirty = false;
        }

        // Heights go to the pager on every call, so it lays out with the current values.
        if (this.pager != null) {
            pager.setLargeHeaderHeight(largeHeaderHeight);
            pager.setSmallHeaderHeight(smallHeaderHeight);
            pager.setFooterHeight(footerHeight);
        }
    }

    /**
     * Decides whether the keep-screen buttons show, which image they use, and whether they hold
     * the screen on.
     */
    public final void updateKeepScreenIcons() {
        boolean isScreenKeepingEnabled;
        // Devices that are not eligible always have the buttons enabled; eligible ones follow the
        // stored renewal preference.
        if (workoutSettings.isDeviceEligible()) {
            isScreenKeepingEnabled = workoutSettings.prefs.getBoolean(workoutSettings.renewalKey, false);
        } else {
            isScreenKeepingEnabled = true;
        }

        // When disabled, both buttons are hidden and released, and nothing else is checked.
        if (isScreenKeepingEnabled) {
            topKeepScreenButton.setVisibility(View.VISIBLE);
            bottomKeepScreenButton.setVisibility(View.VISIBLE);
        } else {
            topKeepScreenButton.setVisibility(View.GONE);
            bottomKeepScreenButton.setVisibility(View.GONE);

            topKeepScreenButton.setKeepScreenOn(false);
            bottomKeepScreenButton.setKeepScreenOn(false);
            return;
        }

        // An eligible device whose expiry has passed gets the plain image with the screen not held
        // on.
        if (workoutSettings.isDeviceEligible()) {
            if (!workoutSettings.isExpiryInFuture()) {
                topKeepScreenButton.setImageResource(2131231057);
                bottomKeepScreenButton.setImageResource(2131231057);

                topKeepScreenButton.setKeepScreenOn(false);
                bottomKeepScreenButton.setKeepScreenOn(false);
                return;
            }
        }
        if (recordingStateHolder != null) {
            final boolean isKeepDisplayOnConfirmed = preferences.getBoolean(getString(2131952912), false);
            // The screen is held on only while recording states 1 to 4 apply and the user has
            // confirmed it. State 0 only swaps the image. Other states leave the buttons
            // unchanged.
            switch (recordingStateHolder.getState()) {
                case 0:
                    if (isKeepDisplayOnConfirmed) {
                        topKeepScreenButton.setImageResource(2131231059);
                        bottomKeepScreenButton.setImageResource(2131231059);

                        topKeepScreenButton.setKeepScreenOn(false);
                        bottomKeepScreenButton.setKeepScreenOn(false);
                    } else {
                        topKeepScreenButton.setImageResource(2131231057);
                        bottomKeepScreenButton.setImageResource(2131231057);

                        topKeepScreenButton.setKeepScreenOn(false);
                        bottomKeepScreenButton.setKeepScreenOn(false);
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    if (isKeepDisplayOnConfirmed) {
                        topKeepScreenButton.setImageResource(2131231055);
                        bottomKeepScreenButton.setImageResource(2131231055);

                        topKeepScreenButton.setKeepScreenOn(true);
                        bottomKeepScreenButton.setKeepScreenOn(true);
                    } else {
                        topKeepScreenButton.setImageResource(2131231057);
                        bottomKeepScreenButton.setImageResource(2131231057);

                        topKeepScreenButton.setKeepScreenOn(false);
                        bottomKeepScreenButton.setKeepScreenOn(false);
                    }
                    break;
            }
        } else {
            topKeepScreenButton.setImageResource(2131231057);
            bottomKeepScreenButton.setImageResource(2131231057);

            topKeepScreenButton.setKeepScreenOn(false);
            bottomKeepScreenButton.setKeepScreenOn(false);
        }
    }

    /**
     * Enlarged moves the top panel up by its large height and the bottom panel to zero. Normal
     * puts the top panel at zero and lifts the bottom panel by the small height.
     */
    public final void animatePanels(boolean animate) {
        if (animate) {
            if (isEnlarged) {
                // Example: with largeHeaderHeight 200, the top panel slides from its current
                // offset to -200 over 300 ms.
                ObjectAnimator slideTopUp = ObjectAnimator.ofFloat(topPanel, "translationY", topPanel.getTranslationY(), (float) -largeHeaderHeight);
                ObjectAnimator slideBottomDown = ObjectAnimator.ofFloat(bottomPanel, "translationY", bottomPanel.getTranslationY(), 0f);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(300);
                animatorSet.play(slideBottomDown).with(slideTopUp);
                animatorSet.start();
            } else {
                ObjectAnimator slideTopUp = ObjectAnimator.ofFloat(topPanel, "translationY", topPanel.getTranslationY(), 0f);
                ObjectAnimator slideBottomDown = ObjectAnimator.ofFloat(bottomPanel, "translationY", bottomPanel.getTranslationY(), (float) -smallHeaderHeight);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(300);
                animatorSet.play(slideTopUp).with(slideBottomDown);
                animatorSet.start();
            }
        } else {
            // Without animation, the panels jump to the same end positions; updatePagerAdapter
            // uses this form.
            if (isEnlarged) {
                topPanel.setTranslationY((float) -largeHeaderHeight);
                bottomPanel.setTranslationY(0f);
            } else {
                topPanel.setTranslationY(0f);
                bottomPanel.setTranslationY((float) -smallHeaderHeight);
            }
        }
    }

    /**
     * The new value is the workout id. It is stored even when the fragment is not added, but the
     * fields and pager are updated only when it is.
     */
    @Override
    public final void onCountChanged(int newCount) {
        if (workoutId != newCount) {
            this.workoutId = newCount;

            if (!WorkoutFragment.this.isAdded()) {
                return;
            }

            // Every data field receives the workout id as its mode.
            int mode = workoutId;
            bindableView0.mode = mode;
            bindableView1.mode = mode;
            bindableView2.mode = mode;
            bindableView3.mode = mode;
            bindableView4.mode = mode;
            bindableView5.mode = mode;
            bindableView6.mode = mode;
            // Marks the pager for a rebuild. updatePagerAdapter still waits for the heights before
            // acting.
            pagerDirty = true;
            updatePagerAdapter();
        }
    }

    /**
     * Works out whether one of the two time-based hints should show, and records which one in
     * warningState.index.
     */
    public final void updateWarningVisibility() {
        boolean isPlanAvailable = workoutSettings.isSubscribed();
        boolean isAdsDisabled = workoutSettings.isAdFree();

        // With no subscription, or when ad-free, the method returns before touching index, so the
        // hint step stays as it was.
        if (!isPlanAvailable || isAdsDisabled) {
            return;
        }

        // Cleared up front so index names a step only when a hint is shown on this call.
        LoggingStreamingContent state = warningState;
        state.index = 0;

        Context context = (Context) state.content;
        String key = context.getString(2131952629);
        SharedPreferences prefs = (SharedPreferences) state.data;
        int storedSdkVersion = prefs.getInt(key, 0);

        boolean warningEnabled = prefs.getBoolean("pref_sewsd", true);
        boolean warningPref = prefs.getBoolean(context.getString(2131952630), false);
        boolean warningPrefCompat = prefs.getBoolean("pref_sewsdofi", false);

        // the hint stays hidden while one of the other warnings applies
        boolean showHint;
        // This is the same condition onResume uses for the system-update warning. While that
        // warning applies, the hint is not shown.
        if (warningEnabled && (storedSdkVersion < Build.VERSION.SDK_INT && storedSdkVersion > 0 || storedSdkVersion == 0 && (warningPref || warningPrefCompat))) {
            showHint = false;
        } else {
            showHint = true;
        }

        // An active GPS-monitor or energy-manager warning also keeps the hint hidden.
        if (prefs.getBoolean("SP_KEY_GPSMONITOR_WARN", false)) {
            showHint = false;
        }

        if (prefs.getBoolean("SHOWENERGYMANAGERWARNING_KEY", false)) {
            showHint = false;
        }

        // After SPAMSK is stored, neither hint is shown again.
        if (showHint) {
            if (!prefs.contains("SPAMSK")) {
                // Computed in int milliseconds: two weeks is 1,209,600,000 and three days is
                // 259,200,000, both below Integer.MAX_VALUE.
                long twoWeeks = 14 * 24 * 60 * 60 * 1000;
                long threeDays = 3 * 24 * 60 * 60 * 1000;
                // Example: IPAMSK set to T with no FPAMSK, and now is T plus four days. The first
                // test fails because FPAMSK is missing, and the second passes, so index becomes 1.
                if (prefs.contains("FPAMSK") && !prefs.contains("SPAMSK")
                        && LocalDataStore.getInstance2().now() > prefs.getLong("FPAMSK", 0) + twoWeeks) {
                    state.index = 2;
                } else if (prefs.contains("IPAMSK") && !prefs.contains("FPAMSK")
                        && LocalDataStore.getInstance2().now() > prefs.getLong("IPAMSK", 0) + threeDays) {
                    state.index = 1;
                } else {
                    showHint = false;
                }
            } else {
                showHint = false;
            }
        }

        // The hint layout opens only while a fragment is set as logger, which is between onResume
        // and onPause.
        ChartListener listener = (ChartListener) state.logger;
        if (listener != null && showHint) {
            ((WorkoutFragment) listener).warningLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tabs name the pager's pages, so choosing one shows its page.
        if (pager != null && pager.getCurrentItem() != tab.getPosition()) {
            pager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onSetupLocationPermissionClicked(boolean showRationale) {
        // Asks again while the system still lets it, otherwise opens the app's system settings.
        if (showRationale) {
            // The permission result goes to the launcher's callback; the settings screen opens for
            // this app's package.
            activityResultLauncher.launch(android.Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    android.net.Uri.fromParts("package", appContext.getPackageName(), null));
            startActivity(intent);
        }
    }
}
