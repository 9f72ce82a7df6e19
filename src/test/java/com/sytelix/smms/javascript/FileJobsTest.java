/*
 * Exercises the bridge's file jobs against a Loopback server started fresh for each test: single
 * and batch downloads, multipart image upload, deleting a download and handing a file to an email
 * app. Each job is called through Pages as a page would call it. The test checks the JSON given to
 * the callback, plus the files left on disk or the requests the server recorded.
 */
package com.sytelix.smms.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.sytelix.smms.Loopback;
import com.sytelix.smms.Pages;
import com.sytelix.smms.activity.MainActivity;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.http.cusforhtml.FileDownLoadHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Downloads, image upload, delete and send by email, called as a page does. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    private Loopback server;
    private MainActivity page;
    private WebView web;

    @Before
    public void open() throws Exception {
        server = new Loopback();
        page = Pages.openLogin();
        web = page.getWebView();
    }

    /**
     * Stopping the server after each test frees its port and threads.
     */
    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void fileDownloadAnswersSavedPath() throws Exception {
        server.files.put("/doc.pdf", "pdf".getBytes());
        // The callback's result field holds the path the download was saved to.
        File file = new File(new JSONObject(Pages.result(web, "httputil", "fileDownload",
                "{\"url\":\"" + server.url("/doc.pdf") + "\"}")).getString("result"));
        assertEquals(Constant.HTMLDOWNLOADPATH, file.getParent());
        // The saved name is eight digits, an underscore and nine digits, keeping the URL's .pdf
        // extension.
        assertTrue(file.getName().matches("\\d{8}_\\d{9}\\.pdf"));
        assertEquals("pdf", new String(Files.readAllBytes(file.toPath())));
        assertEquals("{\"state\":0,\"msg\":0}",
                Pages.result(web, "httputil", "fileDownload", "{\"url\":\"" + server.url("/none.pdf") + "\"}"));
    }

    @Test
    public void multFileDownloadAnswersAllOrNone() throws Exception {
        for (String name : new String[]{"a", "b", "c"}) {
            server.files.put("/" + name, name.getBytes());
        }
        String r = Pages.result(web, "httputil", "MultFileDownload", new JSONObject().put("urls",
                new JSONArray(Arrays.asList(server.url("/a"), server.url("/b"), server.url("/c"))).toString()).toString());
        // The paths come back in no promised order, so their contents are compared as a set.
        JSONArray paths = new JSONArray(new JSONObject(r).getString("result"));
        HashSet<String> contents = new HashSet<>();
        for (int i = 0; i < paths.length(); i++) {
            contents.add(new String(Files.readAllBytes(new File(paths.getString(i)).toPath())));
        }
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), contents);

        // /slow fails after the other two are saved: one error, and the two are removed
        int before = new File(Constant.HTMLDOWNLOADPATH).list().length;
        r = Pages.result(web, "httputil", "MultFileDownload", new JSONObject().put("urls",
                new JSONArray(Arrays.asList(server.url("/a"), server.url("/slow"), server.url("/b"))).toString()).toString());
        assertEquals("{\"state\":0,\"msg\":0}", r);
        // /slow is not stored, so it answers 404 after 300 ms; loading a blank page, waiting that
        // long and idling would expose a second callback, which must not come.
        web.loadUrl("about:blank");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(before, new File(Constant.HTMLDOWNLOADPATH).list().length);

        // one helper, a second batch
        List<List<String>> done = new ArrayList<>();
        // The helper is used directly, outside the bridge, with a listener that only collects
        // successful batches.
        FileDownLoadHelper helper = new FileDownLoadHelper(new FileDownLoadHelper.DownLoadStateListener() {
            public void allSuccess(List<String> savedPath) {
                done.add(savedPath);
            }

            public void hasFailure() {
            }
        });
        JSONObject one = new JSONObject().put("urls", new JSONArray(Arrays.asList(server.url("/a"))).toString());
        for (int i = 1; i <= 2; i++) {
            helper.downLoadImgs(one, Constant.HTMLDOWNLOADPATH);
            // Copied because the lambda needs an effectively final value; waitFor must see exactly
            // i results.
            int count = i;
            assertTrue(Pages.waitFor(() -> done.size() == count));
        }
    }

    /**
     * img_src is a string holding the JSON image list; upload_url points at the given Loopback
     * path.
     */
    private String upLoadImg(String url, Object images) throws Exception {
        return Pages.result(web, "httputil", "upLoadImg",
                new JSONObject().put("img_src", images.toString()).put("upload_url", server.url(url)).toString());
    }

    @Test
    public void upLoadImgPostsCompressedImagesOnce() throws Exception {
        JSONArray images = new JSONArray();
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(page.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes a real 60 by 40 PNG so the upload has an image to compress.
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.put(new JSONObject().put("src", file.getPath()));
        }
        assertEquals("{\"state\":1,\"msg\":0}", upLoadImg("/up", images));
        // A single recorded request proves that both images went in one POST.
        assertEquals(Arrays.asList("/up"), server.paths);
        // Splitting on the part name yields three pieces only when the name occurs twice, one part
        // per image.
        assertEquals(3, server.posts.get(0).split("name=\"upLoadImg\"").length);
        // The compressed copies must be removed after the upload, whether it succeeded or, below,
        // got a 500.
        assertTrue(Pages.waitFor(() -> new File(Constant.COMPRESSIMGPATH).list().length == 0));
        assertEquals("{\"state\":0,\"msg\":2}", upLoadImg("/fail", images));
        assertTrue(Pages.waitFor(() -> new File(Constant.COMPRESSIMGPATH).list().length == 0));
        // A missing source image gives a different msg code from the server failure.
        assertEquals("{\"state\":0,\"msg\":5}", upLoadImg("/up", "[{\"src\":\"/none.png\"}]"));
    }

    @Test
    public void deleteFileAnswersWhetherDeleted() throws Exception {
        new File(Constant.HTMLDOWNLOADPATH).mkdirs();
        File file = new File(Constant.HTMLDOWNLOADPATH, "gone.txt");
        file.createNewFile();
        String params = new JSONObject().put("fileName", file.getPath()).toString();
        assertEquals("{\"state\":1,\"msg\":0}", Pages.result(web, "device", "deleteFile", params));
        assertFalse(file.exists());
        // Deleting again reports state 0 because the file is already gone.
        assertEquals("{\"state\":0,\"msg\":0}", Pages.result(web, "device", "deleteFile", params));
        // only the app's smms folder: the app's private files stay
        File own = new File(page.getCacheDir(), "kept.txt");
        own.createNewFile();
        assertEquals("{\"state\":0,\"msg\":0}", Pages.result(web, "device", "deleteFile",
                new JSONObject().put("fileName", own.getPath()).toString()));
        assertTrue(own.exists());
    }

    @Test
    public void sendEmailOnlyWithEmailApp() throws Exception {
        String params = "{\"fileLocalUrl\":\"/logs/crash.txt\"}";
        Pages.call(web, "device", "sendEmail", params);
        // No mail app is registered yet; the sleep and idle give the call time to act before
        // checking that nothing started.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getNextStartedActivity());

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        // Registers an activity for SEND_MULTIPLE with any type, so a send intent now resolves.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*"), mail);
        Pages.call(web, "device", "sendEmail", params);
        assertTrue(Pages.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        // The given local path goes out as a single file Uri in EXTRA_STREAM; the file need not
        // exist.
        assertEquals(Arrays.asList(Uri.fromFile(new File("/logs/crash.txt"))),
                intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
