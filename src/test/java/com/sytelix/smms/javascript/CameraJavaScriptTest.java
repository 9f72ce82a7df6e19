/*
 * Drives the camera and gallery bridge calls. Each call starts an activity for result and the test
 * answers it; on success a crop activity follows, and its result reaches the page's callback with
 * the cropped file's path. next polls until the activity asks for a result, and assertCropped
 * checks the crop intent, completes it and reads the callback.
 */
package com.sytelix.smms.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.sytelix.smms.Pages;
import com.sytelix.smms.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraJavaScriptTest {

    private static Intent next(MainActivity activity) {
        // A one-slot array lets the lambda store the intent it found.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(Pages.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null));
        return started[0].intent;
    }

    /** Checks the crop of source, finishes it and checks the page's callback. */
    private static void assertCropped(MainActivity activity, String port, Uri source) {
        Intent crop = next(activity);
        // Joins action, type and two extras into one string so a mismatch shows all four at once;
        // return-data defaults to true here, so false proves it was set.
        assertEquals("com.android.camera.action.CROP image/* true false", crop.getAction() + " " + crop.getType()
                + " " + crop.getStringExtra("crop") + " " + crop.getBooleanExtra("return-data", true));
        assertEquals(source, crop.getData());
        String path = ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // Crop output goes under smms/image/crop, named crop_ plus eight digits, an underscore,
        // nine digits and .jpg.
        assertTrue(path, path.matches(".*/smms/image/crop/crop_\\d{8}_\\d{9}\\.jpg"));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals("{\"state\":1,\"msg\":0,\"result\":\"" + path + "\"}", Pages.resultAt(activity.getWebView(), port));
    }

    @Test
    public void cameraPhotoIsCroppedAndTempDeleted() throws Exception {
        // Stand-in for the device's media store, which scans the camera's output file.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        MainActivity activity = Pages.openLogin();
        String port = Pages.call(activity.getWebView(), "camera", "getCamera", "{}");
        // The camera request must come first, writing its photo to the app's temp.jpg.
        Intent camera = next(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(photo.getPath(), photo.getPath().endsWith("/smms/image/temp.jpg"));
        // The file is created as the camera app would write it, so its removal after cropping can
        // be checked.
        new File(photo.getPath()).createNewFile();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertCropped(activity, port, photo);
        assertFalse(new File(photo.getPath()).exists());
    }

    @Test
    public void pickedImageIsCroppedCancelledGivesNothing() throws Exception {
        MainActivity activity = Pages.openLogin();
        String cancelled = Pages.call(activity.getWebView(), "gallery", "getGallery", "{}");
        // A cancelled picker must start no crop and never call the cancelled port back.
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(String.valueOf(shadowOf(activity.getWebView()).getLastLoadedUrl()).contains(cancelled));

        // A second call gets a new callback port, so its answer can't be mistaken for the first
        // one.
        String port = Pages.call(activity.getWebView(), "gallery", "getGallery", "{}");
        Intent pick = next(activity);
        assertEquals(Intent.ACTION_PICK + " image/*", pick.getAction() + " " + pick.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content Uri comes back as the result's data and must become the crop source
        // unchanged.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertCropped(activity, port, picked);
    }
}
