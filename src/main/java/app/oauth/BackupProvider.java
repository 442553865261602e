/*
 * Base type for backup providers. Subclasses must report connection state, a token, a name and a
 * priority, and must say how to schedule, start and present a sync. The remaining hooks have
 * defaults that return null or false or do nothing, so callers must handle null from connect, the
 * account getters, serialize and most result factories. createSyncResult is the exception: it
 * returns a state marked ERROR.
 */
package app.oauth;

import android.content.Context;
import android.content.Intent;

import app.auth.OAuthState;

public abstract class BackupProvider
{
    public abstract boolean isConnected();
    public AuthStatus connect(final Context context) {
        return null;
    }
    public void disconnect() {}
    public abstract String getToken();
    public abstract String getProviderName();
    public abstract int getPriority();
    public void restoreState(final String data) {}

    public abstract void scheduleSync(final Context context);
    public abstract void startSync(final Context context);
    public Intent getSignInIntent2(final Context context) {
        return null;
    }

    /**
     * By default any activity result counts as success, so a provider without an interactive
     * sign-in never fails here.
     */
    public AuthStatus handleActivityResult(int requestCode, Intent databack)
    {
        return AuthStatus.OK;
    }

    public abstract void showResult(Context context, OAuthState result);
    public OAuthState createSyncResult(long rowId, final Context context)
    {
        final OAuthState authState = new OAuthState();
        authState.config = AuthStatus.ERROR;
        return authState;
    }
    public OAuthState createErrorResult() {
        return null;
    }

    public String getAccountName() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public String serialize() {
        return null;
    }

    public boolean isSignedIn() {
        return false;
    }

    public OAuthState getPendingResult() {
        return null;
    }

    public OAuthState prepareBackup(Context context) {
        return null;
    }

    public OAuthState createResult() {
        return null;
    }

    public void clearTokens() {
    }

    public void setLoginListener(final LoginListener callback) {

    }
}
