/*
 * Downloads every URL in a JSON list into one folder and reports to a listener either once with
 * all saved paths or on the first failure. Each download's callback updates the shared counters
 * and saved-path list. A failure sets the cancel flag, cancels all OkHttpUtils requests and
 * deletes the files already saved. Downloads that finish after that see the flag and delete their
 * own file instead of counting it.
 */
package com.sytelix.smms.http.cusforhtml;

import android.text.TextUtils;

import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.http.OkHttpUtils;
import com.sytelix.smms.utils.DateUtil;
import com.sytelix.smms.utils.FileUtils;
import com.sytelix.smms.utils.GsonUtil;
import com.sytelix.smms.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 对文件批量进行下载的class
 * 对于失败的文件，自动删除
 */

public class FileDownLoadHelper {
    /**
     * Receives the batch outcome. It may be null, and counting and cleanup still run without it.
     */
    private DownLoadStateListener mDownLoadStateListener;
    private List<String> mSavedPaths;//保存下载后的文件Path

    /**
     * Batch size and completed count. allSuccess fires when the two match, so with 3 URLs it fires
     * on the third success.
     */
    private int mNeedDownLoadCount;
    private int mDownLoadSuccessCount;
    /**
     * Set on the first failure so that later callbacks neither report nor keep their files. It is
     * reset when each batch starts.
     */
    private boolean isCancel;

    public FileDownLoadHelper(DownLoadStateListener downLoadStateListener) {
        mDownLoadStateListener = downLoadStateListener;
    }

    /**
     * 根据参数中 urls 的 JSON 数组批量下载文件
     */
    public void downLoadImgs(JSONObject downParam, String downLoadFolder) {
        isCancel = false;
        String jsonUrls = downParam.optString(Constant.JS_DOWNLOAD_URLS, "");
        if (TextUtils.isEmpty(jsonUrls)) {
            if (null != mDownLoadStateListener) {
                if (isCancel) {
                    return;
                }
                mDownLoadStateListener.hasFailure();
            }
        } else {
            String[] downLoadUrls = GsonUtil.getArray(jsonUrls);
            mNeedDownLoadCount = downLoadUrls.length;
            mDownLoadSuccessCount = 0;
            // Counters and the list are reset for each batch, and the callbacks read these fields
            // rather than copies.
            mSavedPaths = new ArrayList<>();
            for (int i = 0; i < downLoadUrls.length; i++) {
                // File names are the current time with the loop index appended, so URLs started in
                // the same instant still get distinct names. The extension comes from
                // NetUtil.getHttpDownLoadFileType.
                String currentTime = DateUtil.getCurrentTime() + i;
                String httpDownLoadFileType = NetUtil.getHttpDownLoadFileType(downLoadUrls[i]);
                OkHttpUtils.getInstance().downLoadFile(downLoadUrls[i],
                        downLoadFolder, currentTime + httpDownLoadFileType, new OkHttpUtils.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess(String savedPath) {
                                if (isCancel) {
                                    FileUtils.delFile(savedPath);
                                    return;
                                }
                                mDownLoadSuccessCount++;
                                mSavedPaths.add(savedPath);
                                if (null != mDownLoadStateListener && mDownLoadSuccessCount == mNeedDownLoadCount) {

                                    mDownLoadStateListener.allSuccess(mSavedPaths);
                                }
                            }

                            @Override
                            public void onDownloading(int progress) {

                            }

                            @Override
                            public void onDownloadFailed() {
                                if (null != mDownLoadStateListener && !isCancel) {
                                    mDownLoadStateListener.hasFailure();
                                }
                                // The flag is set after the check, so only the first failure
                                // reaches hasFailure. The other downloads are then cancelled and
                                // the saved files removed.
                                isCancel = true;
                                OkHttpUtils.getInstance().cancelAllRequest();
                                deleteFiles();
                            }
                        });
            }
        }
    }


    /**
     * Deletes every path recorded so far. Files that finish later are removed by the isCancel
     * check in onDownloadSuccess.
     */
    private void deleteFiles() {
        if (mSavedPaths != null && mSavedPaths.size() > 0) {
            for (String filePath : mSavedPaths) {
                FileUtils.delFile(filePath);
            }
        }
    }


    public interface DownLoadStateListener {
        void allSuccess(List<String> savedPath);

        void hasFailure();
    }

}
