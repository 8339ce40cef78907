/*
 * Records device locations in the private preferences file "Location" as JSON strings under two
 * keys. One key holds a growing list of records; the other holds only the latest record. A record
 * is a string map of a millisecond UID, latitude, longitude, accuracy, a geocoded address, the
 * date-time text and the battery level. Writers build a record, serialize it with
 * arrayList_to_json_string and apply it. Readers parse the string back, treating a missing, empty
 * or "null" value as no data. getL and getD read one field of the latest record, with "" and 0.0
 * as their defaults.
 */
package com.norvaro.crm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;

import com.norvaro.utils.ConvertDate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationData {
    /**
     * Name of the preference file, and the two keys under which the JSON strings are stored.
     */
    public static final String PREFERENCES_Location = "Location";
    public static final String Share_LocationArray = "LocationArray";
    public static final String Share_LastLocation = "LastLocation";

    /**
     * Field names inside each stored record; the add methods write them, and getL and getD read
     * them back.
     */
    public static final String key_UID = "UID";
    public static final String key_Latitude = "Latitude";
    public static final String key_Longitude = "Longitude";
    public static final String key_Accuracy = "Accuracy";
    public static final String key_AreaName = "AreaName";
    public static final String key_GPSDate = "GPSDate";
    public static final String key_BatteryPer = "BatteryPer";

    /**
     * Used by every method and reset to the same preference file on each call, so it carries
     * nothing from one call to the next.
     */
    public static SharedPreferences sharedpreferences_Location;

    /**
     * Reads the whole stored list, appends one record and writes the list back, so the stored
     * string grows by one record per call until clearLocationArray empties it. UID is the save
     * time in milliseconds, not the fix time. getAddress runs the geocoder on the calling thread,
     * so this call can wait on it. apply updates the in-memory preferences at once, so a read
     * right after sees the new record.
     */
    public static void addLocationArray(Context mContext, Location mLocation) {
        ArrayList<HashMap<String, String>> mData = getLocationArray(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put(key_UID, new Date().getTime() + "");
        map.put(key_Latitude, mLocation.getLatitude() + "");
        map.put(key_Longitude, mLocation.getLongitude() + "");
        map.put(key_Accuracy, mLocation.getAccuracy() + "");
        // Every '#' is stripped from the geocoded address before it is stored.
        map.put(key_AreaName, getAddress(mContext, mLocation.getLatitude(), mLocation.getLongitude()).replaceAll("#", "") + "");
        map.put(key_GPSDate, ConvertDate.getCurrendDateTime3());
        map.put(key_BatteryPer, getBatteryPercentage(mContext) + "");
        mData.add(map);

        String sJson = arrayList_to_json_string(mData);
        sharedpreferences_Location = mContext.getSharedPreferences(PREFERENCES_Location, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Location.edit();
        editor.putString(Share_LocationArray, sJson);
        editor.apply();

    }

    /**
     * Builds the same record as addLocationArray but stores it alone. It is wrapped in a
     * one-element list, so the same serializer and the same array parser in getLastLocation serve
     * both keys. Each call replaces the previous last location.
     */
    public static void addLastLocation(Context mContext, Location mLocation) {
        ArrayList<HashMap<String, String>> mData = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put(key_UID, new Date().getTime() + "");
        map.put(key_Latitude, mLocation.getLatitude() + "");
        map.put(key_Longitude, mLocation.getLongitude() + "");
        map.put(key_Accuracy, mLocation.getAccuracy() + "");
        map.put(key_AreaName, getAddress(mContext, mLocation.getLatitude(), mLocation.getLongitude()).replaceAll("#", "") + "");
        map.put(key_GPSDate, ConvertDate.getCurrendDateTime3());
        map.put(key_BatteryPer, getBatteryPercentage(mContext) + "");
        mData.add(map);

        String sJson = arrayList_to_json_string(mData);
        sharedpreferences_Location = mContext.getSharedPreferences(PREFERENCES_Location, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Location.edit();
        editor.putString(Share_LastLocation, sJson);
        editor.apply();

    }

    /**
     * Writes "" instead of removing the key. Readers treat "" as no data, so getLastLocation then
     * returns an empty map.
     */
    public static void clearLastLocation(Context mContext) {
        sharedpreferences_Location = mContext.getSharedPreferences(PREFERENCES_Location, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Location.edit();
        editor.putString(Share_LastLocation, "");
        editor.apply();
    }

    /**
     * Same approach for the list: getLocationArray returns an empty list afterwards.
     */
    public static void clearLocationArray(Context mContext) {
        sharedpreferences_Location = mContext.getSharedPreferences(PREFERENCES_Location, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Location.edit();
        editor.putString(Share_LocationArray, "");
        editor.apply();
    }

    /**
     * Turns each map into a JSON object and the list into a JSON array, in list order. A null
     * value passed to JSONObject.put removes that key, so such a field comes back absent. Example:
     * one record with Latitude "18.5" and Longitude "73.8" becomes
     * [{"Latitude":"18.5","Longitude":"73.8"}], with key order following the map's iteration.
     */
    public static String arrayList_to_json_string(ArrayList<HashMap<String, String>> arrayList) {
        JSONArray jsonArray = new JSONArray();

        for (Map<String, String> m : arrayList) {
            JSONObject jb = new JSONObject();
            for (Map.Entry<String, String> mapEntry : m.entrySet()) {
                String key = mapEntry.getKey();
                String value = mapEntry.getValue();
                try {
                    jb.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            jsonArray.put(jb);
        }

        return jsonArray.toString();
    }

    /**
     * Returns the first record of the stored array. It returns an empty map, never null, when
     * nothing is stored, the value is "" or "null", or the array is empty.
     */
    public static HashMap<String, String> getLastLocation(Context mContext) {


        sharedpreferences_Location = mContext.getSharedPreferences(PREFERENCES_Location, Context.MODE_PRIVATE);
        String data = "";
        if (sharedpreferences_Location.contains(Share_LastLocation)) {
            data = sharedpreferences_Location.getString(Share_LastLocation, "");
        }


        ArrayList<HashMap<String, String>> mArray = new ArrayList<HashMap<String, String>>();

        if (!data.equals("") && !data.equals("null")) {

            try {
                JSONArray mainArray = new JSONArray(data);

                // A JSONException ends parsing quietly; records read before the bad element are
                // kept and the rest are dropped.
                for (int i = 0; i < mainArray.length(); i++) {
                    JSONObject mainObj = mainArray.getJSONObject(i);
                    Iterator<String> iter = mainObj.keys();
                    HashMap<String, String> map1 = new HashMap<String, String>();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Every value was written as a string by arrayList_to_json_string, which
                        // is why this cast holds for data this class stored.
                        map1.put(key, (String) mainObj.get(key));
                    }

                    mArray.add(map1);
                }
            } catch (JSONException e) {
            }
        }
        HashMap<String, String> map = new HashMap<String, String>();
        if (mArray.size() > 0) {
            map = mArray.get(0);
        }
        return map;
    }

    /**
     * Example: a stored Latitude "18.5204" is returned as is. A missing key gives null, which + ""
     * turns into "null" and then into "".
     */
    public static String getL(Context mContext, String key) {
        HashMap<String, String> map = getLastLocation(mContext);

        String value = "";
        try {
            value = map.get(key) + "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (value.toLowerCase().equals("null")) {
            value = "";
        }

        return value;
    }

    /**
     * Example: "18.5204" gives 18.5204. A missing key ends as "", which parseDouble rejects, so
     * the result is 0.0. Any non-numeric value also gives 0.0, so 0.0 cannot be told apart from no
     * data. The returned Double is never null.
     */
    public static Double getD(Context mContext, String key) {
        HashMap<String, String> map = getLastLocation(mContext);

        String value = "";
        try {
            value = map.get(key) + "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (value.toLowerCase().equals("null")) {
            value = "";
        }
        double result = 0.0;
        try {
            result = Double.parseDouble(value);
        } catch (NumberFormatException nfe) {

        }

        return result;
    }

    /**
     * Parses the stored list the same way getLastLocation does but returns every record in stored
     * order. It returns an empty list when nothing is stored. addLocationArray appends to this
     * result before writing it back.
     */
    public static ArrayList<HashMap<String, String>> getLocationArray(Context mContext) {

        sharedpreferences_Location = mContext.getSharedPreferences(PREFERENCES_Location, Context.MODE_PRIVATE);
        String data = "";
        if (sharedpreferences_Location.contains(Share_LocationArray)) {
            data = sharedpreferences_Location.getString(Share_LocationArray, "");
        }


        ArrayList<HashMap<String, String>> mArray = new ArrayList<HashMap<String, String>>();

        if (!data.equals("") && !data.equals("null")) {

            try {
                JSONArray mainArray = new JSONArray(data);

                // If the whole string fails to parse, the list stays empty. A bad element stops
                // parsing at that point and keeps the records read before it.
                for (int i = 0; i < mainArray.length(); i++) {
                    JSONObject mainObj = mainArray.getJSONObject(i);
                    Iterator<String> iter = mainObj.keys();
                    HashMap<String, String> map1 = new HashMap<String, String>();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        map1.put(key, (String) mainObj.get(key));
                    }

                    mArray.add(map1);
                }
            } catch (JSONException e) {
            }
        }

        return mArray;
    }

    /**
     * Builds one comma-separated address text from the first geocoder match at the given point. It
     * returns "" when the geocoder finds nothing, or when it throws IOException, as it can when
     * the service is unreachable.
     */
    public static String getAddress(Context context, double latitude, double longitude) {
        String addressText = "";
        List<Address> address = null;
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            address = geocoder.getFromLocation(latitude, longitude, 1);

            if (null != address && !address.isEmpty()) {

                for (int i = 0; i < address.get(0).getMaxAddressLineIndex(); i++) {
                    addressText = address.get(0).getAddressLine(i) + "";
                }

                if (addressText.equals("") || addressText.toLowerCase().equals("null")) {
                    addressText = "";
                }

                try {
                    String addressLine = address.get(0).getAddressLine(0) + "";
                    try {

                        if (addressLine.equals("") || addressLine.toLowerCase().equals("null") || addressText.contains(addressLine)) {
                        } else {
                            if (addressText.equals("")) {
                                addressText = addressLine;

                            } else {
                                addressText = addressText + ", " + addressLine;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String addressLine = address.get(0).getAddressLine(1) + "";
                    try {

                        if (addressLine.equals("") || addressLine.toLowerCase().equals("null") || addressText.contains(addressLine)) {
                        } else {
                            if (addressText.equals("")) {
                                addressText = addressLine;

                            } else {
                                addressText = addressText + ", " + addressLine;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String addressLine = address.get(0).getAddressLine(2) + "";
                    try {

                        if (addressLine.equals("") || addressLine.toLowerCase().equals("null") || addressText.contains(addressLine)) {
                        } else {
                            if (addressText.equals("")) {
                                addressText = addressLine;

                            } else {
                                addressText = addressText + ", " + addressLine;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String sLocality = address.get(0).getLocality() + "";
                // The check is a plain substring test, so a part is also skipped when it only
                // appears inside a longer word already in the text.
                if (sLocality.equals("") || sLocality.toLowerCase().equals("null") || addressText.contains(sLocality)) {
                } else {
                    if (addressText.equals("")) {
                        addressText = sLocality;

                    } else {
                        addressText = addressText + ", " + sLocality;
                    }
                }
                String sAdminArea = address.get(0).getAdminArea() + "";
                if (sAdminArea.equals("") || sAdminArea.toLowerCase().equals("null") || addressText.contains(sAdminArea)) {
                } else {
                    if (addressText.equals("")) {
                        addressText = sAdminArea;

                    } else {
                        addressText = addressText + ", " + sAdminArea;
                    }
                }
                String sCountry = address.get(0).getCountryName() + "";
                if (sCountry.equals("") || sCountry.toLowerCase().equals("null") || addressText.contains(sCountry)) {
                } else {
                    if (addressText.equals("")) {
                        addressText = sCountry;

                    } else {
                        addressText = addressText + ", " + sCountry;
                    }
                }
                String sPostalCode = address.get(0).getPostalCode() + "";
                if (sPostalCode.equals("") || sPostalCode.toLowerCase().equals("null") || addressText.contains(sPostalCode)) {
                } else {
                    if (addressText.equals("")) {
                        addressText = sPostalCode;

                    } else {
                        addressText = addressText + ", " + sPostalCode;
                    }
                }

                // Falls back to the feature name only when every part above was empty; no feature
                // name leaves "".
                if (addressText.equals("") || addressText.toLowerCase().equals("null")) {
                    addressText = address.get(0).getFeatureName() == null ? "" : address.get(0).getFeatureName();
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return addressText;
    }


    /**
     * Returns the charge level as a whole percentage. From API 21 on, it is read directly from
     * BatteryManager's capacity property.
     */
    public static int getBatteryPercentage(Context mContext) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            BatteryManager bm = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);

            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        } else {

            // older devices: read the sticky battery broadcast
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            // A null receiver registers nothing; the call just returns the last sticky battery
            // broadcast.
            Intent batteryStatus = mContext.registerReceiver(null, iFilter);

            int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;

            int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

            // Example: level 45 on scale 100 gives 0.45, returned as 45. Level 2 on scale 3 gives
            // 0.666…, which the cast truncates to 66.
            double batteryPct = level / (double) scale;

            return (int) (batteryPct * 100);

        }
    }

}
