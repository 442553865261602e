/*
 * Decides whether the installed workout with the given uuid is the last entry of its training plan
 * and posts the answer to the dispatcher in a ProgressUpdater. It first looks up the workout row
 * to learn its plan uuid and row id, then counts rows of the same plan with a larger row id.
 */
package app.task;

import app.billing2.AppRepository;
import app.log.CrashReporter;
import app.pager.TrainingPlan;

import app.tasks.ProgressUpdater;

import core.AppContext;
import core.AppContext2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.jalsarix.db.MatDbProvider;

import base.AlarmOwner;

public final class IsLastInPlanTask extends AlarmOwner {
   public final TrainingPlan source;
   public final AppRepository controller;
   public final long planRowId;
   public final String workoutUuid;
   public final int index;

   public IsLastInPlanTask(AppContext2 appContext2, AppContext app2, TrainingPlan trainingPlan, AppRepository repository, long planRowId, String workoutUuid, int index) {
      super(appContext2, app2);
      this.source = trainingPlan;
      this.controller = repository;
      this.planRowId = planRowId;
      this.workoutUuid = workoutUuid;
      this.index = index;
   }

   @Override
   public final void execute() {
      ContentResolver contentResolver = this.controller.appContext.getContentResolver();
      boolean isLast = false;
      // A missing resolver or a null or empty uuid leaves isLast false, which is still posted.
      if (contentResolver != null && this.workoutUuid != null && !this.workoutUuid.isEmpty()) {
         Uri goalInstalledUri = MatDbProvider.goalInstalledUri;
         String planUuid = null;
         long workoutRowId = -1L;
         Cursor cursor = contentResolver.query(goalInstalledUri, null, "uuid=?", new String[]{this.workoutUuid}, null);
         if (cursor != null) {
            if (cursor.getCount() > 0) {
               cursor.moveToFirst();
               // The plan uuid is read by fixed column position 13, while the row id is looked up
               // by column name.
               planUuid = cursor.getString(13);
               workoutRowId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
         }
         if (planUuid != null) {
            try {
               // counts the plan entries that come after this one
               cursor = contentResolver.query(MatDbProvider.goalInstalledUri, new String[]{"( SUM(CASE WHEN (_id> " + workoutRowId + " ) THEN 1 ELSE 0 END)) as count"}, "plan_uuid=?", new String[]{planUuid}, "_id asc");
               if (cursor != null) {
                  if (cursor.getCount() > 0) {
                     cursor.moveToFirst();
                     // Example: a plan with rows 10, 12 and 15 gives a count of 1 for row 12, so
                     // it is not last, and 0 for row 15, so it is last.
                     isLast = cursor.getInt(cursor.getColumnIndex("count")) <= 0;
                  }
                  cursor.close();
               }
            }
            catch (Exception e) {
               // A failing count query is reported and isLast stays false.
               CrashReporter.report(e);
            }
         }
      }
      AppContext app2 = (AppContext)this.dispatcher;
      ProgressUpdater progressUpdater = new ProgressUpdater(this, isLast, 8);
      app2.post(progressUpdater);
   }
}
