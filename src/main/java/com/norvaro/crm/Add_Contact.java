/*
 * An Android activity with a form that records a new contact and sends it to the server. On start,
 * a background task parses five cached JSON picklists from MySession into the list fields. Tapping
 * a picker field opens a DynamicListDialog over one of those lists and stores the chosen id and
 * name in the s* fields. A photo from the camera or gallery is saved locally, uploaded at once,
 * and the returned server path is kept. Location comes from stored coordinates or the map screen.
 * Submit checks two fields, then posts every s* value together with the device and session data.
 */
package com.norvaro.crm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.EncodeImage;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyImagePicker;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.ToastMsg;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Add_Contact extends AppCompatActivity {

    ImageView imgUser;

    LinearLayout layClientLocation;
    TextView txtClientLocation;

    /**
     * The last five fields get their text from picker selections in their click listeners; the
     * first four are read as typed when Submit is tapped.
     */
    TextInputEditText edCompanyName, edContactPerson, edMobilePhone, edEmailAddress, edLeadSource, edLeadStatus, edState, edCity, edArea;

    CardView crdSubmit;

    /**
     * Each row is a map keyed by Home_Activity.key_* constants. The lists start empty and are
     * replaced, not filled in place, by DataAsyncTask. A dialog gets whichever list the field
     * holds at tap time, so a tap before loading finishes gets an empty list.
     */
    ArrayList<HashMap<String, String>> leadStatusArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> leadSourceArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> stateArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> cityArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> areaArray = new ArrayList<>();

    /**
     * These four are copied from the edit fields on each Submit tap and then read by
     * SubmitAsyncTask.
     */
    String sCompanyName = "";
    String sContactPerson = "";
    String sMobile = "";
    String sEmail = "";
    /**
     * sAreaName holds the key_AreaWithCity value of the chosen row, not a bare area name.
     */
    String sAreaId = "";
    String sAreaName = "";
    String sAreaWithCity = "";

    /**
     * Only the ids are posted. Names are for display. An id stays "" if its picker is never used,
     * and "" is then posted as is.
     */
    String sStateId = "";
    String sStateName = "";

    String sCityId = "";
    String sCity = "";

    String sLeadSourceId = "";
    String sLeadSourceName = "";
    String sLeadStatusId = "";
    String sLeadStatus = "";

    /**
     * sImagePathLocal is the saved file of the picked photo and is read by the upload task.
     * sImagePathServer is the upload reply, posted as ImagePath. It stays "" with no photo and is
     * reset to "" when an upload fails.
     */
    String sImagePathLocal = "";
    String sImagePathServer = "";
    String sImageEncoded = "";

    /**
     * Both coordinates are overwritten in onCreate from stored values and again by a map result.
     * sClientArea is the address text shown to the user and posted as AreaName.
     */
    double cLatitude = 0, cLongitude = 0;
    String sClientArea = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before DataAsyncTask starts and before setAddress runs, because
        // setAddress writes into txtClientLocation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contact);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        ImageView imgRight = (ImageView) findViewById(R.id.imgRight);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText("Add Contact");

        layClientLocation = (LinearLayout) findViewById(R.id.layClientLocation);
        txtClientLocation = (TextView) findViewById(R.id.txtClientLocation);

        edCompanyName = (TextInputEditText) findViewById(R.id.edCompanyName);
        edContactPerson = (TextInputEditText) findViewById(R.id.edContactPerson);
        edMobilePhone = (TextInputEditText) findViewById(R.id.edMobilePhone);
        edEmailAddress = (TextInputEditText) findViewById(R.id.edEmailAddress);
        edLeadSource = (TextInputEditText) findViewById(R.id.edLeadSource);
        edLeadStatus = (TextInputEditText) findViewById(R.id.edLeadStatus);
        edState = (TextInputEditText) findViewById(R.id.edState);
        edCity = (TextInputEditText) findViewById(R.id.edCity);
        edArea = (TextInputEditText) findViewById(R.id.edArea);
        crdSubmit = (CardView) findViewById(R.id.crdSubmit);
        imgUser = (ImageView) findViewById(R.id.imgUser);

        new DataAsyncTask().execute();
        imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's result comes back through onActivityResult with the GALLERY or
                // CAMERA request code.
                MyImagePicker.Pick(Add_Contact.this, R.drawable.camera_icn, R.drawable.gallery_icn);
            }
        });

        edLeadSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSelect stores both the id and the display name. onCancel does nothing, so an
                // earlier choice stays as it was.
                new DynamicListDialog(Add_Contact.this, "Lead Source", leadSourceArray, Home_Activity.key_LeadSourceName, "", new DynamicListDialog.onSelectListener() {
                    @Override
                    public void onSelect(HashMap<String, String> hMap) {
                        sLeadSourceId = hMap.get(Home_Activity.key_LeadSourceId);
                        sLeadSourceName = hMap.get(Home_Activity.key_LeadSourceName);

                        edLeadSource.setText(sLeadSourceName);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });

        edLeadStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DynamicListDialog(Add_Contact.this, "Lead Status", leadStatusArray, Home_Activity.key_LeadStatus, "", new DynamicListDialog.onSelectListener() {
                    @Override
                    public void onSelect(HashMap<String, String> hMap) {
                        sLeadStatusId = hMap.get(Home_Activity.key_LeadStatusId);
                        sLeadStatus = hMap.get(Home_Activity.key_LeadStatus);

                        edLeadStatus.setText(sLeadStatus);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });

        edState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State, city and area are chosen independently. Picking a state does not change
                // cityArray, and picking a city does not change areaArray.
                new DynamicListDialog(Add_Contact.this, "State", stateArray, Home_Activity.key_state_name, "", new DynamicListDialog.onSelectListener() {
                    @Override
                    public void onSelect(HashMap<String, String> hMap) {
                        sStateId = hMap.get(Home_Activity.key_stateid);
                        sStateName = hMap.get(Home_Activity.key_state_name);

                        edState.setText(sStateName);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });

        edCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DynamicListDialog(Add_Contact.this, "City", cityArray, Home_Activity.key_city, "", new DynamicListDialog.onSelectListener() {
                    @Override
                    public void onSelect(HashMap<String, String> hMap) {
                        sCityId = hMap.get(Home_Activity.key_cityid);
                        sCity = hMap.get(Home_Activity.key_city);

                        edCity.setText(sCity);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });

        edArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DynamicListDialog(Add_Contact.this, "Area", areaArray, Home_Activity.key_AreaWithCity, "", new DynamicListDialog.onSelectListener() {
                    @Override
                    public void onSelect(HashMap<String, String> hMap) {
                        sAreaId = hMap.get(Home_Activity.key_AreaId);
                        sAreaName = hMap.get(Home_Activity.key_AreaWithCity);

                        edArea.setText(sAreaName);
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
                sCompanyName = edCompanyName.getText().toString();
                sContactPerson = edContactPerson.getText().toString();
                sMobile = edMobilePhone.getText().toString();
                sEmail = edEmailAddress.getText().toString();

                // Only two checks are made. The company name must be non-empty, and the mobile
                // number must have at least 10 characters: "98765" fails, "9876543210" passes.
                // Length alone is tested, so longer or non-digit input also passes. Email and
                // contact person are not checked.
                if (sCompanyName.equals("")) {
                    edCompanyName.setError("Please enter your company name");
                    edCompanyName.requestFocus();
                } else if (sMobile.length() < 10) {
                    edMobilePhone.setError("Please enter your valid mobile number.");
                    edMobilePhone.requestFocus();
                } else {
                    // An image upload shows a modal dialog that cannot be cancelled, so Submit
                    // cannot be tapped while an upload runs.
                    new SubmitAsyncTask().execute();
                }
            }
        });

        layClientLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add_Contact.this, MyGoogleMap.class);
                // The map reply is handled in onActivityResult under MyGoogleMap.requestCode.
                startActivityForResult(intent, MyGoogleMap.requestCode);
            }
        });

        // Start from the coordinates stored under "Latitude" and "Longitude"; setAddress then
        // turns them into address text.
        cLatitude = LocationData.getD(getApplicationContext(), "Latitude");
        cLongitude = LocationData.getD(getApplicationContext(), "Longitude");

        setAddress();

    }

    /**
     * Looks up an address for the current cLatitude and cLongitude through LocationData. It stores
     * the result in sClientArea, which is posted later, and shows it on screen.
     */
    public void setAddress() {
        sClientArea = LocationData.getAddress(getApplicationContext(), cLatitude, cLongitude);
        txtClientLocation.setText(sClientArea);
    }

    /**
     * Results other than RESULT_OK fall through every branch, so the previous image and location
     * stay as they were.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("requestCode", "-" + requestCode);

        // Gallery path: load the bitmap from the returned Uri and save it through MyImagePicker to
        // get a local file path. Show the image decoded from that file, then upload it.
        // sImagePathLocal must be set before the upload starts, because the upload task reads it.
        if (requestCode == MyImagePicker.GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                try {
                    Bitmap thumb = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    String sPath = MyImagePicker.saveImage(thumb);
                    Log.e("Path", "-" + sPath);
                    sImagePathLocal = sPath;

                    imgUser.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), sPath));
                    new UploadImageAsync().execute();

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (requestCode == MyImagePicker.CAMERA && resultCode == RESULT_OK) {
            // Camera path: MyImagePicker.saveImage() with no argument supplies the path of the
            // captured photo. The steps after that match the gallery branch.
            try {
                String sPath = MyImagePicker.saveImage();
                Log.e("Path", "-" + sPath);
                sImagePathLocal = sPath;

                imgUser.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), sPath));
                new UploadImageAsync().execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == MyGoogleMap.requestCode && resultCode == RESULT_OK) {
            // The map screen returns the point in the "LAT" and "LONG" extras; each defaults to 0
            // if absent.
            cLatitude = data.getDoubleExtra("LAT", 0);
            cLongitude = data.getDoubleExtra("LONG", 0);
            setAddress();
        }

    }

    /**
     * Uploads the picked photo. A modal dialog blocks the screen while sImagePathLocal is encoded
     * and posted. The reply, with quotes removed, becomes sImagePathServer. An empty or "null"
     * reply reverts the preview and reports an error.
     */
    private class UploadImageAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            pd = new ProgressDialog(Add_Contact.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Encoding runs off the UI thread because the image file is read and converted here.
            sImageEncoded = EncodeImage.Encode(getApplicationContext(), sImagePathLocal);
            try {
                List nameValuePairs = new ArrayList<>();

                nameValuePairs.add(OB.SetData("Image", sImageEncoded));
                Log.e("Image Para", "-" + nameValuePairs.toString());
                // The parameter list goes out as its toString text. The last argument is the file
                // extension, so "/x/photo.JPG" sends "jpg".
                sImagePathServer = GetDataFromUrl.postData(getApplicationContext(), "FS", nameValuePairs.toString(), getExt(sImagePathLocal));
                // All double quotes are removed, so a reply of "uploads/a.jpg" wrapped in quotes
                // becomes uploads/a.jpg.
                sImagePathServer = sImagePathServer.replaceAll("\"", "");
                Log.e("Image Result", "-" + sImagePathServer);

            } catch (Exception e) {
                e.printStackTrace();
                // An earlier photo's path is not kept for this one; onPostExecute reports the
                // failure.
                sImagePathServer = "";
            }
            return null;
        }

        /**
         * Takes the text after the last dot, lower-cased: "a.b.PNG" gives "png". A dot at index 0,
         * as in ".png", or no dot at all gives null.
         */
        public String getExt(String filePath) {
            String ext = null;

            int dotIndex = filePath.lastIndexOf(".");

            if (dotIndex > 0)
                ext = filePath.substring(dotIndex + 1).toLowerCase();

            return ext;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // An empty reply, or "null" in any case, counts as failure. The path is cleared so
                // the contact is saved without an image, and the placeholder drawable replaces the
                // preview.
                if (sImagePathServer.equals("") || sImagePathServer.toLowerCase().equals("null")) {
                    sImagePathServer = "";
                    ToastMsg.mToastMsg(getApplicationContext(), "Error On Image Upload", 1);
                    imgUser.setImageResource(R.drawable.temp_image);
                }

            }catch (Exception e)
            {e.printStackTrace();}
        }
    }

    /**
     * Posts the whole contact and closes the screen when the reply confirms the save.
     */
    private class SubmitAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        /**
         * Stays "" if the post throws; onPostExecute treats "" as a failure.
         */
        String Result = "";

        protected void onPreExecute() {
            super.onPreExecute();

            // Like the upload dialog, this one cannot be dismissed, so the form cannot be
            // submitted again while the request runs.
            proggressDialog = new ProgressDialog(Add_Contact.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCancelable(false);
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                List nameValuePairs = new ArrayList<>();

                nameValuePairs.add(OB.SetData("ContactId", "0"));
                nameValuePairs.add(OB.SetData("ImagePath", sImagePathServer));
                nameValuePairs.add(OB.SetData("FullName", sCompanyName));
                nameValuePairs.add(OB.SetData("NickName", sContactPerson));
                // The same session UID is sent in all three user fields.
                nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("ManageUID", MySession.getUID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("FirstUID", MySession.getUID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("MobilePhone", sMobile));
                nameValuePairs.add(OB.SetData("EmailAddress", sEmail));
                nameValuePairs.add(OB.SetData("LeadSourceId", sLeadSourceId));
                nameValuePairs.add(OB.SetData("LeadStatusId", sLeadStatusId));
                nameValuePairs.add(OB.SetData("stateid", sStateId));
                nameValuePairs.add(OB.SetData("Homecityid", sCityId));
                nameValuePairs.add(OB.SetData("AreaId", sAreaId));
                // Coordinates go out as Java double text, for example "0.0" if no location was
                // ever stored or picked.
                nameValuePairs.add(OB.SetData("Latitude", cLatitude + ""));
                nameValuePairs.add(OB.SetData("Longitude", cLongitude + ""));
                nameValuePairs.add(OB.SetData("Accuracy", "1"));
                nameValuePairs.add(OB.SetData("AreaName", sClientArea));
                nameValuePairs.add(OB.SetData("BatteryPer", "" + LocationData.getBatteryPercentage(getApplicationContext())));
                nameValuePairs.add(OB.SetData("GPSDate", ConvertDate.getCurrendDateTime3()));
                nameValuePairs.add(OB.SetData("MobileDevice", GetDetails.getAllDetails()));
                nameValuePairs.add(OB.SetData("IMEI", GetDetails.getAndroidId(getApplicationContext())));

                Log.e("Save Para", "-" + nameValuePairs.toString());
                // The "EN" call names its server method in the last argument, where the image
                // upload passed a file extension.
                Result = GetDataFromUrl.postData(getApplicationContext(), "EN", nameValuePairs.toString(), "storeSaveContactMaster");
                Log.e("Save Result", "-" + Result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Success is detected only by "saved" appearing in the reply, in any case. Any other
            // reply shows an error message and leaves the form open with its input, so the user
            // can submit again.
            if (Result.toLowerCase().contains("saved")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Successfully added", 1);
                finish();
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
            }
        }
    }

    /**
     * Reads the five cached picklist JSON strings from MySession under fixed keys and parses each
     * one with GetJsonData.getData into a list of maps. Each result replaces its list field.
     * Dialogs opened after this see the new lists; there is no other hand-off, since onPostExecute
     * is empty.
     */
    private class DataAsyncTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            String sLeadSourceResult = MySession.get(getApplicationContext(), "LeadSourceResult");
            String sLeadStatusResult = MySession.get(getApplicationContext(), "LeadStatusResult");
            String sStateResult = MySession.get(getApplicationContext(), "StateResult");
            String sCityResult = MySession.get(getApplicationContext(), "CityResult");
            String sAreaResult = MySession.get(getApplicationContext(), "AreaResult");

            leadSourceArray = GetJsonData.getData(sLeadSourceResult);
            leadStatusArray = GetJsonData.getData(sLeadStatusResult);
            stateArray = GetJsonData.getData(sStateResult);
            cityArray = GetJsonData.getData(sCityResult);
            areaArray = GetJsonData.getData(sAreaResult);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }
}
