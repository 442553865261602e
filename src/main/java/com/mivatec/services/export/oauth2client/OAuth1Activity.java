/*
 * Shows a provider's authorization page in a WebView built in code rather than from a layout.
 * onCreate reads the start URL and redirect URI from the intent, clears all cookies, loads the
 * page and hands navigation to an AuthWebViewClient that receives this activity. The progress
 * dialog is created here but never shown in this file. onStop only dismisses it if something else
 * has shown it.
 */
package com.mivatec.services.export.oauth2client;

import app.log.CrashReporter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.BackKeyListener;

import app.connect.ui.AuthWebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class OAuth1Activity extends AppCompatActivity
{

	/**
	 * Filled from the "redirect_uri" entry of the intent's auth bundle in onCreate.
	 */
	public String redirectUri = null;
	/**
	 * Created in onCreate; the only other use in this class is the dismiss in onStop.
	 */
	public ProgressDialog progressDialog = null;


	public static final int DEFAULT_CODE = 0;

	/**
	 * Initializes the activity from some given Intent.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Precondition: the intent must carry an "auth_arguments" bundle, since it is dereferenced
		// on the next line without a check.
		Bundle arguments = intent.getBundleExtra("auth_arguments");

		String authUrl = arguments.getString("auth_url");
		redirectUri = arguments.getString("redirect_uri");

		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Loading");

		WebView webView = new WebView(this);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// JavaScript stays off for this page, unlike OAuth2Activity, which turns it on.
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);

		webView.setOnKeyListener(new BackKeyListener());

		// Removing every cookie first makes the page start without the session of an earlier
		// sign-in.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		webView.loadUrl(authUrl);
		// The client is attached right after loadUrl, on the same call, before setContentView
		// shows the view.
		webView.setWebViewClient(new AuthWebViewClient(this, 1));

		setContentView(webView);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onStop() {
		super.onStop();
		// A failure while dismissing is reported to CrashReporter and swallowed, so stopping the
		// activity never throws from here.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) { CrashReporter.report(e);
		}
	}

}
