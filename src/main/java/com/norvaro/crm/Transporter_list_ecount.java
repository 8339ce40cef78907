/*
 * Shows the transporters for the session, filtered by the search box, and returns the tapped one's
 * id, name and mobile as the activity result. onStart first reads a cached reply from MySession
 * into Result and filters it at once. On the first start, DataAsync also fetches a fresh list,
 * stores it in Result, and saves it to the cache when it contains TransportId. isProgress links
 * the two paths: with no cache, a blocking dialog shows and DataAsync starts the search itself;
 * with a cache, the cached rows show at once while the fetch runs quietly.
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

public class Transporter_list_ecount extends AppCompatActivity {

    //Layout Holder
    ListView listView;
    FloatingActionButton fabAdd;
    EditText edSearch;

    //Async
    DataAsync dataAsync;
    SearchAsync searchAsync;

    String Result = "";
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    String sStateID = "";
    String sStateName = "";
    int RequestCodeState = 1;
    /**
     * This is true when onStart found no usable cached list. It decides whether DataAsync shows a
     * dialog and whether its finish starts a search, and each finished fetch resets it to false.
     */
    boolean isProgress = false;
    HashMap<String, String> selectedMap = new HashMap<>();

    public static String Key_TransportId = "TransportId";
    public static String Key_TransportName = "TransportName";
    public static String Key_Mobile = "Mobile";

    /**
     * Only the first onStart fetches from the server. Later starts, such as returning from another
     * screen, refill the list from the cache alone.
     */
    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transporter_list_ecount);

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

        txtTitle.setText("Transporter");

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
        searchAsync = new SearchAsync();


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
                callSearch();
            }
        });

        //List Item Click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(Key_TransportId, dataArray.get(position).get(Key_TransportId));
                intent.putExtra(Key_TransportName, dataArray.get(position).get(Key_TransportName));
                // Unlike the state picker, this also returns Mobile, so the caller receives all
                // three fields of the row.
                intent.putExtra(Key_Mobile, dataArray.get(position).get(Key_Mobile));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        //check listing is blank
        Result = MySession.getTransporterEcountList(getApplicationContext());
        // Empty text or the word "null" counts as no cached list. In that case the search waits
        // for the fetch instead of running now.
        if(Result.equals("") || Result.toLowerCase().equals("null")){
            isProgress = true;
        }

        //Call Search
        if(!isProgress)
            callSearch();

        //call only for first time
        if(isFirst) {
            // The flag is cleared before the fetch, so only this start issues one.
            isFirst = false;
            callDataAsync();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
    }

    //============ Data Async =========================================================================================================================
    public void callDataAsync() {
        Log.e("Call","==Data");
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
            // The dialog appears only in the no-cache case. With a cache, the list is already on
            // screen and the fetch runs without blocking it.
            if(isProgress) {
                pd = new ProgressDialog(Transporter_list_ecount.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            List postParam = new ArrayList<>();
            postParam.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            postParam.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            // TFyrid is sent only when the session reports one; every other param goes on each
            // call.
            if(MySession.isTFyrid(getApplicationContext())){
                postParam.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            postParam.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            postParam.add(OB.SetData("Type", ""));
            postParam.add(OB.SetData("QueryName", "transportmaster"));
            Result = GetDataFromUrl.postData(getApplicationContext(), "ED", postParam.toString(), "sqlspA_MyQuery");
            Log.e("Transporter Result", "-"+Result);
            // Only a reply that contains the TransportId field name is cached, so an error reply
            // does not overwrite a good cached list. The in-memory Result takes the reply either
            // way.
            if(Result.contains(Key_TransportId))
                MySession.setTransporterEcountList(getApplicationContext(),Result);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // With a cache, no search starts here and the screen keeps the cached rows. The
                // fresh Result is used by the next search-box edit, and the next onStart reads the
                // refreshed cache.
                if(isProgress) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    //Call Search
                    callSearch();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // This is cleared even if dismissing threw. Any later fetch then runs without a dialog
            // and does not start a search from here.
            isProgress = false;

        }
    }

    //==================Search Aync =================================================================================================
    public void callSearch() {
        Log.e("Call","==Search");
        // Cancelling the previous search stops an older, slower filter from replacing a newer
        // result, because a cancelled task skips onPostExecute.
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        // The task fills a list of its own, so dataArray, the list behind the current adapter,
        // stays unchanged until onPostExecute makes this one dataArray and sets the new adapter.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The search text is captured on the UI thread before the background filter runs.
            strSearch = edSearch.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONArray array = new JSONArray(Result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // The match is a case-insensitive substring test on TransportName, and empty
                    // search text keeps every row.
                    if (object.getString(Key_TransportName).toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(Key_TransportId, object.getString(Key_TransportId));
                        map.put(Key_TransportName, object.getString(Key_TransportName));
                        map.put(Key_Mobile, object.getString(Key_Mobile));
                        map.put(list_Adapter.Key_Text1, object.getString(Key_TransportName));
                        map.put(list_Adapter.Key_Text2, "");
                        map.put(list_Adapter.Key_TextR1, "");
                        rows.add(map);
                    }
                }
            } catch (JSONException e) {
                // A malformed reply, or an entry missing TransportId, TransportName or Mobile,
                // ends the loop. Rows built before that point are still shown.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            dataArray = rows;
            // Unlike the state list, which passes empty text, this passes the "transportmaster"
            // tag to list_Adapter.
            list_Adapter list_adapter = new list_Adapter(Transporter_list_ecount.this, dataArray, "transportmaster");
            list_adapter.notifyDataSetChanged();
            listView.setAdapter(list_adapter);
        }
    }
}
