/*
 * Answers getToken with a random token made on the device, expiring an hour ahead; unlike the real
 * token service, nothing here is issued by Google's servers, so Google's APIs will not accept
 * these tokens.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.security.SecureRandom;
import java.util.Collections;

/**
 * A plain stand-in for the token service of Google Play services (com.google.android.gms/.auth.GetToken),
 * which these machines lack: it gives the one local account of SignInActivity an access token for the
 * scope asked, valid for an hour; other accounts get the error BadAuthentication.
 * <p>
 * GoogleAuthUtil.getToken of the real play-services-auth-base client binds that component (after its
 * newer auth API service, which is not served here, fails) and calls it through the Binder interface
 * com.google.android.auth.IAuthManagerService, transaction 5: getToken(Account, scope, options) answers a
 * Bundle whose "tokenDetails" Bundle holds the TokenData. The host answers the binding with this binder.
 */
public final class TokenBinder extends Binder {

    public static final ComponentName COMPONENT = new ComponentName("com.google.android.gms", "com.google.android.gms.auth.GetToken");
    private static final String DESCRIPTOR = "com.google.android.auth.IAuthManagerService";
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 5) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
        String scope = data.readString();
        // The options Bundle is read only to step past it; nothing in it is used.
        if (data.readInt() != 0) {
            Bundle.CREATOR.createFromParcel(data);
        }
        Bundle answer = new Bundle();
        if (account != null && SignInActivity.EMAIL.equals(account.name)) {
            Bundle details = new Bundle();
            details.putParcelable("TokenData", tokenData("ya29." + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE), scope));
            answer.putBundle("tokenDetails", details);
        } else {
            answer.putString("Error", "BadAuthentication");
        }
        reply.writeNoException();
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }

    /** The TokenData as Play services sends it: version (1), token (2), expiry in seconds (3), scopes (6). */
    private static TokenData tokenData(String token, String scope) {
        Parcel parcel = Parcel.obtain();
        try {
            int header = SafeParcelWriter.beginObjectHeader(parcel);
            SafeParcelWriter.writeInt(parcel, 1, 1);
            SafeParcelWriter.writeString(parcel, 2, token, false);
            SafeParcelWriter.writeLongObject(parcel, 3, System.currentTimeMillis() / 1000 + 3600, false);
            SafeParcelWriter.writeBoolean(parcel, 4, false);
            SafeParcelWriter.writeBoolean(parcel, 5, false);
            SafeParcelWriter.writeStringList(parcel, 6, Collections.singletonList(scope.replaceFirst("^oauth2:", "")), false);
            SafeParcelWriter.finishObjectHeader(parcel, header);
            parcel.setDataPosition(0);
            return TokenData.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
