/*
 * Bridge handler that lets a page open the system image picker. The pick result comes back later
 * through the top activity rather than from this method.
 */
package com.sytelix.smms.javascript;

import android.content.Intent;
import android.webkit.WebView;

import com.sytelix.smms.activity.BaseActivity;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.jsbridge.IBridge;
import com.sytelix.smms.jsbridge.JSCallBack;
import com.sytelix.smms.utils.CustActivityManager;

import org.json.JSONObject;

public class GalleryJavaScript implements IBridge {

    public static void getGallery(WebView mWebView, JSONObject object, JSCallBack callBack) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        // Casts the topmost tracked activity to BaseActivity. The callback is stored on it before
        // the picker starts, so it is already in place when the result for Constant.TO_GALLERY
        // arrives.
        BaseActivity activity = (BaseActivity) CustActivityManager.getActivityManager().getTop();
        activity.setStartActForResultJSCallBack(callBack);
        activity.startActivityForResult(intent, Constant.TO_GALLERY);
    }

}
