/*
 * Builds and drives the app's settings screen. It inflates the preference XML, finds each
 * preference by key, attaches click handlers and summary providers, and shows or restyles
 * subscription-gated entries from the entitlement state. The lifecycle sets an order: onAttach
 * creates the broadcast relay, onCreatePreferences creates the entitlements object and wires the
 * preferences, and onStart registers the relay, a content observer and the shared-preference
 * listener, which onStop unregisters. onResume starts entitlement listening, which onPause and
 * onStop stop. Relay and entitlement callbacks either rerun updatePreferenceState or post a
 * runnable to the UI thread. Backup-folder clicks open a document-tree picker whose result comes
 * back in onActivityResult under request codes 11 to 13.
 */
package app.settings;

import androidx.appcompat.app.AlertDialog;
import app.chart.PremiumManager;
import app.chart.SportType;
import app.chart.StateListener;
import app.chart.UnitFormatter;
import androidx.core.content.ContextCompat;
import app.dialogs.MessageDialogFragment2;
import app.dispatch.ActionRunnable;
import app.health.WeatherInfo;
import app.oauth.ServiceSelector;
import app.prefs.dialog.ZalreTecDialogFragment;
import app.prefs.dialog.BluetoothDevicePickerDialog;
import app.prefs.dialog.DatePreferenceDialog;
import app.prefs.dialog.MaxHrPreferenceDialog;
import app.prefs.dialog.NumericPreferenceDialog;
import app.prefs.dialog.SliderPreferenceDialog;
import app.registry.RegistryComponent;
import app.tracking.BroadcastRelay;
import app.tracking.LocationSink;

import tasks.StatusRunnable;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import diagnostics.Diagnostics;

import androidx.appcompat.app.ActionBar;

import app.speech.SpeechManager;

import app.listeners.DismissListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;
import com.mivatec.activity.MainActivity;
import com.mivatec.activity.ProviderLoginAcivity;
import com.mivatec.services.backup.BackupWorker;
import com.mivatec.settings.SpXBluetoothDevicePreference;
import com.mivatec.settings.SpXZalreTecPreference;
import com.mivatec.settings.SpXDatePreference;
import com.mivatec.settings.SpXDisabledAppearanceCheckboxPreference;
import com.mivatec.settings.SpXDisabledAppearanceListPreference;
import com.mivatec.settings.SpXMaxHrPreference;
import com.mivatec.settings.SpXNumeric2Preference;
import com.mivatec.settings.SpXSliderPreference;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, LocationSink,
        Preference.OnPreferenceClickListener, StateListener {

    /**
     * Both permission launchers request this pair together, and both Bluetooth click branches pass
     * it.
     */
    public static final String[] BLUETOOTH_PERMISSIONS = {
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_SCAN"
    };
    /**
     * Set in onAttach. updatePreferenceState, showConfirmDialog and the backup icon code read it,
     * so they need the fragment to be attached.
     */
    public Context appContext;
    /**
     * Created in onAttach, registered in onStart, unregistered in onStop, and cleared along with
     * its listener in onDestroy.
     */
    public BroadcastRelay broadcastClient;
    public CheckBoxPreference syncSummaryPref;
    public SpXNumeric2Preference numeric2Pref;
    /**
     * Chooses the summary text in updateSyncSummary. Values 0 to 8 have their own strings, and any
     * other value blanks the summary.
     */
    public int syncStatus;
    public long pendingTime;
    public CheckBoxPreference bluetoothPref;
    public int pendingCount;
    /**
     * Read only when syncStatus is 2. If it is null in that case, the sync summary keeps its
     * previous text.
     */
    public WeatherInfo lastSyncResult;
    /**
     * A new observer is made and registered on every onStart. onStop unregisters it and sets the
     * field to null.
     */
    public BaseAuthProvider backupObserver;
    public Preference backupFolder1Preference;
    public Preference backupFolder3Preference;
    public Preference backupFolder2Preference;
    /**
     * Parent group that hiddenPref is removed from and put back into, based on the stored hidden
     * flag.
     */
    public PreferenceCategory toggleCategory;
    /**
     * Kept in a field so it can be added back after onCreatePreferences or onResume has removed it
     * from toggleCategory.
     */
    public Preference hiddenPref;
    public CheckBoxPreference nearbyPermissionPref;
    public SpXBluetoothDevicePreference bluetoothDevicePref;
    public SpXZalreTecPreference zalreTecPref;
    /**
     * Created in onCreatePreferences. Every gate in onPreferenceClick and updatePreferenceState
     * reads it, so those must not run before that.
     */
    public PremiumManager entitlements;
    public Preference premiumPref;
    public PreferenceCategory subscriptionCategory;
    public SpXDisabledAppearanceListPreference accountListPref;
    public SpXDisabledAppearanceCheckboxPreference backupIfPossiblePref;
    public SpXDisabledAppearanceCheckboxPreference backupNowPref;
    public SpXDisabledAppearanceCheckboxPreference driveSyncPref;
    public SpXDisabledAppearanceCheckboxPreference mobileDataPref;
    public UnitFormatter timeFormatter;
    /**
     * Registered when the field is initialised, because registerForActivityResult must be called
     * before the fragment is created. The pref_radio click branch launches it.
     */
    public final ActivityResultLauncher<String[]> nearbyPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            new SettingsListener(this, 13));

    /**
     * Registered at field initialisation for the same reason. The pref_btsensors click branch
     * launches it.
     */
    public final ActivityResultLauncher<String[]> bluetoothPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            new SettingsListener(this, 3));

    /**
     * Summary provider for numeric2Pref. onSharedPreferenceChanged sets it again when the
     * dependency key changes, so the summary is recomputed.
     */
    public final SettingsListener numeric2ChangeListener = new SettingsListener(this, 4);
    public final SettingsListener zalreTecListener = new SettingsListener(this, 5);
    public final SettingsListener syncFrequencyListener = new SettingsListener(this, 6);
    public final SettingsListener dateListener = new SettingsListener(this, 7);
    public final SettingsListener listPrefListener = new SettingsListener(this, 8);
    public final SettingsListener listPrefListener2 = new SettingsListener(this, 9);
    public final SettingsListener listPrefListener3 = new SettingsListener(this, 10);
    public final SettingsListener listPrefListener4 = new SettingsListener(this, 11);
    public final SettingsListener backupFolderListener = new SettingsListener(this, 14);
    public final SettingsListener maxHrListener = new SettingsListener(this, 15);
    /**
     * registryA is the summary provider for the horizontal-alignment slider, and registryB is the
     * one for the Bluetooth device preference.
     */
    public final RegistryComponent registryA = new RegistryComponent(4);
    public final RegistryComponent registryB = new RegistryComponent(5);
    /**
     * Summary provider for the drive-sync checkbox. The two slider listeners below serve the
     * item-spacing and min-spacing preferences.
     */
    public final SettingsListener driveSyncListener = new SettingsListener(this, 0);
    public final SettingsListener sliderPreferenceListener = new SettingsListener(this, 1);
    public final SettingsListener sliderValueListener = new SettingsListener(this, 2);

    /**
     * Location updates are ignored on this screen.
     */
    @Override
    public final void onLocation(Location location) {
    }

    /**
     * Any state change re-evaluates the visibility and styling of the subscription preferences.
     */
    @Override
    public final void onStateChanged() {
        updatePreferenceState();
    }

    /**
     * Status updates are dropped while the fragment is not resumed. runOnUiThread runs the
     * StatusRunnable at once on the UI thread, or posts it there from any other thread.
     */
    @Override
    public final void onStatus(int status) {
        if (!isResumed()) return;
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new StatusRunnable(status, 1, this));
        }
    }

    /**
     * A purchase change can alter every entitlement check, so the whole subscription section is
     * rebuilt.
     */
    @Override
    public final void onPurchasesUpdated() {
        updatePreferenceState();
    }

    @Override
    public final void onAccountChanged() {
        updatePreferenceState();
    }

    /**
     * Time updates are not used by this screen.
     */
    @Override
    public final void onTimeUpdate(long l) {
    }

    /**
     * Handled like onStatus: dropped unless the fragment is resumed, otherwise forwarded to the UI
     * thread with the weather object.
     */
    @Override
    public final void onWeather(WeatherInfo weatherInfo) {
        if (!isResumed()) return;
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ActionRunnable(6, this, weatherInfo));
        }
    }

    /**
     * Each branch compares the key with a string resource. The handler runs after the preference's
     * own onClick, so a checkbox has already toggled by then. Returning false lets the click go on
     * to the fragment's tree-click handling. Returning true stops it there, which the Bluetooth
     * branches do after reverting or requesting permission.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        // If the user is premium, this opens the subscription-management page for this package.
        // Otherwise it opens the store listing. Without an activity the branch does nothing.
        if (key.equals(getString(R.string.pref_premium_title))) {
            Context context = getActivity();
            if (context != null) {
                if (entitlements.isPremium()) {
                    String pkg = context.getPackageName();
                    Intent intent;
                    try {
                        String url = "https://play.google.com/store/account/subscriptions?sku=premium_ae_monthly&package=" + pkg;
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, R.string.message_unable_to_open_subscription_service, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openStoreListing();
                }
            }
            return false;
        }

        // The store listing opens only when the user is neither ad-free nor on an eligible device.
        if (key.equalsIgnoreCase(getString(R.string.pref_drivesync_cb))) {
            if (!entitlements.isAdFree() && !entitlements.isDeviceEligible()) {
                openStoreListing();
            }
            return false;
        }

        // If the device is eligible, the trailing !isDeviceEligible() makes the condition false,
        // so the store never opens. If not, the store opens only when the product SKU is not
        // purchased. Example: not eligible and SKU unpaid gives true && true, so the store opens.
        if (key.equals(getString(R.string.pref_mobdata_cb))) {
            if ((entitlements.isDeviceEligible() ?
                    !entitlements.isExpiryInFuture() :
                    !entitlements.isSkuPurchased(entitlements.productId))
                    && !entitlements.isDeviceEligible()) {
                openStoreListing();
            }
            return false;
        }

        // Same gate as the mobile-data branch: only a non-eligible device without the purchased
        // SKU is sent to the store.
        if (key.equals(getString(R.string.pref_account_list_key))) {
            if ((entitlements.isDeviceEligible() ?
                    !entitlements.isExpiryInFuture() :
                    !entitlements.isSkuPurchased(entitlements.productId))
                    && !entitlements.isDeviceEligible()) {
                openStoreListing();
            }
            return false;
        }


        // Without an active trial or an eligible device, the user is sent to the store. Otherwise
        // the result depends on the stored BACKUP_IF_POSSIBLE_KEY flag.
        if (key.equals(getString(R.string.pref_backupwo_subscription_cb_key))) {
            if (!entitlements.isTrialActive() && !entitlements.isDeviceEligible()) {
                openStoreListing();
            } else {
                SharedPreferences prefs = null;
                Context contextCb = getContext();
                if (contextCb != null) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(contextCb.getApplicationContext());
                }
                // A missing context counts the same as the flag being off. Both go to the provider
                // login screen, with the synchronizer name passed as an extra.
                if (prefs == null || !prefs.getBoolean("BACKUP_IF_POSSIBLE_KEY", false)) {
                    Intent intent = new Intent(getContext(), ProviderLoginAcivity.class);
                    String synchronizerName = "GoogleDriveBackup";
                    intent.putExtra("synchronizer_name", synchronizerName);
                    startActivity(intent);
                } else {
                    // With the flag on, a ServiceSelector is built for the same synchronizer name
                    // and a backup job is queued right away.
                    new ServiceSelector(getContext(), "GoogleDriveBackup");
                    BackupWorker.enqueueBackup(getContext(), false, null);
                }
            }
            return false;
        }

        // Opens the system folder picker at the previously chosen folder. If none is stored, it
        // starts at the primary external storage root. Request code 11 links the result to this
        // preference in onActivityResult.
        if (key.equals(getString(R.string.pref_selectBackupFolderId))) {
            if (getActivity() != null) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.exhibitor_abbreviation));
                SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
                String lastUriStr = prefs.getString(getString(R.string.pref_selectBackupFolderId), "");
                // An empty stored string means no folder has been chosen yet, so the default root
                // is used.
                Uri initialUri = (lastUriStr != null && !lastUriStr.isEmpty()) ?
                        Uri.parse(lastUriStr) :
                        Uri.parse("content://com.android.externalstorage.documents/document/primary");
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
                // Asks the picker to show internal storage roots that are hidden by default.
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                startActivityForResult(intent, 11);
            }
            return false;
        }

        // Second backup folder. It works like the first but uses request code 12, and it does not
        // check for an activity first.
        if (key.equals(getString(R.string.pref_selectSecondBackupFolderId))) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.exhibitor_abbreviation));
            SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
            String lastUriStr = prefs.getString(getString(R.string.pref_selectSecondBackupFolderId), "");
            Uri initialUri = (lastUriStr != null && !lastUriStr.isEmpty()) ?
                    Uri.parse(lastUriStr) :
                    Uri.parse("content://com.android.externalstorage.documents/document/primary");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            startActivityForResult(intent, 12);
            return false;
        }

        // Third backup folder. It uses request code 13 and otherwise matches the second.
        if (key.equals(getString(R.string.pref_selectThirdBackupFolderId))) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.exhibitor_abbreviation));
            SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
            String lastUriStr = prefs.getString(getString(R.string.pref_selectThirdBackupFolderId), "");
            Uri initialUri = (lastUriStr != null && !lastUriStr.isEmpty()) ?
                    Uri.parse(lastUriStr) :
                    Uri.parse("content://com.android.externalstorage.documents/document/primary");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            startActivityForResult(intent, 13);
            return false;
        }

        // If Bluetooth permissions are missing, the checkbox the click just ticked is unchecked
        // again.
        if (key.equals(getString(R.string.pref_radio))) {
            if (!SportType.hasBluetoothPermissions(appContext)) {
                bluetoothPref.setChecked(false);
                // If any of the three Bluetooth permissions is already granted, a dialog points
                // the user to the phone settings. If none is granted, the runtime request is
                // launched instead.
                if ((ContextCompat.checkSelfPermission(getActivity(), "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(getActivity(), "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(getActivity(), "android.permission.BLUETOOTH") == PackageManager.PERMISSION_GRANTED)) {

                    String msg = getString(R.string.bluetooth_permission_denied) + " " +
                            getString(R.string.in_your_phone_settings) + " " +
                            getString(R.string.permission_enable);

                    showConfirmDialog(msg,
                            new ConfirmClickListener(this, 0),
                            new DismissListener(3));
                } else {
                    nearbyPermissionLauncher.launch(BLUETOOTH_PERMISSIONS);
                }
                // The click is consumed, so it goes no further while permission is pending.
                return true;
            }
            return false;
        }

        // Same permission flow as pref_radio, but it does not uncheck anything and uses the other
        // launcher and listener codes.
        if (key.equals(getString(R.string.pref_btsensors))) {
            if (!SportType.hasBluetoothPermissions(appContext)) {
                if ((ContextCompat.checkSelfPermission(getActivity(), "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(getActivity(), "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(getActivity(), "android.permission.BLUETOOTH") == PackageManager.PERMISSION_GRANTED)) {

                    String msg = getString(R.string.bluetooth_permission_denied) + " " +
                            getString(R.string.in_your_phone_settings) + " " +
                            getString(R.string.permission_enable);

                    showConfirmDialog(msg,
                            new ConfirmClickListener(this, 3),
                            new DismissListener(6));
                } else {
                    bluetoothPermissionLauncher.launch(BLUETOOTH_PERMISSIONS);
                }
                return true;
            }
            return false;
        }

        // Runs only on API 31 and up, and only when nearby is supported but not yet granted.
        if (key.equals(getString(R.string.pref_nearby_switch))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (SportType.isNearbySupported(getActivity()) && !SportType.isNearbyGranted(getActivity())) {
                    androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();
                    // Any open preference dialog is removed first. The new dialog is then shown
                    // under the same tag, so onDisplayPreferenceDialog's tag check blocks other
                    // preference dialogs while it is open.
                    Fragment prev = fm.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");

                    androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                    if (prev != null) ft.remove(prev);
                    ft.commit();

                    // Message built from three strings: the main text, the phone-settings hint and
                    // the switch-off hint, joined with spaces.
                    String message = getString(R.string.transform_battery_optimizations_off) +
                            " " + getString(R.string.in_your_phone_settings) +
                            " " + getString(R.string.with_keyword_switch_off);

                    String positive = getString(R.string.ok);
                    String negative = getString(R.string.ym);
                    String neutral = getString(R.string.settings_cancel);

                    ConfirmClickListener pos = new ConfirmClickListener(this, 4);
                    ConfirmClickListener neg = new ConfirmClickListener(this, 5);

                    // Three-button dialog. Listener codes 4 and 5 handle the positive and negative
                    // buttons. The neutral button gets only a label.
                    MessageDialogFragment2 dialog = new MessageDialogFragment2(
                            positive, message, negative, neutral, pos, neg);
                    dialog.show(fm, "androidx.preference.PreferenceFragment.DIALOG");
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Recomputes visibility, titles and styling of the subscription-related preferences from
     * entitlements. It dereferences the preference fields without null checks, so every one of
     * those keys must be in the inflated XML and onCreatePreferences must have run first.
     */
    public final void updatePreferenceState() {
        if (entitlements.isSubscribed()) {
            subscriptionCategory.setVisible(true);

            // The premium entry is hidden on an eligible device. Otherwise it is added to the
            // category and titled manage, info or resubscribe, depending on premium and auto-renew
            // state.
            premiumPref.setVisible(!entitlements.isDeviceEligible());
            if (!entitlements.isDeviceEligible()) {
                subscriptionCategory.addPreference(premiumPref);
                if (entitlements.isPremium()) {
                    if (entitlements.hasAutoRenewingPurchase()) {
                        premiumPref.setTitle(R.string.subscription_manage);
                    } else {
                        premiumPref.setTitle(R.string.subscription_info);
                    }
                } else {
                    premiumPref.setTitle(R.string.subscription_resub);
                }
            }

            // Active means an unexpired entitlement on an eligible device, or else a purchased
            // SKU. The flag is stored on the custom preference and notifyChanged makes it rebind.
            if (entitlements.isDeviceEligible() || entitlements.hasSku(entitlements.productId)) {
                boolean isActive = entitlements.isDeviceEligible() ?
                        entitlements.isExpiryInFuture() :
                        entitlements.isSkuPurchased(entitlements.productId);
                accountListPref.useDisabledAppearance = isActive;
                accountListPref.notifyChanged();
            }

            // Lifetime users get both backup entries. The first shows the backup status text and
            // the stored BACKUP_IF_POSSIBLE_KEY value. Other users have both entries hidden.
            if (entitlements.isLifetime()) {
                backupIfPossiblePref.setVisible(true);
                backupIfPossiblePref.setSummary(entitlements.getBackupStatusText());
                backupIfPossiblePref.useDisabledAppearance = entitlements.isTrialActive();
                backupIfPossiblePref.notifyChanged();
                boolean isChecked = false;
                if (appContext != null) {
                    isChecked = PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext()).getBoolean("BACKUP_IF_POSSIBLE_KEY", false);
                }
                backupIfPossiblePref.setChecked(isChecked);

                backupNowPref.setVisible(true);
                backupNowPref.useDisabledAppearance = entitlements.isTrialActive();
                backupNowPref.notifyChanged();

                // Read after setChecked above, so "backup now" is enabled only when the stored
                // flag is on.
                backupNowPref.setEnabled(backupIfPossiblePref.isChecked());

                if (entitlements.canBackup()) {
                    backupIfPossiblePref.setIconSpaceReserved(true);
                    // getDrawable can return null, and then no icon is set. SRC_ATOP keeps the
                    // icon's shape and fills it with the primary colour.
                    Drawable drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_backupenabled);
                    if (drawable != null) {
                        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(appContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP));
                        backupIfPossiblePref.setIcon(drawable);
                    }
                } else {
                    backupIfPossiblePref.setIconSpaceReserved(false);
                }
            } else {
                backupIfPossiblePref.setVisible(false);
                backupNowPref.setVisible(false);
                backupNowPref.setIconSpaceReserved(false);
            }

            if (entitlements.isSubscribed()) {
                driveSyncPref.setVisible(true);
                driveSyncPref.useDisabledAppearance = entitlements.isAdFree();
                driveSyncPref.notifyChanged();
            } else {
                driveSyncPref.setVisible(false);
            }

            // Mobile data uses the same active test as the account list to set its appearance
            // flag. It is hidden unless route sync is allowed.
            if (entitlements.isRouteSyncAllowed()) {
                mobileDataPref.setVisible(true);
                boolean isActive = entitlements.isDeviceEligible() ?
                        entitlements.isExpiryInFuture() :
                        entitlements.isSkuPurchased(entitlements.productId);
                mobileDataPref.useDisabledAppearance = isActive;
                mobileDataPref.notifyChanged();
            } else {
                mobileDataPref.setVisible(false);
            }
        } else {
            subscriptionCategory.setVisible(false);
        }
    }

    /**
     * The dialog is built on appContext, the context received in onAttach. The positive button
     * uses the ym string and the negative button uses the cancel string.
     */
    public final void showConfirmDialog(String message, DialogInterface.OnClickListener positiveListener,
                                        DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ym), positiveListener);
        builder.setNegativeButton(getString(R.string.settings_cancel), negativeListener);
        builder.create().show();
    }

    /**
     * Turns syncStatus into the summary line. Example: status 2 with a result gives the last-sync
     * prefix, a space and the time formatted by formatDateTime(3, 3, ms).
     */
    public final void updateSyncSummary() {
        switch (syncStatus) {
            case 0:
                syncSummaryPref.setSummary(getResources().getString(R.string.sync_connecting));
                break;
            case 1:
                syncSummaryPref.setSummary(getResources().getString(R.string.waiting_for_weather));
                break;
            case 2:
                if (lastSyncResult != null) {
                    long timeMs = lastSyncResult.localTime;
                    String prefix = getResources().getString(R.string.pref_last_sync);
                    long safeTimeMs = timeMs;
                    String text = UnitFormatter.formatDateTime(3, 3, safeTimeMs);
                    syncSummaryPref.setSummary(prefix + " " + text);
                }
                break;
            case 3:
                syncSummaryPref.setSummary(getResources().getString(R.string.not_logged_in));
                break;
            case 4:
                syncSummaryPref.setSummary(getResources().getString(R.string.expired));
                break;
            case 5:
                syncSummaryPref.setSummary(getResources().getString(R.string.refreshing_token));
                break;
            case 6:
                syncSummaryPref.setSummary(getResources().getString(R.string.refresh_token_failed));
                break;
            case 7:
                syncSummaryPref.setSummary(getResources().getString(R.string.token_refresh_error));
                break;
            case 8:
                syncSummaryPref.setSummary(getResources().getString(R.string.sync_error));
                break;
            default:
                syncSummaryPref.setSummary("");
                break;
        }
    }

    /**
     * Handles the three folder-picker request codes. A result is stored only if the resultCode is
     * RESULT_OK and both data and its URI are non-null. Cancelling leaves the old folder in place.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Context context = getActivity();
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();

            if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
                        SharedPreferences.Editor editor = prefs.edit();
                        // Storing the URI triggers onSharedPreferenceChanged for this key, which
                        // refreshes the folder summary.
                        editor.putString(getString(R.string.pref_selectBackupFolderId), uri.toString());
                        editor.apply();

                        // Only the read and write grant bits are kept, because
                        // takePersistableUriPermission accepts just those. Example: returned flags
                        // 0x1|0x2|0x40 become 0x3. Persisting the grant lets the folder stay
                        // usable after the app restarts.
                        int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        resolver.takePersistableUriPermission(uri, flags);
                    }
                }
            } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(getString(R.string.pref_selectSecondBackupFolderId), uri.toString());
                        editor.apply();

                        int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        resolver.takePersistableUriPermission(uri, flags);
                    }
                }
            } else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(getString(R.string.pref_selectThirdBackupFolderId), uri.toString());
                        editor.apply();

                        int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        resolver.takePersistableUriPermission(uri, flags);
                    }
                }
            }
        }
    }

    /**
     * Stores the context and builds the relay for the listed actions, with this fragment as its
     * data listener. Registration waits until onStart.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.appContext = context;

        String[] actions = {
                "BC_SEND_WEATHER",
                "BC_SEND_SERVICEWEATHERSTATE",
                "BC_REQUEST_SKUDETAILS",
                "BC_SEND_SKUDETAILS",
                "BC_REQUEST_PURCHASES",
                "BC_SEND_PURCHASES",
                "BC_REQUEST_ISPRODUCTPURCHASED",
                "BC_SEND_ISPRODUCTPURCHASED"
        };
        this.broadcastClient = new BroadcastRelay(context, actions);
        this.broadcastClient.dataListener = this;
    }

    /**
     * Removes items that other menu owners already added before the superclass runs.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The order matters: entitlements must exist before updatePreferenceState runs at the end.
     * Most lookups are null-checked, but bluetoothPref and toggleCategory are used directly and
     * must be in the XML.
     */
    @Override
    public final void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.conbatt_settings, rootKey);
        entitlements = new PremiumManager(appContext);
        timeFormatter = new UnitFormatter(getActivity());
        subscriptionCategory = getPreferenceScreen().findPreference(getString(R.string.pref_subscription));

        premiumPref = getPreferenceScreen().findPreference(getString(R.string.pref_premium_title));
        if (premiumPref != null) {
            premiumPref.setOnPreferenceClickListener(this);
        }

        accountListPref = getPreferenceScreen().findPreference(getString(R.string.pref_account_list_key));
        if (accountListPref != null) {
            accountListPref.setOnPreferenceClickListener(this);
        }

        backupIfPossiblePref = getPreferenceScreen().findPreference(getString(R.string.pref_backupwo_subscription_cb_key));
        if (backupIfPossiblePref != null) {
            backupIfPossiblePref.setOnPreferenceClickListener(this);
        }

        backupNowPref = getPreferenceScreen().findPreference(getString(R.string.pref_backupwo_subscription_cb_action_key));
        if (backupNowPref != null) {
            backupNowPref.setOnPreferenceClickListener(this);
        }

        driveSyncPref = getPreferenceScreen().findPreference(getString(R.string.pref_drivesync_cb));
        if (driveSyncPref != null) {
            driveSyncPref.setOnPreferenceClickListener(this);
            driveSyncPref.setSummaryProvider(driveSyncListener);
        }

        CheckBoxPreference solarPref = getPreferenceScreen().findPreference(getString(R.string.pref_solar));
        if (solarPref != null) solarPref.setOnPreferenceClickListener(this);

        CheckBoxPreference btScannerPref = getPreferenceScreen().findPreference(getString(R.string.pref_briscanner));
        if (btScannerPref != null) btScannerPref.setOnPreferenceClickListener(this);

        Preference datePref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_start_time_date));
        if (datePref != null) datePref.setSummaryProvider(dateListener);

        zalreTecPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_body_measurements));
        if (zalreTecPref != null) zalreTecPref.setSummaryProvider(zalreTecListener);

        numeric2Pref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_maximum_hr));
        if (numeric2Pref != null) numeric2Pref.setSummaryProvider(numeric2ChangeListener);

        Preference freqPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_autosync_key));
        if (freqPref != null) freqPref.setSummaryProvider(syncFrequencyListener);

        Preference maxHrPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_max_hr));
        if (maxHrPref != null) maxHrPref.setSummaryProvider(maxHrListener);

        Preference slider1 = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_signal_row_horizontal_alignment));
        if (slider1 != null) slider1.setSummaryProvider(registryA);

        Preference slider2 = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_signal_row_horizontal_item_spacing));
        if (slider2 != null) slider2.setSummaryProvider(sliderPreferenceListener);

        Preference slider3 = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_signal_row_horizontal_min_spacing));
        if (slider3 != null) slider3.setSummaryProvider(sliderValueListener);

        bluetoothPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_radio));
        if (bluetoothPref != null) bluetoothPref.setOnPreferenceClickListener(this);
        // Without Bluetooth permissions, a stored checked state is cleared when the screen loads.
        if (!SportType.hasBluetoothPermissions(appContext)) bluetoothPref.setChecked(false);

        bluetoothDevicePref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_btsensors));
        if (bluetoothDevicePref != null) {
            bluetoothDevicePref.setSummaryProvider(registryB);
            // The device preference reports back to this fragment through its listener field.
            bluetoothDevicePref.listener = this;
        }

        ListPreference spaceAlignmentPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_signal_row_spacing_alignment));
        if (spaceAlignmentPref != null) spaceAlignmentPref.setSummaryProvider(listPrefListener);

        ListPreference spaceFillPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_signal_row_spacing_fill_main_axis));
        if (spaceFillPref != null) spaceFillPref.setSummaryProvider(listPrefListener2);

        Preference itemAlignPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_signal_row_item_vertical_alignment));
        if (itemAlignPref != null) itemAlignPref.setSummaryProvider(listPrefListener3);

        // All three folder preferences share one click handler and one summary provider.
        // onPreferenceClick and onActivityResult tell them apart by key and request code.
        backupFolder1Preference = getPreferenceScreen().findPreference(getString(R.string.pref_selectBackupFolderId));
        if (backupFolder1Preference != null) {
            backupFolder1Preference.setOnPreferenceClickListener(this);
            backupFolder1Preference.setSummaryProvider(backupFolderListener);
        }

        backupFolder2Preference = getPreferenceScreen().findPreference(getString(R.string.pref_selectSecondBackupFolderId));
        if (backupFolder2Preference != null) {
            backupFolder2Preference.setOnPreferenceClickListener(this);
            backupFolder2Preference.setSummaryProvider(backupFolderListener);
        }

        backupFolder3Preference = getPreferenceScreen().findPreference(getString(R.string.pref_selectThirdBackupFolderId));
        if (backupFolder3Preference != null) {
            backupFolder3Preference.setOnPreferenceClickListener(this);
            backupFolder3Preference.setSummaryProvider(backupFolderListener);
        }

        Preference halignPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_signal_row_horizontal_sub_alignment));
        if (halignPref != null) halignPref.setSummaryProvider(listPrefListener4);

        boolean speechEnabled = SpeechManager.available;

        mobileDataPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_mobdata_cb));
        if (mobileDataPref != null) mobileDataPref.setOnPreferenceClickListener(this);

        nearbyPermissionPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_nearby_switch));
        if (nearbyPermissionPref != null) nearbyPermissionPref.setOnPreferenceClickListener(this);

        hiddenPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_hidden_key));
        toggleCategory = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_toggle_cat_key));
        if (toggleCategory != null) {
            toggleCategory.setEnabled(true);
            // Listener code 12 handles clicks on the toggle category itself.
            toggleCategory.setOnPreferenceClickListener(new SettingsListener(this, 12));
        }

        // The hidden entry is removed unless its stored flag is true. onResume adds it back once
        // the flag is set.
        if (!getPreferenceManager().getSharedPreferences().getBoolean(getResources().getString(R.string.pref_hidden_key), false)) {
            toggleCategory.removePreference(hiddenPref);
        }

        syncSummaryPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_summary_key));

        getPreferenceScreen();
        // Needed for onCreateOptionsMenu to be called, which clears the menu.
        setHasOptionsMenu(true);

        updatePreferenceState();
    }

    /**
     * Detaches this fragment from the relay and drops the relay, so no more data callbacks reach a
     * destroyed fragment.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        broadcastClient.dataListener = null;
        broadcastClient = null;
    }

    /**
     * Shows the app's own dialog for each custom preference type and falls back to the superclass
     * for standard types. If a dialog with the shared tag is already showing, the call does
     * nothing, which prevents stacked dialogs.
     */
    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {
        FragmentManager fm = getParentFragmentManager();
        if (fm.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") != null) return;

        PreferenceDialogFragmentCompat dialog = null;
        if (preference instanceof SpXDatePreference) {
            dialog = DatePreferenceDialog.newInstance(preference.getKey());
        } else if (preference instanceof SpXNumeric2Preference) {
            dialog = NumericPreferenceDialog.newInstance(preference.getKey());
        } else if (preference instanceof SpXZalreTecPreference) {
            dialog = ZalreTecDialogFragment.newInstance(preference.getKey());
        } else if (preference instanceof SpXMaxHrPreference) {
            // These three dialogs are created directly and get the preference key under "key", the
            // argument the dialog base class uses to find its preference.
            String key = preference.getKey();
            dialog = new MaxHrPreferenceDialog();
            Bundle bundle = new Bundle();
            bundle.putString("key", key);
            dialog.setArguments(bundle);
        } else if (preference instanceof SpXSliderPreference) {
            String key = preference.getKey();
            dialog = new SliderPreferenceDialog();
            Bundle bundle = new Bundle();
            bundle.putString("key", key);
            dialog.setArguments(bundle);
        } else if (preference instanceof SpXBluetoothDevicePreference) {
            String key = preference.getKey();
            dialog = new BluetoothDevicePickerDialog();
            Bundle bundle = new Bundle();
            bundle.putString("key", key);
            dialog.setArguments(bundle);
        }

        if (dialog != null) {
            // The dialog finds its preference through the target fragment and the key, so the
            // target must be set to this fragment.
            dialog.setTargetFragment(this, 0);
            dialog.show(fm, "androidx.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returning false lets the activity or other fragments handle menu items.
        return false;
    }

    /**
     * Stops entitlement callbacks. onResume starts them again, and onStop also stops them.
     */
    @Override
    public final void onPause() {
        super.onPause();
        entitlements.stopListening();
    }

    /**
     * Brings the screen in line with values that may have changed while it was away: the hidden
     * entry, entitlements and the nearby switch.
     */
    @Override
    public final void onResume() {
        super.onResume();
        float density = getResources().getDisplayMetrics().density;

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateDeveloperViews();
        }

        String hiddenKey = getResources().getString(R.string.pref_hidden_key);
        if (getPreferenceManager().getSharedPreferences().getBoolean(hiddenKey, false)) {
            // The presence check stops the hidden entry being added twice when the screen resumes
            // more than once.
            if (toggleCategory.findPreference(hiddenKey) == null) {
                toggleCategory.addPreference(hiddenPref);
            }
        } else {
            toggleCategory.removePreference(hiddenPref);
        }

        // Listening starts before the state refresh, so purchase updates that follow are not
        // missed.
        entitlements.startListening(this);
        updatePreferenceState();

        String nearbyKey = getResources().getString(R.string.pref_nearby_switch);
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        boolean nearbySwitched = prefs.getBoolean(nearbyKey, false);
        boolean hasBtPermission = SportType.isNearbyGranted(getActivity());

        // A stored "on" without the matching permission is reset to false. Example: stored true
        // with no permission gives a stored false and an unchecked box. apply() updates the
        // in-memory values at once, so the read below sees false.
        if (nearbySwitched && !hasBtPermission) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(nearbyKey, false);
            edit.apply();
        }

        boolean disabled = prefs.getBoolean(nearbyKey, false);
        nearbyPermissionPref.setChecked(disabled);
    }

    /**
     * Registered in onStart and unregistered in onStop. Each handled key returns early, so at most
     * one branch runs per change.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        String solar = getResources().getString(R.string.pref_solar);
        String scanner = getResources().getString(R.string.pref_briscanner);

        // Changes to the solar and scanner keys are ignored here.
        if (key.equals(solar) || key.equals(scanner)) {
            return;
        }

        if (key.equals(getResources().getString(R.string.pref_account_list_key))) {
            SportType.applyAccountSelection(getContext());
            return;
        }

        // Enables "backup now" from the checkbox state, then sets the backup entry's visibility
        // and icon from lifetime and canBackup.
        if (key.equals(getResources().getString(R.string.pref_backupwo_subscription_cb_key))) {
            Preference backupPref = backupIfPossiblePref;
            backupPref.setVisible(backupPref.isVisible());
            backupNowPref.setEnabled(backupIfPossiblePref.isChecked());
            if (entitlements.isLifetime()) {
                backupIfPossiblePref.setVisible(true);
                if (entitlements.canBackup()) {
                    backupIfPossiblePref.setIconSpaceReserved(true);
                    Drawable drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_backupenabled);
                    if (drawable != null) {
                        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(appContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP));
                        backupIfPossiblePref.setIcon(drawable);
                    }
                } else {
                    backupIfPossiblePref.setIconSpaceReserved(false);
                }
            } else {
                backupIfPossiblePref.setVisible(false);
            }
            return;
        }

        if (key.equals(getResources().getString(R.string.pref_drivesync_cb))) {
            Preference drivePref = driveSyncPref;
            if (drivePref != null) drivePref.setVisible(drivePref.isVisible());
            return;
        }

        // setSummaryProvider calls notifyChanged, so setting the same provider again is enough to
        // recompute the summary after a dependency changes.
        if (key.equals(getResources().getString(R.string.pref_numeric2_dependency_key))) {
            numeric2Pref.setSummaryProvider(numeric2ChangeListener);
            return;
        }

        if (key.equals(getResources().getString(R.string.pref_body_measure_dependency_key))) {
            zalreTecPref.setSummaryProvider(zalreTecListener);
            return;
        }

        if (key.equals(getResources().getString(R.string.pref_selectBackupFolderId))) {
            backupFolder1Preference.setSummaryProvider(backupFolderListener);
            return;
        }
        if (key.equals(getResources().getString(R.string.pref_selectSecondBackupFolderId))) {
            backupFolder2Preference.setSummaryProvider(backupFolderListener);
            return;
        }
        if (key.equals(getResources().getString(R.string.pref_selectThirdBackupFolderId))) {
            backupFolder3Preference.setSummaryProvider(backupFolderListener);
            return;
        }

        // A finished backup changes the status text. When backup is not possible, this branch also
        // clears the icon, which updatePreferenceState does not do.
        if (key.equals("BACKUP_LAST_COMPLETE_SUCCESSFULL_SYNCDATE_KEY")) {
            backupIfPossiblePref.setSummary(entitlements.getBackupStatusText());
            if (entitlements.isLifetime()) {
                backupIfPossiblePref.setVisible(true);
                if (entitlements.canBackup()) {
                    backupIfPossiblePref.setIconSpaceReserved(true);
                    Drawable drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_backupenabled);
                    if (drawable != null) {
                        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(appContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP));
                        backupIfPossiblePref.setIcon(drawable);
                    }
                } else {
                    backupIfPossiblePref.setIconSpaceReserved(false);
                    backupIfPossiblePref.setIcon(null);
                }
            } else {
                backupIfPossiblePref.setVisible(false);
            }
            return;
        }

        // A backup error updates the status text and icon the same way as a completed backup.
        if (key.equals("BACKUP_LAST_ERROR_SYNCDATE_KEY")) {
            backupIfPossiblePref.setSummary(entitlements.getBackupStatusText());
            if (entitlements.isLifetime()) {
                backupIfPossiblePref.setVisible(true);
                if (entitlements.canBackup()) {
                    backupIfPossiblePref.setIconSpaceReserved(true);
                    Drawable drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_backupenabled);
                    if (drawable != null) {
                        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(appContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP));
                        backupIfPossiblePref.setIcon(drawable);
                    }
                } else {
                    backupIfPossiblePref.setIconSpaceReserved(false);
                    backupIfPossiblePref.setIcon(null);
                }
            } else {
                backupIfPossiblePref.setVisible(false);
            }
            return;
        }

        // Keeps the nearby checkbox matching its stored value, including the reset made in
        // onResume.
        if (key.equals(getResources().getString(R.string.pref_nearby_switch))) {
            boolean disabled = prefs.getBoolean(getResources().getString(R.string.pref_nearby_switch), false);
            nearbyPermissionPref.setChecked(disabled);
        }
    }

    /**
     * Sets the action bar title and registers the relay. If registration succeeds, it asks for the
     * current weather and weather state through local broadcasts.
     */
    @Override
    public final void onStart() {
        super.onStart();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            if (activity instanceof MainActivity) {
                float density = activity.getResources().getDisplayMetrics().density;
                ((MainActivity) activity).updateDeveloperViews();
            }
            ActionBar bar = activity.getSupportActionBar();
            if (bar != null) {
                bar.setTitle(R.string.connecting);
            }
        }
        broadcastClient.register();
        // The requests are sent only when registered is true, so the relay is listening on its
        // actions before they go out.
        if (broadcastClient.registered) {
            Intent intent = new Intent("BC_REQUEST_WEATHER");
            LocalBroadcastManager.getInstance(broadcastClient.appContext).sendBroadcast(intent);
        }
        if (broadcastClient.registered) {
            Intent intent = new Intent("BC_REQUEST_WEATHERSTATE");
            LocalBroadcastManager.getInstance(broadcastClient.appContext).sendBroadcast(intent);
        }

        // Observes the content URI and every URI under it, because the second argument is true.
        backupObserver = new BaseAuthProvider(this);
        getActivity().getContentResolver().registerContentObserver(
                MatDbProvider.zalretecUri, true, backupObserver);

        // Registered here so onSharedPreferenceChanged runs only between onStart and onStop.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Undoes what onStart registered and stops entitlement listening. The relay object itself
     * stays until onDestroy.
     */
    @Override
    public final void onStop() {
        super.onStop();
        Context activity = getActivity();
        if (activity != null) {
            activity.getContentResolver().unregisterContentObserver(backupObserver);
        }
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        backupObserver = null;
        broadcastClient.unregister();
        entitlements.stopListening();
    }

    /**
     * Needs an activity and a non-null monthly SKU. If either is missing, the click does nothing.
     */
    public final void openStoreListing() {
        if (getActivity() != null) {
            String skuId = entitlements.getMonthlySku();
            if (skuId != null) {
                Diagnostics.openUrl(skuId, getActivity());
            }
        }
    }
}
