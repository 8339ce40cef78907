/*
 * Shows CRM contacts as leads, fetched from the server and then filtered locally by city, status
 * and free text. OnlineDataAsyncTask posts a crmcontactmaster query and stores the parsed rows in
 * tempArray. It also builds cityArray and statusArray, each headed by an "All" entry with the
 * total, with labels that carry per-value counts. When it ends, it clears both filters and calls
 * callSearch, which runs SearchAsyncTask to copy matching rows into contactArray and set a new
 * Leads_list_Adapter. Choosing a city clears the status filter and choosing a status clears the
 * city filter, so at most one of them is active.
 */
package com.norvaro.crm;

import android.app.ProgressDialog;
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
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Leads_List extends AppCompatActivity {

	public static String key_AccountId="AccountId",key_ContactId="ContactId",
			key_MobilePhone="MobilePhone",key_LeadStatus="LeadStatus",key_AccountName="AccountName",
			key_LeadSource="LeadSource",key_CreatedTime="CreatedTime",key_FullName="FullName",key_city="city",
			key_AreaName="AreaName",key_Count="Count",key_Text="Text",key_ImagePath="ImagePath";

	EditText edSearch;
	ListView listView;
	FloatingActionButton fabAdd;
	TextView txtStatus,txtCity;
	/**
	 * tempArray holds the full result of the last fetch. contactArray holds only the rows that
	 * passed the current filters and is what the list shows.
	 */
	ArrayList<HashMap<String, String>> tempArray=new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> contactArray=new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> statusArray=new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> cityArray=new ArrayList<HashMap<String, String>>();

	String sResult="";
	String selectedStatus="",selectedCity="";
	/**
	 * isRefresh makes onStart fetch again. isSearching and isPending let callSearch run one filter
	 * pass at a time and replay one request that arrived meanwhile.
	 */
	boolean isRefresh=true,isSearching=false,isPending=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leads_list);

		TextView txtTitle=(TextView)findViewById(R.id.txtTitle);
		ImageView imgLeft,imgRight;
		imgLeft=(ImageView)findViewById(R.id.imgLeft);
		imgRight=(ImageView)findViewById(R.id.imgRight);
		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtTitle.setText("Leads");

		edSearch=(EditText)findViewById(R.id.edSearch);
		listView=(ListView)findViewById(R.id.listView);
		fabAdd=(FloatingActionButton)findViewById(R.id.fabAdd);
		txtStatus=(TextView)findViewById(R.id.txtStatus);
		txtCity=(TextView)findViewById(R.id.txtCity);

		fabAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the data stale so onStart fetches again when the screen returns from
				// Add_Contact. Emptying tempArray keeps old rows out of any search run before
				// then.
				isRefresh=true;
				tempArray=new ArrayList<HashMap<String,String>>();
				MyIntent.Goto(Leads_List.this, Add_Contact.class);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		txtCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DynamicListDialog(Leads_List.this,"City",cityArray,key_Text,"",
						new DynamicListDialog.onSelectListener() {

					@Override
					public void onSelect(HashMap<String, String> data) {
						// Picking a city drops the status filter and resets the status label to
						// the first statusArray entry, the "All Status" total.
						selectedStatus="";
						selectedCity=data.get(key_city);
						txtCity.setText(data.get(key_Text));
						txtStatus.setText(statusArray.get(0).get(key_Text));
						// The "All City" entry carries the value "All City", which becomes an
						// empty filter meaning every city.
						if(selectedCity.equals("All City")){
							selectedCity="";
						}
						callSearch();
					}

					@Override
					public void onCancel() {

					}
				}).show();
			}
		});

		txtStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DynamicListDialog(Leads_List.this,"Status",statusArray,key_Text,"",
						new DynamicListDialog.onSelectListener() {

					@Override
					public void onSelect(HashMap<String, String> data) {
						// This mirrors the city choice: the city filter is cleared and its label
						// is reset to the "All City" entry at index 0.
						selectedCity="";
						selectedStatus=data.get(key_LeadStatus);
						txtStatus.setText(data.get(key_Text));
						txtCity.setText(cityArray.get(0).get(key_Text));
						if(selectedStatus.equals("All Status")){
							selectedStatus="";
						}
						callSearch();
					}

					@Override
					public void onCancel() {

					}
				}).show();
			}
		});

		edSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Every edit reruns the filter, and callSearch folds edits made during a running
				// pass into one follow-up pass.
				callSearch();
			}
		});

		// The tasks are created here without being started, so onDestroy, callSearch and
		// callDataAsync can call isCancelled and cancel on them before the first real run.
		searchAsyncTask=new SearchAsyncTask();
		onlineDataAsyncTask=new OnlineDataAsyncTask();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(!searchAsyncTask.isCancelled())
			searchAsyncTask.cancel(true);
		if(!onlineDataAsyncTask.isCancelled())
			onlineDataAsyncTask.cancel(true);
	}
	@Override
	public void onStart(){
		super.onStart();
		// Data is fetched only on the first start or after the add button sets isRefresh, not on
		// every return to the screen.
		if(isRefresh){
			isRefresh=false;
			callDataAsync();
		}
	}

	// Runs one search at a time; a request made meanwhile is replayed when the current one ends
	public void callSearch(){
		if(!isSearching){
			isSearching=true;
			isPending=false;
			// An AsyncTask instance can run only once, so any earlier task is cancelled and a new
			// one is started.
			if(!searchAsyncTask.isCancelled())
				searchAsyncTask.cancel(true);
			searchAsyncTask=new SearchAsyncTask();
			MyAsync.callAsync(searchAsyncTask);
		}else{
			isPending=true;
		}
	}

	public void callDataAsync(){
		if(!onlineDataAsyncTask.isCancelled())
			onlineDataAsyncTask.cancel(true);
		onlineDataAsyncTask=new OnlineDataAsyncTask();
		MyAsync.callAsync(onlineDataAsyncTask);
	}

	SearchAsyncTask searchAsyncTask;
	private class SearchAsyncTask extends AsyncTask<Void, Void, Void> {
		String sSearch="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each pass makes a new list, so the adapter from an earlier pass keeps its own list.
			// The search text is read here on the UI thread and lowercased for a case-insensitive
			// match.
			contactArray=new ArrayList<HashMap<String,String>>();
			sSearch=edSearch.getText().toString().toLowerCase();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			for(int i=0;i<tempArray.size();i++){
				HashMap<String, String> tempHash=tempArray.get(i);

				boolean bCity=false,bStatus=false;
				if(selectedCity.equals("") || selectedCity.equals(tempHash.get(key_city))){
					bCity=true;
				}
				if(selectedStatus.equals("") || selectedStatus.equals(tempHash.get(key_LeadStatus))){
					bStatus=true;
				}

				if(bCity && bStatus) {
					// Matching runs on the map's toString, so the text is sought in keys as well
					// as values. For example, "ram" matches a row whose FullName contains "Ram".
					// An empty search matches every row that passed both filters.
					if (tempHash.toString().toLowerCase().contains(sSearch) || sSearch.equals("")) {
						contactArray.add(tempHash);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Leads_list_Adapter adapter=new Leads_list_Adapter(Leads_List.this, contactArray);
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
			// isSearching is cleared before the pending check so that the replayed callSearch
			// starts a new task instead of just setting isPending again.
			isSearching=false;
			if(isPending){
				isPending=false;
				callSearch();
			}
		}
	}

	OnlineDataAsyncTask onlineDataAsyncTask;
	private class OnlineDataAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog proggressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proggressDialog = new ProgressDialog(Leads_List.this);
			proggressDialog.setMessage("Please Wait...");
			proggressDialog.setCanceledOnTouchOutside(false);
			proggressDialog.show();

			// All three lists are replaced on the UI thread before the background fetch fills
			// them.
			tempArray=new ArrayList<HashMap<String,String>>();
			statusArray=new ArrayList<HashMap<String,String>>();
			cityArray=new ArrayList<HashMap<String,String>>();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				List<String> lLeadPara=new ArrayList<String>();
				lLeadPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
				lLeadPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
				lLeadPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
				lLeadPara.add(OB.SetData("Type", ""));
				lLeadPara.add(OB.SetData("QueryName", "crmcontactmaster"));

				Log.e("Lead Para", "-" + lLeadPara.toString());
				// Sends the session's BID, UID and Fyrid, an empty Type and the query name, each
				// wrapped by OB.SetData and joined by the list's toString, to storeMyQuery.
				sResult=GetDataFromUrl.postData(getApplicationContext(),"ED",lLeadPara.toString(),
						"storeMyQuery");
				Log.e("Lead Result", "-" + sResult);
			} catch (Exception e) {
				e.printStackTrace();
			}

			tempArray=GetJsonData.getData(sResult);

			try{
				HashMap<String, String> tempHas=new HashMap<String, String>();
				// This "All" entry goes in first, at index 0 of statusArray and likewise of
				// cityArray. The dialogs, the label resets and onPostExecute all read it there.
				tempHas.put(key_LeadStatus, "All Status");
				tempHas.put(key_Count, ""+tempArray.size());
				tempHas.put(key_Text, "All Status ("+tempArray.size()+")");
				statusArray.add(tempHas);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try{
				HashMap<String, String> tempHas=new HashMap<String, String>();
				tempHas.put(key_city, "All City");
				tempHas.put(key_Count, ""+tempArray.size());
				tempHas.put(key_Text, "All City ("+tempArray.size()+")");
				cityArray.add(tempHas);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Count the leads per city and per status for the filter lists
			for(int i=0;i<tempArray.size();i++){
				// Example: cities A, B, A give [All City (3), A (1)], then B (1) is appended. When
				// A comes again it is found at index 1, its count 1 is parsed and raised to 2, and
				// the entry is replaced by "A (2)".
				HashMap<String, String> tempHas=tempArray.get(i);

				String sCity="",sStatus="";
				sCity=""+tempHas.get(key_city);
				sStatus=""+tempHas.get(key_LeadStatus);

				// Values that are missing read as "null" through the "" prefix. They are left out
				// of the filter lists but still count toward the All totals.
				if(!sCity.toLowerCase().equals("null") && !sCity.equals("")){
					boolean isAddNew=true;
					int count=1;
					int index=0;
					for(int k=0;k<cityArray.size();k++){
						HashMap<String, String> cityHas=cityArray.get(k);
						if(cityHas.get(key_city).equals(sCity)){
							isAddNew=false;
							index=k;
							try {
								count = Integer.parseInt(cityHas.get(key_Count));
								count = count + 1;
							} catch (NumberFormatException e) {
								count=1;
							}
							break;
						}
					}
					HashMap<String, String> tempCity=new HashMap<String, String>();
					tempCity.put(key_city, sCity);
					tempCity.put(key_Count, ""+count);
					tempCity.put(key_Text, sCity+" ("+count+")");
					if(isAddNew){
						cityArray.add(tempCity);
					}else{
						// Entries are replaced rather than edited, and they stay in order of first
						// appearance.
						cityArray.set(index,tempCity);
					}
				}

				if(!sStatus.toLowerCase().equals("null") && !sStatus.equals("")){
					boolean isAddNew=true;
					int count=1;
					int index=0;
					for(int k=0;k<statusArray.size();k++){
						HashMap<String, String> statHas=statusArray.get(k);
						if(statHas.get(key_LeadStatus).equals(sStatus)){
							isAddNew=false;
							index=k;
							try {
								count = Integer.parseInt(statHas.get(key_Count));
								count = count + 1;
							} catch (NumberFormatException e) {
								count=1;
							}
							break;
						}
					}
					HashMap<String, String> tempStatus=new HashMap<String, String>();
					tempStatus.put(key_LeadStatus, sStatus);
					tempStatus.put(key_Count, ""+count);
					tempStatus.put(key_Text, sStatus+" ("+count+")");
					if(isAddNew){
						statusArray.add(tempStatus);
					}else{
						statusArray.set(index,tempStatus);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (proggressDialog != null && proggressDialog.isShowing()) {
					proggressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Both labels show the All entries and both filters are cleared, so the first pass
			// after a fetch lists every row.
			txtCity.setText(cityArray.get(0).get(key_Text));
			txtStatus.setText(statusArray.get(0).get(key_Text));

			selectedCity="";
			selectedStatus="";
			callSearch();
		}
	}
}
