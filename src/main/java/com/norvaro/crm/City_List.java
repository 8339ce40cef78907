/*
 * Shows a searchable list of cities and lets the user add or edit one in a dialog. onStart loads
 * the list's JSON from the session cache into Result, and on the first start a DataAsync fetch
 * refreshes it from the server. SearchAsync filters Result by the search text into dataArray,
 * which the list shows. Tapping a row returns its id and name to the caller unless
 * TempData.isSelectCity is set. AddCityDialog picks a state through StateList, checks the name is
 * unique and saves it, then triggers a fresh fetch; the isProgress flag decides whether that fetch
 * shows a dialog and rebuilds the list.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City_List extends AppCompatActivity {
    TextView txtState;
    EditText edSearch;
    ListView listView;
    /**
     * Raw JSON array text of all cities. onStart fills it from the session cache, DataAsync
     * replaces it with every server reply, and SearchAsync parses it.
     */
    String Result = "";
    /**
     * These two keys name the JSON fields, the row map entries and the result Intent extras alike.
     */
    public static String Key_cityid="cityid";
    public static String Key_city="city";
    /**
     * Rows currently shown, in adapter order, so a clicked position indexes straight into it.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    FloatingActionButton fabAdd;
    /**
     * State for the city being added or edited. The fab clears it, EditDataAsync loads it, and
     * onActivityResult sets it from StateList; SaveAsync sends sStateID.
     */
    String sStateID = "", sStateName = "";
    int RequestCodeState = 1;
    /**
     * Set while a save or state pick is pending, or while the cached list is missing. DataAsync
     * shows its progress dialog and rebuilds the list only when this is true as it starts, and
     * then clears the flag; a fetch started without it leaves the flag as it finds it.
     */
    boolean isProgress = false;
    /**
     * Each of these holds the latest task; callDataAsync and callSearch cancel it and store a
     * fresh one, because an AsyncTask instance can run only once.
     */
    DataAsync dataAsync;
    SearchAsync searchAsync;
    /**
     * Row of the city being edited. callEdit sets it, and both dialog tasks read its cityid.
     */
    HashMap<String, String> selectedMap = new HashMap<>();
    /**
     * Limits the server fetch to the first onStart, so coming back from StateList or another
     * screen reuses the cached text.
     */
    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);


        /*-----Header---*/
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

        /*---------OnClik--------------*/
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txtTitle.setText("City");

        /*----------------Default----------*/
        edSearch = (EditText) findViewById(R.id.edSearch);
        listView = (ListView) findViewById(R.id.listView);

        /*--------OnClik--------*/
        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ensures the fetch after a successful save shows its dialog and, above all, calls
                // callSearch; without the flag DataAsync would update Result but leave the list as
                // it was.
                isProgress = true;
                // A new city starts with no state, whatever an earlier dialog picked or loaded.
                sStateID = "";
                sStateName = "";
                // false opens the dialog in add mode, so the save sends an empty id.
                AddCityDialog cdd = new AddCityDialog(City_List.this, false);
                // A transparent window background lets only the dialog layout's own shape show.
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                cdd.setCanceledOnTouchOutside(true);
                cdd.setCancelable(true);
                cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                cdd.show();
            }
        });

        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();

//----------SearchBox--------------
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke cancels any running search and starts a new filter over the
                // current Result.
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // When TempData.isSelectCity is true a tap does nothing here; otherwise the row's
                // id and name go back as RESULT_OK and the activity closes.
                if (!TempData.isSelectCity) {
                    // Return the selected city to the caller
                    Intent intent = new Intent();
                    intent.putExtra(Key_cityid, dataArray.get(position).get(Key_cityid));
                    intent.putExtra(Key_city, dataArray.get(position).get(Key_city));
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

    }

    /**
     * Non-static inner dialog: it reads and writes the activity's sStateID, sStateName,
     * selectedMap and txtState directly, and its save ends by calling the activity's
     * callDataAsync.
     */
    public class AddCityDialog extends Dialog {
        public Context context;
        SaveAsync saveAsync;
        EditDataAsync editDataAsync;
        String sCityName = "";
        AppCompatEditText edCity;
        LinearLayout layCancel, laySave;
        RelativeLayout layState;
        TextView txtDTitle;
        /**
         * Edit mode changes the title, loads the existing row on create, and sends the selected
         * city's id instead of "" to both the check and the save.
         */
        boolean isEdit = false;

        public AddCityDialog(Activity a, boolean isEdit) {
            super(a, R.style.MYDIALOG);
            context = a;
            this.isEdit = isEdit;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_city_dialog);

            layState = (RelativeLayout) findViewById(R.id.layState);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            laySave = (LinearLayout) findViewById(R.id.laySave);
            txtDTitle = (TextView) findViewById(R.id.txtDTitle);


            // Stored in the activity field so onActivityResult can show the picked state in this
            // open dialog.
            txtState = (TextView) findViewById(R.id.txtState);
            edCity = (AppCompatEditText) findViewById(R.id.edCity);

            saveAsync = new SaveAsync();
            editDataAsync = new EditDataAsync();

            if (isEdit) {
                txtDTitle.setText("Update City");
            }

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            layState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(City_List.this, StateList.class);
                    // Started from the activity, so the picked state arrives in
                    // City_List.onActivityResult rather than in the dialog.
                    startActivityForResult(intent, RequestCodeState);
                }
            });
            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sCityName = edCity.getText().toString();
                    // The name is not trimmed, so only a fully empty field is rejected here.
                    if (!sCityName.equals("")) {
                        callSave();
                    } else {
                        edCity.setError("Please Enter City Name");
                        edCity.requestFocus();
                    }
                }
            });

            if (isEdit) {
                // Runs after every view is found, because EditDataAsync's result writes into
                // edCity and txtState.
                callEditData();
            }

        }

        public void callEditData() {
            // Cancels any earlier load still in flight before a new instance is started; the same
            // pattern is used in callSave.
            if (!editDataAsync.isCancelled()) {
                editDataAsync.cancel(true);
            }
            MyAsync.callAsync(editDataAsync = new EditDataAsync());
        }

        public void callSave() {
            if (!saveAsync.isCancelled()) {
                saveAsync.cancel(true);
            }
            MyAsync.callAsync(saveAsync = new SaveAsync());
        }

        private class EditDataAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "";
            ArrayList<HashMap<String, String>> editArray = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //ProgressDialog
                pd = new ProgressDialog(City_List.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                List<Object> list = new ArrayList<>();
                // The row is requested by the selected city's id along with the session's
                // business, user and year values.
                list.add(OB.SetData("ID", selectedMap.get(Key_cityid)));
                list.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                list.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                // TFyrid is sent only when the session reports one.
                if (MySession.isTFyrid(getApplicationContext())) {
                    list.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                list.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                list.add(OB.SetData("PageName", "city"));

                Log.e("Edit Para", "-" + list.toString());
                Result = GetDataFromUrl.postData(getApplicationContext(), "ED", list.toString(), "sqlspA_ExecuteRow");
                Log.e("Edit Result", "-" + Result);
                // GetJsonData turns the reply into row maps; only the first row is used below.
                editArray = GetJsonData.getData(Result);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty reply leaves the dialog fields as they were.
                if (editArray.size() > 0) {
                    HashMap<String, String> row = editArray.get(0);


                    edCity.setText(row.get("CityName"));
                    // Loading the stored state into sStateID means saving without opening
                    // StateList keeps the city's current state.
                    sStateID = row.get(StateList.Key_stateid);
                    sStateName = row.get(StateList.Key_state_name);
                    txtState.setText(sStateName);
                }

            }
        }

        /**
         * Saving is two requests on one background thread: a uniqueness check on the name, then
         * the save itself only if that check passes.
         */
        private class SaveAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "";
            String ResultCheck = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //ProgressDialog
                pd = new ProgressDialog(City_List.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                try {

                    List<Object> list = new ArrayList<>();
                    list.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    list.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        list.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    list.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    // In edit mode the check gets the city's own id; a new city sends an empty id.
                    if (isEdit) {
                        list.add(OB.SetData("Id", selectedMap.get(Key_cityid)));
                    } else {
                        list.add(OB.SetData("Id", ""));
                    }
                    list.add(OB.SetData("Type", "city"));
                    list.add(OB.SetData("ItemName", sCityName));

                    Log.e("Check Para", "-" + list.toString());
                    ResultCheck = GetDataFromUrl.postData(getApplicationContext(), "ED", list.toString(), "sqlspA_UniqName");
                    Log.e("Check Result", " " + ResultCheck);
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                    // A failed check leaves ResultCheck empty, so no save runs and onPostExecute
                    // reports the name as already taken.
                    ResultCheck = "";
                }

                // The check passes when its reply contains the character "0" anywhere.
                if (ResultCheck.contains("0")) {


                    List<Object> saveParams = new ArrayList<>();
                    if (isEdit) {
                        saveParams.add(OB.SetData("cityid", selectedMap.get(Key_cityid)));
                    } else {
                        saveParams.add(OB.SetData("cityid", ""));
                    }

                    saveParams.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    saveParams.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    saveParams.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    saveParams.add(OB.SetData("city", "" + sCityName));
                    // sStateID is the state picked or loaded in this dialog. It is not checked here
                    // and goes out as "" when none has been set.
                    saveParams.add(OB.SetData("stateid", "" + sStateID));
                    // The manufacturer and device strings are joined with no separator.
                    saveParams.add(OB.SetData("MobileDevice", GetDetails.getMANUFACTURER1() + GetDetails.getDEVICE1()));


                    Log.e("City Save P", "-" + saveParams.toString());
                    // Result stays "" when the save request is skipped.
                    Result = GetDataFromUrl.postData(getApplicationContext(), "ES", saveParams.toString(), "sqlspA_SaveCity");
                    Log.e("City Save R", "-" + Result);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Three outcomes: check passed and the reply contains "success" in any case closes
                // the dialog and refreshes; check passed otherwise shows a generic error; check
                // failed shows the duplicate message.
                if (ResultCheck.contains("0")) {
                    if (Result.toLowerCase().contains("success")) {
                        dismiss();
                        // isProgress was set when the dialog opened, so this fetch shows its
                        // progress dialog and rebuilds the list with the saved city.
                        callDataAsync();
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Saved", 1);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "City Name Already Exits", 1);
                }

            }
        }
    }

    /**
     * Opens the dialog in edit mode for the given row; isProgress is set for the same reason as in
     * the add button.
     */
    public void callEdit(HashMap<String, String> selectedMap) {
        this.selectedMap = selectedMap;
        isProgress = true;
        //Dialog
        AddCityDialog cdd = new AddCityDialog(City_List.this, true);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        cdd.setCanceledOnTouchOutside(true);
        cdd.setCancelable(true);
        cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        cdd.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        //Get Stored Value
        Result = MySession.getCityList(getApplicationContext());
        // An empty cache or the text "null" counts as missing; the flag then skips the search on
        // text that cannot parse and makes the fetch show its dialog.
        if (Result.equals("") || Result.toLowerCase().equals("null")) {
            isProgress = true;
        }
        // With a cache the list shows at once, then the first-start fetch runs with no dialog;
        // since its pd stays null it does not call callSearch, so the fresh rows appear only at
        // the next search or start.
        if (!isProgress) {
            //SearchFunction
            callSearch();
        }
        // Trace with no cache: isProgress true, no search, DataAsync shows its dialog, fetches,
        // dismisses it, calls callSearch and clears the flag.
        if (isFirst) {
            isFirst = false;
            // DataFunction
            callDataAsync();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) makes a pending task run onCancelled instead of onPostExecute, so neither
        // touches this destroyed activity's views.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
    }

    public void callDataAsync() {
        Log.e("Call", "==Data");
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        MyAsync.callAsync(dataAsync = new DataAsync());
    }

    public void callSearch() {
        Log.e("Call", "==Search");
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        MyAsync.callAsync(searchAsync = new SearchAsync());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from StateList changes the state; backing out of the picker keeps the
        // current one.
        if (requestCode == RequestCodeState) {
            if (resultCode == RESULT_OK) {
                //data is stored
                sStateID = data.getStringExtra(StateList.Key_stateid);
                sStateName = data.getStringExtra(StateList.Key_state_name);
                txtState.setText(sStateName);
                // Set again so the refresh after a save rebuilds the list even if the flag was
                // cleared while the dialog was open.
                isProgress = true;
            }
        }
    }

    /**
     * Fetches the full city list; whether isProgress was true when the task started decides the
     * progress dialog and the rebuild.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //ProgressDialog
            if (isProgress) {
                pd = new ProgressDialog(City_List.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Param
            List<Object> list = new ArrayList<>();
            list.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            list.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            list.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            list.add(OB.SetData("Type", ""));
            list.add(OB.SetData("QueryName", "city"));
            // Result
            Result = GetDataFromUrl.postData(getApplicationContext(), "ED", list.toString(), "sqlspA_MyQuery");
            Log.e("city Result", "-" + Result);

            // Store Value
            if (Result.contains(Key_cityid)) {
                MySession.setCityList(getApplicationContext(), Result);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // A non-null pd means this run began with isProgress set, so only such runs
                // dismiss it and rebuild the list.
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    //SearchFunction
                    callSearch();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is cleared only by a run that started with it set.
            if (pd != null) {
                isProgress = false;
            }
        }
    }

    /**
     * Filters the list held in Result by the search box text into its own list, then makes that
     * dataArray and shows it with a new adapter.
     */
    private class SearchAsync extends AsyncTask<Void, Void, Void> {

        String strSearch = "";
        // The search fills a list of its own; onPostExecute makes it dataArray just before the
        // adapter is built, because the item click reads rows from dataArray by position.
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The search text is read here on the main thread, before the background filter
            // starts.
            strSearch = edSearch.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // An empty or non-array Result throws here, leaving rows empty, so the list is
                // cleared.
                JSONArray jsonArray = new JSONArray(Result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Case-insensitive substring match, and an empty search keeps every city;
                    // searching "TON" keeps "Kingston" but not "Paris".
                    if (jsonObject.getString(Key_city).toLowerCase().contains(strSearch.toLowerCase()) ||
                            strSearch.equals("")) {

                        HashMap<String, String> row = new HashMap<>();
                        row.put(Key_cityid, jsonObject.getString(Key_cityid));
                        row.put(Key_city, jsonObject.getString(Key_city));
                        // The adapter shows the city name as its first text and blanks for the
                        // second and right-hand texts.
                        row.put(list_Adapter.Key_Text1, jsonObject.getString(Key_city));
                        row.put(list_Adapter.Key_Text2, "");
                        row.put(list_Adapter.Key_TextR1, "");

                        rows.add(row);
                    }
                }
            } catch (JSONException e) {
                // A bad element ends the loop, but rows matched before it are still shown.
                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //List
            dataArray = rows;
            Log.e("dataArray", "-" + dataArray.size());
            // A new adapter is built on every search rather than updating the old one.
            list_Adapter adapter = new list_Adapter(City_List.this, dataArray, "citymaster");
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

}
