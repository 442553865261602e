/*
 * Performs body measurement write operations in the background, chosen by mode, and posts a
 * completion runnable to the dispatcher afterwards. Mode 0 marks one measurement as deleted, mode
 * 1 saves one, and any other mode soft-deletes every measurement row and removes the stored weight
 * and body fat import and export files.
 */
package app.task;

import app.billing.model.MatDbProviderUtils;
import app.health.service.AppContextHelper;
import app.billing.task.DispatchRunnable;
import app.log.LocalDataStore;
import app.workout.BodyMeasurement;

import health.ContextHolder;

import core.AppContext;
import core.AppContext2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.jalsarix.db.MatDbProvider;

import base.AlarmOwner;

import java.io.File;

public final class DataResetTask extends AlarmOwner {
   public final int mode;
   public final Object payload;
   public final AppContextHelper holder;
   public final Object item;

   public DataResetTask(AppContext2 appContext2, AppContext app2, Object object, AppContextHelper appContextHelper, Object object2, int n) {
      super(appContext2, app2);
      this.mode = n;
      this.payload = object;
      this.holder = appContextHelper;
      this.item = object2;
   }

   @Override
   public final void execute() {
      MatDbProviderUtils provider;
      AppContext app2;
      switch (this.mode) {
         default: {
            provider = (MatDbProviderUtils)this.holder.provider;
            ContentValues values = new ContentValues();
            // Rows are soft-deleted: flagged as deleted, stamped with the current version time and
            // marked as not in sync, rather than removed.
            values.put((String)"deleted", (Integer)1);
            values.put((String)"version", (Long)LocalDataStore.getInstance2().now());
            values.put((String)"insync", (Integer)0);
            ContentResolver resolver = (ContentResolver)provider.second;
            Uri uri = MatDbProvider.zalretecUri;
            // Null selection and arguments make the update apply to every row under this uri.
            resolver.update(uri, values, null, null);
            ContextHolder holder = (ContextHolder)this.item;
            // With a null item the database rows are still flagged but no files are removed.
            if (holder != null) {
               File filesDir = ((Context)holder.context).getFilesDir();
               File weightImport = new File(filesDir, "hc_weight_import.json");
               File weightExport = new File(filesDir, "hc_weight_export.json");
               // The result of delete is not checked, so a failed delete is not reported.
               if (weightImport.exists()) {
                  weightImport.delete();
               }
               if (weightExport.exists()) {
                  weightExport.delete();
               }
               // The files directory is fetched again; both pairs of files live in the same
               // directory.
               filesDir = ((Context)holder.context).getFilesDir();
               File bodyFatImport = new File(filesDir, "hc_body_fat_import.json");
               File bodyFatExport = new File(filesDir, "hc_body_fat_export.json");
               if (bodyFatImport.exists()) {
                  bodyFatImport.delete();
               }
               if (bodyFatExport.exists()) {
                  bodyFatExport.delete();
               }
            }
            app2 = (AppContext)this.dispatcher;
            app2.post(new DispatchRunnable(this, 23));
            break;
         }
         case 1: {
            provider = (MatDbProviderUtils)this.holder.provider;
            // In mode 1 item must be a BodyMeasurement; it is passed to saveZalretec and then
            // handed along with completion code 26.
            BodyMeasurement zalretec = (BodyMeasurement)this.item;
            provider.saveZalretec(zalretec, 5);
            app2 = (AppContext)this.dispatcher;
            DispatchRunnable runnable = new DispatchRunnable(this, zalretec, 26);
            app2.post(runnable);
            break;
         }
         case 0: {
            provider = (MatDbProviderUtils)this.holder.provider;
            // Mode 0 also expects a BodyMeasurement in item and posts code 24 without the
            // measurement.
            provider.markZalretecDeleted((BodyMeasurement)this.item);
            app2 = (AppContext)this.dispatcher;
            DispatchRunnable runnable = new DispatchRunnable(this, 24);
            app2.post(runnable);
            break;
         }
      }
   }
}
