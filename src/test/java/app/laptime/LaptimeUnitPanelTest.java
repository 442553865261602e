/*
 * Follows the profile upload across app starts. After a birthday and maximum heart rate are
 * seeded, the user signs in through the developer header. That start and every later one must send
 * the profile to the vendor's setProfile endpoint with this install's id. Once the saved account
 * token is replaced by a revoked one, the next start must show a single invalid-account dialog and
 * send no third profile.
 */
package app.laptime;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.chart.InstallIdProvider;
import app.diagnostics.Diagnostics;
import stubs.StubServers;
import stubs.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class LaptimeUnitPanelTest {

    @Test
    public void signingInFromTheHeaderSendsTheProfileAndEachLaterStartSendsItAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both values exist before the app starts and reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.global_settings_user_birthday_key), "1988-04-02")
                .putInt(app.getString(R.string.global_settings_user_maxhr_key), 187).commit();
        AppHost.startWithRemoteParameters();

        // On a later start, the user turns on developer mode and signs in to the account from the header's sync.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.signInFromDeveloperHeader(main);
        // Exactly one profile must follow sign-in; the next start has to raise the count to two.
        AppHost.waitFor(() -> profilesSent().length() == 1);
        JSONObject sent = profilesSent().getJSONObject(0);
        // The install id travels as the instid query parameter, and the profile sits inside the
        // body's profile object.
        assertEquals(InstallIdProvider.getInstance(app).getInstallId(), sent.getJSONObject("query").getString("instid"));
        JSONObject profile = sent.getJSONObject("body").getJSONObject("profile");
        assertEquals("1988-04-02", profile.getString("birthday"));
        assertEquals(187, profile.getInt("maxhr"));

        // The app opens again and sends the profile again.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor(() -> profilesSent().length() == 2);

        // The account's token is no longer known to the server: the next start is told the account is invalid,
        // the only message of the two answers.
        JSONObject token = new JSONObject(Diagnostics.loadToken(app, "Mivatec")).put("access_token", "revoked");
        Diagnostics.saveToken(app, token.toString(), "Mivatec");
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Invalid_account), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dialogs are counted across the whole run, so a size of 1 proves that the invalid-account
        // dialog was the only one shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Still two: the start with the revoked token adds no received profile.
        assertEquals(2, profilesSent().length());
    }

    /**
     * Turns any failure of the lookup into an unchecked IllegalStateException, so callers need no
     * throws clause.
     */
    private static JSONArray profilesSent() {
        try {
            return ((VendorServer) StubServers.host("ssl.workoutapp.example")).received("/400/setProfile");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
