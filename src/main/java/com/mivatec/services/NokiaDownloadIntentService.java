/*
 * Handles start requests one at a time on a private background thread, in the way IntentService
 * does. onCreate starts a HandlerThread and binds a ServiceHandler to its looper. Each start
 * command becomes a message carrying the intent and start id, and onDestroy quits the looper.
 */
package com.mivatec.services;

import app.settings.ServiceHandler;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

public class NokiaDownloadIntentService extends Service
{
    public volatile Looper serviceLooper;
    public volatile ServiceHandler serviceHandler;
    public String tag = "NokiaDownloadIntentService";

    @Override
    public final IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();

        HandlerThread thread = new HandlerThread("IntentService[" + tag + "]");
        thread.start();

        serviceLooper    = thread.getLooper();
        serviceHandler   = new ServiceHandler(this, serviceLooper, 1);
    }

    @Override
    public final void onDestroy()
    {
        serviceLooper.quit();
    }

    @Override
    public final void onStart(Intent intent, int startId)
    {
        Message msg  = serviceHandler.obtainMessage();
        msg.arg1     = startId;
        msg.obj      = intent;
        // Messages queue on the looper, so intents are handled in arrival order on that single
        // thread.
        serviceHandler.sendMessage(msg);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        onStart(intent, startId);
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents arrive.
        return Service.START_NOT_STICKY;
    }
}
