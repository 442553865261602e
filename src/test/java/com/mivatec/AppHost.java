package com.mivatec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.mivatec.activity.MainActivity;
import com.mivatec.activity.PreferenceSocialNetworkActivity;
import com.mivatec.activity.ProviderLoginAcivity;
import com.mivatec.services.export.oauth2client.OAuth2Activity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.log.ProviderPreferences;
import app.storage.Storage;
import stubs.StubServers;

/** What the tests do as a user does it: open a drawer screen, wait for the app's background work. */
public final class AppHost {

    private AppHost() {
    }

    /** Starts MainActivity and opens one screen of its drawer. */
    public static Fragment openDrawerScreen(int itemId) {
        return openDrawerScreen(Robolectric.buildActivity(MainActivity.class).setup().get(), itemId);
    }

    /** Opens one screen of the drawer of main. */
    public static Fragment openDrawerScreen(MainActivity main, int itemId) {
        shadowOf(main).clickMenuItem(android.R.id.home);
        runDrawerFrames(main);
        main.navigationView.getMenu().performIdentifierAction(itemId, 0);
        runDrawerFrames(main);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Robolectric draws no frames: the drawer's slide advances as each frame's computeScroll would. */
    public static void runDrawerFrames(MainActivity main) {
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.drawerLayout.computeScroll();
        }
    }

    /**
     * Starts MainActivity; once the app's provider preferences are loaded, the user leaves the app and comes
     * back, and the app gets its install id and then the remote parameters from the vendor's server
     * (stubs/servers).
     */
    public static MainActivity startWithRemoteParameters() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Context context = RuntimeEnvironment.getApplication();
        waitFor(() -> Storage.getInstance(context).mode == 1);
        main.pause().resume();
        ProviderPreferences parameters = ProviderPreferences.getInstance(context);
        waitFor(() -> !parameters.getString("beu", "").isEmpty());
        return main.get();
    }

    /**
     * Signs in to an online service as the user does: the settings' services list, the service's box, the
     * login screen's connect button, then the service's page (a replacement in stubs/servers), which sends
     * the web view back to the app with a code. Returns the login screen, given the page's result.
     */
    public static ProviderLoginAcivity signInFromServicesSettings(MainActivity main, int serviceKey) throws Exception {
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) openDrawerScreen(main, R.id.nav_view_hormonal);
        findByTitle(settings.getPreferenceScreen(), main.getString(R.string.pref_provider_title)).performClick();
        PreferenceSocialNetworkActivity services = Robolectric.buildActivity(PreferenceSocialNetworkActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) services.getSupportFragmentManager()
                .findFragmentById(R.id.social_network_fragment);
        list.findPreference(main.getString(serviceKey)).performClick();

        ProviderLoginAcivity login = Robolectric.buildActivity(ProviderLoginAcivity.class,
                shadowOf(services).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.provider_login_connect).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        OAuth2Activity page = Robolectric.buildActivity(OAuth2Activity.class, signIn.intent).setup().get();
        // the user signs in on the page; the web view follows the service's redirect back to the app
        WebView webView = page.webView;
        String redirect = StubServers.request("GET", shadowOf(webView).getLastLoadedUrl(), null);
        if (redirect == null || !redirect.startsWith(page.redirectUri)) {
            throw new AssertionError("the page did not send the user back to the app: " + redirect);
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, redirect);
        waitFor(page::isFinishing);
        shadowOf(login).receiveResult(signIn.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return login;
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

    /** Runs the main looper until done holds, while the app's background threads work. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
