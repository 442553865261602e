/*
 * Saves a workout and brings its equipment links in line with a map of equipment uuids to flags,
 * then restarts the repository session and posts the workout back through the dispatcher. The
 * workout is updated when it has a row id and created otherwise; only a successful save with a
 * uuid and a map triggers the link sync. The repository's current workout is replaced before
 * anything else, and the session steps run even when nothing was saved.
 */
package app.task;

import app.billing2.AppRepository;
import app.billing.model.MatDbProviderUtils;
import app.chart.InstallIdProvider;
import app.log.CrashReporter;
import app.workout.Workout;

import app.chart.ResultCallback;

import core.AppContext;
import core.AppContext2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import com.jalsarix.db.MatDbProvider;

import base.AlarmOwner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import tasks.DeferredResult;

public final class WorkoutEquipmentTask extends AlarmOwner {
   public final ResultCallback helper;
   public final AppRepository controller;
   public final Workout workout;
   public final HashMap equipmentFlags;

   public WorkoutEquipmentTask(AppContext2 appContext2, AppContext app2, AppRepository repository, Workout workout, HashMap hashMap, ResultCallback resultListener) {
      super(appContext2, app2);
      this.helper = resultListener;
      this.controller = repository;
      this.workout = workout;
      this.equipmentFlags = hashMap;
   }

   @Override
   public final void execute() {
      int n;
      AppRepository repository = this.controller;
      Workout w = this.workout;
      HashMap equipmentUsed = this.equipmentFlags;
      // Set even when w is null, so the later updateWorkout and startSession calls work on this
      // value.
      repository.currentWorkout = w;
      if (repository.appContext != null && w != null) {
         // Stays -1 when the package lookup fails; the value is passed to createWorkout.
         n = -1;
         try {
            PackageManager pm = repository.appContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(repository.appContext.getPackageName(), 0);
            n = pi.versionCode;
         }
         catch (PackageManager.NameNotFoundException nnfE) {
            CrashReporter.report(nnfE);
            Log.e("d", nnfE.toString());
         }
         MatDbProviderUtils provider = new MatDbProviderUtils(repository.appContext);
         boolean saved = false;
         // an existing row id means the workout is updated, otherwise it is created
         if (w.rowId >= 0) {
            // An update counts as saved only when it changed at least one row.
            saved = provider.updateWorkout(w) > 0;
         } else {
            InstallIdProvider installIdProvider = InstallIdProvider.getInstance(repository.appContext);
            saved = provider.createWorkout(w, installIdProvider.getInstallId(), n);
         }
         if (saved && equipmentUsed != null && w.uuid != null) {
            ContentResolver resolver;
            ArrayList<String> currentequipmentUuids;
            Cursor cursor;
            currentequipmentUuids = new ArrayList();
            resolver = repository.appContext.getContentResolver();
            // Collects the equipment uuids already linked to this workout, read from column 2 of
            // each row.
            cursor = resolver.query(MatDbProvider.equipmentWorkoutUri, null, "uuid_workout=?", new String[]{w.uuid}, null);
            if (cursor != null) {
               while (cursor.moveToNext()) {
                  Integer idx2 = 2;
                  currentequipmentUuids.add(cursor.getString(idx2.intValue()));
               }
               cursor.close();
            }
            // Example: existing links A and B with flags A true, B false, C true keep A, delete B
            // and insert C; uuids linked but absent from the map are left alone.
            for (String equipmentUuid : (Set<String>)equipmentUsed.keySet()) {
               Boolean boolean_ = (Boolean)equipmentUsed.get(equipmentUuid);
               if (currentequipmentUuids.contains(equipmentUuid)) {
                  if (boolean_ != null && boolean_) continue;
                  resolver.delete(MatDbProvider.equipmentWorkoutUri, "uuid_workout=? AND uuid_equipment =?", new String[]{w.uuid, equipmentUuid});
                  continue;
               }
               // A missing or false flag for an unlinked uuid needs no change.
               if (boolean_ == null || !boolean_) continue;
               ContentValues cv = new ContentValues();
               cv.put("uuid_workout", w.uuid);
               cv.put("uuid_equipment", equipmentUuid);
               resolver.insert(MatDbProvider.equipmentWorkoutUri, cv);
            }
         }
      }
      // Runs whether or not the save succeeded, then the session is started for the current
      // workout.
      this.controller.updateWorkout(this.controller.currentWorkout, true);
      repository = this.controller;
      w = repository.currentWorkout;
      repository.startSession();
      AppContext app2 = (AppContext)this.dispatcher;
      DeferredResult result = new DeferredResult(this, w, 27, false);
      app2.post(result);
   }
}
