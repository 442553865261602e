/*
 * Every consent update fails at once and the success listener never runs, whereas the User
 * Messaging Platform asks its server and reports success when it answers.
 */
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.content.Context;

import consent.ConsentError;
import consent.ConsentInfoFailureListener;
import consent.ConsentInformation;
import consent.ConsentRequestParams;
import consent.WarningAnimatorListener;

/**
 * Stand-in for the User Messaging Platform's consent SDK, which no registry here serves and whose
 * consent service is absent: zza(context).zzb() gives the consent information of the app. It
 * knows no consent status (0, unknown), has no consent form, and an update of the consent
 * information fails, as it does when the consent service cannot be reached.
 */
public final class zza {
    private static zza instance;

    private final Information information = new Information();

    private zza() {
    }

    public static synchronized zza zza(Context context) {
        if (instance == null) {
            instance = new zza();
        }
        return instance;
    }

    public ConsentInformation zzb() {
        return this.information;
    }

    private static final class Information implements ConsentInformation {
        @Override
        public int getConsentStatus() {
            return 0;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParams params,
                WarningAnimatorListener onSuccess, ConsentInfoFailureListener onFailure) {
            onFailure.onConsentInfoUpdateFailure(new ConsentError("The consent service is not available."));
        }
    }
}
