/*
 * Shows the accounts with amounts receivable for the chosen branch and lets the user open any
 * account's detail screen. callLedger starts RecivableAsynTask, which posts the branch, user and
 * financial-year parameters to the "storeOutStanding" service. It parses the JSON array into
 * ACLedgerArray, into the parallel name and city lists, and into a running TOTAL, then shows them
 * through Ladger_Off_Adapter. LedgerSearchAsynTask filters those same rows in memory by strSearch.
 * The isSearch flag tells the click handler which of the two lists the visible adapter is showing.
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

public class Receivable extends AppCompatActivity {
    ListView ReceivableList;
    /**
     * Rows from the last server load, one map per account keyed by the KEY_ constants; search
     * results are copied out of it by index.
     */
    ArrayList<HashMap<String, String>> ACLedgerArray;
    /**
     * Rows of the last search; only meaningful while isSearch is true.
     */
    ArrayList<HashMap<String, String>> ACLedgerSearchArray;
    RecivableAsynTask recivableAsynTask;
    LedgerSearchAsynTask ledgerSearchAsynTask;
    public static final String KEY_ID = "AccountId";
    public static final String KEY_NAME = "AccountName";
    public static final String KEY_CITY = "city";
    public static final String KEY_MOBILE = "Mobile";
    public static final String KEY_CL = "ClosingBal";
    public static final String KEY_CLCRDB = "AcClCrDb";
    public static final String KEY_OL = "OpeningBal";
    public static final String KEY_OLCRDB = "AcOpCrDb";
    String strSearch = "";
    Ladger_Off_Adapter adapter;
    TextView txtHeader;
    LinearLayout layHeader;
    /**
     * asName and asCity run parallel to ACLedgerArray: index i holds the name or city of row i, or
     * "" when it is missing, empty or the text "null".
     */
    List<String> asName;
    List<String> asCity;
    TextView txtTotal;
    /**
     * Sum of the parsed closing amounts from the last load; it is reset at the start of each
     * background load and decides whether the total bar appears.
     */
    float TOTAL = 0;
    LinearLayout layBottum;
    /**
     * True while the list shows search results, so a click at position n must index
     * ACLedgerSearchArray rather than ACLedgerArray.
     */
    boolean isSearch = false;
    int RequestCodeBranch = 1;
    String sBranchName = "All Branch";
    /**
     * "0" (or "") asks the server to merge all branches; see doInBackground.
     */
    String sBranchID = "0";
    String sCityID = "0";

    DecimalFormat decimalFormatFull = new DecimalFormat("##,##,###.##");
    DecimalFormat decimalFormat = new DecimalFormat("##.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receivable_activity);
        TempData.Activity_Array.add(Receivable.this);
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ReceivableList = (ListView) findViewById(R.id.recivableList);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Receivable");
        txtTotal = (TextView) findViewById(R.id.txtTotalReceivable);
        layBottum = (LinearLayout) findViewById(R.id.layReceivableBot);
        layBottum.setVisibility(View.GONE);
        // Both tasks exist from creation on, so callLedger, callLedgerSearch and onDestroy can
        // call isCancelled on them without a null check.
        recivableAsynTask = new RecivableAsynTask();
        ledgerSearchAsynTask = new LedgerSearchAsynTask();
        ReceivableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The branch chosen on this screen is written back to the shared DrawerAction
                // fields before the detail screen opens.
                DrawerAction.BID = sBranchID;
                DrawerAction.BranchName = sBranchName;
                Intent intent;
                Bundle b;
                // The position refers to whichever list the adapter was last built from, so the
                // same flag that the tasks set chooses the source list.
                if (isSearch) {
                    intent = new Intent(getApplicationContext(), Zooming.class);
                    b = new Bundle();
                    b.putString("ID", ACLedgerSearchArray.get(position).get(KEY_ID));
                    b.putString("NM", ACLedgerSearchArray.get(position).get(KEY_NAME));
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    intent = new Intent(getApplicationContext(), Zooming.class);
                    b = new Bundle();
                    b.putString("ID", ACLedgerArray.get(position).get(KEY_ID));
                    b.putString("NM", ACLedgerArray.get(position).get(KEY_NAME));
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });
        // The branch is read from DrawerAction before callLedger runs, because the background load
        // sends sBranchID.
        sBranchID = DrawerAction.BID;
        sBranchName = DrawerAction.BranchName;
        layHeader = (LinearLayout) findViewById(R.id.layHeader);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        layHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Receivable.this, BranchList.class), RequestCodeBranch);
            }
        });
        txtHeader.setText(sBranchName);
        callLedger();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the branch picker replaces the branch and reloads; a cancelled
        // picker leaves the current list as it is.
        if (requestCode == RequestCodeBranch && resultCode == RESULT_OK) {
            sBranchName = data.getStringExtra(BranchList.Key_BranchName);
            sBranchID = data.getStringExtra(BranchList.Key_BID);
            sCityID = data.getStringExtra(BranchList.Key_CityId);
            txtHeader.setText(sBranchName);
            callLedger();
        }
    }

    public void callLedger() {
        // Any earlier load is cancelled before a new task replaces the field, because an AsyncTask
        // instance can run only once.
        if (!recivableAsynTask.isCancelled()) {
            recivableAsynTask.cancel(true);
        }
        MyAsync.callAsync(recivableAsynTask = new RecivableAsynTask());
    }

    public void callLedgerSearch() {
        if (!ledgerSearchAsynTask.isCancelled()) {
            ledgerSearchAsynTask.cancel(true);
        }
        MyAsync.callAsync(ledgerSearchAsynTask = new LedgerSearchAsynTask());
    }

    private class RecivableAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread: a fresh list is started and search mode is cleared before the
            // background work begins.
            ACLedgerArray = new ArrayList<>();
            isSearch = false;
            pd = new ProgressDialog(Receivable.this);
            pd.setMessage("Please Wait...");
            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute closes it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The name and city lists are rebuilt here along with TOTAL, so they stay in step with
            // the new ACLedgerArray.
            TOTAL = 0;
            asName = new ArrayList<>();
            asCity = new ArrayList<>();
            List<String> lstPara = new ArrayList<>();
            lstPara.add(OB.SetData("IsPayable", "false"));
            lstPara.add(OB.SetData("BID", sBranchID));
            lstPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            if (MySession.isTFyrid(getApplicationContext()))
                lstPara.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            lstPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            // An all-branch selection ("0" or empty) adds MergeBranch=true to the request.
            if (sBranchID.equals("0") || sBranchID.equals("")) {
                lstPara.add(OB.SetData("MergeBranch", "true"));
            }
            Log.e("Para", lstPara.toString());
            String jsonStr = GetDataFromUrl.postData(getApplicationContext(), "ED", lstPara.toString(), "storeOutStanding");
            Log.e("Result", "-" + jsonStr);
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put(KEY_ID, jObj.getString("AccountId"));

                    // Name, city and mobile each fall back to "" when the key is missing; only
                    // AccountId, AcClBl and AcClCrDb are required.
                    try {
                        map.put(KEY_NAME, jObj.getString("AccountName"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        map.put(KEY_NAME, "");
                    }
                    try {
                        map.put(KEY_CITY, jObj.getString("city"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        map.put(KEY_CITY, "");
                    }
                    try {
                        map.put(KEY_MOBILE, jObj.getString("MistryMobile"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        map.put(KEY_MOBILE, "");
                    }

                    String sName = "";
                    String sCity = "";
                    try {
                        sName = sName + jObj.getString("AccountName");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        sCity = sCity + jObj.getString("city");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Exactly one entry is added to each list for every parsed object, which keeps
                    // index i aligned with row i of ACLedgerArray.
                    if (!sName.equals("") && !sName.equals("null"))
                        asName.add(sName);
                    else
                        asName.add("");
                    if (!sCity.equals("") && !sCity.equals("null"))
                        asCity.add(sCity);
                    else
                        asCity.add("");

                    // If AcClBl or AcClCrDb is missing, the outer catch ends parsing after the
                    // name and city were added but before the row was; the search's try/catch
                    // absorbs the index error that follows.
                    String sClosing = jObj.getString("AcClBl");
                    float fClosing = 0;
                    // keep at most two decimal places
                    if (sClosing.contains(".")) {
                        try {
                            // Cuts the text two characters after the last dot, without rounding:
                            // "1234.5678" becomes "1234.56". For "12.5" the end index 5 passes the
                            // length 4, so the exception restores the text "12.5".
                            sClosing = sClosing.substring(0, sClosing.lastIndexOf(".") + 3);
                        } catch (Exception e) {
                            Log.e("Error", e.toString());
                            sClosing = jObj.getString("AcClBl");
                        }
                    }
                    // A value that does not parse leaves fClosing at 0: the row is still listed
                    // but adds nothing to TOTAL.
                    try {
                        fClosing = Float.parseFloat(sClosing);
                    } catch (Exception ex) {
                    }
                    // The Cr/Db marker does not change the sign here; every parsed amount is added
                    // as it stands.
                    TOTAL = TOTAL + fClosing;
                    map.put(KEY_CL, sClosing + " " + jObj.getString("AcClCrDb"));
                    map.put(KEY_CLCRDB, jObj.getString("AcClCrDb"));
                    ACLedgerArray.add(map);
                }

            } catch (JSONException e) {
                // A response that is not a JSON array, or a missing required key, ends parsing;
                // the rows read so far are kept.
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismissal is guarded so that an exception here still lets the list and total be
            // shown.
            try {
                if (pd.isShowing())
                    pd.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            adapter = new Ladger_Off_Adapter(Receivable.this, ACLedgerArray);
            adapter.notifyDataSetChanged();
            ReceivableList.setAdapter(adapter);
            // The total bar is shown here only for a non-zero total, and hidden for a zero one.
            // "##.##" rounds to two places without grouping: 1234.567 shows as "1234.57".
            if (!(TOTAL == 0)) {
                layBottum.setVisibility(View.VISIBLE);
                txtTotal.setText(decimalFormat.format(TOTAL));
            } else {
                layBottum.setVisibility(View.GONE);
            }


        }
    }

    private class LedgerSearchAsynTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread: the total bar is hidden and clicks are switched to the search
            // list.
            layBottum.setVisibility(View.GONE);
            isSearch = true;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... noparams) {
            // Only the name and city lists are lowercased before the test, so strSearch must
            // already be lowercase to match. An empty strSearch matches every row.
            ACLedgerSearchArray = new ArrayList<>();
            for (int i = 0; i < asName.size(); i++) {
                if (asName.get(i).toLowerCase().contains(strSearch)) {
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(KEY_ID, ACLedgerArray.get(i).get(KEY_ID));
                        map.put(KEY_NAME, ACLedgerArray.get(i).get(KEY_NAME));
                        map.put(KEY_CITY, ACLedgerArray.get(i).get(KEY_CITY));
                        map.put(KEY_MOBILE, ACLedgerArray.get(i).get(KEY_MOBILE));
                        map.put(KEY_CL, ACLedgerArray.get(i).get(KEY_CL));
                        map.put(KEY_CLCRDB, ACLedgerArray.get(i).get(KEY_CLCRDB));
                        map.put(KEY_OL, ACLedgerArray.get(i).get(KEY_OL));
                        map.put(KEY_OLCRDB, ACLedgerArray.get(i).get(KEY_OLCRDB));
                        ACLedgerSearchArray.add(map);
                    } catch (Exception ex) {

                    }
                }
            }
            // City matches are added after all the name matches, so a row that matches on both
            // name and city is added a second time.
            for (int i = 0; i < asCity.size(); i++) {
                if (asCity.get(i).toLowerCase().contains(strSearch)) {
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(KEY_ID, ACLedgerArray.get(i).get(KEY_ID));
                        map.put(KEY_NAME, ACLedgerArray.get(i).get(KEY_NAME));
                        map.put(KEY_CITY, ACLedgerArray.get(i).get(KEY_CITY));
                        map.put(KEY_MOBILE, ACLedgerArray.get(i).get(KEY_MOBILE));
                        map.put(KEY_CL, ACLedgerArray.get(i).get(KEY_CL));
                        map.put(KEY_CLCRDB, ACLedgerArray.get(i).get(KEY_CLCRDB));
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
        protected void onPostExecute(Void noresult) {
            // A new adapter is built on the filtered list; the full list stays in ACLedgerArray
            // for the next search.
            adapter = new Ladger_Off_Adapter(Receivable.this, ACLedgerSearchArray);
            adapter.notifyDataSetChanged();
            ReceivableList.setAdapter(adapter);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled when the screen is destroyed, so running work is asked to stop.
        if (!recivableAsynTask.isCancelled()) {
            recivableAsynTask.cancel(true);
        }
        if (!ledgerSearchAsynTask.isCancelled()) {
            ledgerSearchAsynTask.cancel(true);
        }
    }

}
