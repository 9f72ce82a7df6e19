package com.sytelix.smms;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.sytelix.smms.activity.MainActivity;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.jsbridge.WebJsInterface;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Test helper: the login page in front, and the bridge called the way a page calls it. */
public class Pages {
    private static int port;

    /** MainActivity over unzipped pages holding the login page. */
    public static MainActivity openLogin() throws Exception {
        File login = new File(Constant.UN_ZIP_PATH_PATH, "html/login/index.html");
        login.getParentFile().mkdirs();
        login.createNewFile();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Calls className.methodName(params) through the page's AndroidJs; returns the callback port. */
    public static String call(WebView webView, String className, String methodName, String params) {
        String callBackPort = "cb" + (++port);
        ((WebJsInterface) shadowOf(webView).getJavascriptInterface("AndroidJs")).receiveHtmlCallMethod(
                "{\"className\":\"" + className + "\",\"methodName\":\"" + methodName
                        + "\",\"params\":" + params + ",\"callBackPort\":\"" + callBackPort + "\"}");
        return callBackPort;
    }

    /** Calls through the bridge and waits for the JSON the page's callback gets. */
    public static String result(WebView webView, String className, String methodName, String params) {
        return resultAt(webView, call(webView, className, methodName, params));
    }

    /** Waits for the JSON handed to the page's function callBackPort; null when none came. */
    public static String resultAt(final WebView webView, String callBackPort) {
        final String prefix = "javascript:" + callBackPort + "(";
        if (!waitFor(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(prefix))) {
            return null;
        }
        String url = shadowOf(webView).getLastLoadedUrl();
        return url.substring(prefix.length(), url.length() - 2);
    }

    /** Idles the main looper until the condition holds; false after 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
