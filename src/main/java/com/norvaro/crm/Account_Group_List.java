/*
 * Shows a searchable list of account groups and returns the picked one to the calling screen. On
 * start a background task posts a query built from session values and keeps the raw JSON reply in
 * Result, also storing it with MySession when it holds group rows. When that task ends it starts a
 * search task. Each search task reads the search box, filters the rows of Result by group name and
 * party, and swaps in a new list and adapter. Tapping a row sends all its fields back as result
 * extras and closes the screen.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account_Group_List extends AppCompatActivity {


    EditText edSearch;
    ListView listView;


    /**
     * Current load and search tasks. Each is replaced by a new instance before a run, because an
     * AsyncTask instance can execute only once. The old one is cancelled first, so its
     * onPostExecute is skipped.
     */
    DataAsync dataAsync;
    SearchAsync searchAsync;


    /**
     * Raw reply of the last load, written by the load task and parsed by every search task. It is
     * empty until the first load ends, and parsing it then fails and leaves the list empty.
     */
    String Result = "";
    /**
     * Rows behind the current adapter. Item clicks index into it by position, so it must be the
     * same list the adapter was built from.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_group_list);
        SetStatusBar.set(Account_Group_List.this, R.color.colorPrimaryDark);
        // Adds this screen to the activity list held by TempData.
        TempData.Activity_Array.add(Account_Group_List.this);


        final ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        final TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        txtTitle.setText("Account Group");


        edSearch = (EditText) findViewById(R.id.edSearch);

        listView = (ListView) findViewById(R.id.listView);


        // -----------------Call Async


        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();


        // Starts the load. Both tasks were created just above, so this call, callSearch and
        // onDestroy can test isCancelled without a null check.
        callDataAsync();


        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // Every edit re-filters the reply that is already loaded and sends no new request;
                // callSearch cancels any older search still running.
                callSearch();

            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Builds the reply for the caller. All twenty fields of the tapped row go back
                // under the same Key_ names, read from dataArray at the clicked position.
                Intent returnIntent = new Intent();


                returnIntent.putExtra(Key_AccGroupName, dataArray.get(position).get(Key_AccGroupName));
                returnIntent.putExtra(Key_AccGroupId, dataArray.get(position).get(Key_AccGroupId));
                returnIntent.putExtra(Key_MainId, dataArray.get(position).get(Key_MainId));
                returnIntent.putExtra(Key_Trade, dataArray.get(position).get(Key_Trade));
                returnIntent.putExtra(Key_P_L, dataArray.get(position).get(Key_P_L));
                returnIntent.putExtra(Key_Trail, dataArray.get(position).get(Key_Trail));
                returnIntent.putExtra(Key_BalSheet, dataArray.get(position).get(Key_BalSheet));
                returnIntent.putExtra(Key_Pamt, dataArray.get(position).get(Key_Pamt));
                returnIntent.putExtra(Key_Rcpt, dataArray.get(position).get(Key_Rcpt));
                returnIntent.putExtra(Key_Ctra, dataArray.get(position).get(Key_Ctra));
                returnIntent.putExtra(Key_Sale, dataArray.get(position).get(Key_Sale));
                returnIntent.putExtra(Key_Salevch, dataArray.get(position).get(Key_Salevch));
                returnIntent.putExtra(Key_Prch, dataArray.get(position).get(Key_Prch));
                returnIntent.putExtra(Key_Prchvch, dataArray.get(position).get(Key_Prchvch));
                returnIntent.putExtra(Key_Cash, dataArray.get(position).get(Key_Cash));
                returnIntent.putExtra(Key_Bank, dataArray.get(position).get(Key_Bank));
                returnIntent.putExtra(Key_Salprc, dataArray.get(position).get(Key_Salprc));
                returnIntent.putExtra(Key_Tax, dataArray.get(position).get(Key_Tax));
                returnIntent.putExtra(Key_Party, dataArray.get(position).get(Key_Party));
                returnIntent.putExtra(Key_Stk, dataArray.get(position).get(Key_Stk));


                // RESULT_OK together with the extras lets the calling screen read the chosen
                // group.
                setResult(RESULT_OK, returnIntent);

                finish();


            }
        });


    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels each task that is not already cancelled, so a load or search still running does
        // not run its UI step on a destroyed screen. cancel(true) also interrupts the worker
        // thread.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }

    }


    /**
     * Restarts the load. A running load is cancelled, so its onPostExecute, and with it the search
     * it would start, never runs. A fresh task is then handed to MyAsync.callAsync.
     */
    public void callDataAsync() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }


    /**
     * Same restart pattern for filtering, so with fast typing only the last search started updates
     * the list. A cancelled search still runs its loop but skips onPostExecute.
     */
    public void callSearch() {

        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }

        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }


    /**
     * Each key names both a field of the JSON rows in the reply and the matching extra in the
     * result intent, so a row's values pass through under one name.
     */
    public static final String Key_AccGroupName = "AccGroupName";
    public static final String Key_AccGroupId = "AccGroupId";
    public static final String Key_MainId = "MainId";
    public static final String Key_Trade = "Trade";
    public static final String Key_P_L = "P_L";
    public static final String Key_Trail = "Trail";
    public static final String Key_BalSheet = "BalSheet";
    public static final String Key_Pamt = "Pamt";
    public static final String Key_Rcpt = "Rcpt";
    public static final String Key_Ctra = "Ctra";
    public static final String Key_Sale = "Sale";
    public static final String Key_Salevch = "Salevch";
    public static final String Key_Prch = "Prch";
    public static final String Key_Prchvch = "Prchvch";
    public static final String Key_Cash = "Cash";
    public static final String Key_Bank = "Bank";
    public static final String Key_Salprc = "Salprc";
    public static final String Key_Tax = "Tax";
    public static final String Key_Party = "Party";
    public static final String Key_Stk = "Stk";


    /**
     * Loads the account groups behind a progress dialog that cannot be dismissed, so the screen
     * cannot be used until the reply arrives.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            pd = new ProgressDialog(Account_Group_List.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();


        }

        @Override
        protected Void doInBackground(Void... arg0) {


            // Request parameters taken from the session. TFyrid is sent only when the session
            // flags one. BID, UID, Fyrid, an empty Type and the query name accgroup are sent on
            // every load.
            List data1 = new ArrayList<>();

            data1.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            data1.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

            if (MySession.isTFyrid(getApplicationContext())) {
                data1.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            data1.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            data1.add(OB.SetData("Type", ""));
            data1.add(OB.SetData("QueryName", "accgroup"));


            // The reply replaces Result whatever it holds. Only a reply containing AccGroupId is
            // also passed to MySession.setGroupAccount.
            Result = GetDataFromUrl.postData(getApplicationContext(), "ED", data1.toString(), "sqlspA_MyQuery");
            Log.e("agent Result", "-" + Result);


            if (Result.contains("AccGroupId")) {

                MySession.setGroupAccount(getApplicationContext(), Result);

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void args) {


            // Dismiss the progress dialog

            try {
                // Dismissal sits in a try/catch so that an error there is only printed and does
                // not stop the list from being filled.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Fills the list from the new Result, using whatever text is in the search box.
            callSearch();


        }
    }


    /**
     * Filters the loaded reply on a worker thread and shows the rows that match.
     */
    private class SearchAsync extends AsyncTask<Void, Void, Void> {


        String strSearch = "";
        // Each search fills a list of its own; the shown list is replaced only when it ends.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The search text is read here on the UI thread, because doInBackground runs on a
            // worker thread and must not touch the view.
            strSearch = edSearch.getText().toString();


        }

        @Override
        protected Void doInBackground(Void... arg0) {


            try {


                // Result is parsed afresh on each search. A reply that is not a JSON array, an
                // empty Result included, throws here and leaves rows empty.
                JSONArray jsonArray = new JSONArray(Result);


                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);


                    // A row matches when its group name and party, joined by a space and
                    // lowercased, contain the lowercased search text, or when the text is empty.
                    // Example: name Sundry Debtors, party Y and search DEBT give sundry debtors y,
                    // which contains debt, so the row is kept. A search for debtors y also matches
                    // across the join.
                    if ((jsonObject.getString(Key_AccGroupName) + " " + jsonObject.getString(Key_Party)).toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                        HashMap<String, String> data = new HashMap<>();


                        // getString throws JSONException when a row lacks any of these keys, which
                        // ends the loop. Rows added before that row are still shown.
                        data.put(Key_AccGroupName, jsonObject.getString(Key_AccGroupName));
                        data.put(Key_AccGroupId, jsonObject.getString(Key_AccGroupId));
                        data.put(Key_MainId, jsonObject.getString(Key_MainId));
                        data.put(Key_Trade, jsonObject.getString(Key_Trade));
                        data.put(Key_P_L, jsonObject.getString(Key_P_L));
                        data.put(Key_Trail, jsonObject.getString(Key_Trail));
                        data.put(Key_BalSheet, jsonObject.getString(Key_BalSheet));
                        data.put(Key_Pamt, jsonObject.getString(Key_Pamt));
                        data.put(Key_Rcpt, jsonObject.getString(Key_Rcpt));
                        data.put(Key_Ctra, jsonObject.getString(Key_Ctra));
                        data.put(Key_Sale, jsonObject.getString(Key_Sale));
                        data.put(Key_Salevch, jsonObject.getString(Key_Salevch));
                        data.put(Key_Prch, jsonObject.getString(Key_Prch));
                        data.put(Key_Prchvch, jsonObject.getString(Key_Prchvch));
                        data.put(Key_Cash, jsonObject.getString(Key_Cash));
                        data.put(Key_Bank, jsonObject.getString(Key_Bank));
                        data.put(Key_Salprc, jsonObject.getString(Key_Salprc));
                        data.put(Key_Tax, jsonObject.getString(Key_Tax));
                        data.put(Key_Party, jsonObject.getString(Key_Party));
                        data.put(Key_Stk, jsonObject.getString(Key_Stk));


                        // Key_Text1 gets the group name, and Key_Text2 and Key_TextR1 are left
                        // empty.
                        data.put(list_Adapter.Key_Text1, jsonObject.getString(Key_AccGroupName));
                        data.put(list_Adapter.Key_Text2, "");
                        data.put(list_Adapter.Key_TextR1, "");

                        rows.add(data);
                    }

                }


            } catch (JSONException e) {

                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void args) {


            // The finished list becomes dataArray before the adapter is built on it, which keeps
            // click positions in step with the shown rows. Each search sets a new adapter.
            dataArray = rows;
            Log.e("dataArray", "-" + dataArray.size());


            list_Adapter la = new list_Adapter(Account_Group_List.this, dataArray, "");
            la.notifyDataSetChanged();
            listView.setAdapter(la);


        }
    }


}
