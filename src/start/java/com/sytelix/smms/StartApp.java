/*
 * Runs the whole start-up under Robolectric against a local config stub and prints what it finds:
 * the stub's port, every unzipped page file, the stored html_version and the URL that
 * MainActivity's WebView loads. The splash is driven by idling the main looper until it starts its
 * next activity. That same intent then builds MainActivity, so the test follows the real hand-over
 * between the two screens.
 */
package com.sytelix.smms;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sytelix.smms.activity.MainActivity;
import com.sytelix.smms.activity.SplashActivity;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.stub.ConfigServiceStub;
import com.sytelix.smms.utils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host, Robolectric, runs it: SMMSApplication from the manifest, the
 * permissions granted, SplashActivity fetching the pages from ConfigServiceStub, then MainActivity.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ConfigServiceStub stub = new ConfigServiceStub(ConfigServiceStub.HTML_VERSION).start();
        // The stub is started and pointed to before any activity exists, so the splash's fetch
        // goes to it; the finally block stops it whatever fails.
        stub.pointProxyHere();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Granting all four permissions up front keeps the splash from stopping at its
            // permission request.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
            System.out.println("config service stub on 127.0.0.1:" + stub.port());

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = null;
            // Idles the main looper every 50 ms and checks for a started activity, giving up after
            // 30 s; next stays null on timeout and the assert below fails.
            for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
            }
            assertNotNull("SplashActivity did not start MainActivity", next);

            System.out.println("pages unzipped in " + Constant.UN_ZIP_PATH_PATH + ":");
            Path unzip = Paths.get(Constant.UN_ZIP_PATH_PATH);
            try (Stream<Path> files = Files.walk(unzip)) {
                files.filter(Files::isRegularFile).forEach(f -> System.out.println("  " + unzip.relativize(f)));
            }
            System.out.println("html_version: " + SharePreferenceUtil.get(app, "html_version", ""));

            // Built from the splash's own intent, so any extras it carried reach MainActivity.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            String url = shadowOf(main.getWebView()).getLastLoadedUrl();
            System.out.println("MainActivity's WebView loaded: " + url);
            assertTrue(url, url != null && url.endsWith("/smms/unzip/html/login/index.html"));
        } finally {
            stub.stop();
        }
    }
}
