/*
 * Shows search results for the intent's keyword in a WebView inside this activity, with a back
 * button that finishes it.
 */
package com.norletix.tingclass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 显示"keyword"的搜索结果页面
 */
public class SearchResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);

		ImageButton button = (ImageButton) findViewById(R.id.btn_back_tohome);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.search_result_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 结果中的链接在本页面中打开
		webView.setWebViewClient(new WebViewClient());

		// Subclasses such as QingrenjieActivity start without a keyword and load their own page.
		String keyword = getIntent().getStringExtra("keyword");
		// Without a keyword nothing is loaded and the WebView stays blank.
		if (keyword != null) {
			try {
				// The keyword is URL-encoded as UTF-8 so that spaces and non-ASCII text survive in
				// the query; an encoding failure only logs, leaving the page blank.
				webView.loadUrl("https://api.service.example/tldq/index.php?m=android&c=android_union_v2up&a=search&keyword="
						+ URLEncoder.encode(keyword, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
