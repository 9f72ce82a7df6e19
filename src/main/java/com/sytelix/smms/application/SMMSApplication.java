/*
 * Application subclass that keeps process-wide static state: itself, the application context, a
 * refresh-web flag and a stored method-name string. onCreate fills the first two, installs the
 * crash handler and registers a connectivity receiver. On each connectivity broadcast, that
 * receiver tells the top activity whether a network is connected. Static getters return null or
 * false until onCreate has run or a setter is called.
 */
package com.sytelix.smms.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sytelix.smms.activity.BaseActivity;
import com.sytelix.smms.utils.CustActivityManager;

public class SMMSApplication extends Application {
    private static SMMSApplication instance;
    private static Context mContext;
    /**
     * Defaults to false. Callers elsewhere set and read it through the static accessors.
     */
    private static boolean mIsRefreshWeb=false;
    /**
     * Null until setWebViewResumeCallMethod is called.
     */
    private static String mWebViewResumeCallMethod;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = getApplicationContext();
        // Installed at the start of onCreate, so any uncaught exception from later startup code
        // reaches it.
        SMMSCrashHandler.getInstance().init(mContext);
        //网络变化时通知栈顶页面
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Activity top = CustActivityManager.getActivityManager().getTop();
                // Only a BaseActivity on top is notified. Other activity types, and a null top
                // where instanceof is false, are ignored.
                if (top instanceof BaseActivity) {
                    NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    // A null active network, or one that is not connected, both count as
                    // unavailable. When connected, the ConnectivityManager type constant is passed
                    // on.
                    if (info != null && info.isConnected()) {
                        ((BaseActivity) top).netWorkAvailable(info.getType());
                    } else {
                        ((BaseActivity) top).netWorkNotAvailable();
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    public void onLowMemory() {
        // System.gc only requests a collection; the runtime may ignore it.
        super.onLowMemory();
        //内存不足时请求系统gc
        System.gc();
    }


    /**
     * 得到当前application
     */
    public static SMMSApplication getInstance() {
        return instance;
    }

    /**
     * 应用上下文
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 是否刷新web
     */
    public static boolean getIsRefreshWeb() {
        return mIsRefreshWeb;
    }

    public static void setIsRefreshWeb(boolean isRefreshWeb) {
        SMMSApplication.mIsRefreshWeb = isRefreshWeb;
    }


    public static void setWebViewResumeCallMethod(String webViewResumeCallMethod) {
        mWebViewResumeCallMethod = webViewResumeCallMethod;
    }

    public static String getWebViewResumeCallMethod() {

        return mWebViewResumeCallMethod;
    }
}
