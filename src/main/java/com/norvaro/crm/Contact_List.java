/*
 * Lists contacts for picking one: a search box filters the list, and tapping a row returns that
 * contact's fields to the caller as the activity result. The contacts come from a JSON response
 * cached in the session. OnlineDataAsyncTask refreshes that cache from the server when it is empty
 * or after a return from the add screen. Searches run in SearchAsyncTask one at a time, kept in
 * order by isSearching and isPending. Both tasks share tempArray as the unfiltered source and
 * contactArray as the rows on screen.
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
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Contact_List extends AppCompatActivity
{

	EditText edSearch;
	ListView listView;
	FloatingActionButton fabAdd;
	
	SearchAsyncTask searchAsyncTask;
	/**
	 * Holds the unfiltered contacts loaded from the cached response. Emptying it makes the next
	 * search reload from the cache and, if that is still empty, fetch online.
	 */
	ArrayList<HashMap<String, String>> tempArray=new ArrayList<HashMap<String, String>>();
	/**
	 * Holds the rows on screen; a clicked row's position indexes into this list, so it must stay
	 * the adapter's list.
	 */
	ArrayList<HashMap<String, String>> contactArray=new ArrayList<HashMap<String, String>>();
	
	/**
	 * isRefresh asks onStart to refetch; isSearching marks a running search; isPending records a
	 * text change made during that search, so one more search runs afterwards.
	 */
	boolean isRefresh=false;
	boolean isSearching=false;
	boolean isPending=false;
	
	/**
	 * These key names are shared by the JSON rows, the row adapter and the extras of the result
	 * intent.
	 */
	public static String key_AccountId="AccountId";
	public static String key_AccountName="AccountName";
	public static String key_AreaName="AreaName";
	public static String key_FullName="FullName";
	public static String key_MobilePhone="MobilePhone";
	public static String key_ContactId="ContactId";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		
		TextView txtTitle=(TextView)findViewById(R.id.txtTitle);
		ImageView imgLeft=(ImageView)findViewById(R.id.imgLeft);
		ImageView imgRight=(ImageView)findViewById(R.id.imgRight);
		
		imgLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		txtTitle.setText("Contact List");
		
		edSearch=(EditText)findViewById(R.id.edSearch);
		listView=(ListView)findViewById(R.id.listView);
		fabAdd=(FloatingActionButton)findViewById(R.id.fabAdd);
		
		fabAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Clearing tempArray and setting isRefresh makes onStart refetch, with the
				// progress dialog, on return from Add_Contact. isRefresh is never reset, so every
				// later onStart refetches too.
				isRefresh=true;
				tempArray=new ArrayList<HashMap<String,String>>();
				MyIntent.Goto(Contact_List.this, Add_Contact.class);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				HashMap<String, String> d=new HashMap<String, String>();
				d=contactArray.get(position);
				
				// Returns the picked contact to the caller through setResult; a field missing from
				// the row becomes a null extra.
				Intent returnIntent=new Intent();
				returnIntent.putExtra(key_AccountId,d.get(key_AccountId));
				returnIntent.putExtra(key_AccountName,d.get(key_AccountName));
				returnIntent.putExtra(key_AreaName,d.get(key_AreaName));
				returnIntent.putExtra(key_FullName,d.get(key_FullName));
				returnIntent.putExtra(key_MobilePhone,d.get(key_MobilePhone));
				returnIntent.putExtra(key_ContactId,d.get(key_ContactId));
				setResult(RESULT_OK,returnIntent);
				finish();
			}
		});
		
		edSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				callSearch();
			}
		});
		
		
		searchAsyncTask=new SearchAsyncTask();
		callSearch();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();

		if(isRefresh)
		{
			new OnlineDataAsyncTask().execute();
		}
		
	}
	
	/**
	 * Merges repeated searches: while one runs, any number of calls only set isPending, and the
	 * finishing task then runs one more pass with the latest text.
	 */
	public void callSearch()
	{
		if(!isSearching)
		{
			isSearching=true;
			isPending=false;
			if(!searchAsyncTask.isCancelled())
			{
				searchAsyncTask.cancel(true);
			}
			searchAsyncTask=new SearchAsyncTask();
			// Runs on the thread pool so it is not queued behind OnlineDataAsyncTask, which uses
			// the default serial executor.
			searchAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}
		else
		{
			isPending=true;
		}
	}
	
	private class OnlineDataAsyncTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog proggressDialog;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The dialog shows only when nothing is loaded yet; a refresh with rows already loaded
			// runs without it.
			if (tempArray.size()==0) 
			{
				proggressDialog = new ProgressDialog(Contact_List.this);
				proggressDialog.setMessage("Please Wait...");
				proggressDialog.setCanceledOnTouchOutside(false);
				proggressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) 
		{		
			try
			{
				String queryName = "crmcontactmaster";
				List parameters = new ArrayList();
				parameters.add(OB.SetData("BID",MySession.getBID(Contact_List.this.getApplicationContext())));
				parameters.add(OB.SetData("UID", MySession.getUID(Contact_List.this.getApplicationContext())));
				parameters.add(OB.SetData("Fyrid", MySession.getFyrid(Contact_List.this.getApplicationContext())));
				parameters.add(OB.SetData("Type", ""));
				parameters.add(OB.SetData("QueryName", queryName));
				Log.e("contactbook Para","-"+parameters.toString());
				String sResult = GetDataFromUrl.postData(Contact_List.this.getApplicationContext(), "ED", parameters.toString(), "storeMyQuery");
				Log.e("contactbook Result","-"+sResult);
				
				// A response is cached only if it contains the AccountId key name. Otherwise the
				// previous cache stays and is reloaded below, so a failed request still shows the
				// last good list.
				if(sResult.contains(Home_Activity.key_AccountId))
				{
					MySession.set(getApplicationContext(), sResult, "ClientsListResult");
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			String clientsResult=MySession.get(getApplicationContext(), "ClientsListResult");
			tempArray=GetJsonData.getData(clientsResult);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			try
			{
				if (proggressDialog != null && proggressDialog.isShowing()) 
				{
					proggressDialog.dismiss();
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// With rows loaded the search reruns to show them; with none the chain stops here, so
			// this task and SearchAsyncTask do not keep restarting each other.
			if(tempArray.size()>0)
			{
				callSearch();
			}
		}
	}
	
	private class SearchAsyncTask extends AsyncTask<Void, Void, Void>
	{
		String sSearch="";
		// Filled by the background pass; it becomes contactArray only when shown.
		ArrayList<HashMap<String, String>> rows=new ArrayList<HashMap<String, String>>();
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The text is read on the UI thread before the background pass, since the EditText
			// can't be touched from doInBackground.
			sSearch=edSearch.getText().toString().toLowerCase();
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			
			if(tempArray.size()==0)
			{
				String clientsResult=MySession.get(getApplicationContext(), "ClientsListResult");
				tempArray=GetJsonData.getData(clientsResult);
			}
			
			// One reference for the whole pass, as a refresh may replace tempArray meanwhile.
			ArrayList<HashMap<String, String>> all=tempArray;
			for(int i=0;i<all.size();i++)
			{
				HashMap<String, String> d=new HashMap<String, String>();
				d=all.get(i);
			
				// Matches against the map's toString, which holds keys as well as values: typing
				// "name" matches every row that has a FullName key, while an empty query keeps all
				// rows.
				if(d.toString().toLowerCase().contains(sSearch) || sSearch.equals(""))
				{
					rows.add(d);
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			contactArray=rows;
			Conatc_list_Adapter conatc_list_adapter=new Conatc_list_Adapter(Contact_List.this, contactArray);
			conatc_list_adapter.notifyDataSetChanged();
			listView.setAdapter(conatc_list_adapter);
			
			isSearching=false;
			if(isPending)
			{
				isPending=false;
				callSearch();
			}
			
			// An empty source after the search means the cache was empty too, so the list is
			// fetched online.
			if(tempArray.size()==0)
			{
				new OnlineDataAsyncTask().execute();
			}
		}
	}
}
