/*
 * Copies WebView load progress to the owning HelpFragment's progress bar: the bar stays visible
 * below 100 and is hidden at 100. It reads the fragment's progressBar field, so that field must be
 * set before loading starts.
 */
package com.mivatec.fragments.help;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class HelpFragment$2 extends WebChromeClient {
    final HelpFragment fragment;

    public HelpFragment$2(HelpFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        this.fragment.progressBar.setProgress(progress);

        if (progress == 100) {
            this.fragment.progressBar.setVisibility(View.GONE);
        } else {
            this.fragment.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
