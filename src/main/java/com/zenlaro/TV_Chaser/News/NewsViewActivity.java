/*
 * Shows one news article in a WebView and lets the user share it. onCreate reads the link and the
 * serialized News from the launching Intent, then loads the link as an encoded parameter of a
 * fixed mobile news page. Later navigation stays in the same WebView. The chrome client swaps the
 * WebView out for full-screen custom views, such as video, and back again. Lifecycle calls and
 * share results are forwarded to the WebView and the ShareManager.
 */
package com.zenlaro.TV_Chaser.News;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlaro.TV_Chaser.R;
import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.MyBaseActionBarActivity;
import com.zenlaro.TV_Chaser.share.ShareManager;
import java.net.URLEncoder;

public class NewsViewActivity extends MyBaseActionBarActivity {
	public Activity m_context;
	private WebView webView; // the web view
	String m_url;

	private myWebViewClient mWebViewClient;
	private ShareManager m_sm;
	private News mNews;
	boolean m_b_start_play = false;
	Brief m_brief = null;
	ProgressDialog m_pd = null;
	boolean b_real = false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Home closes the screen, the share action hands mNews to the ShareManager, and any other
		// item falls through to the base class.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		case R.id.action_share:
			this.share();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	private void share() {
		m_sm.umeng_share_news(this, mNews);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.news, menu);

		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the ShareManager can finish share flows that return through an activity
		// result.
		m_sm.activity_result(requestCode, resultCode, data);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this step comes first.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.setContentView(R.layout.web_view);
		m_context = this;
		m_sm = new ShareManager(this);
		Bundle extras = getIntent().getExtras();
		mNews = (News)getIntent().getSerializableExtra("news");
		
		webView = (WebView) findViewById(R.id.webview);

		this.mWebViewClient = new myWebViewClient();
		this.webView.setWebViewClient(mWebViewClient);

		this.webView.setWebChromeClient(new myWebChromeClient());

		this.webView.getSettings().setJavaScriptEnabled(true);

		this.webView.getSettings().setAppCacheEnabled(true);
		this.webView.getSettings().setDomStorageEnabled(true);
		this.webView.getSettings().setBuiltInZoomControls(true);
		this.webView.getSettings().setSupportZoom(true);

		// The Intent must carry a "url" extra; without it this line throws.
		this.m_url = extras.getCharSequence("url").toString();
		String url = "http://m.baidu.com/news?tn=bdbody&src=" + URLEncoder.encode(m_url);
		webView.loadUrl(url);
	}

	private View myView = null;
	private CustomViewCallback myCallback = null;

	class myWebViewClient extends WebViewClient {
		// 不用url号令webview打开网页，直接在当前webview打开
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps link clicks in this WebView instead of
			// handing them to another app.
			view.loadUrl(url);
			return true;
		}
	}

	class myWebChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// While a custom view is active, a new request only tells the existing callback that
			// its view is hidden and then clears it; the new view is not shown.
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}

			// The custom view replaces the WebView in its parent, and myView and myCallback record
			// the swap so onHideCustomView can undo it.
			ViewGroup parent = (ViewGroup) webView.getParent();
			String name = parent.getClass().getName();
			parent.removeView(webView);
			parent.addView(view);
			myView = view;
			myCallback = callback;
		}

		@Override
		public void onHideCustomView() {
			// The swap is undone only when a custom view is recorded, and the WebView goes back
			// into that view's parent.
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}

				ViewGroup parent = (ViewGroup) myView.getParent();
				parent.removeView(myView);
				parent.addView(webView);
				myView = null;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwarded so the WebView pauses and resumes what it can along with the activity.
		this.webView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		this.webView.onPause();
	}

	public boolean onError(MediaPlayer player, int what, int extra) {
		return false;
	}

	public void onCompletion(MediaPlayer mp) {
		this.finish();
	}

}
