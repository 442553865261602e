/*
 * Each start command becomes one-time WorkManager work and the service stops at once, so the
 * backup or restore runs in FileBackupRestoreWorker, not here. The worker's input is the int
 * "task", 0 when the extra is absent, plus the intent's URI as the string "uri" when there is one.
 */
package com.mivatec.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Hands a backup (extra "task" 1) or a restore (task 2) of the given file or folder (the intent's
 * data) to FileBackupRestoreWorker, on the same queue as app.tracking.BackupRestoreTask, so that
 * backups and restores run one after another.
 */
public class FileBackupRestoreService extends Service
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            Data.Builder input = new Data.Builder().putInt("task", intent.getIntExtra("task", 0));
            Uri uri = intent.getData();
            if (uri != null)
            {
                input.putString("uri", uri.toString());
            }
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FileBackupRestoreWorker.class)
                    .setInputData(input.build())
                    .addTag("BackupRestoreWork")
                    .build();
            // With APPEND the request waits behind any unfinished work named "ChainedQueue"; if an
            // earlier item in that chain fails or is cancelled, the appended one ends the same
            // way.
            WorkManager.getInstance(this).enqueueUniqueWork("ChainedQueue", ExistingWorkPolicy.APPEND, request);
        }
        // stopSelf with startId stops the service only when no newer start has come in; the queued
        // work goes on without the service.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
