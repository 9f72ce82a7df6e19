/*
 * Extracts every entry of a zip file into a folder, streaming each file through one shared buffer.
 */
package com.sytelix.smms.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class ZIP {

    /**
     * 解压zipFile到destFolder，不是zip或没有条目时抛出ZipException
     */
    public static void unZipFile(String zipFile, String destFolder) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            boolean empty = true;
            // ZipInputStream treats a non-zip file as having no entries instead of failing, so the
            // empty flag is what rejects such a file.
            while ((entry = in.getNextEntry()) != null) {
                empty = false;
                File file = new File(destFolder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created because a file entry can come before its directory's
                // entry, or without one.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    // read returns -1 at the end of the current entry; that ends the inner loop,
                    // and getNextEntry then moves to the next entry.
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            if (empty) {
                throw new ZipException("no zip entry in " + zipFile);
            }
        }
    }
}
