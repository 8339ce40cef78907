/*
 * Loads a company's report-setup details from a server into an edit form, lets the user replace
 * the logo, and saves the edited values back. On creation the activity starts DataAsyncTask, which
 * posts the session identifiers, parses the JSON reply into the s* string fields, and then fills
 * the form and loads the logo with Picasso. Picking an image returns through onActivityResult,
 * which encodes it and starts UploadImageAsync; a successful upload replaces sImagePath. The Save
 * button copies the form into the same strings, checks two required fields, and runs
 * SaveAsyncTask. On a success reply, SaveAsyncTask refreshes the cached report setup in the
 * session and closes the activity.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.norvaro.utils.EncodeImage;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyImagePicker;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyProfile  extends AppCompatActivity {
    /**
     * These keys are both the JSON field names read in DataAsyncTask and the parameter names sent
     * in SaveAsyncTask, so changing one changes both the load and the save contract.
     */
    public static String Key_CompanyName = "CompanyName";

    public static String Key_Line1 = "Line1";
    public static String Key_Line2 = "Line2";
    public static String Key_Line3 = "Line3";
    public static String Key_Line4 = "Line4";

    public static String Key_GSTNO = "GSTNO";

    public static String Key_BankName = "BankName";
    public static String Key_BankBranch = "BankBranch";
    public static String Key_IFSCCode = "IFSCCode";
    public static String Key_ImagePath = "ImagePath";

    ImageView imgLogo;
    AppCompatEditText edCompanyName,edAddressName1,edAddressName2,edAddressName3,edAddressName4;
    AppCompatEditText edGSTNO;
    AppCompatEditText edBankName,edBankBranch,edIFSCCode;
    LinearLayout laySave;

    UploadImageAsync uploadImageAsync;
    /**
     * Server-relative logo path: set by the load, replaced only by a successful upload, sent by
     * every save, and appended directly to the files URL when the logo is shown.
     */
    String sImagePath="";
    /**
     * These strings are the one copy of the form data. DataAsyncTask writes them on a background
     * thread, the Save click overwrites them from the edit texts, and SaveAsyncTask sends them.
     */
    String sCompanyName="",sLine1="",sLine2="",sLine3="",sLine4="";
    String sGSTNO="";
    String sBankName="",sBankBranch="",sIFSCCode="";
    /**
     * Encoded form of the last picked image, produced in onActivityResult and sent by
     * UploadImageAsync.
     */
    String sImageEncode="";
    boolean isImageUploading=false;

    DataAsyncTask dataAsyncTask;
    SaveAsyncTask saveAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_profile);
        SetStatusBar.set(CompanyProfile.this,R.color.colorPrimaryDark);


        TempData.Activity_Array.add(this);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        txtTitle.setText("Company Profile");

        imgLogo = findViewById(R.id.imgLogo);
        edCompanyName = findViewById(R.id.edCompanyName);
        edAddressName1 = findViewById(R.id.edAddressName1);
        edAddressName2 = findViewById(R.id.edAddressName2);
        edAddressName3 = findViewById(R.id.edAddressName3);
        edAddressName4 = findViewById(R.id.edAddressName4);
        edGSTNO = findViewById(R.id.edGSTNO);
        edBankName = findViewById(R.id.edBankName);
        edBankBranch = findViewById(R.id.edBankBranch);
        edIFSCCode = findViewById(R.id.edIFSCCode);
        laySave = findViewById(R.id.laySave);
        // All three tasks are created here, before any call* method or onDestroy can run, so their
        // isCancelled checks never meet null; each call* method replaces its instance because an
        // AsyncTask can run only once.
        dataAsyncTask = new DataAsyncTask();
        saveAsyncTask = new SaveAsyncTask();
        uploadImageAsync = new UploadImageAsync();

        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's result comes back through onActivityResult with
                // MyImagePicker.GALLERY or MyImagePicker.CAMERA as the request code.
                MyImagePicker.Pick(CompanyProfile.this,R.drawable.camera_icn,R.drawable.gallery_icn);
            }
        });

        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is copied into the shared strings before validation, so the values
                // are updated even when validation then fails.
                sCompanyName = edCompanyName.getText().toString();
                sLine1 = edAddressName1.getText().toString();
                sLine2 = edAddressName2.getText().toString();
                sLine3 = edAddressName3.getText().toString();
                sLine4 = edAddressName4.getText().toString();

                sBankBranch = edBankBranch.getText().toString();
                sBankName = edBankName.getText().toString();
                sGSTNO = edGSTNO.getText().toString();
                sIFSCCode = edIFSCCode.getText().toString();

                // Only the company name and the first address line are required, and the check
                // compares against "" without trimming, so a value of "  " passes.
                if(!sCompanyName.equals("")){
                    if(!sLine1.equals("")){
                        callSaveAsyncTask();
                    }else{
                        edAddressName1.setError("Please Enter Address");
                        edAddressName1.requestFocus();
                    }

                }else{
                    edCompanyName.setError("Please Enter Company Name");
                    edCompanyName.requestFocus();
                }
            }
        });

        // Loading starts at once, and when it finishes, onPostExecute overwrites anything the user
        // typed in the meantime.
        callDataAsyncTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isCancelled is also false for a finished or never-started task, so cancel(true) is
        // called on those too; a running task gets its background thread interrupted.
        if (!dataAsyncTask.isCancelled()) {
            dataAsyncTask.cancel(true);
        }
        if (!saveAsyncTask.isCancelled()) {
            saveAsyncTask.cancel(true);
        }
        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }
    }

    private class DataAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        @Override
        protected void onPreExecute() {
            proggressDialog = new ProgressDialog(CompanyProfile.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The request body is this list's toString() text, so its format depends on the
                // toString of whatever OB.SetData returns.
                List nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                // TFyrid is added only when the session says one is set, while Fyrid is always
                // sent.
                if(MySession.isTFyrid(getApplicationContext())){
                    nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                String jsonResult = GetDataFromUrl.postData(getApplicationContext(),"ED", nameValuePairs.toString(),"sqlspA_GetReportSetup");
                Log.e("ReportSetup Result", "-" + jsonResult);
                try {
                    JSONArray jsonArray = new JSONArray(jsonResult);
                    // Each row overwrites the same fields, so with several rows the last one wins;
                    // an empty array leaves the strings as they were, which is "" on first load.
                    for(int i = 0 ; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // getString throws JSONException when a key is missing, which abandons
                        // that row and any later ones while keeping fields already assigned.
                        sImagePath = jsonObject.getString(Key_ImagePath);
                        sCompanyName = jsonObject.getString(Key_CompanyName);

                        sLine1 = jsonObject.getString(Key_Line1);
                        sLine2 = jsonObject.getString(Key_Line2);
                        sLine3 = jsonObject.getString(Key_Line3);
                        sLine4 = jsonObject.getString(Key_Line4);


                        sGSTNO = jsonObject.getString(Key_GSTNO);

                        sBankName = jsonObject.getString(Key_BankName);
                        sBankBranch = jsonObject.getString(Key_BankBranch);
                        sIFSCCode = jsonObject.getString(Key_IFSCCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try {
                // The dismissal is wrapped in try so that a failure here does not stop the form
                // from being filled below.
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String ImaURL = MySession.getDataCenter(getApplicationContext()) + "/files/" + MySession.getAccessCode(getApplicationContext());
            if(!ImaURL.contains("https")){
                ImaURL = "https://" + ImaURL;
            }
            ImaURL = ImaURL + sImagePath;

            // temp_image shows while the image loads and stays if the load fails, for example when
            // sImagePath is empty and the URL points at the folder.
            Picasso.get().load(ImaURL)
                    .error(R.drawable.temp_image)
                    .placeholder(R.drawable.temp_image)
                    .into(imgLogo);

            edCompanyName.setText(sCompanyName);
            edAddressName1.setText(sLine1);
            edAddressName2.setText(sLine2);
            edAddressName3.setText(sLine3);
            edAddressName4.setText(sLine4);


            edBankBranch.setText(sBankBranch);
            edBankName.setText(sBankName);
            edGSTNO.setText(sGSTNO);
            edIFSCCode.setText(sIFSCCode);
        }
    }

    public void callDataAsyncTask() {
        if (!dataAsyncTask.isCancelled()) {
            dataAsyncTask.cancel(true);
        }
        dataAsyncTask = new DataAsyncTask();
        MyAsync.callAsync(dataAsyncTask);
    }

    private class SaveAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Result starts as "", so when the request throws, both success checks see no match and
         * the error toast is shown.
         */
        ProgressDialog proggressDialog;String Result="";
        @Override
        protected void onPreExecute() {
            proggressDialog = new ProgressDialog(CompanyProfile.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                List nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if(MySession.isTFyrid(getApplicationContext())){
                    nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                // The path sent is whatever sImagePath holds when this runs: the loaded path or
                // the last successfully uploaded one.
                nameValuePairs.add(OB.SetData(Key_ImagePath, sImagePath));

                nameValuePairs.add(OB.SetData(Key_CompanyName, sCompanyName));
                nameValuePairs.add(OB.SetData(Key_Line1, sLine1));
                nameValuePairs.add(OB.SetData(Key_Line2, sLine2));
                nameValuePairs.add(OB.SetData(Key_Line3, sLine3));
                nameValuePairs.add(OB.SetData(Key_Line4, sLine4));

                nameValuePairs.add(OB.SetData(Key_GSTNO, sGSTNO));

                nameValuePairs.add(OB.SetData(Key_BankName, sBankName));
                nameValuePairs.add(OB.SetData(Key_BankBranch, sBankBranch));
                nameValuePairs.add(OB.SetData(Key_IFSCCode, sIFSCCode));

                // Saving goes through GetDataFromSVC.GetData, while loading uses
                // GetDataFromUrl.postData.
                Result = GetDataFromSVC.GetData(getApplicationContext(),"ED", nameValuePairs.toString(),"sqlspA_SaveReportSetup");
                Log.e("Save Result", "-" + Result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After a successful save, refresh the cached report setup
            if(Result.toLowerCase().contains("saved") || Result.toLowerCase().contains("success")){
                try {
                    List nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(OB.SetData("BID", "0"));
                    String ReportSetup = GetDataFromSVC.GetData(getApplicationContext(),"ED", nameValuePairs.toString(),"sqlspA_ReportSetup");
                    Log.e("ReportSetup Result", "-" + ReportSetup);
                    // The refreshed setup text is stored without checking its content, and a
                    // failure here leaves Result alone, so the activity still reports success and
                    // closes.
                    MySession.setReportSetupResult(getApplicationContext(),ReportSetup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try {
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Success is a case-insensitive substring match, so replies such as "Record Saved" or
            // "SUCCESS" both count, while any other text, including "", counts as failure.
            if(Result.toLowerCase().contains("saved") || Result.toLowerCase().contains("success")){
                ToastMsg.mToastMsg(getApplicationContext(), "Successfully saved", 1);
                finish();
                // Passing zero for both animations closes the activity without a transition.
                overridePendingTransition(0,0);
            }else{
                ToastMsg.mToastMsg(getApplicationContext(),"!Oops something went wrong, please try again." ,1);
            }
        }
    }

    public void callSaveAsyncTask() {
        // Same replace-and-restart pattern as callDataAsyncTask: any previous save is cancelled
        // before a fresh task starts.
        if (!saveAsyncTask.isCancelled()) {
            saveAsyncTask.cancel(true);
        }
        saveAsyncTask = new SaveAsyncTask();
        MyAsync.callAsync(saveAsyncTask);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", "-" + requestCode);
        // Any other request code, or a result other than RESULT_OK, is ignored, which leaves the
        // logo, sImageEncode and sImagePath unchanged.
        if (requestCode == MyImagePicker.GALLERY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri selectedImage = data.getData();
                Bitmap bitmap = null;
                try {
                    // The gallery bitmap is first written to a file so that both branches give
                    // EncodeImage a file path; only IOException is caught here, so unchecked
                    // exceptions propagate.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    String FilePath = MyImagePicker.saveImage(bitmap);
                    sImageEncode = EncodeImage.Encode(getApplicationContext(), FilePath);

                    imgLogo.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), FilePath));

                    // The upload starts as soon as an image is picked, not when the user saves.
                    callUpdate();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == MyImagePicker.CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                // The camera branch reads nothing from the intent and takes its file path from the
                // no-argument MyImagePicker.saveImage(); every exception is caught here.
                String FilePath = MyImagePicker.saveImage();
                sImageEncode = EncodeImage.Encode(getApplicationContext(), FilePath);

                imgLogo.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), FilePath));

                callUpdate();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private class UploadImageAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        boolean isUploaded=false;
        @Override
        protected void onPreExecute() {
            isImageUploading=true;
            // For any SDK above Gingerbread, this installs a thread policy permitting all
            // operations on the thread running onPreExecute, which is the UI thread.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            proggressDialog = new ProgressDialog(CompanyProfile.this);
            proggressDialog.setMessage("Image Uploading...");
            proggressDialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be dismissed with Back or an outside touch, so the form stays
            // blocked until onPostExecute dismisses it.
            proggressDialog.setCancelable(false);
            proggressDialog.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Concatenating with "" turns a null reply into the text "null". An empty or
                // "null" path counts as a failed upload and keeps the earlier sImagePath.
                String path="" + GetDataFromSVC.UploadImage(getApplicationContext(),sImageEncode);
                Log.e("Result UploadImage", " " + path);
                isUploaded=!path.equals("") && !path.toLowerCase().equals("null");
                if (isUploaded) sImagePath=path;
            }catch (Exception e){
                e.printStackTrace();
                isUploaded=false;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            isImageUploading=false;
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
            try {
                // On a failed upload or an exception sImagePath keeps its previous value.
                if (!isUploaded) {
                    ToastMsg.mToastMsg(getApplicationContext(),"Error On Image Upload" ,1);
                    // The preview falls back to temp_image even though sImagePath still holds the
                    // earlier path, which is the one a later save will send.
                    imgLogo.setImageResource(R.drawable.temp_image);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void callUpdate() {
        // Any earlier upload is cancelled, so only the most recently picked image's upload keeps
        // running.
        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }
        uploadImageAsync = new UploadImageAsync();
        MyAsync.callAsync(uploadImageAsync);
    }
}
