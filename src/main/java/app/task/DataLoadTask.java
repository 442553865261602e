/*
 * Runs one of three background loads selected by mode and hands the result to the dispatcher as a
 * posted runnable. Mode 0 loads a workout by row id together with its track points and segments;
 * mode 1 reads one body measurement row; any other mode applies a goal by id to the repository's
 * session state. The meaning of target depends on mode, so the caller must pass the matching
 * object or the cast in execute fails.
 */
package app.task;

import app.billing2.AppRepository;
import app.billing2.LiveEventObserver;
import app.billing.model.MatDbProviderUtils;
import app.dispatch.ActionRunnable;
import app.health.service.AppContextHelper;
import app.billing.task.DispatchRunnable;
import app.log.CrashReporter;
import app.workout.RowIterator;
import app.workout.TrackPoint;
import app.workout.Workout;
import app.workout.WorkoutSegment;

import loader.WorkoutLoadResult;

import app.workout.model.IntervalState;
import app.workout.model.SportItem;

import core.AppContext;
import core.AppContext2;

import android.database.Cursor;
import android.util.Log;

import base.AlarmOwner;

import java.util.ArrayList;

public final class DataLoadTask extends AlarmOwner {
   /**
    * Selects the branch in execute: 0, 1, or anything else for the default branch.
    */
   public final int mode;
   public final Object extra;
   public final Object target;
   /**
    * Used as the workout id in mode 0, the measurement id in mode 1 and the goal id otherwise.
    */
   public final long rowId;

   public DataLoadTask(AppContext2 appContext2, AppContext app2, Object object, Object object2, long n, int n2) {
      super(appContext2, app2);
      this.mode = n2;
      this.extra = object;
      this.target = object2;
      this.rowId = n;
   }

   @Override
   public final void execute() {
      AppContext app2;
      switch (this.mode) {
         default: {
            AppRepository repository = (AppRepository)this.target;
            SportItem sportItem = repository.database.getSport(this.rowId);
            // The session state is rebuilt from the loaded sport and the workout currently held by
            // the repository, then a copy is taken for posting.
            repository.sessionStore.updateState(sportItem, repository.currentWorkout);
            IntervalState state = repository.sessionStore.copyState();
            // A failure to persist the goal id is reported and logged but does not stop the state
            // from being posted.
            try {
               repository.sensorHelper.writeSetting(this.rowId, "GOALID");
            }
            catch (Exception e) {
               CrashReporter.report(e);
               Log.e("d", "setGoalByIdSync:", (Throwable)e);
            }
            repository.stateData.postValue(state);
            AppContext app3 = (AppContext)this.dispatcher;
            DispatchRunnable runnable = new DispatchRunnable(this, 27);
            app3.post(runnable);
            break;
         }
         case 1: {
            MatDbProviderUtils provider = (MatDbProviderUtils)((AppContextHelper)this.target).provider;
            long id = this.rowId;
            Object measurement = null;
            // A negative id skips the query, so a null measurement is posted.
            if (id >= 0) {
               Cursor cursor = null;
               try {
                  cursor = provider.queryBodymeasures("Select * FROM zalretec WHERE _id=?", new String[]{Long.toString(id)});
                  // Only the first matching row is read.
                  if (cursor != null && cursor.moveToNext()) {
                     measurement = MatDbProviderUtils.readZalretec(cursor);
                  }
               }
               finally {
                  // Closed in finally so the cursor is released even if reading the row throws.
                  if (cursor != null) {
                     cursor.close();
                  }
               }
            }
            app2 = (AppContext)this.dispatcher;
            ActionRunnable action = new ActionRunnable(27, this, measurement);
            app2.post(action);
            break;
         }
         case 0: {
            LiveEventObserver observer = (LiveEventObserver)this.target;
            Workout w = ((MatDbProviderUtils)observer.provider).loadWorkoutById(this.rowId);
            ArrayList arrayList = new ArrayList();
            MatDbProviderUtils provider = (MatDbProviderUtils)observer.provider;
            // type 0 iterates the track points of the workout
            RowIterator it = new RowIterator(provider, 0L, this.rowId, 0);
            while (it.hasNext()) {
               arrayList.add((TrackPoint)it.next());
            }
            // Each iterator holds a cursor that is closed once all its rows have been collected.
            it.closeCursor();
            ArrayList segments = new ArrayList();
            MatDbProviderUtils segmentProvider = (MatDbProviderUtils)observer.provider;
            // type 1 iterates the segments of the workout
            RowIterator segmentRowIterator = new RowIterator(segmentProvider, 0L, this.rowId, 1);
            while (segmentRowIterator.hasNext()) {
               segments.add((WorkoutSegment)segmentRowIterator.next());
            }
            segmentRowIterator.closeCursor();
            app2 = (AppContext)this.dispatcher;
            WorkoutLoadResult workoutLoadResult = new WorkoutLoadResult(this, w, arrayList, segments, 3);
            app2.post(workoutLoadResult);
            break;
         }
      }
   }
}
