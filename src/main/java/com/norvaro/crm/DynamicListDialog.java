/*
 * Shows a searchable, cancelable list of string maps as a dialog and hands the tapped row back to
 * the caller through onSelectListener. The constructor stores the full list, the title and the two
 * keys whose values fill each row, and onCreate wires the views and runs a first search so every
 * row appears. Each edit of the search box calls callSearchDialog, which runs SearchDialogAsync
 * off the main thread and then swaps a fresh DynamicList_Adapter into the ListView. Row taps index
 * into searchDataArrayList, so that field has to match the list the current adapter shows.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.norvaro.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

public class DynamicListDialog extends Dialog
{
    public Activity mActivity;
    CardView crdDCancel;
    EditText edDSearch;
    ListView listViewD;
    SearchDialogAsync searchDialogAsync;
    DynamicList_Adapter list_adapter;

    /**
     * key1 and key2 name the map entries drawn in the first and second text line of each row; an
     * empty key hides that line.
     */
    String sTitle, key1, key2;
    TextView txtDTitle;

    /**
     * Row maps whose isSelected entry equals "1" are drawn on the accent background in getView.
     */
    public static String key_isSelected = "isSelected";
    public static String key_Position = "Position";

    /**
     * dataArrayList is the full list from the caller; searchDataArrayList is the filtered subset
     * currently on screen.
     */
    ArrayList<HashMap<String,String>> dataArrayList = new ArrayList<>();
    ArrayList<HashMap<String,String>> searchDataArrayList = new ArrayList<>();


    /**
     * isSearchingDialog is true while a search task runs; isPendingDialog records that the text
     * changed meanwhile, so one more search follows when the current one ends.
     */
    boolean isPendingDialog = false;
    boolean isSearchingDialog = false;

    private onSelectListener onSelectListener;
    /**
     * The list is kept by reference, not copied, so entries the caller changes before a search are
     * seen by that search.
     */
    public DynamicListDialog(Activity activity, String sTitle,ArrayList<HashMap<String,String>> dataArrayList, String key1, String key2,
                             onSelectListener selectListener)
    {
        super(activity, R.style.MYDIALOG);
        // Fully transparent, so only the inflated layout is drawn and the window adds
        // no background of its own.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed when the dialog opens, even though the
        // dialog contains the search box.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        this.mActivity = activity;
        this.sTitle = sTitle;
        this.dataArrayList=dataArrayList;
        this.key1=key1;
        this.key2=key2;
        this.onSelectListener = selectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_list_dialog);

        txtDTitle = findViewById(R.id.txtDTitle);
        crdDCancel = findViewById(R.id.crdDCancel);
        edDSearch = findViewById(R.id.edDSearch);
        listViewD = findViewById(R.id.listViewD);

        txtDTitle.setText(sTitle);

        // A first task object exists before any text change, so the first callSearchDialog has a
        // task to check with isCancelled.
        searchDialogAsync = new SearchDialogAsync();
        edDSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs on every edit, including each typed character; callSearchDialog collapses
                // bursts into at most one follow-up search.
                callSearchDialog();
            }
        });
        listViewD.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The position is valid for searchDataArrayList because the adapter was built from
                // that very list in onPostExecute.
                HashMap<String,String> item = searchDataArrayList.get(position);

                // The listener is called before dismiss, so it receives the map while the dialog
                // is still showing; the listener must not be null or this throws a
                // NullPointerException.
                onSelectListener.onSelect(item);
                dismiss();
            }
        });
        crdDCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The cancel card reports onCancel to the listener before closing the dialog.
                onSelectListener.onCancel();
                dismiss();
            }
        });

        // The initial search runs with an empty query, which fills the list with every row.
        callSearchDialog();
    }




    /**
     * Starts a search if none is running, otherwise only marks one as pending. Example: typing
     * three letters quickly starts a search on the first, sets isPendingDialog on the second and
     * third, and the finishing task then starts exactly one more search that reads the full
     * three-letter text.
     */
    public void callSearchDialog()
    {
        if(!isSearchingDialog)
        {
            isSearchingDialog=true;
            isPendingDialog=false;

            // The old task object is cancelled before being replaced; an AsyncTask instance can
            // run only once, so a new one is created each time.
            if(!searchDialogAsync.isCancelled())
            {
                searchDialogAsync.cancel(true);
            }
            searchDialogAsync = new SearchDialogAsync();
            searchDialogAsync.execute();
        }else
        {
            isPendingDialog=true;
        }
    }



    private class SearchDialogAsync extends AsyncTask<Void,Void,Void>
    {
        String sSearch = "";
        // The task fills a list of its own, because the adapter on screen and the row taps still
        // use searchDataArrayList; onPostExecute makes this one searchDataArrayList.
        ArrayList<HashMap<String,String>> rows = new ArrayList<>();
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The query is read on the main thread before the background work and lowercased, so
            // matching ignores case.
            sSearch = edDSearch.getText().toString().toLowerCase();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            for (int ii = 0; ii < dataArrayList.size(); ii++)
            {
                HashMap<String,String> map = dataArrayList.get(ii);
                // Matching tests the whole map text, keys included. A row {Name=Ravi, City=Pune}
                // reads as {name=ravi, city=pune} once lowercased, so "pune" matches, and so does
                // "city" for every row holding that key. An empty query keeps every row.
                if (map.toString().toLowerCase().contains(sSearch) || sSearch.equals(""))
                {
                    rows.add(map);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // The adapter is rebuilt rather than updated, and the flags are cleared only after the
            // new list is on screen, so a pending search starts from a settled state.
            searchDataArrayList = rows;
            list_adapter = new DynamicList_Adapter(mActivity,searchDataArrayList);
            list_adapter.notifyDataSetChanged();
            listViewD.setAdapter(list_adapter);
            isSearchingDialog=false;
            if(isPendingDialog)
            {
                isPendingDialog=false;
                callSearchDialog();
            }
        }
    }


    public class DynamicList_Adapter extends BaseAdapter
    {
        Activity activity;
        private ArrayList<HashMap<String,String>> data;

        private LayoutInflater inflater = null;
        public DynamicList_Adapter(Activity a, ArrayList<HashMap<String,String>> d)
        {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return data.size();
        }

        @Override
        public Object getItem(int position)
        {
            // getItem returns the position, not the map; the row itself is read from
            // searchDataArrayList instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // View holder pattern: a recycled row reuses the child views found when it was first
            // inflated.
            MyHolderView holderView=null;
            if(convertView==null)
            {
                convertView=inflater.inflate(R.layout.dynamic_list_adapter,null);

                holderView=   new MyHolderView(convertView);
                convertView.setTag(holderView);
            }
            else
                holderView=  (MyHolderView) convertView.getTag();

            HashMap<String,String> dataMap=data.get(position);

            String s1 = "";
            String s2 = "";
            String selectedValue = "";
            try
            {
                // The ""+ concatenation turns a missing entry into the text "null", which is why
                // the checks below reject "null" as well as an empty string.
                selectedValue = ""+dataMap.get(key_isSelected);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                String value = ""+dataMap.get(key1);
                if(!key1.equals(""))
                    s1 = s1+value;
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                String value = ""+dataMap.get(key2);
                if(!key2.equals(""))
                    s2 = s2+value;
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // A line is hidden when its key is empty, its entry is missing, or its value reads
            // null in any letter case.
            if(!s1.equals("") && !s1.toLowerCase().equals("null"))
            {
                holderView.txt1.setText(s1);
                holderView.txt1.setVisibility(View.VISIBLE);
            }else
            {
                holderView.txt1.setVisibility(View.GONE);
            }

            if(!s2.equals("") && !s2.toLowerCase().equals("null"))
            {
                holderView.txt2.setText(s2);
                holderView.txt2.setVisibility(View.VISIBLE);
            }else
            {
                holderView.txt2.setVisibility(View.GONE);
            }

            // Both branches set a colour, since a recycled row may still carry the previous row's
            // background.
            if(selectedValue.equals("1"))
            {
                holderView.layMain.setBackgroundColor(GetResources.getColor(activity,R.color.colorAccent_Trans));
            }else
            {
                holderView.layMain.setBackgroundColor(GetResources.getColor(activity,R.color.clr_White));
            }

            return convertView;
        }


        class MyHolderView
        {
            LinearLayout layMain;
            TextView txt1,txt2;

            MyHolderView(View view)
            {
                layMain=view.findViewById(R.id.layMain);
                txt1=view.findViewById(R.id.txt1);
                txt2=view.findViewById(R.id.txt2);
            }
        }
    }


    public interface onSelectListener
    {
        void onSelect(HashMap<String,String> data);
        void onCancel();
    }
}
