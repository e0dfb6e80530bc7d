/*
 * Opens a web page in a WebView, taking its URL from a cached recommendation JSON file. getwebUrl
 * returns that URL only when both the JSON and its image are in storage; otherwise an empty URL is
 * loaded. A loading dialog covers the first page load, links stay inside the WebView, and pages
 * with certificate errors are cancelled.
 */
package com.norletix.tingclass.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.norletix.tingclass.file.FileStorage;
import com.norletix.tingclass.utils.AlertDialogUtils;
import com.norletix.tingclass.utils.JsonParser;

public class QingrenjieActivity extends SearchResultActivity {

	private String url = null;
	private static String ACT = "QingrenjieActivity";
	private AlertDialogUtils dialog = null;
	private WebView webView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_result);
		
		dialog = new AlertDialogUtils();
		
		ImageButton button = (ImageButton) findViewById(R.id.btn_back_tohome);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		
		
		url = getwebUrl();
		if(url == null) {

			url = "";
		}
		webView = (WebView) findViewById(R.id.search_result_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setWebViewClient(new MyWebViewClient() {
		  @Override
		  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			  
		    handler.cancel();
		  }
		});
	}
	
	
	/**
	 * Needs both toptuijian.json and toptuijian.jpg in the same folder. If either is missing it
	 * returns null, which onCreate turns into an empty URL.
	 */
	private String getwebUrl() {

		FileStorage fileStorage = new FileStorage(this);
		if((fileStorage.fileExists("tingclass_v2/TLDQ/toptuijian/", "toptuijian.json")) &&
		fileStorage.fileExists("tingclass_v2/TLDQ/toptuijian/", "toptuijian.jpg")) {

		String json = fileStorage.getFileContent("tingclass_v2/TLDQ/toptuijian/", "toptuijian.json");
		return JsonParser.parseTOPTuijianDataObj(json).getUrl();
		} 
		return null;		
	}
	
	class MyWebViewClient extends WebViewClient{  
		  
	        /**
	         * False until the first page finishes. Later page starts do not show the dialog, but
	         * every page finish dismisses it.
	         */
	        Boolean first_over = false;  
	        @Override  
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if(first_over == false){
					dialog.showDialog(QingrenjieActivity.this);
				}
			}
			@Override  
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	          // Loads the link in this same view and returns true, so navigation stays in this
	          // WebView.
	          view.loadUrl(url);  
	          return true; //这里可以修改，如果不需要本地处理url的话，这里直接在retrun false就OK了  
	        }  
			@Override  
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(first_over == false){
					first_over = true;
				}
				dialog.dismissDialog();
				
			}

	        @Override
	        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
	            handler.cancel();// 不接受证书,忽略https请求
	        }

	    }

}
