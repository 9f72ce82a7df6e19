/*
 * Wraps one shared OkHttpClient in a lazily created singleton and runs GET, file download and
 * multipart upload as asynchronous calls. GET and download turn OkHttp's background callbacks into
 * small listener interfaces, and runOnMain moves their results to the main thread. Download
 * progress is reported from the network thread instead. Upload passes the raw OkHttp Callback
 * straight through, so its handler runs on OkHttp's thread. cancelAllRequest goes through the one
 * shared dispatcher, so it reaches calls of all three kinds.
 */
package com.sytelix.smms.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp封装：get、下载和上传。get与下载的结果在主线程回调
 */
public class OkHttpUtils {
    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * Created on the first getInstance call; the synchronized method ensures concurrent first
     * calls still share one instance.
     */
    private static OkHttpUtils mInstance;
    /**
     * One client serves every request, so all requests share its connection pool and dispatcher.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }

    private void runOnMain(Runnable runnable) {
        // Each call makes a new Handler on the main looper; post queues the runnable instead of
        // running it inline, even on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void get(String url, final OKCallBack callBack) {
        mOkHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns a null exception message into the text "null", so
                        // onFailure never receives null.
                        callBack.onFailure(String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final boolean successful = response.isSuccessful();
                // The body is read here on the background thread because it cannot be read after
                // close. For a non-2xx answer the status code text, for example "404", is passed
                // on instead.
                final String body = successful ? response.body().string() : String.valueOf(response.code());
                response.close();
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (successful) {
                            callBack.onSuccess(body);
                        } else {
                            // onError means the server answered with a non-success status;
                            // onFailure means no response arrived at all.
                            callBack.onError(body);
                        }
                    }
                });
            }
        });
    }

    /**
     * 下载文件到dir/fileName；进度在下载线程回调，成功与失败在主线程回调
     */
    public void downLoadFile(String url, final String dir, final String fileName, final OnDownloadListener listener) {
        mOkHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(dir, fileName);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        failed();
                        return;
                    }
                    // The target folder is created only after a success status, so a rejected
                    // request leaves no new directory behind.
                    new File(dir).mkdirs();
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // reported.
                    long total = body.contentLength();
                    long sum = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            sum += len;
                            if (total > 0) {
                                // Example: 4096 of 16384 bytes gives 4096*100/16384 = 25.
                                // Multiplying before dividing keeps integer precision, and doing
                                // it in long keeps sum*100 from overflowing int.
                                listener.onDownloading((int) (sum * 100 / total));
                            }
                        }
                    }
                    final String savedPath = file.getPath();
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(savedPath);
                        }
                    });
                } catch (IOException e) {
                    // Removes the partly written file, so an I/O error leaves nothing half-written
                    // at the target path.
                    file.delete();
                    failed();
                }
            }

            // Network failure, bad status and I/O error all report through this one main-thread
            // listener call.
            private void failed() {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed();
                    }
                });
            }
        });
    }

    /**
     * 以multipart POST上传文件，每个文件为fileKey下的一部分，params为表单字段（可为空）
     */
    public void upLoadFile(String url, Map<String, String> params, String fileKey, List<File> files, MediaType type, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Form fields are added first, in the map's iteration order, followed by the file
                // parts.
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        for (File file : files) {
            // Every file goes under the same part name, fileKey, with its own file name. If params
            // is null or empty and files is empty, build throws IllegalStateException, because a
            // multipart body needs at least one part.
            builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(file, type));
        }
        // The given callback runs on OkHttp's background thread, unlike the results of get and
        // downLoadFile.
        mOkHttpClient.newCall(new Request.Builder().url(url).post(builder.build()).build()).enqueue(callback);
    }

    /**
     * 取消所有请求
     */
    public void cancelAllRequest() {
        mOkHttpClient.dispatcher().cancelAll();
    }

    /**
     * Only one of these methods is called per get request, and it runs on the main thread.
     */
    public interface OKCallBack {
        void onSuccess(String response);

        void onFailure(String err);

        void onError(String err);
    }

    /**
     * onDownloading receives 0 to 100 on the download thread; the other two methods run on the
     * main thread.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(String savedPath);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
