/*
 * Lets the user schedule a tour for either a client contact or an area, with a date, a purpose and
 * notes, and posts it together with the device's latest stored location. onCreate wires up the
 * form. The type spinner switches between the client field and the area field. The client comes
 * back from Contact_List through onActivityResult, while area and purpose are picked from lists
 * that DataAsyncTask parses from session-cached JSON. Location updates start once GpsUtils reports
 * GPS enabled, and each update refreshes the area label. Submitting checks the selections and
 * location, then SubmitAsyncTask posts the form and closes the screen if the reply reports it
 * saved.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.ToastMsg;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Add_Tour extends AppCompatActivity {
    CardView crdSubmit;
    TextInputEditText edTourDate, edClient, edNotes, edArea, edPurpose;
    TextInputLayout tilClient, tilArea;
    Spinner spnType;
    TextView txtLocation;
    /**
     * These lists are replaced wholesale by DataAsyncTask on a background thread, so the dialogs
     * must read the fields at click time to see the loaded rows; a click before loading finishes
     * shows the initial empty list.
     */
    ArrayList<HashMap<String, String>> clientArray = new ArrayList<>(),
            purposeArray = new ArrayList<>(), areaArray = new ArrayList<>();
    ArrayList<String> typeArray = new ArrayList<>();

    DataAsyncTask dataAsyncTask;

    /**
     * Selections are kept as plain strings, and "" means nothing has been chosen yet. The submit
     * checks compare against "" for exactly that reason. sTourDate holds the year-month-day form
     * that is sent to the server, while edTourDate shows a converted display form.
     */
    String sTourDate = "", sContactId = "", sAccountName = "", sAreaID = "", sAreaName = "",
            sPurposeID = "", sPurposeName = "", sType = "", sNotes = "";

    /**
     * Request code that tags the Contact_List launch, so onActivityResult can tell a client pick
     * apart from other results.
     */
    int RequestCodeAccount = 971;
    boolean isGPS = false;
    /**
     * Each location change only refreshes the area label. The coordinates sent on submit are read
     * from LocationData, not from this callback's Location.
     */
    LocationGPS locationGPS = new LocationGPS(this, new LocationGPS.onLocationListener() {
        @Override
        public void onChangeLocation(Location location) {
            Log.e("onChangeLocation", "AddTour=" + location);
            showLocation();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_tour);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft), imgRight = (ImageView) findViewById(R.id.imgRight);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txtTitle.setText("Add Tour");
        tilClient = (TextInputLayout) findViewById(R.id.tilClient);
        tilArea = (TextInputLayout) findViewById(R.id.tilArea);

        edTourDate = (TextInputEditText) findViewById(R.id.edTourDate);
        edClient = (TextInputEditText) findViewById(R.id.edClient);
        edArea = (TextInputEditText) findViewById(R.id.edArea);
        edPurpose = (TextInputEditText) findViewById(R.id.edPurpose);
        edNotes = (TextInputEditText) findViewById(R.id.edNotes);
        spnType = (Spinner) findViewById(R.id.spnType);
        crdSubmit = (CardView) findViewById(R.id.crdSubmit);
        txtLocation = (TextView) findViewById(R.id.txtLocation);

        String cDate = ConvertDate.getCurrendDateYMD2();
        sTourDate = cDate;
        edTourDate.setText(ConvertDate.yyTOdd2(cDate));
        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 is "Client" and 1 is "Area", matching the order typeArray is filled
                // below. sType therefore carries that word, which is later sent as TourAt.
                sType = typeArray.get(i);

                if (i == 0) {
                    tilArea.setVisibility(View.GONE);
                    tilClient.setVisibility(View.VISIBLE);
                } else {
                    tilArea.setVisibility(View.VISIBLE);
                    tilClient.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        dataAsyncTask = new DataAsyncTask();
        tilArea.setVisibility(View.GONE);
        tilClient.setVisibility(View.VISIBLE);
        // Set here as well because the spinner's first selection callback arrives only after
        // layout. A submit before then still has a type.
        sType = "Client";

        typeArray.add("Client");
        typeArray.add("Area");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, typeArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnType.setAdapter(adapter);

        edTourDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePicker();
            }
        });
        edClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen contact's id and name return through onActivityResult under
                // RequestCodeAccount.
                startActivityForResult(new Intent(Add_Tour.this, Contact_List.class), RequestCodeAccount);
            }
        });
        edArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog lists areas by their area-with-city text and returns the whole
                // selected row. Both the id that is sent and the name that is shown come from that
                // row.
                DynamicListDialog areaDialog = new DynamicListDialog(Add_Tour.this,
                        "Area List", areaArray, Home_Activity.key_AreaWithCity,
                        "", new DynamicListDialog.onSelectListener() {
                    @Override
                    public void onSelect(HashMap<String, String> data) {
                        sAreaID = data.get(Home_Activity.key_AreaId);
                        sAreaName = data.get(Home_Activity.key_AreaWithCity);
                        edArea.setText(sAreaName);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                areaDialog.show();
            }
        });
        edPurpose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DynamicListDialog purposeDialog = new DynamicListDialog(Add_Tour.this,
                        "Purpose List", purposeArray, Home_Activity.key_PurposeName,
                        "", new DynamicListDialog.onSelectListener() {
                    @Override
                    public void onSelect(HashMap<String, String> data) {
                        sPurposeID = data.get(Home_Activity.key_PurposeId);
                        sPurposeName = data.get(Home_Activity.key_PurposeName);
                        edPurpose.setText(sPurposeName);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                purposeDialog.show();
            }
        });
        crdSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notes are read only at submit time, so edits made up to the tap are included.
                sNotes = edNotes.getText().toString();
                // Appending "" turns a null latitude into the text "null". That is why the check
                // below tests for both "" and "null".
                String Lat = LocationData.getL(getApplicationContext(), "Latitude") + "";
                // Only the id matching the selected type is required. Both sContactId and sAreaID
                // are still sent, so an id picked before switching type stays in the request.
                if (spnType.getSelectedItemPosition() == 0) {
                    if (sContactId.equals("")) {
                        ToastMsg.mSnakMsg(edClient, "Please Select client", 1);
                        return;
                    }
                } else if (spnType.getSelectedItemPosition() == 1) {
                    if (sAreaID.equals("")) {
                        ToastMsg.mSnakMsg(edArea, "Please Select Area", 1);
                        return;
                    }
                }
                // A purpose is required for either tour type.
                if (sPurposeID.equals("")) {
                    ToastMsg.mSnakMsg(edPurpose, "Please Select Purpose", 1);
                    return;
                }
                // With no stored latitude the tour is not sent at all. The user is asked to
                // restart so a location can be captured.
                if (Lat.equals("") || Lat.equals("null")) {
                    ToastMsg.mSnakMsg(edPurpose, "Your location not able get. please restart app and try again.", 1);
                } else
                    new SubmitAsyncTask().execute();
            }
        });
        callData();
        checkGPS();
        showLocation();
    }

    @Override
    public void onDestroy() {
        // Stopping updates and dropping the listener keeps later location callbacks from calling
        // showLocation on a destroyed screen. Any failure here is only logged.
        super.onDestroy();
        try {
            locationGPS.stopLocation();
            locationGPS.onLocationListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callData() {
        // Any earlier load is cancelled and a fresh task is created, because an AsyncTask instance
        // can run only once. The thread pool lets the load run alongside other AsyncTasks instead
        // of waiting on the serial executor.
        if (!dataAsyncTask.isCancelled())
            dataAsyncTask.cancel(true);
        dataAsyncTask = new DataAsyncTask();
        dataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the last stored area name from LocationData, which may be empty until a fix arrives.
     */
    public void showLocation() {
        txtLocation.setText(LocationData.getL(getApplicationContext(), "AreaName"));
    }

    public void myDatePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final DatePicker datePicker = new DatePicker(this);

        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker months are zero-based, hence the +1. For example, the fifth day of
                // the third month gives getMonth() 2 and the text "year-3-5", without zero
                // padding.
                String sDate = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();
                // The unpadded text goes through ConvertDate.sameYMD before being stored. The
                // field then shows it through the same yyTOdd2 conversion used for the initial
                // date.
                sTourDate = ConvertDate.sameYMD(sDate);
                edTourDate.setText(ConvertDate.yyTOdd2(sTourDate));
            }
        });
        builder.show();
    }
    /**
     * GpsUtils reports whether GPS is on through the callback. Location updates start only when it
     * is, via getLocation.
     */
    public void checkGPS() {
        GpsUtils gpsUtils = new GpsUtils(this);
        gpsUtils.turnGPSOn(new GpsUtils.onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnable) {
                isGPS = isGPSEnable;
                getLocation();
            }
        });
    }
    /**
     * Called both from the GpsUtils callback and after a settings result. Without GPS nothing
     * starts, and the submit check will then refuse a missing latitude.
     */
    public void getLocation() {

        if (isGPS) {
            locationGPS.startLocation();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result intent is read only on RESULT_OK. A cancelled pick leaves the earlier client
        // selection unchanged.
        if (requestCode == RequestCodeAccount && resultCode == RESULT_OK) {
            sContactId = data.getStringExtra(Contact_List.key_ContactId);
            sAccountName = data.getStringExtra(Contact_List.key_FullName);
            edClient.setText(sAccountName);
        } else if (resultCode == RESULT_OK && requestCode == 1001) {
            // returned from the location-settings prompt with GPS enabled
            isGPS = true;
            getLocation();
        }
    }

    private class DataAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The three lists come from JSON strings cached in the session, not from the network.
            // Their contents are only as fresh as whatever last stored them.
            String ClientsListResult = MySession.get(getApplicationContext(), "ClientsListResult");
            String PurposeResult = MySession.get(getApplicationContext(), "PurposeResult");
            String AreaResult = MySession.get(getApplicationContext(), "AreaResult");
            clientArray = GetJsonData.getData(ClientsListResult);
            purposeArray = GetJsonData.getData(PurposeResult);
            areaArray = GetJsonData.getData(AreaResult);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Posts the tour and shows a non-cancelable progress dialog meanwhile, so the form cannot be
     * submitted again while a request is in flight.
     */
    private class SubmitAsyncTask extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(Add_Tour.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCancelable(false);
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Each OB.SetData entry is one named field. The list's toString() becomes the
                // request body, so every field listed here is sent, even those left as "".
                List list = new ArrayList<>();
                list.add(OB.SetData("ActivityId", "0"));
                list.add(OB.SetData("Type", "Tour"));
                list.add(OB.SetData("Vch_Date", sTourDate));
                list.add(OB.SetData("Title", ""));
                // The same session user id fills UID, AssignUID and FirstUID, so the tour is
                // recorded as created by and assigned to the current user.
                list.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                list.add(OB.SetData("Repeat", ""));
                list.add(OB.SetData("ContactId", sContactId));
                list.add(OB.SetData("Frequence", ""));
                list.add(OB.SetData("Every", ""));
                list.add(OB.SetData("EndsOn", ""));
                list.add(OB.SetData("IsByEmail", ""));
                list.add(OB.SetData("IsBySMS", ""));
                list.add(OB.SetData("StatusId", ""));
                list.add(OB.SetData("PurposeId", sPurposeID));
                list.add(OB.SetData("Notes", sNotes));
                list.add(OB.SetData("AssignUID", MySession.getUID(getApplicationContext())));
                list.add(OB.SetData("FirstUID", MySession.getUID(getApplicationContext())));
                list.add(OB.SetData("AreaId", sAreaID));
                list.add(OB.SetData("TourAt", sType));
                list.add(OB.SetData("ImagePath", ""));
                list.add(OB.SetData("ImagePath1", ""));
                list.add(OB.SetData("ImagePath2", ""));
                list.add(OB.SetData("UserId", ""));
                // The location fields are read from LocationData at send time, which may be newer
                // than the latitude checked when Submit was tapped.
                list.add(OB.SetData("Latitude", LocationData.getL(getApplicationContext(), "Latitude")));
                list.add(OB.SetData("Longitude", LocationData.getL(getApplicationContext(), "Longitude")));
                list.add(OB.SetData("Accuracy", LocationData.getL(getApplicationContext(), "Accuracy")));
                list.add(OB.SetData("AreaName", LocationData.getL(getApplicationContext(), "AreaName")));
                list.add(OB.SetData("GPSDate", LocationData.getL(getApplicationContext(), "GPSDate")));
                list.add(OB.SetData("BatteryPer", LocationData.getL(getApplicationContext(), "BatteryPer")));
                list.add(OB.SetData("MobileDevice", GetDetails.getAllDetails()));
                list.add(OB.SetData("IMEI", GetDetails.getAndroidId(getApplicationContext())));
                list.add(OB.SetData("CreatedTime", ConvertDate.getCurrendDateTime3()));
                list.add(OB.SetData("ModifiedDate", ConvertDate.getCurrendDateTime3()));
                list.add(OB.SetData("IsFromMobile", "true"));
                Log.e("Save Para", "-" + list.toString());

                // Any exception during the post is only logged and leaves Result as "".
                // onPostExecute then treats the attempt as failed and keeps the form open.
                Result = GetDataFromUrl.postData(getApplicationContext(), "EN", list.toString(),
                        "storeSaveScheduleActivity");
                Log.e("Save Result", "-" + Result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The dialog dismissal is wrapped in try because the activity may already be gone.
                // A failure there must not stop the result handling below.
                if (proggressDialog.isShowing())
                    proggressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Success is recognised only by "saved" appearing in the reply, in any case. Any other
            // reply leaves the screen open with an error message.
            if (Result.toLowerCase().contains("saved")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Successfully added", 1);
                finish();
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
            }
        }
    }
}
