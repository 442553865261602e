/*
 * Drives the five distance-step buttons of the lap list. updateButtons marks exactly one button as
 * selected for indices 0 to 4 and labels the buttons 0.5 to 10 with one of two unit strings, while
 * applySavedIndex turns a stored index into that selection plus the fragment's group size. For
 * account sync, loadCredentials reads two stored values into a SharedStateHolder and calls
 * syncProfile, or drops them and calls notifyHost. syncProfile builds a JSON profile and device
 * settings and hands a DispatchRequest to a logged-in ServiceSelector. restoreProfile wipes the
 * stored values, and notifyHost reports selectedIndex to the host activity, sometimes with a
 * dialog.
 */
package app.laptime;

import androidx.appcompat.app.AlertDialog;

import app.chart.InstallIdProvider;
import app.chart.SportType;

import app.listeners.DismissListener;

import app.dispatch2.DispatchRequest;

import app.log.CrashReporter;
import app.log.DateUtils;
import app.log.LocalDataStore;

import app.ui.ActivityHost;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.mivatec.activity.MainActivity;

import java.util.Locale;

import healthconnect.BadgeOwner;

import org.json.JSONException;
import org.json.JSONObject;

import app.oauth.ServiceSelector;

import app.billing.model.SharedStateHolder;

import app.billing2.UserProfile;

import app.async.WeightFunctions;

// The fields are shared by two roles: the lap unit button panel and the account sync
// (there halfButton holds the Activity, twoButton the preferences, tenButton the credentials).
public final class LaptimeUnitPanel {
    public KeyEvent.Callback halfButton;
    public Object oneButton;
    public Object twoButton;
    public Object fiveButton;
    public Object tenButton;
    public Object host;
    public Object context;
    public Object fragment;
    /**
     * For the button panel this is the chosen button, 0 to 4; in the sync role it serves as a
     * status code, which syncProfile sets to 0 or 1 and notifyHost reads.
     */
    public int selectedIndex;
    /**
     * The unit setting used for the button labels, where 0 picks the first unit string;
     * syncProfile stores the package versionCode here.
     */
    public int lengthUnit;

    /**
     * Does nothing without a host; otherwise the host must be a MainActivity, which receives the
     * current credentials (null after a failed loadCredentials). Codes 3, 4 and 7 show an alert
     * with a single dismiss button; codes 5, 6 and 8 look up a message but show no dialog, and
     * other codes show nothing. updateDeveloperViews runs in every case, so the activity reflects
     * the new credentials.
     */
    public final void notifyHost() {
        ActivityHost activityHost = (ActivityHost) this.host;
        if (activityHost != null) {
            SharedStateHolder credentials = (SharedStateHolder) this.tenButton;
            int resultCode = this.selectedIndex;
            MainActivity activity = (MainActivity) activityHost;
            activity.developerCredentials = credentials;
            boolean showDialog = true;
            String message;
            switch (resultCode) {
                case 3:
                case 7: {
                    message = activity.getString(2131951983);
                    break;
                }
                case 4: {
                    message = activity.getString(2131952059);
                    break;
                }
                case 5: {
                    message = activity.getString(2131951642);
                    showDialog = false;
                    break;
                }
                case 6: {
                    message = activity.getString(2131952194);
                    showDialog = false;
                    break;
                }
                case 8: {
                    message = activity.getString(2131951981);
                    showDialog = false;
                    break;
                }
                default: {
                    message = null;
                    showDialog = false;
                    break;
                }
            }

            if (showDialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(2131952444);
                builder.setMessage(message);
                builder.setPositiveButton(2131952080, new DismissListener(8));
                builder.create().show();
            }
            activity.updateDeveloperViews();
        }
    }

    /**
     * The credentials are rebuilt from two preference values whose keys come from string
     * resources, and a missing value reads as an empty string. On success the flow continues in
     * syncProfile, which sets selectedIndex itself; otherwise the credentials are dropped and
     * notifyHost reports the current code.
     */
    public final void loadCredentials() {
        if (WeightFunctions.hasCredentials(((Activity) this.halfButton))) {
            String firstKey = ((Activity) this.halfButton).getString(2131952850);
            String secondKey = ((Activity) this.halfButton).getString(2131952851);
            String firstValue = ((SharedPreferences) this.twoButton).getString(firstKey, "");
            String secondValue = ((SharedPreferences) this.twoButton).getString(secondKey, "");
            SharedStateHolder credentials = new SharedStateHolder(firstValue, secondValue);
            this.tenButton = credentials;
            this.syncProfile();
        }
        else {
            this.tenButton = null;
            this.notifyHost();
        }
    }

    /**
     * The index is reset to 0 first, so a null, empty or non-numeric code leaves index 0, and a
     * parse failure is reported and logged. No range check is made: "3" selects the 5 button and
     * sets group size 9, while "7" changes no button's state and leaves the group size as it was.
     * The fragment link is null when the panel is not attached to a list fragment.
     */
    public final void applySavedIndex(String code) {
        this.selectedIndex = 0;
        if (code != null && !code.equals("")) {
            try {
                this.selectedIndex = Integer.parseInt(code);
            }
            catch (Exception exception) {
                CrashReporter.report(exception);
                Log.d("c", exception.getMessage());
            }
        }

        this.updateButtons(this.selectedIndex, this.lengthUnit);
        LaptimeListFragment listFragment = (LaptimeListFragment) this.fragment;
        if (listFragment != null) {
            listFragment.setColumnMode(this.selectedIndex);
        }
    }

    /**
     * Drops the credentials, removes both stored values, sets to false the flag keyed by a third
     * resource string, clears SportType data and the service's stored credentials, and resets the
     * code to 0. It does not call notifyHost, so a caller that needs the host refreshed must call
     * it afterwards.
     */
    public final void restoreProfile() {
        this.tenButton = null;
        SharedPreferences.Editor editor = ((SharedPreferences) this.twoButton).edit();
        editor.remove(((Activity) this.halfButton).getString(2131952850));
        editor.remove(((Activity) this.halfButton).getString(2131952851));
        editor.putBoolean(((Activity) this.halfButton).getString(2131952911), false);
        editor.apply();
        SportType.clear(((Activity) this.halfButton));
        this.selectedIndex = 0;
        ServiceSelector.clearCredentials(((Activity) this.halfButton), "Mivatec");
    }

    /**
     * Without credentials the code drops to 0 and nothing is sent. With credentials the code
     * becomes 1, but the upload is built only when the boolean preference named by fragment is
     * true.
     */
    public final void syncProfile() {
        if (!WeightFunctions.hasCredentials(((Activity) this.halfButton))) {
            this.tenButton = null;
            this.selectedIndex = 0;
        }
        else {
            this.selectedIndex = 1;
            if (((SharedPreferences) this.twoButton).getBoolean(((String) this.fragment), false)) {
                Locale.getDefault();
                String timestamp = DateUtils.format(LocalDataStore.getInstance().getTimestamp());
                String installId = InstallIdProvider.getInstance(((Activity) this.halfButton).getApplicationContext()).getInstallId();
                try {
                    // If the package lookup fails, lengthUnit keeps its previous value and the
                    // error is only reported.
                    this.lengthUnit = ((Activity) this.halfButton).getPackageManager().getPackageInfo(((Activity) this.halfButton).getPackageName(), 0).versionCode;
                }
                catch (PackageManager.NameNotFoundException exception) {
                    CrashReporter.report(exception);
                }

                Context activity = ((Activity) this.halfButton);
                SharedPreferences preferences = ((SharedPreferences) this.twoButton);
                JSONObject profile = new JSONObject();
                try {
                    String lastUpdate = DateUtils.format(LocalDataStore.getInstance().getTimestamp());
                    UserProfile userProfile = UserProfile.getInstance(activity);
                    String birthday = preferences.getString(activity.getResources().getString(2131952663), "");
                    int gender = userProfile.getGender();
                    // Height is multiplied by 100 and truncated, so 1.75 becomes 175.
                    int height = ((int) (userProfile.getHeight() * 100f));
                    int maxHeartRate = userProfile.getMaxHeartRate();
                    // Each unit setting is stored as text with default "0" and is sent as a
                    // number.
                    int unitLength = Integer.parseInt(preferences.getString(activity.getString(2131952900), "0"));
                    int unitEnergy = Integer.parseInt(preferences.getString(activity.getString(2131952899), "0"));
                    int unitTemperature = Integer.parseInt(preferences.getString(activity.getString(2131952901), "0"));
                    int unitWeight = Integer.parseInt(preferences.getString(activity.getString(2131952902), "0"));
                    profile.put("lastupdate", lastUpdate);
                    profile.put("birthday", birthday);
                    profile.put("gender", gender);
                    profile.put("height", height);
                    profile.put("maxhr", maxHeartRate);
                    profile.put("unitlength", unitLength);
                    profile.put("unitenergy", unitEnergy);
                    profile.put("unittemperature", unitTemperature);
                    profile.put("unitweight", unitWeight);
                }
                catch (JSONException exception) {
                    // A JSON error is reported, and the partly filled profile is still used below.
                    CrashReporter.report(exception);
                    exception.printStackTrace();
                }

                // Device settings are built from the preferences, the value now held in lengthUnit
                // and the install id.
                JSONObject deviceInfo = BadgeOwner.buildDeviceInfo(((Activity) this.halfButton).getApplicationContext(), ((SharedPreferences) this.twoButton), this.lengthUnit, installId);
                String account = (String) this.context;
                // A request goes out only for a non-empty account name and a logged-in selector;
                // the panel registers as its listener to receive the outcome, and the request
                // carries the first timestamp taken above.
                if (account != null && !account.isEmpty()) {
                    ServiceSelector selector = new ServiceSelector(((Activity) this.halfButton).getApplicationContext(), "Mivatec");
                    if (selector.isLoggedIn()) {
                        DispatchRequest request = new DispatchRequest();
                        request.listener = this;
                        request.timestamp = timestamp;
                        request.profile = profile;
                        request.installId = installId;
                        request.settings = deviceInfo;
                        selector.checkAuthAndNotify(request);
                    }
                }
            }
        }
    }

    /**
     * Acts only when all five buttons are present. Indices 0 to 4 select the matching button (0 is
     * the 0.5 button, 4 the 10 button) and clear the other four; any other index keeps the current
     * selection states but still relabels the buttons.
     */
    public final void updateButtons(int index, int unit) {
        View halfView = (Button) this.halfButton;
        if (halfView != null && (((Button) this.oneButton) != null) && (((Button) this.twoButton) != null) && (((Button) this.fiveButton) != null) && (((Button) this.tenButton) != null)) {
            switch (index) {
                case 0: {
                    halfView.setSelected(true);
                    ((Button) this.oneButton).setSelected(false);
                    ((Button) this.twoButton).setSelected(false);
                    ((Button) this.fiveButton).setSelected(false);
                    ((Button) this.tenButton).setSelected(false);
                    break;
                }
                case 1: {
                    halfView.setSelected(false);
                    ((Button) this.oneButton).setSelected(true);
                    ((Button) this.twoButton).setSelected(false);
                    ((Button) this.fiveButton).setSelected(false);
                    ((Button) this.tenButton).setSelected(false);
                    break;
                }
                case 2: {
                    halfView.setSelected(false);
                    ((Button) this.oneButton).setSelected(false);
                    ((Button) this.twoButton).setSelected(true);
                    ((Button) this.fiveButton).setSelected(false);
                    ((Button) this.tenButton).setSelected(false);
                    break;
                }
                case 3: {
                    halfView.setSelected(false);
                    ((Button) this.oneButton).setSelected(false);
                    ((Button) this.twoButton).setSelected(false);
                    ((Button) this.fiveButton).setSelected(true);
                    ((Button) this.tenButton).setSelected(false);
                    break;
                }
                case 4: {
                    halfView.setSelected(false);
                    ((Button) this.oneButton).setSelected(false);
                    ((Button) this.twoButton).setSelected(false);
                    ((Button) this.fiveButton).setSelected(false);
                    ((Button) this.tenButton).setSelected(true);
                    break;
                }
            }

            // Unit 0 labels every button with the first unit string and any other unit uses the
            // second; for example, unit 0 with index 2 selects the button whose text is "2 "
            // followed by the first string.
            Context ctx = (Context) this.context;
            if (unit == 0) {
                ((Button) halfView).setText(("0.5 " + ctx.getString(2131953253)));
                ((Button) this.oneButton).setText(("1 " + ctx.getString(2131953253)));
                ((Button) this.twoButton).setText(("2 " + ctx.getString(2131953253)));
                ((Button) this.fiveButton).setText(("5 " + ctx.getString(2131953253)));
                ((Button) this.tenButton).setText(("10 " + ctx.getString(2131953253)));
                return;
            }

            ((Button) halfView).setText(("0.5 " + ctx.getString(2131953257)));
            ((Button) this.oneButton).setText(("1 " + ctx.getString(2131953257)));
            ((Button) this.twoButton).setText(("2 " + ctx.getString(2131953257)));
            ((Button) this.fiveButton).setText(("5 " + ctx.getString(2131953257)));
            ((Button) this.tenButton).setText(("10 " + ctx.getString(2131953257)));
        }
    }
}
