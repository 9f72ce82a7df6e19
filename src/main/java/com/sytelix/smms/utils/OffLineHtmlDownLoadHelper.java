/*
 * Checks a remote config for the offline HTML package, downloads the zip and unpacks it over the
 * local HTML folder, reporting back to the splash screen. Every outcome ends by sending
 * CHECK_CAN_SHOW_WEB to the handler: no network, request failure, parse error, unzip error,
 * success, or cancel in the retry dialog. Progress goes to the handler as UPDATE_CIRCLE_PROGRESS
 * messages, while dialogs are driven directly on the context. For that, the context must be a
 * SplashActivity. The stored HTML_VERSION changes only after a successful unzip.
 */
package com.sytelix.smms.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sytelix.smms.R;
import com.sytelix.smms.activity.SplashActivity;
import com.sytelix.smms.application.SMMSApplication;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.http.OkHttpUtils;
import com.sytelix.smms.http.model.VersionListModel;
import com.sytelix.smms.http.model.VersionModel;
import com.sytelix.smms.view.CusAlertDialog;

import java.io.File;

public class OffLineHtmlDownLoadHelper {
    private Context mContext;
    private Handler mHandler;
    private String mHTMLVersionCode;
    private String htmlZipFileDir = Constant.ZIP_PATH_PATH;

    public OffLineHtmlDownLoadHelper(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public void checkHtmlUpdate() {
        mHTMLVersionCode = (String) SharePreferenceUtil.get(mContext, Constant.HTML_VERSION, "");
        if (NetUtil.isNetworkAvailable()) {
            getHtmlVersionCode();
        } else {
            mHandler.sendEmptyMessage(SplashActivity.CHECK_CAN_SHOW_WEB);
        }
    }

    private void getHtmlVersionCode() {
        // The response wraps a JSON string in field d, which is parsed a second time into the list
        // model; only the first entry's download URL and version are used.
        OkHttpUtils.getInstance().get("http://config.example/ConfigService.svc/GetCompany?jsoncallback", new OkHttpUtils.OKCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    VersionModel versionModel = GsonUtil.getObject(response, VersionModel.class);
                    VersionListModel versionResultList = GsonUtil.getObject(versionModel.getD(), VersionListModel.class);
                    String htmlDown = versionResultList.getData().get(0).getHtmlDown();
                    int htmlVersion = versionResultList.getData().get(0).getHtmlVersion();
                    downLoadHtml(htmlDown, String.valueOf(htmlVersion));
                } catch (Exception e) {
                    LogUtil.e("getHtmlVersionCode", e);
                    mHandler.sendEmptyMessage(SplashActivity.CHECK_CAN_SHOW_WEB);
                }
            }

            @Override
            public void onFailure(String err) {
                // Failure and error both skip the update and continue to the web check.
                mHandler.sendEmptyMessage(SplashActivity.CHECK_CAN_SHOW_WEB);
            }

            @Override
            public void onError(String err) {
                mHandler.sendEmptyMessage(SplashActivity.CHECK_CAN_SHOW_WEB);
            }
        });
    }

    private void downLoadHtml(final String url, final String versionCode) {
        // Casting fails at runtime unless the helper was built with a SplashActivity context.
        final SplashActivity splashActivity = (SplashActivity) mContext;
        splashActivity.showCircleProgressDialog();
        // The file is saved as "<version>.zip" in htmlZipFileDir; onDownloadSuccess rebuilds the
        // same path to unzip it.
        OkHttpUtils.getInstance().downLoadFile(url, htmlZipFileDir, versionCode + ".zip", new OkHttpUtils.OnDownloadListener() {
            @Override
            public void onDownloadFailed() {
                LogUtil.w("downLoadHtml onDownloadFailed");
                splashActivity.clearnCircleProgressDialog();
                // Retry reruns the whole download with the same URL and version; the dialog's
                // cancel button continues to the web check instead.
                showDownLoadErrorDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downLoadHtml(url, versionCode);
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
                // obtainMessage reuses a pooled Message; arg1 carries the progress value to the
                // splash screen.
                Message msg = mHandler.obtainMessage();
                msg.what = SplashActivity.UPDATE_CIRCLE_PROGRESS;
                msg.arg1 = progress;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onDownloadSuccess(final String path) {
                LogUtil.w("onDownloadSuccess");
                splashActivity.clearnCircleProgressDialog();
                splashActivity.showLoadDialog();
                try {
                    String unZipPath = Constant.UN_ZIP_PATH_PATH;
                    // The old unpacked folder is deleted first, so files from the previous version
                    // do not mix with the new ones.
                    FileUtils.deleteDir(unZipPath);
                    ZIP.unZipFile(htmlZipFileDir + File.separator + versionCode + ".zip", unZipPath);
                    splashActivity.dismissDialog();
                    // The version is saved only after unzipping succeeds, so a failed unzip leaves
                    // the old version number stored.
                    SharePreferenceUtil.put(SMMSApplication.getContext(), Constant.HTML_VERSION, versionCode);
                    mHandler.sendEmptyMessage(SplashActivity.CHECK_CAN_SHOW_WEB);
                } catch (Exception e) {
                    LogUtil.e("unzip error", e);
                    splashActivity.dismissDialog();
                    mHandler.sendEmptyMessage(SplashActivity.CHECK_CAN_SHOW_WEB);
                }
            }
        });
    }

    private void showDownLoadErrorDialog(View.OnClickListener onClickListener) {
        // setCancelable(false) means the dialog cannot be dismissed without a choice: either retry
        // or cancel, and cancel continues to the web check.
        new CusAlertDialog(mContext).builder()
                .setMsg(mContext.getString(R.string.apk_download_failure))
                .setCancelable(false).setNegativeButton(mContext.getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHandler.sendEmptyMessage(SplashActivity.CHECK_CAN_SHOW_WEB);
                    }
                }).setPositiveButton(mContext.getString(R.string.confirm),
                onClickListener
        ).show();
    }

}
