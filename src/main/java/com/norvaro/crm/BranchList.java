/*
 * Shows a searchable list of branches and returns the tapped one's id, name, city and account to
 * the screen that started it. onStart loads the branch list cached in the session. When that cache
 * is empty, the network fetch runs behind a progress dialog and the search runs only after it
 * finishes; otherwise the cached list is searched at once and the fetch refreshes the cache in the
 * background. Every text change restarts SearchAsync, which filters the current Result string into
 * a new list. That list replaces dataArray and the adapter only when it completes.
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

import com.norvaro.utils.GetDataFromSVC;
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

/**
 * Result is the raw branch JSON shared by both tasks. DataAsync may overwrite it and SearchAsync
 * parses it.
 */
public class BranchList extends AppCompatActivity {
    EditText edSearch;
    ListView listView;
    DataAsync dataAsync;
    SearchAsync searchAsync;
    String Result = "";
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    /**
     * true only while the first fetch runs with no usable cache. It decides whether a progress
     * dialog is shown and whether the search runs after the fetch.
     */
    boolean isProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branch_list);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setText("Branch");
        edSearch = (EditText) findViewById(R.id.edSearch);
        listView = (ListView) findViewById(R.id.listView);
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();

                // Reads from dataArray, which always holds the rows currently shown, so the
                // position maps to the tapped row. The public Key_ constants let the caller read
                // the returned extras.
                intent.putExtra(Key_BID, dataArray.get(i).get(Key_BID));
                intent.putExtra(Key_BranchName, dataArray.get(i).get(Key_BranchName));
                intent.putExtra(Key_CityId, dataArray.get(i).get(Key_CityId));
                intent.putExtra(Key_CityName, dataArray.get(i).get(Key_CityName));
                intent.putExtra(Key_AccountId, dataArray.get(i).get(Key_AccountId));

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Result = MySession.getBranchList(getApplicationContext());
        // "" or the text "null" both count as no cache. Only then is a blocking progress dialog
        // used.
        if (Result.equals("") || Result.toLowerCase().equals("null"))
            isProgress = true;

        // With a cache present, the list shows at once from cached data. The refresh below updates
        // Result and the cache, but the list is redrawn only on the next search.
        if (!isProgress)
            callSearch();
        callDataAsync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled so neither delivers results to a destroyed screen.
        if (!dataAsync.isCancelled())
            dataAsync.cancel(true);
        if (!searchAsync.isCancelled())
            searchAsync.cancel(true);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isProgress) {
                pd = new ProgressDialog(BranchList.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List list = new ArrayList<>();
            list.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            list.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            list.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            list.add(OB.SetData("Type", ""));
            // QueryName selects the branch query on the shared sqlspA_MyQuery endpoint. The
            // session's BID, UID and Fyrid scope it.
            list.add(OB.SetData("QueryName", "branch"));

            String reply = GetDataFromSVC.GetData(getApplicationContext(), "ED", list.toString(),
                    "sqlspA_MyQuery");
            Log.e("Branch Result", "-" + reply);
            // Only replies containing the AccountId key are kept and cached, so a reply without it
            // does not replace a good list.
            if (reply.contains(Key_AccountId)) {
                Result = reply;
                MySession.setBranchList(getApplicationContext(), Result);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isProgress) {
                try {
                    if (pd.isShowing())
                        pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callSearch();
            }
            // Reset after every fetch, so later onStart calls with a cache show no dialog.
            isProgress = false;
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        ArrayList<HashMap<String, String>> foundArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            strSearch = edSearch.getText().toString();
            // The search fills its own list, which becomes dataArray only when it is shown, so the
            // row click reads the rows on screen and a cancelled search's rows are dropped.
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The branch list is a plain JSON array, as AddCompany caches and reads it.
                {
                    JSONArray jArray = new JSONArray(Result);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        // Matching is case-insensitive and on branch name only, and an empty
                        // search keeps every row. For example, the search "ROAD" keeps a branch
                        // named "Main Road".
                        if (json_data.getString(Key_BranchName).toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put(Key_BranchName, json_data.getString(Key_BranchName));
                            map.put(Key_BID, json_data.getString(Key_BID));
                            map.put(Key_CityId, json_data.getString(Key_CityId));
                            map.put(Key_CityName, json_data.getString(Key_CityName));
                            map.put(Key_AccountId, json_data.getString(Key_AccountId));

                            // Only the branch name is shown in the row. The other adapter texts
                            // are left blank.
                            map.put(list_Adapter.Key_Text1, json_data.getString(Key_BranchName));
                            map.put(list_Adapter.Key_Text2, "");
                            map.put(list_Adapter.Key_TextR1, "");
                            foundArray.add(map);
                        }
                    }
                }
            } catch (JSONException j) {
                j.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dataArray = foundArray;
            Log.e("dataArray", "-" + dataArray.size());
            // A new adapter is built over the new list on each search instead of updating the old
            // one.
            list_Adapter branchListAdapter = new list_Adapter(BranchList.this, dataArray, "");
            branchListAdapter.notifyDataSetChanged();
            listView.setAdapter(branchListAdapter);
        }
    }

    public void callDataAsync() {
        // The previous fetch is cancelled and a new task is built, because an AsyncTask instance
        // runs only once.
        if (!dataAsync.isCancelled())
            dataAsync.cancel(true);
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSearch() {
        // A cancelled AsyncTask skips onPostExecute, so only the latest search's rows reach the
        // list, even when typing quickly starts several searches.
        if (!searchAsync.isCancelled())
            searchAsync.cancel(true);
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }


    /**
     * These key names are also the JSON field names read in SearchAsync. Key_CityName reads the
     * field "city".
     */
    public static String Key_BID = "BID", Key_BranchName = "BranchName", Key_CityId = "CityId",
            Key_CityName = "city", Key_AccountId = "AccountId";
}
