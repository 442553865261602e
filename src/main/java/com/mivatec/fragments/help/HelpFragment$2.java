package com.mivatec.fragments.help;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class HelpFragment$2 extends WebChromeClient {
    final /* synthetic */ HelpFragment this$0;

    public HelpFragment$2(HelpFragment helpFragment) {
        super();
        this.this$0 = helpFragment;
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        // Progress runs from 0 to 100. The bar hides at exactly 100 (View.GONE) and is shown
        // (View.VISIBLE) for every other value.
        this.this$0.progressBar.setProgress(i);

        if (i == 100) {
            this.this$0.progressBar.setVisibility(View.GONE);
        } else {
            this.this$0.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
