/*
 * Shows a list of payable accounts fetched for one branch, with their summed closing balance, and
 * opens a detail screen when an entry is tapped. onCreate takes the branch from DrawerAction and
 * starts PayableAsynTask through callLedger; that task posts the request, parses the JSON reply
 * into ACLedgerArray plus the index-matched asName and asCity lists, and binds a
 * Ladger_Off_Adapter. LedgerSearchAsynTask filters those lists by strSearch into
 * ACLedgerSearchArray. The isSearch flag records which array the list currently shows, so clicks
 * read the right one. Choosing a branch in BranchList reloads the whole list.
 */
package com.norvaro.crm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payable extends AppCompatActivity {

    LinearLayout layBottum, layHeader;
    ListView PayableList;
    /**
     * ACLedgerArray holds every fetched row, and ACLedgerSearchArray holds the current search
     * hits; both use the KEY_* constants as map keys.
     */
    ArrayList<HashMap<String, String>> ACLedgerArray, ACLedgerSearchArray;
    Ladger_Off_Adapter adapter;
    String strSearch = "";
    /**
     * Sum of parsed closing balances, reset at the start of each fetch and filled in on the
     * background thread.
     */
    float TOTAL = 0f;
    boolean isSearch = false;
    TextView txtTotal, txtHeader;
    /**
     * Per-row names and cities, with "null" replaced by "", read by the search task by index
     * against ACLedgerArray.
     */
    List<String> asName, asCity;
    DecimalFormat decimalFormatFull = new DecimalFormat("##,##,###.##");
    DecimalFormat decimalFormat = new DecimalFormat("##.##");
    PayableAsynTask payableAsynTask;
    LedgerSearchAsynTask ledgerSearchAsynTask;
    public static final String KEY_ID = "AccountId";
    public static final String KEY_NAME = "AccountName";
    public static final String KEY_MOBILE = "Mobile";
    public static final String KEY_CITY = "city";
    public static final String KEY_CLCRDB = "AcClCrDb";
    public static final String KEY_CL = "ClosingBal";
    public static final String KEY_OL = "OpeningBal";
    public static final String KEY_OLCRDB = "AcOpCrDb";
    int RequestCodeBranch = 1;
    /**
     * The default ID "0" means all branches; the fetch adds MergeBranch for it.
     */
    String sBranchName = "All Branch", sBranchID = "0", sCityID = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payable_activity);
        TempData.Activity_Array.add(Payable.this);

        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PayableList = (ListView) findViewById(R.id.payableList);
        txtTitle.setText("Payable");

        txtTotal = (TextView) findViewById(R.id.txtTotalPayable);
        layBottum = (LinearLayout) findViewById(R.id.layPayabaleBot);
        layBottum.setVisibility(View.GONE);
        // Both tasks are created up front so that callLedger, callLedgerSearch and onDestroy can
        // call isCancelled on them before any run has started.
        payableAsynTask = new PayableAsynTask();
        ledgerSearchAsynTask = new LedgerSearchAsynTask();

        PayableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The current branch is written back to DrawerAction before Zooming opens.
                DrawerAction.BID=sBranchID;
                DrawerAction.BranchName=sBranchName;
                // List positions index whichever array the adapter was last built from, so
                // isSearch picks the array whose row was tapped.
                if (isSearch) {
                    Intent intent = new Intent(getApplicationContext(), Zooming.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", ACLedgerSearchArray.get(position).get(KEY_ID));
                    bundle.putString("NM", ACLedgerSearchArray.get(position).get(KEY_NAME));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), Zooming.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", ACLedgerArray.get(position).get(KEY_ID));
                    bundle.putString("NM", ACLedgerArray.get(position).get(KEY_NAME));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // The starting branch comes from the DrawerAction statics rather than from the intent.
        sBranchID = DrawerAction.BID;
        sBranchName = DrawerAction.BranchName;
        layHeader = (LinearLayout) findViewById(R.id.layHeader);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        layHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Payable.this, BranchList.class);
                startActivityForResult(in, RequestCodeBranch);
            }
        });

        txtHeader.setText(sBranchName);
        callLedger();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from BranchList changes the branch; a cancelled pick leaves the
        // current list unchanged.
        if (requestCode == RequestCodeBranch && resultCode == RESULT_OK) {
            sBranchName = data.getStringExtra(BranchList.Key_BranchName);
            sBranchID = data.getStringExtra(BranchList.Key_BID);
            sCityID = data.getStringExtra(BranchList.Key_CityId);
            txtHeader.setText(sBranchName);
            callLedger();
        }
    }

    /**
     * An AsyncTask instance can run only once, so each reload cancels the previous task (with
     * interrupt) and starts a fresh one.
     */
    public void callLedger(){
        if (!payableAsynTask.isCancelled()) {
            payableAsynTask.cancel(true);
        }
        payableAsynTask = new PayableAsynTask();
        MyAsync.callAsync(payableAsynTask);
    }
    public void callLedgerSearch(){
        if (!ledgerSearchAsynTask.isCancelled()) {
            ledgerSearchAsynTask.cancel(true);
        }
        ledgerSearchAsynTask = new LedgerSearchAsynTask();
        MyAsync.callAsync(ledgerSearchAsynTask);
    }

    private class PayableAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Done on the UI thread before the background fill, so the list starts empty and
            // clicks read this array again.
            ACLedgerArray = new ArrayList<HashMap<String, String>>();
            isSearch = false;
            pd = new ProgressDialog(Payable.this);
            pd.setMessage("Please Wait...");
            // The dialog cannot be dismissed by the user; only onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            TOTAL = 0f;
            asName = new ArrayList<String>();
            asCity = new ArrayList<String>();

            List<Object> nameValuePair = new ArrayList<Object>();
            nameValuePair.add(OB.SetData("IsPayable", "true"));
            nameValuePair.add(OB.SetData("BID", sBranchID));
            nameValuePair.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            // TFyrid is sent only when the session reports one; Fyrid is always sent.
            if (MySession.isTFyrid(getApplicationContext())) {
                nameValuePair.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            nameValuePair.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            // Both "0" and an empty branch ID request merged data across branches.
            if (sBranchID.equals("0") || sBranchID.equals("")) {
                nameValuePair.add(OB.SetData("MergeBranch", "true"));
            }
            Log.e("Para", nameValuePair.toString());
            String jsonStr = GetDataFromUrl.postData(getApplicationContext(), "ED", nameValuePair.toString(), "storeOutStanding");
            Log.i("Result", " " + jsonStr);
            JSONArray jArray;
            try {
                // A parse failure anywhere, including a missing AccountId, AcClBl or AcClCrDb in a
                // row, jumps to the outer catch. Rows added before it are kept, and the rest are
                // dropped.
                jArray = new JSONArray(jsonStr);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json = jArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    // adding each child node to HashMap key => value
                    map.put(KEY_ID, json.getString(KEY_ID));

                    // Name, city and mobile fall back to "" when absent; the mobile value is read
                    // from the MistryMobile field.
                    try {
                        map.put(KEY_NAME, json.getString(KEY_NAME));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        map.put(KEY_NAME, "");
                    }
                    try {
                        map.put(KEY_CITY, json.getString(KEY_CITY));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        map.put(KEY_CITY, "");
                    }
                    try {
                        map.put(KEY_MOBILE, json.getString("MistryMobile"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        map.put(KEY_MOBILE, "");
                    }
                    String sName = "", sCity = "", sClosing = "";
                    try {
                        sName = json.getString(KEY_NAME);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sName = "";
                    }
                    try {
                        sCity = json.getString(KEY_CITY);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sCity = "";
                    }
                    // org.json's getString returns the text "null" for JSON null, so both "" and
                    // "null" are stored as "" for searching.
                    if (sName.equals("") || sName.equals("null")) {
                        asName.add("");
                    } else {
                        asName.add(sName);
                    }

                    if (sCity.equals("") || sCity.equals("null")) {
                        asCity.add("");
                    } else {
                        asCity.add(sCity);
                    }

                    sClosing = json.getString("AcClBl");
                    // Cuts the balance to two decimals without rounding: "1234.5678" becomes
                    // "1234.56". With only one decimal, as in "12.5", substring throws, and the
                    // catch restores the raw text.
                    if (sClosing.contains(".")) {
                        try {
                            sClosing = sClosing.substring(0, sClosing.lastIndexOf(".") + 3);
                        } catch (Exception e) {
                            Log.e("Error", "" + e.toString());
                            sClosing = json.getString("AcClBl");
                        }
                    }
                    float closing = 0;
                    // An unparsable balance counts as 0 toward TOTAL, but the row is still listed
                    // with its text.
                    try {
                        closing = Float.parseFloat(sClosing);
                    } catch (Exception e) {
                    }
                    TOTAL = TOTAL + closing;
                    // The shown closing value is the trimmed amount, a space, then the AcClCrDb
                    // text.
                    map.put(KEY_CL, sClosing + " " + json.getString(KEY_CLCRDB));
                    map.put(KEY_CLCRDB, json.getString(KEY_CLCRDB));
                    ACLedgerArray.add(map);
                }

            } catch (JSONException ex) {
                Log.e("Error", ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dismiss is guarded, so a failure there still lets the list and total be shown.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            adapter = new Ladger_Off_Adapter(Payable.this, ACLedgerArray);
            adapter.notifyDataSetChanged();
            PayableList.setAdapter(adapter);
            // The bar is shown only for a nonzero total, and hidden again for a zero one. "##.##"
            // rounds to two places, e.g. 1234.567 -> "1234.57".
            if (TOTAL != 0) {
                layBottum.setVisibility(View.VISIBLE);
                txtTotal.setText("" + decimalFormat.format(TOTAL));
            } else {
                layBottum.setVisibility(View.GONE);
            }
        }
    }// Asynatask End

    private class LedgerSearchAsynTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The bar is hidden while searching, since TOTAL covers the full list and not the
            // filtered rows.
            layBottum.setVisibility(View.GONE);
            // Set before the results arrive, so item clicks switch to ACLedgerSearchArray from
            // this point on.
            isSearch = true;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ACLedgerSearchArray = new ArrayList<HashMap<String, String>>();
            // Each name is lowercased and tested with contains, so strSearch only matches when it
            // is lowercase. An empty strSearch matches every row.
            for (int i = 0; i < asName.size(); i++) {
                String sName = asName.get(i).toLowerCase();
                if (sName.contains(strSearch)) {
                    // Fields are copied by index from ACLedgerArray. Any lookup failure for that
                    // index is swallowed, and the row is skipped.
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // adding each child node to HashMap key => value
                        map.put(KEY_ID, ACLedgerArray.get(i).get(KEY_ID));
                        map.put(KEY_NAME, ACLedgerArray.get(i).get(KEY_NAME));
                        map.put(KEY_CITY, ACLedgerArray.get(i).get(KEY_CITY));
                        map.put(KEY_MOBILE, ACLedgerArray.get(i).get(KEY_MOBILE));
                        // current
                        map.put(KEY_CL, ACLedgerArray.get(i).get(KEY_CL));
                        map.put(KEY_CLCRDB, ACLedgerArray.get(i).get(KEY_CLCRDB));
                        // opening
                        map.put(KEY_OL, ACLedgerArray.get(i).get(KEY_OL));
                        map.put(KEY_OLCRDB, ACLedgerArray.get(i).get(KEY_OLCRDB));
                        ACLedgerSearchArray.add(map);
                    } catch (Exception ex) {
                    }
                }
            }

            // City hits are appended after all name hits, in list order.
            for (int i = 0; i < asCity.size(); i++) {
                String sCity = asCity.get(i).toLowerCase();
                if (sCity.contains(strSearch)) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // adding each child node to HashMap key => value
                        map.put(KEY_ID, ACLedgerArray.get(i).get(KEY_ID));
                        map.put(KEY_NAME, ACLedgerArray.get(i).get(KEY_NAME));
                        map.put(KEY_CITY, ACLedgerArray.get(i).get(KEY_CITY));
                        map.put(KEY_MOBILE, ACLedgerArray.get(i).get(KEY_MOBILE));
                        // current
                        map.put(KEY_CL, ACLedgerArray.get(i).get(KEY_CL));
                        map.put(KEY_CLCRDB, ACLedgerArray.get(i).get(KEY_CLCRDB));
                        // opening
                        map.put(KEY_OL, ACLedgerArray.get(i).get(KEY_OL));
                        map.put(KEY_OLCRDB, ACLedgerArray.get(i).get(KEY_OLCRDB));
                        ACLedgerSearchArray.add(map);
                    } catch (Exception ex) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The filtered rows replace the list's adapter; a new fetch through callLedger
            // restores the full list.
            adapter = new Ladger_Off_Adapter(Payable.this, ACLedgerSearchArray);
            adapter.notifyDataSetChanged();
            PayableList.setAdapter(adapter);
        }
    }// Asynatask End

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running fetch or search so that it does not touch the views of the destroyed
        // activity.
        if (!payableAsynTask.isCancelled()) {
            payableAsynTask.cancel(true);
        }

        if (!ledgerSearchAsynTask.isCancelled()) {
            ledgerSearchAsynTask.cancel(true);
        }
    }
}
