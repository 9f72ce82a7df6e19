/*
 * Holds a WebView and the name of a page function, and delivers each result by running that
 * function as a script.
 */
package com.sytelix.smms.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * 将Java端的结果回调给HTML中名为port的函数
 */
public class JSCallBack {
	private WebView mWebView;
	private String mPort;

	public JSCallBack(WebView webView, String port) {
		mWebView = webView;
		mPort = port;
	}

	/**
	 * 在主线程中调用 javascript:port(json);
	 */
	public void apply(final String json) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// json is pasted in as raw script text, so it must already be a valid JavaScript
				// expression, such as a JSON object literal.
				mWebView.loadUrl("javascript:" + mPort + "(" + json + ");", null);
			}
		});
	}
}
