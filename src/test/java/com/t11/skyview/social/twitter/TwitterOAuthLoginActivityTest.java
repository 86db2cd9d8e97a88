/*
 * Drives the Twitter sign-in screen under Robolectric: started with an authorization URL extra, it
 * loads that URL in its WebView. Its WebView client then judges each navigation: a URL carrying an
 * oauth_verifier ends the activity with RESULT_OK and the verifier in the result intent, and any
 * other URL is left for the WebView to load.
 */
package com.t11.skyview.social.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwitterOAuthLoginActivityTest {
	private static final String AUTH_URL = "https://api.twitter.com/oauth/authorize?oauth_token=tok";

	/**
	 * Runs the activity through its full setup, so onCreate has already loaded the page before a
	 * test inspects it.
	 */
	private TwitterOAuthLoginActivity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterOAuthLoginActivity.class)
				.putExtra("authentication_url", AUTH_URL);
		return Robolectric.buildActivity(TwitterOAuthLoginActivity.class, intent).setup().get();
	}

	/** The sign-in page loads; the redirect to the callback returns the verifier and closes. */
	@Test
	public void callbackReturnsVerifier() {
		TwitterOAuthLoginActivity activity = start();
		assertEquals(AUTH_URL, shadowOf(activity.webView).getLastLoadedUrl());

		// Calling the client directly stands for the WebView navigating to the callback; true
		// means the WebView does not load it and the activity handled it.
		assertTrue(shadowOf(activity.webView).getWebViewClient()
				.shouldOverrideUrlLoading(activity.webView, "skyview://twitter-callback?oauth_token=tok&oauth_verifier=v123"));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("v123", shadowOf(activity).getResultIntent().getStringExtra("oauth_verifier"));
	}

	/** Pages without a verifier stay in the WebView. */
	@Test
	public void pagesWithoutVerifierLoadInPlace() {
		TwitterOAuthLoginActivity activity = start();
		// false hands the page back to the WebView to load, so the activity stays open.
		assertFalse(shadowOf(activity.webView).getWebViewClient()
				.shouldOverrideUrlLoading(activity.webView, "https://api.twitter.com/login?oauth_token=tok"));
		assertFalse(activity.isFinishing());
	}
}
