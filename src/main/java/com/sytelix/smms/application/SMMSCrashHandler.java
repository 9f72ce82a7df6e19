/*
 * Process-wide singleton that replaces the default uncaught-exception handler. init must be called
 * to take effect. It stores the context, keeps the previous default handler, and installs this
 * object. On any uncaught exception, the error is logged and DeviceUtil.restartApp is called with
 * the stored context.
 */
package com.sytelix.smms.application;

import android.content.Context;

import com.sytelix.smms.utils.DeviceUtil;
import com.sytelix.smms.utils.LogUtil;

import java.util.Map;

/**
 * 全局捕获异常，记录日志并重启应用
 */
public class SMMSCrashHandler implements Thread.UncaughtExceptionHandler {
    private static SMMSCrashHandler mInstance;
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    private Context mContext;
    private Map<String, String> mDeviceParams;
    private static Object lock = new Object();

    private SMMSCrashHandler() {
    }

    /**
     * Synchronizing on lock ensures that concurrent first calls create only one instance.
     */
    public static SMMSCrashHandler getInstance() {
        synchronized (lock) {
            if (mInstance == null) {
                mInstance = new SMMSCrashHandler();
            }
            return mInstance;
        }
    }

    public void init(Context context) {
        mContext = context;
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.e("TSCrashHandler", ex);

        DeviceUtil.restartApp(mContext);


    }
}
