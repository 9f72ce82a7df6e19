/*
 * Tests the barcode scan round trip. Before has a bare BaseActivity request a scan with callback
 * "cb" through DeviceJavaScript.scanBarCode, builds CaptureActivity from the intent started for
 * result, and calls the preview surface's callbacks so that the camera starts. frame hands a
 * synthetic NV21 frame to the camera's preview callback and reports whether the scanner asked for
 * another frame. returnToPage passes the scanner's result back through
 * ActivityResultHelper.OutResult, which writes the callback script into the WebView.
 */
package com.zxing.lib.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sytelix.smms.R;
import com.sytelix.smms.activity.BaseActivity;
import com.sytelix.smms.javascript.DeviceJavaScript;
import com.sytelix.smms.jsbridge.JSCallBack;
import com.sytelix.smms.utils.ActivityResultHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private BaseActivity page;
    private WebView webView;
    private CaptureActivity scanner;

    /** The page asks for a scan; the scanner starts from the intent it sent, and its surface appears. */
    @Before
    public void startScan() throws Exception {
        page = Robolectric.buildActivity(BaseActivity.class).setup().get();
        webView = new WebView(page);
        DeviceJavaScript.scanBarCode(webView, new JSONObject(), new JSCallBack(webView, "cb"));
        scanner = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so the callbacks are called by hand to start the
        // preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Hands one NV21 frame to the camera's callback; true once the scanner asks for the next frame. */
    private boolean frame(String text) throws Exception {
        // NV21 at 640x480: a 307200-byte luminance plane followed by chroma half that size, 460800
        // bytes in all; filling with 128 leaves the chroma neutral.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        // With null text the matrix has no set bits, so the frame is plain white with no code.
        BitMatrix matrix = text == null ? new BitMatrix(640, 480)
                : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Only the luminance plane is written: set modules black (0), the rest white
                // (255).
                nv21[y * 640 + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        // The camera and its callback are read by reflection; asked records the callback before
        // the frame so that a new one can be detected.
        Camera camera = ReflectionHelpers.getField(scanner.getCameraManager(), "camera");
        Object asked = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
        shadowOf(camera).invokePreviewCallback(nv21);
        // Polls up to 300 times at 10 ms, about three seconds, draining the main looper each time,
        // until the scanner finishes or sets a new preview callback.
        for (int i = 0; i < 300 && !scanner.isFinishing()
                && ReflectionHelpers.getField(shadowOf(camera), "previewCallback") == asked; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != asked;
    }

    private void returnToPage() {
        // Request code 1005 with the scanner's result code and intent, as the system would deliver
        // them when returning to the page.
        ActivityResultHelper.OutResult(page, 1005, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent(), webView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qrFrameReachesPage() throws Exception {
        frame("SMMS-1005 scan");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        returnToPage();
        // The decoded text is sent to cb as the result of a success answer.
        assertEquals("javascript:cb({\"state\":1,\"msg\":0,\"result\":\"SMMS-1005 scan\"});",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void frameWithoutCodeAsksForNext() throws Exception {
        assertTrue(frame(null));
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(scanner).getResultIntent());
    }

    @Test
    public void backCancelsWithoutCallback() {
        scanner.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        returnToPage();
        // A cancelled scan loads no script at all.
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }
}
