/*
 * Routes a permission request result. Only PERMISS_NEED is handled: CheckPermissionUtil checks the
 * grant results and its outcome is passed to the optional callback. Any other request code is
 * ignored.
 */
package com.sytelix.smms.utils;

import android.app.Activity;

import com.sytelix.smms.constant.Constant;

public class PermissionResultHelper {
    public static void onResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, final PermissionResultCallBack callBack) {
        switch (requestCode) {
            case Constant.PERMISS_NEED:
                CheckPermissionUtil.checkPermissionResult(activity, permissions, grantResults, new CheckPermissionUtil.OnHasGetPermissionListener() {
                    @Override
                    public void onSuccess() {
                        if (callBack != null) {
                            callBack.success();
                        }
                    }

                    @Override
                    public void onFail() {
                        if (callBack != null) {
                            callBack.failure();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Receives success or failure for a PERMISS_NEED result; onResult accepts a null callBack and
     * then reports nothing.
     */
    public interface PermissionResultCallBack {
        void success();

        void failure();
    }

}
