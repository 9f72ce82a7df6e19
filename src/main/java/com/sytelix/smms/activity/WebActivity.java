/*
 * Base activity holding a WebView that subclasses set and others read.
 */
package com.sytelix.smms.activity;

import android.webkit.WebView;

public class WebActivity extends BaseActivity {
	protected WebView mWebView;
	public WebView getWebView() {
		return mWebView;
	}
}
