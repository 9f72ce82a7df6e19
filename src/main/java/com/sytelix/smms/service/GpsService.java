/*
 * Keeps the latest GPS fix in shared preferences under Constant.LOCATION, as a JSON string holding
 * latitude and longitude, so other code can read it without binding. On each start it checks
 * fine-location permission and GPS state. If either check fails, it stores the matching error code
 * instead; otherwise it registers the listener for updates. onDestroy unregisters the listener.
 * The same key can therefore hold either a JSON object string or a numeric error code string, and
 * readers must tell the two apart.
 */
package com.sytelix.smms.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.utils.DeviceUtil;
import com.sytelix.smms.utils.LogUtil;
import com.sytelix.smms.utils.SharePreferenceUtil;

import org.json.JSONObject;

/**
 * 定位Service：把GPS定位结果存入location，供HTML读取
 */
public class GpsService extends Service {
    private LocationManager mLocationManager;

    /**
     * Callbacks run on the looper of the registering thread, which here is the service's main
     * thread. Each fix overwrites the stored value.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                JSONObject json = new JSONObject();
                json.put(Constant.JS_LATITUDE, location.getLatitude());
                json.put(Constant.JS_LONGITUDE, location.getLongitude());
                SharePreferenceUtil.put(GpsService.this, Constant.LOCATION, json.toString());
            } catch (Exception e) {
                // JSONObject.put throws for NaN or infinite numbers. Any failure is only logged,
                // and the previously stored value stays.
                LogUtil.e("onLocationChanged", e);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: returning null means binding yields no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            SharePreferenceUtil.put(this, Constant.LOCATION, String.valueOf(Constant.JS_MSG_ERROR_LOCATION_PERMISSION_NOT_CONFIRM));
        } else if (!DeviceUtil.isGPSOpen(this)) {
            SharePreferenceUtil.put(this, Constant.LOCATION, String.valueOf(Constant.JS_MSG_ERROR_GPS_NOT_OPEN));
        } else {
            // A minimum time of 0 and a minimum distance of 0 ask for every fix the GPS provider
            // produces.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
        }
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mLocationManager is null when onStartCommand never ran.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }
}
