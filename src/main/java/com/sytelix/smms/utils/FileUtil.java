/*
 * Deletes each listed file and ignores the boolean each delete returns, so a file that could not
 * be removed goes unreported.
 */
package com.sytelix.smms.utils;

import java.io.File;
import java.util.List;

public class FileUtil {

    /**
     * 删除列表中的文件
     */
    public static void deleteFiles(List<File> files) {
        for (File file : files) {
            file.delete();
        }
    }
}
