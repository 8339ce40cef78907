package com.norvaro.crm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Checks that the GPS provider is on. When it is off it opens the location settings (request
 * code 1001, which the callers' onActivityResult handles) and reports false.
 */
public class GpsUtils {

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }

    private final Activity activity;

    public GpsUtils(Activity activity) {
        this.activity = activity;
    }

    public void turnGPSOn(onGpsListener onGpsListener) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (onGpsListener != null) {
                onGpsListener.gpsStatus(true);
            }
            return;
        }
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1001);
        } catch (Exception e) {
            Log.e("GpsUtils", e.toString());
        }
        if (onGpsListener != null) {
            onGpsListener.gpsStatus(false);
        }
    }
}
