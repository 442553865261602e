package app.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.PreferenceSocialNetworkActivity;
import com.mivatec.activity.ProviderLoginAcivity;
import com.mivatec.services.export.oauth2client.OAuth2Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.diagnostics.Diagnostics;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SportsOAuthServiceTest {

    @Test
    public void smashrunLoginFromTheServicesSettingsSavesTheToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) AppHost.openDrawerScreen(
                AppHost.startWithRemoteParameters(), R.id.nav_view_hormonal);
        Activity main = settings.requireActivity();
        findByTitle(settings.getPreferenceScreen(), context.getString(R.string.pref_provider_title)).performClick();

        PreferenceSocialNetworkActivity services = Robolectric.buildActivity(PreferenceSocialNetworkActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) services.getSupportFragmentManager()
                .findFragmentById(R.id.social_network_fragment);
        list.findPreference(context.getString(R.string.key_x_update_smashrun)).performClick();

        ProviderLoginAcivity login = Robolectric.buildActivity(ProviderLoginAcivity.class,
                shadowOf(services).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.provider_login_connect).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        OAuth2Activity page = Robolectric.buildActivity(OAuth2Activity.class, signIn.intent).setup().get();

        // the user signs in on the page; the web view follows the service's redirect back to the app
        WebView webView = page.webView;
        String redirect = StubServers.request("GET", shadowOf(webView).getLastLoadedUrl(), null);
        assertTrue(redirect, redirect.startsWith("http://localhost/Callback?code="));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, redirect);
        AppHost.waitFor(page::isFinishing);
        shadowOf(login).receiveResult(signIn.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        AppHost.waitFor(() -> Diagnostics.loadToken(context, "Smashrun") != null);
        JSONObject token = new JSONObject(Diagnostics.loadToken(context, "Smashrun"));
        assertEquals(3600, token.getLong("expires_in"));
        // the service takes the saved token
        assertNotNull(StubServers.request("GET", "https://api.smashrun.com/v1/my/activities?access_token="
                + token.getString("access_token"), null));
        assertTrue(login.isFinishing());
    }

    private static Preference findByTitle(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            Preference found = title.contentEquals(preference.getTitle()) ? preference
                    : preference instanceof PreferenceGroup ? findByTitle((PreferenceGroup) preference, title) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
