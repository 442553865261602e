/*
 * WebView client whose mode picks the host activity it serves. Mode 1 drives an OAuth sign-in: it
 * shows and dismisses the activity's progress dialog around page loads and finishes with
 * RESULT_CANCELED on load errors. Through the non-zero branch of shouldOverrideUrlLoading, it
 * finishes with RESULT_OK and the token, verifier and user id once the redirect URI is reached.
 * Mode 0 serves the Health Connect rationale screen: it answers HTTP auth for the help host and
 * routes links to the help site, external apps, email or a rewritten bundled help page.
 */
package app.connect.ui;

import app.log.AppUtils;
import app.log.CrashReporter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivatec.presentation.healthconnect.HealthConnectPermissionsRationaleActivity;
import com.mivatec.services.export.oauth2client.OAuth1Activity;

public final class AuthWebViewClient extends WebViewClient {
    /**
     * Cast to OAuth1Activity or HealthConnectPermissionsRationaleActivity according to mode, so a
     * host of the other type throws ClassCastException.
     */
    public final Activity host;
    public final int mode;

    public AuthWebViewClient(Activity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 1 -> {
                OAuth1Activity activity = (OAuth1Activity) host;
                // Any exception while dismissing the dialog is reported to CrashReporter and not
                // rethrown.
                super.onPageFinished(view, url);
                try {
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    CrashReporter.report(e);
                }

            }

            default -> super.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1 -> {
                super.onPageStarted(view, url, favicon);
                // The dialog is not shown for an activity that is already finishing.
                if (!((OAuth1Activity) host).isFinishing()) {
                    ((OAuth1Activity) host).progressDialog.show();
                }
            }

            default -> super.onPageStarted(view, url, favicon);
        }
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 1 -> {
                // A load failure under the redirect URI only hides the WebView. Other failures
                // close the activity with RESULT_CANCELED, plus an error_description and an
                // error_title for the caller.
                if (failingUrl.startsWith(((OAuth1Activity) host).redirectUri)) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    final Intent intent = new Intent();
                    intent.putExtra(
                            "error_description", description);
                    intent.putExtra(
                            "error_title", "Server Error");
                    ((OAuth1Activity) host).setResult(Activity.RESULT_CANCELED, intent);
                    ((OAuth1Activity) host).finish();
                }

            }

            default -> super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        switch (mode) {
            case 0 -> {
                // Here host is the parameter, which shadows the field, so this compares the server
                // name asking for credentials; for any other host, this method makes no proceed
                // call.
                if (host.equals("secure.trackerapp.example")) {
                    handler.proceed("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
                }

            }

            default -> super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0 -> {
                HealthConnectPermissionsRationaleActivity activity = (HealthConnectPermissionsRationaleActivity) host;
                try {
                    // Help-site links are reloaded in this WebView with query parameters for API
                    // level, target version, colours and flavor; returning true keeps WebView from
                    // loading the original URL.
                    if (url != null && url.startsWith("https://secure.trackerapp.example")) {
                        // Chooses "&" or "?" by whether the URL already has a query ("?").
                        if (url.contains("?")) {
                            url = url + "&api=" + AppUtils.getEncodedApiLevel() + "&sdk=" +
                                    activity.mTargetVersion + activity.buildColorParams(activity) +
                                    "&flavor=google_ae";
                        } else {
                            url = url + "?api=" + AppUtils.getEncodedApiLevel() + "&sdk=" +
                                    activity.mTargetVersion + activity.buildColorParams(activity) +
                                    "&flavor=google_ae";
                        }

                        view.loadUrl(url);
                        return true;
                    } else if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        // Other web links open outside the app. If no activity can handle them,
                        // the ActivityNotFoundException is caught below and reported, and false is
                        // returned.
                        Intent startActy = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        view.getContext().startActivity(startActy);
                        return true;
                    } else {
                        if (url != null && url.startsWith("mailto:")) {
                            // A mailto link becomes an ACTION_SEND email intent carrying
                            // recipient, body, subject and cc, after which the current page is
                            // reloaded.
                            MailTo mt = MailTo.parse(url);
                            Intent i = new Intent("android.intent.action.SEND");
                            i.putExtra("android.intent.extra.EMAIL", new String[]{mt.getTo()});
                            i.putExtra("android.intent.extra.TEXT", mt.getBody());
                            i.putExtra("android.intent.extra.SUBJECT", mt.getSubject());
                            i.putExtra("android.intent.extra.CC", mt.getCc());
                            i.setType("message/rfc822");
                            view.getContext().startActivity(i);
                            view.reload();
                            return true;
                        } else if (url != null && url.startsWith("file:///android_res/raw/getHelp50.php")) {
                            url = "https://secure.trackerapp.example/400/" + url.split("file:///android_res/raw/")[1];
                            if (url.contains("?")) {
                                url = url + "&api=" + AppUtils.getEncodedApiLevel() + "&sdk=" +
                                        activity.mTargetVersion + activity.buildColorParams(activity) +
                                        "&flavor=google_ae&versioncode=" + activity.mVersionCode;
                            } else {
                                url = url + "?api=" + AppUtils.getEncodedApiLevel() + "&sdk=" +
                                        activity.mTargetVersion + activity.buildColorParams(activity) +
                                        "&flavor=google_ae&versioncode=" + activity.mVersionCode;
                            }

                            view.loadUrl(url);
                            return true;
                        } else {
                            // Returning false lets the WebView load any other URL scheme itself.
                            return false;
                        }
                    }

                } catch (Exception e) {
                    CrashReporter.report(e);
                    return false;
                }
            }
            default -> {
                boolean retVal = false;
                // Expects a non-null url. A URL under the redirect URI ends the sign-in, copying
                // only the query parameters that are present, with userid passed on under the key
                // user_id.
                if (url.startsWith(((OAuth1Activity) host).redirectUri)) {
                    retVal = true;
                    final Uri uri = Uri.parse(url);
                    final String token = uri.getQueryParameter("oauth_token");
                    final String verifier = uri.getQueryParameter("oauth_verifier");
                    final String userID = uri.getQueryParameter("userid");
                    final Intent intent = new Intent();
                    if (token != null) {
                        intent.putExtra("oauth_token", token);
                    }
                    if (verifier != null) {
                        intent.putExtra("oauth_verifier", verifier);
                    }
                    if (userID != null) {
                        intent.putExtra("user_id", userID);
                    }
                    ((OAuth1Activity) host).setResult(Activity.RESULT_OK, intent);
                    ((OAuth1Activity) host).finish();
                }
                return retVal;
            }
        }
    }
}
