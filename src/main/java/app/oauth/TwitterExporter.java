/*
 * A BackupProvider named Twitter with priority 5 that always reports not connected and a null
 * token; scheduling, starting a sync and showing a result do nothing.
 */
package app.oauth;

import android.content.Context;

import app.auth.OAuthState;

/**
 * Stand-in for the Twitter account: Twitter's servers can't be had here, so, like the Facebook
 * provider, it has no sign-in flow and never reports a connection. Nothing in the app opens it.
 */
public final class TwitterExporter extends BackupProvider
{
    @Override
    public boolean isConnected()
    {
        // Constant false, so callers always see it as signed out.
        return false;
    }

    @Override
    public String getToken()
    {
        return null;
    }

    @Override
    public String getProviderName()
    {
        return "Twitter";
    }

    @Override
    public int getPriority()
    {
        return 5;
    }

    @Override
    public void scheduleSync(Context context)
    {
    }

    @Override
    public void startSync(Context context)
    {
    }

    @Override
    public void showResult(Context context, OAuthState result)
    {
    }
}
