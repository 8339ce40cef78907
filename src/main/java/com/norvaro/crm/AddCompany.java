/*
 * Shows the saved companies as the app's entry screen, lets the user add, edit, remove or log into
 * a company, and checks the stored user record and the app version each time the screen starts.
 * onCreate wires the views and, when a stored user exists, loads the list with CompanyListAsync,
 * while onStart runs DataAsync, which refreshes the user record, compares the server version with
 * the installed one and then reloads the list. The inner dialogs share the activity's
 * companyListArray, selectedPoss, isAdd, sUserName and sPassword, so selectedPoss and isAdd must
 * be set before AddCompanyDialog or LoginCompanyDialog is shown. Each change this activity makes
 * to the list is written back with MySession.addCompanyList. A successful login in
 * OnlineLoginAsyncTask downloads setup data, stores it in the session and opens Home_Activity.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.norvaro.utils.ConnectionDetector;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.InstantAutoComplete;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.norvaro.utils.URLString;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields act as shared state for its inner dialogs and background tasks, which read
 * and replace them directly instead of receiving them as arguments.
 */
public class AddCompany extends AppCompatActivity {
    /**
     * Checked in onStart to choose between running DataAsync and the offline path.
     */
    ConnectionDetector cn;
    /**
     * Keys under which a company entry keeps the remembered username and password; they are filled
     * or blanked by callLogin and prefilled by LoginCompanyDialog.
     */
    public static String Key_LoginUserName = "LoginUserName", Key_LoginPassword = "LoginPassword";

    ListView listView;
    ImageView imgMenu;
    LinearLayout layLicense, layContact, layAddNew;

    /**
     * Keys of each company map in companyListArray. Entries added by hand get Type "1", isDemo "0"
     * and isAutoAdded "0"; an entry with isDemo "1" and no access details sends a tap to
     * LicenseActivity instead of the login dialog.
     */
    public static String Key_CompanyName = "CompanyName", Key_AccessCode = "AccessCode", Key_Type = "Type",
            Key_Password = "Password", Key_DataCenter = "DataCenter",
            Key_isDemo = "isDemo", Key_isAutoAdded = "isAutoAdded";
    /**
     * isAdd picks add or edit mode for AddCompanyDialog. isInAdding is true while CompanyListAsync
     * runs and makes list taps do nothing. isIntenetPage lets onStart open the no-internet screen
     * only on the first offline start; later offline starts finish the activity.
     */
    boolean isAdd = true, isInAdding=false, isIntenetPage=true;
    /**
     * Index into companyListArray of the entry being edited or logged into; both dialogs read it
     * in onCreate, so it must be set first and point at an existing entry.
     */
    int selectedPoss = 0;
    /**
     * Replaced as a whole by CompanyListAsync.onPostExecute, which also builds a new adapter over
     * it, so code that edits this list edits what the list view shows.
     */
    ArrayList<HashMap<String, String>> companyListArray = new ArrayList<>();
    /**
     * Rebuilt with the same two data center suggestions each time AddCompanyDialog is created.
     */
    ArrayList<String> dataCenterListArray = new ArrayList<>();
    /**
     * Credentials typed in the login dialog, stored here on the UI thread and read later by
     * OnlineLoginAsyncTask in the background and by callLogin after device authentication.
     */
    String sUserName = "", sPassword = "";
    /**
     * Kept so onActivityResult can call callLogin on it after device authentication and
     * OnlineLoginAsyncTask can dismiss it after a successful login.
     */
    LoginCompanyDialog loginCompanyDialog;
    Company_list_Adapter company_list_adapter;
    /**
     * Request codes that let onActivityResult tell the device-credential screen from the security
     * settings screen.
     */
    private static final  int LOCK_REQUEST_CODE = 221;
    private static final int SECURITY_SETTING_REQUEST_CODE = 233;
    /**
     * Created at most once by callExpiredDialog and shown again on later calls.
     */
    ExpiredDialog expiredDialog;
    CardView crdAddYourCompany;
    /**
     * An AsyncTask instance can only run once, so callCompanyList and callData cancel the current
     * instance and store a new one in these fields.
     */
    CompanyListAsync companyListAsync;
    DataAsync dataAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_company);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);

        crdAddYourCompany = findViewById(R.id.crdAddYourCompany);
        // Hidden until CompanyListAsync decides from the stored versionCode whether to show it.
        crdAddYourCompany.setVisibility(View.GONE);

        listView = findViewById(R.id.listView);
        layLicense = findViewById(R.id.layLicense);
        layContact = findViewById(R.id.layContact);
        layAddNew = findViewById(R.id.layAddNew);
        imgMenu = findViewById(R.id.imgMenu);

        // Created up front so callCompanyList and onDestroy can call isCancelled on it without a
        // null check.
        companyListAsync = new CompanyListAsync();
        cn = new ConnectionDetector(getApplicationContext());

        layAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add mode makes AddCompanyDialog open with empty fields and append a new entry.
                isAdd = true;
                AddCompanyDialog addCompanyDialog = new AddCompanyDialog(AddCompany.this);
                addCompanyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                addCompanyDialog.setCanceledOnTouchOutside(true);
                addCompanyDialog.setCancelable(true);
                addCompanyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                addCompanyDialog.show();
            }
        });

        crdAddYourCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens LicenseActivity with ISSND set to "1", the same extras a tapped demo entry
                // without access details uses.
                Intent intent = new Intent(AddCompany.this, LicenseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ISSND", "1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int poss, long l) {
                // Taps are ignored while CompanyListAsync is reloading, because companyListArray
                // is about to be replaced and the tapped index may not match the new list.
                if(!isInAdding) {
                    // Clears these session values so the previous company's values do not carry
                    // over; OnlineLoginAsyncTask fills them again from the login response.
                    MySession.setDescr(getApplicationContext(), "");
                    MySession.setFyrid(getApplicationContext(), "");
                    MySession.setTFyrid(getApplicationContext(), "");
                    MySession.setFyrfrdt(getApplicationContext(), "");
                    MySession.setFyrtodt(getApplicationContext(), "");

                    selectedPoss = poss;
                    // Concatenating with "" turns a missing key into the text "null", which the
                    // check below treats the same as an empty value.
                    String dataCenter = "" + companyListArray.get(selectedPoss).get(Key_DataCenter);
                    String accessCode = "" + companyListArray.get(selectedPoss).get(Key_AccessCode);
                    String sPassword = "" + companyListArray.get(selectedPoss).get(Key_Password);
                    String isDemo = "" + companyListArray.get(selectedPoss).get(Key_isDemo);

                    // Switching to an access code that differs from the last tapped one clears the
                    // cached lists so data from one company is not shown for another; tapping the
                    // same company again keeps them.
                    if (!MySession.get(getApplicationContext(), "LastAccessCode").equals(accessCode)) {
                        Context mContext = getApplicationContext();
                        MySession.setBankList(mContext, "");
                        MySession.setBranchList(mContext, "");
                        MySession.setCityList(mContext, "");
                        MySession.setClientsListConsignee(mContext, "");
                        MySession.setClientsListCosigner(mContext, "");
                        MySession.setClientsListLedger(mContext, "");
                        MySession.setProductList(mContext, "");
                        MySession.setPackagingList(mContext, "");
                    }

                    // Recorded only after the comparison above, so the comparison always sees the
                    // previously tapped company.
                    MySession.set(getApplicationContext(), accessCode, "LastAccessCode");

                    // An entry lacking a data center or an access code cannot be logged into: demo
                    // entries go to LicenseActivity and all others only get a toast.
                    if (dataCenter.equals("") || accessCode.equals("") ||
                            dataCenter.toLowerCase().equals("null") || accessCode.toLowerCase().equals("null")) {
                        if(isDemo.equals("1")){
                            Intent intent = new Intent(AddCompany.this, LicenseActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("ISSND", "1");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else{
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Accesscode or Data center", 1);
                        }
                    } else {
                        // Stored before the login dialog is created, because the dialog's onCreate
                        // at once calls setLogo and callCompanyData, which read session values.
                        MySession.setCompany(getApplicationContext(), accessCode, dataCenter, sPassword);

                        loginCompanyDialog = new LoginCompanyDialog(AddCompany.this);
                        loginCompanyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        loginCompanyDialog.setCanceledOnTouchOutside(true);
                        loginCompanyDialog.setCancelable(true);
                        loginCompanyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        loginCompanyDialog.show();
                    }
                }
            }
        });

        layContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callContactUs();
            }
        });
        layLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callLicense();
            }
        });

        dataAsync = new DataAsync();
        // With no stored user record, or one saved as "null", the user is sent to Signup and this
        // activity finishes so Back does not return to an empty list.
        if (!MySession.getGetUser(getApplicationContext()).equals("") && !MySession.getGetUser(getApplicationContext()).toLowerCase().equals("null")) {
            callCompanyList();
            callFeatureDialog();
        } else {
            MyIntent.Goto(AddCompany.this, Signup.class);
            finish();
        }

        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(view);
            }
        });
    }
    /**
     * Fades the add-your-company card from 0.1 to full opacity over 300 ms after a 200 ms start
     * offset, then reverses, and repeats without end while the card stays visible.
     */
    public void blink() {
        final Animation animation = new AlphaAnimation(0.1f, 1.0f); // Change alpha from nearly invisible to fully visible
        animation.setDuration(300); // duration in milliseconds
        animation.setStartOffset(200);
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        crdAddYourCompany.startAnimation(animation);
    }
    /**
     * Shows the what's-new dialog only when MySession.getFeatureVersion returns true.
     */
    public void  callFeatureDialog(){
        if (MySession.getFeatureVersion(getApplicationContext())) {
            new FeatureDialog(AddCompany.this).show();
        }
    }


    /**
     * Popup menu in which the rate and update items both open the app's store page and the sharing
     * item sends a plain-text message with the store link through a chooser.
     */
    public void showMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(AddCompany.this, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final String packageName = getPackageName();
                switch (menuItem.getItemId()) {
                    case R.id.RatesUs:
                        // The market: scheme needs a store app; when no activity handles it,
                        // ActivityNotFoundException is caught and the web page of the same listing
                        // is opened instead.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id="
                                            + packageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        return true;

                    case R.id.Update:
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id="
                                            + packageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        return true;

                    case R.id.Sharing:
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        String shareBody = "Hey Download Vendor Trans App From: \nhttps://play.google.com/store/apps/details?id=" + packageName;
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Wrapping in a chooser lets the user pick the app to share with each
                        // time.
                        startActivity(Intent.createChooser(intent, "Share"));
                        return true;
                }
                // Returning false for any other item leaves it to default menu handling.
                return false;
            }
        });
        popupMenu.inflate(R.menu.menu_main);
        popupMenu.show();

    }
    @Override
    public void onStart() {
        // Runs every time the screen becomes visible, so the user refresh and version check repeat
        // after returning from other screens.
        super.onStart();
        if (!MySession.getGetUser(getApplicationContext()).equals("") &&
                !MySession.getGetUser(getApplicationContext()).toLowerCase().equals("null")) {
            if (cn.isConnectingToInternet()) {
                callData();
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "Please Start Your Internet", 1);
                // The first offline start opens NoIntrnet and clears the flag; a later offline
                // start, such as coming back from that screen still offline, finishes this
                // activity. overridePendingTransition(0, 0) removes the transition animation in
                // both cases.
                if (isIntenetPage) {
                    isIntenetPage = false;
                    Log.e("No Intrnet", "Add Company");
                    MyIntent.Goto(AddCompany.this, NoIntrnet.class);
                    overridePendingTransition(0, 0);
                } else {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        }
    }
    public void callLicense() {
        MyIntent.Goto(AddCompany.this, LicenseActivity.class);
    }

    public void callContactUs() {
        MyIntent.Goto(AddCompany.this, ContactUs.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with true means the tasks' onPostExecute is not run, so they do not touch
        // this activity's views after it is destroyed.
        if (!companyListAsync.isCancelled()) {
            companyListAsync.cancel(true);
        }
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
    }

    /**
     * Cancels any run still in progress and starts a new instance, because an AsyncTask can be
     * executed only once.
     */
    public void callCompanyList() {
        if (!companyListAsync.isCancelled()) {
            companyListAsync.cancel(true);
        }
        companyListAsync = new CompanyListAsync();
        MyAsync.callAsync(companyListAsync);
    }

    /**
     * poss is final so the dialog's listener can use it; the entry is removed only after the user
     * confirms with Yes.
     */
    public void callDelete(final int poss) {
        new AlertDialog.Builder(AddCompany.this)
                .setTitle("Remove Company")
                .setMessage("Are you sure you want to remove Company?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing shifts every later entry down one index; the adapter is
                        // refreshed and the shortened list saved right after.
                        companyListArray.remove(poss);
                        company_list_adapter.notifyDataSetChanged();
                        Log.e("Add Company", "Remove");
                        MySession.addCompanyList(getApplicationContext(), companyListArray);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sets edit mode and the index before the dialog is created, since its onCreate prefills the
     * fields from companyListArray at selectedPoss.
     */
    public void callEdit(int poss) {
        isAdd = false;
        selectedPoss = poss;
        AddCompanyDialog addCompanyDialog = new AddCompanyDialog(AddCompany.this);
        addCompanyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addCompanyDialog.setCanceledOnTouchOutside(true);
        addCompanyDialog.setCancelable(true);
        addCompanyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        addCompanyDialog.show();
    }
    /**
     * Same cancel-and-replace pattern as callCompanyList, for the user and version check.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }
    /**
     * Refreshes the stored user record for this device and reads the latest version number in the
     * background, then in onPostExecute either continues to the company list or forces an update
     * prompt.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";
        /**
         * sVersion stays 0 when the version text cannot be read or parsed, so the check in
         * onPostExecute then treats the installed version as current.
         */
        int sVersion = 0, mVersion = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String GetUser = "storeA_GetUser";
                List<String> param = new ArrayList<String>();
                // Uses the AndroidId kept in the stored user record and falls back to
                // GetDetails.getUID when it is empty or "null".
                String AndroidId = "" + MySession.getGetUsertKey(getApplicationContext(), "AndroidId");
                if (AndroidId.equals("") || AndroidId.toLowerCase().equals("null")) {
                    AndroidId = GetDetails.getUID(getApplicationContext());
                }
                param.add(OB.SetData("AndroidId", AndroidId));
                Log.e("GetUser Para", "-" + param.toString());
                Result = GetDataFromSVC.GetDataURL(getApplicationContext(), "ED", param.toString(), GetUser, "https://www.vendor.example");
                Log.e("GetUser Result", "-" + Result);
                // The response is stored only when it contains "IsActive", so an error response
                // keeps the previous user record, which isActiveUser later checks.
                if (Result.contains("IsActive")) {
                    MySession.setGetUser(getApplicationContext(), Result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String verSion = GetDataFromUrl.GetData("https://www.vendor.example/vercrm.txt");
            try {
                // Removes all whitespace so a trailing line break does not make parseInt fail; for
                // example "12\r\n" becomes "12".
                verSion = verSion.replaceAll("\\s+", "");
                verSion = verSion.replaceAll("[\n\r]", "");
                verSion = verSion.replaceAll(" ", "");
                verSion = verSion.replaceAll("\r", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sVersion = Integer.parseInt(verSion);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            try {
                // Installed versionCode; it stays 0 if the package lookup fails.
                mVersion = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Log.e("sVersion", "-" + sVersion);
            Log.e("mVersion", "-" + mVersion);
            // A server number not greater than the installed one lets the user continue: server 12
            // with installed 12 continues, server 13 with installed 12 shows the update prompt. An
            // inactive user still gets the list reloaded, behind the expired dialog.
            if (sVersion <= mVersion) {
                if (!MySession.isActiveUser(getApplicationContext())) {
                    callExpiredDialog();
                }
                callCompanyList();
            } else {
                // The prompt cannot be cancelled, and both buttons finish the activity, so an
                // outdated install cannot stay on this screen.
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(AddCompany.this);
                alertDialogBuilder.setTitle("Do you want to Update App?");
                alertDialogBuilder.setMessage("You have install old version of app, Please update app from play store.").setCancelable(false);
                alertDialogBuilder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                final String packageName = getPackageName();
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + packageName));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                            "https://play.google.com/store/apps/details?id="
                                                    + packageName));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                // Finishes after starting the store page so returning does not
                                // land on this screen with the prompt gone.
                                finish();
                                dialog.dismiss();
                            }
                        });

                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                                dialog.dismiss();
                            }
                        });

                alertDialogBuilder.show();
            }
        }
    }
    /**
     * Loads the stored company list in the background after Standalone_Add.addCompany has run,
     * then swaps it into the list view and decides whether to show the blinking add-your-company
     * card.
     */
    private class CompanyListAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        // Loaded apart and shown in onPostExecute, so taps and saves meanwhile use the shown list.
        ArrayList<HashMap<String, String>> companies = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the background work starts so list taps are ignored until onPostExecute
            // clears it.
            isInAdding = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Standalone_Add.addCompany(getApplicationContext());

            companies = MySession.getCompanyList(getApplicationContext());
            for (int i = 0; i < companies.size(); i++) {
                Log.e("Copany", "-" + companies.get(i).get(Key_CompanyName));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            isInAdding = false;
            // The fresh list and a new adapter over it replace the old ones together, so
            // selectedPoss and later edits refer to the list that is shown.
            companyListArray = companies;
            company_list_adapter = new Company_list_Adapter(AddCompany.this, companyListArray);
            company_list_adapter.notifyDataSetChanged();
            listView.setAdapter(company_list_adapter);
            // The card is shown and blinks only when the stored versionCode is "0"; any other
            // value hides it.
            if(!MySession.versionCode(getApplicationContext()).equals("0")) {
                crdAddYourCompany.setVisibility(View.GONE);
            } else {
                crdAddYourCompany.setVisibility(View.VISIBLE);
                blink();
            }
        }
    }

    /**
     * Dialog for adding a company or editing the one at selectedPoss, chosen by isAdd; Connect
     * validates the three fields and runs CheckCompanyAsync, which saves the entry only if the
     * data center answers that a login is required.
     */
    public class AddCompanyDialog extends Dialog {
        public Context c;

        InstantAutoComplete autoEdDataCenter;
        AppCompatEditText edCompanyName, edAccessCode;
        ImageView imgBack;
        LinearLayout layConnect;
        TextView txtDTitle;
        /**
         * Copied from the fields on the UI thread when Connect is tapped, then read by
         * CheckCompanyAsync in the background.
         */
        String mCompanyName = "", mAccessCode = "", mDataCenter = "";
        /**
         * In edit mode this becomes the same map object stored in companyListArray, so puts on it
         * change that entry directly and keep its remembered credentials; in add mode it stays a
         * new empty map.
         */
        HashMap<String, String> item = new HashMap<>();

        public AddCompanyDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_company_dialog);

            imgBack = findViewById(R.id.imgBack);
            layConnect = findViewById(R.id.layConnect);
            txtDTitle = findViewById(R.id.txtDTitle);

            edCompanyName = findViewById(R.id.edCompanyName);
            edAccessCode = findViewById(R.id.edAccessCode);
            autoEdDataCenter = findViewById(R.id.autoEdDataCenter);

            dataCenterListArray = new ArrayList<>();
            dataCenterListArray.add("a.vendor.example");
            dataCenterListArray.add("erp.vendor.example");

            // Feeds the two suggestions to the autocomplete field, while still allowing any other
            // typed data center.
            ArrayAdapter branchAdapter = new ArrayAdapter(AddCompany.this, android.R.layout.simple_list_item_1, dataCenterListArray);
            autoEdDataCenter.setAdapter(branchAdapter);

            if (isAdd) {
                txtDTitle.setText("Add Company");
            } else {
                txtDTitle.setText("Edit Company");
                // Prefills the fields from the entry being edited.
                item = companyListArray.get(selectedPoss);
                edCompanyName.setText(item.get(Key_CompanyName));
                autoEdDataCenter.setText(item.get(Key_DataCenter));
                edAccessCode.setText(item.get(Key_AccessCode));
            }


            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            layConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCompanyName = edCompanyName.getText().toString();
                    mAccessCode = edAccessCode.getText().toString();
                    mDataCenter = autoEdDataCenter.getText().toString();

                    // Fields are checked in the order name, access code, data center and only the
                    // first empty one is flagged; the data center gets a toast instead of an
                    // inline error.
                    if (mCompanyName.equals("")) {
                        edCompanyName.setError("Please enter company name");
                        edCompanyName.requestFocus();
                    } else if (mAccessCode.equals("")) {
                        edAccessCode.setError("Please enter access code");
                        edAccessCode.requestFocus();
                    } else if (mDataCenter.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please enter data center", 1);
                    } else {
                        // A new task is created on every valid tap, since each AsyncTask instance
                        // can run only once.
                        new CheckCompanyAsync().execute();
                    }

                }
            });

        }

        /**
         * Asks the chosen data center whether the access code is online and, when the reply
         * reports LoginReq true, saves the entry and reloads the list.
         */
        private class CheckCompanyAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(AddCompany.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                // The wait dialog cannot be cancelled, so the dialog fields cannot be changed
                // while the check runs.
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Clears the stored token first, so a token from a previously used company is no
                // longer in the session once this check runs.
                MySession.setToken(getApplicationContext(), "");
                Result = GetDataFromUrl.postData(getApplicationContext(), mAccessCode, mDataCenter, "om", "", "checkonline");
                Log.e("Check Result", "-" + Result);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                // Stays false when the reply is not a JSON array, is empty, or lacks a boolean
                // LoginReq, since getBoolean then throws; the dialog then stays open and nothing
                // is saved. A reply such as [{"LoginReq":true}] saves the entry.
                boolean loginRequired = false;
                try {
                    JSONArray jsonArray = new JSONArray(Result);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        loginRequired = jsonObject.getBoolean("LoginReq");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (loginRequired) {
                    // Hand-added entries get an empty password, Type "1" and both demo and
                    // auto-added flags "0".
                    item.put(Key_CompanyName, mCompanyName);
                    item.put(Key_AccessCode, mAccessCode);
                    item.put(Key_DataCenter, mDataCenter);
                    item.put(Key_Password, "");
                    item.put(Key_Type, "1");
                    item.put(Key_isDemo, "0");
                    item.put(Key_isAutoAdded, "0");

                    // A new entry starts with blank remembered credentials and is appended; an
                    // edited entry replaces the one at selectedPoss and keeps its remembered
                    // credentials, because those keys are not overwritten.
                    if (isAdd) {
                        item.put(Key_LoginUserName, "");
                        item.put(Key_LoginPassword, "");
                        companyListArray.add(item);
                    } else {
                        companyListArray.set(selectedPoss, item);
                    }
                    // Saves the list, closes the dialog and reloads so the shown list matches what
                    // was stored.
                    MySession.addCompanyList(getApplicationContext(), companyListArray);
                    dismiss();
                    callCompanyList();
                }
            }
        }
    }
    /**
     * Login dialog for companyListArray at selectedPoss. It prefills remembered credentials, shows
     * the company logo and runs CompanyDataAsyncTask on opening; both the Login and Direct Login
     * buttons end in callLogin, Direct Login only after the device credential check passes.
     */
    public class LoginCompanyDialog extends Dialog {
        public Context c;
        LinearLayout layLogin, layDirectLogin;
        CheckBox chkIsRemember;
        View vDirectLogin;
        AppCompatEditText edUserName, edPassword;
        CompanyDataAsyncTask companyDataAsyncTask;
        OnlineLoginAsyncTask onlineLoginAsyncTask;
        HashMap<String, String> item;
        ImageView imgCompany;
        TextView txtCompany;

        public LoginCompanyDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.login_company_dialog);
            layLogin = findViewById(R.id.layLogin);
            layDirectLogin = findViewById(R.id.layDirectLogin);
            vDirectLogin = findViewById(R.id.vDirectLogin);
            edUserName = findViewById(R.id.edUserName);
            edPassword = findViewById(R.id.edPassword);
            chkIsRemember = findViewById(R.id.chkIsRemember);
            imgCompany = findViewById(R.id.imgCompany);
            txtCompany = findViewById(R.id.txtCompany);
            // Direct Login is shown only on API 21 and later, the same level at which
            // authenticateApp requests the device credential screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layDirectLogin.setVisibility(View.VISIBLE);
                vDirectLogin.setVisibility(View.VISIBLE);
            } else {
                layDirectLogin.setVisibility(View.GONE);
                vDirectLogin.setVisibility(View.GONE);
            }

            onlineLoginAsyncTask = new OnlineLoginAsyncTask();
            companyDataAsyncTask = new CompanyDataAsyncTask();

            // The same map object stored in companyListArray, so callLogin's puts change that
            // stored entry.
            item = companyListArray.get(selectedPoss);
            edUserName.setText(item.get(Key_LoginUserName));
            edPassword.setText(item.get(Key_LoginPassword));
            // Remember starts checked when a username was saved earlier.
            if (!item.get(Key_LoginUserName).equals("")) {
                chkIsRemember.setChecked(true);
            }

            layLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Password login records the screen lock flag as "0"; onActivityResult sets it
                    // to "1" when the device credential check succeeds.
                    MySession.setScreenLock(getApplicationContext(), "0");
                    sUserName = edUserName.getText().toString();
                    sPassword = edPassword.getText().toString();

                    if (sUserName.equals("")) {
                        edUserName.setError("Please Enter Your Username");
                        edUserName.requestFocus();
                    } else if (sPassword.equals("")) {
                        edPassword.setError("Please Enter Your Password");
                        edPassword.requestFocus();
                    } else {
                        callLogin();
                    }
                }
            });
            layDirectLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MySession.setScreenLock(getApplicationContext(), "0");
                    sUserName = edUserName.getText().toString();
                    sPassword = edPassword.getText().toString();

                    if (sUserName.equals("")) {
                        edUserName.setError("Please Enter Your Username");
                        edUserName.requestFocus();
                    } else if (sPassword.equals("")) {
                        edPassword.setError("Please Enter Your Password");
                        edPassword.requestFocus();
                    } else {
                        // Fields are validated before the device credential screen, because
                        // onActivityResult calls callLogin right after a successful check and uses
                        // sUserName and sPassword set here.
                        authenticateApp();
                    }
                }
            });

            setLogo();
            callCompanyData();

        }
        /**
         * Saves or blanks the remembered credentials on the entry according to the checkbox,
         * writes the list back, stores the login name and password in the session and starts the
         * login task. With Remember unchecked the entry is saved with blanks, so the next dialog
         * opens empty.
         */
        public void callLogin() {
            if (chkIsRemember.isChecked()) {
                item.put(Key_LoginUserName, sUserName);
                item.put(Key_LoginPassword, sPassword);
            } else {
                item.put(Key_LoginUserName, "");
                item.put(Key_LoginPassword, "");
            }
            companyListArray.set(selectedPoss, item);
            Log.e("Add Company", "Login");
            MySession.addCompanyList(getApplicationContext(), companyListArray);

            MySession.setLoginUserName(getApplicationContext(), sUserName);
            MySession.setLoginPassword(getApplicationContext(), sPassword);
            callLoginAsyncTask();
        }
        public void setLogo() {
            String sName = MySession.getReportSetupResultKey(getApplicationContext(), "CompanyName");
            String sImage = MySession.getReportSetupResultKey(getApplicationContext(), "ImagePath");

            String MyComp = MySession.getDataCenter(getApplicationContext()) + "/files/" + MySession.getAccessCode(getApplicationContext());
            if (!MyComp.contains("https")) {
                MyComp = "https://" + MyComp;
            }
            String sImageWithUrl = MyComp + sImage;

            // Picasso shows locationicon while loading and keeps it when the image fails to load.
            Picasso.get().load(sImageWithUrl).error(R.drawable.locationicon).placeholder(R.drawable.locationicon).into(imgCompany);

            txtCompany.setText(sName);

            Log.e("sName", "MyComp-" + sName);
            Log.e("sImage", "MyComp-" + sImage);
        }
        /**
         * Cancels any earlier run and starts a new instance, since each AsyncTask can run only
         * once.
         */
        public void callCompanyData() {
            if (!companyDataAsyncTask.isCancelled()) {
                companyDataAsyncTask.cancel(true);
            }
            companyDataAsyncTask = new CompanyDataAsyncTask();
            MyAsync.callAsync(companyDataAsyncTask);
        }

        /**
         * Fetches the report setup with BID "0" as soon as the dialog opens; a first row whose
         * Filter1 is "new" in any letter case sends the user to CompanyProfileFirst and closes the
         * dialog, and the logo is then refreshed.
         */
        private class CompanyDataAsyncTask extends AsyncTask<Void, Void, Void> {
            String RReportSetup = "";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    String ReportSetup = "sqlspA_ReportSetup";
                    List<String> reportSetupParm = new ArrayList<String>();
                    reportSetupParm.add(OB.SetData("BID", "0"));
                    RReportSetup = GetDataFromUrl.postData(getApplicationContext(), "ED", reportSetupParm.toString(), ReportSetup);
                    Log.e("ReportSetup Result", "-" + RReportSetup);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stored only when the reply contains "CompanyName", so a failed request keeps the
                // previous setup that setLogo reads.
                if (RReportSetup.contains("CompanyName")) {
                    MySession.setReportSetupResult(getApplicationContext(), RReportSetup);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                ArrayList<HashMap<String, String>> jsonData = GetJsonData.getData(RReportSetup);

                String sFilter1 = "";
                try {
                    if (jsonData.size() != 0) {
                        sFilter1 = jsonData.get(0).get("Filter1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the first row's Filter1 is checked.
                if (sFilter1.toLowerCase().equals("new")) {
                    MyIntent.Goto(AddCompany.this, CompanyProfileFirst.class);
                    dismiss();
                }
                // Called again because the setup stored in doInBackground may carry a new company
                // name and image path.
                setLogo();
            }
        }

        /**
         * Same cancel-and-replace pattern, so repeated taps start a fresh login task.
         */
        public void callLoginAsyncTask() {
            if (!onlineLoginAsyncTask.isCancelled()) {
                onlineLoginAsyncTask.cancel(true);
            }
            onlineLoginAsyncTask = new OnlineLoginAsyncTask();
            MyAsync.callAsync(onlineLoginAsyncTask);
        }

        /**
         * Logs in with a password grant and, only when an access token comes back, runs a fixed
         * sequence of setup requests using the branch, user and role ids from the login reply;
         * onPostExecute then stores the results and opens Home_Activity, or shows the expired
         * dialog or an error toast.
         */
        private class OnlineLoginAsyncTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            /**
             * True only when the login reply holds an access_token that is not empty or "null"; it
             * gates all follow-up requests and the move to Home_Activity.
             */
            boolean isOk = false;
            String AndroidBID = "", UID = "", RID = "", RLogin = "", RPageOperation = "", RBranch = "", RSetup = "";
            String RReportSetup = "", RVouSetup = "";

            @Override
            protected void onPreExecute() {
                proggressDialog = new ProgressDialog(AddCompany.this);
                proggressDialog.setMessage("Login...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();

                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                // Form fields for the token request, using the credentials captured from the
                // dialog.
                HashMap<String, String> post_dict = new HashMap<String, String>();
                post_dict.put("UserName", sUserName);
                post_dict.put("Password", sPassword);
                post_dict.put("grant_type", "password");

                RLogin = GetDataFromUrl.login(getApplicationContext(), post_dict);

                try {
                    // Sends a report request built by URLString.addReport; its reply is ignored
                    // and failures are only logged.
                    String callUrl = URLString.addReport(sUserName, MySession.getAccessCode(getApplicationContext()), MySession.getDataCenter(getApplicationContext()));
                    GetDataFromUrl.GetData(callUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObject = new JSONObject(RLogin);

                    // getString throws JSONException when a key is missing, which skips the rest
                    // of this block. A reply with a token but no AndroidBID still sets isOk,
                    // leaving the ids empty for the requests below.
                    String access_token = "" + jsonObject.getString("access_token");
                    if (!access_token.equals("") && !access_token.equals("null")) {
                        isOk = true;
                        MySession.setToken(getApplicationContext(), access_token);
                    }
                    AndroidBID = "" + jsonObject.getString("AndroidBID");
                    UID = "" + jsonObject.getString("UID");
                    RID = "" + jsonObject.getString("RID");

                    // Falls back to FirstBID when AndroidBID is empty, "null" or "0", and blanks a
                    // result that is still "null" or "0": AndroidBID "0" with FirstBID "5" gives
                    // "5", while FirstBID "0" gives "".
                    if (AndroidBID.equals("") || AndroidBID.toLowerCase().equals("null") || AndroidBID.equals("0")) {
                        AndroidBID = jsonObject.getString("FirstBID");
                    }
                    if (AndroidBID.toLowerCase().equals("null") || AndroidBID.toLowerCase().equals("0")) {
                        AndroidBID = "";
                    }
                    // Separate try so that missing year fields do not discard the token and ids
                    // already read.
                    try {
                        String sFyrId = jsonObject.getString("Fyrid") + "";
                        String sFyrTId = jsonObject.getString("TFyrid") + "";
                        String sFyrFrDate = jsonObject.getString("Fyrfrdt") + "";
                        String sFyrToDate = jsonObject.getString("Fyrtodt") + "";
                        String sDescr = jsonObject.getString("Descr") + "";
                        MySession.setFyrid(getApplicationContext(), sFyrId);
                        MySession.setTFyrid(getApplicationContext(), sFyrTId);
                        MySession.setDescr(getApplicationContext(), sDescr);
                        MySession.setFyrfrdt(getApplicationContext(), sFyrFrDate);
                        MySession.setFyrtodt(getApplicationContext(), sFyrToDate);

                        MySession.setFyrtodt(getApplicationContext(), sFyrToDate);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each setup request has its own try, so one failure does not stop the rest. Some
                // replies are kept in fields for onPostExecute, while others are written to the
                // session here only when they contain the expected marker text.
                if (isOk) {
                    try {
                        List<String> PageOperationParm = new ArrayList<String>();
                        // Page operations are requested by role id.
                        PageOperationParm.add(OB.SetData("RID", RID));
                        Log.e("RPageOperation", "RPageOperation Para-" + PageOperationParm.toString());
                        RPageOperation = GetDataFromUrl.postData(getApplicationContext(), "ED", PageOperationParm.toString(), "sqlspA_PageOperation");
                        Log.e("RPageOperation", "RPageOperation-" + RPageOperation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        List<String> reportSetupParm = new ArrayList<String>();
                        reportSetupParm.add(OB.SetData("BID", AndroidBID));
                        RReportSetup = GetDataFromUrl.postData(getApplicationContext(), "ED", reportSetupParm.toString(), "sqlspA_ReportSetup");
                        Log.e("ReportSetup Result", "-" + RReportSetup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        List<String> branchParm = new ArrayList<String>();
                        branchParm.add(OB.SetData("BID", AndroidBID));
                        RBranch = GetDataFromUrl.postData(getApplicationContext(), "ED", branchParm.toString(), "sqlspA_BranchSetup");
                        Log.e("Branch Result", "-" + RBranch);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        RSetup = GetDataFromUrl.postData(getApplicationContext(), "ED", "", "sqlspA_setup");
                        Log.e("setup Result", "-" + RSetup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        List<String> vouSetupParm = new ArrayList<String>();
                        vouSetupParm.add(OB.SetData("BID", AndroidBID));
                        RVouSetup = GetDataFromUrl.postData(getApplicationContext(), "ED", vouSetupParm.toString(), "sqlspA_VouSetup");
                        Log.e("VouSetup Result", "-" + RVouSetup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        List<String> groupMasterParm = new ArrayList<String>();
                        groupMasterParm.add(OB.SetData("BID", AndroidBID));
                        groupMasterParm.add(OB.SetData("UID", UID));
                        // Uses the Fyrid stored just above from the login reply.
                        groupMasterParm.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                        String RTaxGroupMaster = GetDataFromUrl.postData(getApplicationContext(), "ED", groupMasterParm.toString(), "sqlspA_LoadTaxGroupMaster");
                        Log.e("TaxGroup Result", "-" + RTaxGroupMaster);
                        if (RTaxGroupMaster.contains("TaxGroupId")) {
                            MySession.setTaxGroupMaster(getApplicationContext(), RTaxGroupMaster);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        List<String> ParaCity = new ArrayList<String>();
                        ParaCity.add(OB.SetData("BID", AndroidBID));
                        ParaCity.add(OB.SetData("UID", UID));
                        // TFyrid is added only when MySession.isTFyrid reports one.
                        if (MySession.isTFyrid(getApplicationContext())) {
                            ParaCity.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                        }
                        ParaCity.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                        ParaCity.add(OB.SetData("Type", ""));
                        ParaCity.add(OB.SetData("QueryName", "city"));
                        String cityResult = GetDataFromUrl.postData(getApplicationContext(), "ED", ParaCity.toString(), "sqlspA_MyQuery");
                        Log.e("City Result", "-" + cityResult);
                        // Saved only when the reply contains "city", so an error reply keeps the
                        // cached list.
                        if (cityResult.contains("city")) {
                            MySession.setCityList(getApplicationContext(), cityResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        List<String> menuParm = new ArrayList<String>();
                        menuParm.add(OB.SetData("UID", UID));
                        String RMenu = GetDataFromUrl.postData(getApplicationContext(), "ED", menuParm.toString(), "sqlspA_MyMenu");
                        Log.e("Menu Result", "-" + RMenu);
                        // Saved only when the reply contains "Header".
                        if (RMenu.contains("Header")) {
                            MySession.setMenu(getApplicationContext(), RMenu);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        List<String> branchParm = new ArrayList<String>();
                        branchParm.add(OB.SetData("BID", AndroidBID));
                        branchParm.add(OB.SetData("UID", UID));
                        if (MySession.isTFyrid(getApplicationContext())) {
                            branchParm.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                        }
                        branchParm.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                        branchParm.add(OB.SetData("Type", ""));
                        branchParm.add(OB.SetData("QueryName", "branch"));
                        String branchResult = GetDataFromUrl.postData(getApplicationContext(), "ED", branchParm.toString(), "sqlspA_MyQuery");
                        Log.e("Branch Result", "-" + branchResult);
                        // Saved only when the reply contains the branch id key; onPostExecute and
                        // getCity then read this list.
                        if (branchResult.contains(BranchList.Key_BID)) {
                            MySession.setBranchList(getApplicationContext(), branchResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        List<String> prntFrmtParm = new ArrayList<String>();
                        prntFrmtParm.add(OB.SetData("BID", AndroidBID));
                        prntFrmtParm.add(OB.SetData("UID", UID));
                        String PrintFormats = GetDataFromUrl.postData(getApplicationContext(), "ED", prntFrmtParm.toString(), "sqlspA_PrintFormats");
                        Log.e("PrintFormats Result", "-" + PrintFormats);
                        // Stored whatever the reply is, unlike the guarded results above.
                        MySession.setPrintFormats(getApplicationContext(), PrintFormats);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Any failure while closing the progress dialog is logged and does not stop the
                // result handling below.
                try {
                    if (proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A successful login closes the login dialog; an active user then gets the results
                // stored and moves on, an inactive user gets the expired dialog, and a failed
                // login keeps the dialog open with a toast so the user can retry.
                if (isOk) {
                    try {
                        loginCompanyDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (MySession.isActiveUser(getApplicationContext())) {
                        // These replies are written to the session only now, after the active-user
                        // check, whereas the tax group, city, menu, branch list and print formats
                        // were already stored in doInBackground.
                        MySession.setLoginResult(getApplicationContext(), RLogin);
                        MySession.setReportSetupResult(getApplicationContext(), RReportSetup);
                        MySession.setBranchSetupResult(getApplicationContext(), RBranch);
                        MySession.setSetupResult(getApplicationContext(), RSetup);
                        MySession.setVouSetupResult(getApplicationContext(), RVouSetup);
                        MySession.setPageOperation(getApplicationContext(), RPageOperation);
                        MySession.setBranchID(getApplicationContext(), MySession.getBIDLogin(getApplicationContext()));
                        // Finds the branch whose id equals the stored BID and saves its name; the
                        // first match wins, and with no match the stored name stays as it was.
                        try {
                            String BID = MySession.getBID(getApplicationContext());
                            JSONArray jsonArray = new JSONArray(MySession.getBranchList(getApplicationContext()));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (BID.equals(jsonObject.getString(BranchList.Key_BID))) {
                                    MySession.setBranchName(getApplicationContext(), jsonObject.getString(BranchList.Key_BranchName));
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sets the city before leaving, and finishing keeps Back from returning to
                        // the company list.
                        getCity();
                        MyIntent.Goto(AddCompany.this, Home_Activity.class);
                        finish();

                    } else {
                        callExpiredDialog();
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops Something Went Wrong Please Try Again.", 1);
                }
            }
        }



        /**
         * Same scan as the branch name lookup, copying the matching branch's city id and name into
         * the session; no match leaves them unchanged, and a list that is not a JSON array is only
         * logged.
         */
        public void getCity() {
            JSONArray jsonArray;
            try {
                String sBID = MySession.getBID(getApplicationContext());
                jsonArray = new JSONArray(MySession.getBranchList(getApplicationContext()));
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString(BranchList.Key_BID).equals(sBID)) {
                        MySession.setCityID(getApplicationContext(), jsonObject.getString(BranchList.Key_CityId));
                        MySession.setCityName(getApplicationContext(), jsonObject.getString(BranchList.Key_CityName));
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Expired-license notice offering contact and purchase; the caller makes it non-cancellable,
     * so one of its three buttons must be used.
     */
    public class ExpiredDialog extends Dialog {
        LinearLayout layContactsUs, layBuyNow;
        public Context c;
        ImageView imgClose;
        TextView txtDTitle;

        public ExpiredDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.license_dialog);

            imgClose = findViewById(R.id.imgClose);
            layContactsUs = findViewById(R.id.layContactsUs);
            layBuyNow = findViewById(R.id.layBuyNow);
            txtDTitle = findViewById(R.id.txtDTitle);


            layContactsUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed after ContactUs is started, leaving this activity in place behind
                    // it.
                    callContactUs();
                    dismiss();
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the notice also finishes the activity, so an expired user cannot
                    // reach the list by dismissing it.
                    dismiss();
                    finish();
                }
            });

            layBuyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callLicense();
                    dismiss();
                }
            });

        }
    }

    /**
     * Creates the dialog on the first call and on later calls only shows it again if it is not
     * already showing, so the calls from DataAsync and from login never stack two copies.
     */
    public void callExpiredDialog() {
        boolean isShowExpireDialog = false;
        try {
            if (expiredDialog != null) {
                isShowExpireDialog = false;
            } else {
                isShowExpireDialog = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isShowExpireDialog) {
            expiredDialog = new ExpiredDialog(AddCompany.this);
            expiredDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            expiredDialog.setCanceledOnTouchOutside(false);
            expiredDialog.setCancelable(false);
            expiredDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            expiredDialog.show();
        } else if (!expiredDialog.isShowing()) {
            expiredDialog.show();
        }
    }
    /**
     * Opens the device's credential confirmation screen; onActivityResult continues the login when
     * it succeeds. If starting it throws, for example when no secure lock is set and no intent is
     * returned, the user is offered the security settings.
     */
    private void authenticateApp() {
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // check for Android 5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent i = mKeyguardManager.createConfirmDeviceCredentialIntent(getResources().getString(R.string.unlock),
                    getResources().getString(R.string.confirm_pattern));
            try {
                startActivityForResult(i, LOCK_REQUEST_CODE);
            } catch (Exception e) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(AddCompany.this);
                dialog.setTitle("Screen Lock Not Set").setMessage("Screen lock is not set up please set screen lock");
                dialog.setPositiveButton("Set Lock", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        try {
                            // Started for a result so that onActivityResult can retry
                            // authentication once a lock has been set.
                            startActivityForResult(intent, SECURITY_SETTING_REQUEST_CODE);
                        } catch (Exception ex) {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please set the screen lock Manually", 1);
                        }
                    }
                });

                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful credential check records the screen lock flag as "1" and runs callLogin
        // with the credentials captured before the check. Returning from security settings retries
        // authentication only if the device now has a secure lock.
        switch (requestCode) {
            case LOCK_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    MySession.setScreenLock(getApplicationContext(), "1");
                    loginCompanyDialog.callLogin();
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Authentication is failed", 1);
                }
                break;
            case SECURITY_SETTING_REQUEST_CODE:
                if (isDeviceSecure()) {
                    // go ahead and authenticate the user
                    authenticateApp();
                }
                break;
        }
    }

    /**
     * Reports whether a secure keyguard is set, using isKeyguardSecure on API 16 and later and
     * false below it.
     */
    private boolean isDeviceSecure() {
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Check for Android 4.1+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return mKeyguardManager.isKeyguardSecure();
        } else
            return false;

    }
    /**
     * What's-new dialog that shows the installed versionName and the strNew text and closes on OK;
     * unlike the other dialogs it uses the default theme.
     */
    public class FeatureDialog extends Dialog {
        TextView txtDDetails, txtDVersion;
        LinearLayout layOk;
        public Activity c;

        public FeatureDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must come before setContentView, or the window feature request
            // fails.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.whats_new_dialog);
            layOk = findViewById(R.id.layOk);
            txtDVersion = findViewById(R.id.txtDVersion);
            txtDDetails = findViewById(R.id.txtDDetails);

            // Stays empty when the package lookup fails, giving "App Version: " with no number.
            String versionName = "";
            try {
                versionName = getApplicationContext().getPackageManager()
                        .getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            txtDVersion.setText("App Version: "+versionName);

            String sMsg = getApplicationContext().getString(R.string.strNew);
            txtDDetails.setText(sMsg);
            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }
}
