/*
 * Drives a WebView in one of two roles chosen by mode: mode 0 runs an OAuth2 authorization-code
 * login for the owning OAuth2Activity, and any other mode shows help pages for a HelpFragment. In
 * login mode, page start and finish toggle the activity's progress bar. The redirect URL is then
 * read for an error or a code, and a code is exchanged through TokenRequestTask. Failures end the
 * activity with result code 0 (RESULT_CANCELED) and error extras. In help mode, links to the help
 * host get client query parameters appended, other links go to external apps, and load errors fall
 * back to help pages bundled as raw resources. The callbacks cast owner and target without checks,
 * so both must match the chosen mode.
 */
package app.auth;

import app.log.AppUtils;
import app.log.CrashReporter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.mivatec.fragments.help.HelpFragment;
import com.mivatec.services.export.oauth2client.OAuth2Activity;

import app.elevation2.TokenRequestTask;
import app.http.ParamMap;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Web view client for the OAuth2 login page (mode 0) and the help pages (other modes).
 */
public final class ConfigurableWebViewClient extends WebViewClient {
    /**
     * Picks the behaviour of each callback: 0 is the login, 1 adds its own error and HTTP-auth
     * handling, and every other value takes the help paths.
     */
    public final int mode;
    /**
     * An OAuth2Activity in mode 0 and a HelpFragment in every other mode.
     */
    public final Object owner;
    /**
     * In mode 0, a URL string that is opened externally for pages outside the login flow;
     * otherwise the Activity passed to the fragment's colour query.
     */
    public final Object target;



    public ConfigurableWebViewClient(int mode, Object owner, Object target) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
    }



    @Override
    public void onPageFinished(WebView view, String url) {
        switch (this.mode) {
        case 0: {
            super.onPageFinished(view, url);
            String error = null;
            Uri uri;
            // A URL that fails to parse is reported, and the else branch further down ends the
            // login with a generic error.
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                CrashReporter.report(e);
                uri = null;
            }

            OAuth2Activity activity = (OAuth2Activity)this.owner;
            if (uri != null) {
                // The spinner shown by onPageStarted is hidden on every finished page; pages other
                // than the redirect need nothing more.
                activity.progressBar.setVisibility(View.INVISIBLE);
                if (url.startsWith(activity.redirectUri)) {
                    String[] errorKeys = new String[]{"error", "error_type"};

                    // The first error parameter present wins.
                    for (int i = 0; i < errorKeys.length; ++i) {
                        // A lookup that throws is reported and stops the scan with error still
                        // null, so the code exchange below runs.
                        try {
                            error = uri.getQueryParameter(errorKeys[i]);
                            if (error == null) {
                                continue;
                            }
                        } catch (Exception e) {
                            CrashReporter.report(e);
                        }
                        break;
                    }

                    // A returned error ends the login as canceled, with its text in the "error"
                    // extra, and no token request is made.
                    if (error != null) {
                        Log.e(ConfigurableWebViewClient.class.getName(), "e: " + error);
                        Intent result = new Intent();
                        result.putExtra("error", error);
                        activity.setResult(0, result);
                        activity.finish();
                        return;
                    }

                    // A missing code parameter yields null, which is passed to params.put
                    // unchanged.
                    String code = uri.getQueryParameter("code");
                    ParamMap params = new ParamMap();
                    params.put("client_id", activity.clientId);
                    params.put("client_secret", activity.clientSecret);
                    params.put("grant_type", "authorization_code");
                    params.put("redirect_uri", activity.redirectUri);
                    params.put("code", code);
                    // Extra fields set on the activity are put after the five standard parameters.
                    HashMap extraParams = activity.additionalFields;
                    if (extraParams != null) {
                        for (Map.Entry entry : (Set<Map.Entry>)extraParams.entrySet()) {
                            params.put((String)entry.getKey(), (String)entry.getValue());
                        }
                    }

                    // The activity is not finished here; it is handed to TokenRequestTask together
                    // with the parameters and is posted to tokenUrl.
                    new TokenRequestTask(activity, params).execute(new String[]{activity.tokenUrl});
                    return;
                }
            } else {
                // If the URL could not be parsed, the login ends as canceled with the literal
                // "error" as its error extra.
                Intent result = new Intent();
                result.putExtra("error", "error");
                activity.setResult(0, result);
                activity.finish();
            }
            return;
        }
        default:
            super.onPageFinished(view, url);
            return;
        }
    }



    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (this.mode) {
        case 0: {
            super.onPageStarted(view, url, favicon);
            OAuth2Activity activity = (OAuth2Activity)this.owner;
            // The spinner is shown only while the activity is not finishing.
            if (!activity.isFinishing()) {
                activity.progressBar.setVisibility(View.VISIBLE);
            }
            return;
        }
        default:
            super.onPageStarted(view, url, favicon);
            return;
        }
    }



    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (this.mode) {
        case 1:
            // Mode 1 routes errors from this newer overload to the legacy overload below, where it
            // takes the default branch and loads bundled help. All other modes leave the error to
            // the base class.
            this.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            return;
        default:
            super.onReceivedError(view, request, error);
            return;
        }
    }



    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        switch (this.mode) {
        case 1:
            // Only challenges from the help host are answered, with fixed credentials.
            if (host.equals("ssl.trailmeter.example")) {
                handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD");
            }
            return;
        default:
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            return;
        }
    }



    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (this.mode) {
        case 0:
            // Each nested check falls through to the next one only on a mismatch. The first
            // matching prefix therefore ends the chain at super, which leaves the load to the web
            // view.
            if (!url.startsWith("http://localhost")) {
                OAuth2Activity activity = (OAuth2Activity)this.owner;
                String homeUrl = activity.authUrl;
                // A null or empty prefix counts as no match. URLs on localhost or matching the
                // authorization, redirect, login or keep-in-web-view prefix stay in the web view.
                if (homeUrl == null || homeUrl.isEmpty() || !url.startsWith(activity.authUrl)) {
                    String redirectUri = activity.redirectUri;
                    if (redirectUri == null || redirectUri.isEmpty() || !url.startsWith(activity.redirectUri)) {
                        String cancelUrl = activity.loginUrl;
                        if (cancelUrl == null || cancelUrl.isEmpty() || !url.startsWith(activity.loginUrl)) {
                            String logoutUrl = activity.keepInWebViewUrl;
                            if (logoutUrl == null || logoutUrl.isEmpty() || !url.startsWith(activity.keepInWebViewUrl)) {
                                // Pages outside the login flow open in an external viewer.
                                view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse((String)this.target)));
                                // True stops the web view from loading the tapped URL; the intent
                                // opens target, not url.
                                return true;
                            }
                        }
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        default: {
            Activity activity = (Activity)this.target;
            // handled and result are kept apart, so result becomes true only after a branch
            // completes without throwing. If startActivity throws, for example when no app accepts
            // the link, false lets the web view load the URL itself.
            boolean handled = true;
            HelpFragment fragment = (HelpFragment)this.owner;
            boolean result = false;
            try {
                // Pages from the help host get the API level, SDK, colour query and flavor
                // appended. "?" decides whether the URL already has a query, so the parameters
                // join with "&" or start with "?".
                if (url != null && url.startsWith("https://ssl.trailmeter.example")) {
                    // For example, ".../a" becomes ".../a?api=<level>&sdk=<target SDK>", followed
                    // by the colour query and the flavor, while ".../a?x=1" gets "&api=..."
                    // instead.
                    view.loadUrl(url.contains("?")
                            ? url + "&api=" + AppUtils.getEncodedApiLevel() + "&sdk=" + fragment.targetSdkVersion
                            + fragment.buildColorQuery(activity) + "&flavor=google_ae"
                            : url + "?api=" + AppUtils.getEncodedApiLevel() + "&sdk=" + fragment.targetSdkVersion
                            + fragment.buildColorQuery(activity) + "&flavor=google_ae");
                } else if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    // Any other http or https link opens outside the app.
                    view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } else if (url != null && url.startsWith("mailto:")) {
                    // The mailto link is turned into a send intent carrying the parsed recipient,
                    // body, subject and CC, typed message/rfc822 so mail apps can take it.
                    String[] recipients = new String[1];
                    MailTo mailTo = MailTo.parse(url);
                    Intent intent = new Intent("android.intent.action.SEND");
                    recipients[0] = mailTo.getTo();
                    intent.putExtra("android.intent.extra.EMAIL", recipients);
                    intent.putExtra("android.intent.extra.TEXT", mailTo.getBody());
                    intent.putExtra("android.intent.extra.SUBJECT", mailTo.getSubject());
                    intent.putExtra("android.intent.extra.CC", mailTo.getCc());
                    intent.setType("message/rfc822");
                    view.getContext().startActivity(intent);
                    view.reload();
                } else if (url != null && url.startsWith("file:///android_res/raw/getHelp50.php")) {
                    // The bundled help page links to its online counterpart.
                    String onlineUrl = "https://ssl.trailmeter.example/400/" + url.split("file:///android_res/raw/")[1];
                    view.loadUrl(onlineUrl.contains("?")
                            ? onlineUrl + "&api=" + AppUtils.getEncodedApiLevel() + "&sdk=" + fragment.targetSdkVersion
                            + fragment.buildColorQuery(activity) + "&flavor=google_ae&versioncode=" + fragment.versionCode
                            : onlineUrl + "?api=" + AppUtils.getEncodedApiLevel() + "&sdk=" + fragment.targetSdkVersion
                            + fragment.buildColorQuery(activity) + "&flavor=google_ae&versioncode=" + fragment.versionCode);
                } else {
                    // Other schemes return false, so the web view loads them itself.
                    handled = false;
                }
                result = handled;
            } catch (Exception e) {
                // Any failure leaves the URL to the web view.
            }
            return result;
        }
        }
    }



    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (this.mode) {
        case 0: {
            OAuth2Activity activity = (OAuth2Activity)this.owner;
            // An error on the redirect URI only hides the web view and leaves the activity open.
            // Any other failure blanks the page and ends the login as canceled, with the
            // description and a fixed title.
            if (failingUrl.startsWith(activity.redirectUri)) {
                view.setVisibility(View.INVISIBLE);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl("about:blank");
                Intent result = new Intent();
                result.putExtra("error_description", description);
                result.putExtra("error_title", "Server Error");
                activity.setResult(0, result);
                activity.finish();
            }
            return;
        }
        default: {
            Fragment fragment = (HelpFragment)this.owner;
            // Resources and the activity are reached through the fragment, so nothing is loaded
            // once the fragment is detached.
            if (fragment.isAdded()) {
                // Falls back to the help pages bundled as raw resources.
                try {
                    Uri uri = Uri.parse(failingUrl);
                    uri.getPathSegments();
                    String host = uri.getHost();
                    String path = uri.getPath();
                    if ("ssl.trailmeter.example".equals(host)) {
                        // The default bundled page is kept when content is missing or is not one
                        // of the listed topics; content=gps, for example, selects that topic's
                        // page instead.
                        int pageId = 2131886099;
                        String content = uri.getQueryParameter("content");
                        if (content != null) {
                            switch (content) {
                            case "energymanagement":
                                pageId = 2131886094;
                                break;
                            case "gps":
                                pageId = 2131886097;
                                break;
                            case "premiumfeatures":
                                pageId = 2131886112;
                                break;
                            case "bluetooth":
                                pageId = 2131886083;
                                break;
                            case "voiceoutput":
                                pageId = 2131886114;
                                break;
                            case "databackup":
                                pageId = 2131886091;
                                break;
                            default:
                                break;
                            }
                        }

                        boolean darkMode = AppUtils.isDarkMode(fragment.getActivity());
                        // Force dark is turned on only when the WebView supports it and the app is
                        // in dark mode; it is never turned off here.
                        if (WebViewFeature.isFeatureSupported("FORCE_DARK") && darkMode) {
                            WebSettingsCompat.setForceDark(view.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                        }

                        try (InputStream stream = fragment.getResources().openRawResource(pageId)) {
                            if (stream.available() > 0) {
                                byte[] data = new byte[stream.available()];
                                stream.read(data);
                                view.loadDataWithBaseURL("file:///android_res/raw/", new String(data), "text/html", "UTF-8", null);
                            }
                        } catch (Exception e) {
                            CrashReporter.report(e);
                        }
                    } else if ("/android_res/raw/".equals(path)) {
                        boolean darkMode = AppUtils.isDarkMode(fragment.getActivity());
                        if (WebViewFeature.isFeatureSupported("FORCE_DARK") && darkMode) {
                            WebSettingsCompat.setForceDark(view.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                        }

                        try (InputStream stream = fragment.getResources().openRawResource(2131886099)) {
                            if (stream.available() > 0) {
                                byte[] data = new byte[stream.available()];
                                stream.read(data);
                                view.loadDataWithBaseURL("file:///android_res/raw/", new String(data), "text/html", "UTF-8", null);
                            }
                        } catch (Exception e) {
                            CrashReporter.report(e);
                        }
                    }
                } catch (Exception e) {
                    // Parse and resource errors are only printed, and nothing else is loaded.
                    e.printStackTrace();
                }
            }
            return;
        }
        }
    }
}
