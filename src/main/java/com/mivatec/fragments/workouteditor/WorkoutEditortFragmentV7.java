/*
 * Edits one workout's summary before it is stored: title, sport, start time, duration, distance,
 * heart rate, energy, temperature, note, elevation thresholds, fitness and weather ratings,
 * equipment, and optional sharing and Smashrun or Runalyze uploads. onCreate fills the editing
 * fields from saved state or from the launching intent's extras. onCreateView loads the stored
 * workout when an id is known and copies its values into those same fields. Most rows open a
 * dialog whose positive button writes back into a field and its text view. The save path copies
 * the fields into the Workout and hands it to a background writer; finishWorkout runs the
 * follow-up steps of sharing, uploads, backup, sync and closing the screen.
 */
package com.mivatec.fragments.workouteditor;

import app.dispatch.BillingParams;

import app.dialogs.ActionClickListener;
import app.dialogs.DateTimePickerDialogFragment;
import app.dialogs.DateTimeSetListener;
import app.dialogs.PlanFinishedDialogFragment;

import app.chart.BackgroundTask;
import app.chart.CallbackHolder;
import app.chart.ChipLoader;
import app.chart.BadgeOwner;
import app.chart.MapUtils;
import app.chart.PremiumManager;
import app.chart.SettingsHolder;
import app.chart.SportPreferences;
import app.chart.SportType;
import app.chart.StateListener;
import app.chart.UnitFormatter;
import app.chart.WorkoutEquipmentOwner;

import input.DatapointRecord;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.dialogs2.ElevationThresholdDialogFragment;
import app.dialogs2.OnValueListener;
import app.dialogs2.SportTypeDialog;
import app.dialogs2.SportTypeSelectionDialogFragment;

import app.workout.RouteThumbnailTask;
import app.workout.TripRecorder;
import app.workout.UserProfile;
import app.workout.Workout;

import editor.DialogShowListener;
import app.listeners.DismissListener;
import editor.OptionClickListener;
import editor.TitleQueryProvider;
import editor.ToolbarActivity;
import editor.WorkoutListener;

import androidx.core.content.ContextCompat;

import app.log.AppUtils;
import app.log.CrashReporter;
import app.log.LocalDataStore;
import app.registry.RegistryComponent;

import app.ui.ClickListener;

import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AlertDialog;

import app.billing.model.Dispatcher;
import app.billing.model.MatDbProviderUtils;

import storage.Crud;

import app.oauth.BackupProvider;
import app.oauth.MeasureSyncTask;
import app.oauth.ServiceSelector;

import app.task.WorkoutEquipmentTask;

import core.AppContext;
import core.AppContext2;

import diagnostics.Diagnostics;

import app.elevation2.TokenRequestTask;

import app.energy.EnergyCalculator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.chip.ChipGroup;
import com.mivatec.activity.ProviderLoginAcivity;
import com.mivatec.activity.WorkoutEditorActivity;
import com.mivatec.services.backend.BackendWorker;
import com.mivatec.services.backup.ConstraintsSyncWorker;
import com.mivatec.services.dataservice.DataWorker;
import com.mivatec.share.presentation.ShareActivity;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * The fragment is its own listener for row clicks, plain dialog buttons, the date-time picker,
 * value dialogs and the premium manager's state callbacks. Each has* flag pairs with a value field
 * and decides whether the row shows the value or the shared placeholder string. The has* flags,
 * together with manualMode, also drive validation on save.
 */
public class WorkoutEditortFragmentV7 extends Fragment implements OnValueListener, DialogInterface.OnClickListener, View.OnClickListener, DateTimeSetListener, StateListener {
   public Workout workout;
   /**
    * A value of -1 means no stored workout. onCreateView then skips the repository load and starts
    * from an empty Workout, and finishWorkout skips sharing and uploads, which all require an id
    * of 0 or more.
    */
   public long workoutId = -1L;
   public double thresholdClimb;
   public double thresholdDescent;
   public double userSize;
   public double userWeight;
   public int userAge;
   public int userGender;
   public int tagId;
   public Button saveButton;
   public CheckBox shareCheckBox;
   public CheckBox smashrunCheckBox;
   public CheckBox runalyzeCheckBox;
   public TextView heartRateText;
   public EditText distanceInput;
   public TextView distanceHint;
   public ImageView fitnessIcon0;
   public ImageView fitnessIcon1;
   public ImageView fitnessIcon2;
   public ImageView fitnessIcon3;
   public ImageView fitnessIcon4;
   public ImageView weatherIcon0;
   public ImageView weatherIcon1;
   public ImageView weatherIcon2;
   public ImageView weatherIcon3;
   public ImageView weatherIcon4;
   public UnitFormatter formatter;
   public UserProfile userProfile;
   public MatDbProviderUtils workoutRepository;
   public AlertDialog dialog;
   public ToolbarActivity callback;
   public Activity activity;
   /**
    * Set only when the distance dialog detects the one keyboard component it checks for. It then
    * makes the prefilled distance use the supported locale's decimal separator instead of an
    * English dot.
    */
   public boolean useCommaDecimal = false;
   public boolean shareMode;
   public boolean shareChecked;
   public boolean hasTitle;
   /**
    * The has* flags are restored from and saved to the instance bundle alongside their values.
    * This keeps a rotated screen showing the same set of filled and placeholder rows.
    */
   public boolean hasSport;
   public boolean hasStartTime;
   public boolean hasDuration;
   public boolean hasDistance;
   public boolean hasHeartrate;
   public boolean hasTemperature;
   public boolean hasNote;
   /**
    * -100 acts as the "no temperature" value. On save, hasTemperature is written as true only when
    * the value is above -100 and the flag is set.
    */
   public double temperature = -100.0;
   public int energyKcal;
   public double distance;
   public long startTime;
   public long endTime;
   public long durationMillis;
   public int sportNumber;
   public int hrMin;
   public int hrMax;
   public int hrMean;
   /**
    * fitnessSelection and weatherSelection index the five icons in each group, from 0 to 4. The
    * matching icon is tinted with the first color, and every other icon gets the second color.
    */
   public int fitnessSelection = 0;
   public int weatherSelection = 0;
   public int elevationThreshold;
   public String title = "";
   public String note = "";
   public boolean smashrunMode = true;
   public boolean smashrunConnected;
   public boolean runalyzeMode = true;
   public boolean runalyzeConnected;
   /**
    * These are computed by updateViews from mode, app version and sport. finishWorkout reads them
    * as a gate, so an upload runs only when its row was actually eligible to be shown.
    */
   public boolean smashrunRowVisible;
   public boolean runalyzeRowVisible;
   public Bitmap thumbnail;
   public boolean manualMode = false;
   public WorkoutEquipmentOwner tagLoader;
   public MapUtils sportLoader;
   public ChipLoader equipmentLoader;
   public boolean planFinished;
   public PremiumManager connectionManager;
   /**
    * Closed in onStop if it is still open. Nothing shown here assigns it, so the check guards
    * against null.
    */
   public Cursor cursor;
   public View titleRow;
   public View startTimeRow;
   public View durationRow;
   public View distanceRow;
   public View distanceRowSecondary;
   public View sportRow;
   public View elevationRow;
   public View noteRow;
   public View equipmentRow;
   public View equipmentRowExtra;
   public View temperatureRow;
   public View heartRateRow;
   public View energyRow;
   public View shareRow;
   public View smashrunRow;
   public View runalyzeRow;
   public TextView titleText;
   public TextView startTimeText;
   public TextView durationText;
   public TextView distanceText;
   public TextView distanceTextSecondary;
   public TextView temperatureText;
   public TextView energyText;
   public TextView sportText;
   public ProgressBar progressBar;
   public View progressContainer;
   /**
    * Root of the most recently inflated row dialog. onClick(DialogInterface, int) switches on its
    * id to decide which dialog's result to read, so opening a second dialog replaces which result
    * is handled.
    */
   public View dialogView;
   public NumberPicker minutePicker;
   public NumberPicker secondPicker;
   public NumberPicker hourPicker;
   public SharedPreferences preferences;
   public ChipGroup tagGroup;
   public ProgressDialog progressDialog;
   public TextView elevationText;
   public TextView noteText;
   /**
    * finishMode is 0 when the intent's "deletemode" extra is true, otherwise 1. Mode 0 relabels
    * the save button, starts the route thumbnail and title tasks, chooses a different save writer,
    * and in onStart loads sport data instead of equipment.
    */
   public int finishMode = 1;
   /**
    * loaderMode is 0 only when the "loadselectedmode" extra is true. It is kept across recreation,
    * but nothing shown reads it after that.
    */
   public int loaderMode = 1;
   /**
    * Read from the "generatenewtitle" extra, defaulting to true. When false, onCreateView does not
    * start the token request task for a recorded workout in finishMode 0.
    */
   public boolean generateNewTitle = true;
   public SimpleCursorAdapter titleAdapter;
   public boolean isIndoorType = false;
   /**
    * Equipment selection shared by reference with the equipment loader, with the selection dialog
    * as checkedStates, and with the save writers. It is serialized into the instance state so the
    * selection survives recreation.
    */
   public HashMap equipmentMap = new HashMap<>();
   // The save task holds its callback holder weakly, so the fragment keeps it until the save ends.
   public CallbackHolder saveHolder;

   /**
    * Starts a background task that receives the loader only through a weak reference. The
    * equipmentLoader field is what keeps the loader reachable while the task runs. The loader gets
    * the activity as its context and the shared equipmentMap as its selection before the task
    * starts.
    */
   public final void loadEquipment() {
      ChipLoader loader = this.equipmentLoader;
      loader.context = this.activity;
      loader.selection = this.equipmentMap;
      BackgroundTask task = new BackgroundTask(8);
      task.ref = new WeakReference<>(loader);
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
   }

    public WorkoutEditortFragmentV7() {
    }

   @Override
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
   }

   /**
    * Builds the formatter, user profile and repository from the attaching activity, because later
    * steps use them before any view exists. The callback comes from the target fragment when one
    * is set, otherwise from the activity. A failed cast is rethrown with a descriptive message.
    * When the host is a WorkoutEditorActivity, that activity is given a reference to this
    * fragment, which onDetach clears again.
    */
   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      this.activity = activity;
      this.formatter = new UnitFormatter(activity);
      this.userProfile = new UserProfile(this.activity);
      this.workoutRepository = new MatDbProviderUtils(this.activity);

      try {
         if (this.getTargetFragment() != null) {
            this.callback = (ToolbarActivity)this.getTargetFragment();
         } else {
            this.callback = (ToolbarActivity)activity;
         }

      } catch (ClassCastException e) {
         throw new ClassCastException(activity + " must implement IOnWorkoutEditorDialogFragmentDoneListener");
      }

      try {
         if (this.activity instanceof WorkoutEditorActivity) {
            ((WorkoutEditorActivity)this.activity).editorFragment = this;
         }

      } catch (ClassCastException e) {
          CrashReporter.report(e);
          throw new ClassCastException(this.activity + " calling class must be WorkoutEditorActivity");
      }
   }

   /**
    * The steps are independent. Sharing opens ShareActivity in a new task when share mode is on,
    * the share box is checked and an id exists. Each upload service runs only when its mode, its
    * connected flag, a valid id and its row's eligibility all hold, and the provider still reports
    * itself connected. Backup scheduling failures are reported and do not stop the remaining
    * steps.
    */
   public static void finishWorkout(WorkoutEditortFragmentV7 fragment) {
      ToolbarActivity callback = fragment.callback;
      long workoutId = fragment.workoutId;

      if (fragment.shareMode && fragment.shareChecked && workoutId >= 0L) {
          Intent shareIntent = new Intent(fragment.activity, ShareActivity.class);
          shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          shareIntent.putExtra("workoutid", fragment.workoutId);
          Activity activity = fragment.getActivity();
         if (activity != null) {
             activity.startActivity(shareIntent);
         }
      }

      // ServiceSelector is created with the fragment's context, and that same context is handed to
      // MeasureSyncTask. The provider is passed both to the constructor and as the executor
      // argument.
      if (fragment.smashrunMode && fragment.smashrunConnected && fragment.workoutId >= 0L && fragment.smashrunRowVisible) {
         Context context;
         ServiceSelector smashrunSelector = new ServiceSelector(context = fragment.getContext(), "Smashrun");
         BackupProvider provider = smashrunSelector.service;
         if (provider != null && provider.isConnected()) {
            (new MeasureSyncTask(context, workoutId, provider)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BackupProvider[]{provider});
         }
      }

      if (fragment.runalyzeMode && fragment.runalyzeConnected && fragment.workoutId >= 0L && fragment.runalyzeRowVisible) {
         Context context;
         ServiceSelector runalyzeSelector = new ServiceSelector(context = fragment.getContext(), "Runalyze");
         BackupProvider provider = runalyzeSelector.service;
         if (provider != null && provider.isConnected()) {
            (new MeasureSyncTask(context, workoutId, provider)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BackupProvider[]{provider});
         }
      }

      try {
         Context applicationContext = fragment.activity.getApplicationContext();
         if (applicationContext != null) {
            BackendWorker.scheduleBackup(applicationContext);
         }
      } catch (Exception e) {
          CrashReporter.report(e);
      }

      // Two fire-and-forget tasks run on the application context, so they do not depend on the
      // fragment outliving them. The goal task receives -1 as its single Long argument.
      BadgeOwner goalUtils = new BadgeOwner();
      goalUtils.context = fragment.activity.getApplicationContext();
      BackgroundTask goalTask = new BackgroundTask(0);
      goalTask.ref = new WeakReference<>(goalUtils);
      goalTask.execute(new Long[]{-1L});
      SettingsHolder settingsHolder = new SettingsHolder();
      settingsHolder.context = fragment.activity.getApplicationContext();
      BackgroundTask settingsTask = new BackgroundTask(4);
      settingsTask.ref = new WeakReference<>(settingsHolder);
      settingsTask.execute(new Void[0]);
      // The progress overlay is hidden before deciding how to leave. When the plan-finished dialog
      // takes over, the activity is not finished here. Otherwise the activity finishes right away.
      fragment.setProgressVisible(false);
      // A fragment already shown under the "DIALOG" tag is removed in its own committed
      // transaction before the plan-finished dialog is shown under that tag. This keeps a single
      // dialog under the tag, and the target fragment with request code 1234 lets the dialog
      // report back to this fragment.
      if (fragment.planFinished) {
         FragmentManager fragmentManager = fragment.getFragmentManager();
         if (fragmentManager != null) {
            Fragment prev = fragmentManager.findFragmentByTag("DIALOG");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (prev != null) {
               transaction.remove(prev);
            }

            transaction.commit();
            PlanFinishedDialogFragment dialog = new PlanFinishedDialogFragment();
            dialog.setTargetFragment(fragment, 1234);
            dialog.show(fragmentManager, "DIALOG");
         }
      } else {
         Activity activity = fragment.getActivity();
         if (activity != null) {
            activity.finish();
         }
      }

      // Network sync for the "workout" scope is queued last and independently of whether the
      // activity was finished above. It uses the application context so the work is not tied to
      // the fragment.
      Context context = fragment.getContext();
      if (context != null) {
         ConstraintsSyncWorker.enqueueNetworkSync(context.getApplicationContext(), true, new String[]{"workout"});
      }

   }

   /**
    * Enables the options menu so the home button reaches onOptionsItemSelected. On recreation
    * every field is read back only when its key is present, so missing keys leave the field
    * defaults in place. On first creation the intent extras decide the edit mode, and the service
    * flags require both a request and a logged-in account.
    */
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setHasOptionsMenu(true);

      try {
         int versionCode = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
          CrashReporter.report(e);
         e.printStackTrace();
      }

      this.connectionManager = new PremiumManager(this.getActivity());
      this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
      if (savedInstanceState != null) {
         if (savedInstanceState.containsKey("mTitle")) {
            this.title = savedInstanceState.getString("mTitle");
         }

         if (savedInstanceState.containsKey("mHasTitle")) {
            this.hasTitle = savedInstanceState.getBoolean("mHasTitle");
         }

         if (savedInstanceState.containsKey("mNote")) {
            this.note = savedInstanceState.getString("mNote");
         }

         if (savedInstanceState.containsKey("mHasNote")) {
            this.hasNote = savedInstanceState.getBoolean("mHasNote");
         }

         if (savedInstanceState.containsKey("mTemperature")) {
            this.temperature = savedInstanceState.getDouble("mTemperature");
         }

         if (savedInstanceState.containsKey("mHasTemperature")) {
            this.hasTemperature = savedInstanceState.getBoolean("mHasTemperature");
         }

         if (savedInstanceState.containsKey("mEnergy")) {
            this.energyKcal = savedInstanceState.getInt("mEnergy");
         }

         if (savedInstanceState.containsKey("mSportNumber")) {
            this.sportNumber = savedInstanceState.getInt("mSportNumber");
         }

         if (savedInstanceState.containsKey("mHasSport")) {
            this.hasSport = savedInstanceState.getBoolean("mHasSport");
         }

         if (savedInstanceState.containsKey("mHrMin")) {
            this.hrMin = savedInstanceState.getInt("mHrMin");
         }

         if (savedInstanceState.containsKey("mHrMean")) {
            this.hrMean = savedInstanceState.getInt("mHrMean");
         }

         if (savedInstanceState.containsKey("mHrMax")) {
            this.hrMax = savedInstanceState.getInt("mHrMax");
         }

         if (savedInstanceState.containsKey("mElevationThreshold")) {
            this.elevationThreshold = savedInstanceState.getInt("mElevationThreshold");
         }

         if (savedInstanceState.containsKey("mThresholdClimb")) {
            this.thresholdClimb = savedInstanceState.getDouble("mThresholdClimb");
         }

         if (savedInstanceState.containsKey("mThresholdDescent")) {
            this.thresholdDescent = savedInstanceState.getDouble("mThresholdDescent");
         }

         if (savedInstanceState.containsKey("mHasHeartrate")) {
            this.hasHeartrate = savedInstanceState.getBoolean("mHasHeartrate");
         }

         if (savedInstanceState.containsKey("mWorkoutId")) {
            this.workoutId = savedInstanceState.getLong("mWorkoutId");
         }

         if (savedInstanceState.containsKey("mTagId")) {
            this.tagId = savedInstanceState.getInt("mTagId");
         }

         if (savedInstanceState.containsKey("mUserSize")) {
            this.userSize = savedInstanceState.getDouble("mUserSize");
         }

         if (savedInstanceState.containsKey("mUserWeight")) {
            this.userWeight = savedInstanceState.getDouble("mUserWeight");
         }

         // Any stored gender other than 0 or 1 is normalized to 2. For example, a stored 5 becomes
         // 2.
         if (savedInstanceState.containsKey("mUserGender")) {
            int gender = savedInstanceState.getInt("mUserGender");
            if (gender == 1) {
               this.userGender = 1;
            } else if (gender == 0) {
               this.userGender = 0;
            } else {
               this.userGender = 2;
            }
         }

         if (savedInstanceState.containsKey("mUserAge")) {
            this.userAge = savedInstanceState.getInt("mUserAge");
         }

         if (savedInstanceState.containsKey("mStartTime")) {
            this.startTime = savedInstanceState.getLong("mStartTime");
         }

         if (savedInstanceState.containsKey("mEndTime")) {
            this.endTime = savedInstanceState.getLong("mEndTime");
         }

         if (savedInstanceState.containsKey("mHasStartTime")) {
            this.hasStartTime = savedInstanceState.getBoolean("mHasStartTime");
         }

         if (savedInstanceState.containsKey("mDuration")) {
            this.durationMillis = savedInstanceState.getLong("mDuration");
         }

         if (savedInstanceState.containsKey("mHasDuration")) {
            this.hasDuration = savedInstanceState.getBoolean("mHasDuration");
         }

         if (savedInstanceState.containsKey("mDistance")) {
            this.distance = savedInstanceState.getDouble("mDistance");
         }

         if (savedInstanceState.containsKey("mHasDistance")) {
            this.hasDistance = savedInstanceState.getBoolean("mHasDistance");
         }

         // The thumbnail is stored as PNG bytes by onSaveInstanceState. A null entry, written when
         // there was no thumbnail, leaves the field null here.
         if (savedInstanceState.containsKey("mThumb")) {
            byte[] thumb = savedInstanceState.getByteArray("mThumb");
            if (thumb != null) {
               this.thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
            }
         }

         if (savedInstanceState.containsKey("mShareMode")) {
            this.shareMode = savedInstanceState.getBoolean("mShareMode");
         }

         if (savedInstanceState.containsKey("mSmashrunMode")) {
            this.smashrunMode = savedInstanceState.getBoolean("mSmashrunMode");
         }

         if (savedInstanceState.containsKey("mRunalyzeMode")) {
            this.runalyzeMode = savedInstanceState.getBoolean("mRunalyzeMode");
         }

         if (savedInstanceState.containsKey("mSmashrunConnected")) {
            this.smashrunConnected = savedInstanceState.getBoolean("mSmashrunConnected");
         }

         if (savedInstanceState.containsKey("mRunalyzeConnected")) {
            this.runalyzeConnected = savedInstanceState.getBoolean("mRunalyzeConnected");
         }

         // Only 1 is kept as 1; any other stored value becomes 0. For example, a stored 3 restores
         // finishMode as 0.
         if (savedInstanceState.containsKey("mFinishMode")) {
            if (savedInstanceState.getInt("mFinishMode") == 1) {
               this.finishMode = 1;
            } else {
               this.finishMode = 0;
            }
         }

         if (savedInstanceState.containsKey("mFittnesSelectionNumber")) {
            this.fitnessSelection = savedInstanceState.getInt("mFittnesSelectionNumber");
         }

         if (savedInstanceState.containsKey("mWeatherSelectionNumber")) {
            this.weatherSelection = savedInstanceState.getInt("mWeatherSelectionNumber");
         }

         if (savedInstanceState.containsKey("mIsManualMode")) {
            this.manualMode = savedInstanceState.getBoolean("mIsManualMode");
         }

         if (savedInstanceState.containsKey("mLoaderMode")) {
            if (savedInstanceState.getInt("mLoaderMode") == 0) {
               this.loaderMode = 0;
            } else {
               this.loaderMode = 1;
            }
         }

         if (savedInstanceState.containsKey("mGenerateNewTitle")) {
            this.generateNewTitle = savedInstanceState.getBoolean("mGenerateNewTitle", true);
         }

         if (savedInstanceState.containsKey("mIsIndoorType")) {
            this.isIndoorType = savedInstanceState.getBoolean("mIsIndoorType", false);
         }

         if (savedInstanceState.containsKey("mEquipmentMap")) {
            this.equipmentMap = (HashMap) savedInstanceState.getSerializable("mEquipmentMap");
         }
      } else {
         // Without extras, the field defaults stand: workoutId stays -1, manualMode false,
         // finishMode 1, and smashrunMode and runalyzeMode true.
         Intent intent = this.getActivity().getIntent();
         if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            boolean smashrunConnected;
            // An intent without a "workoutid" extra opens a new manual entry. Its start time is
            // set to now from LocalDataStore and its sport number to 22. With the extra, a missing
            // value still resolves to -1.
            if (extras.containsKey("workoutid")) {
               this.manualMode = false;
               this.workoutId = extras.getLong("workoutid", -1L);
            } else {
               this.manualMode = true;
               this.startTime = LocalDataStore.getInstance().now();
               this.sportNumber = 22;
            }

            // The "deletemode", "loadselectedmode" and "share" blocks each fall back to the
            // non-special value when the key is absent. For example, no "deletemode" extra gives
            // finishMode 1.
            if (extras.containsKey("deletemode")) {
               if (extras.getBoolean("deletemode", false)) {
                  this.finishMode = 0;
               } else {
                  this.finishMode = 1;
               }
            } else {
               this.finishMode = 1;
            }

            if (extras.containsKey("loadselectedmode")) {
               if (extras.getBoolean("loadselectedmode", false)) {
                  this.loaderMode = 0;
               } else {
                  this.loaderMode = 1;
               }
            } else {
               this.loaderMode = 1;
            }

            if (extras.containsKey("share")) {
               if (extras.getBoolean("share", false)) {
                  this.shareMode = true;
               } else {
                  this.shareMode = false;
               }
            } else {
               this.shareMode = false;
            }

            // A requested service is enabled only if ServiceSelector also reports a logged-in
            // account at creation. For example, "smashrun" true with no login leaves smashrunMode
            // false and hides the row.
            if (extras.containsKey("smashrun")) {
               boolean smashrunRequested = extras.getBoolean("smashrun", false);
               smashrunConnected = (new ServiceSelector(this.getContext(), "Smashrun")).isLoggedIn();
               if (smashrunRequested && smashrunConnected) {
                  this.smashrunMode = true;
               } else {
                  this.smashrunMode = false;
               }
            } else {
               this.smashrunMode = false;
            }

            if (extras.containsKey("runalyze")) {
               boolean  runalyzeRequested = extras.getBoolean("runalyze", false);
               smashrunConnected = (new ServiceSelector(this.getContext(), "Runalyze")).isLoggedIn();
               if (runalyzeRequested && smashrunConnected) {
                  this.runalyzeMode = true;
               } else {
                  this.runalyzeMode = false;
               }
            } else {
               this.runalyzeMode = false;
            }

            if (extras.containsKey("generatenewtitle")) {
               this.generateNewTitle = extras.getBoolean("generatenewtitle", true);
            } else {
               this.generateNewTitle = true;
            }

            if (extras.containsKey("planfinished")) {
               this.planFinished = extras.getBoolean("planfinished", false);
            } else {
               this.planFinished = false;
            }
         }
      }

      // The initial share checkbox state comes from default shared preferences under a key read
      // from resources, falling back to false. Without share mode, shareChecked stays false.
      if (this.shareMode) {
         this.shareChecked = this.preferences.getBoolean(this.getResources().getString(2131952974), false);
      }

   }

   /**
    * Binds every row and text view, then loads the stored workout when an id is known, which
    * overwrites the editing fields and sets manualMode and isIndoorType from its type. It then
    * sets row visibility and runs updateViews. The loaders are created only at the end, and
    * onStart, which runs after this method, depends on them being non-null.
    */
   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      View fragmentView = inflater.inflate(2131558746, container, false);
      this.progressContainer = fragmentView.findViewById(2131363746);
      this.progressBar = fragmentView.findViewById(2131363755);
      this.saveButton = fragmentView.findViewById(2131363745);
      // In finishMode 0 the save button gets a different label from resources. Its click is routed
      // through OptionClickListener with mode 0 rather than through this fragment's onClick.
      if (this.finishMode == 0) {
         this.saveButton.setText(this.activity.getResources().getString(2131951753));
      }

      this.saveButton.setOnClickListener(new OptionClickListener(this, 0));
      fragmentView.findViewById(2131363756).setOnClickListener(this);
      this.sportRow = fragmentView.findViewById(2131363721);
      this.sportRow.setOnClickListener(this);
      this.sportText = fragmentView.findViewById(2131363742);
      this.fitnessIcon0 = fragmentView.findViewById(2131363747);
      this.fitnessIcon0.setOnClickListener(new OptionClickListener(this, 1));
      this.fitnessIcon1 = fragmentView.findViewById(2131363748);
      this.fitnessIcon1.setOnClickListener(new OptionClickListener(this, 1));
      this.fitnessIcon2 = fragmentView.findViewById(2131363749);
      this.fitnessIcon2.setOnClickListener(new OptionClickListener(this, 1));
      this.fitnessIcon3 = fragmentView.findViewById(2131363750);
      this.fitnessIcon3.setOnClickListener(new OptionClickListener(this, 1));
      this.fitnessIcon4 = fragmentView.findViewById(2131363751);
      this.fitnessIcon4.setOnClickListener(new OptionClickListener(this, 1));
      this.weatherIcon0 = fragmentView.findViewById(2131363773);
      this.weatherIcon0.setOnClickListener(new OptionClickListener(this, 2));
      this.weatherIcon1 = fragmentView.findViewById(2131363774);
      this.weatherIcon1.setOnClickListener(new OptionClickListener(this, 2));
      this.weatherIcon2 = fragmentView.findViewById(2131363775);
      this.weatherIcon2.setOnClickListener(new OptionClickListener(this, 2));
      this.weatherIcon3 = fragmentView.findViewById(2131363776);
      this.weatherIcon3.setOnClickListener(new OptionClickListener(this, 2));
      this.weatherIcon4 = fragmentView.findViewById(2131363777);
      this.weatherIcon4.setOnClickListener(new OptionClickListener(this, 2));
      this.elevationRow = fragmentView.findViewById(2131363759);
      this.elevationText = fragmentView.findViewById(2131363768);
      // This check uses the modes known before the workout loads. updateViews repeats the same
      // test later, after the stored type has possibly changed the modes.
      if (!this.isIndoorType && !this.manualMode) {
         this.elevationRow.setVisibility(View.VISIBLE);
         this.elevationRow.setOnClickListener(this);
      } else {
         this.elevationRow.setVisibility(View.GONE);
      }

      this.noteRow = fragmentView.findViewById(2131363761);
      this.noteRow.setOnClickListener(this);
      this.noteText = fragmentView.findViewById(2131363738);
      this.temperatureRow = fragmentView.findViewById(2131363762);
      this.temperatureRow.setOnClickListener(this);
      this.temperatureText = fragmentView.findViewById(2131363771);
      this.energyRow = fragmentView.findViewById(2131363714);
      this.energyRow.setOnClickListener(this);
      this.energyText = fragmentView.findViewById(2131363765);
      this.heartRateRow = fragmentView.findViewById(2131363717);
      this.heartRateRow.setOnClickListener(this);
      this.heartRateText = fragmentView.findViewById(2131363769);
      this.titleRow = fragmentView.findViewById(2131363723);
      this.titleRow.setOnClickListener(this);
      this.titleText = fragmentView.findViewById(2131363743);
      this.startTimeRow = fragmentView.findViewById(2131363722);
      this.startTimeRow.setOnClickListener(this);
      this.startTimeText = fragmentView.findViewById(2131363770);
      this.durationRow = fragmentView.findViewById(2131363726);
      this.durationRow.setOnClickListener(this);
      this.durationText = fragmentView.findViewById(2131363772);
      this.distanceRow = fragmentView.findViewById(2131363724);
      this.distanceRow.setOnClickListener(this);
      this.distanceText = fragmentView.findViewById(2131363766);
      this.distanceRowSecondary = fragmentView.findViewById(2131363725);
      this.distanceRowSecondary.setOnClickListener(this);
      this.distanceTextSecondary = fragmentView.findViewById(2131363767);
      this.equipmentRow = fragmentView.findViewById(2131363715);
      this.equipmentRow.setOnClickListener(this);
      this.equipmentRowExtra = fragmentView.findViewById(2131363716);
      this.tagGroup = fragmentView.findViewById(2131362378);
      // Both equipment rows start hidden. updateExtraRowsVisibility, called from onResume and the
      // state callbacks, shows them only when route sync is allowed.
      this.equipmentRow.setVisibility(View.GONE);
      this.equipmentRowExtra.setVisibility(View.GONE);
      this.shareRow = fragmentView.findViewById(2131363719);
      this.shareRow.setOnClickListener(this);
      this.shareCheckBox = fragmentView.findViewById(2131363684);
      if (!this.shareMode) {
         this.shareRow.setVisibility(View.GONE);
      } else {
         this.shareRow.setVisibility(View.VISIBLE);
      }

      this.smashrunRow = fragmentView.findViewById(2131363720);
      this.smashrunRow.setOnClickListener(this);
      this.smashrunCheckBox = fragmentView.findViewById(2131363685);
      if (!this.smashrunMode) {
         this.smashrunRow.setVisibility(View.GONE);
      } else {
         this.smashrunRow.setVisibility(View.VISIBLE);
         // The login state is fetched fresh unless a saved bundle already carries the connected
         // flag. This keeps a user's unticked box unticked across rotation.
         if (savedInstanceState == null || !savedInstanceState.containsKey("mSmashrunConnected")) {
            this.smashrunConnected = (new ServiceSelector(this.getContext(), "Smashrun")).isLoggedIn();
         }
      }

      this.runalyzeRow = fragmentView.findViewById(2131363718);
      this.runalyzeRow.setOnClickListener(this);
      this.runalyzeCheckBox = fragmentView.findViewById(2131363683);
      if (!this.runalyzeMode) {
         this.runalyzeRow.setVisibility(View.GONE);
      } else {
         this.runalyzeRow.setVisibility(View.VISIBLE);
         if (savedInstanceState == null || !savedInstanceState.containsKey("mRunalyzeConnected")) {
            this.runalyzeConnected = (new ServiceSelector(this.getContext(), "Runalyze")).isLoggedIn();
         }
      }

      // The load happens only with a content resolver and a real id. When the repository returns
      // null, or the wrapper has no trip, workout becomes a fresh empty Workout so the rest of the
      // fragment never sees null.
      if (this.activity.getContentResolver() != null && this.workoutId != -1L) {
         TripRecorder view = this.workoutRepository.loadWorkoutWrapper(this.workoutId);
         if (view != null) {
            // Recorded workouts in finishMode 0 get a route thumbnail task and, if
            // generateNewTitle holds, a token request task. Both run from the loaded wrapper and
            // call back into this fragment.
            if (!this.manualMode && this.finishMode == 0) {
               (new RouteThumbnailTask(this.activity, this)).execute(new TripRecorder[]{view});
            }

            if (!this.manualMode && this.finishMode == 0 && this.generateNewTitle) {
               (new TokenRequestTask(this.activity, this)).execute(new TripRecorder[]{view});
            }

            // The average heart rate is stored as a double on the workout and truncated to int
            // here. For example, 142.8 becomes 142. The has* flags are set true even when the
            // loaded values are empty.
            this.workout = view.getTrip();
            if (this.workout != null) {
               this.title = this.workout.title;
               this.hasTitle = true;
               this.sportNumber = this.workout.sport;
               this.hasSport = true;
               this.startTime = this.workout.startTime;
               this.endTime = this.workout.endTime;
               this.hasStartTime = true;
               this.durationMillis = this.workout.segmentsDuration;
               this.hasDuration = true;
               this.distance = this.workout.distanceSegments;
               this.hasDistance = true;
               this.hrMin = this.workout.minHeartRate;
               this.hrMean = (int)this.workout.evrHeartRate;
               this.hrMax = this.workout.maxHeartRate;
               this.hasHeartrate = true;
               this.fitnessSelection = this.workout.fitness;
               this.weatherSelection = this.workout.weather;
               this.energyKcal = this.workout.energy;
               this.temperature = this.workout.temperature;
               this.hasTemperature = this.workout.hasTemperature;
               this.note = this.workout.note;
               this.hasNote = true;
               // The workout fields elevationStep, thresholdClimbing and thresholdDescent hold the elevation
               // threshold and the climb and descent thresholds; saving writes them back the same
               // way.
               this.elevationThreshold = this.workout.elevationStep;
               this.thresholdClimb = this.workout.thresholdClimbing;
               this.thresholdDescent = this.workout.thresholdDescent;
            }
         }

         // Workout type 4 marks a manual entry and type 1 an indoor one. Every other type,
         // including 0, is treated as a recorded outdoor workout with both flags false.
         if (this.workout != null) {
            if (this.workout.type == 4) {
               this.manualMode = true;
               this.isIndoorType = false;
            } else if (this.workout.type == 0) {
               this.manualMode = false;
               this.isIndoorType = false;
            } else if (this.workout.type == 1) {
               this.isIndoorType = true;
               this.manualMode = false;
            } else {
               this.manualMode = false;
               this.isIndoorType = false;
            }
         } else {
            this.workout = new Workout();
         }
      } else {
         this.workout = new Workout();
      }

      // Manual entries expose start time and duration for editing. The first distance row is
      // hidden in both modes, and distance is edited through the secondary row, which shows for
      // manual and indoor workouts.
      if (this.manualMode) {
         this.startTimeRow.setVisibility(View.VISIBLE);
         this.durationRow.setVisibility(View.VISIBLE);
         this.distanceRow.setVisibility(View.GONE);
      } else {
         this.startTimeRow.setVisibility(View.GONE);
         this.durationRow.setVisibility(View.GONE);
         this.distanceRow.setVisibility(View.GONE);
      }

      if (this.isIndoorType || this.manualMode) {
         this.distanceRowSecondary.setVisibility(View.VISIBLE);
      } else {
         this.distanceRowSecondary.setVisibility(View.GONE);
      }

      // updateViews runs before the user profile is read. Age, height, weight and gender are
      // therefore fetched fresh on every view creation, and weight is later used by the energy
      // calculation.
      this.updateViews();
      this.userAge = this.userProfile.getAge();
      this.userSize = this.userProfile.getHeight();
      this.userWeight = this.userProfile.getWeight();
      this.userGender = this.userProfile.getGender();
      // Feature 1 is Window.FEATURE_NO_TITLE, requested before the dialog is ever shown, as the
      // platform requires.
      this.progressDialog = new ProgressDialog(this.getActivity());
      this.progressDialog.requestWindowFeature(1);
      this.sportLoader = new MapUtils();
      this.equipmentLoader = new ChipLoader();
      this.tagLoader = new WorkoutEquipmentOwner();
      return fragmentView;
   }

   /**
    * Dropping the callback after destruction avoids holding the target fragment or activity once
    * this fragment is gone.
    */
   @Override
   public final void onDestroy() {
      super.onDestroy();
      this.callback = null;
   }

   /**
    * Undoes the registration done in onAttach so the editor activity no longer points at a
    * detached fragment.
    */
   @Override
   public final void onDetach() {
      super.onDetach();
      try {
         if (this.activity instanceof WorkoutEditorActivity) {
            ((WorkoutEditorActivity)this.activity).editorFragment = null;
         }

      } catch (ClassCastException e) {
          CrashReporter.report(e);
          throw new ClassCastException(this.activity + " calling class must be WorkoutEditorActivity");
      }
   }

   /**
    * The toolbar home button saves through saveWorkout, not through the validated save in onClick.
    * A manual entry therefore just closes without saving, and a recorded one is written with its
    * status and type refreshed. Any other item keeps the result from the superclass.
    */
   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      boolean consumed = super.onOptionsItemSelected(item);
      if (item.getItemId() == android.R.id.home) {
         this.saveWorkout();
         consumed = true;
      }

      return consumed;
   }

   /**
    * Any open progress or row dialog is dismissed on pause so none stays attached to a window that
    * is going away. Field values already written by earlier dialog results are kept.
    */
   @Override
   public final void onPause() {
      super.onPause();
      if (this.progressDialog != null) {
         this.progressDialog.dismiss();
      }

      if (this.dialog != null && this.dialog.isShowing()) {
         this.dialog.dismiss();
      }

   }

   /**
    * The action bar title depends on manualMode, which may have changed during onCreateView. The
    * icon tints, equipment row visibility and equipment chips are refreshed on every resume.
    */
   @Override
   public final void onResume() {
      super.onResume();
      if (this.manualMode) {
         ((AppCompatActivity)this.getActivity()).getSupportActionBar().setTitle(2131952008);
      } else {
         ((AppCompatActivity)this.getActivity()).getSupportActionBar().setTitle(2131951794);
      }

      this.updateFitnessIcons();
      this.updateWeatherIcons();

      // Queues data work tagged "err". Any exception is swallowed, so a scheduling failure never
      // blocks the editor from resuming.
      try {
         Context context = this.getContext();
         if (context != null) {
            DataWorker.enqueueDataWork(context, new String[]{"err"}, null);
         }
      } catch (Exception e) {
      }

      this.updateExtraRowsVisibility();
      this.loadEquipment();
   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putString("mTitle", this.title);
      outState.putBoolean("mHasTitle", this.hasTitle);
      outState.putString("mNote", this.note);
      outState.putBoolean("mHasNote", this.hasNote);
      outState.putDouble("mTemperature", this.temperature);
      outState.putBoolean("mHasTemperature", this.hasTemperature);
      outState.putInt("mEnergy", this.energyKcal);
      outState.putInt("mSportNumber", this.sportNumber);
      outState.putBoolean("mHasSport", this.hasSport);
      outState.putInt("mHrMin", this.hrMin);
      outState.putInt("mHrMean", this.hrMean);
      outState.putInt("mHrMax", this.hrMax);
      outState.putInt("mElevationThreshold", this.elevationThreshold);
      outState.putDouble("mThresholdClimb", this.thresholdClimb);
      outState.putDouble("mThresholdDescent", this.thresholdDescent);
      outState.putBoolean("mHasHeartrate", this.hasHeartrate);
      outState.putLong("mWorkoutId", this.workoutId);
      outState.putInt("mTagId", this.tagId);
      outState.putDouble("mUserSize", this.userSize);
      outState.putDouble("mUserWeight", this.userWeight);
      outState.putInt("mUserGender", this.userGender);
      outState.putInt("mUserAge", this.userAge);
      outState.putLong("mStartTime", this.startTime);
      outState.putLong("mEndTime", this.endTime);
      outState.putBoolean("mHasStartTime", this.hasStartTime);
      outState.putLong("mDuration", this.durationMillis);
      outState.putBoolean("mHasDuration", this.hasDuration);
      outState.putDouble("mDistance", this.distance);
      outState.putBoolean("mHasDistance", this.hasDistance);
      outState.putBoolean("mShareMode", this.shareMode);
      outState.putBoolean("mSmashrunMode", this.smashrunMode);
      outState.putBoolean("mRunalyzeMode", this.runalyzeMode);
      outState.putBoolean("mSmashrunConnected", this.smashrunConnected);
      outState.putBoolean("mRunalyzeConnected", this.runalyzeConnected);
      // PNG compression is lossless, so the quality argument of 100 has no effect on the bytes. A
      // missing thumbnail stores null, which onCreate skips when it decodes.
      byte[] thumb;
      if (this.thumbnail == null) {
         thumb = null;
      } else {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
          this.thumbnail.compress(Bitmap.CompressFormat.PNG, 100, stream);
         thumb = stream.toByteArray();
      }

      outState.putByteArray("mThumb", thumb);
      outState.putInt("mFinishMode", this.finishMode);
      outState.putInt("mFittnesSelectionNumber", this.fitnessSelection);
      outState.putInt("mWeatherSelectionNumber", this.weatherSelection);
      outState.putBoolean("mIsManualMode", this.manualMode);
      outState.putInt("mLoaderMode", this.loaderMode);
      outState.putBoolean("mGenerateNewTitle", this.generateNewTitle);
      outState.putBoolean("mIsIndoorType", this.isIndoorType);
      outState.putSerializable("mEquipmentMap", this.equipmentMap);
   }

   /**
    * Binds the three loaders back to this fragment and starts listening for premium state. In
    * finishMode 0 the sport loader runs only when the sport number is at least 0 and the user is
    * premium with route sync allowed. In any other mode, the equipment owner loads entries for the
    * workout's uuid.
    */
   @Override
   public final void onStart() {
      super.onStart();
      this.connectionManager.startListening(this);
      this.sportLoader.editorFragment = this;
      this.equipmentLoader.fragment = this;
      WorkoutEquipmentOwner owner = this.tagLoader;
      owner.fragment = this;
      if (this.finishMode == 0) {
         if (this.sportNumber >= 0 && this.connectionManager.isPremium() && this.connectionManager.isRouteSyncAllowed()) {
            MapUtils loader = this.sportLoader;
            Integer[] sports = new Integer[1];
            int sport = this.sportNumber;
            loader.context = this.activity;
            BackgroundTask task = new BackgroundTask(3);
            task.ref = new WeakReference<>(loader);
            Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            sports[0] = sport;
            task.executeOnExecutor(executor, sports);
         }
      } else {
         String[] uuids = {this.workout.uuid};
         owner.context = this.activity;
         BackgroundTask task = new BackgroundTask(9);
         task.ref = new WeakReference<>(owner);
         task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uuids);
      }

   }

   /**
    * onStateChanged, onPurchasesUpdated and onAccountChanged all reduce to the same refresh,
    * because the only thing here that depends on premium or account state is whether the equipment
    * rows show.
    */
   @Override
   public final void onStateChanged() {
      this.updateExtraRowsVisibility();
   }

   @Override
   public final void onPurchasesUpdated() {
      this.updateExtraRowsVisibility();
   }

   @Override
   public final void onAccountChanged() {
      this.updateExtraRowsVisibility();
   }

   /**
    * Clears the back-references set in onStart, so loader results arriving while the fragment is
    * stopped are not bound to it. The cursor is closed only if it is still open.
    */
   @Override
   public final void onStop() {
      super.onStop();
      if (this.cursor != null && !this.cursor.isClosed()) {
         this.cursor.close();
      }

      this.connectionManager.stopListening();
      this.equipmentLoader.fragment = null;
      this.tagLoader.fragment = null;
      this.sportLoader.editorFragment = null;
   }

   /**
    * Only route-sync permission decides the equipment rows; premium status alone does not show
    * them.
    */
   public final void updateExtraRowsVisibility() {
      if (this.connectionManager.isRouteSyncAllowed()) {
         this.equipmentRow.setVisibility(View.VISIBLE);
         this.equipmentRowExtra.setVisibility(View.VISIBLE);
      } else {
         this.equipmentRow.setVisibility(View.GONE);
         this.equipmentRowExtra.setVisibility(View.GONE);
      }

   }

   /**
    * The two colors are read fresh on every call. A fitnessSelection outside 0 to 4 leaves all
    * five icons in the second color.
    */
   public final void updateFitnessIcons() {
      int primaryColor = this.activity.getResources().getColor(2131100575);
      int accentColor = this.activity.getResources().getColor(2131100622);
      if (this.fitnessSelection == 0) {
         this.fitnessIcon0.setColorFilter( primaryColor);
      } else {
         this.fitnessIcon0.setColorFilter( accentColor);
      }

      if (this.fitnessSelection == 1) {
         this.fitnessIcon1.setColorFilter( primaryColor);
      } else {
         this.fitnessIcon1.setColorFilter( accentColor);
      }

      if (this.fitnessSelection == 2) {
         this.fitnessIcon2.setColorFilter( primaryColor);
      } else {
         this.fitnessIcon2.setColorFilter( accentColor);
      }

      if (this.fitnessSelection == 3) {
         this.fitnessIcon3.setColorFilter( primaryColor);
      } else {
         this.fitnessIcon3.setColorFilter( accentColor);
      }

      if (this.fitnessSelection == 4) {
         this.fitnessIcon4.setColorFilter( primaryColor);
      } else {
         this.fitnessIcon4.setColorFilter( accentColor);
      }

   }

   /**
    * Mirrors the fitness tinting for the weather group. For example, weatherSelection 2 tints the
    * third icon with the first color and the other four with the second color.
    */
   public final void updateWeatherIcons() {
      int primaryColor = this.activity.getResources().getColor(2131100575);
      int accentColor = this.activity.getResources().getColor(2131100622);
      if (this.weatherSelection == 0) {
         this.weatherIcon0.setColorFilter( primaryColor);
      } else {
         this.weatherIcon0.setColorFilter( accentColor);
      }

      if (this.weatherSelection == 1) {
         this.weatherIcon1.setColorFilter( primaryColor);
      } else {
         this.weatherIcon1.setColorFilter( accentColor);
      }

      if (this.weatherSelection == 2) {
         this.weatherIcon2.setColorFilter( primaryColor);
      } else {
         this.weatherIcon2.setColorFilter( accentColor);
      }

      if (this.weatherSelection == 3) {
         this.weatherIcon3.setColorFilter( primaryColor);
      } else {
         this.weatherIcon3.setColorFilter( accentColor);
      }

      if (this.weatherSelection == 4) {
         this.weatherIcon4.setColorFilter( primaryColor);
      } else {
         this.weatherIcon4.setColorFilter( accentColor);
      }

   }

   /**
    * Rebuilds every row from the fields, falling back to the shared placeholder string when a flag
    * is false. It also recomputes which upload rows are eligible, which finishWorkout later relies
    * on. It is safe to call repeatedly, so toggles and dialogs call it after changing state.
    */
   public final void updateViews() {
      if (this.hasTitle) {
         this.titleText.setText(this.title);
      } else {
         this.titleText.setText(2131951969);
      }

      if (this.hasSport) {
         SportPreferences type = SportType.forNumber(this.sportNumber);
         this.sportText.setText(type.sportCount);
      } else {
         this.sportText.setText(2131951969);
      }

      if (this.hasStartTime) {
         this.startTimeText.setText(UnitFormatter.formatDateTime(3, 3, this.startTime));
      } else {
         this.startTimeText.setText(2131951969);
      }

      if (this.hasDuration) {
         this.durationText.setText(UnitFormatter.formatDuration(this.durationMillis));
      } else {
         this.durationText.setText(2131951969);
      }

      if (this.hasDistance) {
         this.distanceText.setText(this.formatter.formatDistancePrecise(this.distance, true));
         this.distanceTextSecondary.setText(this.formatter.formatDistancePrecise(this.distance, true));
      } else {
         this.distanceText.setText(2131951969);
         this.distanceTextSecondary.setText(2131951969);
      }

      if (this.shareChecked) {
         this.shareCheckBox.setChecked(true);
      } else {
         this.shareCheckBox.setChecked(false);
      }

      if (this.smashrunConnected) {
         this.smashrunCheckBox.setChecked(true);
      } else {
         this.smashrunCheckBox.setChecked(false);
      }

      // Smashrun only accepts a few sport types from recent app versions
      boolean sportAllowed;
      if (this.smashrunMode && this.workout != null && this.workout.appVersionCode >= 124 && this.hasSport) {
         // The version cutoff of 124 and the sport list both come from this check. For example, a
         // workout recorded with appVersionCode 130 and sport 14 shows the row, while sport 5
         // hides it.
         switch(this.sportNumber) {
         case 0:
         case 14:
         case 16:
         case 17:
         case 18:
            sportAllowed = true;
            break;
         default:
            sportAllowed = false;
         }
      } else {
         sportAllowed = false;
      }

      this.smashrunRowVisible = sportAllowed;
      if (this.smashrunMode && sportAllowed) {
         this.smashrunRow.setVisibility(View.VISIBLE);
      } else {
         this.smashrunRow.setVisibility(View.GONE);
      }

      if (this.runalyzeConnected) {
         this.runalyzeCheckBox.setChecked(true);
      } else {
         this.runalyzeCheckBox.setChecked(false);
      }

      // Runalyze has no sport filter. It needs only its mode, a workout and appVersionCode of at
      // least 124.
      sportAllowed = false;
      if (this.runalyzeMode && this.workout != null && this.workout.appVersionCode >= 124) {
         sportAllowed = true;
      }

      this.runalyzeRowVisible = sportAllowed;
      if (this.runalyzeMode && sportAllowed) {
         this.runalyzeRow.setVisibility(View.VISIBLE);
      } else {
         this.runalyzeRow.setVisibility(View.GONE);
      }

      // Heart rate is shown as "min/mean/max" followed by a unit string. For example, 95/142/178
      // plus the unit.
      if (this.hasHeartrate) {
         this.heartRateText.setText(this.hrMin + "/" + this.hrMean + "/" + this.hrMax + " " + this.activity.getResources().getString(2131952480));
      } else {
         this.heartRateText.setText(2131951969);
      }

      this.updateFitnessIcons();
      this.updateWeatherIcons();
      // Energy uses no flag; any value of 0 or less shows the placeholder.
      if (this.energyKcal > 0) {
         this.energyText.setText(this.formatter.formatEnergy(this.energyKcal, true));
      } else {
         this.energyText.setText(2131951969);
      }

      if (this.hasTemperature) {
         this.temperatureText.setText(this.formatter.formatTemperature(this.temperature));
      } else {
         this.temperatureText.setText(2131951969);
      }

      if (this.hasNote) {
         this.noteText.setText(this.note);
      } else {
         this.noteText.setText(2131951969);
      }

      if (!this.isIndoorType && !this.manualMode) {
         this.elevationRow.setVisibility(View.VISIBLE);
         this.elevationRow.setOnClickListener(this);
      } else {
         this.elevationRow.setVisibility(View.GONE);
      }

      this.elevationText.setText(this.formatter.formatAltitudeShort(this.elevationThreshold));
   }

   /**
    * Only recorded workouts are written here, with status 1, type derived from the sport, and the
    * pending flag cleared. In finishMode 0 the direct writer receives no equipment map. Otherwise
    * the save goes through the weakly held callback holder with a null callbacks map. Manual
    * entries finish the activity without writing anything.
    */
   public final void saveWorkout() {
      if (!this.manualMode) {
         this.workout.status = 1;
         this.workout.type = SportType.forNumber(this.workout.sport).sportOrder;
         this.workout.pendingFlag = false;
         if (this.thumbnail != null) {
            this.workout.thumbnail = this.thumbnail;
         }

         this.setProgressVisible(true);
         // Both writers run off the main thread. The progress overlay shown just before stays
         // visible until finishWorkout hides it.
         if (this.finishMode == 0) {
            (new WorkoutEquipmentTask(AppContext2.getInstance(), AppContext.getInstance(), Crud.crud(this.activity.getApplicationContext()), this.workout, null, new BillingParams(this, 15))).start();
         } else {
            CallbackHolder holder = new CallbackHolder(new WorkoutListener(this));
            this.saveHolder = holder;
            Workout[] workouts = {this.workout};
            holder.context = this.activity;
            holder.callbacks = null;
            BackgroundTask task = new BackgroundTask(14);
            task.ref = new WeakReference<>(holder);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, workouts);
         }
      } else {
         Activity parent = this.getActivity();
         if (parent != null) {
            parent.finish();
         }
      }

   }

   /**
    * The container and the bar are toggled together so the overlay never shows without its bar.
    */
   public final void setProgressVisible(boolean isVisible) {
      if (isVisible) {
         this.progressContainer.setVisibility(View.VISIBLE);
         this.progressBar.setVisibility(View.VISIBLE);
      } else {
         this.progressContainer.setVisibility(View.GONE);
         this.progressBar.setVisibility(View.GONE);
      }

   }

   /**
    * Builds the distance dialog each time it opens. Existing distance is converted to display
    * units and prefilled with three decimals; zero or negative leaves the box empty. The text
    * watcher and the show listener both receive the fragment, and the positive button is created
    * without a listener of its own.
    */
   public final void showDistanceDialog() {
      LayoutInflater inflater = LayoutInflater.from(this.activity);
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
      this.dialogView = inflater.inflate(2131558493, null);
      this.distanceInput = (EditText)this.dialogView.findViewById(2131362349);
      this.distanceHint = (TextView)this.dialogView.findViewById(2131362292);
      this.distanceHint.setVisibility(View.INVISIBLE);
      // The system's default input method is compared with one keyboard component. Only on a match
      // is the input restricted to digits plus the supported locale's decimal separator, and the
      // prefill formatted in that locale.
      String inputMethod = Settings.Secure.getString(this.activity.getContentResolver(), "default_input_method");
      if ("com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME".equals(inputMethod)) {
         this.useCommaDecimal = true;
         DecimalFormatSymbols symbols = new DecimalFormatSymbols(AppUtils.getSupportedLocale());
         char decimalSep = symbols.getDecimalSeparator();
         this.distanceInput.setKeyListener(DigitsKeyListener.getInstance("0123456789" + decimalSep));
      }

      this.distanceInput.addTextChangedListener(new DatapointRecord(this, 1));
      ((TextView)this.dialogView.findViewById(2131362294)).setText(this.formatter.getDistanceUnit());
      // For example, a display value of 5.25 is prefilled as "5.250" with Locale.ENGLISH. With the
      // keyboard match and a locale using a comma separator, it becomes "5,250".
      double actual = this.formatter.toDisplayDistance(this.distance);
      if (actual > 0.0D) {
         if (this.useCommaDecimal) {
            this.distanceInput.setText(String.format(AppUtils.getSupportedLocale(), "%.3f", new Object[]{Double.valueOf(actual)}));
         } else {
            this.distanceInput.setText(String.format(Locale.ENGLISH, "%.3f", new Object[]{Double.valueOf(actual)}));
         }
      } else {
         this.distanceInput.setText("");
      }

      builder.setView(this.dialogView);
      builder.setTitle(this.activity.getResources().getString(2131951972));
      builder.setPositiveButton(this.activity.getResources().getString(2131952080), null );
      builder.setNegativeButton(this.activity.getResources().getString(2131951721), null);
      this.dialog = builder.create();
      this.dialog.setOnShowListener( new DialogShowListener(this));
      // Soft input mode 4 is WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE, which opens the
      // keyboard with the dialog.
      this.dialog.getWindow().setSoftInputMode(4);
      this.dialog.show();
   }

   /**
    * Unchanged picks are ignored. A changed time of 0 or less is still stored, but it clears
    * hasStartTime and shows the placeholder, so validation on save rejects it.
    */
   @Override
   public final void onDateTimeSet(long startTime, boolean changed) {
      if (changed) {
         this.startTime = startTime;
         if (startTime > 0L) {
            this.startTimeText.setText(UnitFormatter.formatDateTime(3, 3, startTime));
            this.hasStartTime = true;
         } else {
            this.startTimeText.setText(2131951969);
            this.hasStartTime = false;
         }
      }
   }

   /**
    * Only tag 9923 is handled; both the sport dialog and the equipment selection dialog are
    * configured with it. The existing "DIALOG" fragment is removed in a committed transaction
    * before the views refresh.
    */
   @Override
   public final void onValueChanged(int value, int tagId) {
      if (tagId == 9923) {
         this.sportNumber = value;
         SportPreferences type = SportType.forNumber(value);
         this.sportText.setText(type.sportCount);
         FragmentManager fragmentManager = this.getFragmentManager();
         FragmentTransaction transaction = fragmentManager.beginTransaction();
         Fragment dialogFrag = this.getFragmentManager().findFragmentByTag("DIALOG");
         if (dialogFrag != null) {
            transaction.remove(dialogFrag);
         }

         transaction.commit();
         this.hasSport = true;
         // For recorded workouts the new sport is written onto the workout and energy is
         // recalculated from it using the profile weight, truncated to int. Manual entries keep
         // their entered energy.
         if (!this.manualMode) {
            this.workout.sport = this.sportNumber;
            this.energyKcal = (int) EnergyCalculator.calculateEnergy(this.workout, this.userWeight);
            if (this.energyKcal > 0) {
               this.energyText.setText(this.formatter.formatEnergy(this.energyKcal, true));
            } else {
               this.energyText.setText(this.activity.getResources().getString(2131951969));
            }
         }

         this.updateViews();
      }

   }

   /**
    * Routes each row id to its action: validate-and-save, the elevation, energy, heart-rate,
    * title, note, temperature, duration and distance dialogs, the sport and equipment choosers,
    * and the share and upload toggles. Most dialogs store their root in dialogView and use this
    * fragment as button listener, so the results arrive in onClick(DialogInterface, int).
    */
   @Override
   public final void onClick(View v) {
      String errorText = "";
      switch(v.getId()) {
      case 2131363756:
         if (this.workout != null) {
            // The title is always required. Manual entries also need a positive start time, a
            // sport number of at least 0, and a positive duration. Messages are joined with ", "
            // and end with ".". For example, a missing title and duration give "title message,
            // duration message.".
            if (this.title == null || this.title.isEmpty() || !this.hasTitle) {
               errorText = errorText + this.activity.getResources().getString(2131952371);
            }

            if (this.manualMode) {
               if (this.startTime <= 0L || !this.hasStartTime) {
                  if (!errorText.isEmpty()) {
                     errorText = errorText + ", " + this.activity.getResources().getString(2131951751);
                  } else {
                     errorText = errorText + this.activity.getResources().getString(2131951751);
                  }
               }

               if (this.sportNumber < 0 || !this.hasSport) {
                  if (!errorText.isEmpty()) {
                     errorText = errorText + ", " + this.activity.getResources().getString(2131952269);
                  } else {
                     errorText = errorText + this.activity.getResources().getString(2131952269);
                  }
               }

               if (this.durationMillis <= 0L || !this.hasDuration) {
                  if (!errorText.isEmpty()) {
                     errorText = errorText + ", " + this.activity.getResources().getString(2131951787);
                  } else {
                     errorText = errorText + this.activity.getResources().getString(2131951787);
                  }
               }
            }

            if (!errorText.isEmpty()) {
               errorText = errorText.concat(".");
            }

            if (errorText.isEmpty()) {
               // A manual entry is one flat segment. End time is start plus duration, climb and
               // descent are zero, and every distance and duration total takes the entered values.
               if (this.manualMode) {
                  this.workout.sport = this.sportNumber;
                  this.workout.startTime = this.startTime;
                  this.workout.endTime = this.endTime = this.workout.startTime + this.durationMillis;
                  this.workout.distanceClimbing = 0.0D;
                  this.workout.distanceDescent = 0.0D;
                  this.workout.totalDistance = this.distance;
                  this.workout.totalDistanceFlat = this.distance;
                  this.workout.distanceFlat = this.distance;
                  this.workout.distanceSegments = this.distance;
                  this.workout.durationClimbing = 0L;
                  this.workout.durationDescent = 0L;
                  this.workout.durationFlat = this.durationMillis;
                  this.workout.segmentsDuration = this.durationMillis;
                  this.workout.overallDuration = this.durationMillis;
                  // Speed is distance divided by duration in seconds, stored as both average and
                  // maximum. For example, 10000 over 3,600,000 ms gives 10000 / 3600 ≈ 2.78 per
                  // second. A zero duration leaves the speeds unchanged.
                  if (this.durationMillis > 0L) {
                     double speed = this.workout.distanceSegments / ((double)this.durationMillis / 1000.0D);
                     this.workout.evrSpeed = speed;
                     this.workout.maxSpeed = speed;
                  }
               }

               // Indoor workouts keep their recorded durations but take the entered distance as
               // all distance totals. Speed is recomputed from the durationMillis field.
               if (this.isIndoorType) {
                  this.workout.distanceClimbing = 0.0D;
                  this.workout.distanceDescent = 0.0D;
                  this.workout.totalDistance = this.distance;
                  this.workout.totalDistanceFlat = this.distance;
                  this.workout.distanceFlat = this.distance;
                  this.workout.distanceSegments = this.distance;
                  if (this.durationMillis > 0L) {
                     double speed = this.workout.distanceSegments / ((double)this.durationMillis / 1000.0D);
                     this.workout.evrSpeed = speed;
                     this.workout.maxSpeed = speed;
                  }
               }

               // These fields apply to every mode. The energy flag follows the value, so 0 kcal
               // saves hasEnergy false.
               this.workout.elevationStep = this.elevationThreshold;
               this.workout.thresholdClimbing = this.thresholdClimb;
               this.workout.thresholdDescent = this.thresholdDescent;
               this.workout.evrHeartRate = this.hrMean;
               this.workout.minHeartRate = this.hrMin;
               this.workout.maxHeartRate = this.hrMax;
               this.workout.fitness = this.fitnessSelection;
               this.workout.weather = this.weatherSelection;
               this.workout.setEnergy(this.energyKcal);
               this.workout.hasEnergy = this.energyKcal > 0;
               this.workout.temperature = this.temperature;
               if (this.workout.temperature > -100.0D && this.hasTemperature) {
                  this.workout.hasTemperature = true;
               } else {
                  this.workout.hasTemperature = false;
               }

               this.workout.note = this.note;
               this.workout.title = this.title;
               this.workout.status = 1;
               // Manual entries are saved as type 4 with one segment, the same type value
               // onCreateView maps back to manual mode.
               if (this.manualMode) {
                  this.workout.type = 4;
                  this.workout.segments = 1;
               } else {
                  this.workout.type = SportType.forNumber(this.workout.sport).sportOrder;
                  if (this.thumbnail != null) {
                     this.workout.thumbnail = this.thumbnail;
                  }
               }

               this.workout.status = 1;
               // The version must strictly increase. For example, a stored version of 1000 with a
               // clock reading of 900 becomes 1001, while a clock reading of 2000 becomes 2000.
               long version = this.workout.workoutVersion;
               long now = LocalDataStore.getInstance().now();
               if (now > version) {
                  this.workout.workoutVersion = now;
               } else {
                  this.workout.workoutVersion = version + 1L;
               }

               this.workout.pendingFlag = false;
               this.setProgressVisible(true);
               // In finishMode 0 the direct writer receives the equipment map and a
               // WorkoutListener. Otherwise a callback holder wrapping a Dispatcher is kept in
               // saveHolder and passed weakly to the background task, with the equipment map as
               // its callbacks.
               if (this.finishMode == 0) {
                  (new WorkoutEquipmentTask(AppContext2.getInstance(), AppContext.getInstance(), Crud.crud(this.activity.getApplicationContext()), this.workout, this.equipmentMap, new WorkoutListener(this))).start();
               } else {
                  CallbackHolder holder = new CallbackHolder(new Dispatcher(this, 17));
                  this.saveHolder = holder;
                  Workout[] workouts = {this.workout};
                  holder.context = this.activity;
                  holder.callbacks = this.equipmentMap;
                  BackgroundTask task = new BackgroundTask(14);
                  task.ref = new WeakReference<>(holder);
                  task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, workouts);
               }
            } else {
               // Failed validation shows a long Snackbar prefixed by a resource string, with
               // custom background and text colors. It is shown only while the fragment has an
               // activity.
               Activity parent = this.getActivity();
               if (parent != null) {
                  String message = this.activity.getResources().getString(2131952468) + " " + errorText;
                  Snackbar messageBar = Snackbar.make(parent.findViewById(2131363744), message, Snackbar.LENGTH_LONG);
                  int bgColor = ContextCompat.getColor(this.activity, 2131100608);
                  View barView = messageBar.getView();
                  barView.setBackgroundColor(bgColor);
                  ((TextView)barView.findViewById(2131363389)).setTextColor(ContextCompat.getColor(this.activity, 2131100625));
                  messageBar.show();
               }
            }
         }
         break;
      // Any previous "DIALOG" fragment is removed first. The elevation dialog is seeded with the
      // workout's rowId, the current threshold, and the descent and climb thresholds as its low
      // and high values, with request code 234.
      case 2131363759:
         if (this.workout != null) {
            FragmentManager fm = this.getFragmentManager();
            Fragment prev = fm.findFragmentByTag("DIALOG");
            FragmentTransaction transaction = fm.beginTransaction();
            if (prev != null) {
               transaction.remove(prev);
            }

            transaction.commit();
            ElevationThresholdDialogFragment elevationDialog = new ElevationThresholdDialogFragment();
            elevationDialog.setTargetFragment(this, 234);
            elevationDialog.startTime = this.workout.rowId;
            elevationDialog.selectedValue = this.elevationThreshold;
            elevationDialog.lowValue = this.thresholdDescent;
            elevationDialog.highValue = this.thresholdClimb;
            elevationDialog.show(fm, "DIALOG");
         }
         break;
      // The energy box is empty when energy is 0 or less; otherwise it holds the formatted value
      // without its unit, because the unit appears in a separate label.
      case 2131363714: {
         this.dialogView = LayoutInflater.from(this.activity).inflate(2131558490, null);
         ((TextView)this.dialogView.findViewById(2131362297)).setText(this.formatter.getEnergyUnit());
         EditText editText = (EditText)this.dialogView.findViewById(2131362348);
         if (this.energyKcal <= 0) {
            editText.setText("");
         } else {
            editText.setText(this.formatter.formatEnergy(this.energyKcal, false));
         }

         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
         String dialogTitle = this.activity.getResources().getString(2131952196);
         builder.setTitle(dialogTitle);
         builder.setView(this.dialogView);
         builder.setPositiveButton(this.activity.getResources().getString(2131952080), this);
         builder.setNegativeButton(this.activity.getResources().getString(2131951721), this);
         this.dialog = builder.create();
         this.dialog.getWindow().setSoftInputMode(4);
         this.dialog.show();
         break;
      }
      // Premium users get the selection dialog, which shares equipmentMap directly, so its checks
      // act on the same map the save uses. Others are sent to the page for the monthly SKU, or see
      // a toast when no SKU is known.
      case 2131363715:
         if (this.connectionManager.isPremium()) {
            FragmentManager fm = this.getFragmentManager();
            long selectedWorkoutId = this.workoutId;
            SportTypeSelectionDialogFragment fragment = new SportTypeSelectionDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("tagId", 9923);
            arguments.putLong("workoutId", selectedWorkoutId);
            fragment.setArguments(arguments);
            fragment.setTargetFragment(this, 99234);
            fragment.checkedStates = this.equipmentMap;
            fragment.show(fm, "DIALOG");
         } else {
            String sku = this.connectionManager.getMonthlySku();
            if (sku != null) {
               Diagnostics.openPage(sku, this.getActivity());
            } else {
               Toast.makeText(this.activity, 2131952633, Toast.LENGTH_SHORT).show();
            }
         }
         break;
      // Each of the three pickers spans 0 to 255 and starts at the current value, so leaving all
      // at 0 later clears the heart rate.
      case 2131363717: {
         this.dialogView = LayoutInflater.from(this.activity).inflate(2131558501, null);
         NumberPicker minPicker = (NumberPicker)this.dialogView.findViewById(2131362996);
         NumberPicker meanPicker = (NumberPicker)this.dialogView.findViewById(2131362995);
         NumberPicker maxPicker = (NumberPicker)this.dialogView.findViewById(2131362994);
         minPicker.setMinValue(0);
         minPicker.setMaxValue(255);
         minPicker.setValue(this.hrMin);
         maxPicker.setMinValue(0);
         maxPicker.setMaxValue(255);
         maxPicker.setValue(this.hrMax);
         meanPicker.setMinValue(0);
         meanPicker.setMaxValue(255);
         meanPicker.setValue(this.hrMean);
         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
         String dialogTitle = this.activity.getResources().getString(2131952197);
         builder.setTitle(dialogTitle);
         builder.setView(this.dialogView);
         builder.setPositiveButton(this.activity.getResources().getString(2131952080), this);
         builder.setNegativeButton(this.activity.getResources().getString(2131951721), this);
         this.dialog = builder.create();
         this.dialog.show();
         break;
      }
      // A connected box is simply unticked. An unticked box ticks only when the network is
      // available and the account is logged in; without a login it opens the provider login screen
      // named "Runalyze", and offline it shows a Snackbar.
      case 2131363718:
         if (this.runalyzeConnected) {
            this.runalyzeConnected = false;
            this.updateViews();
         } else if (AppUtils.isNetworkAvailable(this.activity)) {
            if (new ServiceSelector(this.getContext(), "Runalyze").isLoggedIn()) {
               this.runalyzeConnected = true;
               this.updateViews();
            } else {
               Intent loginIntent = new Intent(this.activity, ProviderLoginAcivity.class);
               loginIntent.putExtra("synchronizer_name", "Runalyze");
               this.startActivity(loginIntent);
            }
         } else {
            Snackbar messageBar = Snackbar.make(this.getActivity().findViewById(2131363744), 2131952044, Snackbar.LENGTH_LONG);
            int bgColor = ContextCompat.getColor(this.activity, 2131100608);
            View layout = messageBar.getView();
            layout.setBackgroundColor(bgColor);
            ((TextView)layout.findViewById(2131363389)).setTextColor(ContextCompat.getColor(this.activity, 2131100625));
            messageBar.show();
         }
         break;
      // Toggling only flips the field; updateViews then syncs the checkbox. The preference that
      // seeded it in onCreate is not written back here.
      case 2131363719:
         this.shareChecked = !this.shareChecked;
         this.updateViews();
         break;
      case 2131363720:
         if (this.smashrunConnected) {
            this.smashrunConnected = false;
            this.updateViews();
         } else if (AppUtils.isNetworkAvailable(this.activity)) {
            if (new ServiceSelector(this.getContext(), "Smashrun").isLoggedIn()) {
               this.smashrunConnected = true;
               this.updateViews();
            } else {
               Intent loginIntent = new Intent(this.activity, ProviderLoginAcivity.class);
               loginIntent.putExtra("synchronizer_name", "Smashrun");
               this.startActivity(loginIntent);
            }
         } else {
            Snackbar messageBar = Snackbar.make(this.getActivity().findViewById(2131363744), 2131952044, Snackbar.LENGTH_LONG);
            int bgColor = ContextCompat.getColor(this.activity, 2131100608);
            View snackbarView = messageBar.getView();
            snackbarView.setBackgroundColor(bgColor);
            ((TextView)snackbarView.findViewById(2131363389)).setTextColor(ContextCompat.getColor(this.activity, 2131100625));
            messageBar.show();
         }
         break;
      // The sport dialog is shown under "DIALOG" without removing an earlier one. It reports back
      // through onValueChanged using type 9923.
      case 2131363721: {
         FragmentManager fm = this.getFragmentManager();
         SportTypeDialog sportDialog = new SportTypeDialog();
         sportDialog.setTargetFragment(this, 99234);
         sportDialog.type = 9923;
         sportDialog.show(fm, "DIALOG");
         break;
      }
      // The picker starts at the current startTime, which is "now" for new manual entries. It
      // reports through onDateTimeSet.
      case 2131363722: {
         FragmentManager fm = this.getFragmentManager();
         Fragment prev = fm.findFragmentByTag("DIALOG");
         FragmentTransaction transaction = fm.beginTransaction();
         if (prev != null) {
            transaction.remove(prev);
         }

         transaction.commit();
         DateTimePickerDialogFragment dateDialog = new DateTimePickerDialogFragment();
         dateDialog.setTargetFragment(this, 234);
         dateDialog.calendar.setTimeInMillis(this.startTime);
         dateDialog.show(fm, "DIALOG");
         break;
      }
      // Title suggestions come from a cursor adapter whose filter queries are supplied by
      // TitleQueryProvider. The adapter has no initial cursor, and the cursor-to-string converter
      // fills the field when a suggestion is picked.
      case 2131363723: {
         this.dialogView = LayoutInflater.from(this.activity).inflate(2131558514, null);
         this.titleAdapter = new SimpleCursorAdapter(this.activity, android.R.layout.simple_list_item_1, null, new String[]{"title"}, new int[]{android.R.id.text1}, 0);
         AutoCompleteTextView titleInput = (AutoCompleteTextView)this.dialogView.findViewById(2131362350);
         titleInput.setText(this.title);
         titleInput.setAdapter(this.titleAdapter);
         this.titleAdapter.setFilterQueryProvider(new TitleQueryProvider(this));
         this.titleAdapter.setCursorToStringConverter(new RegistryComponent(18));
         this.dialogView.findViewById(2131363523).setOnClickListener(new ClickListener(titleInput, 5));
         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
         String dialogTitle = this.activity.getResources().getString(2131952483);
         builder.setTitle(dialogTitle);
         builder.setView(this.dialogView);
         builder.setPositiveButton(this.activity.getResources().getString(2131952080), this);
         builder.setNegativeButton(this.activity.getResources().getString(2131951721), this);
         this.dialog = builder.create();
         this.dialog.getWindow().setSoftInputMode(4);
         this.dialog.show();
         break;
      }
      // Both distance rows open the same dialog, since only one of them is visible for a given
      // mode.
      case 2131363724:
      case 2131363725:
         this.showDistanceDialog();
         break;
      // This dialog uses its own button listeners, so its result does not pass through
      // onClick(DialogInterface, int). The hour picker stops at 23, so longer durations cannot be
      // shown in full.
      case 2131363726: {
         LayoutInflater inflater = LayoutInflater.from(this.activity);
         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
         View durationView = this.dialogView = inflater.inflate(2131558494, null);
         builder.setView(durationView);
         builder.setTitle(this.activity.getResources().getString(2131951973));
         long millis = this.durationMillis;
         // For example, 5,025,000 ms gives 1 hour. Minutes are (5,025,000 − 3,600,000) / 60,000 =
         // 23.75, truncated to 23. Seconds are (5,025,000 − 1,380,000 − 3,600,000) / 1000 = 45.
         int hours = (int)(millis / 3600000L);
         double millisValue = millis;
         int minutes = (int)((millisValue - hours * 3.6E06) / 60000.0);
         this.hourPicker = (NumberPicker)this.dialogView.findViewById(2131362682);
         this.hourPicker.setMaxValue(23);
         this.hourPicker.setMinValue(0);
         this.hourPicker.setValue(hours);
         this.hourPicker.setWrapSelectorWheel(false);
         this.minutePicker = (NumberPicker)this.dialogView.findViewById(2131362913);
         this.minutePicker.setMaxValue(59);
         this.minutePicker.setMinValue(0);
         this.minutePicker.setValue(minutes);
         this.minutePicker.setWrapSelectorWheel(false);
         this.secondPicker = (NumberPicker)this.dialogView.findViewById(2131363292);
         this.secondPicker.setMaxValue(59);
         this.secondPicker.setMinValue(0);
         this.secondPicker.setValue((int)((millisValue - (60000 * minutes + 3600000 * hours)) / 1000.0));
         this.secondPicker.setWrapSelectorWheel(false);
         builder.setPositiveButton(this.activity.getResources().getString(2131952080), new ActionClickListener(this, 4));
         builder.setNegativeButton(this.activity.getResources().getString(2131951721), new DismissListener(0));
         this.dialog = builder.create();
         this.dialog.show();
         break;
      }
      case 2131363761: {
         this.dialogView = LayoutInflater.from(this.activity).inflate(2131558504, null);
         ((EditText)this.dialogView.findViewById(2131362350)).setText(this.note);
         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
         String dialogTitle = this.activity.getResources().getString(2131952481);
         builder.setTitle(dialogTitle);
         builder.setView(this.dialogView);
         builder.setPositiveButton(this.activity.getResources().getString(2131952080), this);
         builder.setNegativeButton(this.activity.getResources().getString(2131951721), this);
         this.dialog = builder.create();
         this.dialog.getWindow().setSoftInputMode(4);
         this.dialog.show();
         break;
      }
      // The unit label depends on the stored unit setting: 0 and 1 each pick a suffix string, and
      // any other value leaves it empty. The degree picker stops at 60 in the stored unit
      // converted for display, and the sign picker shows "-" at 0 and "+" at 1.
      case 2131363762: {
         this.dialogView = LayoutInflater.from(this.activity).inflate(2131558513, null);
         NumberPicker degreePicker = (NumberPicker)this.dialogView.findViewById(2131362989);
         NumberPicker tenthPicker = (NumberPicker)this.dialogView.findViewById(2131362991);
         NumberPicker signPicker = (NumberPicker)this.dialogView.findViewById(2131362993);
         TextView unitLabel = (TextView)this.dialogView.findViewById(2131363511);
         Context formatterContext = this.formatter.context;
         String unitKey = formatterContext.getResources().getString(2131952901);
         int unitSetting = Integer.parseInt(this.formatter.preferences.getString(unitKey, "0"));
         String unitSuffix = "";
         if (unitSetting != 0) {
            if (unitSetting == 1) {
               unitSuffix = formatterContext.getString(2131953246);
            }
         } else {
            unitSuffix = formatterContext.getString(2131953245);
         }

         unitLabel.setText(unitSuffix);
         degreePicker.setMaxValue((int)this.formatter.toDisplayTemperature(60.0D));
         degreePicker.setMinValue(0);
         degreePicker.setWrapSelectorWheel(false);
         tenthPicker.setMaxValue(9);
         tenthPicker.setMinValue(0);
         tenthPicker.setWrapSelectorWheel(false);
         signPicker.setMinValue(0);
         signPicker.setMaxValue(1);
         signPicker.setDisplayedValues(new String[]{"-", "+"});
         // Prefill happens only for a set temperature of at least -65. Otherwise the pickers start
         // at the display value of 0, tenths 0 and a plus sign.
         if (this.hasTemperature && this.temperature >= -65.0D) {
            double rescaledValue = Math.abs(this.formatter.toDisplayTemperature(this.temperature));
            int wholeDegrees = (int)rescaledValue;
            if (wholeDegrees > (int)this.formatter.toDisplayTemperature(60.0D)) {
               degreePicker.setValue((int)this.formatter.toDisplayTemperature(60.0D));
            } else {
               degreePicker.setValue(wholeDegrees);
            }

            // For example, a display value of −12.34 gives an absolute value of 12.34, whole
            // degrees 12, and tenths round((1234 − 1200) / 10) = round(3.4) = 3. The sign picker
            // is set to minus.
            tenthPicker.setValue((int)Math.round((rescaledValue * 100.0D - wholeDegrees * 100.0D) / 10.0D));
            if (this.formatter.toDisplayTemperature(this.temperature) >= 0.0D) {
               signPicker.setValue(1);
            } else {
               signPicker.setValue(0);
            }
         } else {
            degreePicker.setValue((int)this.formatter.toDisplayTemperature(0.0D));
            tenthPicker.setValue(0);
            signPicker.setValue(1);
         }

         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
         String dialogTitle = this.activity.getResources().getString(2131952199);
         builder.setTitle(dialogTitle);
         builder.setView(this.dialogView);
         builder.setPositiveButton(this.activity.getResources().getString(2131952080), this);
         builder.setNegativeButton(this.activity.getResources().getString(2131951721), this);
         this.dialog = builder.create();
         this.dialog.show();
         break;
      }
      default:
         break;
      }
   }

   /**
    * Dispatches on the last inflated dialog root. Every branch acts only for which == -1,
    * DialogInterface.BUTTON_POSITIVE, so a negative button leaves the fields untouched.
    */
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(this.dialogView.getId()) {
      case 2131362286:
         if (which == -1) {
            String text = ((EditText)this.dialogView.findViewById(2131362348)).getText().toString();
            try {
               if (text.isEmpty()) {
                  this.energyKcal = 0;
               } else {
                  // Text is parsed as a double, converted through the formatter and rounded. An
                  // empty box, a non-positive result or a parse failure all store 0 and show the
                  // placeholder; failures are also reported.
                  this.energyKcal = Math.round(this.formatter.toJoules(Double.parseDouble(text)));
               }

               if (this.energyKcal > 0) {
                   this.energyText.setText(this.formatter.formatEnergy(this.energyKcal, true));
                   break;
               }
               this.energyKcal = 0;
               this.energyText.setText(2131951969);
            } catch (Exception e) {
               CrashReporter.report(e);
               this.energyKcal = 0;
                this.energyText.setText(2131951969);
            }
         }
         break;
      case 2131362302:
         if (which == -1) {
            NumberPicker minPicker = (NumberPicker)this.dialogView.findViewById(2131362996);
            NumberPicker meanPicker = (NumberPicker)this.dialogView.findViewById(2131362995);
            NumberPicker maxPicker = (NumberPicker)this.dialogView.findViewById(2131362994);
            this.hrMin = minPicker.getValue();
            this.hrMean = meanPicker.getValue();
            this.hrMax = maxPicker.getValue();
            // All three values at 0 clear hasHeartrate. Any non-zero value keeps all three and
            // shows them as "min/mean/max".
            if (this.hrMin == 0 && this.hrMean == 0 && this.hrMax == 0) {
               this.heartRateText.setText(2131951969);
               this.hasHeartrate = false;
            } else {
               this.heartRateText.setText(this.hrMin + "/" + this.hrMean + "/" + this.hrMax + " " + this.activity.getResources().getString(2131952480));
               this.hasHeartrate = true;
            }
         }
         break;
      // The note and title branches read the same input id from their own dialog layouts. An empty
      // string clears the matching flag but is still stored in the field.
      case 2131362305:
         if (which == -1) {
            if ((this.note = ((EditText)this.dialogView.findViewById(2131362350)).getText().toString()).isEmpty()) {
                this.noteText.setText(2131951969);
               this.hasNote = false;
            } else {
               this.noteText.setText(this.note);
               this.hasNote = true;
            }
         }
         break;
      case 2131362310:
         if (which == -1) {
            NumberPicker degreePicker = (NumberPicker)this.dialogView.findViewById(2131362989);
            NumberPicker tenthPicker = (NumberPicker)this.dialogView.findViewById(2131362991);
            // The sign picker's index 0 means negative. For example, sign 0, degrees 5 and tenths
            // 3 give (0.3 + 5) × −1 = −5.3.
            double sign = ((NumberPicker)this.dialogView.findViewById(2131362993)).getValue() == 0 ? -1.0D : 1.0D;
            int degrees = degreePicker.getValue();
            double tempValue = (tenthPicker.getValue() / 10.0D + degrees) * sign;
            String unitKey = this.formatter.context.getResources().getString(2131952901);
            // values entered in Fahrenheit are stored as Celsius
            if (Integer.parseInt(this.formatter.preferences.getString(unitKey, "0")) != 0) {
               // For example, −5.3 becomes (−5.3 − 32) × 5 / 9 ≈ −20.72.
               tempValue = (tempValue - 32.0D) * 5.0D / 9.0D;
            }

            this.temperature = tempValue;
            // Any picker combination stays above -100, so a confirmed dialog always marks the
            // temperature as set.
            if (tempValue > -100.0D) {
               this.temperatureText.setText(this.formatter.formatTemperature(tempValue));
               this.hasTemperature = true;
            } else {
               this.temperatureText.setText(2131951969);
               this.hasTemperature = false;
            }
         }
         break;
      // Saving an empty title clears hasTitle, which makes the next save attempt fail validation
      // until a title is entered.
      case 2131362311:
         if (which == -1) {
            if ((this.title = ((EditText)this.dialogView.findViewById(2131362350)).getText().toString()).isEmpty()) {
               this.titleText.setText(2131951969);
               this.hasTitle = false;
            } else {
               this.titleText.setText(this.title);
               this.hasTitle = true;
            }
         }
         break;
      default:
         break;
      }

   }
}
