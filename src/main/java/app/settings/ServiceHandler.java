/*
 * Handles start requests on a worker looper. For kind 1 it prepares the provider named NokiaV2,
 * refreshes its tokens once if the first attempt reports NEED_REFRESH, and broadcasts the outcome
 * within the process. Every kind then stops the service for that request's start id.
 */
package app.settings;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.auth.OAuthState;
import app.diagnostics.Diagnostics;
import app.log.CrashReporter;
import app.oauth.AuthStatus;
import app.oauth.BackupProvider;
import app.oauth.ServiceSelector;

/**
 * The worker thread's handler of an IntentService-style service: each message carries a start
 * request (obj the intent, arg1 the start id), and the service stops itself for that id when the
 * work is done. Kind 1 (NokiaDownloadIntentService) downloads the Withings body measurements into
 * the body measure table and reports the result as NOKIADOWNLOADINTENTSERVCIE_MESSAGE.
 */
public final class ServiceHandler extends Handler
{
    public final Service service;
    public final int kind;

    public ServiceHandler(Service service, Looper looper, int kind)
    {
        super(looper);
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (this.kind == 1)
        {
            downloadMeasurements();
        }
        // Reached even after a failed download, because every exception is caught below. stopSelf
        // with an id stops the service only if no later start has arrived.
        this.service.stopSelf(msg.arg1);
    }

    /** Once more after a token refresh, as MeasureSyncTask does for uploads. */
    private void downloadMeasurements()
    {
        boolean success = false;
        String message = "";
        try
        {
            BackupProvider provider = new ServiceSelector(this.service, "NokiaV2").service;
            OAuthState state = provider.prepareBackup(this.service);
            if (state.config == AuthStatus.NEED_REFRESH)
            {
                OAuthState refreshed = provider.createResult();
                if (refreshed != null && refreshed.config == AuthStatus.OK)
                {
                    // The refreshed tokens are loaded and saved before the second attempt, so
                    // later runs start from them.
                    provider.restoreState(refreshed.redirectUri);
                    Diagnostics.saveToken(this.service, provider.serialize(), provider.getProviderName());
                    // There is only one retry: if a refresh is still needed here, the run ends as
                    // a failure named NEED_REFRESH.
                    state = provider.prepareBackup(this.service);
                }
                else
                {
                    // A failed refresh clears the tokens, and the NEED_REFRESH state is what gets
                    // reported.
                    provider.clearTokens();
                }
            }
            success = state.config == AuthStatus.OK;
            message = state.config.name();
        }
        catch (Exception e)
        {
            CrashReporter.report(e);
            // The message may be null for an exception that carries none.
            message = e.getMessage();
        }
        Intent result = new Intent("NOKIADOWNLOADINTENTSERVCIE_MESSAGE");
        result.putExtra("NOKIADOWNLOADINTENTSERVCIE_SUCCESS", success);
        result.putExtra("NOKIADOWNLOADINTENTSERVCIE_MESSAGE", success ? "" : message);
        // Delivered only to receivers registered with LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(this.service).sendBroadcast(result);
    }
}
