/*
 * Runs one of many small, unrelated actions inside a single Runnable, chosen by an integer kind
 * that is fixed at construction together with two untyped objects, target and argument. run()
 * switches on the kind and casts target and argument to the types that branch expects. The actions
 * include registering deferred providers, writing track data through a ContentResolver, posting
 * repository values, sending a binder call, showing toasts and dialogs, speaking interval-training
 * feedback and driving a metronome loop. Three kinds hand off to private helpers that fill a
 * measurement editor fragment or open a training dialog. Kinds with no matching case fall through
 * to a default that starts work for a WorkSpecId.
 */
package app.dispatch;

import app.chart.SportPreferences;
import app.chart.SportType;

import app.dialogs2.SelectTrainingDialogFragment;

import android.app.job.JobParameters;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.tracking.Metronome;

import app.billing.model.MatDbProviderUtils;
import app.billing.task.BinderHandleF;
import app.billing.task.ContextHolder;
import app.billing2.AppRepository;
import app.billing2.UserProfile;
import app.billing3.BillingManager;
// import app.back.BackCallback, app.back.BackDispatcher (activity's ComponentActivity, OnBackPressedDispatcher): moved to ActionRunnableParts.java.
import app.cache.CacheUtils;
import app.context.AppContext;
// import app.dispatch2.IntentHandler (firebase's FcmLifecycleCallbacks): moved to ActionRunnableParts.java.
import app.dispatch2.TokenSource;
import app.display.FeedbackAnnouncer;
import com.google.common.util.concurrent.SettableFuture;
import app.gpx.ProgressNotifier;
import app.health.HeartRateZones;
import app.health.WeatherInfo;
import app.health.service.AppContextHelper;
import com.google.firebase.inject.Provider;
import app.log.AppUtils;
import app.log.CrashReporter;
import app.log.LocalDataStore;
import app.oauth.ResultForwarder;
import app.pager.TrainingPlan;
import app.provider.DeferredList;
import app.provider.ProviderHolder;
import app.registry.RegistryComponent;
import app.settings.SettingsFragment;
import app.task.AsyncActionTask;
import app.task.DataLoadTask;
import keys.StringUtils2;
import app.tracking.BroadcastRelay;
import app.tracking.PlotSample;
import app.tracking.TrackingController;
import strings.ActionType;
import app.versions.LibraryVersionRegistry;
// import app.work.CancelIntentFactory (work-runtime's WorkManagerImpl): moved to ActionRunnableParts.java.
import app.work.WorkSpecId;
import app.workout.BodyMeasurement;
import app.workout.TrackPoint;
import app.workout.WorkoutSegment;
import app.workout.model.IntPair;
import app.workout.model.DisplaySettings;
import app.workout.model.GoalItem;
import app.workout.model.IntervalState;
import app.billing2.LiveEventObserver;
import app.workout.model.MeasurementInput;
import app.workout.model.PendingUpload;
import app.workout.model.ScaleFactor;
import app.workout.model.SportItem;
import app.workout.model.Workout;
import app.workout.model.WorkoutInterval;

import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;
import com.mivatec.fragments.zalretec.ZalretecEditorFragment;
import com.mivatec.services.DataCollectorService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;


import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.apache.commons.io.input.ReadAheadInputStream;

/**
 * Pairs a kind code with two payloads that have no fixed type. The caller must pass a target and
 * argument of exactly the types that the kind's branch casts to. Otherwise run() fails with a
 * ClassCastException when it executes, not when the object is built.
 */
public final class ActionRunnable implements Runnable {
   /**
    * Selects the branch in run(). Any value without its own case reaches the default branch, which
    * treats target as a ProgressNotifier and argument as a WorkSpecId.
    */
   public final int kind;
   /**
    * The object the action works on, such as a repository, fragment, service, semaphore or
    * metronome. Its type depends entirely on kind.
    */
   public final Object target;
   /**
    * The value handed to the action. Some branches accept null: kind 21 skips its updates for a
    * null state, and kind 27 builds a fresh measurement when it gets null.
    */
   public final Object argument;


   /**
    * Stores the three values without checking them. A mismatch between kind and payload types only
    * shows up inside run().
    */
   public ActionRunnable(int kind, Object target, Object argument) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public void run() {
      // Each case reads target and argument once, does its work, and breaks. Nothing carries over
      // between runs except the fields of the objects being acted on.
      switch (this.kind) {
         // Kind 0 (CancelWorkRunnable's package-private cancel): moved to ActionRunnableParts.java.
         case 1: {
            // Kind 1 installs a Provider into a ProviderHolder exactly once.
            ProviderHolder provider = (ProviderHolder) target;
            Provider provision = (Provider) argument;

            // EMPTY is compared by reference as a sentinel. Only a holder whose value is still
            // that sentinel accepts a provision; any later call takes the else branch and throws.
            if (provider.value == ProviderHolder.EMPTY) {
               RegistryComponent component;
               // The component is read and cleared, and the value is set, under the holder's own
               // lock. Other code that synchronizes on the same holder therefore never sees a new
               // value next to a stale component.
               synchronized(provider) {
                  component = provider.component;
                  provider.component = null;
                  provider.value = provision;
               }

               // Dereferences the component captured under the lock, outside the lock, so a null
               // component raises NullPointerException at this point.
               component.getClass();
            } else {
               // A second provide on the same holder is rejected, because value no longer equals
               // EMPTY after the first one.
               throw new IllegalStateException("provide() can be called only once.");
            }
            break;
         }
         case 2: {
            // Kind 2 adds a Provider to a DeferredList that may or may not be resolved yet.
            DeferredList deferredList = (DeferredList) target;
            Provider provision = (Provider) argument;

            // Locking on the list makes the choice between queuing and resolving atomic. A
            // provision cannot slip into pending after the resolved list has been created.
            synchronized (deferredList) {
               if (deferredList.resolved == null) {
                  // Before resolution, the provider itself is queued and get() is not called yet.
                  deferredList.pending.add(provision);
               } else {
                  // After resolution, the provider is resolved at once with get(), and only the
                  // resulting value is stored.
                  deferredList.resolved.add(provision.get());
               }
            }
            break;
         }
         case 3: {
            // Kind 3 drops a completed SettableFuture from the registry's libraries collection.
            LibraryVersionRegistry libraryVersionRegistry13 = (LibraryVersionRegistry) target;
            SettableFuture resultFuture = (SettableFuture) argument;
            // The lock is the collection itself, so any other code that iterates or mutates
            // libraries must synchronize on the same object.
            synchronized (libraryVersionRegistry13.libraries) {
               libraryVersionRegistry13.libraries.remove(resultFuture);
            }
            break;
         }
         case 4:
            ((ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.argument);
            break;
         case 5: {
            // Kind 5 reads a stored permission token and sends it over a binder as a one-way
            // transaction.
            BinderHandleF binderHandleF2 = (BinderHandleF) this.argument;
            ContextHolder contextHolder = (ContextHolder) this.target;
            contextHolder.getClass();
            try {
               // The token comes from a private SharedPreferences file under the key "token". A
               // missing entry yields null.
               String token = contextHolder.context.getSharedPreferences("PermissionTokenManager.healthdata", Context.MODE_PRIVATE).getString("token", null);
               // A missing token is sent as an empty string rather than null, so the receiver
               // always gets a string.
               if (token == null) {
                  token = "";
               }

               binderHandleF2.getClass();
               // The parcel takes the interface token first and then the string. This is the order
               // the receiving side must read them in.
               Parcel obtain = Parcel.obtain();
               try {
                  obtain.writeInterfaceToken("androidx.health.platform.client.impl.sdkservice.IGetPermissionTokenCallback");
                  obtain.writeString(token);
                  // Transaction code 1 is sent with flags 1, which is IBinder.FLAG_ONEWAY. No
                  // reply parcel is passed, so the call does not wait for a result.
                  binderHandleF2.binder.transact(1, obtain, null, 1);
                  // The parcel is recycled on the success path here and on the failure path in the
                  // catch below. Either way it is returned to the pool exactly once.
                  obtain.recycle();
               } catch (Throwable t) {
                  obtain.recycle();
                  // Any failure is rethrown after recycling. Only RemoteException is caught
                  // further out.
                  throw t;
               }
            } catch (RemoteException e) {
               // A failed transaction is logged and swallowed, so the caller never learns that the
               // token was not delivered.
               Log.e("d", "HealthDataSdkService#getPermissionToken failed: " + e.getMessage());
            }
            break;
         }
         case 6: {
            // Kind 6 delivers a sync result to the settings fragment.
            SettingsFragment til = (SettingsFragment) this.target;
            // The result is applied only while the fragment is resumed. At any other time it is
            // discarded and the summary is not refreshed.
            if (til.isResumed()) {
               til.lastSyncResult = (WeatherInfo) this.argument;
               til.updateSyncSummary();
               break;
            }
            break;
         }
         case 7: {
            // Kind 7 inserts a track point into the waypoints table through the repository's
            // provider helper.
            MatDbProviderUtils util9 = ((AppRepository) this.target).database;
            util9.getClass();
            Uri uri = MatDbProvider.waypointsUri;
            // The values are built by the helper's static converter. The insert goes through the
            // ContentResolver held in the helper's second slot.
            ContentValues values = MatDbProviderUtils.trackPointValues((TrackPoint) this.argument);
            ((ContentResolver) util9.second).insert(uri, values);
            break;
         }
         case 8:
            ((AppRepository) this.target).unusedData.setValue((IntPair)this.argument);
            break;
         case 9: {
            // Kind 9 mirrors kind 7, but stores a WorkoutSegment under the datapoints URI.
            MatDbProviderUtils util8 = ((AppRepository) this.target).database;
            util8.getClass();
            Uri uri = MatDbProvider.datapointsUri;
            ContentValues values = MatDbProviderUtils.segmentValues((WorkoutSegment) this.argument);
            ((ContentResolver) util8.second).insert(uri, values);
            break;
         }
         case 10:
            ((AppRepository) this.target).lapData.setValue((LiveEventObserver) this.argument);
            break;
         case 11:
            ((AppRepository) this.target).locationData.postValue((Location) this.argument);
            break;

         case 12: {
            // Kind 12 replaces the billing manager's purchase list with the given list and
            // announces the change.
            BillingManager manager = (BillingManager) ((AppContext) this.target).billingManager;
            // Clearing and then adding replaces the contents instead of merging them. Entries that
            // are absent from the new list disappear.
            manager.purchaseList.clear();
            manager.purchaseList.addAll((List) this.argument);
            BroadcastRelay relay = (BroadcastRelay) manager.callbackHandler;
            // The local broadcast is sent only while the relay is marked registered. Otherwise the
            // list is still updated, but no listener is told.
            if (relay.registered) {
               Intent intent = new Intent("BC_SEND_SKUDETAILS_UPDATED");
               LocalBroadcastManager.getInstance(relay.appContext).sendBroadcast(intent);
            }
            break;
         }
         // Kind 13 (FcmLifecycleCallbacks' private logging of an opened notification): moved to ActionRunnableParts.java.
         case 14: {
            // Kind 14 fetches the messaging token synchronously and completes the given
            // TaskCompletionSource with it.
            TaskCompletionSource taskCompletionSource1 = (TaskCompletionSource) this.argument;
            // reading the static state makes sure the class is initialized
            TransportFactory transportFactory = FirebaseMessaging.getTransportFactory();
            FirebaseMessaging firebaseMessaging2 = (FirebaseMessaging)this.target;
            firebaseMessaging2.getClass();

            try {
               // Tasks.await blocks the running thread until the token task finishes. It throws
               // IllegalStateException on the main thread, so this kind has to run on a background
               // thread.
               taskCompletionSource1.setResult(Tasks.await(firebaseMessaging2.getToken()));
            } catch (Exception e) {
               // Every exception, including an interrupted wait or a failed task, is forwarded
               // into the completion source. Whoever waits on its task is therefore always
               // completed.
               taskCompletionSource1.setException(e);
            }
            break;
         }
         // Kind 15 (firebase's package-private ImageDownload): moved to ActionRunnableParts.java.
         case 16: {
            // Kind 16 runs the target Runnable and then signals a semaphore passed as the
            // argument.
            Runnable runnable2 = (Runnable)this.target;
               Semaphore semaphore = (Semaphore)this.argument;

               try {
                  runnable2.run();
                  break;
               } finally {
                  // The release sits in finally, so a waiter blocked on the semaphore is freed
                  // even when the runnable throws.
                  semaphore.release();
               }
         }
         // Kind 17 (ComponentActivity's private addObserverForBackInvoker): moved to ActionRunnableParts.java.
         case 18: {
            // Kind 18 shows a long toast with the given text, using the helper's context.
            AppContextHelper appContextHelper = (AppContextHelper)this.target;
            String text = (String)this.argument;
            Context context = (Context)appContextHelper.context;

            try {
               // A failure to show the toast is logged and swallowed so error reporting cannot
               // crash in turn.
               Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            } catch (RuntimeException e) {
               // The failure is logged through ACRA's logger with ACRA's tag and then dropped.
               ErrorReporter errorReporter = ACRA.getErrorReporter();
               ACRA.log.w(ACRA.LOG_TAG, "Could not send crash Toast", e);
            }
            break;
         }
         case 19: {
            // Kind 19 does the same as kind 16 with the roles swapped: the semaphore is the target
            // and the runnable is the argument.
            Runnable runnable = (Runnable)this.argument;
            Semaphore semaphore = (Semaphore)this.target;
            semaphore.getClass();

            try {
               runnable.run();
            } finally {
               // Releasing in finally guarantees one permit per run, whether the runnable succeeds
               // or throws.
               semaphore.release();
            }
            break;
         }
         // Kind 20 (JobInfoSchedulerService's private lambda): moved to ActionRunnableParts.java.
         // Applies one interval-tracking update to the controller: resets state when the training
         // item changes, refreshes alert flags, then voices goal or workout-interval feedback and
         // finally sets the announcer's alert mode.
         case 21: {
            // Kind 21 takes the service as target and an IntervalState as argument. All tracking
            // state lives on the service's TrackingController and is carried between successive
            // runs of this kind.
            DataCollectorService dataCollectorService2 = (DataCollectorService)this.target;
            TrackingController trackingController = dataCollectorService2.trackingController;
            IntervalState intervalState1 = (IntervalState)this.argument;

            // A null state skips every update below, but the alert mode at the end is still
            // recomputed from the controller's current mode.
            if (intervalState1 != null) {
               SportItem previousItem = trackingController.provider;
               SportItem newItem = intervalState1.item;
               Context context = trackingController.context;
               // The items are compared by reference. Any change of item clears both remembered
               // intervals, so the next interval is treated as new.
               if (previousItem != newItem) {
                  trackingController.provider = newItem;
                  trackingController.currentEvent = null;
                  trackingController.lastEvent = null;
                  if (newItem != null) {
                     // Holds five values: four zone boundaries and the maximum heart rate, all
                     // computed from the user's profile. buildStatusText and extractRange read
                     // this array later.
                     int[] ranges = new int[5];
                     UserProfile profile = UserProfile.getInstance(context);
                     int maxHr = profile.getMaxHeartRate();
                     String hrZones = profile.getHrZones();

                     HeartRateZones heartRateZones = new HeartRateZones(maxHr, hrZones);
                     ranges[0] = heartRateZones.lightZone;
                     ranges[1] = heartRateZones.moderateZone;
                     ranges[2] = heartRateZones.hardZone;
                     ranges[3] = heartRateZones.maxZone;
                     ranges[4] = heartRateZones.maxHr;

                     trackingController.range = ranges;
                  } else {
                     // With no item the range is null. Heart-rate helpers then receive null
                     // ranges.
                     trackingController.range = null;
                  }
               }

               boolean isFinished = intervalState1.isFinished;
               boolean hasAlert = trackingController.hasAlert;
               // hasAlert follows isFinished. Only a change from true to false resets notified, so
               // a later finish can notify again.
               if (isFinished != hasAlert) {
                  if (hasAlert && !isFinished) {
                     trackingController.notified = false;
                  }

                  trackingController.hasAlert = isFinished;
               }

               // Once set, finished suppresses the announcement of the next new workout interval
               // and is cleared at that point.
               if (intervalState1.isRecovered) {
                  trackingController.finished = true;
               }

               // Compares the previous mode with the new state code, so visible is true only on a
               // transition from 2 to 3. For example, mode 2 with stateCode 3 sets it, while mode
               // 3 with stateCode 3 clears it. The progress counter restarts at 0 with each such
               // start.
               if (trackingController.mode == 2 && intervalState1.stateCode == 3) {
                  trackingController.visible = true;
                  trackingController.count = 0;
               } else {
                  trackingController.visible = false;
               }

               int stateCode = intervalState1.stateCode;
               // The new state code is stored only after the comparison, so the next run compares
               // against this one.
               trackingController.mode = stateCode;
               int recordingState = intervalState1.recordingState;
               // Spoken and haptic feedback is produced only for recording states 0 and 2. State
               // code 4 only triggers a notification.
               if (recordingState == 0 || recordingState == 2) {
                  if (stateCode == 3) {
                     SportItem currentItem = intervalState1.item;
                     PlotSample serviceHandle = trackingController.plotSample;
                     // A goal item announces its target when it starts and its progress
                     // afterwards. A workout item gives per-interval feedback.
                     if (currentItem instanceof GoalItem) {
                        GoalItem goalItem = (GoalItem) currentItem;
                        int goalType = goalItem.goalType;
                        int energy = intervalState1.energy;
                        boolean announce = trackingController.visible;
                        MatDbProviderUtils utils = trackingController.matDbProvider;
                        // When the goal starts, the announcement depends on the goal kind: 1 uses
                        // a duration, 2 a distance, 3 a count (or a fixed message when energy is
                        // negative), and 4 a climb height. Any other kind produces no text.
                        if (announce) {
                           // announce the goal when the goal session starts
                           double targetValue = goalItem.targetValue;
                           // ActionType.resolve maps the stored goal type to the kind that selects
                           // the wording below.
                           int goalKind = ActionType.resolve(goalType);
                           String text;
                           if (goalKind == 1) {
                              // The target is truncated to a long before duration formatting, so
                              // 90.9 is formatted as 90.
                              text = context.getString(2131953111) + " " + utils.formatDuration((long) targetValue) + " ";
                           } else if (goalKind == 2) {
                              StringBuilder builder = new StringBuilder();
                              builder.append(context.getString(2131953111));
                              builder.append(" ");
                              // Distance goals are formatted from the raw double target with the
                              // helper's distance formatter.
                              String valueText = utils.formatDistance(targetValue, 2);
                              text = builder.append(valueText).append(" ").toString();
                           } else if (goalKind == 3) {
                              // A negative energy replaces the count text with a single fixed
                              // string resource.
                              if (energy >= 0) {
                                 text = context.getString(2131953111) + " " + utils.formatCount((int) targetValue) + " ";
                              } else {
                                 text = context.getString(2131953184);
                              }
                           } else if (goalKind == 4) {
                              StringBuilder builder = new StringBuilder();
                              builder.append(context.getString(2131953111));
                              builder.append(" ");
                              utils.getClass();
                              // The language picks the plural rule. ru, cs and pl each use a
                              // helper that returns form 1, form 2 or another form, and every
                              // other language uses the singular only for exactly 1.
                              String language = AppUtils.getSupportedLanguage();
                              boolean isRussian = language.contentEquals("ru");
                              SharedPreferences preferences = (SharedPreferences) utils.second;
                              Resources resources = (Resources) utils.first;
                              String valueText;
                              if (isRussian) {
                                 StringBuilder climbingText = new StringBuilder(" ");
                                 climbingText.append(resources.getString(R.string.tts_climbing)).append(": ");
                                 // The unit preference is stored as a string and parsed as an int.
                                 // A value of 0 (the default) means meters and any other value
                                 // means feet. A non-numeric stored value throws
                                 // NumberFormatException.
                                 if (Integer.parseInt(preferences.getString("settings_app_unit_length_key", "0")) == 0) {
                                    // Math.round returns a long, which is narrowed to int. A 12.5
                                    // m target becomes 13.
                                    int meters = (int) Math.round(targetValue);
                                    int form = MatDbProviderUtils.pluralFormRu(meters, false);
                                    if (form == 1) {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(meters), resources.getString(R.string.tts_meter)));
                                    } else if (form == 2) {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(meters), resources.getString(R.string.tts_meters_ru)));
                                    } else {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(meters), resources.getString(R.string.tts_meters)));
                                    }
                                 } else {
                                    // The target is converted from meters to feet before rounding.
                                    // For example, 100.0 becomes 328.084, which rounds to 328
                                    // feet, and the plural form is then chosen from 328.
                                    int feet = (int) Math.round(targetValue * 3.28084);
                                    int form = MatDbProviderUtils.pluralFormRu(feet, false);
                                    if (form == 1) {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(feet), resources.getString(R.string.tts_foot)));
                                    } else if (form == 2) {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(feet), resources.getString(R.string.tts_feet_ru)));
                                    } else {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(feet), resources.getString(R.string.tts_feet)));
                                    }
                                 }
                                 valueText = climbingText.toString();
                              } else if (language.contentEquals("cs")) {
                                 StringBuilder climbingText = new StringBuilder(" ");
                                 climbingText.append(resources.getString(R.string.tts_climbing)).append(": ");
                                 if (Integer.parseInt(preferences.getString("settings_app_unit_length_key", "0")) == 0) {
                                    int meters = (int) Math.round(targetValue);
                                    int form = MatDbProviderUtils.pluralFormCs(meters);
                                    if (form == 1) {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(meters), resources.getString(R.string.tts_meter)));
                                    } else if (form == 2) {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(meters), resources.getString(R.string.tts_meters_ru)));
                                    } else {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(meters), resources.getString(R.string.tts_meters)));
                                    }
                                 } else {
                                    int feet = (int) Math.round(targetValue * 3.28084);
                                    int form = MatDbProviderUtils.pluralFormCs(feet);
                                    if (form == 1) {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(feet), resources.getString(R.string.tts_foot)));
                                    } else if (form == 2) {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(feet), resources.getString(R.string.tts_feet_ru)));
                                    } else {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(feet), resources.getString(R.string.tts_feet)));
                                    }
                                 }
                                 valueText = climbingText.toString();
                              } else if (language.contentEquals("pl")) {
                                 StringBuilder climbingText = new StringBuilder(" ");
                                 climbingText.append(resources.getString(R.string.tts_climbing)).append(": ");
                                 if (Integer.parseInt(preferences.getString("settings_app_unit_length_key", "0")) == 0) {
                                    int meters = (int) Math.round(targetValue);
                                    int form = MatDbProviderUtils.pluralFormPl(meters, false);
                                    if (form == 1) {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(meters), resources.getString(R.string.tts_meter)));
                                    } else if (form == 2) {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(meters), resources.getString(R.string.tts_meters_ru)));
                                    } else {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(meters), resources.getString(R.string.tts_meters)));
                                    }
                                 } else {
                                    int feet = (int) Math.round(targetValue * 3.28084);
                                    int form = MatDbProviderUtils.pluralFormPl(feet, false);
                                    if (form == 1) {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(feet), resources.getString(R.string.tts_foot)));
                                    } else if (form == 2) {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(feet), resources.getString(R.string.tts_feet_ru)));
                                    } else {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(feet), resources.getString(R.string.tts_feet)));
                                    }
                                 }
                                 valueText = climbingText.toString();
                              } else {
                                 StringBuilder climbingText = new StringBuilder(" ");
                                 climbingText.append(resources.getString(R.string.tts_climbing)).append(": ");
                                 if (Integer.parseInt(preferences.getString("settings_app_unit_length_key", "0")) == 0) {
                                    int meters = (int) Math.round(targetValue);
                                    // Outside the three special languages, only a rounded value of
                                    // exactly 1 takes the singular unit. A value of 0 takes the
                                    // plural.
                                    if (meters == 1) {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(meters), resources.getString(R.string.tts_meter)));
                                    } else {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(meters), resources.getString(R.string.tts_meters)));
                                    }
                                 } else {
                                    int feet = (int) Math.round(targetValue * 3.28084);
                                    if (feet == 1) {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(feet), resources.getString(R.string.tts_foot)));
                                    } else {
                                       climbingText.append(String.format(AppUtils.getSupportedLocale(), "%d %s", Integer.valueOf(feet), resources.getString(R.string.tts_feet)));
                                    }
                                 }
                                 valueText = climbingText.toString();
                              }
                              text = builder.append(valueText).append(" ").toString();
                           } else {
                              // Unknown goal kinds give null text, which the check below treats as
                              // nothing to say.
                              text = null;
                           }
                           // visible is cleared whether or not anything is spoken, so the start
                           // announcement happens at most once per goal start.
                           trackingController.visible = false;
                           // Nothing is spoken when there is no service handle or the goal kind
                           // produced no text.
                           if (serviceHandle != null && text != null) {
                              ((DataCollectorService) serviceHandle).speak(text);
                           }
                        } else {
                           // announce the goal progress in steps of ten percent
                           double progressPercent = intervalState1.progress * 100.0;
                           // Progress is rounded down to a multiple of ten. For example, progress
                           // 0.47 gives 47.0 and a count of 40. Because count was reset to 0 at
                           // the start, the first message comes at 10 percent.
                           int count = (int)(progressPercent / 10.0) * 10;
                           // Only a higher multiple of ten speaks, so each ten-percent step is
                           // announced once. For example, 0.48 after 0.47 stays silent.
                           if (count > trackingController.count) {
                              trackingController.count = count;
                              // The spoken percent is the truncated actual value, such as 47, not
                              // the rounded-down step of 40.
                              int percent = (int)progressPercent;
                              utils.getClass();
                              String language = AppUtils.getSupportedLanguage();
                              boolean isRussian = language.contentEquals("ru");
                              Resources resources = (Resources) utils.first;
                              String text;
                              // ru, cs and pl put the percentage after the "reached" word. Every
                              // other language puts it before.
                              if (isRussian) {
                                 StringBuilder builder = new StringBuilder(" ");
                                 builder.append(resources.getString(R.string.tts_goal)).append(": ");
                                 text = builder.append(resources.getString(R.string.tts_reached)).append(" ")
                                       .append(percent).append("% ").toString();
                              } else if (language.contentEquals("cs")) {
                                 StringBuilder builder = new StringBuilder(" ");
                                 builder.append(resources.getString(R.string.tts_goal)).append(": ");
                                 text = builder.append(resources.getString(R.string.tts_reached)).append(" ")
                                       .append(percent).append("% ").toString();
                              } else if (language.contentEquals("pl")) {
                                 StringBuilder builder = new StringBuilder(" ");
                                 builder.append(resources.getString(R.string.tts_goal)).append(": ");
                                 text = builder.append(resources.getString(R.string.tts_reached)).append(" ")
                                       .append(percent).append("% ").toString();
                              } else {
                                 text = " " + resources.getString(R.string.tts_goal) + ": " + percent + "% "
                                       + resources.getString(R.string.tts_reached);
                              }
                              // The count has already been advanced, so a step that occurs while
                              // the handle is null is never announced later.
                              if (serviceHandle != null) {
                                 ((DataCollectorService) serviceHandle).speak(text);
                              }
                           }
                        }
                     } else if (currentItem instanceof Workout) {
                        Workout workout = (Workout) currentItem;
                        int workoutSport = workout.sportNumber;
                        ArrayList intervals = workout.intervals;
                        int size = intervals.size();
                        // Only an interval counter inside the list's bounds produces feedback. Any
                        // other value leaves the current interval null.
                        int intervalCounter = intervalState1.intervalCounter;
                        WorkoutInterval currentEvent;
                        if (intervalCounter >= 0 && intervalCounter < size) {
                           WorkoutInterval interval = (WorkoutInterval) intervals.get(intervalCounter);
                           // A new interval is detected by reference. If finished was set, that
                           // one interval's announcement is suppressed and the flag is consumed.
                           if (interval != trackingController.lastEvent) {
                              trackingController.lastEvent = interval;
                              if (trackingController.finished) {
                                 trackingController.visible = false;
                                 trackingController.finished = false;
                              } else {
                                 trackingController.visible = true;
                              }
                           }

                           int sport = interval.sport;
                           // A negative interval sport falls back to the workout's sport. Values
                           // outside 0..42 then select sport 0; for example, 50 maps to 0.
                           if (sport < 0) {
                              sport = workout.sportNumber;
                           }
                           SportPreferences sportPreferences = SportType.of(sport < 0 || sport >= 43 ? 0 : sport);
                           SharedPreferences preferences = trackingController.preferences;
                           double speedTooFast = sportPreferences.readSpeedTooFast(preferences);
                           double speedSteadyFast = sportPreferences.readSpeedSteadyFast(preferences);
                           double speedSlowSteady = sportPreferences.readSpeedSlowSteady(preferences);
                           // Thresholds are ordered from too slow to too fast. Zone kinds 0, 1 and
                           // 2 below each take one adjacent pair as their lower and upper speed
                           // bounds.
                           double[] speedThresholds = {sportPreferences.readSpeedTooSlow(preferences), speedSlowSteady, speedSteadyFast, speedTooFast};
                           boolean announce = trackingController.visible;
                           boolean heartRateValid = trackingController.heartRateValid;
                           double heartRate = trackingController.heartRate;
                           int[] ranges = trackingController.range;
                           boolean speedAlerts = trackingController.speedAlerts;
                           boolean heartRateAlerts = trackingController.heartRateAlerts;
                           // startTime holds the waypoint time of the last alert check, not the
                           // start of the workout. The 16-second spacing below is measured from
                           // it.
                           long lastTime = trackingController.startTime;
                           double lastDistance = trackingController.lastDistance;
                           double currentSpeed = trackingController.speed;
                           int intervalType = interval.intervalType;
                           int targetMode = interval.specialType;
                           int zoneMode = interval.indication;
                           int zone = interval.speedType;
                           int targetKind = interval.getSpecialTypeCode();
                           double targetValue = interval.size;

                           // text, signal and cue announced when a new interval begins
                           String intervalText = "";
                           // -1 means no vibration for this update. The levels below are set only
                           // when a new interval is being announced.
                           int cueLevel = -1;
                           int signalLevel = -1;
                           if (announce) {
                              int typeKind = ActionType.resolve(intervalType);
                              int zoneSport = interval.sport;
                              // Type kind 0 states the target as a distance and kind 1 as a
                              // duration. Any other type kind produces no text and no beep or
                              // vibration.
                              if (typeKind == 0) {
                                 // When a special target mode is set, the prefix depends on the
                                 // target kind. Zones 3, 2 and 1 map to signal levels 3, 2 and 1,
                                 // and an unknown zone gives neither a beep nor a vibration.
                                 if (targetMode != 0) {
                                    String prefix;
                                    if (targetKind == 1) {
                                       prefix = context.getString(2131952443);
                                       signalLevel = 0;
                                       cueLevel = 4;
                                    } else if (targetKind != 2) {
                                       if (zone == 3) {
                                          prefix = "";
                                          signalLevel = 3;
                                          cueLevel = 0;
                                       } else if (zone == 2) {
                                          cueLevel = 1;
                                          prefix = "";
                                          signalLevel = 2;
                                       } else {
                                          prefix = "";
                                          if (zone == 1) {
                                             signalLevel = 1;
                                             cueLevel = 3;
                                          } else {
                                             signalLevel = -1;
                                             cueLevel = -1;
                                          }
                                       }
                                    } else {
                                       prefix = context.getString(2131951739);
                                       signalLevel = 0;
                                       cueLevel = 4;
                                    }
                                    // The text is the prefix followed by the zone description,
                                    // joined with a space, and then the distance target formatted
                                    // with the helper's distance formatter.
                                    intervalText = ActionType.builderOf(StringUtils2.join(ActionType.builderOf(prefix)
                                          .append(MatDbProviderUtils.getInstance(context).describeZone(zoneSport, ActionType.resolve(zone)))
                                          .toString(), " "))
                                          .append(MatDbProviderUtils.getInstance(context).formatDistance(targetValue, 2)).toString();
                                 } else {
                                    // Indication mode 1 maps the zone to levels. Every other mode
                                    // uses a fixed signal 4 and cue 0.
                                    if (zoneMode == 1) {
                                       if (zone == 3) {
                                          cueLevel = 0;
                                          signalLevel = 3;
                                       } else if (zone == 2) {
                                          cueLevel = 1;
                                          signalLevel = 2;
                                       } else if (zone == 1) {
                                          signalLevel = 1;
                                          cueLevel = 3;
                                       } else {
                                          cueLevel = -1;
                                          signalLevel = -1;
                                       }
                                    } else {
                                       cueLevel = 0;
                                       signalLevel = 4;
                                    }
                                    // The text is built from a string resource, the interval
                                    // number counted from 1 (counter 2 is spoken as 3), the target
                                    // distance and the status text from the heart-rate ranges,
                                    // joined by separators.
                                    intervalText = ActionType.builderOf(StringUtils2.join(ActionType.builderOf(StringUtils2.join(context.getResources()
                                          .getString(2131953186) + " " + (intervalState1.intervalCounter + 1),
                                          " . ")).append(MatDbProviderUtils.getInstance(context).formatDistance(targetValue, 2)).toString(),
                                          ". ")).append(TrackingController.buildStatusText(context, interval, ranges)).toString();
                                 }
                              } else if (typeKind == 1) {
                                 if (targetMode != 0) {
                                    String prefix;
                                    if (targetKind == 1) {
                                       prefix = context.getString(2131952443);
                                       signalLevel = 0;
                                       cueLevel = 4;
                                    } else if (targetKind != 2) {
                                       // In the duration branch, zone 3 uses signal 0 where the
                                       // distance branch uses signal 3. The other zones match the
                                       // distance branch.
                                       if (zone == 3) {
                                          prefix = "";
                                          signalLevel = 0;
                                          cueLevel = 0;
                                       } else if (zone == 2) {
                                          cueLevel = 1;
                                          prefix = "";
                                          signalLevel = 2;
                                       } else {
                                          prefix = "";
                                          if (zone == 1) {
                                             signalLevel = 1;
                                             cueLevel = 3;
                                          } else {
                                             signalLevel = -1;
                                             cueLevel = -1;
                                          }
                                       }
                                    } else {
                                       prefix = context.getString(2131951739);
                                       signalLevel = 0;
                                       cueLevel = 4;
                                    }
                                    // Same layout as the distance text, but the target is
                                    // truncated to a long and formatted as a duration.
                                    intervalText = ActionType.builderOf(StringUtils2.join(ActionType.builderOf(prefix)
                                          .append(MatDbProviderUtils.getInstance(context).describeZone(zoneSport, ActionType.resolve(zone)))
                                          .toString(), " "))
                                          .append(MatDbProviderUtils.getInstance(context).formatDuration((long) targetValue))
                                          .toString();
                                 } else {
                                    if (zoneMode == 1) {
                                       if (zone == 3) {
                                          cueLevel = 0;
                                          signalLevel = 3;
                                       } else if (zone == 2) {
                                          cueLevel = 1;
                                          signalLevel = 2;
                                       } else if (zone == 1) {
                                          signalLevel = 1;
                                          cueLevel = 3;
                                       } else {
                                          cueLevel = -1;
                                          signalLevel = -1;
                                       }
                                    } else {
                                       cueLevel = 0;
                                       signalLevel = 4;
                                    }
                                    intervalText = ActionType.builderOf(StringUtils2.join(ActionType.builderOf(StringUtils2.join(context.getResources()
                                          .getString(2131953186) + " " + (intervalState1.intervalCounter + 1),
                                          " . ")).append(MatDbProviderUtils.getInstance(context).formatDuration((long) targetValue))
                                          .toString(), ". ")).append(TrackingController.buildStatusText(context, interval, ranges))
                                          .toString();
                                 }
                              }
                           }

                           int alertType = interval.goalType;
                           int speedZoneMode = interval.indication;
                           int speedTargetMode = interval.specialType;
                           double minSpeed = interval.minSpeed;
                           double maxSpeed = interval.maxSpeed;
                           int hrZone = interval.hrZone;
                           long waypointTime = intervalState1.waypointTime;
                           // Integer division by 1000L happens before the conversion to double, so
                           // whole seconds are truncated. For example, 16999 ms gives 16.0, which
                           // does not yet pass the 16-second check.
                           double elapsedSeconds = (waypointTime - intervalState1.intervalStartTime) / 1000L;
                           double waypointDistance = intervalState1.waypointDistance;
                           double distanceDelta = waypointDistance - intervalState1.intervalStartDistance;

                           // speed or heart rate alerts, at most every 16 seconds
                           String alertText = "";
                           double newLastDistance = lastDistance;
                           long newLastTime = lastTime;
                           if (alertType == 1) {
                              // Speed alerts need more than 16 whole seconds into the interval,
                              // some distance covered, and a delta that differs from the last one
                              // stored. lastSpeed is static, so all controllers share it.
                              if (elapsedSeconds > 16.0 && distanceDelta > 0.0 && distanceDelta != TrackingController.lastSpeed) {
                                 TrackingController.lastSpeed = distanceDelta;
                                 // The last check must also be more than 16000 ms ago. The check
                                 // time then advances even when alerts are off or nothing is too
                                 // slow or too fast.
                                 if (currentSpeed > 0.0 && waypointTime - lastTime > 16000.0) {
                                    if (speedAlerts) {
                                       // Indication mode 2 compares against the interval's own
                                       // minimum and maximum speed. Other modes use the sport's
                                       // preference thresholds for the zone.
                                       if (speedZoneMode == 2) {
                                          if (currentSpeed < minSpeed) {
                                             String slowText = context.getString(2131953183);
                                             // A text is assigned only when the special target
                                             // mode is 0. Otherwise the comparison runs but stays
                                             // silent.
                                             if (speedTargetMode == 0) {
                                                alertText = slowText;
                                             }
                                          } else if (currentSpeed > maxSpeed) {
                                             String fastText = context.getString(2131953178);
                                             if (speedTargetMode == 0) {
                                                alertText = fastText;
                                             }
                                          }
                                       } else {
                                          int zoneKind = ActionType.resolve(zone);
                                          double lowerBound = 0.0;
                                          double upperBound;
                                          boolean hasBounds;
                                          if (zoneKind == 0) {
                                             lowerBound = speedThresholds[0];
                                             upperBound = speedThresholds[1];
                                             hasBounds = true;
                                          } else if (zoneKind == 1) {
                                             lowerBound = speedThresholds[1];
                                             upperBound = speedThresholds[2];
                                             hasBounds = true;
                                          } else if (zoneKind == 2) {
                                             lowerBound = speedThresholds[2];
                                             upperBound = speedThresholds[3];
                                             hasBounds = true;
                                          } else {
                                             upperBound = 0.0;
                                             hasBounds = false;
                                          }
                                          double[] bounds;
                                          if (hasBounds) {
                                             bounds = new double[]{lowerBound, upperBound};
                                          } else {
                                             bounds = null;
                                          }
                                          // Zone kinds other than 0, 1 and 2 have no bounds, so no
                                          // speed alert is produced for them.
                                          if (bounds != null) {
                                             if (currentSpeed < bounds[0]) {
                                                String slowText = context.getString(2131953183);
                                                if (speedTargetMode == 0) {
                                                   alertText = slowText;
                                                }
                                             } else if (currentSpeed > bounds[1]) {
                                                String fastText = context.getString(2131953178);
                                                if (speedTargetMode == 0) {
                                                   alertText = fastText;
                                                }
                                             }
                                          }
                                       }
                                    }
                                    newLastTime = intervalState1.waypointTime;
                                    newLastDistance = intervalState1.waypointDistance;
                                 }
                              }
                           } else if (alertType == 2 && waypointTime - lastTime > 16000.0) {
                              if (heartRateAlerts) {
                                 // Without a valid reading, a fixed string resource is spoken
                                 // instead of a comparison.
                                 if (!heartRateValid) {
                                    alertText = StringUtils2.appendResource(context, 2131953153, new StringBuilder(""));
                                 } else {
                                    // The heart rate is truncated to an int before it is compared
                                    // with the zone range and spoken.
                                    int heartRateValue = (int) heartRate;
                                    int[] zoneRange = TrackingController.extractRange(hrZone, ranges);
                                    // extractRange can return null, for example when ranges is
                                    // null, and then no heart-rate text is produced.
                                    if (zoneRange != null) {
                                       if (heartRateValue < zoneRange[0]) {
                                          alertText = context.getString(2131951930) + " " + heartRateValue + ", "
                                                + context.getString(2131953097);
                                       } else if (heartRateValue > zoneRange[1]) {
                                          alertText = context.getString(2131951930) + " " + heartRateValue + ", "
                                                + context.getString(2131953095);
                                       }
                                    }
                                 }
                              }
                              newLastTime = intervalState1.waypointTime;
                              newLastDistance = intervalState1.waypointDistance;
                           }

                           // The interval announcement and any alert are combined into one
                           // utterance.
                           String varText = StringUtils2.join(intervalText, alertText);
                           // Written back every run. The values are unchanged when no alert check
                           // took place, so the 16-second window keeps its anchor.
                           trackingController.lastDistance = newLastDistance;
                           trackingController.startTime = newLastTime;
                           if (serviceHandle != null) {
                              // Beep and vibration are guarded separately. An exception in one is
                              // logged and does not stop the other or the speech that follows.
                              if (signalLevel != -1) {
                                 DataCollectorService collector = (DataCollectorService) serviceHandle;
                                 try {
                                    FeedbackAnnouncer announcer = collector.feedbackAnnouncer;
                                    if (announcer != null) {
                                       announcer.playBeep(signalLevel);
                                    }
                                 } catch (Exception e) {
                                    StringUtils2.logException("DataCollectorService", e);
                                 }
                              }

                              if (cueLevel != -1) {
                                 DataCollectorService collector = (DataCollectorService) serviceHandle;
                                 try {
                                    FeedbackAnnouncer announcer = collector.feedbackAnnouncer;
                                    if (announcer != null) {
                                       announcer.vibrate(cueLevel);
                                    }
                                 } catch (Exception e) {
                                    StringUtils2.logException("DataCollectorService", e);
                                 }
                              }

                              // Only non-empty text is spoken, so an update with no new interval
                              // and no alert stays silent.
                              if (varText != null && !varText.isEmpty()) {
                                 ((DataCollectorService) serviceHandle).speak(varText);
                              }
                           }

                           // Cleared after use, so an interval is announced only on the run that
                           // first detects it.
                           if (trackingController.visible) {
                              trackingController.visible = false;
                           }

                           // A finished state sends a notification keyed by the workout's own
                           // sport, not the interval's sport.
                           if (intervalState1.isFinished) {
                              trackingController.notifyEvent(workoutSport);
                           }
                           currentEvent = interval;
                        } else {
                           currentEvent = null;
                        }

                        trackingController.currentEvent = currentEvent;
                     }
                  } else if (stateCode == 4) {
                     // State code 4 notifies with the item's type and skips all speech.
                     trackingController.notifyEvent(intervalState1.item.type);
                  }
               }
            } else {
               trackingController.getClass();
            }

            // Alert mode 1 applies only while the controller mode is 9 or 11. Every other mode,
            // including those reached with a null state, sets 0.
            if (dataCollectorService2.trackingController.getMode() != 11 && dataCollectorService2.trackingController.getMode() != 9) {
               dataCollectorService2.feedbackAnnouncer.alertMode = 0;
            } else {
               dataCollectorService2.feedbackAnnouncer.alertMode = 1;
            }
            break;
         }
         case 22:
            ((DataCollectorService) this.target).intSink.accept(Integer.parseInt((String)this.argument));
            break;
         case 23: {
            Metronome metronome3 = (Metronome)this.target;
            // New metronome settings take effect by rescheduling right after they are stored.
            metronome3.state = (DisplaySettings)this.argument;
            // The rescheduling reads the state that was just stored, so the assignment must stay
            // before this call.
            metronome3.updateSchedule();
            break;
         }
         case 24: {
            Metronome metronome9 = (Metronome)this.target;
            AtomicInteger atomicInteger = (AtomicInteger)this.argument;
            // Kind 24 is the beat loop. It runs only when an AudioTrack exists and keeps going for
            // as long as tickScheduled stays true.
            AudioTrack audioTrack = metronome9.audioTrack;
            if (audioTrack != null) {
               audioTrack.play();

               do {
                  // The beat reference remembers the scale used on the previous beat. A different
                  // scale restarts the bar counter, so a new meter begins on an accented beat.
                  Object beat = metronome9.beatRef.get();
                  ScaleFactor scale = metronome9.state.scale;
                  if (beat != scale) {
                     metronome9.beatRef.set(scale);
                     atomicInteger.set(0);
                  }

                  // the first beat of each bar is accented
                  int accent;
                  // State is read on every beat, so settings stored by kind 23 take effect on the
                  // next beat. Ordinal 0 never accents, ordinal 1 accents every third beat and
                  // ordinal 2 every fourth.
                  switch (metronome9.state.scale.ordinal()) {
                     case 0:
                        atomicInteger.set(0);
                        accent = 0;
                        break;
                     case 1:
                        // For a three-beat bar the counter wraps at 3. With beats counted 0, 1, 2,
                        // 0, only count 0 is accented.
                        if (atomicInteger.get() >= 3) {
                           atomicInteger.set(0);
                        }

                        if (atomicInteger.get() == 0) {
                           accent = 1;
                        } else {
                           accent = 0;
                        }
                        break;
                     case 2:
                        if (atomicInteger.get() >= 4) {
                           atomicInteger.set(0);
                        }

                        if (atomicInteger.get() == 0) {
                           accent = 1;
                        } else {
                           accent = 0;
                        }
                        break;
                     default:
                        accent = 0;
                  }

                  // The counter advances after the accent decision. For ordinal 2 the sequence is
                  // 0 (accent), 1, 2, 3, then 4 wraps to 0 (accent).
                  atomicInteger.incrementAndGet();
                  if (accent != 0) {
                     DisplaySettings displaySettings = metronome9.state;
                     // The sound chooses the sound pair: 1 click, 2 ticks 600 and 440, 3 ticks
                     // 1200 and 880. Any other sound plays nothing for that beat.
                     switch (displaySettings.sound) {
                        case 1:
                           // Each playback passes the current volume, tempo and paused flag, so
                           // pausing is handled inside playSound rather than by leaving the loop.
                           Metronome.playSound(metronome9.audioTrack, metronome9.accentClick, displaySettings.volume, displaySettings.bpm, metronome9.paused.get());
                           break;
                        case 2:
                           Metronome.playSound(metronome9.audioTrack, metronome9.tick600, displaySettings.volume, displaySettings.bpm, metronome9.paused.get());
                           break;
                        case 3:
                           Metronome.playSound(metronome9.audioTrack, metronome9.tick1200, displaySettings.volume, displaySettings.bpm, metronome9.paused.get());
                           break;
                     }
                  } else {
                     DisplaySettings displaySettings = metronome9.state;
                     switch (displaySettings.sound) {
                        case 1:
                           // Unaccented beats use the lower sound of each pair: click, tick 440 or
                           // tick 880.
                           Metronome.playSound(metronome9.audioTrack, metronome9.click, displaySettings.volume, displaySettings.bpm, metronome9.paused.get());
                           break;
                        case 2:
                           Metronome.playSound(metronome9.audioTrack, metronome9.tick440, displaySettings.volume, displaySettings.bpm, metronome9.paused.get());
                           break;
                        case 3:
                           Metronome.playSound(metronome9.audioTrack, metronome9.tick880, displaySettings.volume, displaySettings.bpm, metronome9.paused.get());
                           break;
                     }
                  }
               } while (metronome9.tickScheduled);
            }
            break;
         }
         // Kind 25 (ReadAheadInputStream's private lambda): moved to ActionRunnableParts.java.
         case 26:
            // Kind 26 opens the training selection dialog.
            showDialog();
            break;
         case 27:
            // Kind 27 fills the editor from a loaded measurement, or from defaults when the
            // argument is null.
            createZalretecEntry();
            break;
         case 28:
            // Kind 28 fills the editor from a MeasurementInput.
            createActivityEntry();
            break;
         default: {
            // The fallback for every unlisted kind: the notifier's notificationManager is cast to
            // MatDbProviderUtils, which starts work for the given id with 3 as the second
            // argument.
            ProgressNotifier progressNotifier = (ProgressNotifier)this.target;
            MatDbProviderUtils matDbProviderUtils2 = (MatDbProviderUtils)progressNotifier.notificationManager;
            WorkSpecId workSpecId = (WorkSpecId)this.argument;
            matDbProviderUtils2.startWork(workSpecId, 3);
         }
      }
   }

   private final void showDialog() {
      // The target must be an AsyncActionTask whose extra holds a TrainingPlan. A null plan does
      // nothing.
      TrainingPlan trainingPlan = (TrainingPlan) ((AsyncActionTask) this.target).extra;

      if (trainingPlan != null) {
         Fragment trainingPlanFragment = trainingPlan.fragment;
         trainingPlanFragment.getClass();
         PendingUpload pendingUpload = (PendingUpload) this.argument;
         // A null upload or a negative timestamp means there is nothing to offer, so no dialog is
         // shown.
         if (pendingUpload == null || pendingUpload.timestamp < 0L)
            return;
         try {

            FragmentManager fragmentManager = trainingPlanFragment.getParentFragmentManager();
            fragmentManager.getClass();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // The tag lookup ensures at most one dialog with this tag exists. A repeated run while
            // it is showing does nothing.
            if (fragmentManager.findFragmentByTag("DIALOG_TAG1") == null) {
               transaction.commit();

               SelectTrainingDialogFragment faDialog = new SelectTrainingDialogFragment();
               Bundle args = new Bundle();
               // 234 is stored both in the arguments under "num" and as the target request code,
               // so the target fragment receives results with that code.
               int num = 234;
               args.putInt("num", num);
               faDialog.setArguments(args);
               faDialog.setTargetFragment(trainingPlanFragment, num);

               // The dialog's fields are filled from the upload before show, so they are in place
               // when the dialog is created.
               faDialog.goalId = pendingUpload.timestamp;
               faDialog.showDetails = pendingUpload.isEnabled;

               faDialog.message = pendingUpload.label;
               faDialog.index = pendingUpload.count;
               faDialog.tagId = 23;

               faDialog.show(fragmentManager, "DIALOG_TAG1");

               // Runs the queued show transaction at once, so a later findFragmentByTag already
               // sees the dialog.
               fragmentManager.executePendingTransactions();
            }
         } catch (Exception e) {
            // Any failure while showing is reported and swallowed. The runnable itself never
            // throws from here.
            CrashReporter.report(e);
         }
      }
   }

   private final void createZalretecEntry() {
      // The target must be a DataLoadTask whose extra is a ResultForwarder pointing at the editor
      // fragment. A null forwarder does nothing.
      ResultForwarder resultForwarder2 = (ResultForwarder)((DataLoadTask)this.target).extra;
      if (resultForwarder2 != null) {
         ZalretecEditorFragment zalretecEditorFragment2 = (ZalretecEditorFragment)resultForwarder2.target;
         // The result is applied only to a fragment that is added, resumed, not being removed and
         // not detached. Otherwise it is dropped, and loading is not turned off.
         if (!zalretecEditorFragment2.isAdded() || !zalretecEditorFragment2.isResumed() || zalretecEditorFragment2.isRemoving() || zalretecEditorFragment2.isDetached()) {
            return;
         }

         // Loading is turned off before the fields change, and refreshViews at the end shows the
         // result.
         zalretecEditorFragment2.setLoading(false);
         zalretecEditorFragment2.zalretec = (BodyMeasurement) this.argument;
         // A null argument means no stored measurement exists, so a new one is built from defaults
         // and profile values.
         if (zalretecEditorFragment2.zalretec == null) {
            long now = LocalDataStore.getInstance2().now();
            zalretecEditorFragment2.zalretec = new BodyMeasurement();
            zalretecEditorFragment2.zalretec.date = LocalDataStore.getInstance2().now();
            zalretecEditorFragment2.zalretec.category = 2;
            // Weight and adipose start at -1.0 and are not taken from the profile.
            zalretecEditorFragment2.zalretec.weight = -1.0;
            zalretecEditorFragment2.zalretec.adipose = -1.0;
            zalretecEditorFragment2.zalretec.provider = "Mivatec";
            // 0xFFFFFFFFFFFFFFFFL has all bits set, which is -1L.
            zalretecEditorFragment2.zalretec.providerId = 0xFFFFFFFFFFFFFFFFL;
            zalretecEditorFragment2.zalretec.providerDate = now;
            // Gender, height and age are read from the user profile through the application
            // context of the fragment's activity.
            zalretecEditorFragment2.zalretec.gender = app.workout.UserProfile.readGender(zalretecEditorFragment2.activity.getApplicationContext());
            zalretecEditorFragment2.zalretec.height = app.workout.UserProfile.readHeight(zalretecEditorFragment2.activity.getApplicationContext());
            zalretecEditorFragment2.zalretec.age = app.workout.UserProfile.readAge(zalretecEditorFragment2.activity.getApplicationContext());
            zalretecEditorFragment2.zalretec.localId = 0xFFFFFFFFFFFFFFFFL;
            zalretecEditorFragment2.zalretec.workoutVersion = now;
            zalretecEditorFragment2.zalretec.appVersionCode = AppUtils.getVersionCode(zalretecEditorFragment2.activity.getApplicationContext());
            zalretecEditorFragment2.zalretec.deleted = false;
            // finishMode is 1 for a newly built measurement and 0 for one that was passed in.
            zalretecEditorFragment2.finishMode = 1;
         } else {
            zalretecEditorFragment2.finishMode = 0;
         }

         zalretecEditorFragment2.refreshViews();
      }
   }

   private final void createActivityEntry() {
      // Same path as createZalretecEntry, but the target is an AsyncActionTask and a new
      // measurement is always built from the given input.
      ResultForwarder resultForwarder2 = (ResultForwarder)((AsyncActionTask)this.target).extra;
      if (resultForwarder2 != null) {
         ZalretecEditorFragment zalretecEditorFragment2 = (ZalretecEditorFragment)resultForwarder2.target;
         // Applies the same lifecycle guard as the loader path, so results for a hidden or
         // departing fragment are discarded.
         if (!zalretecEditorFragment2.isAdded() || !zalretecEditorFragment2.isResumed() || zalretecEditorFragment2.isRemoving() || zalretecEditorFragment2.isDetached()) {
            return;
         }

         zalretecEditorFragment2.setLoading(false);
         long now = LocalDataStore.getInstance2().now();
         zalretecEditorFragment2.zalretec = new BodyMeasurement();
         zalretecEditorFragment2.zalretec.date = LocalDataStore.getInstance2().now();
         zalretecEditorFragment2.zalretec.category = 2;
         // The argument is required here. Each body value is copied field by field from the input
         // into the new measurement.
         MeasurementInput measurementInput = (MeasurementInput)this.argument;
         zalretecEditorFragment2.zalretec.waist = measurementInput.waist;
         zalretecEditorFragment2.zalretec.neck = measurementInput.neck;
         zalretecEditorFragment2.zalretec.hip = measurementInput.hip;
         zalretecEditorFragment2.zalretec.weight = measurementInput.weight;
         zalretecEditorFragment2.zalretec.thigh = measurementInput.thigh;
         zalretecEditorFragment2.zalretec.biceps = measurementInput.biceps;
         zalretecEditorFragment2.zalretec.adipose = measurementInput.adipose;
         zalretecEditorFragment2.zalretec.diastolic = measurementInput.diastolic;
         zalretecEditorFragment2.zalretec.systolic = measurementInput.systolic;
         zalretecEditorFragment2.zalretec.heartRate = measurementInput.heartRate;
         zalretecEditorFragment2.zalretec.so2 = measurementInput.so2;
         zalretecEditorFragment2.zalretec.provider = "Mivatec";

         zalretecEditorFragment2.zalretec.providerDate = now;
         zalretecEditorFragment2.zalretec.gender = app.workout.UserProfile.readGender(zalretecEditorFragment2.activity.getApplicationContext());
         zalretecEditorFragment2.zalretec.height = app.workout.UserProfile.readHeight(zalretecEditorFragment2.activity.getApplicationContext());
         zalretecEditorFragment2.zalretec.age = app.workout.UserProfile.readAge(zalretecEditorFragment2.activity.getApplicationContext());
         // The local id is set to -1L, like the default measurement in the loader path.
         zalretecEditorFragment2.zalretec.localId = 0xFFFFFFFFFFFFFFFFL;
         zalretecEditorFragment2.zalretec.workoutVersion = now;
         zalretecEditorFragment2.zalretec.appVersionCode = AppUtils.getVersionCode(zalretecEditorFragment2.activity.getApplicationContext());
         zalretecEditorFragment2.zalretec.deleted = false;
         // finishMode is always 1 in this path, because the measurement is always new.
         zalretecEditorFragment2.finishMode = 1;
         // Redraws the editor from the measurement just assigned.
         zalretecEditorFragment2.refreshViews();
      }
   }
}
