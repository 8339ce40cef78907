/*
 * Shows a form for creating a task for a contact picked from Contact_List, with a repeat schedule,
 * email and SMS flags and the device's stored location, and posts it to the server. onCreate wires
 * the views and spinners. Listeners then write each choice into the activity's string fields, and
 * SubmitAsyncTask reads those fields on a background thread to build the request. setSpinner keeps
 * the Ends On and custom rows in step with the Repeat choice, and the submit handler validates
 * before starting the upload. Location work starts in checkGPS, whose callback starts LocationGPS;
 * its updates refresh the area label, and onDestroy stops it.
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * Holds all form state in plain fields shared between UI callbacks and the two AsyncTask inner
 * classes, so a value set on the UI thread before execute() is what doInBackground later sends.
 */
public class Add_Task extends AppCompatActivity {

    TextInputEditText edTitle,edClient,edTaskDetails,edTaskDate,edEndsOn;

    CardView crdSubmit;

    /**
     * Filled by DataAsyncTask from the JSON saved in MySession under "ClientsListResult"; the
     * client itself is chosen through Contact_List, not from this list.
     */
    ArrayList<HashMap<String,String>> clientArray=new ArrayList<>();
    /**
     * sTaskDate and the other date strings keep the value passed through ConvertDate, while the
     * text fields show it converted by yyTOdd2. sContactId stays "" until a contact is returned,
     * which blocks submission.
     */
    String sTaskDate="",sContactId="",sAccountName="",sTitle="",sDetails="";
    /**
     * Request code for the contact picker; onActivityResult matches on it to tell a contact result
     * from the request code 1001 result.
     */
    int RequestCodeAccount=971;

    TextView txtLocation;

    DataAsyncTask dataAsyncTask;
    TextInputLayout tilEndsOn;
    Spinner spnRepeat,spnEvery,spnFrequency;
    ArrayList<String> repeatArray =new ArrayList<>();
    ArrayList<String> everyArray =new ArrayList<>();
    ArrayList<String> frequencyArray =new ArrayList<>();
    /**
     * Schedule values sent with the task. sEvery and sFrequency are "" unless Repeat is Customize,
     * and sEndOn is "" while Repeat is Once.
     */
    String sRepeat="",sFrequency="",sEvery="",sEndOn="";

    RelativeLayout layEvery,layFrequency;
    CheckBox chkByEmail,chkBySMS;
    /**
     * Sent as the text "true" or "false", set from the checkboxes only when Submit is pressed.
     */
    String sByEmail="",sBySMS="";
    /**
     * isLastOnce is true while a non-Once repeat is selected and the Ends On field has already
     * been shown and cleared. isGPS records whether GpsUtils reported GPS as enabled.
     */
    boolean isLastOnce=false,isGPS=false;
    View vEvery,vFrequency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_task);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        ImageView imgRight=(ImageView)findViewById(R.id.imgRight);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txtTitle.setText("Add Task");

        // Starts one load of the stored client list on the default serial executor; callData at
        // the end of onCreate starts another on the thread pool.
        new DataAsyncTask().execute();

        edTitle=(TextInputEditText)findViewById(R.id.edTitle);
        edTaskDetails=(TextInputEditText)findViewById(R.id.edTaskDetails);
        edClient=(TextInputEditText)findViewById(R.id.edClient);
        edTaskDate=(TextInputEditText)findViewById(R.id.edTaskDate);
        // The task date defaults to today, so a task can be submitted without opening the date
        // picker.
        sTaskDate=ConvertDate.getCurrendDateYMD2();
        edTaskDate.setText(ConvertDate.yyTOdd2(sTaskDate));

        edEndsOn=(TextInputEditText)findViewById(R.id.edEndsOn);

        crdSubmit=(CardView)findViewById(R.id.crdSubmit);

        txtLocation=(TextView)findViewById(R.id.txtLocation);

        spnRepeat=(Spinner)findViewById(R.id.spnRepeat);
        spnEvery=(Spinner)findViewById(R.id.spnEvery);
        spnFrequency=(Spinner)findViewById(R.id.spnFrequency);
        layEvery=(RelativeLayout) findViewById(R.id.layEvery);
        layFrequency=(RelativeLayout)findViewById(R.id.layFrequency);
        vEvery=(View)findViewById(R.id.vEvery);
        vFrequency=(View)findViewById(R.id.vFrequency);
        tilEndsOn=(TextInputLayout)findViewById(R.id.tilEndsOn);

        chkByEmail=(CheckBox)findViewById(R.id.chkByEmail);
        chkBySMS=(CheckBox)findViewById(R.id.chkBySMS);

        // This instance exists so callData has a task to cancel; it has not been executed, so
        // cancelling it only marks it cancelled.
        dataAsyncTask= new DataAsyncTask();

        edTaskDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePicker(true);
            }
        });

        edEndsOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(false);
            }
        });

        edClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked contact comes back in onActivityResult, which fills sContactId and
                // the client field.
                startActivityForResult(new Intent(Add_Task.this,Contact_List.class),RequestCodeAccount);
            }
        });

        try {
            repeatArray=new ArrayList<>();
            repeatArray.add("Once");
            repeatArray.add("Daily");
            repeatArray.add("Weekly");
            repeatArray.add("Monthly");
            repeatArray.add("Yearly");
            // setSpinner compares the selected text to "Once" and "Customize", so changing these
            // labels changes the behaviour.
            repeatArray.add("Customize");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, repeatArray);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnRepeat.setAdapter(dataAdapter);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try {
            frequencyArray=new ArrayList<>();
            // Index 0 is a placeholder that setSpinner turns into "", which makes the submit check
            // ask for a frequency.
            frequencyArray.add("Frequency");
            frequencyArray.add("Day(s)");
            frequencyArray.add("Week(s)");
            frequencyArray.add("Month(s)");
            frequencyArray.add("Year(s)");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, frequencyArray);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnFrequency.setAdapter(dataAdapter);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try {
            everyArray=new ArrayList<>();
            everyArray.add("Every");
            // Adds the strings "1" to "99" after the "Every" placeholder, so spinner position n
            // maps to the count n.
            for(int i=1;i<=99;i++)
            {
                everyArray.add(i+"");
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, everyArray);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnEvery.setAdapter(dataAdapter);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Called once before the listeners are attached, so the hidden or shown rows match the
        // first Repeat item before any selection callback fires.
        setSpinner();

        spnRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // All three spinners call setSpinner, which rereads every selection, so the fields
                // stay consistent whichever spinner changed.
                setSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnEvery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        crdSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sTitle=edTitle.getText().toString();
                sDetails=edTaskDetails.getText().toString();
                // The checkbox flags are read only on submit, so later clicks after a failed
                // validation are still picked up.
                if(chkByEmail.isChecked())
                {
                    sByEmail="true";
                }
                else
                {
                    sByEmail="false";
                }

                if(chkBySMS.isChecked())
                {
                    sBySMS="true";
                }
                else
                {
                    sBySMS="false";
                }


                // Checks run in a fixed order: the custom schedule fields, then client, title and
                // details. The first failure shows its message and returns. Title and details are
                // compared only with "", so text of spaces passes.
                if(sRepeat.equals("Customize")) {
                    if (sFrequency.equals("")) {
                        ToastMsg.mSnakMsg(edClient, "Please select Frequency", 1);
                        return;
                    }

                    if (sEvery.equals("")) {
                        ToastMsg.mSnakMsg(edClient, "Please select Every", 1);
                        return;
                    }
                }

                if(sContactId.equals("")){
                    ToastMsg.mSnakMsg(edClient,"Please select client",1);
                    return;
                }

                if(sTitle.equals("")){
                    ToastMsg.mSnakMsg(edTitle,"Please enter title",1);
                    return;
                }

                if(sDetails.equals("")){
                    ToastMsg.mSnakMsg(edTaskDetails,"Please enter details",1);
                    return;
                }

                // A new SubmitAsyncTask is created on each click, because an AsyncTask instance
                // can run only once.
                new SubmitAsyncTask().execute();
            }
        });

        // Cancels the unstarted task from onCreate and runs a fresh load on the thread pool, so it
        // can run alongside the serial-executor load started earlier.
        callData();

        checkGPS();
        // Shows the area name stored by LocationData right away, before any new fix arrives.
        showLocation();

    }




    public void setSpinner(){
        // Maps the spinner position back to its label, for example position 1 gives "Daily".
        sRepeat=repeatArray.get(spnRepeat.getSelectedItemPosition());

        if(!sRepeat.equals("Once"))
        {
            // Only the change from Once to a repeating choice shows and clears Ends On. Trace:
            // Once to Daily shows the field, clears sEndOn and sets isLastOnce; Daily to Weekly
            // skips this block and keeps a chosen end date; Weekly to Once hides the field and
            // resets both.
            if(!isLastOnce)
            {
                tilEndsOn.setVisibility(View.VISIBLE);
                sEndOn = "";
                edEndsOn.setText(ConvertDate.yyTOdd2(sEndOn));
                isLastOnce=true;
            }
        }
        else
        {
            isLastOnce = false;
            tilEndsOn.setVisibility(View.GONE);
            sEndOn = "";
        }


        if(sRepeat.equals("Customize"))
        {
            vEvery.setVisibility(View.VISIBLE);
            layEvery.setVisibility(View.VISIBLE);
            vFrequency.setVisibility(View.VISIBLE);
            layFrequency.setVisibility(View.VISIBLE);

            // Both selections are reread on every call, so a placeholder picked again after a real
            // value turns that value back into "".
            sEvery=everyArray.get(spnEvery.getSelectedItemPosition());
            sFrequency=frequencyArray.get(spnFrequency.getSelectedItemPosition());

            if(sEvery.equals("Every"))
            {
                sEvery="";
            }

            if(sFrequency.equals("Frequency"))
            {
                sFrequency="";
            }
        }
        else
        {
            vEvery.setVisibility(View.GONE);
            layEvery.setVisibility(View.GONE);
            vFrequency.setVisibility(View.GONE);
            layFrequency.setVisibility(View.GONE);
            // Clearing these when leaving Customize keeps old custom values out of the request and
            // out of the Customize check on submit.
            sEvery="";
            sFrequency="";
        }
    }





    public void showLocation(){
        // Reads the last stored "AreaName" from LocationData; it is called both at start-up and on
        // each location change.
        txtLocation.setText( LocationData.getL(getApplicationContext(),"AreaName"));
    }


    /**
     * The boolean picks the target: true sets the task date, false sets the Ends On date. Each Ok
     * overwrites only that one field.
     */
    public void myDatePicker(final boolean isSetTaskDate) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(Add_Task.this);
        final DatePicker datePicker = new DatePicker(Add_Task.this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // DatePicker months count from 0, hence the +1. The parts are joined without zero
                // padding, so month index 2 and day 5 give "-3-5", and the string goes through
                // ConvertDate.sameYMD before it is stored.
                String sDate = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();

                if (isSetTaskDate) {
                    sTaskDate = ConvertDate.sameYMD(sDate);
                    edTaskDate.setText(ConvertDate.yyTOdd2(sTaskDate));
                } else {
                    sEndOn = ConvertDate.sameYMD(sDate);
                    edEndsOn.setText(ConvertDate.yyTOdd2(sEndOn));
                }
            }
        });
        builder.show();
    }



    public void callData(){
        // A task that was never executed can still be cancelled, which just marks it, before the
        // field is replaced with a new running task.
        if(!dataAsyncTask.isCancelled()){
            dataAsyncTask.cancel(true);
        }
        dataAsyncTask=new DataAsyncTask();
        dataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private class DataAsyncTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Runs off the UI thread and replaces clientArray as a whole; nothing in onPostExecute
            // reacts to the new list.
            String sJsonContact = MySession.get(getApplicationContext(),"ClientsListResult");
            clientArray = GetJsonData.getData(sJsonContact);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Failures while stopping location are only printed, so they cannot break the activity's
        // teardown.
        try {
            locationGPS.stopLocation();
            // Dropping the listener means a late fix cannot call showLocation on the destroyed
            // activity.
            locationGPS.onLocationListener = null;
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    public void checkGPS(){

        // GpsUtils reports the GPS state through this callback. If the user enables GPS through a
        // system prompt, the result can also come back in onActivityResult under request code
        // 1001.
        new GpsUtils(this).turnGPSOn(new GpsUtils.onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnable) {
                isGPS = isGPSEnable;

                getLocation();
            }
        });
    }



    public void getLocation(){
        // Location updates start only when GPS was reported as enabled; otherwise the label keeps
        // the stored area name.
        if (isGPS){
            locationGPS.startLocation();
        }
    }

    /**
     * Built when the activity object is constructed, so onDestroy and getLocation can use it
     * whether or not updates were ever started.
     */
    LocationGPS locationGPS=new LocationGPS(this, new LocationGPS.onLocationListener() {
        @Override
        public void onChangeLocation(Location location) {
            Log.e("onChangeLocation", "AddTour=" + location);
            showLocation();
        }
    });


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==RequestCodeAccount && resultCode==RESULT_OK)
        {
            // Only a RESULT_OK from the picker sets the contact, so backing out of Contact_List
            // keeps any earlier choice.
            sContactId=data.getStringExtra(Contact_List.key_ContactId);
            sAccountName=data.getStringExtra(Contact_List.key_FullName);
            edClient.setText(sAccountName);
        }
        else if (resultCode == RESULT_OK && requestCode==1001) {
            //GPS was turned on
            isGPS=true;
            getLocation();
        }
    }



    private class SubmitAsyncTask extends AsyncTask<Void,Void,Void>{
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        ProgressDialog proggressDialog;
        String Result="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(Add_Task.this);
            proggressDialog.setMessage("Please Wait...");
            // Neither back nor touches outside the dialog close it while the post runs.
            proggressDialog.setCancelable(false);
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{

                // Each entry comes from OB.SetData with a key the server expects. Fields this form
                // does not collect are sent as "", and the whole list is sent as the text from
                // data.toString().
                List data = new ArrayList<>();
                data.add(OB.SetData("ActivityId","0"));
                data.add(OB.SetData("Type","Task"));
                data.add(OB.SetData("Vch_Date",sTaskDate));
                data.add(OB.SetData("Title",sTitle));
                data.add(OB.SetData("UID",MySession.getUID(getApplicationContext())));
                data.add(OB.SetData("Repeat",sRepeat));
                data.add(OB.SetData("ContactId",sContactId));
                data.add(OB.SetData("Frequence",sFrequency));
                data.add(OB.SetData("Every",sEvery));
                data.add(OB.SetData("EndsOn",sEndOn));
                data.add(OB.SetData("IsByEmail",sByEmail));
                data.add(OB.SetData("IsBySMS",sBySMS));
                data.add(OB.SetData("StatusId",""));
                data.add(OB.SetData("PurposeId",""));
                data.add(OB.SetData("Notes",sDetails));
                // The session user is sent as creator, assignee and first user, so a task made
                // here is assigned to its creator.
                data.add(OB.SetData("AssignUID",MySession.getUID(getApplicationContext())));
                data.add(OB.SetData("FirstUID",MySession.getUID(getApplicationContext())));
                data.add(OB.SetData("AreaId",""));
                data.add(OB.SetData("TourAt",""));
                data.add(OB.SetData("ImagePath",""));
                data.add(OB.SetData("ImagePath1",""));
                data.add(OB.SetData("ImagePath2",""));
                data.add(OB.SetData("UserId",""));
                // Coordinates, accuracy, area, fix time and battery are read from LocationData
                // when the task is sent, not when the form opened.
                data.add(OB.SetData("Latitude",LocationData.getL(getApplicationContext(),"Latitude")));
                data.add(OB.SetData("Longitude",LocationData.getL(getApplicationContext(),"Longitude")));
                data.add(OB.SetData("Accuracy",LocationData.getL(getApplicationContext(),"Accuracy")));
                data.add(OB.SetData("AreaName",LocationData.getL(getApplicationContext(),"AreaName")));
                data.add(OB.SetData("GPSDate",LocationData.getL(getApplicationContext(),"GPSDate")));
                data.add(OB.SetData("BatteryPer",LocationData.getL(getApplicationContext(),"BatteryPer")));
                data.add(OB.SetData("MobileDevice",GetDetails.getAllDetails()));
                data.add(OB.SetData("IMEI",GetDetails.getAndroidId(getApplicationContext())));
                // CreatedTime and ModifiedDate come from two separate calls, so both hold the send
                // time of this new record.
                data.add(OB.SetData("CreatedTime",ConvertDate.getCurrendDateTime3()));
                data.add(OB.SetData("ModifiedDate",ConvertDate.getCurrendDateTime3()));
                data.add(OB.SetData("IsFromMobile","true"));

                Log.e("Save Para","-"+data.toString());
                // Runs the blocking network post here, off the UI thread. Any exception leaves
                // Result as "", which onPostExecute treats as failure.
                Result= GetDataFromUrl.postData(getApplicationContext(),"EN",data.toString(),"storeSaveScheduleActivity");
                Log.e("Save Result","-"+Result);

            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                // Dismissal is wrapped in a try so a dismiss failure cannot stop the result from
                // being reported.
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Success is detected only by a case-insensitive "saved" anywhere in the response. If
            // the post throws, Result stays "", so the dialog closes and the form stays open with
            // an error message.
            if(Result.toLowerCase().contains("saved"))
            {
                ToastMsg.mToastMsg(getApplicationContext(),"Successfully added" ,1);
               // The activity closes only on success; on failure the form keeps every value so the
               // user can resend.
               finish();
            }
            else
            {
                ToastMsg.mToastMsg(getApplicationContext(),"!Oops something went wrong please try again." ,1);
            }
        }
    }

}
