/*
 * Checks SplashActivity's three ways forward: stored pages go straight to MainActivity, a missing
 * network with no pages loops on a dialog until the user gives up, and refused permissions are
 * asked again one by one. Each test sets grants, network state or the stored version on the shared
 * application before building the activity, because the splash reads them while starting.
 */
package com.sytelix.smms.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.sytelix.smms.R;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.stub.ConfigServiceStub;
import com.sytelix.smms.utils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Order matters: the first permission request is compared element by element with this array.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storedPagesOpenMainActivityWithoutAskingTheServer() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // An html folder and a stored version of 1 are enough for the splash to go on; the running
        // stub would answer a fetch, yet the version stays 1.
        new File(Constant.UN_ZIP_PATH_PATH, "html").mkdirs();
        SharePreferenceUtil.put(app, Constant.HTML_VERSION, "1");
        ConfigServiceStub stub = new ConfigServiceStub(ConfigServiceStub.HTML_VERSION).start();
        stub.pointProxyHere();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // One idle runs whatever the splash posted, after which MainActivity must already be
            // queued.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("1", SharePreferenceUtil.get(app, Constant.HTML_VERSION, ""));
        } finally {
            stub.stop();
        }
    }

    @Test
    public void noNetworkNoPagesAsksAgainUntilCancelClosesTheApp() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // With no active network and no pages, the splash shows the no-local-pages dialog at once.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_local_html_page), ((TextView) first.findViewById(R.id.txt_msg)).getText().toString());

        // The positive button retries: a fresh dialog appears and the activity keeps running.
        first.findViewById(R.id.btn_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        assertFalse(splash.isFinishing());

        // The negative button finishes the splash without starting anything.
        again.findViewById(R.id.btn_neg).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionIsAskedAgainAloneUntilRefusedForGood() {
        // Nothing is granted yet, so all four permissions are requested together.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertArrayEquals(PERMISSIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(PERMISSIONS[0], PERMISSIONS[1], PERMISSIONS[2]);
        // Rationale true for the camera means it was refused but may be asked again, so only the
        // camera is requested anew.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        int g = PackageManager.PERMISSION_GRANTED;
        splash.onRequestPermissionsResult(Constant.PERMISS_NEED, PERMISSIONS, new int[]{g, g, g, PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);

        // refused for good: not asked again, the start goes on (no network, no pages: the dialog)
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        splash.onRequestPermissionsResult(Constant.PERMISS_NEED, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // The same request object shows that no new request was made after the final refusal.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
        assertEquals(app.getString(R.string.no_local_html_page), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
    }
}
