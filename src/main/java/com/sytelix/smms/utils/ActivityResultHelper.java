/*
 * Routes an activity result by its request code through the barcode, camera, gallery and crop
 * flows. A cancelled result returns early; the only follow-up is for the location-settings screen,
 * which starts GpsService. A camera or gallery result names a timestamped crop file, records its
 * Uri in the shared Constant.cropUri and launches a crop activity. The later crop result reads
 * that Uri back. The crop result and the barcode result each hand their value to the JS callback
 * held by the BaseActivity, then clear it.
 */
package com.sytelix.smms.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.sytelix.smms.activity.BaseActivity;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.jsbridge.JSCallBack;
import com.sytelix.smms.jsbridge.JSResultUtil;
import com.sytelix.smms.service.GpsService;

import java.io.File;

public class ActivityResultHelper {
    /**
     * wv is not read; data is read only for the barcode and gallery cases. The barcode and crop
     * cases cast mActivity to BaseActivity, so for those request codes it must be one.
     */
    public static void OutResult(Activity mActivity, int requestCode, int resultCode, Intent data, WebView wv) {
        // GpsService starts on any cancelled return from the location settings screen, without
        // checking whether GPS was actually switched on.
        if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case Constant.LOCATION_SOURCE_SETTINGS:
                    mActivity.startService(new Intent(mActivity, GpsService.class));
                    break;
            }
            return;
        }
        File folder;
        switch (requestCode) {
            case Constant.TO_SCAN_BARCODE:
                String barCode = data.getStringExtra(Constant.I_SEND_BARCODE);
                // The callback is one-shot: it is set to null after use, so a later result is not
                // delivered to the same JavaScript callback twice.
                JSCallBack barCodeCallBack = ((BaseActivity) mActivity).getStartActForResultJSCallBack();
                if (barCodeCallBack != null) {
                    barCodeCallBack.apply(new JSResultUtil().createSuccessNormalModel()
                            .setResult(barCode).model2JsonStr());
                    ((BaseActivity) mActivity).setStartActForResultJSCallBack(null);
                } else {
                    // Reached when no callback was registered before the scanner was started; the
                    // result is dropped after logging.
                    LogUtil.e("\u83b7\u53d6cropCallBack\u65b9\u6cd5\u5f02\u5e38");
                }
                break;
            case Constant.TO_CAMERA:
                // mkdirs creates any missing parent folders, so the crop file below can be created
                // in a fresh install's storage.
                folder = new File(Constant.CROP_PIC_PATH);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File cropImg = new File(folder, "crop_" + DateUtil.getCurrentTime() + ".jpg");
                // Shared state: the TO_CROP case reads this Uri to find the output. It must be set
                // before the crop activity starts, because the crop result does not carry the
                // path.
                Constant.cropUri = Uri.fromFile(cropImg);
                // The crop source is Constant.cameraUri, not the result Intent, so that Uri must
                // already point at the captured photo.
                Intent intent = BitmapUtil.cropImageUri(Constant.cameraUri, Constant.cropUri);
                mActivity.startActivityForResult(intent, Constant.TO_CROP);
                break;
            case Constant.TO_GALLERY:
                folder = new File(Constant.CROP_PIC_PATH);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File cropPic = new File(folder, "crop_" + DateUtil.getCurrentTime() + ".jpg");
                Constant.cropUri = Uri.fromFile(cropPic);
                // For a gallery pick, the chosen image's Uri comes from data.getData(), so data
                // must be non-null here.
                Intent intentCrop = BitmapUtil.cropImageUri(data.getData(), Constant.cropUri);
                mActivity.startActivityForResult(intentCrop, Constant.TO_CROP);
                break;
            case Constant.TO_CROP:
                // Cropping is done, so the camera's temporary temp.jpg is deleted and cameraUri is
                // reset. If the file is absent, cameraUri keeps its value.
                File tempFile = new File(Constant.PIC_FOLDER_PATH + "/temp.jpg");
                if (tempFile.exists()) {
                    tempFile.delete();
                    Constant.cameraUri = null;
                }
                // This is the path of the file written by the crop activity, taken from the Uri
                // stored by the camera or gallery case.
                String cropmImgPath = Constant.cropUri.getPath();
                JSCallBack cropImgCallBack = ((BaseActivity) mActivity).getStartActForResultJSCallBack();
                JSResultUtil jsResultUtil = new JSResultUtil();
                if (cropImgCallBack != null) {
                    cropImgCallBack.apply(jsResultUtil.createSuccessNormalModel()
                            .setResult(cropmImgPath).model2JsonStr());
                    ((BaseActivity) mActivity).setStartActForResultJSCallBack(null);
                } else {
                    LogUtil.e("\u83b7\u53d6cropCallBack\u65b9\u6cd5\u5f02\u5e38");
                }
                break;
        }
    }
}
