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

import java.util.ArrayList;

import app.billing.task.DispatchRunnable;
import app.core.AppCore;
import app.core.AppSettings;
import app.core.LaunchContext;
import app.core.StartupThread;
import app.handlers.SplashConnectionListener;
import editor.EditorHolder;

/**
 * The launcher. Once the app's start-up (AppCore) has finished, it collects the setup pages that
 * the start needs (disclaimer and permissions after an install or update, the user settings while
 * one is missing), runs the consent check, and then
 * opens the setup wizard with those pages, or the main screen when none is needed. A dialog that
 * holds the start clears canProceed; its buttons finish the activity or let it proceed.
 */
public class SplashscreenActivity extends AppCompatActivity {
    public boolean canProceed = true;
    /** Registered with the app's start-up while this screen waits for it (its keys are weak). */
    public SplashConnectionListener startupListener;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppCore core = AppCore.getInstance(getApplicationContext());
        if (core.initialized) {
            this.proceedToNextScreen();
        } else {
            this.startupListener = new SplashConnectionListener(this);
            core.viewRefs.put(this.startupListener, Boolean.TRUE);
        }
    }

    /**
     * The app's start-up has finished (badge and equipment checks): the start goes on.
     */
    public final void onInitFinished() {
        this.startupListener = null;
        if (!isFinishing()) {
            this.proceedToNextScreen();
        }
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
        // The start-up step (DispatchRunnable 18) adds the user settings page while one is
        // missing, then runs the consent check, whose answer opens the next screen.
        AppSettings settings = new AppSettings(this);
        settings.launchContext = new LaunchContext(this, settings, reasons, new EditorHolder(this, 18));
        new DispatchRunnable(new StartupThread(settings), 18).run();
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
