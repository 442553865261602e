/*
 * Runs a browser-based OAuth 2 authorization in the layout's WebView. createIntent packs a
 * provider's settings into an "auth_arguments" bundle under the same keys that onCreate reads
 * back. onCreate then checks that six required values are present and non-empty. If any is
 * missing, only the error view is shown. Otherwise it builds the authorization URL, clears cache,
 * history and cookies, loads the URL and gives it to a ConfigurableWebViewClient, which handles
 * the navigation from there.
 */
package com.mivatec.services.export.oauth2client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivatec.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import app.auth.OAuthProvider;

import android.net.Uri;

import app.auth.ConfigurableWebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class OAuth2Activity extends AppCompatActivity
{

	/**
	 * These fields stay null when the intent or its bundle is absent, which makes the
	 * missing-credentials check below true.
	 */
	public String authUrl = null;
	public String clientId = null;
	public String clientSecret = null;
	public String responseType = null;
	public String loginUrl = null;
	/**
	 * Neither this value nor loginUrl is checked before loading; both are only read from the
	 * bundle.
	 */
	public String keepInWebViewUrl = null;
	public String redirectUri = null;
	public String tokenUrl = null;
	/**
	 * Null unless the bundle holds "auth_extra"; when set, it is appended to the query without
	 * encoding.
	 */
	public String extraParams;

	/**
	 * Raw map read back as a Serializable; createIntent puts it only when the provider returns
	 * one.
	 */
	public HashMap additionalFields = null;
	public WebView webView;
	public TextView errorView;
	public ProgressBar progressBar;

	/**
	 * Initializes the activity from some given Intent.
	 */
	@Override
	public final 
	void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// load the UI layout
		setContentView(2131558629);
		
		// All three views must exist in the inflated layout, because the error path below changes
		// their visibility without null checks.
		progressBar = (ProgressBar) findViewById(R.id.oauth2_progress_bar);

		webView = (WebView)findViewById(R.id.oauth2webView);

		errorView = (TextView) findViewById(R.id.oauth2_error);


		// now access all the data from the intent
		Intent intent = getIntent();
		// A missing intent or bundle is not an error by itself; it just leaves every field null.
		if (intent != null) 
		{
			Bundle arguments = intent.getBundleExtra("auth_arguments");
			if (arguments != null) {
				
				authUrl = arguments.getString("auth_url");
				clientId = arguments.getString("client_id");
				clientSecret = arguments.getString("client_secret");
				responseType = arguments.getString("response_type");
				loginUrl = arguments.getString("login_url");
				keepInWebViewUrl = arguments.getString("keepinwebview_url");
				redirectUri = arguments.getString("redirect_uri");
				tokenUrl = arguments.getString("token_url");
				
				// createIntent puts "auth_extra" only when it is non-null, so containsKey tells
				// "no extras" apart from an empty string.
				if (arguments.containsKey("auth_extra")) {
					extraParams = arguments.getString("auth_extra");
				}				

				if (arguments.containsKey("additional_fields")) {
					additionalFields = (HashMap) arguments.getSerializable("additional_fields");
				}
			}
		}
		
		// An empty string counts as missing, the same as null. loginUrl, keepInWebViewUrl,
		// extraParams and additionalFields are optional and never block the flow.
		boolean authocredentialsMissing = (authUrl == null
				|| authUrl.isEmpty() || 
				clientId == null || clientId.isEmpty() ||
				clientSecret == null || clientSecret.isEmpty() ||
				responseType == null || responseType.isEmpty() ||
				redirectUri == null || redirectUri.isEmpty() ||
				tokenUrl == null || tokenUrl.isEmpty());


		// show an error when any of the parameters is missing
		if (authocredentialsMissing) {
			
			// On failure the WebView is hidden and nothing is loaded; the early return skips every
			// setting and cookie step below.
			errorView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			return;
		}

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// JavaScript is turned on here, which the class-level SetJavaScriptEnabled suppression
		// covers.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);

		// Worked example: authUrl "A", responseType "code", clientId "c1", extraParams "scope=x"
		// gives "A?response_type=code&redirect_uri=<encoded>&client_id=c1&scope=x&state=nothing".
		// The redirect URI and client id go through Uri.encode. The response type and extras
		// are appended as given, and authUrl must not already contain a query.
		final String url = new StringBuilder(authUrl)
		.append("?response_type=").append(responseType)
		.append("&redirect_uri=").append(Uri.encode(redirectUri))
		.append("&client_id=").append(Uri.encode(clientId))		
		.append(extraParams != null ? "&" + extraParams : "")
		.append("&state=nothing")
		.toString();

		// the cache and history are cleared before we start.  
		webView.clearCache(true);
		// Clearing cache and history together with cookies means a cached page or stored login
		// cannot skip the sign-in.
		webView.clearHistory();

		// A null callback means no one is told when the removal ends; flush then writes the cookie
		// store out.
		CookieManager.getInstance().removeAllCookies(null);
		CookieManager.getInstance().flush();

		// load the oauth2 authentication page
		webView.loadUrl(url);
		// The client receives the exact URL that was loaded, so it can compare later navigations
		// against it.
		webView.setWebViewClient(new ConfigurableWebViewClient(0, this, url));
	}


	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onStop() {
		super.onStop();
	}


	/**
	 * Keys written here must match those read in onCreate. A null login URL is stored as "".
	 * "auth_extra" and "additional_fields" are left out when null, so onCreate's containsKey
	 * checks stay false. Any other null getter value is stored as null and then trips the
	 * missing-credentials check.
	 */
	public static Intent createIntent(Context context, OAuthProvider provider) {

		Intent intent = new Intent(context, OAuth2Activity.class);
		Bundle bundle = new Bundle();
		bundle.putString("client_id", provider.getClientId());
		bundle.putString("client_secret", provider.getClientSecret());
		bundle.putString("auth_url", provider.getAuthUrl());
		bundle.putString("token_url", provider.getTokenUrl());

		bundle.putString("redirect_uri", provider.getRedirectUri());
		bundle.putString("response_type", provider.getResponseType());
		bundle.putString("keepinwebview_url", provider.getKeepInWebViewUrl());
		String urllogin =provider.getLoginUrl();
		if (urllogin != null) {
			bundle.putString("login_url", urllogin);
		} else {
			bundle.putString("login_url", "");
		}
		
		String extra = provider.getAuthExtra();
		if (extra != null) {
			bundle.putString("auth_extra", extra);
		}
		
		HashMap fields = provider.getAdditionalFields();
		if (fields != null) {
			bundle.putSerializable("additional_fields", fields);
		}
		
		intent.putExtra("auth_arguments", bundle);

		return intent;
	}
}
