/*
 * Shows the schedule entries for the date chosen on Schedule_Activity and lets the user record a
 * visit status against one of them. The first load filters Schedule_Activity.eventArray down to
 * rows whose Vch_Date matches sSelectedDate. Once the add button has been pressed, every later
 * onStart refetches the whole range from the server and filters it the same way. A row's visit
 * area opens StatusDialog, which collects a status, optional notes and a photo, uploads the photo
 * as soon as it arrives, posts the update and reloads the list on success. All background tasks
 * share one ProgressDialog through showDialog and dismissDialog.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.EncodeImage;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyImagePicker;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.ToastMsg;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Schedule_Details extends AppCompatActivity {


    TextView txtDay, txtMonthYear;
    ListView listView;
    FloatingActionButton fabAdd;
    ProgressDialog pd;

    /**
     * Rows for the selected date, in list order. Positions passed to openVisitStatus index into
     * this list, and each load replaces it with a new list object.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    /**
     * Status choices for the picker in StatusDialog, parsed from JSON cached in the session under
     * StatusResult. Only DataAsync fills it.
     */
    ArrayList<HashMap<String, String>> statusArray = new ArrayList<>();

    /**
     * The dialog last opened. onActivityResult forwards picked photos to it, because picker
     * results reach the activity and not the dialog.
     */
    StatusDialog statusDialog;

    /**
     * Set when the add button is pressed and never cleared in this class, so every later onStart
     * reloads from the server.
     */
    boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_details);
        TextView txtTitle = findViewById(R.id.txtTitle);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        ImageView imgRight = findViewById(R.id.imgRight);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText("Schedule Details");

        txtDay = findViewById(R.id.txtDay);
        txtMonthYear = findViewById(R.id.txtMonthYear);
        listView = findViewById(R.id.listView);
        fabAdd = findViewById(R.id.fabAdd);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes onStart refetch from the server when this screen comes back to the front.
                isRefresh = true;
                MyIntent.Goto(Schedule_Details.this, Add_Tour.class);
            }
        });

        // Both headers are derived from Schedule_Activity.sSelectedDate, the static date chosen on
        // that screen.
        txtDay.setText(ConvertDate.getDayFromYMD(Schedule_Activity.sSelectedDate));
        txtMonthYear.setText(ConvertDate.getMonthFromYMD(Schedule_Activity.sSelectedDate));


        // The first load uses events already held in memory by Schedule_Activity instead of making
        // a request.
        new DataAsync().execute();

    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart also runs on the first start, but isRefresh is false then, so only DataAsync
        // loads the list.
        if (isRefresh) {
            new RefreshAsync().execute();
        }
    }

    /**
     * Called by the list adapter with a row position. That row's ActivityId ties the update to the
     * entry, and building a new dialog each time means no earlier choice carries over.
     */
    public void openVisitStatus(int position) {

        HashMap<String, String> dMap = dataArray.get(position);
        String sActivityId = dMap.get("ActivityId");

        statusDialog = new StatusDialog(Schedule_Details.this, sActivityId);
        statusDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results started from StatusDialog arrive here. In both branches the image is
        // saved through MyImagePicker and the path goes to the open dialog. Errors are only
        // logged, so the dialog keeps its previous image.
        Log.e("requestCode", "-" + requestCode);

        if ((requestCode == MyImagePicker.GALLERY) && (resultCode == RESULT_OK)) {
            if (data != null) {
                // A gallery result carries a content Uri. Its bitmap is loaded and written out by
                // saveImage so that the dialog gets a file path.
                Uri contentURI = data.getData();
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                    String path = MyImagePicker.saveImage(bitmap);


                    Log.e("Path", "-" + path);
                    statusDialog.setImage(path);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == MyImagePicker.CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                // The camera branch ignores data and takes its path from the no-argument
                // saveImage.
                String path = MyImagePicker.saveImage();

                Log.e("Path", "-" + path);
                statusDialog.setImage(path);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Refetches every event between Schedule_Activity's start and end dates for the session UID
     * and BID, then keeps only the rows dated sSelectedDate. It runs after a return from Add_Tour
     * and after a successful status update.
     */
    private class RefreshAsync extends AsyncTask<Void, Void, Void> {

        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
            // A fresh list is created instead of clearing the old one. The adapter built earlier
            // keeps its old rows until onPostExecute sets a new adapter.
            dataArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            ArrayList<HashMap<String, String>> mapArray = new ArrayList<>();

            List<String> datalist = new ArrayList<>();
            datalist.add(OB.SetData("StartDate", Schedule_Activity.sStartDateYMD));
            datalist.add(OB.SetData("EndDate", Schedule_Activity.sEndDateYMD));
            datalist.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            datalist.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));

            Log.e("Event Para", "-" + datalist.toString());
            // The parameter list is sent in its ArrayList toString form, a bracketed,
            // comma-separated run of OB.SetData entries.
            Result = GetDataFromUrl.postData(getApplicationContext(), "ED", datalist.toString(), "storeGetCalenderViewForActivity");
            Log.e("Event Result", "-" + Result);
            ArrayList<HashMap<String, String>> maplist = GetJsonData.getData(Result);

            for (int i = 0; i < maplist.size(); i++) {
                String sDateEvent = "";
                // If reading Vch_Date throws, the empty default is normalized and compared
                // instead.
                try {
                    sDateEvent = maplist.get(i).get("Vch_Date");
                } catch (Exception e) {

                }
                // sameYMDT normalizes the event date so that it can be compared with sSelectedDate
                // as a plain string.
                sDateEvent = ConvertDate.sameYMDT(sDateEvent);
                if (sDateEvent.equals(Schedule_Activity.sSelectedDate)) {
                    dataArray.add(maplist.get(i));
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissDialog();

            // A new adapter is set instead of notifying the old one, since dataArray now refers to
            // a different list.
            Schedule_Details_List_Adapter listAdapter = new Schedule_Details_List_Adapter(Schedule_Details.this, dataArray);
            listAdapter.notifyDataSetChanged();
            listView.setAdapter(listAdapter);

        }
    }

    /**
     * Runs on the first load. It parses the cached status list and keeps the events in
     * Schedule_Activity.eventArray dated sSelectedDate, using the same date rule as RefreshAsync.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
            dataArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Status choices are read from JSON saved in the session rather than requested from
            // the server.
            String sStatus = MySession.get(getApplicationContext(), "StatusResult");
            statusArray = GetJsonData.getData(sStatus);

            for (int i = 0; i < Schedule_Activity.eventArray.size(); i++) {
                String sDateEvent = "";
                try {
                    sDateEvent = Schedule_Activity.eventArray.get(i).get("Vch_Date");
                } catch (Exception e) {

                }
                sDateEvent = ConvertDate.sameYMDT(sDateEvent);
                if (sDateEvent.equals(Schedule_Activity.sSelectedDate)) {
                    dataArray.add(Schedule_Activity.eventArray.get(i));
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // This is the same guarded dismissal that dismissDialog performs.
            try {
                if (pd != null)
                    if (pd.isShowing())
                        pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Schedule_Details_List_Adapter listAdapter = new Schedule_Details_List_Adapter(Schedule_Details.this, dataArray);
            listAdapter.notifyDataSetChanged();
            listView.setAdapter(listAdapter);

        }
    }



    /**
     * A modal dialog for one schedule entry. It collects a status, notes and an optional photo,
     * then posts them together with the location values stored in LocationData and some device
     * details.
     */
    public class StatusDialog extends Dialog {


        public Context c;
        /**
         * sStatusID stays empty until a status is picked, and submit is refused while it is empty.
         */
        String sStatusID = "", sStatusName = "", sNotes = "", sActivityID = "";
        /**
         * Holds the picker's local path, the path returned by the upload and the encoded image
         * that was sent. sImagePathServer is empty when no photo was uploaded, and that empty
         * value is what gets submitted.
         */
        String sImagePathLocal = "", sImagePathServer = "", sImageEncoded = "";

        public StatusDialog(Activity activity, String sActivityID) {
            super(activity, R.style.MYDIALOG);
            c = activity;
            this.sActivityID = sActivityID;

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back presses and outside touches do nothing, so only Cancel or a successful submit
            // closes the dialog.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        /**
         * Called from onActivityResult with a saved photo path. It previews the photo at once and
         * starts the upload. imgPick is assigned in onCreate, so the dialog must already have been
         * shown.
         */
        public void setImage(String sPath) {
            sImagePathLocal = sPath;
            imgPick.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), sPath));

            new UploadImageAsync().execute();
        }

        TextView txtDTitle;
        ImageView imgPick;
        TextInputEditText edStatus, edNotes;
        CardView crdDCancel, crdDSubmit;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.visit_dialog);

            txtDTitle = findViewById(R.id.txtDTitle);
            imgPick = findViewById(R.id.imgPick);
            edStatus = findViewById(R.id.edStatus);
            edNotes = findViewById(R.id.edNotes);
            crdDCancel = findViewById(R.id.crdDCancel);
            crdDSubmit = findViewById(R.id.crdDSubmit);

            // The picker lists statusArray by its name key. Choosing a row stores both its id and
            // its name.
            edStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DynamicListDialog dialog = new DynamicListDialog(Schedule_Details.this, "Status", statusArray, Home_Activity.key_StatusName, "", new DynamicListDialog.onSelectListener() {
                        @Override
                        public void onSelect(HashMap<String, String> map) {
                            sStatusID = map.get(Home_Activity.key_StatusId);
                            sStatusName = map.get(Home_Activity.key_StatusName);
                            edStatus.setText(sStatusName);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                }
            });

            imgPick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker's result goes to the activity's onActivityResult, which hands it
                    // to setImage.
                    MyImagePicker.Pick(Schedule_Details.this,R.drawable.camera_icn,R.drawable.gallery_icn);
                }
            });

            crdDCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            crdDSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Notes are read at submit time and may be empty.
                    sNotes = edNotes.getText().toString();

                    // Only a chosen status is required; the photo and notes are optional.
                    if (sStatusID.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please select a status", 1);
                    } else {
                        new SubmitAsync().execute();
                    }
                }
            });


        }


        /**
         * Encodes the local photo and posts it. The reply, with its quote characters removed,
         * becomes the server path sent later with the status.
         */
        private class UploadImageAsync extends AsyncTask<Void, Void, Void> {

            boolean isS = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Relaxes the StrictMode thread policy of the calling thread to permit everything
                // before the task starts.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                showDialog();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // Nothing is uploaded when no local path is set, including the literal text null.
                // sImagePathServer then keeps its previous value.
                if (sImagePathLocal.equals("") || sImagePathLocal.equals("null")) {
                } else {
                    sImageEncoded = EncodeImage.Encode(getApplicationContext(), sImagePathLocal);

                    try {
                        List<String> datalist = new ArrayList<>();
                        datalist.add(OB.SetData("Image", sImageEncoded));
                        Log.e("Image Para", "-" + datalist.toString());
                        // The last argument is the lowercased extension from getExt; for example,
                        // a path ending in photo.JPG passes jpg.
                        sImagePathServer = GetDataFromUrl.postData(getApplicationContext(), "FS", datalist.toString(), getExt(sImagePathLocal));
                        // Removing quote characters turns a quoted JSON string reply into a bare
                        // path.
                        sImagePathServer = sImagePathServer.replaceAll("\"", "");

                        Log.e("Image Result", "-" + sImagePathServer);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An earlier photo's path is not kept for this one; onPostExecute reports the
                        // failure.
                        sImagePathServer = "";
                    }
                }

                return null;
            }


            /**
             * Returns the text after the last dot, in lowercase. It returns null when there is no
             * dot or when the only dot is the first character: /a/b.PNG gives png, while .hidden
             * gives null.
             */
            public String getExt(String filePath) {
                int dotIndex = filePath.lastIndexOf(".");
                if (dotIndex > 0)
                    return filePath.substring(dotIndex + 1).toLowerCase();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                dismissDialog();

                try {
                    // An empty or null reply clears the server path, so the submit sends no image,
                    // and the preview falls back to the placeholder.
                    if (sImagePathServer.equals("") || sImagePathServer.toLowerCase().equals("null")) {
                        sImagePathServer = "";
                        ToastMsg.mToastMsg(getApplicationContext(), "Error On Image Upload", 1);
                        imgPick.setImageResource(R.drawable.temp_image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        /**
         * Posts the status update for sActivityID together with the uploaded image path, stored
         * location values and device details.
         */
        private class SubmitAsync extends AsyncTask<Void, Void, Void> {

            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                showDialog();

            }

            @Override
            protected Void doInBackground(Void... voids) {

                try {

                    List<String> datalist = new ArrayList<>();
                    datalist.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    datalist.add(OB.SetData("ActivityId", sActivityID));
                    datalist.add(OB.SetData("ImagePath", sImagePathServer));
                    datalist.add(OB.SetData("StatusId", sStatusID));
                    datalist.add(OB.SetData("StatusNote", sNotes));
                    // Location fields are read by key at submit time, so they hold whatever
                    // LocationData last stored.
                    datalist.add(OB.SetData("Latitude", LocationData.getL(getApplicationContext(), "Latitude")));
                    datalist.add(OB.SetData("Longitude", LocationData.getL(getApplicationContext(), "Longitude")));
                    datalist.add(OB.SetData("Accuracy", LocationData.getL(getApplicationContext(), "Accuracy")));
                    datalist.add(OB.SetData("AreaName", LocationData.getL(getApplicationContext(), "AreaName")));
                    datalist.add(OB.SetData("GPSDate", LocationData.getL(getApplicationContext(), "GPSDate")));
                    datalist.add(OB.SetData("BatteryPer", LocationData.getL(getApplicationContext(), "BatteryPer")));
                    datalist.add(OB.SetData("MobileDevice", GetDetails.getAllDetails()));
                    datalist.add(OB.SetData("IMEI", GetDetails.getAndroidId(getApplicationContext())));

                    Log.e("Update Result", "-" + datalist.toString());

                    // Prefixing an empty string turns a null reply into the text null, so the
                    // check in onPostExecute needs no null test.
                    Result = "" + GetDataFromUrl.postData(getApplicationContext(), "EN", datalist.toString(),"storeUpdateActivity");
                    Log.e("Update Result", "-" + Result);


                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                dismissDialog();

                // Success is detected only by the word saved appearing in the reply, in any case.
                // The dialog then closes and the list reloads so the new status shows. On failure
                // the dialog stays open with its inputs kept.
                if (Result.toLowerCase().contains("saved")) {
                    dismiss();
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully updated", 1);

                    new RefreshAsync().execute();
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong.", 1);
                }

            }
        }
    }



    /**
     * Replaces any dialog still showing, so overlapping tasks leave only one on screen. Whichever
     * task finishes first then closes it for all of them.
     */
    public void showDialog() {
        dismissDialog();
        pd = new ProgressDialog(this);
        pd.setMessage("Please Wait...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    /**
     * Any exception from dismissing is logged and swallowed, so the onPostExecute callers never
     * fail here.
     */
    public void dismissDialog() {

        try {
            if (pd != null)
                if (pd.isShowing())
                    pd.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
