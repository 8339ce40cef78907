/*
 * Builds and runs the side navigation drawer for whichever activity calls Config. It fills a
 * header panel from session values and turns the session's menu JSON into a two-level expandable
 * list. When a child item is tapped, it checks page rights and then opens a report or action
 * screen. Shared state lives in static fields: the current activity, the drawer, the list, the
 * header and child collections, and the branch and date values. Config must therefore run on an
 * inflated view before prepareListData, isBack, isCallActivity or sendToEmail use them. A nested
 * dialog changes the login password through a background post and stores the new password in the
 * session when the post succeeds.
 */
package com.norvaro.crm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyExpandableListView;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class DrawerAction {

    /**
     * Each Config call overwrites these, so later static calls act on the activity that configured
     * its drawer most recently.
     */
    public static Context mContext;
    public static Activity mActivity;

    /**
     * Keys into each menu row map produced by GetJsonData.getData from the session menu.
     */
    public static final String Key_Srno = "Srno";
    public static final String Key_MainId = "MainId";
    public static final String Key_ParentId = "ParentId";
    public static final String Key_Header = "Header";
    public static final String Key_FormatId = "FormatId";
    public static final String Key_Qry = "Qry";
    public static final String Key_QryPara = "QryPara";
    public static final String Key_ImagePath = "ImagePath";
    public static final String Key_IsEnabled = "IsEnabled";
    public static final String Key_PageName = "PageName";
    public static final String Key_PageIn = "PageIn";
    public static final String Key_ActionType = "ActionType";
    /**
     * Rows whose ParentId is empty, "null" or "0"; group positions in the list index into this
     * list.
     */
    public static ArrayList<HashMap<String, String>> HeaderListArray = new ArrayList<>();
    /**
     * Child rows keyed by their header's MainId string, the same key the child-click handler uses
     * to find them again.
     */
    public static HashMap<String, ArrayList<HashMap<String, String>>> ChildListArray = new HashMap<>();
    public static MyExpandableListView expandableList;
    /**
     * Both dates are reset to the current moment, and BID and BranchName are copied from the
     * session, just before a report or action page opens.
     */
    public static Date startDate, endDate;
    public static String BID = "", BranchName = "";
    public static DrawerLayout mDrawerLayout;

    /**
     * The view must contain drawer_layout and expandableList. The header text views are read
     * without null checks, so the drawer header layout must be part of this view too.
     */
    public static void Config(View view, Activity activity) {
        mContext = activity.getApplicationContext();
        mActivity = activity;
        ImageView imgMenu = view.findViewById(R.id.imgMenu);
        if (imgMenu != null) {
            // The listener reads mDrawerLayout only when tapped, so it can be attached before
            // mDrawerLayout is assigned a few lines below.
            imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            });
        }

        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        expandableList = view.findViewById(R.id.expandableList);
        expandableList.setExpanded(true);


        TextView txtMCompanyName;
        TextView txtMCustomerID;
        TextView txtMA;
        TextView txtMPersonName;
        TextView txtMPersonMobile;
        TextView txtMAppVersion;

        txtMA = view.findViewById(R.id.txtMA);
        txtMCompanyName = view.findViewById(R.id.txtMCompanyName);
        txtMCustomerID = view.findViewById(R.id.txtMCustomerID);
        txtMPersonName = view.findViewById(R.id.txtMPersonName);
        txtMPersonMobile = view.findViewById(R.id.txtMPersonMobile);
        txtMAppVersion = view.findViewById(R.id.txtMAppVersion);
        String sLObCompanyName = MySession.getGetUsertKey(activity, "CompanyName");
        String sLObCustomerId = MySession.getGetUsertKey(activity, "CustomerId");
        String sLObPersonName = MySession.getLoginUserName(activity);
        String sLObPersonMobile = MySession.getGetUsertKey(activity, "Mobile");
        txtMCompanyName.setText(sLObCompanyName);
        txtMCustomerID.setText("Customer ID: " + sLObCustomerId);
        txtMPersonName.setText(sLObPersonName);
        txtMPersonMobile.setText("Mobile: " + sLObPersonMobile);


        PackageInfo pinfo = null;
        try {
            // Flag 0 requests only basic package info, which is enough for versionName.
            pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        txtMAppVersion.setText("App Version: " + pinfo.versionName);

        // The avatar letter is the first character of the company name in upper case; for example
        // "delta traders" gives "D", and an empty name leaves the letter blank.
        String firstLetter = "";
        try {
            if (sLObCompanyName.length() > 0) {
                firstLetter = sLObCompanyName.substring(0, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtMA.setText(firstLetter.toUpperCase());


        // This must follow the assignments above, because prepareListData reads mActivity and sets
        // the adapter on expandableList.
        prepareListData();
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // The tapped header is stored in TempData.mapMenu. Returning false keeps the
                // list's normal expand and collapse behaviour, and a header whose MainId is "00"
                // also closes the drawer.
                TempData.mapMenu = HeaderListArray.get(groupPosition);

                if (TempData.mapMenu.get(Key_MainId).toLowerCase().equals("00")) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    }
                }
                return false;
            }
        });
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // The child row is found through its header's MainId in ChildListArray, the same
                // key prepareListData stored it under.
                TempData.mapMenu = ChildListArray.get(HeaderListArray.get(groupPosition).get(Key_MainId)).get(childPosition);
                Log.e("Page Map: ", "-" + TempData.mapMenu.toString());
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }

                boolean isCallIntent = true;

                String pageName = TempData.mapMenu.get(Key_PageName);

                // The password page skips the rights check. Report pages need isEnablePage, other
                // pages need isAddPage, and on refusal a toast is shown and isCallIntent stays
                // false, so nothing opens.
                if (!pageName.toLowerCase().equals("password")) {

                    if (MySession.isReportPage(mContext, pageName)) {
                        if (!MySession.isEnablePage(mContext, pageName)) {
                            isCallIntent = false;
                            ToastMsg.mToastMsg(mContext, "You have Not Right To Access This", 1);
                        }
                    } else {
                        if (!MySession.isAddPage(mContext, pageName)) {
                            isCallIntent = false;
                            ToastMsg.mToastMsg(mContext, "You have Not Right To Access This", 1);
                        }
                    }
                }

                if (isCallIntent) {


                    // PageIn picks the route: "report" opens Report_Activity, "action" dispatches
                    // on PageName below, and any other value opens nothing.
                    if (TempData.mapMenu.get(Key_PageIn).toLowerCase().equals("report")) {

                        BID = MySession.getBID(activity);
                        BranchName = MySession.getBranchName(activity);

                        // Start and end are both set to now, giving a one-day default range.
                        startDate = new Date();
                        endDate = new Date();


                        MyIntent.Goto(activity, Report_Activity.class);

                    } else if (TempData.mapMenu.get(Key_PageIn).toLowerCase().equals("action")) {


                        startDate = new Date();
                        endDate = new Date();


                        BID = MySession.getBID(activity);
                        BranchName = MySession.getBranchName(activity);
                        Log.e("PageName", "-" + TempData.mapMenu.get(Key_PageName));
                        if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("accountledger")) {
                            // ACLedger's static fields are set before Goto so they are in place
                            // when that screen opens. Account ledger, cash book and bank book
                            // differ only in these two values.
                            ACLedger.strMainID = "0";
                            ACLedger.strReport = "1";


                            MyIntent.Goto(activity, ACLedger.class);

                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("receivable")) {
                            MyIntent.Goto(activity, Receivable.class);

                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("payable")) {
                            MyIntent.Goto(activity, Payable.class);

                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("cashbook")) {
                            ACLedger.strMainID = "4";
                            ACLedger.strReport = "";
                            MyIntent.Goto(activity, ACLedger.class);

                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("bankbook")) {
                            ACLedger.strMainID = "1";
                            ACLedger.strReport = "";

                            MyIntent.Goto(activity, ACLedger.class);

                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("account")) {

                            // This selection flag and the others are cleared again by isBack.
                            TempData.isSelectParty = true;
                            MyIntent.Goto(activity, Clients_List.class);

                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("citymaster")) {
                            TempData.isSelectCity = true;
                            MyIntent.Goto(activity, City_List.class);
                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("password")) {
                            final PasswordDialog pass = new PasswordDialog(mActivity);
                            // A transparent window background lets the dialog layout's own shape
                            // show, and the hidden soft-input state keeps the keyboard closed
                            // until a field is tapped.
                            pass.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            pass.setCanceledOnTouchOutside(true);
                            pass.setCancelable(true);
                            pass.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                            pass.show();

                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("reportsetup")) {
                            MyIntent.Goto(activity, CompanyProfile.class);
                        }

                    }
                }


                // Returning false leaves the list's default child-click handling in place.
                return false;
            }
        });

    }

    // Items without a parent become headers; every other item is grouped under its parent's MainId.
    public static void prepareListData() {
        // New collections replace the old ones, so a rebuild does not add rows to the previous
        // menu, and the adapter receives the fresh instances.
        HeaderListArray = new ArrayList<HashMap<String, String>>();
        ChildListArray = new HashMap<String, ArrayList<HashMap<String, String>>>();


        ArrayList<HashMap<String, String>> menuRows = GetJsonData.getData(MySession.getMenu(mActivity));

        for (int i = 0; i < menuRows.size(); i++) {
            HashMap<String, String> menuRow = menuRows.get(i);
            // Concatenating with "" turns a missing ParentId into the text "null", which is why
            // "null" counts as a top-level marker alongside "" and "0".
            String parentId = "" + menuRow.get(Key_ParentId);
            if (parentId.equals("") || parentId.toLowerCase().equals("null") || parentId.toLowerCase().equals("0")) {
                HeaderListArray.add(menuRow);
            }
        }


        // For each header, every row is scanned for a ParentId equal to that header's MainId. For
        // example, header MainId "5" collects all rows with ParentId "5". Only one level is built,
        // so a row whose parent is itself a child, or whose parent matches no header, appears
        // nowhere.
        for (int i = 0; i < HeaderListArray.size(); i++) {
            String headerId = "" + HeaderListArray.get(i).get(Key_MainId);
            ArrayList<HashMap<String, String>> childRows = new ArrayList<HashMap<String, String>>();
            for (int j = 0; j < menuRows.size(); j++) {
                HashMap<String, String> menuRow = menuRows.get(j);
                String parentId = "" + menuRow.get(Key_ParentId);
                if (headerId.equals(parentId)) {
                    childRows.add(menuRow);
                }
            }

            ChildListArray.put(headerId, childRows);

        }

        MenuExpandableListAdapter listAdapter = new MenuExpandableListAdapter(mActivity, HeaderListArray, ChildListArray);
        expandableList.setAdapter(listAdapter);
    }

    /**
     * Clears the pick-mode flags. Returns false when it had to close an open drawer, and true when
     * the drawer was already closed.
     */
    public static boolean isBack() {

        TempData.isSelectDriver = false;
        TempData.isSelectCity = false;
        TempData.isSelectTruck = false;
        TempData.isSelectParty = false;

        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            return false;
        } else {
            return true;
        }
    }

    /**
     * With isLogin, every tracked activity is finished and the tracking list is replaced with an
     * empty one. Otherwise only activities whose local class name contains name are finished, and
     * they stay in the list. The match is by substring, so "List" would match both Clients_List
     * and City_List.
     */
    public static void closeActivity(String name, boolean isLogin) {

        for (int i = 0; i < TempData.Activity_Array.size(); i++) {
            Activity activity = TempData.Activity_Array.get(i);

            if (isLogin) {
                try {
                    activity.finish();
                    // A transition of 0, 0 closes the activity without an animation.
                    activity.overridePendingTransition(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    Log.e("Class 1", "-" + name);
                    Log.e("Class 2", "-" + activity.getLocalClassName());

                    if (activity.getLocalClassName().contains(name)) {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);

                        Log.e("Class 3", "-" + activity.getLocalClassName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (isLogin) {
            TempData.Activity_Array = new ArrayList<Activity>();
        }
    }

    /**
     * Returns false when the most recently configured activity's local class name contains name,
     * using the same substring rule as closeActivity.
     */
    public static boolean isCallActivity(String name) {

        boolean isCall = true;

        if (mActivity.getLocalClassName().contains(name)) {
            isCall = false;
        }
        return isCall;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK and a chooser let the user pick a mail app. The subject reads "From
     * <app_name> Android App", and the body is empty.
     */
    public static void sendToEmail(String email) {
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Email.setType("vnd.android.cursor.item/email");
        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        Email.putExtra(Intent.EXTRA_SUBJECT, "From " + mContext.getResources().getString(R.string.app_name) + " Android App");
        Email.putExtra(Intent.EXTRA_TEXT, "");
        mActivity.startActivity(Intent.createChooser(Email, "Send mail using..."));
    }

    /**
     * Dialog for changing the login password. It validates the fields against the session, then
     * posts the new password in SaveAsync.
     */
    public static class PasswordDialog extends Dialog {

        public Context c;

        TextView txtDTitle;
        LinearLayout layCancel, laySave;

        AppCompatEditText edOldPassword, edNewPassword, edConfirmPassword;

        String sOldPassword = "", sNewPassword = "", sConfirmPassword = "";
        SaveAsync saveAsync;


        public PasswordDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.password_dialog);


            layCancel = findViewById(R.id.layCancel);
            laySave = findViewById(R.id.laySave);
            txtDTitle = findViewById(R.id.txtDTitle);

            edOldPassword = findViewById(R.id.edOldPassword);
            edNewPassword = findViewById(R.id.edNewPassword);
            edConfirmPassword = findViewById(R.id.edConfirmPassword);

            saveAsync = new SaveAsync();


            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    sOldPassword = edOldPassword.getText().toString();
                    sNewPassword = edNewPassword.getText().toString();
                    sConfirmPassword = edConfirmPassword.getText().toString();


                    if (sOldPassword.equals("")) {
                        edOldPassword.setError("Please Enter Your Old Password");
                        edOldPassword.requestFocus();
                    } else if (sNewPassword.equals("")) {
                        edNewPassword.setError("Please Enter New Password");
                        edNewPassword.requestFocus();
                    } else if (sConfirmPassword.equals("")) {
                        edConfirmPassword.setError("Please Enter Confirm Password");
                        edConfirmPassword.requestFocus();
                    } else if (sOldPassword.toLowerCase().equals(MySession.getLoginPassword(mContext).toLowerCase())) {
                        if (sNewPassword.equals(sConfirmPassword)) {

                            callSave();

                        } else {
                            edConfirmPassword.setError("Your Confirm Password Not Match");
                            edConfirmPassword.requestFocus();
                        }
                    } else {
                        edOldPassword.setError("Your Old Password Not Match");
                        edOldPassword.requestFocus();
                    }
                }
            });
        }

        /**
         * A fresh SaveAsync is created for each save, and any earlier task is cancelled first.
         */
        public void callSave() {
            if (!saveAsync.isCancelled()) {
                saveAsync.cancel(true);
            }
            saveAsync = new SaveAsync();
            MyAsync.callAsync(saveAsync);
        }

        private class SaveAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog cannot be dismissed by the user, which blocks a second save
                // tap until onPostExecute closes it.
                pd = new ProgressDialog(mActivity);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Parameters are built with OB.SetData and sent as the list's toString text
                    // along with the stored-procedure name. Any exception leaves Result empty,
                    // which ends in the failure toast.
                    List para = new ArrayList<>();

                    para.add(OB.SetData("UID", MySession.getUID(mContext)));
                    para.add(OB.SetData("NewPassword", sNewPassword));

                    Result = GetDataFromUrl.postData(mContext, "ES", para.toString(), "sqlspA_ChangePassword");

                    Log.e("Pass Result", " " + Result);
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                    Result = "";
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Success is detected by a case-insensitive "success" substring in the reply.
                // Saving the new password to the session means the next old-password check
                // compares against it.
                if (Result.toLowerCase().contains("success")) {

                    MySession.setLoginPassword(mContext, sNewPassword);

                    dismiss();
                    ToastMsg.mToastMsg(mContext, "Successfully Changed Password", 1);

                } else {
                    ToastMsg.mToastMsg(mContext, "!Oops something went wrong please try again.", 1);
                }

            }
        }
    }
}
