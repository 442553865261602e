/*
 * Runs a provider's sync off the main thread and reports the result back on it. doInBackground
 * asks for a sync result. When that result says NEED_REFRESH, it refreshes the token once, stores
 * it and retries. onPostExecute passes the result to the provider's showResult. Context and
 * provider are held weakly, and with no context no work is done and the result is null.
 */
package app.oauth;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import app.auth.OAuthState;
import app.diagnostics.Diagnostics;
import app.log.CrashReporter;

public final class MeasureSyncTask extends AsyncTask<BackupProvider, Void, OAuthState> {

    /**
     * doInBackground takes the provider from its argument; serviceRef is read only in
     * onPostExecute, which skips showResult once the provider has been collected.
     */
    public final WeakReference<Context> contextRef;
    public final WeakReference<BackupProvider> serviceRef;

    public final long startTime;

    public MeasureSyncTask(Context context, long startTime, BackupProvider service) {
        super();
        this.contextRef = new WeakReference<>(context);
        this.serviceRef = new WeakReference<>(service);
        this.startTime = startTime;
    }

    @Override
    public final OAuthState doInBackground(BackupProvider... args) {
        final long gtime = startTime;
        final Context context = contextRef.get();
        BackupProvider provider = args[0];

        OAuthState oAuthState = null;

        if (context != null) {
            try {
                oAuthState = provider.createSyncResult(gtime, context.getApplicationContext());
                // Only one refresh and retry happen; a second NEED_REFRESH is returned as is.
                if (oAuthState.config == AuthStatus.NEED_REFRESH) {
                    oAuthState = provider.createResult();
                    if (oAuthState != null) {
                        switch (oAuthState.config) {
                            case OK:
                                // redirectUri carries the refreshed token body; it must be
                                // restored before serialize so that the saved copy is the new
                                // token.
                                provider.restoreState(oAuthState.redirectUri); // update Token storage
                                Diagnostics.saveToken(context,provider.serialize(), provider.getProviderName());
                                oAuthState = provider.createSyncResult(gtime, context.getApplicationContext());
                                break;
                            default:
                                break;
                        }
                    } else {
                        // A null refresh result clears the tokens, and the task then returns null.
                        provider.clearTokens();
                    }
                }
            } catch (Exception ex) {
                // Any failure is reported, and the last assigned result, possibly null, is
                // returned.
                CrashReporter.report(ex);
                ex.printStackTrace();
            }
        }
        return oAuthState;
    }

    @Override
    public final void onPostExecute(OAuthState oAuthState) {
        try {
            final Context context = contextRef.get();
            BackupProvider provider = serviceRef.get();

            if (provider != null) {
                provider.showResult(context, oAuthState);
            }
        } catch (Exception ex) {
            CrashReporter.report(ex);
            ex.printStackTrace();
        }
    }
}
