/*
 * Lets the user pick a product and hands it back to the calling screen through setResult. The
 * product list is JSON text. It is read from the session cache, and on the first start DataAsync
 * also fetches it from the server, counting products per group and per subcategory for the two
 * filter dialogs. SearchAsync filters that JSON by the chosen group or category and by the typed
 * name, and its rows back the ListView; tapping a row returns that row's fields. A scanned barcode
 * goes to SearchBarCodeProductAsync instead, which matches it against the Alias field. All three
 * tasks read the shared Result string.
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

/**
 * The result intent carries product fields under the Key_ names below, which are also the field
 * names read from the JSON in Result.
 */
public class Product_List extends AppCompatActivity {
    EditText edSearch;
    ListView listView;
    /**
     * Raw JSON array text of all products; onStart fills it from the session cache, DataAsync
     * overwrites it with the server reply from its background thread, and both search tasks parse
     * it again on every run.
     */
    String Result = "";
    TextView txtGroup, txtCategory;
    FloatingActionButton fabAdd;

    /**
     * Each Key_ name serves as the JSON field, the row map key and the intent extra name at once,
     * so renaming one changes all three uses.
     */
    public static String Key_ProductId = "ProductId";
    public static String Key_ProductName = "ProductName";
    public static String Key_ProductCode = "ProductCode";
    public static String Key_Sale_rate = "Sale_rate";
    /**
     * key_Text holds the label shown in the filter dialogs, such as "Tea (2)", and key_Count holds
     * the running count as a string, which DataAsync parses back to add one.
     */
    public static String key_Text = "Text";
    public static String key_Count = "Count";
    public static String Key_GroupName = "GroupName";
    public static String Key_SubCategoryName = "SubCategoryName";
    public static String Key_ImagePath = "ImagePath";

    public static String Key_TaxPer = "TaxPer";
    public static String Key_IGST = "IGST";
    public static String Key_AdditionalPer = "AdditionalPer";
    public static String Key_Tax_mstid = "Tax_mstid";
    public static String Key_TaxGroupId = "TaxGroupId";
    public static String Key_unt_id = "unt_id";
    public static String Key_ConversionUnit = "ConversionUnit";
    public static String Key_ConRatio = "ConRatio";
    public static String Key_ID = "ID";
    public static String Key_Name = "Name";

    /**
     * Rows now shown in the list; the item click indexes this list by position, so it must stay
     * the list given to the current adapter.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    /**
     * Once DataAsync has run, each of these has an All entry with the total count at index 0, then
     * one entry per distinct name; the dialog handlers and DataAsync.onPostExecute read index 0.
     */
    ArrayList<HashMap<String, String>> groupArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> categoryArray = new ArrayList<>();

    /**
     * True when there was no cached list, so DataAsync shows a blocking dialog and starts the
     * first search itself once the download is in; DataAsync sets it back to false.
     */
    boolean isProgress = false;
    DataAsync dataAsync;
    SearchAsync searchAsync;
    SearchBarCodeProductAsync searchBarCodeProductAsync;

    /**
     * Request code that onActivityResult matches to treat a reply as a scanned barcode.
     */
    int RequestCodeBarcode = 12;

    ImageView imgBarcode;
    boolean isImageShow = true;
    /**
     * An empty string means no filter; SearchAsync compares a non-empty value for exact equality
     * with each product's GroupName or SubCategoryName.
     */
    String selectedGroups = "";
    String selectedCategory = "";

    /**
     * Last scanned code, written in onActivityResult and read by SearchBarCodeProductAsync.
     */
    String sBarcode = "";

    HashMap<String, String> selectedMap = new HashMap<>();

    /**
     * Makes onStart start the server download on the first start of this instance only, not each
     * time the screen comes back to the foreground.
     */
    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list);
        SetStatusBar.set(Product_List.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Product_List.this);

        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText("Product");
        txtGroup = (TextView) findViewById(R.id.txtGroup);
        txtCategory = (TextView) findViewById(R.id.txtCategory);

        edSearch = (EditText) findViewById(R.id.edSearch);
        listView = (ListView) findViewById(R.id.listView);
        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        imgBarcode = (ImageView) findViewById(R.id.imgBarcode);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isProgress = true;
            }
        });

        fabAdd.setVisibility(View.GONE);

        // These initial tasks exist so the isCancelled checks in the call methods and in onDestroy
        // never meet null; each call method replaces its task with a new one before running it.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();
        searchBarCodeProductAsync = new SearchBarCodeProductAsync();

        imgBarcode.setVisibility(View.GONE);

        imgBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Every edit reruns the filter; callSearchAsync folds edits made while a search is
                // running into a single follow-up run.
                callSearchAsync();
            }
        });

        txtGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DynamicListDialog(Product_List.this, "Groups", groupArray, key_Text, "", new DynamicListDialog.onSelectListener() {
                    @Override
                    public void onSelect(HashMap<String, String> map) {
                        // Choosing a group clears the category filter and resets its label to the
                        // All entry, so at most one of the two filters is active at a time.
                        selectedCategory = "";
                        selectedGroups = map.get(Key_GroupName);

                        txtGroup.setText(map.get(key_Text));
                        // Relies on DataAsync having put the All Category entry at index 0.
                        txtCategory.setText(categoryArray.get(0).get(key_Text));

                        // The All Groups choice maps back to the empty filter, which matches every
                        // group.
                        if (selectedGroups.equals("All Groups")) {
                            selectedGroups = "";
                        }

                        callSearchAsync();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });

        txtCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DynamicListDialog(Product_List.this, "Category", categoryArray, key_Text, "", new DynamicListDialog.onSelectListener() {
                    @Override
                    public void onSelect(HashMap<String, String> map) {
                        // Mirrors the group handler: a category choice clears the group filter and
                        // resets its label to the All Groups entry at index 0.
                        selectedGroups = "";
                        selectedCategory = map.get(Key_SubCategoryName);

                        txtCategory.setText(map.get(key_Text));
                        txtGroup.setText(groupArray.get(0).get(key_Text));

                        if (selectedCategory.equals("All Category")) {
                            selectedCategory = "";
                        }
                        callSearchAsync();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns twelve fields of the tapped row; position indexes dataArray, the same
                // list the current adapter was built from.
                Intent intent = new Intent();

                intent.putExtra(Key_ProductId, dataArray.get(position).get(Key_ProductId));
                intent.putExtra(Key_ProductName, dataArray.get(position).get(Key_ProductName));
                intent.putExtra(Key_ProductCode, dataArray.get(position).get(Key_ProductCode));
                intent.putExtra(Key_Sale_rate, dataArray.get(position).get(Key_Sale_rate));
                intent.putExtra(Key_TaxPer, dataArray.get(position).get(Key_TaxPer));
                intent.putExtra(Key_IGST, dataArray.get(position).get(Key_IGST));
                intent.putExtra(Key_AdditionalPer, dataArray.get(position).get(Key_AdditionalPer));
                intent.putExtra(Key_Tax_mstid, dataArray.get(position).get(Key_Tax_mstid));
                intent.putExtra(Key_TaxGroupId, dataArray.get(position).get(Key_TaxGroupId));
                intent.putExtra(Key_unt_id, dataArray.get(position).get(Key_unt_id));
                intent.putExtra(Key_ConversionUnit, dataArray.get(position).get(Key_ConversionUnit));
                intent.putExtra(Key_ConRatio, dataArray.get(position).get(Key_ConRatio));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        String sValue = MySession.getLoginResultKey(getApplicationContext(), "ImageRequiredInOrder");

        // The image column is shown when the login result value is "true" in any letter case, or
        // "1"; any other value hides it.
        if (sValue.toLowerCase().equals("true") || sValue.equals("1")) {
            isImageShow = true;
        } else {
            isImageShow = false;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A scanner reply with RESULT_OK carries the code in the "barcode" extra; it is stored in
        // sBarcode before the lookup task starts, because the task reads that field.
        if (requestCode == RequestCodeBarcode) {
            if (resultCode == RESULT_OK) {
                sBarcode = data.getStringExtra("barcode");
                callSearchBarCodeProduct();
            }
        }
    }


    public void callEdit(HashMap<String, String> map) {
        selectedMap = map;
        isProgress = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cached list is loaded on every start. If a cache exists, it is searched at once
        // while the download refreshes it. If there is none (an empty string or the text "null"),
        // isProgress makes DataAsync block with a dialog and start the search when it finishes.
        Result = MySession.getProductList(getApplicationContext());
        if (Result.equals("") || Result.toLowerCase().equals("null")) {
            isProgress = true;
        }
        if (!isProgress) {
            callSearchAsync();
        }

        if (isFirst) {
            isFirst = false;
            callDataAsync();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts a running doInBackground, and a cancelled task gets onCancelled
        // instead of onPostExecute, so no adapter or result work runs after destruction.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        if (!searchBarCodeProductAsync.isCancelled()) {
            searchBarCodeProductAsync.cancel(true);
        }
    }

    /**
     * An AsyncTask instance can execute only once, so each call cancels the previous task and
     * starts a fresh one.
     */
    public void callDataAsync() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }


    /**
     * isSearching is true while a SearchAsync runs; isPending records that at least one more
     * request came in meanwhile.
     */
    boolean isSearching = false;
    boolean isPending = false;

    /**
     * Suppose the user types three letters while a search runs. The first call found isSearching
     * false and started that search. The three new calls only set isPending, so exactly one more
     * search runs afterwards, reading the text as it then stands.
     */
    public void callSearchAsync() {
       if (!isSearching) {
           isSearching=true;
           isPending=false;
           if (!searchAsync.isCancelled()) {
               searchAsync.cancel(true);
           }
           searchAsync = new SearchAsync();
           MyAsync.callAsync(searchAsync);
       } else {
           isPending=true;
       }
    }

    /**
     * Same replace-and-start pattern as callDataAsync; sBarcode must already hold the code, as
     * onActivityResult ensures.
     */
    public void callSearchBarCodeProduct() {
        if (!searchBarCodeProductAsync.isCancelled()) {
            searchBarCodeProductAsync.cancel(true);
        }
        searchBarCodeProductAsync = new SearchBarCodeProductAsync();
        MyAsync.callAsync(searchBarCodeProductAsync);
    }

    /**
     * Downloads the product list, caches it, and builds the group and category counts for the
     * filter dialogs.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog appears only when there was no cache to show; otherwise the download runs
            // silently behind the cached list.
            if (isProgress) {
                pd = new ProgressDialog(Product_List.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Request parameters: BID, UID and Fyrid from the session, TFyrid only when the
            // session reports one, an empty Type and the query name "product".
            List nameValuePairs = new ArrayList<>();
            nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            if (MySession.isTFyrid(getApplicationContext())) {
                nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            nameValuePairs.add(OB.SetData("Type", ""));
            nameValuePairs.add(OB.SetData("QueryName", "product"));

            // Assigned on the background thread; every later search, and the barcode lookup,
            // parses this reply.
            Result = GetDataFromUrl.postData(getApplicationContext(), "ED", nameValuePairs.toString(), "sqlspA_MyQuery");

            Log.e("Product Result", "-" + Result);
            // A usable reply is cached, so later starts of the screen search it.
            if (Result.contains(Key_ProductId)) {
                MySession.setProductList(getApplicationContext(), Result);
            }

            // GetJsonData.getData turns the reply into one map per product; an empty list still
            // yields both All entries with a count of 0.
            ArrayList<HashMap<String,String>> DataGet = GetJsonData.getData(Result);

            try {
                // The All entries are added first so they sit at index 0; their count is the total
                // number of parsed products.
                HashMap<String, String> map = new HashMap<>();
                map.put(Key_GroupName, "All Groups");
                map.put(key_Count, "" + DataGet.size());
                map.put(key_Text, "All Groups (" + DataGet.size() + ")");
                groupArray.add(map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                HashMap<String, String> map = new HashMap<>();
                map.put(Key_SubCategoryName, "All Category");
                map.put(key_Count, "" + DataGet.size());
                map.put(key_Text, "All Category (" + DataGet.size() + ")");
                categoryArray.add(map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Tally per name. For products in groups Tea, Coffee and Tea, the loop yields All
            // Groups (3), Tea (2) and Coffee (1). A name already present has its entry replaced in
            // place by a new map whose count is one higher; a new name is appended with count 1.
            for (int i = 0; i < DataGet.size(); i++) {
                HashMap<String, String> hashMap = DataGet.get(i);
                boolean isNotSet;
                int iIndex;
                int iCount;
                // Concatenating with "" turns a missing value into "null". Missing, "null" and
                // empty names are therefore left out of the per-name tally, though still counted
                // in the All entry.
                String GroupName = "" + hashMap.get(Key_GroupName);
                if (!GroupName.toLowerCase().equals("null") && !GroupName.equals("")) {
                    isNotSet = true;
                    iIndex = 0;
                    iCount = 1;
                    for (int iG = 0; iG < groupArray.size(); iG++) {
                        HashMap<String, String> hashMapG = groupArray.get(iG);
                        if (hashMapG.get(Key_GroupName).equals(GroupName)) {
                            isNotSet = false;
                            iIndex = iG;
                            try {
                                // An unparseable stored count restarts at 1.
                                iCount = Integer.parseInt(hashMapG.get(key_Count)) + 1;
                            } catch (NumberFormatException nfe) {
                                iCount = 1;
                            }
                            break;
                        }
                    }

                    hashMap = new HashMap<>();
                    hashMap.put(Key_GroupName, GroupName);
                    hashMap.put(key_Count, "" + iCount);
                    hashMap.put(key_Text, GroupName + " (" + iCount + ")");

                    if (isNotSet) {
                        groupArray.add(hashMap);
                    } else {
                        groupArray.set(iIndex, hashMap);
                    }
                }

                //for categories
                hashMap = DataGet.get(i);

                // The product row is read again just above because hashMap was reused for the
                // group entry; the same tally then runs over SubCategoryName.
                String SubCategoryName = "" + hashMap.get(Key_SubCategoryName);
                if (!SubCategoryName.toLowerCase().equals("null") && !SubCategoryName.equals("")) {
                    isNotSet = true;
                    iIndex = 0;
                    iCount = 1;
                    for (int iG = 0; iG < categoryArray.size(); iG++) {
                        HashMap<String, String> hashMapG = categoryArray.get(iG);
                        if (hashMapG.get(Key_SubCategoryName).equals(SubCategoryName)) {
                            isNotSet = false;
                            iIndex = iG;
                            try {
                                iCount = Integer.parseInt(hashMapG.get(key_Count)) + 1;
                            } catch (NumberFormatException nfe) {
                                iCount = 1;
                            }
                            break;
                        }
                    }

                    hashMap = new HashMap<>();
                    hashMap.put(Key_SubCategoryName, SubCategoryName);
                    hashMap.put(key_Count, "" + iCount);
                    hashMap.put(key_Text, SubCategoryName + " (" + iCount + ")");

                    if (isNotSet) {
                        categoryArray.add(hashMap);
                    } else {
                        categoryArray.set(iIndex, hashMap);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Labels show the All entries, which exist even when the reply held no products.
            txtGroup.setText(groupArray.get(0).get(key_Text));
            txtCategory.setText(categoryArray.get(0).get(key_Text));

            try {
                // Without a cache, onStart skipped the search, so it runs here on the downloaded
                // list; pd is created only in this case as well.
                if (isProgress) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    callSearchAsync();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so that later runs go without a dialog and leave searching to onStart and
            // the filters.
            isProgress = false;
        }
    }


    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        // A new list is built for each search. dataArray and the old adapter keep their list
        // until onPostExecute makes this one dataArray and attaches the new adapter.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The query text is read on the main thread before the background work; text typed
            // after this point is picked up by the pending follow-up run.
            strSearch = edSearch.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Each search parses Result afresh. A JSONException, such as a product missing one
                // of the fields read below or text that is not a JSON array, ends the loop and
                // keeps only the rows gathered before it.
                JSONArray jsonArray = new JSONArray(Result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String sCat = jsonObject.getString(Key_SubCategoryName);
                    String sGroup = jsonObject.getString(Key_GroupName);
                    String sName = jsonObject.getString(Key_ProductName);

                    boolean isGroup = false;
                    boolean isCategory = false;

                    // A product passes when each filter is empty or equal to its value and its
                    // name contains the typed text ignoring case. With category "Tea" and text
                    // "gre", "Green Tea" in Tea is kept but "Black Tea" is not.
                    if (selectedGroups.equals("") || sGroup.equals(selectedGroups)) {
                        isGroup = true;
                    }

                    if (selectedCategory.equals("") || sCat.equals(selectedCategory)) {
                        isCategory = true;
                    }

                    if (isGroup && isCategory) {
                        if (sName.toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                            HashMap<String, String> dataMap = new HashMap<String, String>();
                            dataMap.put(Key_ProductId, jsonObject.getString(Key_ProductId));
                            dataMap.put(Key_ProductName, jsonObject.getString(Key_ProductName));
                            dataMap.put(Key_ProductCode, jsonObject.getString(Key_ProductCode));
                            dataMap.put(Key_Sale_rate, jsonObject.getString(Key_Sale_rate));
                            dataMap.put(Key_TaxPer, jsonObject.getString(Key_TaxPer));
                            dataMap.put(Key_IGST, jsonObject.getString(Key_IGST));
                            dataMap.put(Key_AdditionalPer, jsonObject.getString(Key_AdditionalPer));
                            dataMap.put(Key_Tax_mstid, jsonObject.getString(Key_Tax_mstid));
                            dataMap.put(Key_TaxGroupId, jsonObject.getString(Key_TaxGroupId));
                            dataMap.put(Key_unt_id, jsonObject.getString(Key_unt_id));
                            dataMap.put(Key_ConversionUnit, jsonObject.getString(Key_ConversionUnit));
                            dataMap.put(Key_ImagePath, jsonObject.getString(Key_ImagePath));
                            dataMap.put(Key_ConRatio, jsonObject.getString(Key_ConRatio));
                            dataMap.put(Key_SubCategoryName, jsonObject.getString(Key_SubCategoryName));
                            dataMap.put(Key_GroupName, jsonObject.getString(Key_GroupName));

                            // Text1 carries the product name for display; Text2 and TextR1 are
                            // left empty.
                            dataMap.put(list_Adapter.Key_Text1, jsonObject.getString(Key_ProductName));
                            dataMap.put(list_Adapter.Key_Text2, "");
                            dataMap.put(list_Adapter.Key_TextR1, "");
                            rows.add(dataMap);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread, so the list and the item click index switch together.
            // isSearching is cleared before the pending check so that callSearchAsync can start
            // the follow-up run.
            dataArray = rows;
            Item_list_Adapter adapter = new Item_list_Adapter(Product_List.this, dataArray, isImageShow);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            isSearching=false;
            if(isPending){
                isPending=false;
                callSearchAsync();
            }
        }
    }


    /**
     * Looks up the scanned code in the cached list by its Alias field and returns the first match
     * to the caller.
     */
    private class SearchBarCodeProductAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        HashMap<String, String> mapBarCodeProduct = new HashMap<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Unlike DataAsync, this task always shows the dialog, so onPostExecute can dismiss it
            // without checking whether it exists.
            pd = new ProgressDialog(Product_List.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONArray jsonArray = new JSONArray(Result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Exact, case-sensitive match; break keeps the first product with that Alias.
                    if (jsonObject.getString("Alias").equals(sBarcode)) {
                        mapBarCodeProduct.put(Key_ProductId, jsonObject.getString(Key_ProductId));
                        mapBarCodeProduct.put(Key_ProductName, jsonObject.getString(Key_ProductName));
                        mapBarCodeProduct.put(Key_ProductCode, jsonObject.getString(Key_ProductCode));
                        mapBarCodeProduct.put(Key_Sale_rate, jsonObject.getString(Key_Sale_rate));
                        mapBarCodeProduct.put(list_Adapter.Key_Text1, jsonObject.getString(Key_ProductName));
                        mapBarCodeProduct.put(list_Adapter.Key_Text2, "");
                        mapBarCodeProduct.put(list_Adapter.Key_TextR1, "");
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // An empty map means no match. A match returns only id, name, code and sale rate,
            // fewer extras than a list tap.
            if (mapBarCodeProduct.size() != 0) {
                Intent intent = new Intent();
                intent.putExtra(Key_ProductId, mapBarCodeProduct.get(Key_ProductId));
                intent.putExtra(Key_ProductName, mapBarCodeProduct.get(Key_ProductName));
                intent.putExtra(Key_ProductCode, mapBarCodeProduct.get(Key_ProductCode));
                intent.putExtra(Key_Sale_rate, mapBarCodeProduct.get(Key_Sale_rate));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "Product not found from your barcode, please try again.", 2);
            }
        }
    }
}
