/*
 * A static check with no instances: each call builds a new ServiceSelector from the application
 * context and asks whether it is logged in.
 */
package account;

import android.app.Activity;

import app.oauth.ServiceSelector;

/**
 * Whether the user is signed in to the app's own account service ("Mivatec").
 */
public final class AccountState {
    private AccountState() {
    }

    public static boolean isSignedIn(Activity activity) {
        return new ServiceSelector(activity.getApplicationContext(), "Mivatec").isLoggedIn();
    }
}
