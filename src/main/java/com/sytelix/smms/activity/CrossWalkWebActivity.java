/*
 * Shows one local HTML page in a WebView built at runtime, taking the page path from the
 * Constant.I_URL intent extra and resolving it under the local HTML folder. The WebView is created
 * in the first onResume rather than in onCreate, driven by the mIsCreate flag. Across state
 * saving, the WebView is parked in the shared saved-WebView stack instead of being destroyed.
 * onSaveInstanceState, onRestoreInstanceState, onResume and onDestroy share four flags to decide
 * whether to rebuild, reattach or destroy it, and when to drop the saved copy. The page learns of
 * connectivity through a changeNet JavaScript call and can name a function to run on resume.
 */
package com.sytelix.smms.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.sytelix.smms.service.GpsService;
import com.sytelix.smms.utils.ActivityResultHelper;
import com.sytelix.smms.utils.CustActivityManager;
import com.sytelix.smms.utils.DeviceUtil;
import com.sytelix.smms.utils.LogUtil;
import com.sytelix.smms.view.CusAlertDialog;

import java.net.URL;

public class CrossWalkWebActivity extends WebActivity {

    /**
     * 类标记
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * url地址
     */
    private String mUrl;

    /**
     * True from onCreate until initView has run, or after a restore that found no saved WebView;
     * it tells onResume to build the WebView and load mUrl.
     */
    private boolean mIsCreate = false;

    /**
     * Cleared in onSaveInstanceState so that onDestroy leaves the WebView parked in the saved
     * stack alive; set again once the saved copy is taken back or dropped.
     */
    private boolean mIsNeedDestory = true;

    /**
     * True after onRestoreInstanceState found a saved WebView; onResume then reattaches that
     * instance instead of creating a new one.
     */
    private boolean mActivityIsDestory = false;

    /**
     * Set when the WebView was pushed to the saved stack, either by this instance's
     * onSaveInstanceState or read back from the bundle; onResume then pops the stack and clears
     * it.
     */
    private boolean mIsNeedRemoveWebInstance = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_crosswalk_web);
        super.onCreate(savedInstanceState);
        mActivityIsDestory = false;
        mIsNeedDestory = true;
        mIsCreate = true;
        // Only mUrl is read here; the WebView itself is built in onResume because mIsCreate is
        // true.
        getMyIntent();
    }

    /**
     * 获取传递过来的Url
     */
    private void getMyIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String getIntentUrl = intent.getStringExtra(Constant.I_URL);
            if (getIntentUrl != null) {
                LogUtil.d(TAG + "_____getIntentUrl=" + getIntentUrl);
                // The extra is a path relative to the local HTML folder; the folder and the extra
                // are concatenated before being passed to DeviceUtil.getLocalHtmlPath.
                mUrl = DeviceUtil.getLocalHtmlPath(DeviceUtil.getLoaclHtmlFolder() + getIntentUrl);
                return;
            }
            LogUtil.e(TAG + "_____getIntentUrlError");
        }
        // Reached when there is no intent or no URL extra; the screen then closes through
        // finishActivity, with mUrl left null.
        LogUtil.e(TAG + "_____getIntentError");
        finishActivity();
    }

    /**
     * 初始化view
     */
    private void initView() {
        LinearLayout parentLy = findViewById(R.id.crosswalk_content_ly);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The WebView is created in code and added to the layout, so that onResume can later add a
        // saved instance to the same parent instead.
        mWebView = new WebView(mContext);
        mWebView.setLayoutParams(layoutParams);
        parentLy.addView(mWebView);
        setWebView(mWebView);

        mWebView.setWebViewClient(new WebViewClient() {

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

        mWebView.setWebChromeClient(new JSBridgeWebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.d("yao__" + newProgress + " ");
                // Below 100 the loading dialog is shown, only once thanks to BaseActivity's flag;
                // at 100 it is dismissed.
                if (newProgress < 100) {
                    showLoadDialog();
                } else {
                    dismissDialog();
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        // Called before loadUrl below, so registration is done before the page starts loading.
        JSBridge.registerAllJSBridge();
        // Exposes WebJsInterface to page scripts under the name AndroidJs.
        mWebView.addJavascriptInterface(new WebJsInterface(), "AndroidJs");
        mWebView.loadUrl(mUrl, null);
        // Clearing the flag keeps later onResume calls from building a second WebView.
        mIsCreate = false;
    }

    /**
     * Applies the same settings as MainActivity. JavaScript and DOM storage are on, and file
     * access is on, but file URLs are barred from reaching other files or origins. The cache is
     * cleared and bypassed by LOAD_NO_CACHE.
     */
    private void setWebView(WebView webview) {
        webview.clearCache(true);
        webview.setHorizontalScrollBarEnabled(true);
        webview.setVerticalScrollBarEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = webview.getSettings();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the down event of the back key is turned into onBackPressed and consumed; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
        // For example, ConnectivityManager.TYPE_WIFI becomes Constant.JS_NET_WIFI and the page
        // receives changeNet with that value in quotes; any type other than wifi or mobile sends
        // JS_NET_FAIL_TO_IDENTIFY.
        if (netWorkType == ConnectivityManager.TYPE_WIFI) {
            netFlag = Constant.JS_NET_WIFI;
        } else if (netWorkType == ConnectivityManager.TYPE_MOBILE) {
            netFlag = Constant.JS_NET_MOBILE;
        }
        mWebView.loadUrl("javascript:changeNet(\"" + netFlag + "\");", null);
    }

    @Override
    public void netWorkNotAvailable() {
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
        //Activity被系统回收后重建时，恢复之前保存的webview实例
        if (mActivityIsDestory) {
            // Reattach path: the instance pushed in onSaveInstanceState is taken from the top of
            // the stack and added to the new layout, so the page is not loaded again.
            mWebView = getSaveInstanceWebView();
            LinearLayout parentLy = findViewById(R.id.crosswalk_content_ly);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mWebView.setLayoutParams(layoutParams);
            parentLy.addView(mWebView);
            mActivityIsDestory = false;
        } else if (mIsCreate) {
            initView();
        }
        // Drops the saved copy and lets onDestroy destroy the WebView again; this runs after the
        // reattach above, so the instance in use is fetched before the stack is popped.
        if (mIsNeedRemoveWebInstance) {
            mIsNeedRemoveWebInstance = false;
            mIsNeedDestory = true;
            removeSaveInstanceWebView();
        }

        if (mWebView != null) {
            //页面恢复：webView-> Resume
            mWebView.onResume();
            mWebView.resumeTimers();
            //调用网页恢复回调方法
            callJsAssignMethod();

            //判断是否刷新Web
            if (SMMSApplication.getIsRefreshWeb()) {
                // Reload requested by a screen closed with finishActivity(true); the flag is
                // reset, so only one reload happens.
                mWebView.reload();
                SMMSApplication.setIsRefreshWeb(false);
            }
        }
    }

    /**
     * 调用网页恢复回调方法
     */
    private void callJsAssignMethod() {
        //调用网页恢复回调方法
        if (!TextUtils.isEmpty(SMMSApplication.getWebViewResumeCallMethod())) {
            // Example: a stored name of refresh runs javascript:refresh(); once, then the stored
            // name is cleared so later resumes do not repeat it.
            String callMethod = SMMSApplication.getWebViewResumeCallMethod();
            callMethod += "()";
            mWebView.loadUrl("javascript:" + callMethod + ";", null);
            SMMSApplication.setWebViewResumeCallMethod("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            LogUtil.d(TAG + "WebDestory");
            ViewParent parent = mWebView.getParent();
            // The WebView is always detached from its parent, but it is destroyed only when
            // onSaveInstanceState has not parked it in the saved stack.
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            if (mIsNeedDestory) {
                mWebView.destroy();
            }
        }
    }

    @Override
    public void onBackPressed() {
        //主页点击返回按钮，弹出确认退出应用的对话框，否则关闭当前页面
        try {
            // The check uses mUrl, the page first loaded, not any page navigated to later; a path
            // containing both home and index, such as /html/home/index.html, opens the exit
            // dialog.
            URL mCurrentLoadUrl = new URL(mUrl);
            if (mCurrentLoadUrl.getPath().contains("home") && mCurrentLoadUrl.getPath().contains("index")) {
                new CusAlertDialog(mContext).builder()
                        .setMsg(getString(R.string.exit_app_confirm))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //关闭定位Service
                                DeviceUtil.closeService((BaseActivity) mContext, GpsService.class);
                                // Stops the GPS service first, then asks the manager to pop all
                                // activities.
                                CustActivityManager.getActivityManager().popAll();
                            }
                        })
                        .show();
            } else {
                finishActivity();
            }
        } catch (Exception e) {
            // A malformed or null mUrl lands here, and the back press then does nothing.
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView is kept for the recreated activity, so onDestroy must not destroy it, and it
        // goes on the shared stack.
        mIsNeedDestory = false;
        mIsNeedRemoveWebInstance = true;
        // The bundle carries the remove flag so that the recreated instance pops the stack in its
        // onResume.
        outState.putBoolean("isNeedRemove", true);
        pushSaveInstanceWebView(mWebView);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsNeedRemoveWebInstance = savedInstanceState.getBoolean("isNeedRemove");
        //进程被回收后重建时没有保存的webview实例，重新加载页面
        mActivityIsDestory = getSaveInstanceWebView() != null;
        // Exactly one of reattach or rebuild is chosen for the coming onResume.
        mIsCreate = !mActivityIsDestory;
        mIsNeedDestory = true;

    }

}
