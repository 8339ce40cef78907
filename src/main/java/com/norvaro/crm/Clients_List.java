/*
 * Shows a searchable list of parties read from a cached JSON string, refreshes that list from the
 * server in the background, and when TempData.isSelectParty is false returns the tapped party's
 * fields to the caller as the activity result. onStart picks the consignee, cosigner, ledger or
 * plain list from SaveAccount.accountType and TempData, loads it into Result, and starts
 * DataAsync. DataAsync posts a query and replaces Result and the session cache only when the reply
 * contains an AccountId. SearchAsync parses Result into rows filtered by the search text and swaps
 * them into dataArray behind a new adapter. The shared flags isSearching, isStop and isOnceAgain
 * let an edit during a running search end that pass and queue one more, while isProgress decides
 * whether the fetch shows a blocking dialog and runs a search when it ends.
 */
package com.norvaro.crm;

import android.app.Activity;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Clients_List extends AppCompatActivity  {
    EditText edSearch;
    ListView listView;
    ProgressBar progress;
    FloatingActionButton fabAdd;

    /**
     * These keys name the fields of the JSON reply, the keys of each row map and the extras of the
     * result Intent, so a caller reads the result with these same constants.
     */
    public static String Key_AccountId = "AccountId";
    public static String Key_AccountName = "AccountName";
    public static String Key_Address = "Address";
    public static String Key_Mobile = "Mobile";
    public static String Key_city = "city";
    public static String Key_GSTNO = "GSTNO";

    /**
     * Holds the rows now shown; the item click indexes it by list position, so it must stay the
     * list the current adapter was built from.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    /**
     * Raw JSON array text of the current list, written by onStart from the cache and by DataAsync
     * from the server, then rewritten in place by SearchAsync's null cleanup.
     */
    String Result = "";
    DataAsync dataAsync;
    /**
     * True when there is no usable cached list or an account is being added; it makes the next
     * fetch show a dialog and run the search itself once the fresh reply is in.
     */
    boolean isProgress = false;

    SearchAsync searchAsync;
    /**
     * isStop asks a running search loop to quit at its next row, isSearching marks a search
     * between onPreExecute and onPostExecute, and isOnceAgain asks for one more search when the
     * current one ends.
     */
    boolean isStop = false;
    boolean isSearching = false;
    boolean isOnceAgain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clients_list);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txtTitle.setText("Party");


        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);
        fabAdd = findViewById(R.id.fabAdd);
        progress = findViewById(R.id.progress);
        progress.setVisibility(View.GONE);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before opening SaveAccount so that on return onStart skips searching the
                // cached list, and the blocking refetch searches the new reply instead.
                isProgress = true;
                MyIntent.Goto(Clients_List.this, SaveAccount.class);
            }
        });

        // Both tasks exist from the start so onDestroy, callDataAsync and callSearch can call
        // isCancelled without a null check.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the search; callSearch folds edits that arrive mid-search into
                // one follow-up pass.
                callSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap returns a result and closes the screen only when isSelectParty is false;
                // otherwise it does nothing.
                if (!TempData.isSelectParty) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(Key_AccountId, dataArray.get(position).get(Key_AccountId));
                    returnIntent.putExtra(Key_AccountName, dataArray.get(position).get(Key_AccountName));
                    returnIntent.putExtra(Key_Address, dataArray.get(position).get(Key_Address));
                    returnIntent.putExtra(Key_Mobile, dataArray.get(position).get(Key_Mobile));
                    returnIntent.putExtra(Key_city, dataArray.get(position).get(Key_city));
                    returnIntent.putExtra(Key_GSTNO, dataArray.get(position).get(Key_GSTNO));
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Type 2 reads the consignee list and type 3 the cosigner list; anything else reads the
        // ledger or the plain party list. The drawer's party page sets type 2 only as the new
        // account's type, so it keeps reading its own list.
        if (SaveAccount.accountType == 2 && !TempData.isSelectParty) {
            Result = MySession.getClientsListConsignee(getApplicationContext());
        } else if (SaveAccount.accountType == 3) {
            Result = MySession.getClientsListCosigner(getApplicationContext());
        } else {
            boolean isLedger = false;
            if (TempData.isSelectParty) {
                String Qry = "";
                try {
                    Qry = TempData.mapMenu.get("Qry");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Qry.equals("ledger")) {
                    isLedger = true;
                }
            }
            if (isLedger) {
                // accountType 2 presets the type of an account added from here.
                SaveAccount.isSundyDeptur = true;
                SaveAccount.accountType = 2;
                Result = MySession.getClientsListLedger(getApplicationContext());
            } else {
                Result = MySession.getClientsList(getApplicationContext());
            }
        }

        // An empty cache or the text "null" leaves nothing to show, so the fetch runs with a
        // blocking dialog and searches afterwards.
        if (Result.equals("") || Result.toLowerCase().equals("null")) {
            isProgress = true;
        }
        // With a cached list the search shows it at once while the fetch refreshes Result; the
        // refreshed data appears at the next search, such as a text change, because onPostExecute
        // only searches when isProgress was set.
        if (!isProgress) {
            callSearch();
        }
        callDataAsync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling moves each task to onCancelled instead of onPostExecute, so neither touches
        // this activity's views after it is destroyed.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
    }

    public void callDataAsync() {
        // Cancelling the previous fetch means only the newest task reaches onPostExecute;
        // cancelling a finished task has no effect.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSearch() {
        // Example: typing "a" then "b" quickly. "a" starts a task; "b" arrives while it runs, so
        // isStop ends its loop early and isOnceAgain makes its onPostExecute call back here, now
        // idle, to start a task reading "ab".
        if (isSearching) {
            isOnceAgain = true;
            isStop = true;
        } else {
            isOnceAgain = false;
            // Setting isStop before the new task is harmless because the new task's onPreExecute
            // clears it again.
            isStop = true;
            if (!searchAsync.isCancelled()) {
                searchAsync.cancel(true);
            }
            searchAsync = new SearchAsync();
            MyAsync.callAsync(searchAsync);
        }
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Created only when isProgress is true at onPreExecute, so it may be null; onCancelled
         * checks for that.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isProgress) {
                pd = new ProgressDialog(Clients_List.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The list held before the refresh, kept when the reply holds no parties.
            String sOld = Result;
            // Name/value pairs sent as their toString to postData; TFyrid is added only when the
            // session reports one.
            List SetData = new ArrayList<>();
            SetData.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            SetData.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            if (MySession.isTFyrid(getApplicationContext())) {
                SetData.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            SetData.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            SetData.add(OB.SetData("QueryName", "party"));
            // Same branch order as onStart, so the query type matches the cache list that onStart
            // read.
            if (SaveAccount.accountType == 2 && !TempData.isSelectParty) {
                SetData.add(OB.SetData("Type", "Consignee"));
                Result = GetDataFromUrl.postData(getApplicationContext(), "ED", SetData.toString(), "sqlspA_MyQuery");
                Log.e("party Result", "-" + Result);
                // The cache is only replaced when the reply contains an AccountId field, so an
                // empty or error reply keeps the old list; so does Result, below.
                if (Result.contains(Key_AccountId)) {
                    MySession.setClientsListConsignee(getApplicationContext(), Result);
                }
            } else if (SaveAccount.accountType == 3) {
                SetData.add(OB.SetData("Type", "Cosigner"));
                Result = GetDataFromUrl.postData(getApplicationContext(), "ED", SetData.toString(), "sqlspA_MyQuery");
                Log.e("party Result", "-" + Result);
                if (Result.contains(Key_AccountId)) {
                    MySession.setClientsListCosigner(getApplicationContext(), Result);
                }
            } else {
                boolean isLedger = false;
                if (TempData.isSelectParty) {
                    String Qry = "";
                    try {
                        Qry = TempData.mapMenu.get("Qry");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (Qry.equals("ledger")) {
                        isLedger = true;
                    }
                }
                if (isLedger) {
                    SetData.add(OB.SetData("Type", "ledger"));
                    Result = GetDataFromUrl.postData(getApplicationContext(), "ED", SetData.toString(), "sqlspA_MyQuery");
                    Log.e("Ledger Result", "-" + Result);
                    if (Result.contains(Key_AccountId)) {
                        MySession.setClientsListLedger(getApplicationContext(), Result);
                    }
                } else {
                    SetData.add(OB.SetData("Type", ""));
                    Result = GetDataFromUrl.postData(getApplicationContext(), "ED", SetData.toString(), "sqlspA_MyQuery");
                    Log.e("party Result", "-" + Result);
                    if (Result.contains(Key_AccountId)) {
                        MySession.setClientsList(getApplicationContext(), Result);
                    }
                }
            }
            // Example: a reply of "[]" or an error text has no "AccountId", so Result goes back to
            // sOld and the shown list is kept.
            if (!Result.contains(Key_AccountId)) {
                Result = sOld;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // A fetch cancelled by a restart or destroy still closes its dialog.
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (isProgress) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    // After a blocking fetch the search renders the fresh list; clearing
                    // isProgress lets a later onStart with a filled cache search at once.
                    callSearch();
                    isProgress = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        // The task fills a list of its own; onPostExecute makes it dataArray, the list the item
        // click reads, just before the adapter is built from it.
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isSearching = true;
            isStop = false;
            progress.setVisibility(View.VISIBLE);
            // Read on the UI thread here because doInBackground must not touch the EditText.
            strSearch = edSearch.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // First turns JSON null values into empty strings, e.g. {"Mobile":null} becomes
                // {"Mobile":""}, so getString returns "" for them; then any other text "null" is
                // removed.
                Result = Result.replaceAll(":null", ":\"\"");
                Result = Result.replaceAll("null", "");
                Log.e("Part Resultt", "Part Resultt-" + Result);
                // Text that is not a JSON array throws JSONException, caught below, so rows stays
                // as collected so far, empty on a parse failure.
                JSONArray jsonArray = new JSONArray(Result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Checked once per row; returning here keeps the rows already added, which
                    // onPostExecute still shows before the follow-up search.
                    if (isStop) {
                        isStop = false;
                        return null;
                    }

                    // Case-insensitive substring match on the name, e.g. "ram" keeps "Shri Ram
                    // Traders"; an empty search keeps every row.
                    if (jsonObject.getString(Key_AccountName).toLowerCase().contains(strSearch.toLowerCase())
                            || strSearch.equals("")) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(Key_AccountId, jsonObject.getString(Key_AccountId));
                        map.put(Key_AccountName, jsonObject.getString(Key_AccountName));
                        map.put(Key_Address, jsonObject.getString(Key_Address));
                        map.put(Key_Mobile, jsonObject.getString(Key_Mobile));
                        map.put(Key_city, jsonObject.getString(Key_city));
                        map.put(Key_GSTNO, jsonObject.getString(Key_GSTNO));

                        map.put(list_Adapter.Key_Text1, jsonObject.getString(Key_AccountName));
                        // Example: Mobile "98", city "Pune", GSTNO "27AB" give Text2 "98
                        // Pune\n27AB"; with Mobile and city both empty strNo is " ", so Text2 is
                        // the GSTNO alone.
                        String strNo = jsonObject.getString(Key_Mobile) + " " + jsonObject.getString(Key_city);
                        String strGST = jsonObject.getString(Key_GSTNO);
                        if (!strNo.equals("") && !strNo.equals(" ")) {
                            if (!strGST.equals("") && !strGST.equals(" ")) {
                                map.put(list_Adapter.Key_Text2, strNo + "\n" + jsonObject.getString(Key_GSTNO));
                            } else {
                                map.put(list_Adapter.Key_Text2, strNo);
                            }
                        } else {
                            map.put(list_Adapter.Key_Text2, jsonObject.getString(Key_GSTNO));
                        }
                        map.put(list_Adapter.Key_TextR1, "");

                        rows.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progress.setVisibility(View.GONE);
            // The finished list replaces dataArray only here on the UI thread, so item clicks
            // never read a half-filled list.
            dataArray = rows;
            list_Adapter adapter = new list_Adapter(Clients_List.this, dataArray, "account");
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            // Cleared before the follow-up so that callSearch starts a new task instead of queuing
            // again.
            isSearching = false;
            if (isOnceAgain) {
                callSearch();
            }
        }
    }

}
