/*
 * Collects a new activity entry and posts it together with location and device details. The entry
 * has a type (Office Work, Holiday or Leave), a date, an optional assignee and notes. On start the
 * screen loads the assignee list from the session in the background and asks GpsUtils to turn GPS
 * on, starting location updates once GPS is on. It then shows the area name LocationData holds and
 * selects Office Work. Each location change refreshes the shown area. The submit task reads the
 * location values when it builds its request.
 */
package com.norvaro.crm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.GetResources;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.ToastMsg;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Add_Activity extends AppCompatActivity {


    TextView txtLocation;

    LinearLayout layOfficeWork, layHoliday, layLeave;
    TextView txtOfficeWork, txtHoliday, txtLeave;

    TextInputEditText edAssignTo;
    TextInputEditText edActivityDate;
    TextInputEditText edNotes;

    CardView crdSubmit;


    DataAsyncTask dataAsyncTask;


    /**
     * Users offered in the assign-to dialog, filled by DataAsyncTask. A dialog opened before that
     * task ends gets the initial empty list.
     */
    ArrayList<HashMap<String, String>> assignToArray = new ArrayList<HashMap<String, String>>();

    /**
     * sActivityDate keeps the date in the form sent to the server, while the date field shows its
     * yyTOdd2 conversion. sAssignID stays empty until a user is picked.
     */
    String sActivityDate = "", sAssignID = "", sAssignName = "";
    /**
     * sType holds the label set by callType; sNotes is copied from the notes field only when
     * submit is pressed.
     */
    String sType = "", sNotes = "";


    /**
     * Set to true once GpsUtils reports GPS enabled or the enable request returns RESULT_OK.
     * Location updates start only while it is true.
     */
    boolean isGPS = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_activity);


        final TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        final ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        final ImageView imgRight = (ImageView) findViewById(R.id.imgRight);


        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText("Add Activity");


        edAssignTo = (TextInputEditText) findViewById(R.id.edAssignTo);
        edActivityDate = (TextInputEditText) findViewById(R.id.edActivityDate);
        edNotes = (TextInputEditText) findViewById(R.id.edNotes);

        crdSubmit = (CardView) findViewById(R.id.crdSubmit);


        txtLocation = (TextView) findViewById(R.id.txtLocation);

        layOfficeWork = (LinearLayout) findViewById(R.id.layOfficeWork);
        layHoliday = (LinearLayout) findViewById(R.id.layHoliday);
        layLeave = (LinearLayout) findViewById(R.id.layLeave);

        txtOfficeWork = (TextView) findViewById(R.id.txtOfficeWork);
        txtHoliday = (TextView) findViewById(R.id.txtHoliday);
        txtLeave = (TextView) findViewById(R.id.txtLeave);


        // The date defaults to today, stored in the form sent to the server and shown converted.
        sActivityDate = ConvertDate.getCurrendDateYMD2();
        edActivityDate.setText(ConvertDate.yyTOdd2(sActivityDate));


        // Created here so that callData can test isCancelled on it without a null check.
        dataAsyncTask = new DataAsyncTask();


        edActivityDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                myDatePicker();
            }
        });


        edAssignTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog lists users by first name. A pick stores that user's UID as the
                // assignee and shows the name. Cancelling keeps the previous choice.
                new DynamicListDialog(Add_Activity.this, "User List", assignToArray, Home_Activity.key_FirstName, "", new DynamicListDialog.onSelectListener() {
                    @Override
                    public void onSelect(HashMap<String, String> gData) {

                        sAssignID = gData.get(Home_Activity.key_UID);
                        sAssignName = gData.get(Home_Activity.key_FirstName);

                        edAssignTo.setText(sAssignName);

                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();

            }
        });


        crdSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                sNotes = edNotes.getText().toString();

                // Each click starts a new submit; its progress dialog, which cannot be dismissed,
                // blocks a second one while the first is running.
                new SubmitAsyncTask().execute();


            }
        });


        layOfficeWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callType(1);
            }
        });


        layHoliday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callType(2);
            }
        });


        layLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callType(3);
            }
        });


        // Start-up order: load users, then request GPS (its callback starts updates). The area
        // name LocationData holds is shown at once, without waiting for a fix. Office Work is
        // preselected so that sType is never empty on submit.
        callData();

        checkGPS();

        showLocation();

        callType(1);

    }


    /**
     * Resets all three buttons to the border style and black text, then highlights only the chosen
     * one and sets sType to its label. A value other than 1, 2 or 3 leaves nothing highlighted and
     * sType unchanged.
     */
    public void callType(int type) {

        layOfficeWork.setBackgroundResource(R.drawable.cur_main_boarder);
        layHoliday.setBackgroundResource(R.drawable.cur_main_boarder);
        layLeave.setBackgroundResource(R.drawable.cur_main_boarder);

        txtOfficeWork.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Black));
        txtHoliday.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Black));
        txtLeave.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Black));


        if (type == 1) {

            layOfficeWork.setBackgroundResource(R.drawable.cur_main);
            txtOfficeWork.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_White));
            sType = "Office Work";

        } else if (type == 2) {

            layHoliday.setBackgroundResource(R.drawable.cur_main);
            txtHoliday.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_White));
            sType = "Holiday";

        } else if (type == 3) {

            layLeave.setBackgroundResource(R.drawable.cur_main);
            txtLeave.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_White));
            sType = "Leave";

        }


    }


    /**
     * Restarts the user-list load. THREAD_POOL_EXECUTOR lets it run in parallel with other
     * AsyncTasks instead of queueing on the default serial executor.
     */
    public void callData() {
        if (!dataAsyncTask.isCancelled()) {
            dataAsyncTask.cancel(true);
        }
        dataAsyncTask = new DataAsyncTask();
        dataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the area name LocationData holds; the Location passed to the listener is not read
     * here.
     */
    public void showLocation() {
        txtLocation.setText(LocationData.getL(getApplicationContext(), "AreaName"));
    }


    /**
     * Date dialog with only an Ok button. Closing it any other way leaves the date unchanged.
     */
    public void myDatePicker() {


        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final DatePicker picker = new DatePicker(this);

        builder.setTitle("Set Date");

        builder.setView(picker);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // getMonth is zero-based, hence the +1, and the parts have no zero padding.
                // Example: picker month 2, day 5 gives year-3-5, which goes to ConvertDate.sameYMD
                // before it is stored and shown.
                String data = picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth();

                sActivityDate = ConvertDate.sameYMD(data);
                edActivityDate.setText(ConvertDate.yyTOdd2(sActivityDate));

            }
        });


        builder.show();


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops updates and drops the listener so that no location callback reaches a destroyed
        // screen. Any exception is only printed.
        try {
            locationGPS.stopLocation();
            locationGPS.onLocationListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * GpsUtils reports whether GPS is on. The answer is stored and getLocation starts updates only
     * when it is true. A later enable result can also arrive through onActivityResult.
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


    public void getLocation() {
        if (isGPS) {
            locationGPS.startLocation();
        }
    }


    /**
     * Created with the activity and used by getLocation and onDestroy. Each location change only
     * logs the fix and re-reads the area name from LocationData.
     */
    LocationGPS locationGPS = new LocationGPS(Add_Activity.this, new LocationGPS.onLocationListener() {
        @Override
        public void onChangeLocation(Location location) {

            Log.e("onChangeLocation", "AddTour=" + location);

            showLocation();

        }


    });


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 with RESULT_OK marks GPS on and starts updates; other codes and
        // results are ignored.
        if (resultCode == RESULT_OK) {
            // result of the request to enable GPS
            if (requestCode == 1001) {
                isGPS = true;
                getLocation();
            }
        }
    }


    /**
     * Reads the UserMaster JSON from the session rather than the server and turns it into the list
     * for the assign-to dialog. Its pre- and post-steps add nothing.
     */
    private class DataAsyncTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Void... arg0) {


            String aResult = MySession.get(getApplicationContext(), "UserMaster");

            assignToArray = GetJsonData.getData(aResult);


            return null;


        }

        @Override
        protected void onPostExecute(Void aVoid) {


        }
    }


    /**
     * Builds and posts the activity record, then reports the outcome.
     */
    private class SubmitAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog proggressDialog;
        /**
         * Reply of this run only. It stays empty if doInBackground throws, and the result check
         * then takes the failure branch.
         */
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the form cannot be submitted again while the request runs.
            proggressDialog = new ProgressDialog(Add_Activity.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCancelable(false);
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();


        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {


                // Request body: ActivityId 0, the chosen type, date, notes and users, the location
                // values, device details and the current time. Fields this form does not collect
                // are sent empty.
                List list = new ArrayList<>();

                list.add(OB.SetData("ActivityId", "0"));
                list.add(OB.SetData("Type", sType));
                list.add(OB.SetData("Vch_Date", sActivityDate));
                list.add(OB.SetData("Title", ""));
                list.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                list.add(OB.SetData("Repeat", ""));
                list.add(OB.SetData("ContactId", ""));
                list.add(OB.SetData("Frequence", ""));
                list.add(OB.SetData("Every", ""));
                list.add(OB.SetData("EndsOn", ""));
                list.add(OB.SetData("IsByEmail", ""));
                list.add(OB.SetData("IsBySMS", ""));
                list.add(OB.SetData("StatusId", ""));
                list.add(OB.SetData("PurposeId", ""));
                list.add(OB.SetData("Notes", sNotes));
                // The user chosen in the assign-to dialog is the assignee (the session user when
                // none is chosen); FirstUID is the session user.
                list.add(OB.SetData("AssignUID", sAssignID.equals("") ? MySession.getUID(getApplicationContext()) : sAssignID));
                list.add(OB.SetData("FirstUID", MySession.getUID(getApplicationContext())));
                list.add(OB.SetData("AreaId", ""));
                list.add(OB.SetData("TourAt", ""));
                list.add(OB.SetData("ImagePath", ""));
                list.add(OB.SetData("ImagePath1", ""));
                list.add(OB.SetData("ImagePath2", ""));
                list.add(OB.SetData("UserId", ""));
                // Location values are read from LocationData at submit time, so they are whatever
                // it holds then, not a fix taken for this submit.
                list.add(OB.SetData("Latitude", LocationData.getL(getApplicationContext(), "Latitude")));
                list.add(OB.SetData("Longitude", LocationData.getL(getApplicationContext(), "Longitude")));
                list.add(OB.SetData("Accuracy", LocationData.getL(getApplicationContext(), "Accuracy")));
                list.add(OB.SetData("AreaName", LocationData.getL(getApplicationContext(), "AreaName")));
                list.add(OB.SetData("GPSDate", LocationData.getL(getApplicationContext(), "GPSDate")));
                list.add(OB.SetData("BatteryPer", LocationData.getL(getApplicationContext(), "BatteryPer")));
                // The value from GetDetails.getAndroidId is sent under the IMEI key.
                list.add(OB.SetData("MobileDevice", GetDetails.getAllDetails()));
                list.add(OB.SetData("IMEI", GetDetails.getAndroidId(getApplicationContext())));
                // CreatedTime and ModifiedDate come from two separate calls, so they can differ if
                // the clock moves between them.
                list.add(OB.SetData("CreatedTime", ConvertDate.getCurrendDateTime3()));
                list.add(OB.SetData("ModifiedDate", ConvertDate.getCurrendDateTime3()));
                list.add(OB.SetData("IsFromMobile", "true"));


                Log.e("Save Para", "-" + list.toString());
                // Posted with EN under the name storeSaveScheduleActivity. The reply is logged and
                // kept in Result for onPostExecute.
                Result = GetDataFromUrl.postData(getApplicationContext(), "EN", list.toString(), "storeSaveScheduleActivity");
                Log.e("Save Result", "-" + Result);


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                // Dismissal errors are only printed, so the outcome message is still shown.
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Success is detected only by the word "saved" in any letter case. On any other reply
            // (or a failed post) the screen stays open with an error message, and the form can be
            // submitted again.
            if (Result.toLowerCase().contains("saved")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Successfully added", Toast.LENGTH_LONG);
                finish();
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
            }


        }

    }


}
