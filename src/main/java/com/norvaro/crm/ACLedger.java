/*
 * Loads account balances for one branch from a server and shows them in a searchable list. A fetch
 * task posts the session and branch parameters and parses the JSON reply into tempArray, which
 * holds every row. When the fetch ends it starts a search task, which copies the matching rows
 * into a new list, stores it in dataArray and builds a fresh adapter from it. Picking a branch in
 * BranchList or typing in the search box re-runs these steps, and tapping a row opens Zooming for
 * that account.
 */
package com.norvaro.crm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class ACLedger extends AppCompatActivity {

    /**
     * strMainID picks both the screen title ("0", "1" or "4") and the MainId parameter sent to the
     * server; strReport is sent as Report only when it is not empty.
     */
    public static String strMainID = "0", strReport = "1";
    ListView LedgerList;

    /**
     * dataArray holds only the rows the list shows and is what click positions index into;
     * tempArray holds all rows from the last fetch.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> tempArray = new ArrayList<>();

    public static final String KEY_ID = "AccountId";
    public static final String KEY_NAME = "AccountName";
    public static final String KEY_MOBILE = "Mobile";
    public static final String KEY_CITY = "city";
    public static final String KEY_OL = "OpeningBal";
    public static final String KEY_OLCRDB = "AcOpCrDb";
    public static final String KEY_CL = "ClosingBal";
    public static final String KEY_CLCRDB = "AcClCrDb";

    Ladger_Off_Adapter adapter;

    LedgerAsynTask ledgerAsynTask;
    LedgerSearchAsynTask ledgerSearchAsynTask;

    EditText edSearch;
    LinearLayout laySearch;
    String strSearch = "";
    boolean isSearch = false;

    int RequestCodeBranch = 1;
    /**
     * These defaults are replaced in onCreate by the branch stored in DrawerAction, and later by
     * any branch chosen in BranchList.
     */
    String sBranchName = "All Branch", sBranchID = "0", sCityID = "0";

    LinearLayout layHeader;
    TextView txtHeader;

    DecimalFormat decimalFormatFull = new DecimalFormat("##,##,###.##"), decimalFormat = new DecimalFormat("##.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acledger);

        // Adds this activity to a shared static list kept by TempData.
        TempData.Activity_Array.add(ACLedger.this);
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft), imgRight = (ImageView) findViewById(R.id.imgRight);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgRight.setImageResource(R.drawable.search_icon_white);
        // The right icon toggles the search bar; opening it also moves focus to the search box.
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSearch) {
                    laySearch.setVisibility(View.GONE);
                    isSearch = false;
                } else {
                    laySearch.setVisibility(View.VISIBLE);
                    isSearch = true;
                    edSearch.requestFocus();
                }
            }
        });


        LedgerList = (ListView) findViewById(R.id.ledgerList);

        laySearch = (LinearLayout) findViewById(R.id.laySearch);
        laySearch.setVisibility(View.GONE);
        edSearch = (EditText) findViewById(R.id.edSearch);
        // Both tasks are created here but not run, so the isCancelled checks in callLedger,
        // afterTextChanged and onDestroy always have an object to test.
        ledgerAsynTask = new LedgerAsynTask();
        ledgerSearchAsynTask = new LedgerSearchAsynTask();

        if (strMainID.equals("0")) {
            txtTitle.setText("Account Ledger");
        } else if (strMainID.equals("1")) {
            txtTitle.setText("BankBook");
        } else if (strMainID.equals("4")) {
            txtTitle.setText("CashBook");
        }

        LedgerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The shared branch fields are set to the branch this list shows before Zooming is
                // opened.
                DrawerAction.BID = sBranchID;
                DrawerAction.BranchName = sBranchName;

                Intent i = new Intent(getApplicationContext(), Zooming.class);
                Bundle b = new Bundle();
                // Positions line up with dataArray because the adapter is always built from that
                // exact list.
                b.putString("ID", dataArray.get(position).get(KEY_ID));
                b.putString("NM", dataArray.get(position).get(KEY_NAME));
                i.putExtras(b);
                startActivity(i);

            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stops the previous filter pass and starts a new one. A cancelled
                // AsyncTask skips onPostExecute, so only the newest pass replaces the list.
                strSearch = s.toString().toLowerCase();

                if (!(ledgerSearchAsynTask.isCancelled())) {
                    ledgerSearchAsynTask.cancel(true);
                }
                ledgerSearchAsynTask = new LedgerSearchAsynTask();
                ledgerSearchAsynTask.execute();
            }
        });

        // The branch is read from the shared fields before the header text is set and before the
        // first fetch uses sBranchID.
        sBranchID = DrawerAction.BID;
        sBranchName = DrawerAction.BranchName;

        layHeader = (LinearLayout) findViewById(R.id.layHeader);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        layHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ACLedger.this, BranchList.class), RequestCodeBranch);
            }
        });
        txtHeader.setText(sBranchName);

        callLedger();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from BranchList with RESULT_OK changes the branch and reloads; with any
        // other result code the current list stays.
        if (requestCode == RequestCodeBranch) {
            if (resultCode == RESULT_OK) {

                sBranchName = data.getStringExtra(BranchList.Key_BranchName);
                sBranchID = data.getStringExtra(BranchList.Key_BID);
                sCityID = data.getStringExtra(BranchList.Key_CityId);

                txtHeader.setText(sBranchName);

                callLedger();
            }
        }
    }

    /**
     * An AsyncTask instance can run only once, so a new task is built for each reload after the
     * old one is cancelled.
     */
    public void callLedger() {

        if (!(ledgerAsynTask.isCancelled())) {
            ledgerAsynTask.cancel(true);
        }
        ledgerAsynTask = new LedgerAsynTask();
        MyAsync.callAsync(ledgerAsynTask);
    }

    public void callLedgerSearch() {

        if (!(ledgerSearchAsynTask.isCancelled())) {
            ledgerSearchAsynTask.cancel(true);
        }
        ledgerSearchAsynTask = new LedgerSearchAsynTask();
        MyAsync.callAsync(ledgerSearchAsynTask);
    }


    /**
     * Cancelling both tasks keeps their onPostExecute from touching the dialog or list after the
     * activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!(ledgerAsynTask.isCancelled())) {
            ledgerAsynTask.cancel(true);
        }

        if (!(ledgerSearchAsynTask.isCancelled())) {
            ledgerSearchAsynTask.cancel(true);
        }
    }

    private class LedgerAsynTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Fresh lists are made for each fetch, so rows from the previous branch are not mixed
            // in.
            dataArray = new ArrayList<HashMap<String, String>>();
            tempArray = new ArrayList<HashMap<String, String>>();
            // The dialog cannot be dismissed by the user and stays up until onPostExecute closes
            // it.
            pd = new ProgressDialog(ACLedger.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            Log.i("Call", "AcLedger");

            // The request always carries MainId, BID, UID and Fyrid. It adds Report only when
            // strReport is not empty and TFyrid only when the session reports one.
            List nameValuePairs = new ArrayList<>();

            nameValuePairs.add(OB.SetData("MainId", strMainID));
            if (!strReport.equals("")) {
                nameValuePairs.add(OB.SetData("Report", strReport));
            }
            nameValuePairs.add(OB.SetData("BID", sBranchID));
            nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            if (MySession.isTFyrid(getApplicationContext())) {
                nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

            Log.e("Para", nameValuePairs.toString());
            String Result_String = GetDataFromUrl.postData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeGetAccounts");
            Log.e("Result", "-" + Result_String);
            try {
                // If the reply is not a JSON array, parsing stops here and tempArray stays empty.
                // onPostExecute still runs, so the list is then shown empty.
                JSONArray jArray = new JSONArray(Result_String);
                for (int i = 0; i < jArray.length(); i++) {
                    // A row that lacks its id, name or balance is skipped alone; the rows after it
                    // are still read.
                    try {
                        JSONObject jsonData = jArray.getJSONObject(i);

                        HashMap<String, String> oPutData = new HashMap<String, String>();

                        oPutData.put(KEY_ID, jsonData.getString(KEY_ID));
                        oPutData.put(KEY_NAME, jsonData.getString(KEY_NAME));
                        // optString gives an empty string when the city is missing, so a missing
                        // city does not drop the row.
                        oPutData.put(KEY_CITY, jsonData.optString(KEY_CITY));
                        // The mobile number comes from the "MistryMobile" field. If that field is
                        // absent, an empty string is stored.
                        try {
                            oPutData.put(KEY_MOBILE, jsonData.getString("MistryMobile"));
                        } catch (JSONException je) {
                            je.printStackTrace();
                            oPutData.put(KEY_MOBILE, "");
                        }

                        // cut the closing balance to at most two decimals
                        String closingStr = jsonData.getString("AcClBl");
                        if (closingStr.contains(".")) {
                            try {
                                // This keeps up to two characters after the last dot. For
                                // "1234.5678", the dot is at index 4, so substring(0, 7) gives
                                // "1234.56". For "12.5", the end index 5 is past the length of 4,
                                // so an exception is thrown and the raw "12.5" is put back.
                                closingStr = closingStr.substring(0, closingStr.lastIndexOf(".") + 3);
                            } catch (Exception e) {
                                Log.e("Error", e.toString());
                                closingStr = jsonData.getString("AcClBl");
                            }
                        }

                        // The shown closing value is the shortened amount, a space, and the
                        // AcClCrDb value. The AcClCrDb value is also stored on its own under
                        // KEY_CLCRDB.
                        oPutData.put(KEY_CL, closingStr + " " + jsonData.getString(KEY_CLCRDB));
                        oPutData.put(KEY_CLCRDB, jsonData.getString(KEY_CLCRDB));

                        tempArray.add(oPutData);
                    } catch (JSONException e) {
                        Log.e("Error", e.toString());
                    }
                }

            } catch (JSONException e1) {
                Log.e("Error", e1.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // Dismissing the dialog is guarded because the window may already be gone when the
            // fetch ends.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the search term makes the first filter pass after a fetch show every row.
            strSearch = "";

            if (!(ledgerSearchAsynTask.isCancelled())) {
                ledgerSearchAsynTask.cancel(true);
            }
            ledgerSearchAsynTask = new LedgerSearchAsynTask();
            ledgerSearchAsynTask.execute();
        }
    }

    private class LedgerSearchAsynTask extends AsyncTask<Void, Void, Void> {
        // Each pass fills a list of its own; dataArray keeps the shown rows until this pass shows
        // its list, and a cancelled pass never reaches onPostExecute, so its rows are dropped.
        ArrayList<HashMap<String, String>> passArray = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            for (int i = 0; i < tempArray.size(); i++) {
                HashMap<String, String> rowMap = tempArray.get(i);
                // The term is matched against the lower-cased string form of the whole map, which
                // holds both keys and values. An empty term matches every row. For example, "ram"
                // matches a row whose AccountName is "Ramesh".
                if (rowMap.toString().toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                    passArray.add(rowMap);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {

            // A new adapter is built on each pass rather than updating the old one in place.
            dataArray = passArray;
            adapter = new Ladger_Off_Adapter(ACLedger.this, dataArray);
            adapter.notifyDataSetChanged();
            LedgerList.setAdapter(adapter);

        }
    }
}
