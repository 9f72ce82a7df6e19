/*
 * Shared constants: activity request codes, preference and message keys, numeric status codes, and
 * storage paths under the DeviceUtil app folders.
 */
package com.sytelix.smms.constant;

import android.net.Uri;

import com.sytelix.smms.utils.DeviceUtil;

/**
 * 常量类
 */
public class Constant {
    /**
     * Request code that SplashActivity passes with its runtime permission request.
     */
    public static final int PERMISS_NEED=2000;
    public static final int TO_CAMERA=1000;//跳转照相机
    public static final int TO_GALLERY=1001;//跳转相册
    public static final int TO_CROP = 1002;//跳转图片裁剪
    public static final int TO_SCAN_BARCODE = 1005;//跳转扫描二维码
    /**
     * Mutable static fields, unlike the rest here. They are null until assigned and are shared by
     * every caller.
     */
    public static Uri cameraUri;
    public static Uri cropUri;
    /**
     * These paths are built once, when the class first loads, from DeviceUtil folders.
     */
    //应用的smms文件夹，网页只能删除其中的文件
    public static final String SMMS_PATH= DeviceUtil.getAPPFolder()+"/smms";
    /**
     * Located inside SMMS_PATH, like the image, apk, compressimg and htmdownload folders below.
     */
    public static final String CRASH_LOG_PATH= DeviceUtil.getAPPFolder()+"/smms/crashlog";

    /**
     * Built from getAppFileFolder, not getAPPFolder like most paths here. SplashActivity treats a
     * missing or empty folder here as having no local pages and clears HTML_VERSION.
     */
    public static final String UN_ZIP_PATH_PATH= DeviceUtil.getAppFileFolder()+"/smms/unzip";
    public static final String ZIP_PATH_PATH= DeviceUtil.getAppFileFolder()+"/smms/zip";
    //图片裁剪文件夹路径
    public static final String CROP_PIC_PATH= DeviceUtil.getAPPFolder()+"/smms/image/crop";
    //相册里的图片文件夹路径
    public static final String PIC_FOLDER_PATH= DeviceUtil.getAPPFolder()+"/smms/image";
    public static final String APK_PATH=DeviceUtil.getAPPFolder()+ "/smms/apk";
    public static  final String COMPRESSIMGPATH= DeviceUtil.getAPPFolder()+ "/smms/compressimg";
    public static  final String HTMLDOWNLOADPATH= DeviceUtil.getAPPFolder()+ "/smms/htmdownload";

    public static final int LOCATION_SOURCE_SETTINGS = 3001;

    public static final String ERROR_ANDROID_ID = "9774d56d682e549c";
    /**
     * Preference key for the local HTML version. SplashActivity treats an empty value as having no
     * local pages.
     */
    public static final String HTML_VERSION = "html_version";
    public static final String I_URL = "i_url";

    public static final String HTML_BANNER = "html_banner";
    public static final String I_SEND_BARCODE = "i_send_barcode";
    public static final String WEB_UPLOAD_TOTAL_PRO = "w_u_t_p";
    public static final String WEB_UPLOAD_CUR_PRO = "w_u_c_p";
    public static final String JS_TOAST_MSG = "toast_msg";


    public static final String JS_RESUME_CALL_METHOD = "resume_call_method";
    public static final String JS_FILE_LOCAL_URL = "fileLocalUrl";
    public static final String JS_FILE_NAME = "fileName";
    public static final String JS_DOWN_LOAD_TIP = "downLoadTip";
    public static final String JS_DOWNLOAD_URL = "url";
    public static final String JS_DOWNLOAD_URLS = "urls";
    public static final String JS_IMG_SRC = "img_src";
    public static final String JS_VERSION_CODE = "versionCode";
    public static final String JS_UPLOAD_URL = "upload_url";

    public static final String JS_SQL_STR = "sql_str";
    public static final String JS_SQL_VALUE = "sql_value";
    public static final String JS_WEB_URL = "web_url";
    public static final String JS_LATITUDE = "latitude";
    public static final String JS_LONGITUDE = "longitude";
    public static final String JS_RESULT = "result";
    /**
     * Uses -1 so it cannot collide with the 0/1/2 network codes below.
     */
    public static final int JS_NET_FAIL_TO_IDENTIFY = -1;

    /**
     * JS_STATE_FAILURE (0) and JS_STATE_SUCCESS (1) form a pair. JS_MSG_NO_ERROR is also 0, so a
     * value's meaning depends on which field carries it.
     */
    public static final int JS_STATE_FAILURE = 0;

    public static final int JS_STATE_SUCCESS = 1;
    public static final int JS_MSG_NO_ERROR = 0;

    /**
     * Error codes with values 1005, 1003 and 1006. They are not consecutive and not ordered by
     * declaration.
     */
    public static final int JS_MSG_ERROR_GPS_NOT_OPEN=1005;
    public static final int JS_MSG_ERROR_LOCATION_PERMISSION_NOT_CONFIRM=1003;
    public static final int JS_MSG_ERROR_LOCATION_OTHER_PROBLEM=1006;

    public static final String UUID = "uuid";
    public static final String LOCATION = "location";

    //*********以下是JS回调状态码*******//
    //无网络
    public static final int JS_NO_NET = 0;
    //流量端口
    public static final int JS_NET_MOBILE = 1;
    //wifi状态
    public static final int JS_NET_WIFI = 2;
    /**
     * These values overlap the network codes above. For example, 1 means both JS_NET_MOBILE and
     * JS_PARAM_ERROR, so the receiving field decides which one applies.
     */
    public static final int JS_PARAM_ERROR = 1;
    public static final int JS_METHOD_ERROR = 2;
    public static final int JS_CALL_NO_NET_ERROR=3;
    public static final int JS_RESULT_MODEL_ERROR=4;
    public static final int JS_LOACL_FILE_NO_EXIST=5;

    /**
     * Message code 10004. It is declared separately from the request codes at 1000–1005 and 3001.
     */
    public static final int WEB_UPLOAD_PROGESS=10004;
}
