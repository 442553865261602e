/*
 * Shows help content in a WebView. The help address gets a query built from the locale language,
 * version code, encoded API level, target SDK, four theme colors and a fixed flavor value.
 * onCreate collects version and SDK data and the default preferences. onCreateView builds the
 * address, attaches a web client and the progress client, and starts loading. onResume records the
 * platform API level and clears the first-visit flag; onStop drops the WebView reference.
 */
package com.mivatec.fragments.help;

import androidx.core.content.ContextCompat;

import app.log.AppUtils;
import app.log.CrashReporter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mivatec.R;
import com.mivatec.activity.MainActivity;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import app.auth.ConfigurableWebViewClient;

import androidx.appcompat.app.ActionBar;

public class HelpFragment extends Fragment {


    public SharedPreferences preferences;
    public ProgressBar progressBar;
    public String helpUrl;

    /**
     * Both stay 0 when the package lookup in onCreate fails, and the query then carries those
     * zeros.
     */
    public int versionCode;
    public int targetSdkVersion;
    public WebView webView;
    

    /**
     * Returns "&pc=…&bc=…&fc=…&hc=…" with each color as URL-encoded "#RRGGBB"; for example, opaque
     * 0xFF1A2B3C becomes "#1A2B3C" and then "%231A2B3C". If UTF-8 is unsupported it returns an
     * empty string, and the address then simply has no color parameters.
     */
    public final String buildColorQuery(Activity activity)
    {
        // Masking with 0xffffff drops the alpha byte; otherwise %06X would print a negative opaque
        // color as eight hex digits.
        int pc = ContextCompat.getColor(activity, R.color.space_2) & 0xffffff;
        int bc = ContextCompat.getColor(activity, R.color.space_1) & 0xffffff;
        int fc = ContextCompat.getColor(activity, R.color.infra_0) & 0xffffff;
        int hc = ContextCompat.getColor(activity, R.color.base_1) & 0xffffff;

        String pcEncoded = String.format("#%06X", pc);
        String bcEncoded = String.format("#%06X", bc);
        String fcEncoded = String.format("#%06X", fc);
        String hcEncoded = String.format("#%06X", hc);

        try {
            return "&pc=" + URLEncoder.encode(pcEncoded, "UTF-8") +
                    "&bc=" + URLEncoder.encode(bcEncoded, "UTF-8") +
                    "&fc=" + URLEncoder.encode(fcEncoded, "UTF-8") +
                    "&hc=" + URLEncoder.encode(hcEncoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.versionCode = 0;
        this.targetSdkVersion = 0;


        setHasOptionsMenu(true);

        // Any lookup failure is reported and swallowed, so the fragment still opens with the zero
        // defaults.
        try {
            PackageInfo pInfo = getContext().getApplicationContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            this.versionCode = pInfo.versionCode;
            ApplicationInfo ai = getContext().getApplicationContext().getApplicationInfo();
            if (ai != null) {
                this.targetSdkVersion = ai.targetSdkVersion;
            }

        } catch (Exception e) {
            CrashReporter.report(e);
            e.printStackTrace();
        }

        this.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        helpUrl = "https://ssl.trailmeter.example/400/getHelp50.php";
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears every item the menu already holds, so this screen shows no options;
        // onOptionsItemSelected returns false, which leaves any selection to other handlers.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // Only the language code is sent, for example "de" and not a full locale tag.
        String locale = Locale.getDefault().getLanguage();
        View v = inflater.inflate(R.layout.help_layout, container, false);
        this.progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        this.webView = (WebView) v.findViewById(R.id.helpWebView);
        this.webView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.space_1));
        this.webView.setWebViewClient(new ConfigurableWebViewClient(1, this, activity));
        this.webView.setWebChromeClient(new HelpFragment$2(this));
        String apiLevel = AppUtils.getEncodedApiLevel();
        String versionCodeEncoded = "";
        String localeEncoded = "";
        // Encoding failures are reported and leave that parameter empty, so the page still loads.
        try {
            versionCodeEncoded = URLEncoder.encode("" + this.versionCode, "UTF-8");
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        try {
            localeEncoded = URLEncoder.encode(locale, "UTF-8");
        } catch (Exception e2) {
            CrashReporter.report(e2);
        }
        // Example: lang "de", version code 412 and target SDK 33 give
        // "?lang=de&versioncode=412&api=…&sdk=33&pc=%23…&flavor=google_ae". The color part is
        // appended as is because buildColorQuery has already encoded it.
        String url = this.helpUrl +
                "?lang=" + localeEncoded +
                "&versioncode=" + versionCodeEncoded +
                "&api=" + apiLevel +
                "&sdk=" + this.targetSdkVersion +
                buildColorQuery(activity) +
                "&flavor=google_ae";
        this.webView.loadUrl(url);
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        return v;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        float density = getResources().getDisplayMetrics().density;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).clearAppBarStateAnimator();
        }
        // Runs on every resume; apply writes the preferences asynchronously.
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putInt(getString(R.string.sp_help_last_api), Build.VERSION.SDK_INT);
        edit.putBoolean(getString(R.string.sp_help_first_visit), false);
        edit.apply();
    }

    @Override
    public final void onStart() {
        super.onStart();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {


            if (activity instanceof MainActivity) {
                float density = activity.getResources().getDisplayMetrics().density;
                ((MainActivity) activity).clearAppBarStateAnimator();
            }

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                // setTitle with an int treats it as a string resource id.
                actionBar.setTitle(2131951939);
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Only onCreateView assigns the WebView again after this.
        this.webView = null;
    }
}
