/*
 * Builds an ACTION_SEND_MULTIPLE intent carrying the single log file as a Uri list in
 * EXTRA_STREAM. It starts the intent only when resolveActivity finds an app to handle it, which
 * avoids ActivityNotFoundException.
 */
package com.sytelix.smms.utils;

import android.content.Intent;
import android.net.Uri;

import com.sytelix.smms.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class EmailUtil {
    public static void sendEmail(BaseActivity activity,String logPath) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_EMAIL, "");
        File file = new File(logPath);
        Uri fileUri = Uri.fromFile(file);
        ArrayList<Uri> fileUris = new ArrayList<>();
        fileUris.add(fileUri);
        intent.putExtra(Intent.EXTRA_STREAM, fileUris);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
