/*
 * Buys premium, then signs in to Google through the settings screen's backup subscription
 * preference. It hands MivatecMessagingService a new-token intent and checks that the token is
 * stored in preferences and sent to the stub vendor server. The request must carry the signed-in
 * user's email and id and the install id. The server is polled because the registration is sent in
 * the background. The sync work the sign-in started is also awaited before the request is read.
 */
package com.mivatec.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.SignInActivity;
import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.MainActivity;
import com.mivatec.activity.ProviderLoginAcivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chart.InstallIdProvider;
import stubs.StubServers;
import stubs.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class MivatecMessagingServiceTest {

    @Test
    public void newPushTokenOfASignedInUserIsRegisteredWithTheVendor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = AppHost.startWithRemoteParameters();
        AppHost.buyPremium();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) AppHost.openDrawerScreen(main, R.id.nav_view_hormonal);
        settings.findPreference(context.getString(R.string.pref_backupwo_subscription_cb_key)).performClick();
        // The sign-in screen is built from the intent the preference click started, then signed
        // in.
        AppHost.signInToGoogle(Robolectric.buildActivity(ProviderLoginAcivity.class, shadowOf(main).getNextStartedActivity()).setup().get());

        // Firebase hands the app's messaging service a new token
        MivatecMessagingService service = AppHost.runService(MivatecMessagingService.class, null).get();
        // Calls handleIntent directly with the new-token action and a token extra, as Firebase
        // would deliver it.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));

        assertEquals("fcm-token-1", PreferenceManager.getDefaultSharedPreferences(context).getString("spmtkne", ""));
        VendorServer vendor = (VendorServer) StubServers.host("ssl.workoutapp.example");
        // A one-element array, so the polling lambda can hand its result out.
        JSONArray[] registered = new JSONArray[1];
        AppHost.waitFor(() -> {
            try {
                // All requests the stub received on that path; polling ends once there is at least
                // one.
                registered[0] = vendor.received("/fcm/set");
                return registered[0].length() > 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // the backup that the sign-in started ends too
        AppHost.waitForWork("SyncWork");
        // The last request is checked, so any earlier registration in the same run does not decide
        // the result.
        JSONObject sent = registered[0].getJSONObject(registered[0].length() - 1).getJSONObject("body");
        assertEquals("fcm-token-1", sent.getString("fcmToken"));
        assertEquals(SignInActivity.EMAIL, sent.getString("email"));
        assertEquals(SignInActivity.ID, sent.getString("userId"));
        // The install id must be the one InstallIdProvider holds for this app.
        assertEquals(InstallIdProvider.getInstance(context).getInstallId(), sent.getString("instId"));
    }
}
