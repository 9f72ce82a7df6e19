/*
 * Turns each JavaScript prompt from the page into a bridge call instead of a dialog.
 */
package com.sytelix.smms.jsbridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * HTML通过prompt调用Java：prompt的内容交给JSBridge.callJava
 */
public class JSBridgeWebChromeClient extends WebChromeClient {

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		JSBridge.callJava(view, message);
		// Confirming and returning true means no prompt dialog appears, and the page's prompt call
		// returns at once.
		result.confirm();
		return true;
	}
}
