package com.zenlaro.TV_Chaser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlaro.TV_Chaser.common.Brief;

/**
 * Plays an episode on its source's web page: the "brief" extra's org_url in a WebView.
 */
public class WebViewActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		Brief b = (Brief) getIntent().getSerializableExtra("brief");
		WebView wv = (WebView) findViewById(R.id.webview);
		wv.setWebViewClient(new WebViewClient());
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl(b.org_url);
	}
}
