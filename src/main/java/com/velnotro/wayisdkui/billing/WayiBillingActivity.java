/*
 * Hosts the billing web page in a WebView for the access token passed in the intent. onCreate
 * reads the extras, and getData may finish the activity early, in which case no page is loaded.
 * startWebView shows a blocking progress dialog, clears all cookies, configures the WebView and
 * loads the URL built by getUrl. Page events go to the shared WayiSDKManager.onWayiBillingState
 * listener: it decides URL overrides and is called with 0 when the page reaches the close path.
 * Back steps through the WebView history before leaving.
 */
package com.velnotro.wayisdkui.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkui.model.MethodDef;
import com.velnotro.wayisdkui.model.WayiSDKManager;

@SuppressLint("SetJavaScriptEnabled")
public class WayiBillingActivity extends Activity{

	/**
	 * Any page whose URL contains this path closes the screen; contains() also matches it with a
	 * query string appended.
	 */
	private final String CLOSE_WEBVIEW = WayiLibManager.basePath + "/currency/mobile/close_webview";
	
	/**
	 * otherArgument is never null after getData succeeds; it becomes an empty string when absent.
	 */
	private String accessToken, otherArgument;
	
	private WebView webView;
	
	@SuppressLint("SetJavaScriptEnabled") @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MethodDef.getLayout(this, "webview"));
        getData();
        // getData calls finish() when the token is missing, so loading must be skipped then or the
        // page would open with a null token.
        if (!isFinishing())
            startWebView();
    }
	
	@Override public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {		
			
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {		
		
		}
	}
	
	private void getData(){
		Bundle bundle = this.getIntent().getExtras();
		// Only accessToken is required; its absence shows a toast and finishes the activity.
		accessToken = bundle.getString("accessToken");
		
		if (accessToken == null){
			Log.e("WayiSDK", "accessToken is null.");
			Toast.makeText(this, MethodDef.getString(this, "parameter_incorrect"), Toast.LENGTH_LONG).show();
			finish();
		} else{
			otherArgument = bundle.getString("otherArgument");
			if (otherArgument == null){
				otherArgument = "";
			}
		}
	}
	
	private void startWebView(){
		// Non-cancellable, so the user cannot dismiss it while the first page loads;
		// onPageFinished dismisses it.
		final ProgressDialog pgDialog = new ProgressDialog(this);
		
		pgDialog.setMessage(MethodDef.getString(this, "please_wait"));
		pgDialog.setIndeterminate(true);
		pgDialog.setCancelable(false);
		pgDialog.setCanceledOnTouchOutside(false);
		pgDialog.setIndeterminateDrawable(MethodDef.getDrawable(this, "progress_dialog_icon_drawable_animation"));
		pgDialog.show();
		
		// Cookies are cleared before the first load, so the page starts with no earlier session.
		removeCookie();
		
		webView = (WebView)findViewById(MethodDef.getId(this, "webView"));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.requestFocus(View.FOCUS_DOWN);
	
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The listener is notified after finish() is requested; the callback still runs
				// because finish only takes effect later.
				if(url.contains(CLOSE_WEBVIEW)){
					exitActivity();
					
					if (WayiSDKManager.onWayiBillingState != null){
						WayiSDKManager.onWayiBillingState.call(0);
					}
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				pgDialog.dismiss();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The listener's answer is returned as is; with no listener, false lets the
				// WebView load every URL itself.
				if (WayiSDKManager.onWayiBillingState != null){
					return WayiSDKManager.onWayiBillingState.shouldOverrideUrlLoading(url);
				} else{
					return false;
				}
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// The alert's result is cancelled and false is returned, leaving further handling
				// to the WebView default.
				result.cancel();
				
				return false;
			}
		});
		
		webView.loadUrl(getUrl());
	}
	
	@SuppressWarnings("deprecation")
	private void removeCookie(){
		// The sync manager instance is created before the cookie manager is used.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
	}
	
	private String getUrl(){
		// The token is URL-encoded, so "a b" becomes "a%20b", but otherArgument is appended
		// unchanged, so it must start with "&" to form its own parameter.
		return WayiLibManager.basePath + "/currency/mobile?access_token=" + Uri.encode(accessToken) + "&appid=" + WayiLibManager.client_id + otherArgument;
	}
	
	private void exitActivity(){
		// Loading is stopped first so the page does no more work while the activity finishes.
		webView.stopLoading();
		finish();
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {   
	    // Back goes to the earlier page, and closes the screen when the WebView has no history.
	    // Other keys are left to the system.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            if (!webView.canGoBack()){
            	exitActivity();
            } else {
            	webView.goBack();
            }
            return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
}
