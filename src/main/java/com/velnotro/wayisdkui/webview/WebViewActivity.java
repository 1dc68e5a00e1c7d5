/*
 * Inflates a layout and finds its WebView by resource name, then loads the URL passed in the
 * intent extras. When there are no extras or no URL, nothing is loaded.
 */
package com.velnotro.wayisdkui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnotro.wayisdkui.model.MethodDef;

/**
 * 以WebView開啟extra "URL"的網址，連結在畫面內開啟；返回鍵先回上一頁，沒有上一頁時關閉。
 */
public class WebViewActivity extends Activity {
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MethodDef.getLayout(this, "webview"));

		webView = (WebView) findViewById(MethodDef.getId(this, "webView"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());

		Bundle bundle = getIntent().getExtras();
		String url = (bundle != null) ? bundle.getString("URL") : null;
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only while the WebView has history; otherwise the default
		// handling finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
