/*
 * Lists expense records fetched from a server for a chosen start and end date, with a text box
 * that filters the loaded rows. Both dates start at today; onCreate and the date pickers call
 * callDataAsync, whose DataAsync posts the user id and date range, parses the reply into tempArray
 * and then calls callSearchAsync. SearchAsync copies the rows of tempArray that match the search
 * text into dataArray and installs a new Expanse_list_Adapter over it. Text edits rerun only the
 * search, not the fetch, and the isSearching and isPending flags collapse overlapping searches
 * into one follow-up.
 */
package com.norvaro.crm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ExpanseList extends AppCompatActivity {

    TextView txtStartDate,txtEndDate;
    LinearLayout layStartDate,layEndDate;
    EditText edSearch;
    ListView listView;
    SearchAsync searchAsync;
    DataAsync dataAsync;
    /**
     * tempArray holds every row of the last fetch; dataArray holds the subset shown after
     * filtering.
     */
    ArrayList<HashMap<String,String>> dataArray = new ArrayList<>();
    ArrayList<HashMap<String,String>> tempArray = new ArrayList<>();
    /**
     * The string fields hold the ConvertDate.getDateToYMD form that is posted to the server; the
     * Date fields are kept for comparing picks.
     */
    String sStartDate = "",sEndDate = "";
    Date dStartDate,dEndDate;

    public static String Key_Id = "Id";
    public static String Key_ExpDate = "ExpDate";
    public static String Key_ExpTypeName = "ExpTypeName";
    public static String Key_CashAccountName = "CashAccountName";
    public static String Key_TotalExp = "TotalExp";
    public static String Key_AssignUser = "AssignUser";
    public static String Key_ImagePath = "ImagePath";
    public static String Key_Narration = "Narration";

    /**
     * isSearching is true while a search task runs; isPending records that another search was
     * asked for meanwhile.
     */
    boolean isSearching = false,isPending = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expanse_list);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtTitle.setText("Expanse List");

        listView  = findViewById(R.id.listView);
        layStartDate = findViewById(R.id.layStartDate);
        layEndDate = findViewById(R.id.layEndDate);
        txtEndDate = findViewById(R.id.txtEndDate);
        txtStartDate= findViewById(R.id.txtStartDate);
        edSearch = findViewById(R.id.edSearch);

        // Both ends default to the current day, so the first fetch covers only today.
        dStartDate = new Date();
        dEndDate = new Date();
        sStartDate = ConvertDate.getDateToYMD(dStartDate);
        txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));
        sEndDate = ConvertDate.getDateToYMD(dEndDate);
        txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));


        layStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePicker(txtStartDate,true);
            }
        });
        layEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePicker(txtEndDate,false);
            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                ExpanseList.this.callSearchAsync();
            }
        });

        // Task objects exist before first use, so callDataAsync, callSearchAsync and onDestroy
        // have a task to check with isCancelled.
        searchAsync = new SearchAsync();
        dataAsync = new DataAsync();
        callDataAsync();
    }

    public void myDatePicker(final TextView txt, final boolean isStartDate)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ExpanseList.this);
        final DatePicker datePicker = new DatePicker(ExpanseList.this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);


        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int iYear = datePicker.getYear();
                int iMonth = datePicker.getMonth();
                int iDay = datePicker.getDayOfMonth();

                // DatePicker months are zero-based, hence the +1: day 5 with month index 2 builds
                // "5-3-" followed by the year, which ConvertDate.getDateFromDMY parses back.
                String sDate = iDay+"-"+(iMonth+1)+"-"+iYear;
                Date date = ConvertDate.getDateFromDMY(sDate);


                if(isStartDate)
                {

                    // A start later than the end is refused, but the same calendar day as the end
                    // is allowed even if its time of day compares greater, because the YMD strings
                    // are then equal. The check is skipped when the end date string is empty.
                    if(date.getTime() > dEndDate.getTime() && !ConvertDate.getDateToYMD(date).equals(sEndDate) && !sEndDate.equals(""))
                    {
                        ToastMsg.mToastMsg(getApplicationContext(),"Please select start date less than end Date",1);
                    }else
                    {
                        // An accepted date updates the posted string, the shown text and the
                        // compared Date together, then refetches with the new range.
                        sStartDate = ConvertDate.getDateToYMD(date);
                        txt.setText(ConvertDate.getDateToDMY(date));

                        dStartDate = date;
                        callDataAsync();
                    }
                }else //End Date
                {
                    // Mirror of the start check: an earlier end is refused unless it falls on the
                    // start's day.
                    if(date.getTime() < dStartDate.getTime() && !ConvertDate.getDateToYMD(date).equals(sStartDate) && !sStartDate.equals(""))
                    {
                        ToastMsg.mToastMsg(getApplicationContext(),"Please select end date greater than start Date",1);
                    }else
                    {
                        sEndDate = ConvertDate.getDateToYMD(date);
                        txt.setText(ConvertDate.getDateToDMY(date));

                        dEndDate = date;
                        callDataAsync();
                    }
                }



            }

        });
        builder.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Running tasks are cancelled so they do not touch views after the activity is gone. A
        // cancelled fetch skips onPostExecute, so its progress dialog is dismissed here.
        if(!dataAsync.isCancelled())
        {
            dataAsync.cancel(true);
        }
        if (dataAsync.pd!=null && dataAsync.pd.isShowing())
        {
            dataAsync.pd.dismiss();
        }
        if(!searchAsync.isCancelled())
        {
            searchAsync.cancel(true);
        }
    }

    /**
     * Any tracked fetch is cancelled before a new one starts; a cancelled task skips
     * onPostExecute, so it does not rerun the search itself.
     */
    public void callDataAsync()
    {
        if(!dataAsync.isCancelled())
        {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }
    /**
     * While one search runs, further calls only set isPending, and the finishing task then starts
     * one more search with the latest text.
     */
    public void callSearchAsync()
    {
        if(!isSearching)
        {
            isSearching=true;
            isPending=false;
            if(!searchAsync.isCancelled())
            {
                searchAsync.cancel(true);
            }
            searchAsync = new SearchAsync();
            MyAsync.callAsync(searchAsync);
        }else
        {
            isPending=true;
        }
    }


    private class DataAsync extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ExpanseList.this);
            pd.setMessage("Please Wait...");
            // The progress dialog cannot be dismissed by the user, so it covers the screen until
            // the fetch ends.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The parameters are built as a list and sent as its toString text, together with "ED"
            // and the procedure name, through GetDataFromUrl.postData.
            List nvpArray = new ArrayList<>();
            nvpArray.add(OB.SetData("UID",MySession.getUID(getApplicationContext())));
            nvpArray.add(OB.SetData("StartDate",sStartDate));
            nvpArray.add(OB.SetData("EndDate",sEndDate));

            String sResult = GetDataFromUrl.postData(getApplicationContext(),"ED",nvpArray.toString(),"storeGetExpanceForCRM");
            Log.e("ExpanseResult", "-" + sResult);

            // GetJsonData.getData turns the reply into the row maps that later searches read.
            tempArray = GetJsonData.getData(sResult);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try
            {
                if (pd!=null && pd.isShowing())
                {
                    pd.dismiss();
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }

            // Searching after every fetch reapplies the current filter text to the new rows.
            callSearchAsync();
        }
    }

    private class SearchAsync extends AsyncTask<Void,Void,Void>
    {
        String sSearch = "";
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // A new list is made on the main thread before filtering, so the adapter from the
            // previous search keeps its own list while this one fills.
            dataArray = new ArrayList<>();

            sSearch = edSearch.getText().toString().toLowerCase();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            for (int i = 0; i < tempArray.size(); i++)
            {
                HashMap<String,String> rowMap = tempArray.get(i);
                // Rows are matched on their whole map text, keys included, without regard to case;
                // an empty search string is contained in every text, so all rows pass.
                if (rowMap.toString().toLowerCase().contains(sSearch))
                {
                    dataArray.add(rowMap);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            Expanse_list_Adapter list_adapter = new Expanse_list_Adapter(ExpanseList.this,dataArray);
            list_adapter.notifyDataSetChanged();
            listView.setAdapter(list_adapter);
            // isSearching is cleared only after the new adapter is set, so a pending search runs
            // after the list that was just shown.
            isSearching=false;

            if(isPending)
            {
                isPending=false;
                callSearchAsync();
            }
        }
    }
}
