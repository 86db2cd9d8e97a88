package com.t11.skyview.social.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.t11.skyview.R;

import oauth.OAuthWebViewClient;

/**
 * Twitter authentication activity.
 */
public class TwitterOAuthLoginActivity extends Activity {

	// The webview is required to load the authentication URL.
	public WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The twitter authentication URL must be passed in as extra data in the
		// intent.
		final String authUrl = getIntent().getStringExtra("authentication_url");
		// Without a non-empty "authentication_url" extra no layout is set and the activity stays
		// blank; a web view is only built when there is a URL to load.
		if (authUrl != null && authUrl.length() > 0) {

			// Then simply create a web view and render the URL
			setContentView(R.layout.oauth_webview);
			webView = findViewById(R.id.webViewOAuth);

			// Basic web view settings
			final WebSettings webSettings = webView.getSettings();
			// The sign-in page runs with JavaScript on, which is why the lint warning is
			// suppressed on this method.
			webSettings.setJavaScriptEnabled(true);
			// Every load goes to the network, so no stored copy of the login page is reused.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setBuiltInZoomControls(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

			// The actual URL load
			webView.loadUrl(authUrl);

			// Set a custom web view client
			webView.setWebViewClient(new OAuthWebViewClient(this));
		}
	}
}
