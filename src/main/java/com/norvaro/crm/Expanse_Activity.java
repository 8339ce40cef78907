/*
 * Runs the screen for entering one expense: a date that defaults to today, a type picked from a
 * list, an amount, a remark and an optional photo. onCreate wires the views and starts
 * DataAsyncTask, which parses the expense types cached in the session into expanseArray for the
 * type dialog. A photo from MyImagePicker returns through onActivityResult, which saves and shows
 * it, then runs UploadImageAsync to store the server path in sImagePathWeb. Submit checks the type
 * and amount, then callSubmit runs SubmitAsyncTask. That task posts the form fields, the session
 * IDs and sImagePathWeb. The background tasks and the UI thread share the activity's fields.
 */
package com.norvaro.crm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.EncodeImage;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyImagePicker;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.ToastMsg;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Expanse_Activity extends AppCompatActivity {

    TextInputEditText edExpanseDate, edExpanseType, edAmount, edRemark;
    CardView crdSubmit;
    /**
     * Value posted as ExpDate; the date field shows it converted through ConvertDate.yyTOdd2 and
     * both are updated together.
     */
    String sExpanseDate = "";
    /**
     * Empty until the type dialog reports a selection, and the submit handler refuses to post
     * while it is empty.
     */
    String sExpanseID = "";
    String sExpanseName = "";
    String sAmount = "";
    String sNotes = "";

    /**
     * Replaced as a whole by DataAsyncTask on a background thread; until that finishes, the type
     * dialog is given the initial empty list.
     */
    ArrayList<HashMap<String, String>> expanseArray = new ArrayList<>();
    ImageView img;
    DataAsyncTask dataAsyncTask;
    SubmitAsyncTask submitAsyncTask;

    /**
     * Local file written by MyImagePicker.saveImage; UploadImageAsync encodes this file and takes
     * its extension from this path.
     */
    String sImagePathLocal = "";
    /**
     * Path returned by the image upload and sent as ImagePath. It is empty when no photo was
     * attached, the upload failed or its reply was empty or "null".
     */
    String sImagePathWeb = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expanse_activity);

        TextView txtTitle = findViewById(R.id.txtTitle);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        ImageView imgRight = findViewById(R.id.imgRight);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setText("Expense");
        imgRight.setImageResource(R.drawable.report_d);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Expanse_Activity.this, ExpanseList.class);
            }
        });

        img = findViewById(R.id.img);

        edExpanseDate = findViewById(R.id.edExpanseDate);
        edExpanseType = findViewById(R.id.edExpanseType);
        edAmount = findViewById(R.id.edAmount);
        edRemark = findViewById(R.id.edRemark);
        crdSubmit = findViewById(R.id.crdSubmit);

        // Sets the default to today so an untouched form still posts a date.
        sExpanseDate = ConvertDate.getCurrendDateYMD2();
        edExpanseDate.setText(ConvertDate.yyTOdd2(sExpanseDate));

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyImagePicker.Pick(Expanse_Activity.this, R.drawable.camera_icn, R.drawable.gallery_icn);
            }
        });

        edExpanseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker();
            }
        });

        edExpanseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lists expanseArray by key_AccountName; a selection stores the entry's
                // key_AccountId for posting and shows its name in the field.
                new DynamicListDialog(Expanse_Activity.this, "Expense", expanseArray,
                        Home_Activity.key_AccountName, "", new DynamicListDialog.onSelectListener() {
                    @Override
                    public void onSelect(HashMap<String, String> item) {
                        sExpanseID = item.get(Home_Activity.key_AccountId);
                        sExpanseName = item.get(Home_Activity.key_AccountName);
                        edExpanseType.setText(sExpanseName);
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
                // Fields are read at tap time, so the background task posts the values as they
                // were when Submit was pressed.
                sAmount = edAmount.getText().toString();
                sNotes = edRemark.getText().toString();
                // Type is checked before amount, so only the first missing one is reported; for
                // the amount only emptiness is checked here.
                if (sExpanseID.equals("")) {
                    ToastMsg.mSnakMsg(crdSubmit, "Please select your expanse", 1);
                } else if (sAmount.equals("")) {
                    ToastMsg.mSnakMsg(crdSubmit, "Please enter amount", 1);
                } else {
                    callSubmit();
                }
            }
        });

        // Both tasks exist from the start so onDestroy and callSubmit can query submitAsyncTask
        // without a null check.
        submitAsyncTask = new SubmitAsyncTask();
        dataAsyncTask = new DataAsyncTask();

        MyAsync.callAsync(dataAsyncTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancels a submit that is still running when the screen is destroyed; the try block
            // keeps any failure here from escaping onDestroy.
            if (!submitAsyncTask.isCancelled()) {
                submitAsyncTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the JSON cached under session key "expanseResult" and parses it with GetJsonData into
     * the list of maps behind the type dialog. onPostExecute does nothing, so the new list is
     * simply used the next time the dialog opens.
     */
    private class DataAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String masterData = MySession.get(getApplicationContext(), "expanseResult");
            expanseArray = GetJsonData.getData(masterData);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Posts the expense. The screen closes only when the reply contains "saved" in any letter
     * case. Any other reply dismisses the dialog, shows an error message and leaves the form
     * filled.
     */
    private class SubmitAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog proggressDialog;
        /**
         * Starts empty, so if the post throws, onPostExecute sees "" and takes the error branch.
         */
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(Expanse_Activity.this);
            proggressDialog.setMessage("Please Wait...");
            // The dialog cannot be dismissed by the user, which blocks a second Submit tap while
            // the post runs.
            proggressDialog.setCancelable(false);
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Each field is wrapped by OB.SetData and the request body is the list's
                // toString().
                List list = new ArrayList<>();
                list.add(OB.SetData("AccountId", sExpanseID));
                list.add(OB.SetData("ExpDate", sExpanseDate));
                list.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                list.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                list.add(OB.SetData("TotalExp", sAmount));
                list.add(OB.SetData("Narration", sNotes));
                list.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                list.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                // The assigned user is the same session UID as the creator.
                list.add(OB.SetData("AssignUID", MySession.getUID(getApplicationContext())));
                // Empty when no photo was uploaded, so the expense is saved without an image.
                list.add(OB.SetData("ImagePath", sImagePathWeb));

                Log.e("SaveCRMExp Para", "-" + list.toString());

                // The reply text is kept in Result for onPostExecute on the UI thread.
                Result = GetDataFromUrl.postData(getApplicationContext(), "EN", list.toString(), "storeSaveCRMExp");
                Log.e("SaveCRMExp Result", "-" + Result);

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
            // For example, a reply of "Data Saved Successfully" lowercases to contain "saved", so
            // the toast is shown and the screen closes.
            if (Result.toLowerCase().contains("saved")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Successfully added", 1);
                finish();
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
            }
        }
    }

    /**
     * An AsyncTask instance can run only once, so each submit cancels any earlier task and starts
     * a new one.
     */
    public void callSubmit() {
        if (!submitAsyncTask.isCancelled()) {
            submitAsyncTask.cancel(true);
        }
        submitAsyncTask = new SubmitAsyncTask();
        MyAsync.callAsync(submitAsyncTask);
    }

    /**
     * Shows a DatePicker in an AlertDialog. Only Ok changes the stored and shown date; closing the
     * dialog another way leaves both as they were.
     */
    public void myDatePicker() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final DatePicker datePicker = new DatePicker(this);
        alertDialogBuilder.setTitle("Set Date");

        alertDialogBuilder.setView(datePicker);
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months are zero-based, hence the +1: picking March 5 gives
                        // getMonth() 2 and a string ending "-3-5", with no zero padding, before
                        // ConvertDate.sameYMD.
                        String selectedDate = (datePicker.getYear()) + "-" + (datePicker.getMonth() + 1) + "-" + (datePicker.getDayOfMonth());
                        sExpanseDate = ConvertDate.sameYMD(selectedDate);
                        edExpanseDate.setText(ConvertDate.yyTOdd2(sExpanseDate));
                    }
                });
        alertDialogBuilder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", "-" + requestCode);
        // Acts only on an OK result from the picker's gallery or camera request; any other code or
        // result leaves the form unchanged.
        if (requestCode == MyImagePicker.GALLERY && resultCode == RESULT_OK) {
            // A gallery result with no intent data is ignored.
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                    // The chosen picture is saved as a local copy first, so the preview and the
                    // upload both read the same file path.
                    String path = MyImagePicker.saveImage(bitmap);
                    Log.e("Path", "-" + path);
                    sImagePathLocal = path;
                    img.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), path));
                    new UploadImageAsync().execute();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == MyImagePicker.CAMERA && resultCode == RESULT_OK) {
            try {
                // The camera branch reads no intent data and uses the no-argument saveImage to get
                // the file path.
                String path = MyImagePicker.saveImage();
                Log.e("Path", "-" + path);
                sImagePathLocal = path;
                img.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), path));
                new UploadImageAsync().execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes the local photo, posts it with the file extension, and keeps the reply as the web
     * path with double quotes removed. On an empty or "null" reply it clears the path and resets
     * the preview.
     */
    private class UploadImageAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets the main thread's StrictMode policy to allow everything; the change stays in
            // effect after the task ends.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            pd = new ProgressDialog(Expanse_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            // The dialog cannot be cancelled, so the form stays blocked until the upload finishes.
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String sImageEncoded = EncodeImage.Encode(getApplicationContext(), sImagePathLocal);
            try {
                List paramsImage = new ArrayList<>();
                paramsImage.add(OB.SetData("Image", sImageEncoded));
                Log.e("Image Para", "-" + paramsImage.toString());
                // The extension from getExt is passed as the last argument to the post.
                sImagePathWeb = GetDataFromUrl.postData(getApplicationContext(), "FS", paramsImage.toString(), getExt(sImagePathLocal));
                // A reply wrapped in quotes, such as "dir/a.jpg" with its quotes, becomes
                // dir/a.jpg.
                sImagePathWeb = sImagePathWeb.replaceAll("\"", "");
                Log.e("Image Result", "-" + sImagePathWeb);
            } catch (Exception e) {
                e.printStackTrace();
                // An earlier photo's path is not kept for this one; onPostExecute reports the
                // failure.
                sImagePathWeb = "";
            }
            return null;
        }

        /**
         * Returns the lowercased text after the last dot: "IMG_1.JPG" gives "jpg". It returns null
         * when there is no dot or the only dot is the first character, as in ".jpg".
         */
        public String getExt(String filePath) {
            int dotIndex = filePath.lastIndexOf(".");
            if (dotIndex > 0) return filePath.substring(dotIndex + 1).toLowerCase();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The "null" check ignores case. After this reset the expense can still be
                // submitted, just without an image.
                if (sImagePathWeb.equals("") || sImagePathWeb.toLowerCase().equals("null")) {
                    sImagePathWeb = "";

                    ToastMsg.mToastMsg(getApplicationContext(), "Error On Image Upload", 1);
                    // Puts the placeholder back so the preview does not show a photo that was not
                    // uploaded.
                    img.setImageResource(R.drawable.temp_image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
