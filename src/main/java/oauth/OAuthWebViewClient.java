package oauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Watches the sign-in page of TwitterOAuthLoginActivity: when the page sends the browser to the
 * callback (a URL carrying "oauth_verifier"), the verifier goes back to the starter with
 * RESULT_OK (extra "oauth_verifier") and the activity closes. Other pages load in the WebView.
 */
public class OAuthWebViewClient extends WebViewClient {
	private final Activity activity;

	public OAuthWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		String verifier = uri.isHierarchical() ? uri.getQueryParameter("oauth_verifier") : null;
		if (verifier == null) {
			return false;
		}
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("oauth_verifier", verifier));
		activity.finish();
		return true;
	}
}
