/*
 * Checks the two web screens reached from the drawer. One HelpFragment loads an online help page
 * and falls back to the bundled help_overview resource when the host lookup fails. The other shows
 * the bundled licences and hands their links to a browser. raw reads each resource the same way so
 * the loaded page data can be compared.
 */
package com.mivatec.fragments.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.mivatec.AppHost;
import com.mivatec.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Test
    public void helpLoadsTheOnlinePagesAndOfflineShowsTheBundledOne() throws Exception {
        HelpFragment help = (HelpFragment) AppHost.openDrawerScreen(R.id.nav_view_settings);
        ShadowWebView web = shadowOf(help.webView);
        String url = web.getLastLoadedUrl();
        // The host is left open, and only the path, language, numeric version code and flavour are
        // pinned. The url is passed as the message so that a mismatch prints it.
        assertTrue(url, url.matches("https://[^/]+/400/getHelp50\\.php\\?lang=en&versioncode=\\d+&api=.*&flavor=google_ae"));

        // offline: the page can't be loaded
        web.getWebViewClient().onReceivedError(help.webView, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals(raw(R.raw.help_overview), web.getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void licencesShowTheBundledPageAndOpenItsLinksInTheBrowser() throws Exception {
        app.help.HelpFragment licences = (app.help.HelpFragment) AppHost.openDrawerScreen(R.id.nav_view_help);
        ShadowWebView web = shadowOf(licences.webView);
        assertEquals(raw(R.raw.licenses), web.getLastLoadDataWithBaseURL().data);

        String link = "https://www.apache.org/licenses/LICENSE-2.0";
        // A result of true means the WebView does not follow the link itself. The ACTION_VIEW
        // intent is read from the application rather than from the fragment's activity.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(licences.webView, link));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(link), browser.getData());
    }

    /**
     * Reads the whole raw resource as UTF-8 and closes the stream through try-with-resources.
     */
    private static String raw(int id) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
