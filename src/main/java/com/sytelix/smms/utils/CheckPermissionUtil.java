/*
 * Runtime-permission helpers: filter a list down to the permissions not yet granted, request them,
 * and turn the grant results into one success or failure callback.
 */
package com.sytelix.smms.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionUtil {

    /**
     * 返回尚未授予的权限
     */
    public static String[] getNeededPermission(Context context, String[] permissions) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            // Input order is kept, and any duplicates in the input stay in the output.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        return needed.toArray(new String[0]);
    }

    /**
     * 申请权限
     */
    public static void applyPermiss(Activity activity, String[] permissions, int requestCode) {
        // requestPermissions returns at once; the answer arrives later in the activity's
        // onRequestPermissionsResult, whose grantResults can then be passed to
        // checkPermissionResult.
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * 权限申请结果：全部授予时onSuccess，否则onFail
     */
    public static void checkPermissionResult(Activity activity, String[] permissions, int[] grantResults, OnHasGetPermissionListener listener) {
        // Stops at the first denial. An empty grantResults array reaches onSuccess.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                listener.onFail();
                return;
            }
        }
        listener.onSuccess();
    }

    public interface OnHasGetPermissionListener {
        void onSuccess();

        void onFail();
    }
}
