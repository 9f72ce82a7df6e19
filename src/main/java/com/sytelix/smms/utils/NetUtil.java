/*
 * Connectivity check through the application context, plus extraction of a file extension from a
 * download URL.
 */
package com.sytelix.smms.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.sytelix.smms.application.SMMSApplication;

public class NetUtil {

    /**
     * 当前网络是否连接
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) SMMSApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 下载文件的后缀名（带点），没有时为空
     */
    public static String getHttpDownLoadFileType(String url) {
        String fileName = Uri.parse(url).getLastPathSegment();
        // getLastPathSegment reads only the path, so a query string does not count. Example:
        // ".../pkg/app.v2.zip" gives ".zip", taken from the last dot. A URL with no path segment
        // or no dot gives "".
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return "";
        }
        return fileName.substring(fileName.lastIndexOf('.'));
    }
}
