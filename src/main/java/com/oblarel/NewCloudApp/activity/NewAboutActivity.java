/*
 * Loads the given page in a JavaScript-enabled WebView that is the whole content view; its static
 * WeChat fields mirror AboutActivity's, and the callbacks write and clear both copies.
 */
package com.oblarel.NewCloudApp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page named by the intent extra "weburl".
 */
public class NewAboutActivity extends Activity {
	public static String WX_CODE = "", WX_Outtradeno = "", WX_attach = "", returnurl = "";
	public static boolean isWXLogin, iswxpay, iswxpaynew;
	/** Set while a share waits for its result. */
	public static String sharecallbacks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links the page follows open inside this WebView instead of
		// being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("weburl"));
	}
}
