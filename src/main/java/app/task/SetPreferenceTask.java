/*
 * Stores a boolean preference for the repository, then notifies the main thread with a
 * ProgressUpdater carrying the new value and posts completion code 28 to the dispatcher.
 */
package app.task;

import app.billing2.AppRepository;
import app.billing.task.DispatchRunnable;

import app.tasks.ProgressUpdater;

import core.AppContext;
import core.AppContext2;

import android.content.SharedPreferences;

import base.AlarmOwner;

public final class SetPreferenceTask extends AlarmOwner {
   public final AppRepository controller;
   public final boolean enabled;

   public SetPreferenceTask(AppContext2 appContext2, AppContext app2, AppRepository repository, boolean bl) {
      super(appContext2, app2);
      this.controller = repository;
      this.enabled = bl;
   }

   @Override
   public final void execute() {
      AppRepository controller = this.controller;
      SharedPreferences.Editor editor = controller.prefs.edit();
      editor.putBoolean(controller.appContext.getString(2131952993), this.enabled);
      // apply updates the in-memory preferences at once and writes to disk asynchronously, so the
      // value is visible to reads before the disk write finishes.
      editor.apply();
      controller.postToMain(new ProgressUpdater(controller, this.enabled, 3));
      AppContext app2 = (AppContext)this.dispatcher;
      DispatchRunnable runnable = new DispatchRunnable(this, 28);
      app2.post(runnable);
   }
}
