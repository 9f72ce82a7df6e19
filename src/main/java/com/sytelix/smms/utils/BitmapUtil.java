/*
 * Image helpers: one builds a crop request for the camera app's crop action, the other re-encodes
 * an image file as JPEG at falling quality until it fits a size limit.
 */
package com.sytelix.smms.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class BitmapUtil {

    /**
     * 系统裁剪图片的Intent，结果写入output
     */
    public static Intent cropImageUri(Uri source, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // return-data false means the cropped image is written to output rather than returned
        // inside the result intent.
        intent.putExtra("return-data", false);
        return intent;
    }

    /**
     * 将图片压缩为不超过maxKb的JPEG并写入dest，返回dest，失败时返回空
     */
    public static String compressImage2File(String src, String dest, int maxKb) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps 100, 90, ... down to 10 and stops there even if the image is still too
        // large, so the output can exceed maxKb. size/1024 is whole KB. Example with maxKb 200:
        // 900 KB at quality 100, 350 KB at 90, 180 KB at 80, so the image is written at quality
        // 80.
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Only the last attempt is in the buffer, because reset discarded the earlier ones.
        try (FileOutputStream fileOut = new FileOutputStream(dest)) {
            out.writeTo(fileOut);
        } catch (Exception e) {
            LogUtil.e("compressImage2File", e);
            return "";
        }
        return dest;
    }
}
