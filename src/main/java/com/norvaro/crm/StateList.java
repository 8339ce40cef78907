/*
 * Lets the user pick a state from a server-supplied list and hands the pick back to the calling
 * screen as an activity result. DataAsync posts a state query and keeps the raw JSON reply in
 * Result. When it ends it starts SearchAsync, which parses Result, keeps the rows whose state_name
 * contains the search text, and puts them in dataArray behind a new list_Adapter. Each edit of the
 * search box starts a fresh SearchAsync over the same Result, so filtering never refetches.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.MyAsync;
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

public class  StateList extends AppCompatActivity {

    //Layout Holder
    ListView listView;
    FloatingActionButton fabAdd;
    EditText edSearch;

    //Async
    DataAsync dataAsync;
    SearchAsync searchAsync;

    /**
     * DataAsync writes this raw reply text on its background thread, and every SearchAsync parses
     * it. Before the reply arrives it holds its initial text, which fails to parse, so the list
     * stays empty.
     */
    String Result = "";
    /**
     * These are the rows now on screen, and item clicks index into them. This list is replaced
     * only in SearchAsync.onPostExecute, together with the adapter, so click positions match what
     * is shown.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();

    /**
     * These names serve three roles: JSON field names in the reply, keys in each row map, and
     * Intent extra names in the result. A caller reads the pick with these same constants.
     */
    public static String Key_stateid = "stateid";
    public static String Key_state_name = "state_name";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list);

        //setStatus Bar
        SetStatusBar.set(this, R.color.colorPrimaryDark);

        //Add Activity in Temp
        TempData.Activity_Array.add(this);

        //Get Layout
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

        //LayOut Click
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText("State");

        //Get Layout
        edSearch = (EditText) findViewById(R.id.edSearch);
        listView = (ListView) findViewById(R.id.listView);
        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);

        //LayOut Click
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //Async
        dataAsync = new DataAsync();
        // These placeholder tasks let onDestroy and the call methods test and cancel a task before
        // any real one has run; callDataAsync replaces dataAsync right away.
        searchAsync = new SearchAsync();

        //call Data Async
        callDataAsync();


        //Search Text Change
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit. callSearch cancels any search still in flight, so only
                // the newest text fills the list.
                callSearch();
            }
        });

        //List Item Click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is taken from dataArray at the tapped position, which is valid because
                // the adapter on screen was built from that same list.
                Intent intent = new Intent();
                intent.putExtra(Key_state_name, dataArray.get(position).get(Key_state_name));
                intent.putExtra(Key_stateid, dataArray.get(position).get(Key_stateid));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask does not run onPostExecute, so neither task touches this screen's
        // views after it is destroyed. cancel(true) may also interrupt the background thread.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
    }

    //============ Data Async =========================================================================================================================
    public void callDataAsync() {
        // Cancelling first keeps at most one fetch alive through this field. A task that already
        // finished also reports isCancelled false, and cancelling it then has no effect.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(StateList.this);
            pd.setMessage("Please Wait...");
            // The user cannot dismiss the dialog, so it stays up until onPostExecute closes it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List postParam = new ArrayList<>();
            postParam.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            postParam.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            postParam.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            postParam.add(OB.SetData("Type", ""));
            postParam.add(OB.SetData("QueryName", "state"));
            // The params go out as the list's toString text. The reply is stored whole here and
            // parsed only by SearchAsync.
            Result = GetDataFromUrl.postData(getApplicationContext(), "ED", postParam.toString(), "sqlspA_MyQuery");
            Log.e("State Result", "-"+Result);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // This builds the first list from the new reply, using whatever is already typed in
            // the search box.
            callSearch();
        }
    }

    //==================Search Aync =================================================================================================
    public void callSearch() {
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        // The task fills a list of its own, so the list behind the current adapter is not changed
        // while the filter fills this one; onPostExecute makes it dataArray.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The search text is read here on the UI thread, before the background work, so
            // doInBackground never touches the EditText.
            strSearch = edSearch.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONArray array = new JSONArray(Result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // The match is a case-insensitive substring test on the name, and an empty
                    // search keeps every row. For example, "ra" keeps both "Kerala" and
                    // "Rajasthan".
                    if (object.getString(Key_state_name).toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(Key_stateid, object.getString(Key_stateid));
                        map.put(Key_state_name, object.getString(Key_state_name));

                        // These are display copies for list_Adapter: the name as the main text and
                        // blanks for the other two slots.
                        map.put(list_Adapter.Key_Text1, object.getString(Key_state_name));
                        map.put(list_Adapter.Key_Text2, "");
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
        protected void onPostExecute(Void result) {
            dataArray = rows;
            Log.e("dataArray", "-"+dataArray.size());

            list_Adapter list_adapter = new list_Adapter(StateList.this, dataArray, "");
            list_adapter.notifyDataSetChanged();
            listView.setAdapter(list_adapter);
        }
    }
}
