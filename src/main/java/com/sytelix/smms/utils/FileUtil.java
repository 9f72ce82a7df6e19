package com.sytelix.smms.utils;

import java.io.File;

public class FileUtil {

    /**
     * 清空文件夹，保留文件夹本身
     */
    public static void deleteDirFiles(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtils.deleteDir(file.getPath());
            }
        }
    }
}
