package app.tracking;

import android.content.Context;
import android.net.Uri;

import com.mivatec.services.FileBackupRestoreWorker;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import q1.K_2;
import q1.L_2;
import q1.M_2;

/**
 * Checks the queried work list and enqueues a backup or restore worker only if none is running or
 * enqueued; task 0 sends task parameter 1 and any other value sends 2.
 */
public final class BackupRestoreTask implements Runnable
{
    public final int task;
    public final u3.p_2 future;
    public final ResultCallback callback;
    public final Uri uri;
    public final Context context;

    public BackupRestoreTask(u.l_2 future,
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
                    // If the query fails, alreadyRunning stays false and new work is still
                    // enqueued.
                    List<L_2> workInfos = (List<L_2>) future.get();

                    for (L_2 info : workInfos)
                    {
                        K_2 state = info.b;

                        if (state == K_2.RUNNING || state == K_2.ENQUEUED)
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

                // The callback is told before enqueueing, so it sees the state of the check rather
                // than the outcome of enqueueing.
                if (callback != null)
                {
                    callback.onResult(1, alreadyRunning);
                }

                if (!alreadyRunning)
                {
                    a1.r_2 workRequest = new q1.z_2(FileBackupRestoreWorker.class);

                    LinkedHashMap<String, Object> taskParameter = new LinkedHashMap<>();
                    taskParameter.put("task", 1);
                    // Throws NullPointerException if uri is null, since toString is called on it.
                    taskParameter.put("uri", uri.toString());

                    q1.i_2 taskData = new q1.i_2(taskParameter);

                    h7.d_2.k0(taskData);
                    ((z1.r_2) workRequest.b).e = taskData;
                    ((LinkedHashSet) workRequest.c).add("BackupRestoreWork");

                    q1.A_2 finalWorkRequest = (q1.A_2) workRequest.b();

                    // Work goes onto the shared "ChainedQueue" name so backup and restore jobs run
                    // one after another.
                    M_2.t(context)
                            .l("ChainedQueue", 2, finalWorkRequest);
                }

                break;
            }

            default:
            {
                boolean alreadyRunning = false;
                try
                {
                    List<L_2> workInfos = (List<L_2>) future.get();

                    for (L_2 info : workInfos)
                    {
                        K_2 state = info.b;

                        if (state == K_2.RUNNING || state == K_2.ENQUEUED)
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
                    a1.r_2 workRequest = new q1.z_2(FileBackupRestoreWorker.class);

                    LinkedHashMap<String, Object> taskParameter = new LinkedHashMap<>();
                    taskParameter.put("task", 2);
                    taskParameter.put("uri", uri.toString());

                    q1.i_2 taskData = new q1.i_2(taskParameter);

                    h7.d_2.k0(taskData);

                    ((z1.r_2) workRequest.b).e = taskData;
                    ((LinkedHashSet) workRequest.c).add("BackupRestoreWork");

                    q1.A_2 finalWorkRequest = (q1.A_2) workRequest.b();

                    M_2.t(context)
                            .l("ChainedQueue", 2, finalWorkRequest);
                }
            }
        }
    }
}
