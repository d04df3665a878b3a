/*
 * Builds a WebView for a URL with a horizontal progress bar laid over its top, and starts loading
 * at once; callers attach the view from getWebView. Progress comes from the Chrome client, the bar
 * hides when a page finishes, and clicked links load inside the same view. The activity passed in
 * must be a MainActivity, since it is cast to one.
 */
package no.velmeren.onthisdayfree.Feed;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import no.velmeren.onthisdayfree.MainActivity;

public class FeedWebView {
	
	private ActionBarActivity mActivity;
	private WebView mWebView;
	private ProgressBar mProgressBar;

	public FeedWebView(ActionBarActivity activity, String url) {
		mActivity = activity;
		
		mWebView = new WebView(mActivity);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);

		mProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
		mWebView.addView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
			}

			// Returning true after loadUrl keeps navigation in this WebView instead of handing the
			// link to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				mProgressBar.setProgress(progress);
			}
		});

		((MainActivity) mActivity).toggleBackButtonVisibility();
		mWebView.loadUrl(url);
	}

	public WebView getWebView() {
		return mWebView;
	}
}
