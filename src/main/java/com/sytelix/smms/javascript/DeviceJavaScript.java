/*
 * Exposes device functions to the web page as static bridge methods that all take a WebView, the
 * JSON arguments and an optional JSCallBack. Most work on the top activity from
 * CustActivityManager and cast it to BaseActivity where they need its result-callback or
 * permission hooks. When a callback is given, replies are JSON strings built by JSResultUtil.
 * Location state is shared through SharePreferenceUtil: openGPSService may write an error marker
 * there, and getCurrentLocation reads it back.
 */
package com.sytelix.smms.javascript;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sytelix.smms.activity.BaseActivity;
import com.sytelix.smms.activity.CrossWalkWebActivity;
import com.sytelix.smms.application.SMMSApplication;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.jsbridge.IBridge;
import com.sytelix.smms.jsbridge.JSCallBack;
import com.sytelix.smms.jsbridge.JSResultUtil;
import com.sytelix.smms.service.GpsService;
import com.sytelix.smms.utils.CheckPermissionUtil;
import com.sytelix.smms.utils.CustActivityManager;
import com.sytelix.smms.utils.DeviceUtil;
import com.sytelix.smms.utils.EmailUtil;
import com.sytelix.smms.utils.FileUtils;
import com.sytelix.smms.utils.PermissionResultHelper;
import com.sytelix.smms.utils.SharePreferenceUtil;
import com.zxing.lib.android.CaptureActivity;

import org.json.JSONObject;

public class DeviceJavaScript implements IBridge {


    /**
     * 获得语言
     */
    public static void getCurrentLanguage(WebView mWebView, JSONObject object, JSCallBack callBack) {
        String currentLanguage = DeviceUtil.getCurrentLanguage();

        if (null != callBack) {
            // Replies success with the language string as the result. Nothing is sent when
            // callBack is null.
            callBack.apply(new JSResultUtil().createSuccessNormalModel().setResult(currentLanguage).model2JsonStr());
        }
    }


    /**
     * 新开一个webview，并加载url
     */
    public static void startActivity(WebView mWebView, JSONObject object, JSCallBack callBack) {
        Intent intent = new Intent(CustActivityManager.getActivityManager().getTop(), CrossWalkWebActivity.class);
        // A missing url key gives an empty string from optString, and that string is still passed
        // on.
        intent.putExtra(Constant.I_URL, object.optString(Constant.JS_WEB_URL));
        ((BaseActivity) CustActivityManager.getActivityManager().getTop()).startAnimActivity(intent);
    }


    /**
     * 关闭当前页面
     */
    public static void finishActivity(WebView mWebView, JSONObject object, JSCallBack callBack) {
        BaseActivity baseActivity = (BaseActivity) CustActivityManager.getActivityManager().getTop();
        // The JS_RESULT flag, false when absent, goes to the activity's own finishActivity
        // overload.
        baseActivity.finishActivity(object.optBoolean(Constant.JS_RESULT));
    }


    /**
     * 设置WebView 唤起成功时调用的回调函数名
     */
    public static void setWebViewResumeCallMethod(WebView mWebView, JSONObject object, JSCallBack callBack) {
        // Only stores the callback name in the application. No reply is sent.
        SMMSApplication.setWebViewResumeCallMethod(object.optString(Constant.JS_RESUME_CALL_METHOD));
    }


    /**
     * 获得当前经纬度
     */
    public static void getCurrentLocation(WebView mWebView, JSONObject object, JSCallBack callBack) {
        // Starts as failure with no error message. Only a stored value that matches none of the
        // markers becomes success.
        int code = Constant.JS_STATE_FAILURE;
        int msg = Constant.JS_MSG_NO_ERROR;
        String location = (String) SharePreferenceUtil.get(SMMSApplication.getContext(), Constant.LOCATION, "");
        // The stored string is either a location or an error code saved as text. For example,
        // String.valueOf(JS_MSG_ERROR_GPS_NOT_OPEN) gives code failure with that message, and the
        // marker itself is still sent as the result.
        if (location.equals("")) {
            msg = Constant.JS_MSG_ERROR_LOCATION_OTHER_PROBLEM;
        } else if (location.equals(String.valueOf(Constant.JS_MSG_ERROR_LOCATION_PERMISSION_NOT_CONFIRM))) {
            msg = Constant.JS_MSG_ERROR_LOCATION_PERMISSION_NOT_CONFIRM;
        } else if (location.equals(String.valueOf(Constant.JS_MSG_ERROR_GPS_NOT_OPEN))) {
            msg = Constant.JS_MSG_ERROR_GPS_NOT_OPEN;
        } else {
            code = Constant.JS_STATE_SUCCESS;
        }

        if (null != callBack) {
            callBack.apply(new JSResultUtil().createCusModel(code, location, msg).model2JsonStr());
        }
    }


    /**
     * 打开GPS
     */
    public static void openGPSService(WebView mWebView, JSONObject object, JSCallBack callBack) {
        String[] mPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        String[] neededPermission = CheckPermissionUtil.getNeededPermission(SMMSApplication.getContext(), mPermission);
        // When fine-location permission is missing, the request result decides what happens. If
        // granted, GPS settings open. If denied, the permission marker is stored, and
        // getCurrentLocation maps it to JS_MSG_ERROR_LOCATION_PERMISSION_NOT_CONFIRM.
        if (neededPermission.length > 0) {
            final BaseActivity baseActivity = (BaseActivity) CustActivityManager.getActivityManager().getTop();
            // The callback is registered before applyPermiss so it is in place when the permission
            // result arrives.
            baseActivity.setRequestPermissionsCallback(new PermissionResultHelper.PermissionResultCallBack() {
                @Override
                public void success() {
                    DeviceUtil.openGPSSettings(baseActivity);
                }

                @Override
                public void failure() {
                    SharePreferenceUtil.put(SMMSApplication.getContext(), Constant.LOCATION, String.valueOf(Constant.JS_MSG_ERROR_LOCATION_PERMISSION_NOT_CONFIRM));
                }
            });
            CheckPermissionUtil.applyPermiss(baseActivity, mPermission, Constant.PERMISS_NEED);
        } else {
            DeviceUtil.openGPSSettings(CustActivityManager.getActivityManager().getTop());
        }
    }


    /**
     * 关闭GPS
     */
    public static void closeGPSService(WebView mWebView, JSONObject object, JSCallBack callBack) {
        // Stops GpsService through DeviceUtil. No reply is sent.
        DeviceUtil.closeService(CustActivityManager.getActivityManager().getTop(), GpsService.class);
    }


    /**
     * 扫描条形码
     */
    public static void scanBarCode(WebView mWebView, JSONObject object, JSCallBack callBack) {
        BaseActivity baseActivity = (BaseActivity) CustActivityManager.getActivityManager().getTop();
        // The callback is stored on the activity first, and the scanner's result returns under
        // TO_SCAN_BARCODE.
        baseActivity.setStartActForResultJSCallBack(callBack);
        Intent scanBarCodeIntent = new Intent(baseActivity, CaptureActivity.class);
        baseActivity.startActivityForResult(scanBarCodeIntent, Constant.TO_SCAN_BARCODE);
    }


    /**
     * 删除文件，只删除应用smms文件夹内的文件
     */
    public static void deleteFile(WebView mWebView, JSONObject object, JSCallBack callBack) {
        String filePath = object.optString(Constant.JS_FILE_NAME, "");
        boolean flag = false;
        // Deletion is tried only for a non-empty path that FileUtils.isInFolder places under
        // Constant.SMMS_PATH. Any other path, or a failed delFile, replies error.
        if (!TextUtils.isEmpty(filePath) && FileUtils.isInFolder(filePath, Constant.SMMS_PATH)) {
          if (FileUtils.delFile(filePath)){
              flag=true;
          }

        }

        if (null != callBack) {
            JSResultUtil jsResultUtil = new JSResultUtil();
            if (flag) {
                jsResultUtil.createSuccessNormalModel();
            } else {
                jsResultUtil.createErrorNormalModel();
            }
            callBack.apply(jsResultUtil.model2JsonStr());
        }
    }


    /**
     * 发送Email   跳转到邮件界面
     */
    public static void sendEmail(WebView mWebView, JSONObject object, JSCallBack callBack) {
        String filePath = object.optString(Constant.JS_FILE_LOCAL_URL, "");
        // Passes the local file path, empty if absent, to EmailUtil with the top activity. No
        // reply is sent.
        EmailUtil.sendEmail((BaseActivity) CustActivityManager.getActivityManager().getTop(), filePath);
    }
}
