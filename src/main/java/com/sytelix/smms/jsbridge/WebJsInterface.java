/*
 * Exposes receiveHtmlCallMethod to page scripts and forwards each call string to JSBridge.callJava
 * with the WebView of the top WebActivity; calls arriving while another activity is on top are
 * dropped.
 */
package com.sytelix.smms.jsbridge;

import android.webkit.JavascriptInterface;

import com.sytelix.smms.activity.WebActivity;
import com.sytelix.smms.utils.CustActivityManager;

public class WebJsInterface {
	
	/**
	 * 供WebView中的JS调用
	 * @param callStr
	 */
	@JavascriptInterface
	public void receiveHtmlCallMethod(String callStr) {
		if(CustActivityManager.getActivityManager().getTop() instanceof WebActivity){
			JSBridge.callJava(((WebActivity)CustActivityManager.getActivityManager()
					.getTop()).getWebView(), callStr);
		}
	}
}
