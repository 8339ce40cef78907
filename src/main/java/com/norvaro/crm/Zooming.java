/*
 * Loads one account's ledger and shows it with totals. onCreate reads the account from the intent
 * and calls callLedger, which replaces any earlier LedgerZoomAsynTask with a fresh one. The task
 * posts account, branch, user and financial-year parameters in the background, parses the reply
 * into jOpening and a list of string maps, then on the UI thread fills the opening balance, the
 * list adapter and the three totals. TotalCR and TotalDB are shared by the task and
 * OpeningBalanceThread and are reset each time results arrive.
 */
package com.norvaro.crm;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.URLString;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Ledger detail of one account, opened from ACLedger, Receivable and Payable with the extras "ID"
 * (AccountId) and "NM" (AccountName), for the branch in DrawerAction.BID. Shows the opening
 * balance (OpeningBalanceThread), the entries (Zoom_Adapter) and the credit, debit and closing
 * totals.
 *
 * storeAcLedgerView reply: {"Opening":{"AcClBl":..,"AcClCrDb":"Cr"|"Db"},
 * "Rows":[{OppAccountName, Cramt, Dbamt, Vch_date, Docno, BVch_no, Voucher, ...}, ...]}.
 */
public class Zooming extends AppCompatActivity {

    ListView listView;
    TextView txtOpBal, txtTotalCR, txtTotalDB, txtClosing;

    /**
     * Filled from the "ID" and "NM" extras; because of the string concatenation a missing extra
     * ends up as the text "null".
     */
    String sAccountId = "", sAccountName = "";

    // Written by OpeningBalanceThread (opening balance) and by the row sums.
    float TotalCR = 0, TotalDB = 0;

    LedgerZoomAsynTask ledgerZoomAsynTask;

    /**
     * Two decimal places with no grouping, e.g. 1234.5 shows as 1234.50.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zooming);

        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.zoomList);
        txtOpBal = (TextView) findViewById(R.id.txtOpBal);
        txtTotalCR = (TextView) findViewById(R.id.txtTotalCR);
        txtTotalDB = (TextView) findViewById(R.id.txtTotalDB);
        txtClosing = (TextView) findViewById(R.id.txtClosing);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sAccountId = "" + extras.getString("ID");
            sAccountName = "" + extras.getString("NM");
        }
        txtTitle.setText(sAccountName);
        txtHeader.setText(DrawerAction.BranchName);

        // A task has to exist before callLedger runs, since callLedger and onDestroy call
        // isCancelled on it.
        ledgerZoomAsynTask = new LedgerZoomAsynTask();
        callLedger();
    }

    public void callLedger() {
        // Cancelling a finished task has no effect; cancelling a running one means its
        // onPostExecute is skipped, so an older request cannot overwrite newer results.
        if (!(ledgerZoomAsynTask.isCancelled())) {
            ledgerZoomAsynTask.cancel(true);
        }
        ledgerZoomAsynTask = new LedgerZoomAsynTask();
        MyAsync.callAsync(ledgerZoomAsynTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onPostExecute from touching the views of a destroyed activity.
        if (!(ledgerZoomAsynTask.isCancelled())) {
            ledgerZoomAsynTask.cancel(true);
        }
    }

    class LedgerZoomAsynTask extends AsyncTask<Void, Void, Void> {

        // OpeningBalanceThread reaches the screen through this field.
        final Zooming zooming = Zooming.this;
        ProgressDialog pd;
        JSONObject jOpening = null;
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(Zooming.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Turned into a String so the "0" and "" checks below can compare it.
            String sBranchID = "" + DrawerAction.BID;

            List<String> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(OB.SetData("AccountId", sAccountId));
            nameValuePairs.add(OB.SetData("BID", sBranchID));
            nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            // TFyrid is sent only when the session has one; Fyrid is always sent.
            if (MySession.isTFyrid(getApplicationContext())) {
                nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            // "0" or empty means all branches, as in Receivable and Payable.
            if (sBranchID.equals("0") || sBranchID.equals("")) {
                nameValuePairs.add(OB.SetData("MergeBranch", "true"));
            }

            Log.e("Para", nameValuePairs.toString());
            String Result_String = GetDataFromUrl.postData(getApplicationContext(), "ED", nameValuePairs.toString(), URLString.strZooming);
            Log.e("Result", "-" + Result_String);
            try {
                JSONObject jResult = new JSONObject(Result_String);
                jOpening = jResult.optJSONObject("Opening");
                JSONArray jArray = jResult.optJSONArray("Rows");
                // A missing or non-array "Rows" gives an empty list; a parse failure part way
                // keeps the rows already read.
                for (int i = 0; jArray != null && i < jArray.length(); i++) {
                    JSONObject jsonData = jArray.getJSONObject(i);
                    HashMap<String, String> oPutData = new HashMap<>();
                    Iterator<String> keys = jsonData.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Every value is stored as its string form, so amounts arrive as text and
                        // are read back with toFloat.
                        oPutData.put(key, jsonData.optString(key));
                    }
                    // Zoom_Adapter calls equals on both amounts.
                    if (oPutData.get("Cramt") == null) oPutData.put("Cramt", "0");
                    if (oPutData.get("Dbamt") == null) oPutData.put("Dbamt", "0");
                    rows.add(oPutData);
                }
            } catch (Exception e1) {
                Log.e("Error", e1.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reset first so each result set starts from zero instead of adding to an earlier
            // load.
            TotalCR = 0;
            TotalDB = 0;
            txtOpBal.setText("");
            // Runs on the UI thread: it sets txtOpBal and adds the opening balance to the totals.
            if (jOpening != null) {
                new OpeningBalanceThread(this, jOpening).run();
            }

            // Row amounts add on after the opening balance; e.g. rows (Cr 100, Db 0) and (Cr 0, Db
            // 250) add 100 to TotalCR and 250 to TotalDB.
            for (int i = 0; i < rows.size(); i++) {
                TotalCR = TotalCR + toFloat(rows.get(i).get("Cramt"));
                TotalDB = TotalDB + toFloat(rows.get(i).get("Dbamt"));
            }

            Zoom_Adapter adapter = new Zoom_Adapter(Zooming.this, rows);
            listView.setAdapter(adapter);

            txtTotalCR.setText("Cr " + decimalFormat.format(TotalCR));
            txtTotalDB.setText("Db " + decimalFormat.format(TotalDB));
            // Debit minus credit: TotalDB 250 and TotalCR 400 give -150, shown as "Closing 150.00
            // Cr"; zero or more is labelled Db.
            float fClosing = TotalDB - TotalCR;
            txtClosing.setText("Closing " + decimalFormat.format(Math.abs(fClosing)) + " " + (fClosing < 0 ? "Cr" : "Db"));
        }
    }

    /**
     * Null or non-numeric text gives 0, so a bad amount drops out of the totals instead of
     * stopping the screen.
     */
    static float toFloat(String s) {
        try {
            return Float.parseFloat(s);
        } catch (Exception ex) {
            return 0;
        }
    }
}
