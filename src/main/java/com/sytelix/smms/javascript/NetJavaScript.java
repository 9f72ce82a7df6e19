/*
 * Answers network queries from the web page: whether a network is available, and the device MAC
 * address. Each answer is sent as a JSResultUtil JSON string when a callback is given.
 */
package com.sytelix.smms.javascript;

import android.text.TextUtils;
import android.webkit.WebView;

import com.sytelix.smms.application.SMMSApplication;
import com.sytelix.smms.jsbridge.IBridge;
import com.sytelix.smms.jsbridge.JSCallBack;
import com.sytelix.smms.jsbridge.JSResultUtil;
import com.sytelix.smms.utils.DeviceUtil;
import com.sytelix.smms.utils.NetUtil;

import org.json.JSONObject;

public class NetJavaScript implements IBridge {


    /**
     * 查看是否有网络
     */
    public static void isNetworkAvailable(WebView mWebView, JSONObject object, JSCallBack callBack) {
        boolean networkAvailable = NetUtil.isNetworkAvailable();

        if (null != callBack) {
            JSResultUtil jsResultUtil = new JSResultUtil().createSuccessNormalModel();
            // Availability is always a success reply whose result is the text true or false.
            jsResultUtil.setResult(String.valueOf(networkAvailable));
            callBack.apply(jsResultUtil.model2JsonStr());
        }
    }


    /**
     * 获得MAC地址
     */
    public static void getMacAddress(WebView mWebView, JSONObject object, JSCallBack callBack) {
        JSResultUtil jsResultUtil = new JSResultUtil();
        String macAddress = DeviceUtil.getMacAddress(SMMSApplication.getContext());
        if (null != callBack) {
            // A null or empty MAC address replies error, since TextUtils.isEmpty covers both.
            if (!TextUtils.isEmpty(macAddress)) {
                jsResultUtil.createSuccessNormalModel().setResult(macAddress);
            } else {
                jsResultUtil.createErrorNormalModel();
            }
            callBack.apply(jsResultUtil.model2JsonStr());
        }
    }
}
