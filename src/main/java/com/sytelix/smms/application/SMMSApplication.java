package com.sytelix.smms.application;

import android.app.Application;
import android.content.Context;

public class SMMSApplication extends Application {
    private static SMMSApplication instance;
    private static Context mContext;
    private static boolean mIsRefreshWeb=false;
    private static String mWebViewResumeCallMethod;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics stay null until the system calls onCreate. Code that runs earlier gets null
        // from getInstance and getContext.
        instance = this;
        mContext = getApplicationContext();

    }

    @Override
    public void onLowMemory() {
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

    public static void setmIsRefreshWeb(boolean mIsRefreshWeb) {
        SMMSApplication.mIsRefreshWeb = mIsRefreshWeb;
    }


    /**
     * Stays null until a caller sets it. The value is shared across all activities.
     */
    public static void setWebViewResumeCallMethod(String webViewResumeCallMethod) {
        mWebViewResumeCallMethod = webViewResumeCallMethod;
    }

    public static String getWebViewResumeCallMethod() {

        return mWebViewResumeCallMethod;
    }
}
