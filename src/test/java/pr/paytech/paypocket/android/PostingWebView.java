/*
 * Keeps the URL and form body of the latest postUrl call on a WebView, so tests can check what was
 * posted; each call overwrites both.
 */
package pr.paytech.paypocket.android;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView, which also keeps the page last posted to; its own shadow drops posts. */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {

	public String mPostedUrl;
	public String mPostedForm;

	@Implementation
	protected void postUrl(String pUrl, byte[] pPostData) {
		mPostedUrl = pUrl;
		mPostedForm = new String(pPostData);
	}
}
