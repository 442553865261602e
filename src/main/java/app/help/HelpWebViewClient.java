/*
 * Sends every link tapped in a web view to an outside activity, and keeps the page itself showing.
 */
package app.help;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the licences page (kind 0): a tapped link opens in the browser rather than in
 * the page's own view.
 */
public final class HelpWebViewClient extends WebViewClient {

    public final int kind;

    public HelpWebViewClient(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // Returning true tells the web view the URL is handled, so it does not load it too.
            // This holds for every URL, not only links that leave the page.
            return true;
        } catch (ActivityNotFoundException e) {
            // With no browser the link opens in the page's own view.
            return false;
        }
    }
}
