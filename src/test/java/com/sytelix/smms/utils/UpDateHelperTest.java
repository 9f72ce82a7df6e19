/*
 * Tests app and pages updates requested through the "httputil" bridge class. Each test serves
 * files from a fresh Loopback server, calls a check method, then uses confirm to press the update
 * dialog's positive button and started to take the activity the page launched. An APK is saved
 * under Constant.APK_PATH as smms_<versionCode>.apk and opened with ACTION_VIEW. A pages zip
 * replaces the content of Constant.UN_ZIP_PATH_PATH, the stored HTML version is updated, and the
 * app returns to SplashActivity.
 */
package com.sytelix.smms.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.sytelix.smms.Loopback;
import com.sytelix.smms.Pages;
import com.sytelix.smms.R;
import com.sytelix.smms.activity.MainActivity;
import com.sytelix.smms.activity.SplashActivity;
import com.sytelix.smms.constant.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** App and pages updates asked for by the page; each flow is finished (UpDateHelper blocks others meanwhile). */
@RunWith(RobolectricTestRunner.class)
public class UpDateHelperTest {
    /**
     * The tests put bodies into server.files by path and read the requested paths from
     * server.paths.
     */
    private Loopback server;
    private MainActivity page;
    private WebView web;

    @Before
    public void open() throws Exception {
        server = new Loopback();
        page = Pages.openLogin();
        web = page.getWebView();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Gives background work a fixed 300 ms, then drains the main looper; it only proves that no
     * dialog appeared within that time.
     */
    private void assertNoDialog() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Waits for the update dialog, checks its text and confirms. */
    private void confirm(String text) {
        // Waits until the latest dialog is showing and its message view exists, because the
        // download check runs in the background.
        assertTrue(Pages.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        dialog.findViewById(R.id.btn_pos).performClick();
    }

    private Intent started() {
        assertTrue(Pages.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void apkUpdateDownloadsOnceAndInstalls() throws Exception {
        // Clears earlier APKs so that the first request for version 8 must download.
        FileUtils.deleteDir(Constant.APK_PATH);
        server.files.put("/app.apk", "apk".getBytes());
        String params = "{\"url\":\"" + server.url("/app.apk") + "\",\"versionCode\":\"";
        Pages.call(web, "httputil", "checkIsNeedDownLoalAPK", params + "7\"}");
        // The test expects versionCode 7 to bring no dialog, while 8 does.
        assertNoDialog();

        // downLoadTip becomes the dialog text; without it the text is R.string.apk_update.
        Pages.call(web, "httputil", "checkIsNeedDownLoalAPK", params + "8\",\"downLoadTip\":\"v8 is out\"}");
        confirm("v8 is out");
        File apk = new File(Constant.APK_PATH, "smms_8.apk");
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("apk", new String(Files.readAllBytes(apk.toPath())));

        // Asking again for version 8 uses the file already saved: server.paths still holds a
        // single request.
        Pages.call(web, "httputil", "checkIsNeedDownLoalAPK", params + "8\"}");
        confirm(page.getString(R.string.apk_update));
        assertEquals(Uri.fromFile(apk), started().getData());
        assertEquals(Collections.singletonList("/app.apk"), server.paths);

        // Pages.call returns the callback port, under which the failure answer is read.
        String port = Pages.call(web, "httputil", "checkIsNeedDownLoalAPK",
                "{\"url\":\"" + server.url("/none.apk") + "\",\"versionCode\":\"9\"}");
        confirm(page.getString(R.string.apk_update));
        // A file missing on the server leads, after confirming, to state 0 with msg 3.
        assertEquals("{\"state\":0,\"msg\":3}", Pages.resultAt(web, port));
    }

    /** Confirms the pages update asked for; the zip replaces the pages and the app restarts at the splash. */
    private void updatesPages(String method, String params) throws Exception {
        // The zip holds one login page whose content is the params, so the unpacked file can be
        // matched to this call.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("html/login/index.html"));
            out.write(params.getBytes());
        }
        server.files.put("/pages.zip", zip.toByteArray());
        // A file present before the update must be gone afterwards, so the update replaces the
        // pages directory rather than merging into it.
        File old = new File(Constant.UN_ZIP_PATH_PATH, "old.html");
        old.createNewFile();
        Pages.call(web, "httputil", method, params);
        confirm(page.getString(R.string.html_update));
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertFalse(old.exists());
        assertEquals(params, new String(Files.readAllBytes(
                new File(Constant.UN_ZIP_PATH_PATH, "html/login/index.html").toPath())));
    }

    @Test
    public void htmlUpdateOnlyForNewerVersion() throws Exception {
        // With "4" stored, versionCode 4 brings no dialog and 5 updates and stores "5".
        SharePreferenceUtil.put(page, Constant.HTML_VERSION, "4");
        String params = "{\"url\":\"" + server.url("/pages.zip") + "\",\"versionCode\":\"";
        Pages.call(web, "httputil", "checkIsNeedDownLoalHTML", params + "4\"}");
        assertNoDialog();
        updatesPages("checkIsNeedDownLoalHTML", params + "5\"}");
        assertEquals("5", SharePreferenceUtil.get(page, Constant.HTML_VERSION, ""));
    }

    @Test
    public void htmlUpdateWithNoStoredVersion() throws Exception {
        // An empty stored version still lets version 1 update.
        SharePreferenceUtil.put(page, Constant.HTML_VERSION, "");
        updatesPages("checkIsNeedDownLoalHTML", "{\"url\":\"" + server.url("/pages.zip") + "\",\"versionCode\":\"1\"}");
    }

    @Test
    public void htmlUpdateThatIsNoZipFails() throws Exception {
        SharePreferenceUtil.put(page, Constant.HTML_VERSION, "4");
        // The body is not a zip: after confirming, the answer is msg 3 and the stored version
        // stays "4".
        server.files.put("/pages.zip", "not a zip".getBytes());
        String port = Pages.call(web, "httputil", "checkIsNeedDownLoalHTML", "{\"url\":\"" + server.url("/pages.zip") + "\",\"versionCode\":\"5\"}");
        confirm(page.getString(R.string.html_update));
        assertEquals("{\"state\":0,\"msg\":3}", Pages.resultAt(web, port));
        assertEquals("4", SharePreferenceUtil.get(page, Constant.HTML_VERSION, ""));
    }

    @Test
    public void forceUpdateHtmlWithoutVersion() throws Exception {
        // forceUpdateHTML updates with no versionCode at all.
        updatesPages("forceUpdateHTML", "{\"url\":\"" + server.url("/pages.zip") + "\"}");
    }
}
