/*
 * Lets a user set a company profile and a new password in one form, with an optional logo. On
 * start it fills the form from the first entry of the session's user info, loads the logo from a
 * URL built from session values and sImagePath, and shows a snackbar prompt. Picking a logo from
 * the camera or gallery encodes the image and uploads it at once, and a successful upload stores
 * the returned server path in sImagePath. Saving checks the required fields, posts the profile,
 * refreshes the report setup and then changes the password. A success dialog appears only when
 * both the profile and password calls report success, and its button closes the activity.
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
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.norvaro.utils.EncodeImage;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyImagePicker;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompanyProfileFirst extends AppCompatActivity {
    LinearLayout laySave;
    ImageView imgLogo;

    /**
     * Shared between the UI thread and the background tasks: the save click fills them from the
     * form, DataAsyncTask and UploadImageAsync write sCompanyName and sImagePath, and
     * SaveAsyncTask sends them to the service.
     */
    String sImagePath = "", sPassword = "", sConfirmPassword = "", sCompanyName = "",
            sLine1 = "", sLine2 = "", sLine3 = "", sLine4 = "", sGSTNO = "",
            sBankName = "", sBankBranch = "", sIFSCCode = "";

    /**
     * These names serve both as parameter names in the save request and as keys for reading the
     * session's user-info map, so renaming one changes both.
     */
    public static String Key_IFSCCode = "IFSCCode";
    public static String Key_BankBranch = "BankBranch";
    public static String Key_BankName = "BankName";
    public static String Key_GSTNO = "GSTNO";
    public static String Key_Line4 = "Line4";
    public static String Key_Line3 = "Line3";
    public static String Key_Line2 = "Line2";
    public static String Key_Line1 = "Line1";
    public static String Key_CompanyName = "CompanyName";
    public static String Key_ImagePath = "ImagePath";

    AppCompatEditText edIFSCCode, edBankBranch, edBankName, edGSTNO,
            edAddressName4, edAddressName3, edAddressName2, edAddressName1, edCompanyName,
            edConfirmPassword, edPassword;

    SaveAsyncTask saveAsyncTask;
    DataAsyncTask dataAsyncTask;
    UploadImageAsync uploadImageAsync;
    /**
     * Holds the encoded form of the last picked image, which UploadImageAsync sends to the
     * service.
     */
    String sImageEncode = "";
    boolean isImageUploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_profile_first);

        SetStatusBar.set(this, R.color.colorPrimaryDark);
        // Adds this activity to the shared list kept in TempData.
        TempData.Activity_Array.add(this);
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText("Company Profile");

        imgLogo = (ImageView) findViewById(R.id.imgLogo);

        edPassword = (AppCompatEditText) findViewById(R.id.edPassword);
        edConfirmPassword = (AppCompatEditText) findViewById(R.id.edConfirmPassword);
        edCompanyName = (AppCompatEditText) findViewById(R.id.edCompanyName);
        edAddressName1 = (AppCompatEditText) findViewById(R.id.edAddressName1);
        edAddressName2 = (AppCompatEditText) findViewById(R.id.edAddressName2);
        edAddressName3 = (AppCompatEditText) findViewById(R.id.edAddressName3);
        edAddressName4 = (AppCompatEditText) findViewById(R.id.edAddressName4);
        edGSTNO = (AppCompatEditText) findViewById(R.id.edGSTNO);
        edBankName = (AppCompatEditText) findViewById(R.id.edBankName);
        edBankBranch = (AppCompatEditText) findViewById(R.id.edBankBranch);
        edIFSCCode = (AppCompatEditText) findViewById(R.id.edIFSCCode);
        laySave = (LinearLayout) findViewById(R.id.laySave);

        // Creates placeholder instances so onDestroy and the call methods can always call
        // isCancelled and cancel on a non-null task, even before any task has run.
        dataAsyncTask = new DataAsyncTask();
        saveAsyncTask = new SaveAsyncTask();
        uploadImageAsync = new UploadImageAsync();

        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyImagePicker.Pick(CompanyProfileFirst.this, R.drawable.camera_icn, R.drawable.gallery_icn);
            }
        });

        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sPassword = edPassword.getText().toString();
                sConfirmPassword = edConfirmPassword.getText().toString();
                sCompanyName = edCompanyName.getText().toString();
                sLine1 = edAddressName1.getText().toString();
                sLine2 = edAddressName2.getText().toString();
                sLine3 = edAddressName3.getText().toString();
                sLine4 = edAddressName4.getText().toString();
                sBankBranch = edBankBranch.getText().toString();
                sBankName = edBankName.getText().toString();
                sGSTNO = edGSTNO.getText().toString();
                sIFSCCode = edIFSCCode.getText().toString();

                // The checks run in a fixed order (password, confirmation, match, company name,
                // first address line), and only the first failing field gets an error and focus.
                // The other address lines, GST number and bank fields may be empty.
                if (!sPassword.equals("")) {
                    if (!sConfirmPassword.equals("")) {
                        // The comparison is exact, so "Abc1" and "abc1" count as a mismatch.
                        if (sConfirmPassword.equals(sPassword)) {
                            if (!sCompanyName.equals("")) {
                                if (!sLine1.equals("")) {
                                    callSaveAsyncTask();
                                } else {
                                    edAddressName1.setError("Please Enter Address");
                                    edAddressName1.requestFocus();
                                }
                            } else {
                                edCompanyName.setError("Please Enter Company Name");
                                edCompanyName.requestFocus();
                            }
                        } else {
                            edConfirmPassword.setError("Please Enter Match Password");
                            edConfirmPassword.requestFocus();
                        }
                    } else {
                        edConfirmPassword.setError("Please Enter Confirm Password");
                        edConfirmPassword.requestFocus();
                    }
                } else {
                    edPassword.setError("Please Enter Your New Password");
                    edPassword.requestFocus();
                }
            }
        });


        Snackbar.make(findViewById(R.id.layMainLay), "Please first set your company profile or password.", Snackbar.LENGTH_LONG).show();
        callDataAsyncTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a running background step, so a task that is still working
        // cannot go on to touch this activity's dialogs and views after it is gone.
        if (!dataAsyncTask.isCancelled()) dataAsyncTask.cancel(true);
        if (!saveAsyncTask.isCancelled()) saveAsyncTask.cancel(true);
        if (!uploadImageAsync.isCancelled()) uploadImageAsync.cancel(true);
    }

    /**
     * An AsyncTask instance can execute only once, so each call cancels the previous task and
     * starts a fresh instance. The same pattern is used in callSaveAsyncTask and callUpdate.
     */
    public void callDataAsyncTask() {
        if (!dataAsyncTask.isCancelled()) dataAsyncTask.cancel(true);
        dataAsyncTask = new DataAsyncTask();
        MyAsync.callAsync(dataAsyncTask);
    }

    public void callSaveAsyncTask() {
        if (!saveAsyncTask.isCancelled()) saveAsyncTask.cancel(true);
        saveAsyncTask = new SaveAsyncTask();
        MyAsync.callAsync(saveAsyncTask);
    }

    private class DataAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            proggressDialog = new ProgressDialog(CompanyProfileFirst.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the first user-info entry is read, and only its company name is copied. An
            // empty list leaves sCompanyName unchanged.
            ArrayList<HashMap<String, String>> userInfo = MySession.getUserInfoArray(getApplicationContext());
            if (userInfo.size() > 0) {
                HashMap<String, String> firstUserInfo = userInfo.get(0);
                sCompanyName = firstUserInfo.get(Key_CompanyName);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // The dismissal is wrapped in a try block so a failure to dismiss does not stop
                // the form from being filled below.
                if (proggressDialog.isShowing()) proggressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Builds the logo URL from the access code, a dot, the data center and the stored
            // path. For example, a path of "/Logo/my logo.png" ends up as "/Logo/my%20logo.png"
            // after the replacement below, because URLs cannot contain raw spaces.
            String sImage = "http://" + MySession.getAccessCode(getApplicationContext())
                    + "." + MySession.getDataCenter(getApplicationContext()) + sImagePath;
            sImage = sImage.replaceAll(" ", "%20");
            Log.e("sImage", "-" + sImage);

            // The placeholder image is shown while loading, and the same image is shown if loading
            // fails, for example when sImagePath is still empty.
            Picasso.get().load(sImage).placeholder(R.drawable.temp_image).error(R.drawable.temp_image).into(imgLogo);
            // Every field except the company name is filled from the activity's own string fields,
            // which hold whatever they last held: empty at first, or the last values the user
            // saved.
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

    private class SaveAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String Result = "";
        String ResultLogin = "";

        @Override
        protected void onPreExecute() {
            proggressDialog = new ProgressDialog(CompanyProfileFirst.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Parameters are sent as the list's toString() text. The image path is whatever
                // the last successful upload returned, or the starting value if no upload
                // succeeded.
                List nameValuePairList = new ArrayList<>();
                nameValuePairList.add(OB.SetData("BID", ""));
                nameValuePairList.add(OB.SetData("UID", ""));
                nameValuePairList.add(OB.SetData("Fyrid", ""));
                nameValuePairList.add(OB.SetData(Key_ImagePath, sImagePath));
                nameValuePairList.add(OB.SetData(Key_CompanyName, sCompanyName));
                nameValuePairList.add(OB.SetData(Key_Line1, sLine1));
                nameValuePairList.add(OB.SetData(Key_Line2, sLine2));
                nameValuePairList.add(OB.SetData(Key_Line3, sLine3));
                nameValuePairList.add(OB.SetData(Key_Line4, sLine4));
                nameValuePairList.add(OB.SetData(Key_GSTNO, sGSTNO));
                nameValuePairList.add(OB.SetData(Key_BankName, sBankName));
                nameValuePairList.add(OB.SetData(Key_BankBranch, sBankBranch));
                nameValuePairList.add(OB.SetData(Key_IFSCCode, sIFSCCode));

                // If the call throws, Result stays "" and the steps below are skipped, because the
                // success test fails.
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairList.toString(), "sqlspA_SaveReportSetup");
                Log.e("Save Result", "-" + Result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Success means the response contains "saved" or "success" in any letter case. For
            // example, "Record Saved Successfully" passes, while "Error" or an empty string does
            // not.
            if (Result.toLowerCase().contains("saved") || Result.toLowerCase().contains("success")) {
                try {
                    List nameValuePairList = new ArrayList<>();
                    nameValuePairList.add(OB.SetData("BID", "0"));
                    String ResultNew = GetDataFromSVC.GetData(getApplicationContext(),
                            "ED", nameValuePairList.toString(), "sqlspA_ReportSetup");
                    Log.e("ReportSetup Result", "-" + ResultNew);
                    // The refreshed report setup is stored in the session. A failure here is only
                    // logged and does not change the result shown to the user.
                    MySession.setReportSetupResult(getApplicationContext(), ResultNew);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    List nameValuePair = new ArrayList<>();
                    nameValuePair.add(OB.SetData("UID", "0"));
                    nameValuePair.add(OB.SetData("NewPassword", sPassword));
                    // The password change runs only after the profile save succeeded. Any
                    // exception resets ResultLogin to "", which onPostExecute then treats as a
                    // failed password change.
                    ResultLogin = GetDataFromSVC.GetData(getApplicationContext(), "ES", nameValuePair.toString(), "sqlspA_ChangePassword");
                    Log.e("Pass Result", " " + ResultLogin);
                } catch (Exception ex) {
                    Log.e("Error", ex.toString());
                    ResultLogin = "";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (proggressDialog.isShowing()) proggressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Uses the same "saved"/"success" test as doInBackground. A failed profile save always
            // shows the profile error, even though no password call was made.
            if (!Result.toLowerCase().contains("saved") && !Result.toLowerCase().contains("success")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Profile cannot be set, please try again.", Toast.LENGTH_LONG);
            } else {
                if (!ResultLogin.toLowerCase().contains("saved") && !ResultLogin.toLowerCase().contains("success")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Password cannot be set, please try again.", Toast.LENGTH_LONG);
                } else {
                    // The dialog cannot be cancelled or closed by tapping outside it, so the user
                    // must press its button, which also ends the activity.
                    SuccessDialog cdd = new SuccessDialog(CompanyProfileFirst.this);
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cdd.setCanceledOnTouchOutside(false);
                    cdd.setCancelable(false);
                    cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    cdd.show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", "-" + requestCode);
        // The gallery branch decodes the picked URI into a bitmap and saves it through
        // MyImagePicker. The camera branch calls the no-argument saveImage to get the file name.
        // Either way, the file is encoded, shown as a preview, and uploaded right away.
        if (requestCode == MyImagePicker.GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                Uri imageUri = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    String sFileName = MyImagePicker.saveImage(bitmap);
                    sImageEncode = EncodeImage.Encode(getApplicationContext(), sFileName);
                    // The preview is shown before the upload finishes. UploadImageAsync resets it
                    // to the placeholder if the upload fails.
                    imgLogo.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), sFileName));

                    callUpdate();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == MyImagePicker.CAMERA && resultCode == RESULT_OK) {
            try {
                String sFileName = MyImagePicker.saveImage();
                sImageEncode = EncodeImage.Encode(getApplicationContext(), sFileName);
                imgLogo.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), sFileName));

                callUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void callUpdate() {
        if (!uploadImageAsync.isCancelled()) uploadImageAsync.cancel(true);
        uploadImageAsync = new UploadImageAsync();
        MyAsync.callAsync(uploadImageAsync);
    }

    private class UploadImageAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        boolean isUploaded = false;

        @Override
        protected void onPreExecute() {
            isImageUploading = true;

            // Sets a permit-all StrictMode thread policy on the UI thread before the upload
            // starts.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            proggressDialog = new ProgressDialog(CompanyProfileFirst.this);
            proggressDialog.setMessage("Image Uploading...");
            proggressDialog.setCanceledOnTouchOutside(false);
            // Unlike the other progress dialogs, this one cannot be dismissed with Back, so the
            // user waits until the upload ends.
            proggressDialog.setCancelable(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Prefixing with "" turns a null return into the text "null". The check below
                // treats both "" and "null" (in any case) as a failed upload.
                String path = "" + GetDataFromSVC.UploadImage(getApplicationContext(), sImageEncode);
                Log.e("Result UploadImage", " " + path);
                isUploaded = !path.equals("") && !path.toLowerCase().equals("null");
                // sImagePath changes only on success, so a failed upload keeps the earlier path
                // for the next save.
                if (isUploaded) sImagePath = path;
            } catch (Exception ex) {
                ex.printStackTrace();
                isUploaded = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            isImageUploading = false;
            if (proggressDialog.isShowing()) proggressDialog.dismiss();
            try {
                // On failure the preview set in onActivityResult is replaced by the placeholder,
                // so the screen no longer shows a logo the server lacks.
                if (!isUploaded) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Error On Image Upload", Toast.LENGTH_LONG);
                    imgLogo.setImageResource(R.drawable.temp_image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inner, non-static dialog, so it reads the activity's sPassword and can call the activity's
     * finish and overridePendingTransition.
     */
    public class SuccessDialog extends Dialog {
        public Context c;
        LinearLayout layApply;
        TextView txtPassword;

        public SuccessDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.success_profile_set);

            layApply = (LinearLayout) findViewById(R.id.layApply);
            txtPassword = (TextView) findViewById(R.id.txtPassword);

            // Shows the password that was just saved, taken from the value captured at the last
            // save click.
            txtPassword.setText(sPassword);

            layApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // finish() and overridePendingTransition(0, 0) act on the enclosing activity,
                    // closing it without a transition animation.
                    finish();
                    overridePendingTransition(0, 0);

                }
            });
        }
    }
}
