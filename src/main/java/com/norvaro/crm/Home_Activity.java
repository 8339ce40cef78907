/*
 * Runs the CRM home screen: it shows today's task, tour and activity counts, the company logo and
 * name, tiles that open other screens, and a card that checks the user in or out by starting or
 * stopping location updates in the bound LocationUpdatesService and posting the event to the
 * server. On creation, DataAsyncTask loads the counts, logging in again once if authorization is
 * denied, then fetches ten lookup lists and stores each in MySession for other screens. The ISGPS
 * session value sets the card's CheckIn or CheckOut label through a preference listener that is
 * registered in onStart and removed in onStop. isCounter is set when the user leaves for an add
 * screen, and onStart then reloads the counts once. The service is bound in onStart and unbound in
 * onStop, and the broadcast receiver is registered in onResume and removed in onPause.
 */
package com.norvaro.crm;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvaro.utils.ConverPIXtoDPI;
import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.ToastMsg;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the preference listener so the check-in label follows the ISGPS session value while
 * the activity is between onStart and onStop.
 */
public class Home_Activity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected static final String TAG = "LocationOnOff";

    RelativeLayout layTop, layTour, layActivity, layTask;

    LinearLayout laySCHEDULE, layLEADS, layORDER, layExpanse;

    /**
     * Check-in/check-out card, hidden at first and shown only when the login result requires
     * attendance; txtCheckIn holds its CheckIn or CheckOut label.
     */
    CardView layCheckIn;
    TextView txtCheckIn;

    TextView txtTaskCount, txtTourCount, txtActivityCount;
    TextView txtCompanyName;

    /**
     * Field names searched for in raw server responses: DataAsyncTask caches a response only if
     * its text contains the matching key, for example a purpose list must contain "PurposeId".
     * They are public and static, so they can be read without an instance.
     */
    public static String key_UID = "UID", key_PurposeId = "PurposeId", key_PurposeName = "PurposeName", key_city = "city",
            key_cityid = "cityid", key_stateid = "stateid", key_state_name = "state_name", key_LeadSourceId = "LeadSourceId",
            key_LeadSourceName = "LeadSourceName", key_AreaId = "AreaId", key_AreaName = "AreaName", key_AreaWithCity = "AreaWithCity",
            key_AccountId = "AccountId", key_AccountName = "AccountName", key_FirstName = "FirstName",
            key_StatusId = "StatusId", key_StatusName = "StatusName", key_LeadStatusId = "LeadStatusId", key_LeadStatus = "LeadStatus";

    /**
     * Current background task instances. callCounterAsync and callDataAsync cancel the old
     * instance and create a new one, because an AsyncTask instance can be executed only once.
     */
    CounterTask counterTask;
    DataAsyncTask dataAsyncTask;

    ImageView imgCompanyLogo;

    /**
     * Last counts parsed by setCounter, kept as strings. An empty value or the text "null" is
     * shown as "00".
     */
    String sTourCount = "", sTaskCount = "", sActivityCount = "";
    /**
     * Set by the task, tour and activity tiles before they open an add screen. onStart clears it
     * and reloads the counts once, so returning from those screens refreshes the numbers and other
     * returns do not.
     */
    boolean isCounter = false;
    /**
     * Direction of the next attendance post. SubmitAsyncTask reads it in the background to send
     * IsCheckIn, so it is set before each task starts.
     */
    boolean isCheckIn = false;

    // A reference to the service used to get location updates.
    private LocationUpdatesService mService = null;

    // Tracks the bound state of the service.
    private boolean mBound = false;

    // Monitors the state of the connection to the service.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // Takes the service from the local binder. mService stays null until this runs, and the
        // check-in handler and the permission result both call methods on mService.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        // Called when the connection to the service is lost. It clears mBound, so onStop does not
        // unbind again.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
        }
    };


    /**
     * Whether GPS is on. It is set by the GpsUtils callback in checkGPS or by onActivityResult,
     * and getLocation starts reading only when it is true.
     */
    boolean isGPS = false;
    /**
     * Location reader started by getLocation and stopped in onStop. Its listener leaves each
     * location it receives unused.
     */
    LocationGPS locationGPS = new LocationGPS(this, new LocationGPS.onLocationListener() {
        @Override
        public void onChangeLocation(Location location) {

        }
    });

    /**
     * Finds the views, wires the navigation tiles and the check-in card, shows the card if the
     * login result requires attendance, then starts the data load, the GPS checks and the logo
     * load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home__activity);
        // Sets up the navigation drawer on the root view. onBackPressed later asks DrawerAction
        // whether the back key may close the activity.
        DrawerAction.Config(getWindow().getDecorView(), this);

        layTop = findViewById(R.id.layTop);
        layTask = findViewById(R.id.layTask);
        layTour = findViewById(R.id.layTour);
        layActivity = findViewById(R.id.layActivity);
        laySCHEDULE = findViewById(R.id.laySCHEDULE);
        layCheckIn = findViewById(R.id.layCheckIn);
        txtCheckIn = findViewById(R.id.txtCheckIn);
        layLEADS = findViewById(R.id.layLEADS);
        layORDER = findViewById(R.id.layORDER);
        txtTaskCount = findViewById(R.id.txtTaskCount);
        txtTourCount = findViewById(R.id.txtTourCount);
        txtActivityCount = findViewById(R.id.txtActivityCount);
        layExpanse = findViewById(R.id.layExpanse);

        imgCompanyLogo = findViewById(R.id.imgCompanyLogo);
        txtCompanyName = findViewById(R.id.txtCompanyName);
        layCheckIn.setVisibility(View.GONE);

        // Header height is half the screen width plus 20. For a width of 1080 the height is 540 +
        // 20 = 560.
        layTop.getLayoutParams().height = (ConverPIXtoDPI.getScreenWidth(Home_Activity.this) / 2) + 20;

        // The task, tour and activity tiles set isCounter before leaving, so their counts reload
        // in onStart. The schedule, leads, order and expense tiles do not set it.
        layTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCounter = true;

                MyIntent.Goto(Home_Activity.this, Add_Task.class);
            }
        });
        laySCHEDULE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Home_Activity.this, Schedule_Activity.class);
            }
        });
        layTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCounter = true;

                MyIntent.Goto(Home_Activity.this, Add_Tour.class);
            }
        });
        layActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCounter = true;

                MyIntent.Goto(Home_Activity.this, Add_Activity.class);
            }
        });

        layLEADS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Home_Activity.this, Leads_List.class);
            }
        });

        layORDER.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Home_Activity.this, Order_Page.class);
            }
        });

        layExpanse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Home_Activity.this, Expanse_Activity.class);
            }
        });


        // Toggles attendance. When the ISGPS session flag is on, it stops updates and posts a
        // check-out. Otherwise it checks permission, then starts updates and posts a check-in.
        // When isLocationEnabled returns false nothing is posted, and that call may itself prompt
        // the user to turn GPS on.
        layCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLocationEnabled(getApplicationContext())) {

                    if (MySession.getISGPS(getApplicationContext())) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Stop Location Tracking", 2);

                        // isCheckIn is set before SubmitAsyncTask starts because its
                        // doInBackground reads the field to fill IsCheckIn.
                        mService.removeLocationUpdates();
                        isCheckIn = false;
                        new SubmitAsyncTask().execute();
                    } else {

                        if (!checkPermissions()) {
                            // With permission missing, this click starts no updates and posts
                            // nothing. A later grant in onRequestPermissionsResult starts updates
                            // but does not post a check-in.
                            requestPermissions();
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Start Location Tracking", 2);
                            mService.requestLocationUpdates();
                            isCheckIn = true;
                            new SubmitAsyncTask().execute();
                        }
                    }
                }

            }
        });

        // The receiver is created here because onResume registers it, and onResume runs after
        // onCreate.
        myReceiver = new MyReceiver();
        // Opens the session preferences here because onStart registers the change listener on this
        // object and relies on it being set.
        MySession.sharedpreferences_Session = getSharedPreferences("Session", Context.MODE_PRIVATE);

        // When tracking is recorded as on from earlier use, permission is requested again if it is
        // no longer granted.
        if (MySession.getISGPS(getApplicationContext())) {
            if (!checkPermissions()) {
                requestPermissions();
            }
        }

        // Converts the AttendanceCheckInOutReq value to a string, so a null becomes "null". The
        // card shows when the text contains "true" in any letter case or any "1": "True" or "1"
        // shows it, and "false" or "0" hides it.
        String sLoginResult = MySession.getLoginResultKey(getApplicationContext(), "AttendanceCheckInOutReq") + "";

        if (sLoginResult.toLowerCase().contains("true") || sLoginResult.contains("1")) {
            layCheckIn.setVisibility(View.VISIBLE);
        } else {
            layCheckIn.setVisibility(View.GONE);
        }

        Log.e("LoginResult", "LoginResult-" + MySession.getLoginResult(getApplicationContext()));

        // Creates unstarted instances so that callCounterAsync, callDataAsync and onDestroy can
        // call isCancelled without a null check.
        counterTask = new CounterTask();
        dataAsyncTask = new DataAsyncTask();

        callDataAsync();


        // The return value is ignored. The call is made because, when a GPS provider exists but is
        // off, it prompts through enableLoc.
        isLocationEnabled(getApplicationContext());
        checkGPS();
        setLogo();

    }

    /**
     * Shows the company name and loads the logo from the data center's files folder for the user's
     * access code. map_pin is used both while loading and when the load fails.
     */
    public void setLogo() {

        String sName = MySession.getReportSetupResultKey(getApplicationContext(), "CompanyName");
        String sImage = MySession.getReportSetupResultKey(getApplicationContext(), "ImagePath");

        String sdataCenter = MySession.getDataCenter(getApplicationContext()) + "/files/" + MySession.getAccessCode(getApplicationContext());

        if (!sdataCenter.contains("https")) {
            sdataCenter = "https://" + sdataCenter;
        }

        String sPath = sdataCenter + sImage;

        Picasso.get().
                load(sPath).
                error(R.drawable.map_pin).
                placeholder(R.drawable.map_pin)
                .into(imgCompanyLogo);

        txtCompanyName.setText(sName);

        Log.e("sName", "MyComp-" + sName);
        Log.e("sImage", "MyComp-" + sImage);

    }

    /**
     * Asks GpsUtils to turn GPS on. Its callback records the result in isGPS and calls
     * getLocation, which reads only when GPS is enabled.
     */
    public void checkGPS() {
        new GpsUtils(this).turnGPSOn(new GpsUtils.onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnable) {
                isGPS = isGPSEnable;
                getLocation();
            }
        });
    }

    /**
     * Starts the location reader only while isGPS is true. Otherwise the call does nothing.
     */
    public void getLocation() {

        if (isGPS) {
            locationGPS.startLocation();
        }
    }


    // The back key first closes an open drawer.
    @Override
    public void onBackPressed() {
        // The default back action runs only when DrawerAction.isBack returns true.
        if (DrawerAction.isBack())
            super.onBackPressed();
    }

    /**
     * Acts only on RESULT_OK with request code 1001. Every other result goes to the superclass
     * handling alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // GPS was switched on from the settings dialog
        if (resultCode == RESULT_OK && requestCode == 1001) {
            isGPS = true; // flag maintain before get location
            getLocation();
        }
    }

    /**
     * Parses the counter JSON, takes the first row's TourCount, TaskCount and ActivityCount, and
     * shows them. It is called from CounterTask.onPostExecute on the main thread and from
     * DataAsyncTask.doInBackground on a worker thread, so the view updates go through
     * runOnUiThread.
     */
    public void setCounter(String sCounterResult) {

        List<HashMap<String, String>> fillMaps1 = new ArrayList<HashMap<String, String>>();

        fillMaps1 = GetJsonData.getData(sCounterResult);

        try {

            // On an empty row list the earlier counts stay as they are. A parse exception is
            // logged and the current field values are still shown.
            if (fillMaps1.size() > 0) {
                HashMap<String, String> mapResult = fillMaps1.get(0);

                // Concatenating with "" turns a missing key into the text "null", which the UI
                // step shows as "00".
                sTourCount = "" + mapResult.get("TourCount");
                sTaskCount = "" + mapResult.get("TaskCount");
                sActivityCount = "" + mapResult.get("ActivityCount");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, TaskCount 5 shows "5", while an empty or "null" value shows "00".
                if (!sTaskCount.equals("") && !sTaskCount.equals("null")) {
                    txtTaskCount.setText(sTaskCount);
                } else {
                    txtTaskCount.setText("00");
                }

                if (!sTourCount.equals("") && !sTourCount.equals("null")) {
                    txtTourCount.setText(sTourCount);
                } else {
                    txtTourCount.setText("00");
                }
                if (!sActivityCount.equals("") && !sActivityCount.equals("null")) {
                    txtActivityCount.setText(sActivityCount);
                } else {
                    txtActivityCount.setText("00");
                }
            }
        });
    }

    /**
     * Cancels both background tasks when the screen is destroyed. cancel(true) may interrupt a
     * request in progress, and a cancelled task skips onPostExecute.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!counterTask.isCancelled()) {
            counterTask.cancel(true);
        }
        if (!dataAsyncTask.isCancelled()) {
            dataAsyncTask.cancel(true);
        }
    }

    /**
     * Cancels the previous counter task before starting a new one. A cancelled task does not run
     * onPostExecute, so an older response cannot overwrite a newer one.
     */
    public void callCounterAsync() {

        if (!counterTask.isCancelled()) {
            counterTask.cancel(true);
        }
        counterTask = new CounterTask();
        MyAsync.callAsync(counterTask);
    }

    /**
     * Replaces the data task in the same way as callCounterAsync. The old task's setCounter call
     * runs inside doInBackground, so cancelling does not by itself stop that call.
     */
    public void callDataAsync() {

        if (!dataAsyncTask.isCancelled()) {
            dataAsyncTask.cancel(true);
        }
        dataAsyncTask = new DataAsyncTask();
        MyAsync.callAsync(dataAsyncTask);
    }


    /**
     * Fetches today's counts for the current user from storeGetCounterForCRM and hands the raw
     * response to setCounter on the main thread.
     */
    private class CounterTask extends AsyncTask<Void, Void, Void> {

        /**
         * Stays empty if the request throws, and setCounter then receives the empty string.
         */
        String sCounterResult = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                List mpPara = new ArrayList<>();
                mpPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                // StartDate is today's date as formatted by ConvertDate.getCurrendDateYMD2.
                mpPara.add(OB.SetData("StartDate", ConvertDate.getCurrendDateYMD2()));

                Log.e("Counter Para", "-" + mpPara.toString());

                // The parameter list's string form is posted with "ED" and the procedure name, and
                // the raw response text is returned.
                sCounterResult = GetDataFromUrl.postData(getApplicationContext(), "ED", mpPara.toString(), "storeGetCounterForCRM");

                Log.e("Counter Result", "-" + sCounterResult);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            setCounter(sCounterResult);
        }
    }

    /**
     * Loads the counts, retrying once after a fresh login when authorization is denied, then
     * fetches ten lookup lists and stores each in MySession under its own name. Each fetch has its
     * own try block, so one failure does not stop the rest.
     */
    private class DataAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created only on a first load, so it may stay null.
         */
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows a blocking dialog only when the cached client list does not contain AccountId,
            // as on a first load. With a valid cache the lists refresh in the background without a
            // dialog.
            String sClientsListResult = MySession.get(getApplicationContext(), "ClientsListResult");

            if (!sClientsListResult.contains(key_AccountId)) {
                proggressDialog = new ProgressDialog(Home_Activity.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            String sCounterResult = "";

            try {

                List mpPara = new ArrayList<>();
                mpPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                mpPara.add(OB.SetData("StartDate", ConvertDate.getCurrendDateYMD2()));

                Log.e("Counter Para", "-" + mpPara.toString());

                sCounterResult = GetDataFromUrl.postData(getApplicationContext(), "ED", mpPara.toString(), "storeGetCounterForCRM");

                Log.e("Counter Result", "-" + sCounterResult);

                // Re-login runs only when the response lacks AccountId and contains "authorization
                // has been denied" in any letter case.
                if (!sCounterResult.contains(key_AccountId)) {
                    if (sCounterResult.toLowerCase().contains("authorization has been denied")) {

                        // Token expired: log in again and repeat the request
                        HashMap<String, String> mapPara = new HashMap<>();
                        // The stored user name and password are sent as a password grant.
                        mapPara.put("UserName", MySession.getLoginUserName(getApplicationContext()));
                        mapPara.put("Password", MySession.getLoginPassword(getApplicationContext()));
                        mapPara.put("grant_type", "password");

                        // Only the key names are logged, not the credential values.
                        Log.e("Login Para", "-" + mapPara.keySet().toString());

                        String sLoginResult = GetDataFromUrl.login(getApplicationContext(), mapPara);

                        Log.e("Login Result", "-" + sLoginResult.contains("access_token"));

                        // With access_token present, the token is saved unless it is empty or
                        // "null", and the whole login response replaces the stored login result
                        // before the counter request is repeated.
                        if (sLoginResult.contains("access_token")) {

                            JSONObject jObjResult = new JSONObject(sLoginResult);
                            String sAccessToken = "" + jObjResult.getString("access_token");

                            if (!sAccessToken.equals("") && !sAccessToken.equals("null")) {
                                MySession.setToken(getApplicationContext(), sAccessToken);
                            }

                            MySession.setLoginResult(getApplicationContext(), sLoginResult);

                            mpPara = new ArrayList<>();
                            mpPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                            Log.e("Counter Para", "-" + mpPara.toString());

                            sCounterResult = GetDataFromUrl.postData(getApplicationContext(), "ED", mpPara.toString(), "storeGetCounterForCRM");

                            Log.e("Counter Result", "-" + sCounterResult);

                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when every request above failed, passing an empty string. setCounter posts
            // its view updates to the UI thread itself.
            setCounter(sCounterResult);


            try {

                // Contact list. The response is cached as ClientsListResult only when it contains
                // AccountId, so a failed response keeps the earlier cache, which the dialog check
                // in onPreExecute reads next time.
                List mpPara = new ArrayList<>();
                mpPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mpPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                mpPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mpPara.add(OB.SetData("Type", ""));
                mpPara.add(OB.SetData("QueryName", "crmcontactmaster"));

                Log.e("contactbook Para", "-" + mpPara.toString());

                String sClientResult = GetDataFromUrl.postData(getApplicationContext(), "ED", mpPara.toString(), "storeMyQuery");

                Log.e("contactbook Result", "-" + sClientResult);

                if (sClientResult.contains(key_AccountId)) {
                    MySession.set(getApplicationContext(), sClientResult, "ClientsListResult");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // The lists below follow the same pattern. BID, UID, Fyrid, an empty Type and a
                // query name are posted to storeMyQuery, and the response is saved only if it
                // contains that list's id key, for example PurposeId for PurposeResult or AreaId
                // for AreaResult.
                List mpPara = new ArrayList<>();
                mpPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mpPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                mpPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mpPara.add(OB.SetData("Type", ""));
                mpPara.add(OB.SetData("QueryName", "purpose"));

                Log.e("purpose Para", "-" + mpPara.toString());

                String sClientResult = GetDataFromUrl.postData(getApplicationContext(), "ED", mpPara.toString(), "storeMyQuery");

                Log.e("purpose Result", "-" + sClientResult);

                if (sClientResult.contains(key_PurposeId)) {
                    MySession.set(getApplicationContext(), sClientResult, "PurposeResult");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                List mpPara = new ArrayList<>();
                mpPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mpPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                mpPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mpPara.add(OB.SetData("Type", ""));
                mpPara.add(OB.SetData("QueryName", "areamaster"));

                Log.e("Area Para", "-" + mpPara.toString());

                String sClientResult = GetDataFromUrl.postData(getApplicationContext(), "ED", mpPara.toString(), "storeMyQuery");

                Log.e("Area Result", "-" + sClientResult);

                if (sClientResult.contains(key_AreaId)) {
                    MySession.set(getApplicationContext(), sClientResult, "AreaResult");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                List mpPara = new ArrayList<>();
                mpPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mpPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                mpPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mpPara.add(OB.SetData("Type", ""));
                mpPara.add(OB.SetData("QueryName", "leadsource"));

                Log.e("leadsource Para", "-" + mpPara.toString());

                String sClientResult = GetDataFromUrl.postData(getApplicationContext(), "ED", mpPara.toString(), "storeMyQuery");

                Log.e("leadsource Result", "-" + sClientResult);

                if (sClientResult.contains(key_LeadSourceId)) {
                    MySession.set(getApplicationContext(), sClientResult, "LeadSourceResult");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                List mpPara = new ArrayList<>();
                mpPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mpPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                mpPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mpPara.add(OB.SetData("Type", ""));
                mpPara.add(OB.SetData("QueryName", "leadstatus"));

                Log.e("leadstatus Para", "-" + mpPara.toString());

                String sClientResult = GetDataFromUrl.postData(getApplicationContext(), "ED", mpPara.toString(), "storeMyQuery");

                Log.e("leadstatus Result", "-" + sClientResult);

                if (sClientResult.contains(key_LeadStatusId)) {
                    MySession.set(getApplicationContext(), sClientResult, "LeadStatusResult");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                List mpPara = new ArrayList<>();
                mpPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mpPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                mpPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mpPara.add(OB.SetData("Type", ""));
                mpPara.add(OB.SetData("QueryName", "statemaster"));

                Log.e("statemaster Para", "-" + mpPara.toString());

                String sClientResult = GetDataFromUrl.postData(getApplicationContext(), "ED", mpPara.toString(), "storeMyQuery");

                Log.e("statemaster Result", "-" + sClientResult);

                if (sClientResult.contains(key_stateid)) {
                    MySession.set(getApplicationContext(), sClientResult, "StateResult");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                List mpPara = new ArrayList<>();
                mpPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mpPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                mpPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mpPara.add(OB.SetData("Type", ""));
                mpPara.add(OB.SetData("QueryName", "city"));

                Log.e("city Para", "-" + mpPara.toString());

                String sClientResult = GetDataFromUrl.postData(getApplicationContext(), "ED", mpPara.toString(), "storeMyQuery");

                Log.e("city Result", "-" + sClientResult);

                if (sClientResult.contains(key_cityid)) {
                    MySession.set(getApplicationContext(), sClientResult, "CityResult");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                List mpPara = new ArrayList<>();
                mpPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mpPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                mpPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mpPara.add(OB.SetData("Type", ""));
                mpPara.add(OB.SetData("QueryName", "status"));

                Log.e("status Para", "-" + mpPara.toString());

                String sClientResult = GetDataFromUrl.postData(getApplicationContext(), "ED", mpPara.toString(), "storeMyQuery");

                Log.e("status Result", "-" + sClientResult);

                if (sClientResult.contains(key_StatusId)) {
                    MySession.set(getApplicationContext(), sClientResult, "StatusResult");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }



            try {

                List mpPara = new ArrayList<>();
                // The user list is saved as UserMaster when the response contains the UID key.
                mpPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mpPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                mpPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mpPara.add(OB.SetData("Type", ""));
                mpPara.add(OB.SetData("QueryName", "usermaster"));

                Log.e("usermaster Para", "usermaster-" + mpPara.toString());

                String sClientResult = GetDataFromUrl.postData(getApplicationContext(), "ED", mpPara.toString(), "storeMyQuery");

                Log.e("usermaster Result", "usermaster-" + sClientResult);

                if (sClientResult.contains(key_UID)) {
                    MySession.set(getApplicationContext(), sClientResult, "UserMaster");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                List mpPara = new ArrayList<>();
                mpPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mpPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                mpPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mpPara.add(OB.SetData("Type", ""));
                mpPara.add(OB.SetData("QueryName", "expanseaccount"));

                Log.e("expanse Para", "expanse-" + mpPara.toString());

                // The expense accounts go to sqlspA_MyQuery instead of storeMyQuery and are
                // validated by AccountId before being saved as expanseResult.
                String sClientResult = GetDataFromUrl.postData(getApplicationContext(), "ED", mpPara.toString(), "sqlspA_MyQuery");

                Log.e("expanse Result", "expanse-" + sClientResult);

                if (sClientResult.contains(key_AccountId)) {
                    MySession.set(getApplicationContext(), sClientResult, "expanseResult");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Dismisses the dialog only if one was created and is still showing. An exception during
         * dismissal is logged and ignored.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (proggressDialog != null) {
                    if (proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the preference listener and syncs the label with ISGPS before binding the service.
     * onStop undoes both, so each start is matched by one stop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        MySession.sharedpreferences_Session.registerOnSharedPreferenceChangeListener(this);

        setButtonsState(MySession.getISGPS(getApplicationContext()));
        bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);

        // Clears the flag before reloading, so the counts refresh once per return from an add
        // screen.
        if (isCounter) {
            isCounter = false;
            callCounterAsync();
        }

    }

    // Receiver registered with this activity to get the responses from
    // LocationUpdatesService.
    private MyReceiver myReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the service's local broadcast action only while the screen is resumed.
        // onPause unregisters it with the same manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver,
                new IntentFilter("com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        super.onPause();
    }

    /**
     * Unbinds only when bound, removes the preference listener, and stops the location reader and
     * clears its listener. Errors while stopping are logged and ignored, so super.onStop still
     * runs.
     */
    @Override
    protected void onStop() {
        if (mBound) {
            // Unbind from the service.
            unbindService(mServiceConnection);
            mBound = false;
        }

        MySession.sharedpreferences_Session.unregisterOnSharedPreferenceChangeListener(this);
        try {
            locationGPS.stopLocation();
            locationGPS.onLocationListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    // Code used in requesting runtime permissions.
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * Checks only the fine location permission, which is also the only one requested.
     */
    private boolean checkPermissions() {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Shows an explanation snackbar with an OK action when the system says a rationale is due, and
     * otherwise asks directly. Both paths use REQUEST_PERMISSIONS_REQUEST_CODE, so
     * onRequestPermissionsResult handles the answer.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Snackbar.make(
                    findViewById(R.id.request_location_updates_button),
                    "Location permission is needed for core functionality",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(Home_Activity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and ticked the 'Don't ask again' checkbox.
            ActivityCompat.requestPermissions(Home_Activity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * A grant starts updates through the bound service. A denial resets the label to CheckIn and
     * shows a snackbar whose action opens this app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                mService.requestLocationUpdates();
            } else {
                // Permission denied.
                setButtonsState(false);
                Snackbar.make(
                        findViewById(R.id.request_location_updates_button),
                        "Permission was denied, but is needed for core functionality.",
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Builds a package URI from the fixed package name, so the
                                // settings page opened is this app's details page.
                                Uri uri = Uri.fromParts("package",
                                        "com.norvaro.crm", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Reacts only to the ISGPS key. Other session writes leave the label unchanged.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Update the buttons state depending on whether location updates are being requested.
        if (key.equals("ISGPS")) {
            setButtonsState(MySession.getISGPS(getApplicationContext()));
        }
    }


    /**
     * The same card toggles between states: it reads CheckOut while updates are requested and
     * CheckIn otherwise.
     */
    private void setButtonsState(boolean requestingLocationUpdates) {
        if (requestingLocationUpdates) {
            txtCheckIn.setText("CheckOut");
        } else {
            txtCheckIn.setText("CheckIn");
        }
    }

    /**
     * Posts one check-in or check-out record to storeSaveUserCheckInOut with "EN", holding UID,
     * IsCheckIn, the location fields stored in LocationData, device details and the Android ID.
     * The response is only logged.
     */
    private class SubmitAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog proggressDialog;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is shown for every post and ignores taps outside it until onPostExecute
            // dismisses it.
            proggressDialog = new ProgressDialog(Home_Activity.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                List mList = new ArrayList<>();
                mList.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                // Sends the text "true" or "false" from isCheckIn, which the click handler sets
                // just before starting this task.
                if (isCheckIn) {
                    mList.add(OB.SetData("IsCheckIn", "true"));
                } else {
                    mList.add(OB.SetData("IsCheckIn", "false"));
                }

                // Location fields are read from LocationData when the request is built, not from a
                // fix requested here.
                mList.add(OB.SetData("Latitude", LocationData.getL(getApplicationContext(), "Latitude")));
                mList.add(OB.SetData("Longitude", LocationData.getL(getApplicationContext(), "Longitude")));
                mList.add(OB.SetData("Accuracy", LocationData.getL(getApplicationContext(), "Accuracy")));
                mList.add(OB.SetData("AreaName", LocationData.getL(getApplicationContext(), "AreaName")));
                mList.add(OB.SetData("GPSDate", LocationData.getL(getApplicationContext(), "GPSDate")));
                mList.add(OB.SetData("BatteryPer", LocationData.getL(getApplicationContext(), "BatteryPer")));
                mList.add(OB.SetData("MobileDevice", GetDetails.getAllDetails()));
                mList.add(OB.SetData("IMEI", GetDetails.getAndroidId(getApplicationContext())));


                Log.e("CheckInOut Para", "-" + mList.toString());

                String sSubmitResult = GetDataFromUrl.postData(getApplicationContext(), "EN", mList.toString(), "storeSaveUserCheckInOut");

                Log.e("CheckInOut Result", "-" + sSubmitResult);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // A dismissal error is logged so it does not escape onPostExecute.
            try {
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the GPS provider is enabled and the device lists a GPS provider. When
     * GPS exists but is off, it calls enableLoc to prompt and returns false. Without any GPS
     * provider it returns false without prompting.
     */
    public Boolean isLocationEnabled(Context mContext) {
        LocationManager lm = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);

        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGPSDevice(this)) {
            return true;
        } else {
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (hasGPSDevice(this)) {
                    enableLoc();
                }
            }
            return false;
        }
    }

    /**
     * Checks whether GPS appears among all providers, enabled or not, and returns false when the
     * LocationManager or its provider list is null.
     */
    private boolean hasGPSDevice(Context context) {
        final LocationManager mgr = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Request code given to startResolutionForResult when the settings dialog is shown.
     */
    static final int REQUEST_LOCATION = 199;

    private com.google.android.gms.common.api.GoogleApiClient googleApiClient;

    /**
     * Builds the GoogleApiClient once and asks Play services whether high-accuracy location
     * settings are met, showing the system dialog when they can be resolved. While the client
     * field is set, later calls do nothing.
     */
    private void enableLoc() {

        if (googleApiClient == null) {

            googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
                    .addApi(com.google.android.gms.location.LocationServices.API)
                    .addConnectionCallbacks(new com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                            // Reconnects after a suspension so the client stays usable.
                            googleApiClient.connect();

                        }
                    })
                    .addOnConnectionFailedListener(new com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener() {

                        @Override
                        public void onConnectionFailed(
                                ConnectionResult result) {

                            // A connection failure is only logged with its error code.
                            Log.e("Location error", "Location error " + result.getErrorCode());


                        }
                    }).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // The 30 second interval and 5 second fastest interval only describe the settings
            // being checked. No location updates are requested here.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    // Only RESOLUTION_REQUIRED acts, by showing the dialog, and a failure to start
                    // it is ignored. SUCCESS and SETTINGS_CHANGE_UNAVAILABLE leave everything
                    // unchanged.
                    switch (status.getStatusCode()) {
                        case com.google.android.gms.location.LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can initialize location requests here.
                            break;
                        case com.google.android.gms.location.LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the result
                                // in onActivityResult().
                                status.startResolutionForResult(Home_Activity.this, REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                        case com.google.android.gms.location.LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            break;
                    }
                }
            });
        }
    }

    /**
     * Receives location broadcasts from the service while the screen is resumed and reads the
     * location extra. The value read is not used further.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("com.google.android.gms.location.sample.locationupdatesforegroundservice.location");

        }
    }
}
