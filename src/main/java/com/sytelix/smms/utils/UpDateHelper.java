/*
 * Runs in-app updates of either the installed APK or a zipped HTML bundle. checkAppVersion and
 * checkHTMLVersion compare a server version number with the local one, and forceUpdateHTML skips
 * that comparison. Each entry point sets the static mIsDownLoading flag and then shows a
 * confirm-only dialog. Confirming starts a download through OkHttpUtils, whose progress callbacks
 * are posted to mHandler to drive a circular progress dialog. Success installs the APK, or unzips
 * the bundle, stores its version and restarts the app. Failure clears the flag and sends a
 * no-network error to the JavaScript callback.
 */
package com.sytelix.smms.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.sytelix.smms.R;
import com.sytelix.smms.application.SMMSApplication;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.http.OkHttpUtils;
import com.sytelix.smms.jsbridge.JSCallBack;
import com.sytelix.smms.jsbridge.JSResultUtil;
import com.sytelix.smms.view.CircleProgressDialog;
import com.sytelix.smms.view.CusAlertDialog;

import java.io.File;

public class UpDateHelper {
    private static final int TYPE_APP = 100;
    private static final int TYPE_HTML = 200;
    private static final int UPDATE_CIRCLE_PROGRESS = 0;
    /**
     * Static, so it blocks a second update flow across every instance. It is set on entry and
     * cleared on success, on failure, or when a matching APK is already on disk.
     */
    private static boolean mIsDownLoading = false;
    private Context mContext;
    private String destFileDir = Constant.APK_PATH;
    private String htmlZipFileDir = Constant.ZIP_PATH_PATH;
    private ProgressDialog mProgressDialog;
    private String mDownLoadUrl;
    private CircleProgressDialog mCircleProgressDialog;
    private String mVersionCode;
    private String mDownLoadTip;
    private JSCallBack mJsCallBack;
    /**
     * Created without an explicit Looper, so handleMessage runs on the thread that constructs this
     * helper. onDownloading posts here so that the progress dialog is touched on that thread,
     * whatever thread OkHttpUtils reports progress on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_CIRCLE_PROGRESS: {
                    // arg1 carries the progress value given to onDownloading.
                    setCircleProgressDialogProgress(msg.arg1);
                }
                break;
                default:
                    break;
            }
        }
    };

    public UpDateHelper(Context context) {
        this.mContext = context;
    }


    /**
     * The arguments are stored before any comparison, so they replace earlier values even when no
     * update follows. Integer.valueOf throws NumberFormatException on a null or non-numeric server
     * or local version.
     */
    public void checkAppVersion(String downLoadUrl, String versionCode, String downLoadTip, JSCallBack jsCallBack) {
        mDownLoadUrl = downLoadUrl;
        mVersionCode = versionCode;
        mDownLoadTip = downLoadTip;
        mJsCallBack = jsCallBack;
        String localVersion = DeviceUtil.getAppVersion();
        // For example, server "12" against local "11" shows the dialog. "11" against "11" does
        // nothing, and so does any call while another flow is running.
        if (Integer.valueOf(mVersionCode) > Integer.valueOf(localVersion) && !mIsDownLoading) {
            mIsDownLoading = true;
            showUpdateDialog(TYPE_APP);
        }
    }

    /**
     * 下载应用
     */
    private void downLoadApk() {
        showCircleProgressDialog();
        // The file is named "smms_" plus the version code plus ".apk" inside destFileDir.
        // isApkLoaded and onDownloadSuccess rebuild the same name, so all three must stay in step.
        OkHttpUtils.getInstance().downLoadFile(mDownLoadUrl, destFileDir, "smms_" + mVersionCode + ".apk", new OkHttpUtils.OnDownloadListener() {

            @Override
            public void onDownloadFailed() {
                clearnCircleProgressDialog();
                downLoadFailue();
            }

            @Override
            public void onDownloading(int progress) {
                // obtainMessage takes a pooled Message bound to mHandler, which avoids an
                // allocation on every progress tick.
                Message msg = mHandler.obtainMessage();
                msg.what = UPDATE_CIRCLE_PROGRESS;
                msg.arg1 = progress;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onDownloadSuccess(String savedPath) {
                mIsDownLoading = false;
                clearnCircleProgressDialog();
                // The path is rebuilt from destFileDir and mVersionCode instead of being taken
                // from savedPath, so it must match the file name passed to downLoadFile above.
                File apkFile = new File(destFileDir + "/smms_" + mVersionCode + ".apk");
                if (apkFile.exists()) {
                    FileUtils.installApk(mContext, apkFile);
                }
            }
        });
    }

    /**
     * 应用下载失败
     */
    private void showDownLoadErrorDialog(View.OnClickListener confirmListener) {
        // Both buttons dismiss the dialog, because CusAlertDialog wraps each listener with
        // dismiss. Cancel reports failure through downLoadFailue, while confirm runs the listener
        // supplied by the caller.
        new CusAlertDialog(mContext).builder()
                .setMsg(mContext.getString(R.string.apk_download_failure))
                .setCancelable(false)
                .setNegativeButton(mContext.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downLoadFailue();
                    }
                })
                .setPositiveButton(mContext.getString(R.string.confirm), confirmListener).show();
    }

    /**
     * 检查是否已经下载完毕
     */
    private boolean isApkLoaded(String versionCode) {
        // Scans destFileDir and deletes each file whose name does not match as the scan reaches
        // it. On the first match it installs that file, clears the flag and returns true, so files
        // listed after the match are kept. For example, with smms_11.apk and then smms_12.apk
        // listed and version "12", the 11 file is deleted and the 12 file is installed. It returns
        // false when the folder is missing, is not a directory, is empty, or cannot be listed.
        File folder = new File(destFileDir);
        if (folder.exists() && folder.isDirectory()) {
            File[] apkFiles = folder.listFiles();
            if (apkFiles != null && apkFiles.length > 0) {
                for (File apkFile : apkFiles) {
                    if (apkFile.getName().equals("smms_" + versionCode + ".apk")) {
                        FileUtils.installApk(mContext, apkFile);
                        mIsDownLoading = false;
                        return true;
                    } else {
                        apkFile.delete();
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void checkHTMLVersion(String downLoadUrl, String versionCode, String downLoadTip, JSCallBack jsCallBack) {
        mDownLoadUrl = downLoadUrl;
        mVersionCode = versionCode;
        mDownLoadTip = downLoadTip;
        mJsCallBack = jsCallBack;
        String mLocalHTMLVersion = (String) SharePreferenceUtil.get(mContext, Constant.HTML_VERSION, "");
        // A missing stored version counts as 0, so a first run against server version "3" offers
        // the update. A non-numeric value on either side throws NumberFormatException.
        if (Integer.valueOf(mVersionCode) > (TextUtils.isEmpty(mLocalHTMLVersion) ? 0 : Integer.valueOf(mLocalHTMLVersion)) && !mIsDownLoading) {
            mIsDownLoading = true;
            showUpdateDialog(TYPE_HTML);
        }
    }

    /**
     * Only the URL is replaced. mVersionCode and mJsCallBack keep the values from an earlier check
     * call, or stay null if there was none. With a null version the zip is named "null.zip" by
     * string concatenation, and no version is saved after unzipping.
     */
    public void forceUpdateHTML(String downLoadUrl) {
        mDownLoadUrl = downLoadUrl;
        if (!mIsDownLoading) {
            mIsDownLoading = true;
            showUpdateDialog(TYPE_HTML);
        }
    }

    /**
     * 下载H5
     */
    private void downLoadHtml() {
        showCircleProgressDialog();
        OkHttpUtils.getInstance().downLoadFile(mDownLoadUrl, htmlZipFileDir, mVersionCode + ".zip", new OkHttpUtils.OnDownloadListener() {

            @Override
            public void onDownloadFailed() {
                clearnCircleProgressDialog();
                downLoadFailue();
            }

            @Override
            public void onDownloading(int progress) {
                Message msg = mHandler.obtainMessage();
                msg.what = UPDATE_CIRCLE_PROGRESS;
                msg.arg1 = progress;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onDownloadSuccess(String savedPath) {
                mIsDownLoading = false;
                clearnCircleProgressDialog();
                // The spinner stays up while the target is wiped and the archive extracted. It is
                // closed before the version is saved and the app restarts.
                showUnZipDialog();
                try {
                    String unZipPath = Constant.UN_ZIP_PATH_PATH;
                    // The previously extracted bundle is removed first, so files from the old
                    // version cannot remain alongside the new ones.
                    FileUtils.deleteDir(unZipPath);
                    ZIP.unZipFile(htmlZipFileDir+ File.separator +mVersionCode+".zip", unZipPath);
                    cancelProgressDialog();
                    if(mVersionCode!=null){
                        // The version is saved only after extraction succeeds. A failed unzip
                        // therefore keeps the old number, and the next checkHTMLVersion offers the
                        // update again.
                        SharePreferenceUtil.put(SMMSApplication.getContext(),Constant.HTML_VERSION,mVersionCode);
                    }
                    DeviceUtil.restartAppForUpdateApk(mContext);
                    mIsDownLoading=false;
                } catch (Exception e) {
                    cancelProgressDialog();
                    downLoadFailue();
                }
            }
        });
    }

    /**
     * 显示解压
     */
    private void showUnZipDialog() {
        // This is an indeterminate spinner that an outside touch does not close. It is replaced on
        // every call, and cancelProgressDialog closes it.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle(mContext.getString(R.string.unzip));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(mContext.getString(R.string.unzip_tip));
        mProgressDialog.show();
    }

    /**
     * 取消进度对话框
     */
    private void cancelProgressDialog() {
        // Checking for null and isShowing lets this run before any unzip dialog exists, or after
        // the dialog has already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    /**
     * 显示更新提示（应用或H5）
     */
    private void showUpdateDialog(final int downLoadType) {
        String downLoadTip;
        // Uses the caller's tip text when it is non-empty; otherwise it uses the default text for
        // the update type.
        if (!TextUtils.isEmpty(mDownLoadTip)) {
            downLoadTip = mDownLoadTip;
        } else {
            if (downLoadType == TYPE_APP) {
                downLoadTip = mContext.getString(R.string.apk_update);
            } else {
                downLoadTip = mContext.getString(R.string.html_update);
            }
        }
        // The negative button gets no text, so CusAlertDialog hides it, and the dialog is not
        // cancelable. Confirm is the only way out, and the flag stays set until the flow ends.
        new CusAlertDialog(mContext).builder()
                .setMsg(downLoadTip).setCancelable(false)
                .setNegativeButton(null, null)
                .setPositiveButton(mContext.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (downLoadType == TYPE_APP) {
                            // An APK already downloaded under the matching name is installed
                            // directly, and no second download is made.
                            if (!isApkLoaded(mVersionCode)) {
                                downLoadApk();
                            }
                        } else {
                            downLoadHtml();
                        }
                    }
                }).show();
    }

    /**
     * 显示圆形水滴Dialog
     */
    private void showCircleProgressDialog() {
        // A new dialog is built for each download, and any earlier reference is overwritten.
        mCircleProgressDialog = new CircleProgressDialog(mContext).builder();
        mCircleProgressDialog.show();
    }

    /**
     * 更新圆形水滴Dialog进度
     */
    private void setCircleProgressDialogProgress(int progress) {
        // The null check turns progress messages that arrive after clearnCircleProgressDialog into
        // no-ops.
        if (mCircleProgressDialog != null) {
            mCircleProgressDialog.setProgress(progress);
        }
    }

    /**
     * 清除圆形水滴Dialog
     */
    private void clearnCircleProgressDialog() {
        if (mCircleProgressDialog != null) {
            // Clearing the reference makes late progress messages skip the dismissed dialog.
            mCircleProgressDialog.dismiss();
            mCircleProgressDialog = null;
        }
    }

    private void downLoadFailue() {
        // Clearing the flag lets a later check start a new flow. The same no-network error is
        // reported whatever caused the failure.
        mIsDownLoading = false;
        if (mJsCallBack != null) {
            mJsCallBack.apply(new JSResultUtil().createErrorNormalModel().setMsg(Constant.JS_CALL_NO_NET_ERROR)
                    .model2JsonStr());
        }
    }
}
