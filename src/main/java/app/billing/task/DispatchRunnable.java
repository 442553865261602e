/*
 * Runs one of many small deferred actions against the object it was built with: the kind code
 * picks a branch in run, and that branch casts the stored target to the type it expects and acts
 * on it. Nothing is computed at construction. Each branch reads its target's fields only when run
 * is called, so the outcome reflects state at that moment. Kind and target must agree, because a
 * mismatched pair fails with ClassCastException at run time. Kind 13 defers to a private helper
 * that loads an emoji font and reports the result or error to a callback under the state's lock.
 */
package app.billing.task;

import app.result.ResultSink;

import app.trace.TraceHelper;

import util.ProgressOwner;

import app.dispatch.BillingParams;
import app.dispatch2.GoalOwner;
import app.dispatch2.PreferencesQueue;
import app.dispatch2.TaggedDispatcher;
import app.textinput.StatsOwner;
import app.textinput.EndIconDelegate;
import app.workout.TripRecorder;
import app.workout.Workout;
import app.emoji.EmojiState;

import app.chart.InstallIdProvider;
import app.chart.SportType;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.lifecycle.J;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.jalsarix.db.MatDbProvider;
import com.mivatec.activity.MetronomeActivity;
import com.mivatec.activity.WorkoutDetailsIndoorActivity;
import com.mivatec.activity.WorkoutDetailsV2Activity;
import com.mivatec.fragments.zalretec.ZalretecEditorFragment;
import com.mivatec.services.DataCollectorService;
import com.mivatec.services.backup.ConstraintsSyncWorker;


import app.auth.AuthStatus;
import app.settings.SettingsDialog;

import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

import app.map.WorkoutMapFragment;
import app.async.WeightFunctions;
import androidx.core.content.ContextCompat;
import app.health.service.AppContextHelper;
import app.billing.ProductDetailsOptions;
import consent.ConsentRequestParams;
import consent.ConsentInformation;
import app.core.LaunchContext;
import app.core.AppSettings;
import app.core.StartupThread;
import editor.EditorHolder;
import app.billing2.AppRepository;
import app.billing.model.FormPart;
import app.billing.model.MatDbProviderUtils;
import app.billing.model.SharedStateHolder;
import app.task.DataResetTask;
import app.task.AsyncActionTask;
import app.task.DataLoadTask;
import app.task.SetPreferenceTask;
import app.oauth.ResultForwarder;
import app.tracking.TrackingController;
import app.tracking.DataCollectorActions;
import app.tracking.ByteArraySupplier;
import strings.ActionType;
import app.support.FeatureFlags;
import app.crashreport.Analytics;
import app.crash.DebuggerToast;
import androidx.emoji2.text.MetadataRepo;
import app.expand.ExpandCallback;
import app.expand.ExpandableView;
import app.toggle.StateToggle;
import app.billing3.BillingManager;
import app.sidesheet.SettlingTracker;
import app.drag.DragHelper;
import app.activity.PendingRunner;
import app.activity.ReportTask;
import app.workout.model.SportItem;
import state.StateLogger;
import app.typeface.TypefaceFactory;
import app.typeface.impl.TypefaceImpl;
import androidx.core.graphics.TypefaceCompatUtil;
import app.log.ProviderPreferences;
import app.log.CrashReporter;
import app.log.DateUtils;

import org.acra.ErrorReporter;

/**
 * Holds only an immutable target and kind, so one instance can be run repeatedly; each call
 * repeats its branch's side effects.
 */
public final class DispatchRunnable implements Runnable {
   /**
    * The object the selected branch casts and acts on; its required type depends entirely on kind,
    * and several branches unwrap a further payload or extra field from it.
    */
   public final Object target;
   /**
    * Selects the branch in run: 0 through 29 are separate actions, and any other value treats the
    * target as a ResultSink.
    */
   public final int kind;

   /**
    * Stores the pair without any check; a wrong target type only shows up when run casts it.
    */
   public DispatchRunnable(Object target, int kind) {
      super();
      this.kind = kind;
      this.target = target;
   }

   // the second argument is not stored; the delegate becomes the target
   public DispatchRunnable(Object delegate, Object extra, int kind) {
      super();
      this.kind = kind;
      this.target = delegate;
   }

   /**
    * Fetches the font, builds a typeface plus emoji metadata from the memory-mapped font file, and
    * hands the pair to the state's callback. Every failure after the first check, including a
    * non-zero result code, goes to handleError instead. cleanUp runs on both paths.
    */
   private final void loadEmojiFont() {
      EmojiState state = (EmojiState)this.target;
      Object lock = state.lock;
      // Checks the callback under the lock and returns early when it is null, so no fetch starts
      // for a load nobody will receive.
      synchronized(lock) {
         if (state.callback == null) {
            return;
         }
      }

      try {
         ProgressOwner font = state.fetchFont();
         int resultCode = font.resultCode;
         if (resultCode == 2) {
            // no retry is scheduled here, the lock is only taken and released
            synchronized(state.lock) {
            }
         }

         // Any non-zero code, 2 included, ends up here. The exception is caught below and passed
         // to handleError, so a code of 3 is reported as "fetchFonts result is not OK. (3)".
         if (resultCode != 0) {
            throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
         }

         FormPart metadata;
         try {
            int traceState = TraceHelper.state;
            // This outer trace section spans the whole typeface build and is closed by the finally
            // further down, even when an inner step throws.
            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
            Context context = state.context;
            ProgressOwner[] fonts = new ProgressOwner[]{font};
            TypefaceImpl impl = TypefaceFactory.impl;
            Trace.beginSection(FeatureFlags.traceName("TypefaceCompat.createFromFontInfo"));
            Typeface typeface;
            try {
               // The inner section is ended in its own finally so the trace sections stay balanced
               // when typeface creation throws.
               typeface = TypefaceFactory.impl.createFromFontInfo(context, fonts, 0);
            } finally {
               Trace.endSection();
            }

            // Maps the font file at the fetched uri into memory. The metadata repo parses this
            // buffer, so both the buffer and the typeface must exist before continuing.
            MappedByteBuffer buffer = (MappedByteBuffer) TypefaceCompatUtil.mmap(state.context, null, font.uri);
            if (buffer == null || typeface == null) {
               throw new RuntimeException("Unable to open file.");
            }

            try {
               Trace.beginSection("EmojiCompat.MetadataRepo.create");
               // Pairs the typeface with metadata parsed from the mapped buffer; this pair is what
               // the callback receives on success.
               metadata = new FormPart(typeface, MetadataRepo.create(typeface, buffer));
            } finally {
               Trace.endSection();
            }
         } finally {
            Trace.endSection();
         }

         // Reads the callback again under the lock rather than reusing the first check, so
         // delivery only goes to a callback that is still set at this point.
         synchronized(state.lock) {
            WeightFunctions callback = state.callback;
            if (callback != null) {
               callback.onEvent(metadata);
            }
         }

         state.cleanUp();
      } catch (Throwable error) {
         synchronized(state.lock) {
            WeightFunctions callback = state.callback;
            if (callback != null) {
               callback.handleError(error);
            }
         }

         state.cleanUp();
      }
   }

   @Override
   public final void run() {
      // Each case casts target to its own type and returns; no case falls through into another.
      switch (this.kind) {
         case 0: {
            // Answers a foreground query over a raw binder. The parcel holds the interface token
            // followed by 1 or 0 for the foreground flag, and it is sent as transaction code 1
            // with FLAG_ONEWAY, so no reply parcel is passed.
            BinderHandleE handle = (BinderHandleE)this.target;
            try {
               int inForeground = WeightFunctions.isInForeground() ? 1 : 0;
               Parcel parcel = Parcel.obtain();
               try {
                  parcel.writeInterfaceToken("androidx.health.platform.client.impl.sdkservice.IGetIsInForegroundCallback");
                  parcel.writeInt(inForeground);
                  handle.binder.transact(1, parcel, null, 1);
               } finally {
                  // Recycled in finally so the parcel goes back to the pool even when transact
                  // throws.
                  parcel.recycle();
               }
            } catch (RemoteException e) {
               Log.e("d", "HealthDataSdkService#getIsInForeground failed: " + e.getMessage());
            }

            return;
         }
         case 1: {
            // Unpacks a three-slot holder: first is the callback, second the expandable view and
            // third the view. The callback is told the expansion changed with true, and a null
            // first slot makes this a no-op.
            AppContextHelper holder = (AppContextHelper)this.target;
            ExpandCallback callback = (ExpandCallback)holder.first;
            if (callback != null) {
               callback.onExpandChanged((ExpandableView)holder.second, (View)holder.third, true);
            }

            return;
         }
         case 2:
            ((StateToggle)this.target).apply(false);
            return;
         case 3: {
            // Refreshes billing state. If a saved product id exists and its saved type is inapp or
            // subs, a details query for that single id is built with onDetails as its handler.
            BillingManager manager = (BillingManager)this.target;
            app.context.AppContext onDetails = new app.context.AppContext(manager, 9);
            ArrayList list = new ArrayList();
            ProviderPreferences preferences = (ProviderPreferences)manager.preferences;
            // Both keys default to empty, so with nothing stored the details query is skipped.
            String productId = preferences.getString("bilpdi1", "");
            String productType = preferences.getString("bilpdt1", "");
            if (productId != null && !productId.isEmpty() && (productType.equals("inapp") || productType.equals("subs"))) {
               list.add(productId);
               BillingTask query = new BillingTask(manager, list, onDetails, 2);
               // The query runs now only while the manager reports a connection; otherwise it is
               // passed to startConnection.
               if (manager.connected) {
                  query.run();
               } else {
                  manager.startConnection(query);
               }
            }

            // Reached on every path, so purchases are queried even when no product id is stored or
            // its type is neither inapp nor subs.
            manager.queryPurchases(new BillingParams(manager, 8));
            return;
         }
         case 4: {
            // Shows the soft keyboard for the target view, using the view's own context to get the
            // input method service; flags 0 requests no special show behaviour.
            View view = (View)this.target;
            InputMethodManager inputManager = (InputMethodManager)view.getContext().getSystemService("input_method");
            inputManager.showSoftInput(view, 0);
            return;
         }
         case 5: {
            // One settle step for a side sheet. The posted flag is cleared first. While the drag
            // helper still reports settling, another step is requested for the same target state.
            // Otherwise, if the sheet is still in state 2, it is moved to the target state.
            SettlingTracker tracker = (SettlingTracker)this.target;
            tracker.runnablePosted = false;
            SideSheetBehavior behavior = (SideSheetBehavior)tracker.behavior;
            DragHelper dragHelper = tracker.dragHelper;
            if (dragHelper != null && dragHelper.continueSettling()) {
               tracker.continueSettling(tracker.targetState);
            } else if (behavior.getState() == 2) {
               behavior.setState(tracker.targetState);
            }

            return;
         }
         case 6: {
            // Persists the queue as one string with each item followed by the separator. For
            // example, items a and b with separator "," are stored as "a,b," under the queue name,
            // and an empty queue stores an empty string.
            PreferencesQueue queue = (PreferencesQueue)this.target;
            // Locks the deque itself so the iteration cannot interleave with other code that
            // synchronizes on the same deque.
            synchronized((ArrayDeque)queue.items) {
               SharedPreferences.Editor editor = ((SharedPreferences)queue.preferences).edit();
               String key = (String)queue.queueName;
               StringBuilder builder = new StringBuilder();
               for (String item : (ArrayDeque<String>)queue.items) {
                  builder.append(item);
                  builder.append((String)queue.separator);
               }

               // commit writes synchronously and blocks until the preference file is saved, while
               // the deque lock is still held.
               editor.putString(key, builder.toString()).commit();
            }

            return;
         }
         case 7: {
            // Timeout path for an intent still being processed: it logs the intent's action and
            // resolves the task source with null. trySetResult leaves an already completed task
            // unchanged, so a late normal finish and this timeout do not clash.
            GoalOwner request = (GoalOwner)this.target;
            Log.w("FirebaseMessaging", "Service took too long to process intent: " + request.intent.getAction() + " Releasing WakeLock.");
            request.taskSource.trySetResult(null);
            return;
         }
         case 8: {
            // Acts only once the map exists: it sets routeReady, then calls fitWhenReady(true) and
            // animateHeader(false). Without a map nothing changes, and routeReady keeps its old
            // value.
            WorkoutMapFragment fragment = (WorkoutMapFragment)this.target;
            if (fragment.googleMap != null) {
               fragment.routeReady = true;
               fragment.fitWhenReady(true);
               fragment.animateHeader(false);
            }

            return;
         }
         case 9:
            ((EndIconDelegate)this.target).updateIcon(true);
            return;
         case 10: {
            // Reads the popup visibility once, uses it to update the icon and then caches it, so
            // the icon and popupShowing always agree after this runs.
            StatsOwner owner = (StatsOwner)this.target;
            boolean popupShowing = owner.autoCompleteView.isPopupShowing();
            owner.updateIcon(popupShowing);
            owner.popupShowing = popupShowing;
            return;
         }
         case 11:
            ((TextInputLayout)this.target).requestLayout();
            return;
         case 12: {
            // Expects a thread without a looper. Looper.prepare gives it a message queue so the
            // toast can be shown, and Looper.loop then blocks this thread processing messages
            // until the looper is quit. On a thread that already has a looper, prepare throws.
            DebuggerToast toast = (DebuggerToast)this.target;
            Looper.prepare();
            Context context = toast.context;
            try {
               Toast.makeText(context, "Warning: Acra may behave differently with a debugger attached", Toast.LENGTH_LONG).show();
            } catch (RuntimeException e) {
               ErrorReporter reporter = Analytics.errorReporter;
               FeatureFlags.logWarning("Could not send crash Toast", e);
            }

            Looper.loop();
            return;
         }
         case 13:
            this.loadEmojiFont();
            return;
         case 14:
            ((MetronomeActivity)this.target).beatsEditText.setEnabled(true);
            return;
         case 15: {
            // Links the tab strip to the view pager, then sets each tab's icon from the adapter's
            // tabIds at the same index. Only the selected tab's drawable has its color filter
            // cleared. The activity is then added as tab selection listener, and nothing happens
            // when the tab layout is null.
            WorkoutDetailsIndoorActivity activity = (WorkoutDetailsIndoorActivity)this.target;
            TabLayout tabLayout = activity.tabLayout;
            if (tabLayout != null) {
               tabLayout.setupWithViewPager(activity.viewPager);
               for (int i = 0; i < activity.tabLayout.getTabCount(); ++i) {
                  if (activity.tabLayout.getSelectedTabPosition() == i) {
                     // tabIds must cover every tab index; an array shorter than getTabCount throws
                     // ArrayIndexOutOfBoundsException.
                     Drawable drawable = ContextCompat.getDrawable(activity, activity.pagerAdapter.tabIds[i]);
                     if (drawable != null) {
                        drawable.clearColorFilter();
                        TabLayout.Tab tab = activity.tabLayout.getTabAt(i);
                        if (tab != null) {
                           tab.setIcon(drawable);
                        }
                     }
                  } else {
                     Drawable drawable = ContextCompat.getDrawable(activity, activity.pagerAdapter.tabIds[i]);
                     if (drawable != null) {
                        TabLayout.Tab tab = activity.tabLayout.getTabAt(i);
                        if (tab != null) {
                           tab.setIcon(drawable);
                        }
                     }
                  }
               }

               // The cast requires the activity to implement OnTabSelectedListener; otherwise it
               // throws ClassCastException.
               activity.tabLayout.addOnTabSelectedListener((TabLayout.OnTabSelectedListener) activity);
            }

            return;
         }
         case 16: {
            // The same tab and icon setup as kind 15, applied to the other workout details
            // activity.
            WorkoutDetailsV2Activity activity = (WorkoutDetailsV2Activity)this.target;
            TabLayout tabLayout = activity.tabLayout;
            if (tabLayout != null) {
               tabLayout.setupWithViewPager(activity.viewPager);
               for (int i = 0; i < activity.tabLayout.getTabCount(); ++i) {
                  if (activity.tabLayout.getSelectedTabPosition() == i) {
                     Drawable drawable = ContextCompat.getDrawable(activity, activity.pagerAdapter.tabIds[i]);
                     if (drawable != null) {
                        drawable.clearColorFilter();
                        TabLayout.Tab tab = activity.tabLayout.getTabAt(i);
                        if (tab != null) {
                           tab.setIcon(drawable);
                        }
                     }
                  } else {
                     Drawable drawable = ContextCompat.getDrawable(activity, activity.pagerAdapter.tabIds[i]);
                     if (drawable != null) {
                        TabLayout.Tab tab = activity.tabLayout.getTabAt(i);
                        if (tab != null) {
                           tab.setIcon(drawable);
                        }
                     }
                  }
               }

               activity.tabLayout.addOnTabSelectedListener((TabLayout.OnTabSelectedListener) activity);
            }

            return;
         }
         case 17: {
            // When field b reads zero, c is set and ON_PAUSE is sent to the registry. With both a
            // and b at zero, the registry receives ON_PAUSE and then ON_STOP, and d is set.
            J owner = (J)this.target;
            int counter = owner.b;
            LifecycleRegistry registry = owner.f;
            if (counter == 0) {
               owner.c = true;
               registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            }

            // c may already be true from an earlier run, so ON_STOP can be sent here even when b
            // is non-zero now.
            if (owner.a == 0 && owner.c) {
               registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
               owner.d = true;
            }

            return;
         }
         case 18: {
            // Builds consent request reasons. 3 is appended when any of the four settings flags is
            // false, the list is copied into an int array, and a consent info update is requested.
            // The list is the launch's own, so a second run with a flag still false appends 3
            // again.
            LaunchContext launch = ((AppSettings)((StartupThread)this.target).owner).launchContext;
            if (launch != null) {
               AppSettings settings = launch.settings;
               boolean firstGranted = settings.ready;
               ArrayList reasons = launch.reasons;
               if (!firstGranted || !settings.running || !settings.visible || !settings.loaded) {
                  reasons.add(Integer.valueOf(3));
               }

               // Copies by unboxing each entry. For example, reasons [1] plus one false flag gives
               // codes {1, 3}.
               int[] codes = new int[reasons.size()];
               for (int i = 0; i < reasons.size(); ++i) {
                  codes[i] = (Integer)reasons.get(i);
               }

               ProductDetailsOptions options = new ProductDetailsOptions();
               options.requestFlag = false;
               ConsentRequestParams params = new ConsentRequestParams(options);
               Activity activity = launch.activity;
               ConsentInformation consentInformation = zza.zza(activity).zzb();
               EditorHolder callback = launch.callback;
               // The success listener wraps the consent information, codes and callback under kind
               // 14. The failure listener pairs the callback with the same codes.
               consentInformation.requestConsentInfoUpdate(activity, params,
                       new AppContextHelper(consentInformation, codes, callback, 14),
                       new SharedStateHolder(callback, codes));
            }

            return;
         }
         case 19: {
            // Runs the stored runnable at most once: it is cleared only after running, so a second
            // run does nothing, but a runnable that throws stays pending.
            PendingRunner runner = (PendingRunner)this.target;
            Runnable pending = runner.pending;
            if (pending != null) {
               pending.run();
               runner.pending = null;
            }

            return;
         }
         case 20:
            ReportTask.execute((ReportTask)this.target);
            return;
         case 21:
            ((com.google.android.material.timepicker.e_2)this.target).m();
            return;
         case 22: {
            // Does not act directly. It wraps the status in a holder with kind 19 and posts it
            // through the dialog.
            AuthStatus status = (AuthStatus)this.target;
            EditorHolder task = new EditorHolder(status, 19);
            ((SettingsDialog)status.dialog).post(task);
            return;
         }
         case 23: {
            // The payload is optional; a null dispatcher makes this a no-op.
            TaggedDispatcher dispatcher = (TaggedDispatcher)((DataResetTask)this.target).payload;
            if (dispatcher != null) {
               dispatcher.dispatch();
            }

            return;
         }
         case 24: {
            // Turns loading off and finishes the host activity, but only while the fragment is
            // added, resumed, not being removed and not detached. A result arriving outside that
            // window is dropped.
            ResultForwarder forwarder = (ResultForwarder)((DataResetTask)this.target).payload;
            if (forwarder != null) {
               ZalretecEditorFragment fragment = (ZalretecEditorFragment)forwarder.target;
               if (fragment.isAdded() && fragment.isResumed() && !fragment.isRemoving() && !fragment.isDetached()) {
                  fragment.setLoading(false);
                  Activity activity = fragment.getActivity();
                  if (activity != null) {
                     activity.finish();
                  }
               }
            }

            return;
         }
         case 25: {
            // Starts a recording session for the request's sport and type; a null request does
            // nothing. Order matters: listener state, countdown, new recorder and trip, goal
            // fields, elevation step, then insert and save under the recorder lock, then the dao's
            // current trip, and finally countdown or recording plus a status update.
            ByteArraySupplier request = (ByteArraySupplier)((AsyncActionTask)this.target).extra;
            if (request != null) {
               DataCollectorService service = (DataCollectorService)request.service;
               int sport = request.sport;
               int type = request.type;
               // workoutState is 1 only for controller modes 11 and 9, and 0 for every other mode.
               if (service.trackingController.getMode() != 11 && service.trackingController.getMode() != 9) {
                  service.sportListener.workoutState = 0;
               } else {
                  service.sportListener.workoutState = 1;
               }

               // countdown before recording starts, picked from the preference index
               service.countdown.set(0);
               // Because the countdown is reset to 0 first, a missing, unparsable or out-of-range
               // entry means recording starts at once. The stored index, default 2, picks a string
               // entry, so an entry "5" gives a 5 countdown.
               try {
                  int index = service.preferences.getInt(service.context.getResources().getString(2131952959), 2);
                  String[] values = service.getResources().getStringArray(2130903070);
                  if (index < values.length) {
                     service.countdown.set(Integer.parseInt(values[index]));
                  }
               } catch (Exception e) {
                  CrashReporter.report(e);
                  e.printStackTrace();
               }

               String installId = InstallIdProvider.getInstance(service.context).getInstallId();
               // A fresh recorder replaces any previous one on every start, and its trip is
               // configured below before it is inserted.
               service.tripRecorder = new TripRecorder(TripRecorder.buildParameters(service.context.getApplicationContext()), installId, service.recorderSettings);
               double factor = SportType.fromId(sport).baseSpeed;
               Workout trip = service.tripRecorder.getTrip();
               trip.sport = sport;
               trip.type = type;
               trip.hasRtTimeoutException = true;
               trip.hasAutoPause = service.autoPauseEnabled;
               // In mode 11, goal fields are copied only when the provider is null or has no goal
               // flag, with empty strings when it is null. Otherwise a data load task starts and
               // no goal fields are set. Other modes always copy goal type, uuid and data.
               if (service.trackingController.getMode() == 11) {
                  TrackingController controller = service.trackingController;
                  SportItem goal = controller.provider;
                  if (goal != null ? !goal.hasGoal : true) {
                     trip.goalType = ActionType.toGoalType(controller.getMode());
                     TrackingController goalController = service.trackingController;
                     SportItem currentGoal = goalController.provider;
                     trip.goalUuid = currentGoal != null ? currentGoal.json : "";
                     trip.goalData = currentGoal != null ? currentGoal.rawJson : "";
                     trip.goalDescription = currentGoal != null ? currentGoal.getDisplayName(goalController.context) : "";
                     SportItem sportGoal = service.trackingController.provider;
                     int goalSport;
                     if (sportGoal != null) {
                        goalSport = sportGoal.sportNumber;
                     } else {
                        goalSport = 0;
                     }

                     // Overwrites the sport taken from the request with the provider's sport
                     // number, or 0 when there is no provider.
                     trip.sport = goalSport;
                     double goalFactor = SportType.fromId(goalSport).baseSpeed;
                  } else {
                     new DataLoadTask(core.AppContext2.getInstance(), core.AppContext.getInstance(), null, AppRepository.getInstance(service.context), -1L, 2).start();
                  }
               } else {
                  trip.goalType = ActionType.toGoalType(service.trackingController.getMode());
                  SportItem goal = service.trackingController.provider;
                  trip.goalUuid = goal != null ? goal.json : "";
                  trip.goalData = goal != null ? goal.rawJson : "";
               }

               try {
                  // The same index-into-array pattern as the countdown, with default index 5. An
                  // out-of-range index leaves elevationStep unchanged.
                  int index = service.preferences.getInt(service.context.getResources().getString(2131952914), 5);
                  String[] thresholds = service.getResources().getStringArray(2130903061);
                  if (index < thresholds.length) {
                     trip.elevationStep = Integer.parseInt(thresholds[index]);
                  }
               } catch (Exception e) {
                  CrashReporter.report(e);
                  Log.e("DataCollectorService", "sendStartRecording(): setElevationThreshold:", e);
               }

               TripRecorder recorder = service.tripRecorder;
               // Holding the recorder's monitor keeps the insert, the row id assignment, the
               // offset and the save together for other code that locks the same recorder.
               synchronized(recorder) {
                  AppRepository store = recorder.store;
                  if (store != null) {
                     Workout current = recorder.trip;
                     MatDbProviderUtils database = store.database;
                     ContentValues values = MatDbProviderUtils.toWorkoutValuesWithOptions(current, true);
                     Uri uri = ContentUris.appendId(MatDbProvider.recordingUri.buildUpon(), 0L).build();
                     // The row id is parsed from the last path segment of the uri returned by
                     // insert, so the provider must return a uri ending in a numeric id.
                     long rowId = Long.parseLong(((ContentResolver)database.resolver).insert(uri, values).getLastPathSegment());
                     recorder.trip.rowId = rowId;
                  }

                  // Stored in seconds: the value is divided by 1000, so 3600000 becomes 3600.
                  int offset = (int)(DateUtils.getTimeZoneOffset() / 1000L);
                  Workout current = recorder.trip;
                  current.timeZoneOffset = offset;
                  current.hasTimeZoneOffset = true;
                  recorder.saveTrip();
                  // Reset after saving, so the new trip starts with a pending count of zero.
                  recorder.pendingCount = 0;
               }

               service.runOnWorker(new DataCollectorActions(service, 10));
               TripRecorder currentRecorder = service.tripRecorder;
               // Points the dao at the new trip's row id. Failures there are only reported, and -1
               // is used when there is no recorder.
               if (currentRecorder != null) {
                  try {
                     service.trackDao.setCurrentTrip(currentRecorder.getTrip().rowId);
                  } catch (Exception e) {
                     CrashReporter.report(e);
                  }
               } else {
                  service.trackDao.setCurrentTrip(-1L);
               }

               // A positive countdown puts the service into state 3 and starts the timer instead
               // of recording. With 0, recording starts immediately.
               if (service.countdown.get() > 0) {
                  service.setState(3);
                  service.countdownTimer.start();
               } else {
                  service.startRecording();
               }

               // The notifier is updated on both paths, so it reflects the countdown or recording
               // state just entered.
               int status = service.getStatus();
               service.statusNotifier.update(status);
            }

            return;
         }
         case 26: {
            // The same guarded completion as kind 24, plus a sync job enqueued before the activity
            // is finished.
            ResultForwarder forwarder = (ResultForwarder)((DataResetTask)this.target).payload;
            if (forwarder != null) {
               ZalretecEditorFragment fragment = (ZalretecEditorFragment)forwarder.target;
               if (fragment.isAdded() && fragment.isResumed() && !fragment.isRemoving() && !fragment.isDetached()) {
                  fragment.setLoading(false);
                  Context context = fragment.getContext();
                  if (context != null) {
                     // Passes the application context rather than the fragment's, since the
                     // fragment's activity is finished right after.
                     ConstraintsSyncWorker.enqueue(context.getApplicationContext(), true, new String[]{"zalretec"});
                  }

                  Activity activity = fragment.getActivity();
                  if (activity != null) {
                     activity.finish();
                  }
               }
            }

            return;
         }
         case 27: {
            // Asks the optional listener stored in the task's extra to log its state; null does
            // nothing.
            StateLogger listener = (StateLogger)((DataLoadTask)this.target).extra;
            if (listener != null) {
               listener.logState();
            }

            return;
         }
         case 28:
            // nothing to run for this target
            return;
         case 29:
            // a future's cancellation listener: cancels the coroutine job that settles it
            ((Job)this.target).cancel((CancellationException)null);
            return;
         // Covers every kind outside 0 to 29 and completes the sink with null. Unlike most
         // branches, it tolerates a null target.
         default: {
            ResultSink sink = (ResultSink)this.target;
            if (sink != null) {
               sink.complete(null);
            }

            return;
         }
      }
   }
}
