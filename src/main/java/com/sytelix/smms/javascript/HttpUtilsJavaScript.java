/*
 * Bridge methods for network work started from the web page: uploading compressed images,
 * downloading one or many files, and checking or forcing app and HTML updates. upLoadImg
 * compresses each listed image into Constant.COMPRESSIMGPATH, uploads the copies through
 * OkHttpUtils and deletes them when the request ends. Downloads go to Constant.HTMLDOWNLOADPATH
 * under time-based names, and multi-file batches are handed to FileDownLoadHelper. The update
 * checks decode their URL-encoded arguments and run UpDateHelper on the top activity's UI thread.
 */
package com.sytelix.smms.javascript;

import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.http.OkHttpUtils;
import com.sytelix.smms.http.callbackextend.GenericityCallBack;
import com.sytelix.smms.http.cusforhtml.FileDownLoadHelper;
import com.sytelix.smms.jsbridge.IBridge;
import com.sytelix.smms.jsbridge.JSCallBack;
import com.sytelix.smms.jsbridge.JSResultUtil;
import com.sytelix.smms.jsbridge.model.JSImgModel;
import com.sytelix.smms.utils.BitmapUtil;
import com.sytelix.smms.utils.CustActivityManager;
import com.sytelix.smms.utils.DateUtil;
import com.sytelix.smms.utils.FileUtil;
import com.sytelix.smms.utils.GsonUtil;
import com.sytelix.smms.utils.LogUtil;
import com.sytelix.smms.utils.NetUtil;
import com.sytelix.smms.utils.UpDateHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpUtilsJavaScript implements IBridge {

    /**
     * Reads the upload URL and a JSON list of image entries. Each src must exist locally, and one
     * missing file ends the call with a single JS_LOACL_FILE_NO_EXIST error reply.
     */
    public static void upLoadImg(final WebView mWebView, final JSONObject object, final JSCallBack callback) {
        final JSResultUtil jsResultUtil = new JSResultUtil();
        try {
            final List<File> fileList = new ArrayList<>();
            String url = object.optString(Constant.JS_UPLOAD_URL);
            String imgSrcs = object.optString(Constant.JS_IMG_SRC);
            // imgSrcs is a JSON array parsed into JSImgModel entries, and only each entry's src is
            // used.
            List<JSImgModel> jsImgModelList = GsonUtil.getList(imgSrcs, JSImgModel.class);
            // The compression folder is created on demand before any image is written into it.
            final File compressFolder = new File(Constant.COMPRESSIMGPATH);
            if (!compressFolder.exists()) {
                compressFolder.mkdirs();
            }
            for (JSImgModel item : jsImgModelList) {
                String filePath = item.getSrc();
                File file = new File(filePath);
                if (!file.exists()) {
                    if (null != callback) {
                        callback.apply(jsResultUtil.createErrorNormalModel().
                                setMsg(Constant.JS_LOACL_FILE_NO_EXIST).model2JsonStr());
                    }
                    return;
                }
                // Each compressed copy is named with the current time, an underscore and the
                // source file name. For example, photo.jpg gets the current time and an underscore
                // in front, so repeated uploads of one file get separate copies.
                String imgDir = compressFolder.getPath() + File.separator + DateUtil.getCurrentTime() + "_" + file.getName();
                String compressFilePath = BitmapUtil.compressImage2File(filePath, imgDir, 500);
                // An empty returned path or a missing output file counts as failure, and the
                // copies compressed so far are deleted before the reply.
                if (TextUtils.isEmpty(compressFilePath)) {
                    FileUtil.deleteFiles(fileList);
                    if (null != callback) {
                        callback.apply(jsResultUtil.createErrorNormalModel().
                                setMsg(Constant.JS_LOACL_FILE_NO_EXIST).model2JsonStr());
                    }
                    return;
                }
                File tempFile = new File(compressFilePath);
                if (!tempFile.exists()) {
                    FileUtil.deleteFiles(fileList);
                    if (null != callback) {
                        callback.apply(jsResultUtil.createErrorNormalModel().
                                setMsg(Constant.JS_LOACL_FILE_NO_EXIST).model2JsonStr());
                    }
                    return;
                }
                fileList.add(tempFile);
            }
            // GenericityCallBack keeps the JS callback as its record object. Each reply is sent
            // only when getRecordObj returns it non-null.
            GenericityCallBack<JSCallBack> httpCallback = new GenericityCallBack<JSCallBack>(callback) {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure removes the compressed copies before replying
                    // JS_METHOD_ERROR.
                    FileUtil.deleteFiles(fileList);
                    JSCallBack recordObj = getRecordObj();
                    if (recordObj != null) {
                        callback.apply(jsResultUtil.createErrorNormalModel().
                                setMsg(Constant.JS_METHOD_ERROR).model2JsonStr());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A null response or a status outside 200 to 299 replies JS_METHOD_ERROR. Both
                    // outcomes then delete the compressed copies.
                    if (response != null && response.isSuccessful()) {
                        JSCallBack recordObj = getRecordObj();
                        if (recordObj != null) {
                            callback.apply(jsResultUtil.createSuccessNormalModel().model2JsonStr());
                        }
                    } else {
                        JSCallBack recordObj = getRecordObj();
                        if (recordObj != null) {
                            callback.apply(jsResultUtil.createErrorNormalModel().
                                    setMsg(Constant.JS_METHOD_ERROR).model2JsonStr());
                        }
                    }
                    FileUtil.deleteFiles(fileList);
                }
            };

            // Sends all compressed files in one upLoadFile call, and the outcome arrives in
            // httpCallback.
            OkHttpUtils.getInstance().upLoadFile(url, null, "upLoadImg", fileList, OkHttpUtils.MEDIA_TYPE_PNG, httpCallback);
        } catch (Exception e) {
            // Any exception thrown while reading arguments, compressing or starting the upload
            // replies JS_METHOD_ERROR.
            LogUtil.e("upLoadImg Error");
            if (null != callback) {
                callback.apply(jsResultUtil.createErrorNormalModel().
                        setMsg(Constant.JS_METHOD_ERROR).model2JsonStr());
            }
        }
    }

    /**
     * 下载文件
     */
    public static void fileDownload(WebView mWebView, JSONObject object, JSCallBack callback) {
        // Saves one URL to HTMLDOWNLOADPATH, named with the current time plus the extension
        // NetUtil derives from the URL.
        String downLoadUrl = object.optString(Constant.JS_DOWNLOAD_URL);
        String httpDownLoadFileType = NetUtil.getHttpDownLoadFileType(downLoadUrl);
        String currentTime = DateUtil.getCurrentTime();
        OkHttpUtils.getInstance().downLoadFile(downLoadUrl, Constant.HTMLDOWNLOADPATH,
                currentTime + httpDownLoadFileType, new FileDownLoadListener(callback, new File(Constant.HTMLDOWNLOADPATH, currentTime).getPath()));
    }

    /**
     * Turns one download outcome into a single reply. Success carries the saved path as the
     * result, failure sends an error with no message, and progress is ignored.
     */
    static class FileDownLoadListener implements OkHttpUtils.OnDownloadListener {
        private JSResultUtil jsResultUtil = new JSResultUtil();
        private JSCallBack mCallBack;
        private String mFilePath;

        public FileDownLoadListener(JSCallBack callBack, String filePath) {
            mCallBack = callBack;
            mFilePath = filePath;
        }

        @Override
        public void onDownloadSuccess(String savedPath) {
            if (null != mCallBack) {
                mCallBack.apply(jsResultUtil.createSuccessNormalModel().setResult(savedPath).model2JsonStr());
            }
        }

        @Override
        public void onDownloading(int progress) {

        }

        @Override
        public void onDownloadFailed() {
            if (null != mCallBack) {
                mCallBack.apply(jsResultUtil.createErrorNormalModel().model2JsonStr());
            }
        }
    }


    /**
     * Replies once for the whole batch. Success carries a JSON array of saved paths, and any
     * failed file makes the whole batch an error.
     */
    public static void MultFileDownload(WebView mWebView, JSONObject object, final JSCallBack callBack) {
        final JSResultUtil jsResultUtil = new JSResultUtil();
        FileDownLoadHelper fileDownLoadHelper = new FileDownLoadHelper(new FileDownLoadHelper.DownLoadStateListener() {
            @Override
            public void allSuccess(List<String> savedPath) { //下载成功
                if (null != callBack) {
                    Gson gson = new Gson();
                    // Gson serialises the path list, so two saved files become a JSON array of two
                    // path strings.
                    String jsonSavedPath = gson.toJson(savedPath);
                    callBack.apply(jsResultUtil.createSuccessNormalModel().setResult(jsonSavedPath).model2JsonStr());
                }
            }

            @Override
            public void hasFailure() {  //下载失败   如果有1张失败，那么会都失败
                if (null != callBack) {
                    callBack.apply(jsResultUtil.createErrorNormalModel().model2JsonStr());
                }
            }
        });
        fileDownLoadHelper.downLoadImgs(object, Constant.HTMLDOWNLOADPATH);
    }


    /**
     * Requires a non-empty download URL and version code, and otherwise returns without calling
     * back. The URL and tip arrive URL-encoded and are decoded before checkAppVersion runs.
     */
    public static void checkIsNeedDownLoalAPK(WebView mWebView, JSONObject object, final JSCallBack callBack) {
        final String downLoadUrl = object.optString(Constant.JS_DOWNLOAD_URL, "");
        final String versionCode = object.optString(Constant.JS_VERSION_CODE, "");
        final String downLoadTip = object.optString(Constant.JS_DOWN_LOAD_TIP, "");

        if (!TextUtils.isEmpty(downLoadUrl) && !TextUtils.isEmpty(versionCode)) {
            // UpDateHelper is built and run on the top activity's UI thread, not on the thread
            // that calls the bridge.
            CustActivityManager.getActivityManager().getTop().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new UpDateHelper(CustActivityManager.getActivityManager().getTop()).
                            checkAppVersion(URLDecoder.decode(downLoadUrl), versionCode, URLDecoder.decode(downLoadTip), callBack);
                }
            });
        }
    }


    /**
     * Uses the same guard and decoding as the APK check but calls checkHTMLVersion.
     */
    public static void checkIsNeedDownLoalHTML(WebView mWebView, JSONObject object, final JSCallBack callBack) {
        final String downLoadUrl = object.optString(Constant.JS_DOWNLOAD_URL, "");
        final String versionCode = object.optString(Constant.JS_VERSION_CODE, "");
        final String downLoadTip = object.optString(Constant.JS_DOWN_LOAD_TIP, "");

        if (!TextUtils.isEmpty(downLoadUrl) && !TextUtils.isEmpty(versionCode)) {
            CustActivityManager.getActivityManager().getTop().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new UpDateHelper(CustActivityManager.getActivityManager().getTop()).
                            checkHTMLVersion(URLDecoder.decode(downLoadUrl), versionCode, URLDecoder.decode(downLoadTip), callBack);
                }
            });
        }
    }


    /**
     * Needs only a non-empty URL. The decoded URL goes straight to forceUpdateHTML, with no
     * version comparison here and no reply.
     */
    public static void forceUpdateHTML(WebView mWebView, JSONObject object, final JSCallBack callBack) {
        final String downLoadUrl = object.optString(Constant.JS_DOWNLOAD_URL, "");

        if (!TextUtils.isEmpty(downLoadUrl)) {
            CustActivityManager.getActivityManager().getTop().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new UpDateHelper(CustActivityManager.getActivityManager().getTop()).forceUpdateHTML(URLDecoder.decode(downLoadUrl));
                }
            });
        }
    }
}
