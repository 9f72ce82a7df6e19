/*
 * Builds a WebView in onCreate and loads the login index page from the local HTML folder, but only
 * when that file exists; otherwise nothing is loaded. It shares its WebView settings, client
 * callbacks, loading-dialog handling and changeNet network notices with CrossWalkWebActivity, but
 * it has no state-saving path. The WebView is paused and resumed with the activity, reloaded on
 * resume when a closed screen asked for it, and destroyed in onDestroy.
 */
package com.sytelix.smms.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.sytelix.smms.R;
import com.sytelix.smms.application.SMMSApplication;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.jsbridge.JSBridge;
import com.sytelix.smms.jsbridge.JSBridgeWebChromeClient;
import com.sytelix.smms.jsbridge.WebJsInterface;
import com.sytelix.smms.utils.ActivityResultHelper;
import com.sytelix.smms.utils.DeviceUtil;
import com.sytelix.smms.utils.LogUtil;

import java.io.File;

public class MainActivity extends WebActivity {

    /**
     * 类标记
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_crosswalk_web);
        super.onCreate(savedInstanceState);
        // The page path is fixed, so no intent data is read and the WebView is built and loaded
        // right in onCreate.
        init();
    }

    /**
     * 初始化view
     */
    private void init() {

        LinearLayout parentLy = findViewById(R.id.crosswalk_content_ly);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView = new WebView(mContext);
        mWebView.setLayoutParams(layoutParams);
        parentLy.addView(mWebView);
        // 初始化webview
        initWebView(mWebView);
        // 判断本地index首页文件是否存在
        String indexFilePath = DeviceUtil.getLoaclHtmlFolder() + "/html/login/index.html";
        // The existence check uses the plain file path; only afterwards is it passed through
        // DeviceUtil.getLocalHtmlPath for loadUrl.
        File indexFile = new File(indexFilePath);
        if (indexFile.exists()) {
            // 使用本地index文件
            mWebView.addJavascriptInterface(new WebJsInterface(), "AndroidJs");
            // The JavaScript interface is added only in this branch, together with the load.
            mWebView.loadUrl(DeviceUtil.getLocalHtmlPath(indexFilePath), null);
        }
    }

    /**
     * 初始化webview
     *
     * @param webView
     */

    private void initWebView(WebView webView) {
        // Settings are applied before the clients are attached and before init loads any URL.
        setWebView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtil.d(TAG + "_____onLoadResource_Url=" + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d(TAG + "_____onPageLoadStarted_Url=" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d(TAG + "_____onPageLoadStopped_Url=" + url);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load each navigated URL itself.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load of any page with a certificate error.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new JSBridgeWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the loading dialog is shown once through BaseActivity's flag; at 100
                // it is dismissed.
                if (newProgress < 100) {
                    showLoadDialog();
                } else {
                    dismissDialog();
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // 注册所有JS接口
        JSBridge.registerAllJSBridge();
    }

    /**
     * 设置Web Settings
     *
     * @param webView
     */
    private void setWebView(WebView webView) {
        // Same settings as CrossWalkWebActivity: JavaScript and DOM storage are on, file URLs are
        // barred from other files and origins, and the cache is cleared and bypassed.
        webView.clearCache(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is handed, together with the WebView, to ActivityResultHelper.
        ActivityResultHelper.OutResult(this, requestCode, resultCode, data, mWebView);
    }

    @Override
    public void netWorkAvailable(int netWorkType) {
        /**
         * 2:wifi 1:2G/3G/4G
         */
        int netFlag = Constant.JS_NET_FAIL_TO_IDENTIFY;
        // For example, ConnectivityManager.TYPE_MOBILE becomes Constant.JS_NET_MOBILE; any type
        // other than wifi or mobile sends JS_NET_FAIL_TO_IDENTIFY to changeNet.
        if (netWorkType == ConnectivityManager.TYPE_WIFI) {
            netFlag = Constant.JS_NET_WIFI;
        } else if (netWorkType == ConnectivityManager.TYPE_MOBILE) {
            netFlag = Constant.JS_NET_MOBILE;
        }
        mWebView.loadUrl("javascript:changeNet(\"" + netFlag + "\");", null);
    }

    @Override
    public void netWorkNotAvailable() {
        // Tells the page that no network is available, through the same changeNet function.
        mWebView.loadUrl("javascript:changeNet(\"" + Constant.JS_NO_NET + "\");", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //页面保存：webView-> Pause
        if (mWebView != null) {
            LogUtil.d(TAG + "WebPause");
            mWebView.onPause();
            mWebView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike CrossWalkWebActivity, no resume callback named by the page is run here.
        if (mWebView != null) {
            LogUtil.d(TAG + "WebResume");
            //页面恢复：webView-> Resume
            mWebView.onResume();
            mWebView.resumeTimers();
            //判断是否刷新Web
            if (SMMSApplication.getIsRefreshWeb()) {
                // Reload requested by a screen closed through finishActivity(true); the flag is
                // reset so it triggers only one reload.
                mWebView.reload();
                SMMSApplication.setIsRefreshWeb(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            LogUtil.d(TAG + "WebVDestory");
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            // Destroyed unconditionally, since this screen never parks its WebView in the saved
            // stack.
            mWebView.destroy();
        }
    }
}
