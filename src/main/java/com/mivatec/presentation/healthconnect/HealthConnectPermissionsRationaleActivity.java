/*
 * Shows a help page in a WebView under a toolbar with an Up button. The page address carries the
 * app's version code, target SDK, device language, an encoded API level and four colour resources
 * as query parameters. onCreate reads the package and application info first, so the two fields
 * hold real values before the address is built; a failure is reported and leaves any field not yet
 * set at 0. buildColorParams supplies the colour part of the query.
 */
package com.mivatec.presentation.healthconnect;

import com.mivatec.R;

import androidx.core.content.ContextCompat;

import app.log.AppUtils;
import app.log.CrashReporter;

import app.connect.ui.AuthWebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.ActionBar;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class HealthConnectPermissionsRationaleActivity extends AppCompatActivity {
    /**
     * Both stay 0 when the package lookup below fails, and that 0 is still sent in the query.
     */
    public int mVersionCode = 0;
    public int mTargetVersion = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131558430);
        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        String versionCode = "";
        String encodedLanguage = "";

        // Both values are read before the URL is assembled; a NameNotFoundException or any other
        // failure is only reported, so the page still loads.
        try {
            PackageManager packageManager = this.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            this.mVersionCode = packageInfo.versionCode;
            ApplicationInfo applicationInfo = this.getApplicationContext().getApplicationInfo();
            if (applicationInfo != null) {
                this.mTargetVersion = applicationInfo.targetSdkVersion;
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }

        // The language code is URL-encoded below; if encoding fails, the lang parameter is left
        // empty.
        String language = Locale.getDefault().getLanguage();
        String encodedApiLevel = AppUtils.getEncodedApiLevel();

        try {
            versionCode = URLEncoder.encode("" + this.mVersionCode, "UTF-8");
        } catch (Exception e) {
            CrashReporter.report(e);
        }

        try {
            encodedLanguage = URLEncoder.encode(language, "UTF-8");
        } catch (Exception e) {
            CrashReporter.report(e);
        }

        WebView webView = this.findViewById(R.id.webView);
        // buildColorParams returns a string that already starts with an ampersand, so it is
        // appended without a separator; it is empty if encoding failed.
        String url = "https://ssl.tracker-help.example/400/getHelp50.php?content=privacy&lang=" + encodedLanguage + "&versioncode=" + versionCode + "&api=" + encodedApiLevel + "&sdk=" + this.mTargetVersion + this.buildColorParams(this) + "&flavor=google_ae";
        webView.setWebViewClient(new AuthWebViewClient(this, 0));
        webView.loadUrl(url);
    }

    /**
     * Masks each ARGB colour with 0xFFFFFF to drop the alpha byte and formats six uppercase hex
     * digits. For example, 0xFF3366CC becomes #3366CC, which is URL-encoded as %233366CC.
     */
    public final String buildColorParams(Activity activity) {
        String colorShortPC = String.format("#%06X", 16777215 & ContextCompat.getColor(activity, 2131100575));
        String colorShortBC = String.format("#%06X", 16777215 & ContextCompat.getColor(activity, 2131100513));
        String colorShortFC = String.format("#%06X", 16777215 & ContextCompat.getColor(activity, 2131100531));
        String colorShortHC = String.format("#%06X", 16777215 & ContextCompat.getColor(activity, 2131100524));
        String params = "";

        try {
            params = "&pc=" + URLEncoder.encode(colorShortPC, "UTF-8") + "&bc=" + URLEncoder.encode(colorShortBC, "UTF-8") + "&fc=" + URLEncoder.encode(colorShortFC, "UTF-8") + "&hc=" + URLEncoder.encode(colorShortHC, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            CrashReporter.report(e);
        }

        return params;
    }
}
