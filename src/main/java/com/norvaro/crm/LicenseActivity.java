/*
 * Shows the signed-in account's company, customer id, contact details, plan and expiry, all read
 * from the session, and lists the plans that can be bought. Each onStart cancels any earlier fetch
 * and starts a DataAsync task, which sends the app name and customer id to the service and parses
 * the reply into string maps. When the activity was opened with the extra ISSND set to "1", the
 * result skips the list and goes straight to the payment screen for one plan. Otherwise the rows
 * feed Plan_list_Adapter, and payNow hands a chosen row to the payment screen through
 * TempData.mapProduct.
 */
package com.norvaro.crm;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.payumoney.PayUMoney_Home2;
import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.ExpandableHeightListView;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LicenseActivity extends AppCompatActivity {

    TextView txtCompanyName, txtCustomerID, txtMobile, txtEmail, txtPlan, txtExpiryDate;
    ExpandableHeightListView listView;
    LinearLayout layJoin, layContactUs;
    /**
     * Always holds the latest task. onCreate gives it an unstarted instance, so callData and
     * onDestroy can cancel it without a null check.
     */
    DataAsync dataAsync;
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    /**
     * Map keys for the plan rows parsed from the service reply; of these, only Key_VersionCode is
     * read in this class.
     */
    public static String Key_VersionId = "VersionId";
    public static String Key_VersionCode = "VersionCode";
    public static String Key_VersionName = "VersionName";
    public static String Key_SubTitle = "SubTitle";
    public static String Key_SubTitle2 = "SubTitle2";
    public static String Key_Duration = "Duration";
    public static String Key_TotalAmount = "TotalAmount";
    public static String Key_FinalAmount = "FinalAmount";
    public static String Key_DiscountPer = "DiscountPer";

    /**
     * Set from the launch extras in onCreate and read once the plans arrive, to choose between
     * showing the list and paying directly.
     */
    boolean isBuynowStandAlone = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_activity);
        SetStatusBar.set(LicenseActivity.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(LicenseActivity.this);

        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtCompanyName = findViewById(R.id.txtCompanyName);


        listView = findViewById(R.id.listView);
        layJoin = findViewById(R.id.layJoin);
        layContactUs = findViewById(R.id.layContactUs);
        listView.setExpanded(true);


        txtCustomerID = findViewById(R.id.txtCustomerID);
        txtMobile = findViewById(R.id.txtMobile);
        txtEmail = findViewById(R.id.txtEmail);
        txtPlan = findViewById(R.id.txtPlan);
        txtExpiryDate = findViewById(R.id.txtExpiryDate);


        dataAsync = new DataAsync();

        txtCompanyName.setText(MySession.getGetUsertKey(getApplicationContext(), "CompanyName"));

        txtCustomerID.setText(MySession.getGetUsertKey(getApplicationContext(), "CustomerId"));
        txtMobile.setText(MySession.getGetUsertKey(getApplicationContext(), "Mobile"));
        txtEmail.setText(MySession.getGetUsertKey(getApplicationContext(), "Email"));
        txtPlan.setText(MySession.getGetUsertKey(getApplicationContext(), "Version"));
        String sExpiryDate = MySession.getGetUsertKey(getApplicationContext(), "ExpiryDate");
        txtExpiryDate.setText(ConvertDate.yyTOdd2(sExpiryDate));

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String sISSND = "";
                try {
                    // A missing extra makes getString return null, which + "" turns into "null".
                    // Only an explicit "1" turns on the direct purchase path.
                    sISSND = extras.getString("ISSND") + "";

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (sISSND.equals("1")) {
                    isBuynowStandAlone = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        layContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(LicenseActivity.this, ContactUs.class);
            }
        });


    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching here instead of in onCreate reloads the plans each time the activity becomes
        // visible again, such as after coming back from the payment screen.
        callData();
    }

    public void payNow(int position) {
        // The position indexes dataArray, which is the same list object the adapter shows, so list
        // positions and rows stay in step.
        TempData.mapProduct = dataArray.get(position);

        MyIntent.Goto(LicenseActivity.this, PayUMoney_Home2.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task still running then gets onCancelled instead of onPostExecute, so it never touches
        // this destroyed activity's views.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
    }

    public void callData() {
        // An AsyncTask can run only once, so a fresh one is made each time. Cancelling the
        // previous one first means only the newest fetch reaches onPostExecute.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new LicenseActivity.DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";
        // The task fills its own list, which onPostExecute shows. If the fetch fails, it stays
        // empty and the adapter shows no plans; a cancelled task's rows are never shown.
        ArrayList<HashMap<String, String>> plans = new ArrayList<>();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The user cannot dismiss the dialog, so the screen stays blocked until onPostExecute
            // or onCancelled closes it.
            pd = new ProgressDialog(LicenseActivity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                List nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("AppName", "CRM"));
                nameValuePairs.add(OB.SetData("CustomerId", MySession.getGetUsertKey(getApplicationContext(), "CustomerId")));
                // The parameters are sent as the list's toString text. Whatever comes back is
                // logged and then parsed into rows.
                Result = GetDataFromSVC.GetDataURL(getApplicationContext(), "ED", nameValuePairs.toString(), "storeA_GetVersionNew", "https://www.ecount.in");
                Log.e("PriceList Result", "-" + Result);
                ArrayList<HashMap<String, String>> mArray = GetJsonData.getData(Result, "ECOUNT");

                for (int i = 0; i < mArray.size(); i++) {
                    plans.add(mArray.get(i));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task gets no onPostExecute, so its dialog is dismissed here.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The dismiss is wrapped so that a failure there does not stop the rows below from
                // being used.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Replacing the list instead of appending means each reload shows only the latest
            // reply, and payNow reads from this same list.
            dataArray = plans;

            if (isBuynowStandAlone) {
                // go straight to payment for the plan with version code 111
                for (int i = 0; i < dataArray.size(); i++) {


                    // The loop stops at the first match. If no row matches, nothing happens: no
                    // list adapter is set and the activity stays open.
                    if (dataArray.get(i).get(Key_VersionCode).equals("111")) {
                        TempData.mapProduct = dataArray.get(i);
                        MyIntent.Goto(LicenseActivity.this, PayUMoney_Home2.class);
                        // finish followed by overridePendingTransition(0, 0) closes this screen
                        // without an exit animation. The toast uses the application context, so it
                        // still shows after this activity has finished.
                        finish();
                        overridePendingTransition(0, 0);
                        ToastMsg.mToastMsg(getApplicationContext(), "Please pay to active your company.", 2);
                        break;
                    }
                }

            } else {
                // The adapter receives the very list object held in dataArray.
                Plan_list_Adapter adapter = new Plan_list_Adapter(LicenseActivity.this, dataArray);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }

        }
    }

}
