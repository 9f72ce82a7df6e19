/*
 * Base activity for the app's screens. Each instance registers itself with CustActivityManager in
 * onCreate and leaves through finishActivity, which hands it back to the same manager and records
 * in SMMSApplication whether the next screen should reload its web page. It wraps the shared
 * LoadingDialog singleton with a per-activity flag. It holds one JSCallBack for activity results
 * and one permission callback, which onRequestPermissionsResult forwards to
 * PermissionResultHelper. It also exposes a stack of WebView instances kept across recreation
 * through CusNeedSaveInstanceWebViewManager, and subclasses override the two network hooks to
 * react to connectivity changes.
 */
package com.sytelix.smms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebView;

import com.sytelix.smms.R;
import com.sytelix.smms.application.SMMSApplication;
import com.sytelix.smms.jsbridge.JSCallBack;
import com.sytelix.smms.utils.CusNeedSaveInstanceWebViewManager;
import com.sytelix.smms.utils.CustActivityManager;
import com.sytelix.smms.utils.LogUtil;
import com.sytelix.smms.utils.PermissionResultHelper;
import com.sytelix.smms.view.LoadingDialog;

import qiu.niorgai.StatusBarCompat;

/**
 * Activity基础类
 */
public class BaseActivity extends Activity {

    /**
     * 加载框状态
     */
    private boolean mIsLoadingDialogShow = false;
    /**
     * ActForResult结果JSCallBack回调
     */
    private JSCallBack mJsCallBack;
    /**
     * 权限申请回调
     */
    private PermissionResultHelper.PermissionResultCallBack mPermissionCallBack;

    /**
     * Set to this activity in onCreate so subclasses and anonymous listeners can pass it where a
     * Context or BaseActivity is needed; it is null until onCreate runs.
     */
    public Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        StatusBarCompat.translucentStatusBar(this, true);
        // Registration here is paired with the pop in finishActivity, which hands the activity
        // back to the same manager.
        CustActivityManager.getActivityManager().push(this);
    }

    /**
     * 关闭加载框
     */
    public void dismissDialog() {
        LogUtil.d("dismissDialog");
        // The flag is cleared even when no dialog was shown, so the next showLoadDialog call will
        // show it again.
        LoadingDialog.getInstance().dismissLoadingDialog();
        mIsLoadingDialogShow = false;
    }

    /**
     * 显示加载框
     */
    public void showLoadDialog() {
        // The flag stops repeated calls, such as each WebView progress update below 100, from
        // showing the singleton dialog again while it is already up.
        if (!mIsLoadingDialogShow) {
            LogUtil.d("showLoadDialog");
            LoadingDialog.getInstance().showLoadingDialog(this);
            mIsLoadingDialogShow = true;
        }
    }


    /**
     * 带动画的Activity跳转
     *
     * @param intent
     */
    public void startAnimActivity(Intent intent) {
        LogUtil.d("startAnimActivity");
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 带动画的Activity跳转并finish当前Activity
     *
     * @param intent
     */
    public void startAnimActivityAndFinish(Intent intent) {
        LogUtil.d("startAnimActivityAndFinish");
        startActivity(intent);
        finishActivity();
        // This runs after finishActivity, whose own overridePendingTransition call it follows, so
        // this in/out pair is the last one requested.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * finish当前Activity
     */
    public void finishActivity() {
        finishActivity(false);
    }

    public void finishActivity(boolean finishIsRefreshWeb) {
        // The WebView activities read this flag in onResume, reload their page when it is true and
        // then reset it; finishActivity() passes false, so a plain close causes no reload.
        SMMSApplication.setIsRefreshWeb(finishIsRefreshWeb);
        CustActivityManager.getActivityManager().pop(this);
        overridePendingTransition(R.anim.translate_out_right, R.anim.translate_out_left);
    }

    public void netWorkAvailable(int netWorkType) {
    }

    public void netWorkNotAvailable() {

    }

    /**
     * 设置ActForResult结果回调函数
     *
     * @param callBack
     */
    public void setStartActForResultJSCallBack(JSCallBack callBack) {
        LogUtil.d("setStartActForResultJSCallBack");
        // Only one callback is held, so a later call replaces the earlier one.
        this.mJsCallBack = callBack;
    }

    public JSCallBack getStartActForResultJSCallBack() {
        LogUtil.d("getStartActForResultJSCallBack");
        return mJsCallBack;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("BaseActivity", "onRequestPermissionsResult");
        //权限申请结果回调
        if (getRequestPermissionsCallback() != null) {
            // The results reach PermissionResultHelper only when a callback was registered;
            // otherwise they are dropped here.
            PermissionResultHelper.onResult(this, requestCode, permissions, grantResults, getRequestPermissionsCallback());
        }
    }

    /**
     * 设置申请权限结果回调函数
     *
     * @param callBack
     */
    public void setRequestPermissionsCallback(PermissionResultHelper.PermissionResultCallBack callBack) {
        Log.d("BaseActivity", "setRequestPermissionsCallback");
        this.mPermissionCallBack = callBack;
    }

    public PermissionResultHelper.PermissionResultCallBack getRequestPermissionsCallback() {
        Log.d("BaseActivity", "getRequestPermissionsCallback");
        return mPermissionCallBack;
    }

    /**
     * 添加需要保存webview实例的webview
     *
     * @param webView
     */
    public void pushSaveInstanceWebView(WebView webView) {
        // The manager holds instances as a stack, and getTop returns the one pushed most recently.
        CusNeedSaveInstanceWebViewManager.getWebViewManager().push(webView);
    }


    /**
     * 获取保存webview实例的webview
     *
     * @return
     */
    public WebView getSaveInstanceWebView() {
        return CusNeedSaveInstanceWebViewManager.getWebViewManager().getTop();
    }

    /**
     * 删除栈顶保存的webview实例
     */
    public void removeSaveInstanceWebView() {
        WebView webView = CusNeedSaveInstanceWebViewManager.getWebViewManager().getTop();
        // Pops whatever is on top, which is the instance pushed most recently, for example in
        // CrossWalkWebActivity's onSaveInstanceState.
        CusNeedSaveInstanceWebViewManager.getWebViewManager().pop(webView);
    }

}
