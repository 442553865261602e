/*
 * run blocks on the future and returns without enqueuing if any listed work is RUNNING or
 * ENQUEUED; it also returns after reporting a failed query. Otherwise it packs triggerRemoteSync
 * and, when given, restrictedSync into the input Data and enqueues BackupWorker.
 */
package drive;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.mivatec.services.backup.BackupWorker;

import java.util.LinkedHashMap;
import java.util.List;

import app.log.CrashReporter;

/**
 * Runs when BackupWorker.enqueueBackup's look-up of backup and restore work is done: the Drive
 * backup pass (BackupWorker) is enqueued as unique work "SyncWork" only while no file backup or
 * restore is running or queued, so the two never write the same data at once.
 */
public final class BackupCompletionListener implements Runnable {
    public final ListenableFuture<List<WorkInfo>> future;
    public final String[] restrictedSync;
    public final boolean triggerRemoteSync;
    public final Context context;

    public BackupCompletionListener(ListenableFuture<List<WorkInfo>> future, String[] restrictedSync,
                                    boolean triggerRemoteSync, Context context) {
        this.future = future;
        this.restrictedSync = restrictedSync;
        this.triggerRemoteSync = triggerRemoteSync;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // get waits until the query is done; an empty list, or work that is only BLOCKED,
            // succeeded, failed or cancelled, lets the pass be enqueued.
            for (WorkInfo info : this.future.get()) {
                if (info.getState() == WorkInfo.State.RUNNING || info.getState() == WorkInfo.State.ENQUEUED) {
                    return;
                }
            }
        } catch (Exception e) {
            CrashReporter.report(e);
            return;
        }
        // Data takes a boolean and a String array as values, so the map can go in whole with
        // putAll; a null restrictedSync leaves its key out.
        LinkedHashMap<String, Object> input = new LinkedHashMap<>();
        input.put("TRIGGERREMOTESYNC_KEY", this.triggerRemoteSync);
        if (this.restrictedSync != null) {
            input.put("NEEDSYNCARRAY_KEY", this.restrictedSync);
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BackupWorker.class)
                .setInputData(new Data.Builder().putAll(input).build())
                .build();
        // APPEND_OR_REPLACE queues this pass behind unfinished "SyncWork"; if that chain has
        // failed or been cancelled it is replaced instead, so an old failure does not block the
        // new pass.
        WorkManager.getInstance(this.context).enqueueUniqueWork("SyncWork", ExistingWorkPolicy.APPEND_OR_REPLACE, request);
    }
}
