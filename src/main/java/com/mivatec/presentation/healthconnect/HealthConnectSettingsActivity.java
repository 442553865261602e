/*
 * Drives a Health Connect settings screen that switches between an intro view, a no-access view
 * and a permissions view. The constructor creates two result launchers and two observers. onCreate
 * wires the views and click listeners, observes three LiveData fields of the ContextHolder and
 * starts a PermissionRequestTask. updateViewState picks the visible views from a state number; in
 * state 3, with paid access or an eligible device, it starts another task for the listed
 * permissions. The status field survives recreation through the saved-instance bundle, and the
 * PremiumManager is started in onResume and stopped in onPause and onStop.
 */
package com.mivatec.presentation.healthconnect;

import com.mivatec.R;

import health.ContextHolder;

import app.chart.PremiumManager;
import app.chart.InstallIdProvider;

import app.connect.ui.HealthConnectClickListener;
import app.connect.ui.HealthConnectSettingsCallback;

import app.ui2.ExecutorHolder;
import app.ui2.StyleHelper;

import app.dispatch.BillingParams;

import items.PermissionItem;

import tasks.PermissionRequestTask;

import androidx.health.connect.client.permission.HealthPermissionsRequestAppContract;

import androidx.appcompat.app.ActionBar;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LiveData;

import androidx.activity.result.ActivityResultLauncher;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class HealthConnectSettingsActivity extends AppCompatActivity {
    public static final int DEFAULT_STATUS = 0;
    /**
     * Stored under the key mStatus in onSaveInstanceState and restored in onCreate only when a
     * saved bundle exists; otherwise it keeps the int default 0, which equals DEFAULT_STATUS.
     */
    public int status;
    public CheckBox syncCheckBox;
    public TextView detailText;
    public Button actionButton;
    public TextView subtitleText;
    public TextView detailsText;
    public TextView hintText;
    public ConstraintLayout noPermissionLayout;
    public ConstraintLayout introLayout;
    public ConstraintLayout permissionsLayout;
    public LinearLayout listContainer;
    public TextView titleText;
    public ProgressBar progressBar;
    public PremiumManager healthManager;
    public ContextHolder viewModel;
    public ImageButton infoButton;
    /**
     * Reset to false on every onResume.
     */
    public boolean permissionsRequested;
    /**
     * Null until filled; while null, hasGrantedHealthPermission returns false.
     */
    public Map<String, Boolean> permissionResults;
    /**
     * Eleven Health Connect read and write permissions; Set.of makes the set immutable and throws
     * at construction on a duplicate or null entry.
     */
    public final Set<String> healthPermissions;
    public final ActivityResultLauncher appSettingsLauncher;
    public final HealthConnectSettingsCallback statusObserver;
    public final HealthConnectSettingsCallback dataObserver;
    public final ActivityResultLauncher permissionRequestLauncher;
    public ActivityResultLauncher settingsLauncher;

    /**
     * The launchers are registered while the object is constructed, which satisfies the rule that
     * registerForActivityResult be called before the activity is started; moving these calls into
     * a later callback such as onResume would throw.
     */
    public HealthConnectSettingsActivity() {
        permissionsRequested = false;
        permissionResults = null;
        healthPermissions = Set.of(new String[]{"android.permission.health.WRITE_DISTANCE", "android.permission.health.WRITE_ELEVATION_GAINED", "android.permission.health.WRITE_EXERCISE", "android.permission.health.WRITE_EXERCISE_ROUTE", "android.permission.health.WRITE_HEART_RATE", "android.permission.health.WRITE_SPEED", "android.permission.health.WRITE_TOTAL_CALORIES_BURNED", "android.permission.health.READ_WEIGHT", "android.permission.health.WRITE_WEIGHT", "android.permission.health.READ_BODY_FAT", "android.permission.health.WRITE_BODY_FAT"});
        // Each callback gets this activity and a distinct integer; the two observers built here
        // are attached to LiveData in onCreate.
        this.permissionRequestLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new HealthConnectSettingsCallback(this, 0));
        this.appSettingsLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new HealthConnectSettingsCallback(this, 3));
        this.statusObserver = new HealthConnectSettingsCallback(this, 4);
        this.dataObserver = new HealthConnectSettingsCallback(this, 5);
    }

    /**
     * Inflates the row without attaching it, so the caller must add the returned view to the
     * layout; the layout only supplies layout parameters.
     */
    public final View createTextRow(LinearLayout layout, int textRes) {
        View row = LayoutInflater.from(this).inflate(2131558547, layout, false);
        ((TextView)row.findViewById(R.id.textView)).setText(textRes);
        return row;
    }

    /**
     * Returns a detached row, like createTextRow. item.granted picks one of two status images and
     * one of two tints; highlighted replaces the tint with a third colour but keeps the image
     * chosen by granted.
     */
    public final View createPermissionRow(LinearLayout layout, PermissionItem item, boolean highlighted) {
        View row = LayoutInflater.from(this).inflate(2131558548, layout, false);
        ImageView iconView = (ImageView)row.findViewById(R.id.icon);
        TextView textView = (TextView)row.findViewById(R.id.text);
        ImageView statusView = (ImageView)row.findViewById(R.id.status);
        iconView.setImageResource(item.icon);
        textView.setText(item.label);
        boolean readIsWrite = item.granted;
        statusView.setImageResource(readIsWrite ? 2131230966 : 2131231361);
        statusView.setColorFilter(highlighted ? this.getColor(2131100526) : this.getColor(readIsWrite ? 2131100599 : 2131100606));
        return row;
    }

    /**
     * Scans permissionResults and returns true at the first entry whose key contains BODY_FAT or
     * WEIGHT, or ends with EXERCISE, and whose value is true. For example, READ_WEIGHT mapped to
     * true gives true, while WRITE_EXERCISE_ROUTE mapped to true on its own gives false, because
     * that key ends with ROUTE.
     */
    public final boolean hasGrantedHealthPermission() {
        if (this.permissionResults != null) {
            Iterator iterator = this.permissionResults.entrySet().iterator();

            Entry entry;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                entry = (Entry)iterator.next();
            } while(!((String)entry.getKey()).contains("BODY_FAT") && !((String)entry.getKey()).contains("WEIGHT") && !((String)entry.getKey()).endsWith("EXERCISE") || !(Boolean)entry.getValue());

            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets visibility from a state number. State 1 and any unrecognised value show the intro with
     * the hint; state 2 shows the intro with the details text and info button in place of the
     * hint; state 3 shows the permissions view or the no-access view. Only state 3 touches the
     * title, checkbox, detail text and action button, and the other states leave them as they
     * were.
     */
    public final void updateViewState(int state) {
        if (state == 1) {
            this.introLayout.setVisibility(View.VISIBLE);
            this.noPermissionLayout.setVisibility(View.GONE);
            this.permissionsLayout.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            this.subtitleText.setVisibility(View.VISIBLE);
            this.detailsText.setVisibility(View.GONE);
            this.infoButton.setVisibility(View.GONE);
            this.hintText.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            this.introLayout.setVisibility(View.VISIBLE);
            this.noPermissionLayout.setVisibility(View.GONE);
            this.permissionsLayout.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            this.subtitleText.setVisibility(View.VISIBLE);
            this.detailsText.setVisibility(View.VISIBLE);
            this.infoButton.setVisibility(View.VISIBLE);
            this.hintText.setVisibility(View.GONE);
        } else if (state == 3) {
            // Either paid access or device eligibility is enough; only then is the permission task
            // started, with the permission set and the integer 0.
            if (this.healthManager.hasPaidAccess() || this.healthManager.isDeviceEligible()) {
                this.introLayout.setVisibility(View.GONE);
                this.noPermissionLayout.setVisibility(View.GONE);
                this.permissionsLayout.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                this.titleText.setVisibility(View.VISIBLE);
                this.syncCheckBox.setVisibility(View.VISIBLE);
                this.detailText.setVisibility(View.VISIBLE);
                this.actionButton.setVisibility(View.VISIBLE);
                this.subtitleText.setVisibility(View.GONE);
                this.detailsText.setVisibility(View.GONE);
                this.infoButton.setVisibility(View.GONE);
                this.hintText.setVisibility(View.GONE);
                ExecutorHolder executorHolder = ExecutorHolder.getInstance();
                StyleHelper.getInstance();
                (new PermissionRequestTask(executorHolder, this.viewModel, this.healthPermissions, 0)).start();
            } else {
                // This branch changes only the four top-level views, so the other views keep their
                // previous visibility.
                this.introLayout.setVisibility(View.GONE);
                this.noPermissionLayout.setVisibility(View.VISIBLE);
                this.permissionsLayout.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
            }
        } else {
            this.introLayout.setVisibility(View.VISIBLE);
            this.noPermissionLayout.setVisibility(View.GONE);
            this.permissionsLayout.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            this.subtitleText.setVisibility(View.VISIBLE);
            this.detailsText.setVisibility(View.GONE);
            this.infoButton.setVisibility(View.GONE);
            this.hintText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(2131558431);
        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Context applicationContext = this.getApplicationContext();
        this.healthManager = new PremiumManager(applicationContext);
        InstallIdProvider.getInstance(this.getApplicationContext()).getInstallId();
        this.viewModel = new ContextHolder(this);
        if (bundle != null) {
            this.status = bundle.getInt("mStatus");
        }

        // Every view field used by updateViewState is assigned here, so that method must not run
        // before this block completes.
        this.noPermissionLayout = (ConstraintLayout)this.findViewById(R.id.noPermissionLayout);
        this.introLayout = (ConstraintLayout)this.findViewById(R.id.introLayout);
        this.permissionsLayout = (ConstraintLayout)this.findViewById(R.id.permissionsLayout);
        ImageView imageView = (ImageView)this.findViewById(R.id.imageView);
        this.titleText = (TextView)this.findViewById(R.id.textTitle);
        this.syncCheckBox = (CheckBox)this.findViewById(R.id.syncCheckBox);
        // The click listeners get this activity and the indexes 0 to 5, one per control.
        this.syncCheckBox.setOnClickListener(new HealthConnectClickListener(this, 0));
        this.listContainer = (LinearLayout)this.findViewById(R.id.listContainer);
        this.detailText = (TextView)this.findViewById(R.id.textDetail);
        this.hintText = (TextView)this.findViewById(R.id.hintText);
        this.progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
        this.actionButton = (Button)this.findViewById(R.id.actionButton);
        this.actionButton.setOnClickListener(new HealthConnectClickListener(this, 1));
        Button advancedButton = (Button)this.findViewById(R.id.advancedButton);
        advancedButton.setOnClickListener(new HealthConnectClickListener(this, 2));
        this.subtitleText = (TextView)this.findViewById(R.id.subtitleText);
        this.detailsText = (TextView)this.findViewById(R.id.detailsText);
        this.infoButton = (ImageButton)this.findViewById(R.id.infoButton);
        this.infoButton.setOnClickListener(new HealthConnectClickListener(this, 3));
        Button viewDataButton = (Button)this.findViewById(R.id.viewDataButton);
        viewDataButton.setOnClickListener(new HealthConnectClickListener(this, 4));
        Button aboutDataTypesButton = (Button)this.findViewById(R.id.aboutDataTypesButton);
        aboutDataTypesButton.setOnClickListener(new HealthConnectClickListener(this, 5));
        // The progress bar shows and these controls hide until updateViewState changes them.
        this.syncCheckBox.setVisibility(View.GONE);
        this.detailText.setVisibility(View.GONE);
        this.hintText.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.actionButton.setVisibility(View.GONE);
        this.infoButton.setVisibility(View.GONE);
        ((LiveData) this.viewModel.permissionData).observe(this, new HealthConnectSettingsCallback(this, 1));
        ((LiveData) this.viewModel.statusData).observe(this, this.statusObserver);
        ((LiveData) this.viewModel.resultData).observe(this, this.dataObserver);
        // The three LiveData observers above use this activity as their lifecycle owner, so they
        // receive updates only while it is started and are removed when it is destroyed. The task
        // started next runs with the application context and the integer 2.
        ExecutorHolder executorHolder = ExecutorHolder.getInstance();
        StyleHelper.getInstance();
        (new PermissionRequestTask(executorHolder, this.viewModel, this.getApplicationContext(), 2)).start();
        // Registered at the end of onCreate, which is still before the activity is started, so
        // registration is allowed; it uses the Health Connect permission request contract.
        settingsLauncher = this.registerForActivityResult(
                new HealthPermissionsRequestAppContract("com.google.android.apps.healthdata"),
                new HealthConnectSettingsCallback(this, 2));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // 16908332 is android.R.id.home, the Up button enabled in onCreate; the method returns
        // false in every case.
        if (item.getItemId() == 16908332) {
            this.finish();
        }

        return false;
    }

    @Override
    public final void onPause() {
        // stopListening runs on both pause and stop, and startListening runs only on resume, so
        // listening is limited to the foreground period.
        Log.v("HealthConnectSettingsActivity", "onPause");
        super.onPause();
        this.healthManager.stopListening();
    }

    @Override
    public final void onResume() {
        Log.v("HealthConnectSettingsActivity", "onResume");
        super.onResume();
        // Each resume clears permissionsRequested and restarts listening with new BillingParams
        // built from this activity.
        this.permissionsRequested = false;
        this.healthManager.startListening(new BillingParams(this, 25));
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The key must match the one read in onCreate, or the status is lost on recreation.
        bundle.putInt("mStatus", this.status);
    }

    @Override
    public final void onStop() {
        Log.v("HealthConnectSettingsActivity", "onStop");
        super.onStop();
        this.healthManager.stopListening();
    }
}
