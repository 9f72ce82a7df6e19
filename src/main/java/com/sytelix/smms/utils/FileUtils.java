/*
 * File helpers: recursive delete, single-file delete, a canonical-path containment check, and
 * launching the package installer.
 */
package com.sytelix.smms.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * 删除文件夹及其中的全部文件
     */
    public static void deleteDir(String path) {
        File dir = new File(path);
        // listFiles returns null for a plain file or an unreadable path, so such a path is simply
        // deleted. Children go first because a directory must be empty before delete succeeds.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file.getPath());
            }
        }
        dir.delete();
    }

    /**
     * 删除文件，文件存在并已删除时返回true
     */
    public static boolean delFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * path按规范路径是否在folder之内
     */
    public static boolean isInFolder(String path, String folder) {
        try {
            // Canonical paths resolve ".." and symbolic links first. The appended separator stops
            // a sibling such as data/app2 from matching the folder data/app. A path equal to the
            // folder itself returns false.
            return new File(path).getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 调用系统安装器安装APK
     */
    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK is needed when context is not an Activity, for example the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
