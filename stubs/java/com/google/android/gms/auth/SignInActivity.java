/*
 * Signs the fixed local account in as soon as it starts, with no account chooser and no consent
 * screen, unlike the Google sign-in of Play services, which lets the user pick an account and
 * approve the scopes asked.
 */
package com.google.android.gms.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.HashSet;

/**
 * A plain stand-in for the Google sign-in screen of Google Play services, which these machines lack. It
 * knows one local Google account and signs it in at once, granting the scopes the app asks for.
 * <p>
 * The real play-services-auth client, once Google Play services are installed (the host installs them),
 * starts its own SignInHubActivity, which starts the action com.google.android.gms.auth.GOOGLE_SIGN_IN in
 * the com.google.android.gms package with the app's SignInConfiguration ("config"), and takes back a
 * SignInAccount ("signInAccount"); the client then keeps the account as the app's signed-in one. The host
 * registers this activity for that action in that package. Its tokens come from TokenBinder.
 */
public final class SignInActivity extends Activity {

    public static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** The one local account. */
    public static final String EMAIL = "runner@sport2track.example";
    public static final String ID = "104417000000000000042";
    public static final String NAME = "Local Runner";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInConfiguration config = getIntent().getParcelableExtra("config");
        GoogleSignInOptions options = config.zba();
        GoogleSignInAccount account = GoogleSignInAccount.zaa(ID, null, EMAIL, NAME, "Local", "Runner", null,
                System.currentTimeMillis() / 1000 + 3600, ID, new HashSet<Scope>(options.getScopes()));
        setResult(RESULT_OK, new Intent().putExtra("signInAccount", signInAccount(account)));
        finish();
    }

    /** The SignInAccount as Play services sends it: email (4), account (7) and user id (8). */
    private static SignInAccount signInAccount(GoogleSignInAccount account) {
        Parcel parcel = Parcel.obtain();
        try {
            int header = SafeParcelWriter.beginObjectHeader(parcel);
            SafeParcelWriter.writeString(parcel, 4, EMAIL, false);
            SafeParcelWriter.writeParcelable(parcel, 7, account, 0, false);
            SafeParcelWriter.writeString(parcel, 8, ID, false);
            SafeParcelWriter.finishObjectHeader(parcel, header);
            parcel.setDataPosition(0);
            return SignInAccount.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
