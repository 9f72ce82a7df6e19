/*
 * Bridge calls that drive native UI on the top activity: a short toast, the BaseActivity loading
 * dialog, and date or time pickers. Toast and dialog changes are posted with runOnUiThread so they
 * run on the activity's UI thread whatever thread calls the bridge method. The pickers get the JS
 * callback directly.
 */
package com.sytelix.smms.javascript;

import android.webkit.WebView;

import com.sytelix.smms.activity.BaseActivity;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.jsbridge.IBridge;
import com.sytelix.smms.jsbridge.JSCallBack;
import com.sytelix.smms.utils.CustActivityManager;
import com.sytelix.smms.utils.DialogUtil;
import com.sytelix.smms.utils.ToastUtils;

import org.json.JSONObject;

public class NativeUIJavaScript implements IBridge {

    public static void toast(WebView mWebView, JSONObject object, JSCallBack callBack) {
        // The message is read before posting, and a missing key shows an empty toast.
        final String toastMsg = object.optString(Constant.JS_TOAST_MSG);
        CustActivityManager.getActivityManager().getTop().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(toastMsg);
            }
        });
    }

    public static void showWait(WebView mWebView, JSONObject object, JSCallBack callBack) {
        // The activity is captured once, so the caller and its Runnable act on the same instance.
        final BaseActivity activity = (BaseActivity) CustActivityManager.getActivityManager().getTop();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showLoadDialog();
            }
        });
    }

    public static void closeWait(WebView mWebView, JSONObject object, JSCallBack callBack) {
        final BaseActivity activity = (BaseActivity) CustActivityManager.getActivityManager().getTop();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissDialog();
            }
        });
    }


    public static void showDatePickDialog(WebView mWebView, JSONObject object, JSCallBack callBack) {
        // DialogUtil receives callBack, so any reply comes from the dialog rather than from here.
        DialogUtil.showDatePickDialog(CustActivityManager.getActivityManager().getTop(), callBack);
    }


    public static void showTimePickDialog(WebView mWebView, JSONObject object, JSCallBack callBack) {
        DialogUtil.showTimePickDialog(CustActivityManager.getActivityManager().getTop(), callBack);
    }

}
