package com.norvaro.crm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

/**
 * Location fixes for a screen, from Android's LocationManager (GPS and network providers). Each
 * fix is stored with LocationData.addLastLocation, then passed to onLocationListener.
 * It is built in field initialisers, so the constructor only keeps its arguments.
 */
public class LocationGPS {

    public interface onLocationListener {
        void onChangeLocation(Location location);
    }

    private static final long MIN_TIME_MS = 5000;
    private static final int REQUEST_PERMISSIONS = 1002;

    private final Activity activity;
    // Callers clear it (locationGPS.onLocationListener = null) when they stop.
    onLocationListener onLocationListener;

    private LocationManager locationManager;
    private boolean isStarted = false;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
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

    public LocationGPS(Activity activity, onLocationListener onLocationListener) {
        this.activity = activity;
        this.onLocationListener = onLocationListener;
    }

    /**
     * Starts updates from the enabled GPS and network providers and reports the newest last known
     * fix at once. Without location permission it asks for it and starts nothing.
     */
    public void startLocation() {
        if (isStarted) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS);
            return;
        }
        try {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            Location last = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, listener, Looper.getMainLooper());
                isStarted = true;
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last != null) {
                onFix(last);
            }
        } catch (Exception e) {
            Log.e("LocationGPS", e.toString());
        }
    }

    /**
     * Safe to call when never started.
     */
    public void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        isStarted = false;
    }

    private void onFix(Location location) {
        LocationData.addLastLocation(activity.getApplicationContext(), location);
        if (onLocationListener != null) {
            onLocationListener.onChangeLocation(location);
        }
    }
}
