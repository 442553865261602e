/*
 * Schedules one FileBackupRestoreWorker run for a URI unless matching work is already pending.
 * run() blocks on the supplied future and expects it to yield a list of WorkInfo. Any entry that
 * is RUNNING or ENQUEUED counts as already running. The callback hears that decision before
 * anything is enqueued. New work joins the unique chain named ChainedQueue, so it runs after work
 * already in that chain. The task field picks the worker task number and the callback code.
 */
package app.tracking;

import android.content.Context;
import android.net.Uri;

import com.mivatec.services.FileBackupRestoreWorker;

import java.util.LinkedHashMap;
import java.util.List;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

public final class BackupRestoreTask implements Runnable
{
    /**
     * 0 sends worker task 1 and callback code 1; every other value, including negatives, sends
     * worker task 2 and callback code 2.
     */
    public final int task;
    /**
     * Must complete with a List of WorkInfo; any other result fails a cast inside the try and is
     * treated as nothing running.
     */
    public final ListenableFuture future;
    public final ResultCallback callback;
    public final Uri uri;
    public final Context context;

    public BackupRestoreTask(ListenableFuture future,
        ResultCallback callback, Uri uri, Context context, int task)
    {
        this.task = task;
        this.future = future;
        this.callback = callback;
        this.uri = uri;
        this.context = context;
    }

    @Override
    public void run()
    {
        switch (task)
        {
            case 0:
            {
                boolean alreadyRunning = false;
                try
                {
                    // get() blocks the calling thread until the future completes.
                    List<WorkInfo> workInfos = (List<WorkInfo>) future.get();

                    for (WorkInfo info : workInfos)
                    {
                        WorkInfo.State state = info.getState();

                        // SUCCEEDED, FAILED, CANCELLED and BLOCKED entries do not count, so
                        // finished work never stops a new request.
                        if (state == WorkInfo.State.RUNNING || state == WorkInfo.State.ENQUEUED)
                        {
                            alreadyRunning = true;
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    // A failed or interrupted get() leaves alreadyRunning false, so the callback
                    // reports not running and the work is enqueued anyway.
                    e.printStackTrace();
                }

                // The callback fires before enqueueing, so it reports the decision, not the
                // enqueue result; a null callback is skipped.
                if (callback != null)
                {
                    callback.onResult(1, alreadyRunning);
                }

                if (!alreadyRunning)
                {
                    OneTimeWorkRequest.Builder workRequest = new OneTimeWorkRequest.Builder(FileBackupRestoreWorker.class);

                    LinkedHashMap<String, Object> taskParameter = new LinkedHashMap<>();
                    // The worker receives its job through the input keys task and uri. uri must be
                    // non-null here or toString() throws, though a null uri goes unnoticed when
                    // work is already running.
                    taskParameter.put("task", 1);
                    taskParameter.put("uri", uri.toString());

                    Data taskData = new Data(taskParameter);

                    Data.toByteArrayInternal(taskData);
                    workRequest.setInputData(taskData);
                    workRequest.addTag("BackupRestoreWork");

                    OneTimeWorkRequest finalWorkRequest = workRequest.build();

                    // With APPEND, if unfinished work already exists under ChainedQueue the
                    // request is added after it; otherwise it starts a new chain.
                    WorkManager.getInstance(context)
                            .enqueueUniqueWork("ChainedQueue", ExistingWorkPolicy.APPEND, finalWorkRequest);
                }

                break;
            }

            // Same steps as case 0, with task number 2 in both the callback and the input data.
            default:
            {
                boolean alreadyRunning = false;
                try
                {
                    List<WorkInfo> workInfos = (List<WorkInfo>) future.get();

                    for (WorkInfo info : workInfos)
                    {
                        WorkInfo.State state = info.getState();

                        if (state == WorkInfo.State.RUNNING || state == WorkInfo.State.ENQUEUED)
                        {
                            alreadyRunning = true;
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (callback != null)
                {
                    callback.onResult(2, alreadyRunning);
                }

                if (!alreadyRunning)
                {
                    OneTimeWorkRequest.Builder workRequest = new OneTimeWorkRequest.Builder(FileBackupRestoreWorker.class);

                    LinkedHashMap<String, Object> taskParameter = new LinkedHashMap<>();
                    taskParameter.put("task", 2);
                    taskParameter.put("uri", uri.toString());

                    Data taskData = new Data(taskParameter);

                    Data.toByteArrayInternal(taskData);

                    workRequest.setInputData(taskData);
                    workRequest.addTag("BackupRestoreWork");

                    OneTimeWorkRequest finalWorkRequest = workRequest.build();

                    WorkManager.getInstance(context)
                            .enqueueUniqueWork("ChainedQueue", ExistingWorkPolicy.APPEND, finalWorkRequest);
                }
            }
        }
    }
}
