package com.mivatec.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.internal.consent_sdk.zza;

import java.util.ArrayList;

import app.billing.ProductDetailsOptions;
import app.core.AppSettings;
import consent.ConsentInformation;
import consent.ConsentRequestParams;

/**
 * The launcher. It collects the setup pages that the start needs (disclaimer and permissions after
 * an install or update, the user settings while one is missing), runs the consent check, and then
 * opens the setup wizard with those pages, or the main screen when none is needed. A dialog that
 * holds the start clears canProceed; its buttons finish the activity or let it proceed.
 */
public class SplashscreenActivity extends AppCompatActivity {
    public boolean canProceed = true;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.proceedToNextScreen();
    }

    /**
     * Proceeds once the given time has passed, unless the activity is finishing by then.
     */
    public static void proceedAfterDelay(SplashscreenActivity activity, long timeMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!activity.isFinishing()) {
                activity.proceedToNextScreen();
            }
        }, timeMillis);
    }

    public final void proceedToNextScreen() {
        if (!this.canProceed) {
            return;
        }
        this.canProceed = false;
        ArrayList<Integer> reasons = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // SetupActivity stores the version it completed for; a new install or version shows the
        // disclaimer and the permissions again.
        if (!versionName(this).equals(prefs.getString("Version", null))) {
            reasons.add(1);
            reasons.add(2);
        }
        AppSettings settings = new AppSettings(this);
        if (!settings.ready || !settings.running || !settings.visible || !settings.loaded) {
            reasons.add(3);
        }
        int[] codes = new int[reasons.size()];
        for (int i = 0; i < codes.length; ++i) {
            codes[i] = reasons.get(i);
        }
        ProductDetailsOptions options = new ProductDetailsOptions();
        options.requestFlag = false;
        ConsentInformation consentInformation = zza.zza(this).zzb();
        consentInformation.requestConsentInfoUpdate(this, new ConsentRequestParams(options), () -> {
            // Consent status 2 is "required": the consent page then ends the setup.
            if (consentInformation.getConsentStatus() == 2 && consentInformation.isConsentFormAvailable()) {
                int[] withConsent = java.util.Arrays.copyOf(codes, codes.length + 1);
                withConsent[codes.length] = 4;
                openNextScreen(this, withConsent);
            } else {
                openNextScreen(this, codes);
            }
        }, error -> openNextScreen(this, codes));
    }

    /**
     * Opens the setup wizard with the given pages, or the main screen when there is none.
     */
    public static void openNextScreen(SplashscreenActivity activity, int[] pages) {
        Intent intent;
        if (pages != null && pages.length > 0) {
            intent = new Intent(activity, SetupActivity.class);
            intent.putExtra("INPUTPARAMETER", pages);
        } else {
            intent = new Intent(activity, MainActivity.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
