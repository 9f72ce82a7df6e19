/*
 * Tests the GPS flow that the page starts through the device bridge. openGps sets the permission
 * and provider state, opens the login page and calls openGPSService. With permission and an
 * enabled provider a GpsService is started whose fixes the page reads through getCurrentLocation;
 * with the provider off the location settings screen is started for a result first; without
 * permission the activity requests it. Each test then checks the JSON answer, including the error
 * codes 1005 and 1003.
 */
package com.sytelix.smms.service;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.sytelix.smms.Pages;
import com.sytelix.smms.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class GpsServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared shadow of the location manager: openGps sets the GPS provider's state on it, and
     * locationAfterFix feeds fixes through it.
     */
    private final ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    /**
     * Permission and provider state are set before the call, because the flow that openGPSService
     * picks depends on them.
     */
    private MainActivity openGps(boolean permission, boolean gpsOn) throws Exception {
        if (permission) {
            shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        }
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        MainActivity activity = Pages.openLogin();
        Pages.call(activity.getWebView(), "device", "openGPSService", "{}");
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static <T> T next(Supplier<T> next) {
        Object[] found = new Object[1];
        assertTrue(Pages.waitFor(() -> (found[0] = next.get()) != null));
        return (T) found[0];
    }

    /** Runs the started GpsService as the system would. */
    private ServiceController<GpsService> startedService() {
        Intent intent = next(shadowOf(app)::getNextStartedService);
        assertEquals(GpsService.class.getName(), intent.getComponent().getClassName());
        // Flags 0 and start id 1 for the first start.
        return Robolectric.buildService(GpsService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Simulates a GPS fix and drains the main looper, so the fix has been delivered before the
     * page asks for the location.
     */
    private String locationAfterFix(MainActivity activity, double latitude, double longitude) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        gps.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        return location(activity);
    }

    private static String location(MainActivity activity) {
        return Pages.result(activity.getWebView(), "device", "getCurrentLocation", "{}");
    }

    @Test
    public void fixIsAnsweredUntilServiceIsClosed() throws Exception {
        MainActivity activity = openGps(true, true);
        ServiceController<GpsService> service = startedService();
        // The location is a JSON object sent as an escaped string inside result.
        String answer = "{\"state\":1,\"msg\":0,\"result\":\"{\\\"latitude\\\":31.5,\\\"longitude\\\":121.25}\"}";
        assertEquals(answer, locationAfterFix(activity, 31.5, 121.25));

        Pages.call(activity.getWebView(), "device", "closeGPSService", "{}");
        // closeGPSService must stop GpsService; the test then destroys it as the system would.
        assertEquals(GpsService.class.getName(), next(shadowOf(app)::getNextStoppedService).getComponent().getClassName());
        service.destroy();
        // After the service is closed a new fix at 10,20 is not taken: the page still gets the
        // last fix, 31.5,121.25.
        assertEquals(answer, locationAfterFix(activity, 10, 20));
    }

    @Test
    public void gpsOffOpensSettingsThenAnswers1005() throws Exception {
        MainActivity activity = openGps(true, false);
        ShadowActivity.IntentForResult settings = next(shadowOf(activity)::getNextStartedActivityForResult);
        // Joins action and request code so that one assertion checks both; the settings request
        // uses code 3001.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS + 3001, settings.intent.getAction() + settings.requestCode);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // Even after the settings screen is cancelled, the service is started.
        startedService();
        // With GPS still off there is no fix, and the page gets error 1005 both as msg and as
        // result.
        assertEquals("{\"state\":0,\"msg\":1005,\"result\":\"1005\"}", location(activity));
    }

    @Test
    public void refusedPermissionAnswers1003() throws Exception {
        MainActivity activity = openGps(false, true);
        ShadowActivity.PermissionsRequest request = next(shadowOf(activity)::getLastRequestedPermission);
        // The permission request must ask for ACCESS_FINE_LOCATION with request code 2000.
        assertEquals(ACCESS_FINE_LOCATION + 2000, request.requestedPermissions[0] + request.requestCode);
        // Denial is fed back under that request code; the page then gets error 1003.
        activity.onRequestPermissionsResult(2000, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("{\"state\":0,\"msg\":1003,\"result\":\"1003\"}", location(activity));
    }
}
