/*
 * Connects the app to the Google Drive app data folder through Google Sign-In. It caches the
 * signed-in account's id token, id, email, display name and photo URL, plus a connected flag. This
 * state is persisted as JSON through Diagnostics under the key GoogleDriveBackup: the constructor
 * restores it, and connect and isConnected write it back. connect either completes from an account
 * that already has the grant or launches sign-in with request code 552, whose outcome comes back
 * through handleActivityResult. A successful connection fetches a messaging token and enables
 * backup, and both scheduleSync and startSync hand the work to the periodic and network sync
 * workers.
 */
package app.oauth;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.auth.OAuthState;

import app.log.CrashReporter;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.mivatec.R;
import com.mivatec.services.MivatecMessagingService;
import com.mivatec.services.backup.BackupWorker;
import com.mivatec.services.backup.ConstraintsSyncWorker;
import com.mivatec.services.backup.PeriodicSyncWorker;

import app.diagnostics.Diagnostics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backup data to Google Drive
 */
public final class GoogleDriveBackupProvider extends BackupProvider
{
    /**
     * Used for storage, sign-in checks and the result path; connect receives a separate context
     * for launching activities but still saves through this one.
     */
    public final Context context;
    /**
     * Requests only the Drive app-folder scope plus email; every sign-in intent and the sign-out
     * client are built from it.
     */
    public final GoogleSignInOptions signInOptions;

    /**
     * Cached account fields: serialize writes them, restoreState and the sign-in paths fill them,
     * and clearTokens nulls them.
     */
    public String idToken = null;
    public String userId = null;
    public String email = null;
    public String displayName = null;
    public String photoUrl = null;

    /**
     * Set true only by connect once the app-folder scope is confirmed, by a successful
     * handleActivityResult, or by restoreState; isConnected can only lower it.
     */
    public boolean connected;
    public GoogleSignInAccount account;
    /**
     * Set by setLoginListener and read by ResultForwarder after sign-out, which casts it to the
     * login activity.
     */
    public LoginListener loginListener;

    public GoogleDriveBackupProvider(Context context)
    {
        this.context = context;

        signInOptions = new GoogleSignInOptions.Builder()
                .requestScopes(new Scope(Scopes.DRIVE_APPFOLDER))
                .requestEmail()
                .build();

        // A null or empty saved string leaves every field at its default.
        final String data = Diagnostics.loadToken(context, "GoogleDriveBackup");
        restoreState(data);
    }

    @Override
    public AuthStatus connect(final Context context)
    {
        // A non-activity context cannot launch sign-in, so it returns OK without changing any
        // state.
        if (context instanceof Activity)
        {
            final Activity activity = (Activity) context;
            // An inner Account of null is taken to mean nobody is signed in, which selects the
            // sign-in launch.
            account = GoogleSignIn.getAccountForScopes(context, new Scope(Scopes.DRIVE_APPFOLDER));

            if (account.getAccount() == null)
            {
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions);
                final Intent signInIntent2 = mGoogleSignInClient.getSignInIntent();
                // The host receives the sign-in outcome under request code 552.
                activity.startActivityForResult(signInIntent2, 552);
            }
            else
            {
                idToken = account.getIdToken();
                userId = account.getId();
                email = account.getEmail();
                displayName = account.getDisplayName();
                final Uri photo = account.getPhotoUrl();
                if (photo != null)
                    photoUrl = photo.toString();

                // The user may be signed in without the app-folder grant; only with the grant is
                // the connection persisted and backup enabled.
                if (GoogleSignIn.hasPermissions(account, new Scope(Scopes.DRIVE_APPFOLDER)))
                {
                    connected = true;

                    // Serialized after connected is set, so the stored JSON records Connected as
                    // true.
                    final String data = serialize();
                    Diagnostics.saveToken(this.context, data, "GoogleDriveBackup");

                    MivatecMessagingService.fetchToken(this.context.getApplicationContext());
                    BackupWorker.setBackupIfPossible(this.context, true);
                    return AuthStatus.OK;
                }
                else
                {
                    GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions);
                    final Intent intent = mGoogleSignInClient.getSignInIntent();
                    activity.startActivityForResult(intent, 552);
                }
            }

            // Both launch paths return NEED_AUTH; the final outcome comes later through
            // handleActivityResult.
            return AuthStatus.NEED_AUTH;
        }

        return AuthStatus.OK;
    }

    @Override
    public AuthStatus handleActivityResult(int requestCode, Intent databack)
    {
        AuthStatus status = AuthStatus.ERROR;
        // This local shadows the field, and the field is written once, after the attempt.
        boolean connected = false;

        // Proceeds only when the passed code equals Activity.RESULT_OK; any other value clears the
        // field and returns ERROR.
        if (requestCode == Activity.RESULT_OK)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(databack);
            GoogleSignInAccount account = null;
            try
            {
                // getResult throws ApiException when sign-in failed; the exception is swallowed,
                // leaving connected false and the status ERROR.
                account = task.getResult(ApiException.class);

                // An expired account counts as a failed sign-in. Unlike connect, this path does
                // not save the state to storage.
                if (account != null && !account.isExpired())
                {
                    this.idToken = account.getIdToken();
                    userId = account.getId();
                    email = account.getEmail();
                    this.displayName = account.getDisplayName();
                    final Uri photo = account.getPhotoUrl();
                    if (photo != null)
                        photoUrl = photo.toString();

                    connected = true; // Logged-in
                    MivatecMessagingService.fetchToken(context.getApplicationContext());
                    BackupWorker.setBackupIfPossible(context, true);
                }
            }
            catch (ApiException e)
            {
            }

            this.connected = connected;
            if (connected)
                status = AuthStatus.OK;
        }
        else
        {
            this.connected = false;
        }

        return status;
    }

    @Override
    public boolean isConnected()
    {
        // A false flag also wipes the cached account fields before the scope checks run. Nothing
        // here sets the flag to true.
        if (!connected)
            clearTokens();

        // If the last signed-in account lacks the app-folder scope, the flag is cleared and the
        // new state is persisted.
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), new Scope(Scopes.DRIVE_APPFOLDER)))
        {
            connected = false;
            final String data = serialize();
            Diagnostics.saveToken(context, data, "GoogleDriveBackup");
        }
        else
        {
            // A second scope check on the scope-based account, which is also stored in the account
            // field.
            account = GoogleSignIn.getAccountForScopes(context, new Scope(Scopes.DRIVE_APPFOLDER));
            if (!GoogleSignIn.hasPermissions(account, new Scope(Scopes.DRIVE_APPFOLDER)))
            {
                connected = false;
                final String data = serialize();
                Diagnostics.saveToken(context, data, "GoogleDriveBackup");
            }
        }

        return connected;
    }

    @Override
    public void disconnect()
    {
        if (signInOptions != null)
        {
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, signInOptions);
            // On success, ResultForwarder updates the login screen and clears connected; a failure
            // is only reported. The cached fields and stored JSON are not changed here.
            mGoogleSignInClient.signOut().addOnSuccessListener(new ResultForwarder(this)).addOnFailureListener(CrashReporter::report);
        }
    }

    @Override
    public void clearTokens()
    {
        // Clears only the in-memory account fields; the connected flag and the stored JSON stay as
        // they are.
        idToken = null;
        userId = null;
        email = null;
        displayName = null;
        photoUrl = null;
    }

    @Override
    public void setLoginListener(final LoginListener callback)
    {
        this.loginListener = callback;
    }

    @Override
    public boolean isSignedIn()
    {
        // Reflects Google Sign-In's own state, not the connected flag, so it can be true while
        // isConnected returns false.
        GoogleSignInAccount lastSignedAccount = GoogleSignIn.getLastSignedInAccount(context);
        return lastSignedAccount != null;
    }

    @Override
    public String getToken()
    {
        // Always null; the id token is reachable only through the public field.
        return null;
    }

    @Override
    public String getProviderName()
    {
        return "GoogleDriveBackup";
    }

    @Override
    public int getPriority()
    {
        return 5;
    }

    @Override
    public String getAccountName()
    {
        return null;
    }

    @Override
    public OAuthState createErrorResult()
    {
        final OAuthState result = new OAuthState();
        result.config = AuthStatus.ERROR;
        return result;
    }

    @Override
    public OAuthState createSyncResult(final long rowId, final Context context)
    {
        // Always OK, whatever rowId or context is passed; createErrorResult is the ERROR
        // counterpart.
        final OAuthState result = new OAuthState();
        result.config = AuthStatus.OK;
        return result;
    }

    @Override
    public void showResult(final Context context, final OAuthState result)
    {
        // The success text comes from a string resource, while the failure text is a fixed English
        // literal.
        if (result.config == AuthStatus.OK)
            Toast.makeText(context, context.getString(R.string.toast_sync_successful), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, "Data Sync failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void scheduleSync(final Context context)
    {
        // A null context skips scheduling without any error.
        if (context != null)
        {
            PeriodicSyncWorker.schedulePeriodicSync(context.getApplicationContext());
            ConstraintsSyncWorker.enqueueNetworkSync(context.getApplicationContext(), false, null);
        }
    }

    @Override
    public void startSync(final Context context)
    {
        if (context != null)
        {
            // Does the same work as scheduleSync: schedules the periodic sync and enqueues a
            // network sync, both with the application context.
            PeriodicSyncWorker.schedulePeriodicSync(context.getApplicationContext());
            ConstraintsSyncWorker.enqueueNetworkSync(context.getApplicationContext(), false, null);
        }
    }

    @Override
    public String getEmail()
    {
        return email;
    }

    @Override
    public String getUserId()
    {
        return userId;
    }

    @Override
    public String serialize()
    {
        final JSONObject json = new JSONObject();

        try
        {
            // The short keys are the ones restoreState reads back. JSONObject.put with a null
            // value removes the key, so unset fields are absent from the output.
            json.put("Connected", connected);
            json.put("AT", idToken);
            json.put("UI", userId);
            json.put("UE", email);
            json.put("UDN", displayName);
            json.put("UPU", photoUrl);
        }
        catch (JSONException e)
        {
            CrashReporter.report(e);
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public void restoreState(final String data)
    {
        // Null or empty input keeps the current field values.
        if (data == null || data.isEmpty())
            return;

        try
        {
            JSONObject json = new JSONObject(data);

            connected = json.optBoolean("Connected");
            // optString returns an empty string for a missing key. For example, a photoUrl that
            // was null when saved is absent from the JSON and comes back as an empty string, not
            // null.
            idToken = json.optString("AT");
            userId = json.optString("UI");
            email = json.optString("UE");
            displayName = json.optString("UDN");
            photoUrl = json.optString("UPU");
        }
        catch (Exception e)
        {
            // Only parsing can throw here, and it does so before any assignment, so every field
            // keeps its previous value.
            CrashReporter.report(e);
            e.printStackTrace();
        }
    }
}
