/*
 * Keeps a priority-ordered list of SyncEngines and runs them one by one in start, logging each
 * result and collecting the types whose data changed. failed stays true once any engine returns a
 * status other than 1. As an AuthCallback it turns a received token into one unique BackendWorker
 * request. start logs through logger for every engine, so build with the one-argument constructor
 * before calling it, and set context before a token arrives.
 */
package progress;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.drive.backup.ErrorLogUploader;
import app.oauth.AuthCallback;
import app.storage.SyncEngine;

import com.mivatec.services.backend.BackendWorker;
import com.mivatec.services.backup.BackupWorker;

import java.util.ArrayList;

/**
 * Runs the parts of a sync. For BackupWorker it runs the Drive sync engines one after the other,
 * the most important first (by getPriority, in the order they were added where equal), shows each
 * engine's title as the progress, and collects the kinds whose data changed (syncList). For
 * BackendWorker it is the callback that receives the access token of the Mivatec login and starts
 * the backend sync with it.
 */
public final class ProgressOwner implements AuthCallback {

    public final ErrorLogUploader logger;
    public final ArrayList<SyncEngine> engines = new ArrayList<>();
    /** The types of the engines that uploaded new data, each once. */
    public final ArrayList<String> syncList = new ArrayList<>();
    /** An engine's sync did not return 1. */
    public boolean failed;
    /** The context the backend sync is started in. */
    public Context context;

    public ProgressOwner() {
        this(null);
    }

    public ProgressOwner(ErrorLogUploader logger) {
        this.logger = logger;
    }

    public void add(SyncEngine engine) {
        int index = this.engines.size();
        // Steps back past every engine of lower priority. The list stays highest first, and an
        // equal priority lands after its peers: priorities 5 and 3 plus a new 4 give 5, 4, 3.
        while (index > 0 && this.engines.get(index - 1).getPriority() < engine.getPriority()) {
            index--;
        }
        this.engines.add(index, engine);
    }

    /** Runs the engines in order; a stopped worker ends the run. */
    public void start() {
        for (SyncEngine engine : this.engines) {
            // A stopped engine ends the loop, so no later engine in the list runs.
            if (engine.isStopped()) {
                break;
            }
            String title = engine.getTitle();
            if (engine.worker instanceof BackupWorker) {
                BackupWorker worker = (BackupWorker) engine.worker;
                // The engine's title goes through createForegroundInfo and is set as the worker's
                // foreground info before its sync starts.
                worker.setForegroundAsync(worker.createForegroundInfo(title));
            }
            int status = engine.sync();
            // Status 1 counts as success. Any other value sets failed, and no later success clears
            // it.
            if (status != 1) {
                this.failed = true;
                this.logger.error("ProgressOwner", "FAILED sync " + title + ": " + status);
            } else {
                this.logger.logInfo("ProgressOwner", "OK sync " + title);
            }
            // The contains check keeps one entry per type even when several engines share that
            // type.
            if (engine.changed && !this.syncList.contains(engine.type)) {
                this.syncList.add(engine.type);
            }
        }
    }

    /** Starts BackendWorker with the token, when there is one. */
    @Override
    public void onTokenReceived(String token) {
        // A null or empty token starts nothing.
        if (token == null || token.isEmpty()) {
            return;
        }
        Data input = new Data.Builder().putString("accessToken", token).build();
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        // The worker runs only with a connected network and reads the token under the key
        // accessToken.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BackendWorker.class)
                .setInputData(input)
                .setConstraints(constraints)
                .build();
        // Unique work named BackendSync with APPEND_OR_REPLACE chains this request after a pending
        // one, or replaces a chain that failed or was cancelled.
        WorkManager.getInstance(this.context).enqueueUniqueWork("BackendSync", ExistingWorkPolicy.APPEND_OR_REPLACE, request);
    }

    @Override
    public void onComplete() {
    }
}
