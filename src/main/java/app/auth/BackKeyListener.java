/*
 * Steps a WebView back through its history while it has one, and leaves the back key to other
 * handlers once no earlier page remains.
 */
package app.auth;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

public final class BackKeyListener implements View.OnKeyListener {



    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        WebView webView = (WebView)view;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                webView.goBack();
            }
            // Both the down and the up event are consumed, so each press runs goBack only once.
            return true;
        } else {
            return false;
        }
    }
}
