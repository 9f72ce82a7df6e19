/*
 * A process-wide singleton that keeps a stack of WebViews. push appends non-null views, getTop
 * peeks at the newest one without removing it, and pop removes a given view from whatever position
 * it holds.
 */
package com.sytelix.smms.utils;

import android.util.Log;
import android.webkit.WebView;

import java.util.Stack;

public class CusNeedSaveInstanceWebViewManager {
    private static CusNeedSaveInstanceWebViewManager mInstance = new CusNeedSaveInstanceWebViewManager();
    /**
     * Static and null until the first push; getTop and pop both check for null and for an empty
     * stack before touching it.
     */
    private static Stack<WebView> mSaveInstanceWebViewStack = null;
    private final String TAG = getClass().getSimpleName();


    public static CusNeedSaveInstanceWebViewManager getWebViewManager() {
        return mInstance;
    }

    public void push(WebView webview) {
        if (mSaveInstanceWebViewStack == null) {
            mSaveInstanceWebViewStack = new Stack<>();
        }
        if (webview != null) {
            Log.d(TAG, "_____push webview:" + webview);
            mSaveInstanceWebViewStack.add(webview);
        }
    }

    public WebView getTop() {
        if (mSaveInstanceWebViewStack != null && mSaveInstanceWebViewStack.size() > 0) {
            return mSaveInstanceWebViewStack.lastElement();
        }
        return null;
    }

    public void pop(WebView webview) {
        if (mSaveInstanceWebViewStack != null && mSaveInstanceWebViewStack.size() > 0) {
            if (webview != null) {
                // Stack.remove deletes only the first matching entry. A WebView pushed twice
                // therefore needs two pops.
                mSaveInstanceWebViewStack.remove(webview);
            }
        }
    }

}
