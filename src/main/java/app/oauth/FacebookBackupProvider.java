/*
 * A backup provider that always reports itself as not connected and has no token. Its sync and
 * result-display methods do nothing. It also implements the OAuth provider contract with fixed
 * values: every credential and endpoint getter returns null, except the login URL, which returns
 * an empty string. Callers must therefore handle null from nearly every getter.
 */
package app.oauth;

import android.content.Context;

import app.auth.OAuthProvider;
import app.auth.OAuthState;

import java.util.HashMap;

public final class FacebookBackupProvider extends BackupProvider implements OAuthProvider
{
    @Override
    public boolean isConnected()
    {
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
        return "Facebook";
    }

    @Override
    public int getPriority()
    {
        // Same priority, 5, as the Google Drive provider, so priority alone does not order the
        // two.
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

    @Override
    public HashMap getAdditionalFields()
    {
        return null;
    }

    @Override
    public String getClientId()
    {
        return null;
    }

    @Override
    public String getClientSecret()
    {
        return null;
    }

    @Override
    public String getRedirectUri()
    {
        return null;
    }

    @Override
    public String getAuthExtra()
    {
        return null;
    }

    @Override
    public String getLoginUrl()
    {
        // An empty string rather than null, so a null check alone treats this as a present value.
        return "";
    }

    @Override
    public String getTokenUrl()
    {
        return null;
    }

    @Override
    public String getResponseType()
    {
        return null;
    }

    @Override
    public String getAuthUrl()
    {
        return null;
    }

    @Override
    public String getKeepInWebViewUrl()
    {
        return null;
    }

    @Override
    public String getAccountName() {
        return null;
    }
}
