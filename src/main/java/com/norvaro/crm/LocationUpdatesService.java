/*
 * Keeps GPS and network location updates running in a bound service that also starts itself, so
 * tracking survives Home_Activity unbinding. A client gets the instance through LocalBinder, calls
 * requestLocationUpdates to begin and removeLocationUpdates to end, and both keep the ISGPS
 * session flag in step. Each fix from mLocationListener reaches onNewLocation, which broadcasts it
 * in-process and hands it to UpdateGPSAsyncTask to be stored, queued and posted.
 */
package com.norvaro.crm;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.URLString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Location tracking between check-in and check-out, bound by Home_Activity. While tracking, the
 * session flag ISGPS is "1". Each fix is broadcast locally, stored with LocationData (last fix and
 * the queue of unsent fixes) and the queue is sent as storeContinueUpdateGPS.
 */
public class LocationUpdatesService extends Service {

    /**
     * Action and extra key of the local broadcast sent in onNewLocation; a receiver has to
     * register for exactly these strings to get the Location.
     */
    private static final String ACTION_BROADCAST = "com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast";
    private static final String EXTRA_LOCATION = "com.google.android.gms.location.sample.locationupdatesforegroundservice.location";
    /**
     * 10 s minimum time between updates per provider; the distance passed with it is 0, so only
     * time limits how often fixes arrive.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    private final IBinder mBinder = new LocalBinder();
    private LocationManager mLocationManager;

    /**
     * Works only for clients in the same process: getService hands back this very instance, so the
     * client calls its methods directly.
     */
    public class LocalBinder extends Binder {
        LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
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
        return mBinder;
    }

    /**
     * START_NOT_STICKY means a service killed by the system is not recreated, so tracking resumes
     * only when a client binds and calls requestLocationUpdates again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener so the LocationManager stops calling into a destroyed service;
        // mLocationManager is null when tracking was never requested.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        super.onDestroy();
    }

    /**
     * Starts tracking. The service starts itself so it keeps running after Home unbinds.
     */
    public void requestLocationUpdates() {
        try {
            // Throwing routes a missing permission into the catch below, which resets ISGPS to "0"
            // and stops the service.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("ACCESS_FINE_LOCATION not granted");
            }
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
            List<String> providers = mLocationManager.getAllProviders();
            // Registers with each of the two providers the device has, enabled or not; both share
            // mLocationListener, so fixes from either end up in onNewLocation.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers != null && providers.contains(provider)) {
                    mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_IN_MILLISECONDS, 0,
                            mLocationListener, Looper.getMainLooper());
                }
            }
            // Set once the loop finishes without throwing, even when neither provider exists on
            // the device.
            MySession.setISGPS(getApplicationContext(), "1");
        } catch (Exception e) {
            Log.e("LocationUpdates", e.toString());
            MySession.setISGPS(getApplicationContext(), "0");
            stopSelf();
        }
    }

    public void removeLocationUpdates() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        MySession.setISGPS(getApplicationContext(), "0");
        stopSelf();
    }

    private void onNewLocation(Location location) {
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent(ACTION_BROADCAST).putExtra(EXTRA_LOCATION, location));
        // Storing and posting run off the main thread, because onLocationChanged is delivered on
        // the main looper.
        MyAsync.callAsync(new UpdateGPSAsyncTask(getApplicationContext(), location));
    }

    /**
     * Stores the fix, then sends the queued fixes oldest first. Sent fixes leave the queue; the
     * first failure keeps it from there on for the next fix.
     */
    private static class UpdateGPSAsyncTask extends AsyncTask<Void, Void, Void> {

        final Context ctx;
        final Location location;

        UpdateGPSAsyncTask(Context ctx, Location location) {
            this.ctx = ctx;
            this.location = location;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Locking on the class makes tasks for fixes that arrive close together take turns, so
            // two of them never read, post and rewrite the stored queue at once.
            synchronized (UpdateGPSAsyncTask.class) {
                try {
                    LocationData.addLastLocation(ctx, location);
                    LocationData.addLocationArray(ctx, location);

                    ArrayList<HashMap<String, String>> queue = LocationData.getLocationArray(ctx);
                    // sent ends as the count of leading queued fixes the server accepted.
                    int sent = 0;
                    for (; sent < queue.size(); sent++) {
                        HashMap<String, String> fix = queue.get(sent);
                        // The queued "UID" is a timestamp; the user id goes in its place.
                        List<String> mList = new ArrayList<>();
                        mList.add(OB.SetData("UID", MySession.getUID(ctx)));
                        mList.add(OB.SetData("Latitude", fix.get(LocationData.key_Latitude)));
                        mList.add(OB.SetData("Longitude", fix.get(LocationData.key_Longitude)));
                        mList.add(OB.SetData("Accuracy", fix.get(LocationData.key_Accuracy)));
                        mList.add(OB.SetData("AreaName", fix.get(LocationData.key_AreaName)));
                        mList.add(OB.SetData("GPSDate", fix.get(LocationData.key_GPSDate)));
                        mList.add(OB.SetData("BatteryPer", fix.get(LocationData.key_BatteryPer)));
                        mList.add(OB.SetData("MobileDevice", GetDetails.getAllDetails()));
                        mList.add(OB.SetData("IMEI", GetDetails.getAndroidId(ctx)));
                        String sResult = GetDataFromUrl.postData(ctx, "EN", mList.toString(), URLString.strContinueUpdateGPS);
                        Log.e("ContinueUpdateGPS", "-" + sResult);
                        // Only a reply containing "saved", in any letter case, counts as accepted;
                        // anything else stops the loop so the unsent fixes keep their order.
                        if (!sResult.toLowerCase().contains("saved")) {
                            break;
                        }
                    }
                    // E.g. a queue of 3 where the first two replies say saved and the third does
                    // not gives sent = 2, and only the third fix is written back. sent = 0 leaves
                    // the queue untouched; sent = 3 clears it.
                    if (sent >= queue.size()) {
                        LocationData.clearLocationArray(ctx);
                    } else if (sent > 0) {
                        ctx.getSharedPreferences(LocationData.PREFERENCES_Location, Context.MODE_PRIVATE).edit()
                                .putString(LocationData.Share_LocationArray,
                                        LocationData.arrayList_to_json_string(new ArrayList<>(queue.subList(sent, queue.size()))))
                                .apply();
                    }
                } catch (Exception e) {
                    // An exception inside the loop skips the trimming above, so the stored queue
                    // stays as it was before this round.
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
