/*
 * Opens the system camera for a JavaScript bridge call and sends the photo to a fixed temp.jpg
 * under Constant.PIC_FOLDER_PATH. It hands the bridge callback to the top BaseActivity so the
 * capture result can be answered later.
 */
package com.sytelix.smms.javascript;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.sytelix.smms.activity.BaseActivity;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.jsbridge.IBridge;
import com.sytelix.smms.jsbridge.JSCallBack;
import com.sytelix.smms.utils.CustActivityManager;

import java.io.File;

import org.json.JSONObject;

public class CameraJavaScript implements IBridge {

    public static void getCamera(WebView mWebView, JSONObject object, JSCallBack callBack) {
        File fileDirs = new File(Constant.PIC_FOLDER_PATH);
        if (!fileDirs.exists()) {
            fileDirs.mkdirs();
        }
        // Any earlier temp.jpg is deleted first, so that name holds only the new capture.
        File tempTakePhotoFile = new File(Constant.PIC_FOLDER_PATH, "temp.jpg");
        if (tempTakePhotoFile.exists()) {
            tempTakePhotoFile.delete();
        }
        // The output URI is kept in the shared static Constant.cameraUri and is also passed as
        // EXTRA_OUTPUT.
        Constant.cameraUri = Uri.fromFile(tempTakePhotoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("mime_type", "image/jpeg");
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Constant.cameraUri);

        BaseActivity activity = (BaseActivity) CustActivityManager.getActivityManager().getTop();
        // The callback is set on the activity before the camera starts, and the result comes back
        // under the TO_CAMERA request code.
        activity.setStartActForResultJSCallBack(callBack);
        activity.startActivityForResult(intent, Constant.TO_CAMERA);
    }

}
