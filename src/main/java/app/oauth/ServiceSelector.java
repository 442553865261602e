/*
 * Builds the backup provider named by a string and answers whether it is signed in. For OAuth
 * providers the constructor clears the token fields and copies client ids and endpoints from
 * ProviderPreferences into that class's static fields. It then restores the token saved under the
 * same name. checkAuthAndNotify asks the provider's connect for a status and either calls back at
 * once or, on NEED_REFRESH, starts a PurchaseSyncTask. startLogin opens the sign-in activity or
 * starts a background task. An empty or unknown name leaves service null.
 */
package app.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.billing2.PurchaseSyncTask;
import app.diagnostics.Diagnostics;
import app.log.ProviderPreferences;
import strings.ActionType;

/**
 * Creates the auth provider selected by name and drives its login state
 */

public final class ServiceSelector {

    /**
     * Used for preferences and stored tokens, and must be an Activity for the sign-in path of
     * startLogin.
     */
    public final Context context;
    /**
     * Null for an empty or unrecognised name; isLoggedIn, isAvailable and checkAuthAndNotify
     * handle that case.
     */
    public BackupProvider service;
    public AuthCallback callback;
    /**
     * The refresh task most recently started by checkAuthAndNotify, replaced on each NEED_REFRESH.
     */
    public volatile PurchaseSyncTask syncTask;
    public oauth.AuthResultListener listener;

    /**
     * selectedService must not be null. Names match exactly and case-sensitively. Smashrun and
     * Mivatec share one class and differ only by its constructor argument, 0 or 1.
     */
    public ServiceSelector(Context context, String selectedService) {
        this.listener = null;
        this.callback = null;
        this.context = context;

        if (!selectedService.isEmpty()) {
            if (selectedService.contentEquals("Smashrun")) {
                SportsOAuthService sportService = new SportsOAuthService(0);
                sportService.accessToken = null;
                sportService.tokenTimestamp = 0;
                sportService.expiresIn = 0;
                ProviderPreferences providerPreferences = ProviderPreferences.getInstance(context.getApplicationContext());

                // These are static fields, so the values apply to every instance of the class, and
                // an unset preference yields an empty string.
                SportsOAuthService.smashrunClientId = providerPreferences.getString("srci", "");
                SportsOAuthService.smashrunClientSecret = providerPreferences.getString("srcs", "");
                this.service = sportService;

                // Tokens are stored under the provider's name; MeasureSyncTask saves refreshed
                // tokens under getProviderName, which for NokiaV2 is the same key loaded here.
                String token = Diagnostics.loadToken(context, "Smashrun");
                sportService.restoreState(token);
            } else if (selectedService.contentEquals("Facebook")) {
                // No stored token is restored for this provider here.
                this.service = new FacebookBackupProvider();
            } else if (selectedService.contentEquals("Twitter")) {
                TwitterExporter exporter = new TwitterExporter();
                this.service = exporter;

                String token = Diagnostics.loadToken(context, "Twitter");
                exporter.restoreState(token);
            } else if (selectedService.contentEquals("NokiaV2")) {
                NokiaV2Service nokiaService = new NokiaV2Service();
                // If no token is stored, restoreState leaves these values, so connect returns
                // NEED_AUTH.
                nokiaService.accessToken = null;
                nokiaService.tokenTime = 0;
                nokiaService.expiresIn = 0;
                ProviderPreferences prefs = ProviderPreferences.getInstance(context.getApplicationContext());

                NokiaV2Service.clientId = prefs.getString("nci", "");
                NokiaV2Service.clientSecret = prefs.getString("ncs", "");
                // Read from nrt but handed out by getResponseType.
                NokiaV2Service.refreshUrl = prefs.getString("nrt", "");
                NokiaV2Service.authUrl = prefs.getString("nau", "");
                NokiaV2Service.tokenUrl = prefs.getString("ntu", "");
                NokiaV2Service.redirectUrl = prefs.getString("nru", "");
                NokiaV2Service.loginUrl = prefs.getString("nlu", "");
                // dataUrl is the endpoint prepareBackup downloads from, while clientId above
                // decides isAvailable.
                NokiaV2Service.dataUrl = prefs.getString("ndu", "");

                this.service = nokiaService;

                String token = Diagnostics.loadToken(context, "NokiaV2");
                nokiaService.restoreState(token);
            } else if (selectedService.contentEquals("Mivatec")) {

                SportsOAuthService sportService = new SportsOAuthService(1);
                sportService.accessToken = null;
                sportService.tokenTimestamp = 0;
                sportService.expiresIn = 0;
                ProviderPreferences providerPreferences = ProviderPreferences.getInstance(context.getApplicationContext());

                SportsOAuthService.mivatecClientId = providerPreferences.getString("sci", "");
                SportsOAuthService.mivatecClientSecret = providerPreferences.getString("scs", "");
                SportsOAuthService.mivatecAuthUrl = providerPreferences.getString("sau", "");
                SportsOAuthService.mivatecTokenUrl = providerPreferences.getString("stu", "");
                SportsOAuthService.mivatecRedirectUri = providerPreferences.getString("sru", "");
                SportsOAuthService.responseType = providerPreferences.getString("srt", "");

                SportsOAuthService.apiUrl = providerPreferences.getString("suu", "");
                providerPreferences.getString("sdu", "");
                SportsOAuthService.signupUrl = providerPreferences.getString("srgu", "");
                providerPreferences.getString("set", "");
                SportsOAuthService.mivatecScope = providerPreferences.getString("sli", "");
                SportsOAuthService.mivatecExtraKey = providerPreferences.getString("kiwu", "");

                this.service = sportService;

                String token = Diagnostics.loadToken(context, "Mivatec");
                sportService.restoreState(token);

            } else if (selectedService.contentEquals("GoogleDriveBackup")) {
                this.service = new GoogleDriveBackupProvider(context);
            } else if (selectedService.contentEquals("Runalyze")) {
                RunalyzeUploader uploader = new RunalyzeUploader();
                uploader.accessToken = null;
                uploader.tokenTime = 0;
                uploader.expiresIn = 0;
                ProviderPreferences providerPreferences = ProviderPreferences.getInstance(context.getApplicationContext());

                RunalyzeUploader.clientId = providerPreferences.getString("rlci", "");
                RunalyzeUploader.clientSecret = providerPreferences.getString("rlcs", "");

                this.service = uploader;
                String token = Diagnostics.loadToken(context, "Runalyze");
                uploader.restoreState(token);
            }
        }
    }

    /**
     * Removes only the stored token; a provider already built keeps its in-memory token until
     * cleared.
     */
    public static void clearCredentials(Context context, String selectedService) {
        if (!selectedService.isEmpty()) {
            Diagnostics.removeToken(context, selectedService);
        }
    }


    /**
     * The callback is stored first. With no service it only gets onComplete; every other path in
     * this method calls onTokenReceived at most once and never calls onComplete.
     */
    public final void checkAuthAndNotify(AuthCallback authCallback) {
        this.callback = authCallback;
        if (this.service == null) {
            this.callback.onComplete();
            return;
        }

        final Context context = this.context;
        final BackupProvider authProvider = this.service;
        AuthStatus authStatus = authProvider.connect(context);

        if (authStatus != null) {
            // CANCEL, ERROR, INCORRECT_USAGE, SKIP and NEED_AUTH give a null token, and OK gives
            // the current one. NEED_REFRESH hands the work to a PurchaseSyncTask and makes no call
            // here. Any other status, or a null status, makes no call at all.
            switch (authStatus) {
                case CANCEL:
                case ERROR:
                case INCORRECT_USAGE:
                case SKIP:
                    if (callback != null) {
                        callback.onTokenReceived(null);
                    }
                    break;
                case NEED_AUTH:
                    if (callback != null) {
                        callback.onTokenReceived(null);
                    }
                    break;
                case OK:
                    if (callback != null) {
                        callback.onTokenReceived(authProvider.getToken());
                    }
                    break;
                case NEED_REFRESH:
                    // The task receives this selector, unlike the one started in startLogin.
                    syncTask = new PurchaseSyncTask(context, authProvider, this);
                    syncTask.execute(authProvider);
                    break;
                default:
                    break;
            }
        }
    }

    public final void startLogin(BackupProvider authProvider) {
        // Action 0 opens the provider's sign-in screen and action 5 runs a background task; any
        // other value does nothing.
        int act = ActionType.getAction(authProvider.getPriority());

        final Context context = this.context;

        switch (act) {
            case 0:
                // startActivityForResult exists only on Activity, so a plain Context gets a toast
                // instead; the sign-in reply returns to that Activity with request code 552.
                if (context instanceof Activity) {
                    final Intent intent = authProvider.getSignInIntent2(context);
                    ((Activity) context).startActivityForResult(intent, 552);
                } else {
                    Toast.makeText(context, "Can only be call by an activity ... please inform the programmer", Toast.LENGTH_LONG).show();
                }
                break;
            case 5:
                // The provider is passed as the first of three varargs entries.
                PurchaseSyncTask syncTask = new PurchaseSyncTask(context, authProvider);
                syncTask.execute( authProvider, null, null);
                break;
        }
    }

    public final boolean isLoggedIn() {
        return service != null ? service.isConnected() : false;
    }

    /**
     * Whether the named provider can be used: known, and for an OAuth login configured, that is
     * given a client id by the provider settings of this install.
     */
    public final boolean isAvailable() {
        // For an OAuth provider the client id comes from a static field, so NokiaV2 with an empty
        // nci preference is unavailable even though service is set.
        if (service instanceof app.auth.OAuthProvider) {
            String clientId = ((app.auth.OAuthProvider) service).getClientId();
            return clientId != null && !clientId.isEmpty();
        }
        return service != null;
    }

    /**
     * BackendWorker's name for checkAuthAndNotify: hands the callback a valid access token,
     * refreshing it first when needed.
     */
    public final void requestAccessToken(AuthCallback authCallback) {
        checkAuthAndNotify(authCallback);
    }
}
