/*
 * Shows a form for creating, editing or viewing one account, then sends it to the server. onCreate
 * sets up the views and spinners and reads the "KEY" extra: "1" loads an existing record for
 * editing, "2" loads it read-only with the bottom bar hidden, and anything else starts a new
 * account. A save click checks the form and copies it into string fields, then starts
 * CheckACNameAsynTask. Only if that task's reply passes does it start SaveAsynTask, which posts
 * everything and finishes with RESULT_OK when the reply contains "saved". The group fields can
 * come from the group picker, from the cached group list through setGroup, or from the loaded
 * record. The static flags isSundyDeptur and accountType are read during creation and reset in
 * onDestroy.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.norvaro.utils.ConnectionDetector;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveAccount extends AppCompatActivity implements OnClickListener {
	AppCompatEditText edAccountName, edAddress1, edAddress2, edMobile, edOpBalance, edGSTNo;
	TextView txtSelectGroup, txtSelectCity;
	LinearLayout laySelectGroup, laySaveAC, layCancelAC, layAccountType, layBottom, laySelectCity;
	Spinner spCRDB, spnAccountType;
	DataAsync dataAsync;
	EditDataAsync editDataAsync;
	SaveAsynTask saveAsynTask;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	private Calendar calendar;
	private int year, month, day;
	/**
	 * Position 0 is "Db" and 1 is "Cr". The spinner listener copies the selected entry into
	 * strCrDb, and EditDataAsync selects index 1 when the stored value contains "cr".
	 */
	private String[] CRDBList = {"Db", "Cr"};
	/**
	 * Spinner positions index straight into this array, both when the save click reads
	 * sAccountType and when EditDataAsync matches a stored type. The static accountType is also a
	 * position in it, so reordering entries changes what gets saved.
	 */
	private String[] accountTypeList = {"All", "TBB", "Consignee", "Consignor", "Transpoter"};
	/**
	 * Group attributes sent with the save. They are filled from the group picker result, from
	 * setGroup or from the loaded record. SaveAsynTask rewrites every flag here except
	 * AccGroupName, AccGroupID and MainId to "1" or "0" before sending.
	 */
	String AccGroupName = "", AccGroupID = "", MainId = "", Trade = "", P_L = "", Trail = "", BalSheet = "", Pamt = "", Rcpt = "", Ctra = "", Sale = "", Salevch = "", Prch = "", Prchvch = "", Cash = "", Bank = "", Salprc = "", Tax = "", Party = "", Stk = "";
	/**
	 * Filled from the city picker result or the loaded record. They stay empty when no city is
	 * chosen, and CityID is then sent as "".
	 */
	String City = "", CityID = "";


	/**
	 * When true, callDataAsync preselects the first cached group whose name contains "sundry
	 * debtors" for a new account. Being static, it outlives this instance until onDestroy resets
	 * it.
	 */
	public static boolean isSundyDeptur = false;
	/**
	 * Initial position for spnAccountType. onDestroy puts it back to 0, which is "All".
	 */
	public static int accountType = 0;

	/**
	 * A snapshot of the form taken on the save click. The background tasks read these fields, not
	 * the views. strCrDb is the exception, since the spinner listener sets it.
	 */
	String strAccountName = "", strAddress = "", strAddress2 = "", strMobile = "", strOppBal = "", strCrDb = "", strDate = "", sAccountType = "", sGSTNo = "";
	/**
	 * Tell the two picker results apart in onActivityResult.
	 */
	int RequestCodeCity = 1, RequestCodeGroup = 2;

	/**
	 * Requires two digits from 01 to 35, then five letters, four digits, one letter, one digit 1-9
	 * or letter, a Z or z, and one letter or digit. For example, "27ABCDE1234F1Z5" matches, while
	 * "36ABCDE1234F1Z5" fails because a leading 3 must be followed by 0-5.
	 */
	Pattern gstPattern = Pattern.compile("^([0][1-9]|[1-2][0-9]|[3][0-5])([a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}[1-9a-zA-Z]{1}[zZ]{1}[0-9a-zA-Z]{1})+$");

	CheckACNameAsynTask checkACNameAsynTask;

	/**
	 * Stays empty for a new account. Otherwise it holds the "ID" extra, which is sent as ID, Id
	 * and AccountId in the three requests.
	 */
	String strUpdateID="";
	boolean isUpdate=false,isView=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_account);
		SetStatusBar.set(this,R.color.colorPrimaryDark);
		TempData.Activity_Array.add(this);

		TextView txtTitle=findViewById(R.id.txtTitle);
		ImageView imgLeft=findViewById(R.id.imgLeft);
		txtTitle.setText("Save Account");
		imgLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// All four tasks are created here so that the later isCancelled and cancel calls in edit,
		// callDataAsync, onClick and onDestroy never work on a null reference.
		dataAsync = new DataAsync();
		editDataAsync =new EditDataAsync();

		cd = new ConnectionDetector(getApplicationContext());
		spCRDB = findViewById(R.id.spCrDb);
		spnAccountType = findViewById(R.id.spnAccountType);

		edAccountName = findViewById(R.id.edAccountName);
		edGSTNo = findViewById(R.id.edGSTNo);
		edAddress1 = findViewById(R.id.edAddress1);
		edAddress2 = findViewById(R.id.edAddress2);
		edMobile = findViewById(R.id.edMobile);
		edOpBalance = findViewById(R.id.edOpBalance);
		txtSelectCity = findViewById(R.id.txtSelectCity);
		txtSelectGroup = findViewById(R.id.txtSelectGroup);
		laySelectGroup = findViewById(R.id.laySelectGroup);
		laySelectCity = findViewById(R.id.laySelectCity);
		layBottom = findViewById(R.id.layBottom);

		laySaveAC = findViewById(R.id.laySaveAC);
		layCancelAC = findViewById(R.id.layCancelAC);
		layAccountType = findViewById(R.id.layAccountType);


		laySelectGroup.setOnClickListener(this);
		laySelectCity.setOnClickListener(this);
		laySaveAC.setOnClickListener(this);
		layCancelAC.setOnClickListener(this);

		checkACNameAsynTask=new CheckACNameAsynTask();
		saveAsynTask = new SaveAsynTask();

		try {
			ArrayAdapter<String> adp2 = new ArrayAdapter<String>(SaveAccount.this, android.R.layout.simple_list_item_1, CRDBList);
			adp2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			spCRDB.setAdapter(adp2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ArrayAdapter<String> adp2 = new ArrayAdapter<String>(SaveAccount.this, android.R.layout.simple_list_item_1, accountTypeList);
			adp2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			spnAccountType.setAdapter(adp2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Android reports the initial selection once the spinner is laid out, so strCrDb normally
		// holds "Db" before the user touches it.
		spCRDB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


				strCrDb = CRDBList[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Applies the preset account type. A record loaded by EditDataAsync later replaces it with
		// the stored type.
		spnAccountType.setSelection(SaveAccount.accountType, true);

		// Both edit ("1") and view ("2") start EditDataAsync with the given ID. View mode also
		// hides layBottom, so the save and cancel controls cannot be reached.
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null)
		{
			String mKey=bundle.getString("KEY");
			if (mKey.equals("1"))
			{
				strUpdateID=bundle.getString("ID");
				isUpdate=true;
				edit();
			}
			else if (mKey.equals("2"))
			{
				strUpdateID=bundle.getString("ID");
				isView=true;
				layBottom.setVisibility(View.GONE);
				edit();
			}
		}

		// Runs after any edit load has started. With isSundyDeptur set, a group fetch can run at
		// the same time and show a second dialog.
		callDataAsync();
	}

	/**
	 * An AsyncTask instance can execute only once, so any previous load is cancelled and a fresh
	 * instance is started.
	 */
	public void edit()
	{
		if (!editDataAsync.isCancelled())
		{editDataAsync.cancel(true);}
		editDataAsync = new EditDataAsync();
		MyAsync.callAsync(editDataAsync);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()){
			case R.id.laySelectGroup:
				intent = new Intent(SaveAccount.this, Account_Group_List.class);
				startActivityForResult(intent,RequestCodeGroup);
				break;
			case R.id.laySelectCity:
				TempData.isSelectCity = false;

				intent = new Intent(SaveAccount.this, City_List.class);
				startActivityForResult(intent,RequestCodeCity);
				break;
			case R.id.layCancelAC:
				finish();
				break;
			case R.id.laySaveAC:
				// Checks run in order: name, then GST (only when non-empty), then group. The first
				// failure shows a toast and nothing is sent.
				strAccountName = edAccountName.getText().toString();
				sGSTNo = edGSTNo.getText().toString();
				sAccountType = accountTypeList[spnAccountType.getSelectedItemPosition()];

				if (strAccountName.equals("")) {
					ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Account Name", 1);
				} else if (!(sGSTNo.equals(""))&&!gstPattern.matcher(sGSTNo).matches()) {
					ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Valid GST Number", 1);
				} else if (AccGroupName.equals("")) {
					ToastMsg.mToastMsg(getApplicationContext(), "Please Select Group Name", 1);
				} else {
					// A blank opening balance is sent as "0". Blank address and mobile fields go
					// as empty strings.
					if (!edOpBalance.getText().toString().equals("")) {
						strOppBal = edOpBalance.getText().toString();
					} else {
						strOppBal = "0";
					}

					if (!edAddress1.getText().toString().equals("")) {
						strAddress = edAddress1.getText().toString();
					} else {
						strAddress = "";
					}
					if (!edAddress2.getText().toString().equals("")) {
						strAddress2 = edAddress2.getText().toString();
					} else {
						strAddress2 = "";
					}
					if (!edMobile.getText().toString().equals("")) {
						strMobile = edMobile.getText().toString();
					} else {
						strMobile = "";
					}
					// Builds today's date as day-month-year and reformats it. For example, day 5
					// with month index 2 in year Y gives "5-3-Y", which parses with dd-MM-yyyy and
					// formats as "Y-03-05". On a ParseException, strDate keeps its previous value.
					calendar = Calendar.getInstance();
					year = calendar.get(Calendar.YEAR);
					month = calendar.get(Calendar.MONTH);
					day = calendar.get(Calendar.DAY_OF_MONTH);
					String getcurrdate1 = day + "-" + (month + 1) + "-" + year;
					SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yyyy");
					DateFormat outputFormat1 = new SimpleDateFormat("yyyy-MM-dd");
					try {
						strDate = outputFormat1.format(df1.parse(getcurrdate1));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Only the name check is started here. The save itself starts from that task's
					// onPostExecute, so a duplicate name never reaches the save request.
					if (!checkACNameAsynTask.isCancelled())
					{checkACNameAsynTask.cancel(true);}
					checkACNameAsynTask=new CheckACNameAsynTask();
					checkACNameAsynTask.execute();
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reset so the next opening starts without the sundry-debtor preselection and with account
		// type "All", unless they are set again.
		SaveAccount.isSundyDeptur = false;
		SaveAccount.accountType = 0;

		if (!saveAsynTask.isCancelled())
		{saveAsynTask.cancel(true);}

		if (!checkACNameAsynTask.isCancelled())
		{checkACNameAsynTask.cancel(true);}

		if (!editDataAsync.isCancelled())
		{editDataAsync.cancel(true);}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RequestCodeCity && resultCode == Activity.RESULT_OK) {
			City = data.getStringExtra(City_List.Key_city);
			CityID = data.getStringExtra(City_List.Key_cityid);
			txtSelectCity.setText(City);
		} else if (requestCode == RequestCodeGroup && resultCode == Activity.RESULT_OK) {
			// The picker returns every group attribute as an extra. Each one replaces the current
			// value, including a group preset by setGroup or by a loaded record.
			AccGroupName = data.getStringExtra("AccGroupName");
			AccGroupID = data.getStringExtra("AccGroupId");
			MainId = data.getStringExtra("MainId");
			Trade = data.getStringExtra("Trade");
			P_L = data.getStringExtra("P_L");
			Trail = data.getStringExtra("Trail");
			BalSheet = data.getStringExtra("BalSheet");
			Pamt = data.getStringExtra("Pamt");
			Rcpt = data.getStringExtra("Rcpt");
			Ctra = data.getStringExtra("Ctra");
			Sale = data.getStringExtra("Sale");
			Salevch = data.getStringExtra("Salevch");
			Prch = data.getStringExtra("Prch");
			Prchvch = data.getStringExtra("Prchvch");
			Cash = data.getStringExtra("Cash");
			Bank = data.getStringExtra("Bank");
			Salprc = data.getStringExtra("Salprc");
			Tax = data.getStringExtra("Tax");
			Party = data.getStringExtra("Party");
			Stk = data.getStringExtra("Stk");
			txtSelectGroup.setText(AccGroupName);
		}

	}

	/**
	 * Does nothing unless isSundyDeptur is set. For a new account it first tries the cached group
	 * list. A fetch only happens when the cache is empty, and DataAsync then calls setGroup again
	 * once the reply is cached. A non-empty cache is never refreshed here.
	 */
	public void callDataAsync()
	{
		if (SaveAccount.isSundyDeptur) {
			if (!isUpdate && !isView)
			{setGroup();}
			if (MySession.getGroupAccount(getApplicationContext()).equals("")) {
				if (!dataAsync.isCancelled())
				{dataAsync.cancel(true);}
				dataAsync = new DataAsync();
				MyAsync.callAsync(dataAsync);
			}
		}
	}

	/**
	 * Takes the first entry whose lower-cased name contains "sundry debtors" and stops there. If
	 * no entry matches, the group fields are left as they were. An empty or malformed cache throws
	 * JSONException, which is caught, so nothing is set.
	 */
	public void setGroup()
	{
		try {
			JSONArray array1 = new JSONArray(MySession.getGroupAccount(getApplicationContext()));
			for (int i = 0; i < array1.length(); i++) {
				JSONObject object = array1.getJSONObject(i);
				if (object.getString("AccGroupName").toLowerCase().contains("sundry debtors")) {
					AccGroupName = object.getString("AccGroupName");
					AccGroupID = object.getString("AccGroupId");
					MainId = object.getString("MainId");
					Trade = object.getString("Trade");
					P_L = object.getString("P_L");
					Trail = object.getString("Trail");
					BalSheet = object.getString("BalSheet");
					Pamt = object.getString("Pamt");
					Rcpt = object.getString("Rcpt");
					Ctra = object.getString("Ctra");
					Sale = object.getString("Sale");
					Salevch = object.getString("Salevch");
					Prch = object.getString("Prch");
					Prchvch = object.getString("Prchvch");
					Cash = object.getString("Cash");
					Bank = object.getString("Bank");
					Salprc = object.getString("Salprc");
					Tax = object.getString("Tax");
					Party = object.getString("Party");
					Stk = object.getString("Stk");
					txtSelectGroup.setText(AccGroupName);
					break;
				}
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the group list behind a dialog that cannot be dismissed and stores it in the session
	 * for setGroup.
	 */
	private class DataAsync extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;
		String Result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SaveAccount.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			List parameter = new ArrayList<>();

			parameter.add(OB.SetData("BID",MySession.getBID(getApplicationContext())));
			parameter.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

			if (MySession.isTFyrid(getApplicationContext())) {
				parameter.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
			}

			parameter.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
			parameter.add(OB.SetData("Type", ""));
			parameter.add(OB.SetData("QueryName", "accgroup"));


			Result = GetDataFromUrl.postData(getApplicationContext(), "ED",
					parameter.toString(), "sqlspA_MyQuery");

			Log.e("agent Result", "-" + Result);

			// Only a reply containing "AccGroupId" is cached. A failed fetch leaves the cache
			// empty, so the next callDataAsync tries again.
			if (Result.contains("AccGroupId")) {
				MySession.setGroupAccount(getApplicationContext(), Result);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Skipped in edit and view modes so the loaded record's group is not replaced by the
			// sundry-debtors group.
			if (!isUpdate && !isView)
			{setGroup();}
		}

	}

	/**
	 * Loads one saved account by strUpdateID and fills the form from the first row of the reply.
	 */
	private class EditDataAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;
		String Result = "";
		ArrayList<HashMap<String, String>> editArray = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(SaveAccount.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			List parameter = new ArrayList<>();

			parameter.add(OB.SetData("ID",strUpdateID));
			parameter.add(OB.SetData("BID",MySession.getBID(getApplicationContext())));
			parameter.add(OB.SetData("UID",MySession.getUID(getApplicationContext())));

			if (MySession.isTFyrid(getApplicationContext())) {
				parameter.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
			}

			parameter.add(OB.SetData("Fyrid",MySession.getFyrid(getApplicationContext())));
			parameter.add(OB.SetData("PageName","account"));

			Log.e("Edit Para","-"+parameter.toString());
			Result = GetDataFromUrl.postData(getApplicationContext(), "ED",parameter.toString(),"sqlspA_ExecuteRow");

			Log.e("Edit Result","-"+Result);

			// The reply is turned into rows of column-name to value maps. An empty list leaves the
			// form blank.
			editArray=GetJsonData.getData(Result);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {

				if (pd.isShowing())
				{pd.dismiss();}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.e("Mobile;-","-"+editArray.toString());

			if (editArray.size()>0)
			{
				final HashMap<String,String>map=editArray.get(0);

				Log.e("Mobile;-","-"+map.toString());

				edAccountName.setText(map.get("AccountName"));
				edAddress1.setText(map.get("Address"));
				edAddress2.setText(map.get("Address2"));
				edGSTNo.setText(map.get("GSTNO"));
				edMobile.setText(map.get("Mobile"));

				Log.e("Mobile;-","-"+map.get("Mobile"));

				// A value that cannot be parsed leaves 0. Only a positive balance is shown, so a
				// stored zero leaves the field empty, and "150" appears as "150.0".
				double opBalance=0;
				try {
					opBalance=Double.parseDouble(map.get("AcOpBl"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				if (opBalance >0)
				{
					edOpBalance.setText(opBalance+"");
				}

				// Concatenating with "" turns a missing value into "null", so the lower-casing
				// cannot fail. Only a value containing "cr" moves the spinner to "Cr"; otherwise
				// it keeps its current position.
				if ((""+map.get("AcOpCrDb")).toLowerCase().contains("cr"))
				{
					spCRDB.setSelection(1);
				}
				// Needs an exact, case-sensitive match with a spinner label. With no match, the
				// preset selection from onCreate stays.
				String type=map.get("AccountType");
				for (int i = 0; i <accountTypeList.length ; i++) {

					if (type.equals(accountTypeList[i]))
					{
						spnAccountType.setSelection(i);
						break;
					}
				}
				CityID=map.get("CityId");
				City=map.get("CityName");
				txtSelectCity.setText(City);

				// The group fields are applied one second later on the main thread. Until then
				// AccGroupName is still empty, so a save click in that second is rejected with the
				// select-group toast.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						AccGroupName = map.get("AccGroupName");
						AccGroupID = map.get("AccGroupId");
						MainId = map.get("MainId");
						Trade = map.get("Trade");
						P_L = map.get("P_L");
						Trail = map.get("Trail");
						BalSheet = map.get("BalSheet");
						Pamt = map.get("Pamt");
						Rcpt = map.get("Rcpt");
						Ctra = map.get("Ctra");
						Sale = map.get("Sale");
						Salevch = map.get("Salevch");
						Prch = map.get("Prch");
						Prchvch = map.get("Prchvch");
						Cash = map.get("Cash");
						Bank = map.get("Bank");
						Salprc = map.get("Salprc");
						Tax = map.get("Tax");
						Party = map.get("Party");
						Stk = map.get("Stk");

						txtSelectGroup.setText(AccGroupName);

					}
				}, 1000);
			}

		}
	}



	/**
	 * Asks the server whether the account name is free before saving, with no dialog shown. It
	 * sends the current Id along with the name.
	 */
	private class CheckACNameAsynTask extends AsyncTask<Void, Void, Void> {
		String Result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Any exception clears Result, and onPostExecute then does nothing at all, with no
			// toast.
			try {
				List parameter = new ArrayList<>();
				parameter.add(OB.SetData("Id",strUpdateID));
				parameter.add(OB.SetData("BID",MySession.getBID(getApplicationContext())));
				parameter.add(OB.SetData("UID",MySession.getUID(getApplicationContext())));

				if (MySession.isTFyrid(getApplicationContext()))
				{
					parameter.add(OB.SetData("TFyrid",MySession.getTFyrid(getApplicationContext())));
				}

				parameter.add(OB.SetData("Fyrid",MySession.getFyrid(getApplicationContext())));
				parameter.add(OB.SetData("Type","account"));
				parameter.add(OB.SetData("ItemName",strAccountName));

				Log.e("Check Para", "-" + parameter.toString());

				Result = GetDataFromUrl.postData(getApplicationContext(), "ED",
						parameter.toString(), "sqlspA_UniqName");

				Log.e("Check Result", " " + Result);

			} catch (Exception ex) {
				Log.e("Error", ex.toString());
				Result = "";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The checks run in order: a reply containing "0" starts the save, even if it also
			// contains "error". Only after that does "error" give the retry toast. Any other
			// non-empty reply is treated as a duplicate name.
			if (!Result.equals("")) {
				if (Result.contains("0")) {
					if (!saveAsynTask.isCancelled())
					{saveAsynTask.cancel(true);}
					// A fresh task is needed because a finished AsyncTask cannot be executed
					// again.
					saveAsynTask=new SaveAsynTask();
					saveAsynTask.execute();
				} else if (Result.contains("error")) {
					ToastMsg.mToastMsg(getApplicationContext(), "!Oops Something Wrong Please Try Again", 1);
				} else {
					ToastMsg.mToastMsg(getApplicationContext(), " Account Can't be saved, Account Name Already Exits.", 1);
				}
			}
		}
	}


	/**
	 * Posts the whole account, groups, flags and session IDs behind a dialog, then closes the
	 * screen on success.
	 */
	private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;
		String Result = "", mACName = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(SaveAccount.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// The exact string "True" becomes "1", and a "1" left by an earlier attempt stays
				// "1". Anything else, including "true", "False" or empty, becomes "0". The
				// activity's own fields are rewritten here, not copies.
				if (Party.equals("True") || Party.equals("1"))
					Party = "1";
				else Party = "0";

				if (Trade.equals("True") || Trade.equals("1"))
					Trade = "1";
				else Trade = "0";

				if (P_L.equals("True") || P_L.equals("1"))
					P_L = "1";
				else P_L = "0";

				if (Trail.equals("True") || Trail.equals("1"))
					Trail = "1";
				else Trail = "0";

				if (BalSheet.equals("True") || BalSheet.equals("1"))
					BalSheet = "1";
				else BalSheet = "0";

				if (Pamt.equals("True") || Pamt.equals("1"))
					Pamt = "1";
				else Pamt = "0";

				if (Rcpt.equals("True") || Rcpt.equals("1"))
					Rcpt = "1";
				else Rcpt = "0";

				if (Ctra.equals("True") || Ctra.equals("1"))
					Ctra = "1";
				else Ctra = "0";

				if (Sale.equals("True") || Sale.equals("1"))
					Sale = "1";
				else Sale = "0";

				if (Salevch.equals("True") || Salevch.equals("1"))
					Salevch = "1";
				else Salevch = "0";

				if (Prch.equals("True") || Prch.equals("1"))
					Prch = "1";
				else Prch = "0";

				if (Prchvch.equals("True") || Prchvch.equals("1"))
					Prchvch = "1";
				else Prchvch = "0";

				if (Cash.equals("True") || Cash.equals("1"))
					Cash = "1";
				else Cash = "0";

				if (Bank.equals("True") || Bank.equals("1"))
					Bank = "1";
				else Bank = "0";

				if (Salprc.equals("True") || Salprc.equals("1"))
					Salprc = "1";
				else Salprc = "0";

				if (Tax.equals("True") || Tax.equals("1"))
					Tax = "1";
				else Tax = "0";

				if (Stk.equals("True") || Stk.equals("1"))
					Stk = "1";
				else Stk = "0";
				Log.e("STrNamae1", " " + strAccountName);
				// The name is sent upper-cased, so "abc traders" goes as "ABC TRADERS".
				// strAccountName itself is unchanged.
				mACName = strAccountName.toUpperCase();
				List parameter = new ArrayList<>();

				parameter.add(OB.SetData("AccountId",strUpdateID));
				parameter.add(OB.SetData("AccountName",mACName));
				parameter.add(OB.SetData("AccGroupId",AccGroupID));
				parameter.add(OB.SetData("Address",strAddress));
				parameter.add(OB.SetData("Address2",strAddress2));
				parameter.add(OB.SetData("CityId",CityID));
				parameter.add(OB.SetData("Mobile",strMobile));
				parameter.add(OB.SetData("OpBalance",strOppBal));
				parameter.add(OB.SetData("dbCr",strCrDb));
				parameter.add(OB.SetData("ModDate",strDate));


				// TFyrid is only added when the session reports one. The other session values are
				// always sent.
				if (MySession.isTFyrid(getApplicationContext())) {
					parameter.add(OB.SetData("TFyrid",MySession.getTFyrid(getApplicationContext())));
				}
				parameter.add(OB.SetData("Fyrid",MySession.getFyrid(getApplicationContext())));
				parameter.add(OB.SetData("BID",MySession.getBID(getApplicationContext())));
				parameter.add(OB.SetData("UID",MySession.getUID(getApplicationContext())));


				parameter.add(OB.SetData("MainId",MainId));
				parameter.add(OB.SetData("Trade",Trade));
				parameter.add(OB.SetData("P_L",P_L));
				parameter.add(OB.SetData("Trail",Trail));
				parameter.add(OB.SetData("BalSheet",BalSheet));
				parameter.add(OB.SetData("Pamt",Pamt));
				parameter.add(OB.SetData("Rcpt",Rcpt));
				parameter.add(OB.SetData("Ctra",Ctra));
				parameter.add(OB.SetData("Sale",Sale));
				parameter.add(OB.SetData("Salevch",Salevch));
				parameter.add(OB.SetData("Prch",Prch));
				parameter.add(OB.SetData("Prchvch",Prchvch));
				parameter.add(OB.SetData("Cash",Cash));
				parameter.add(OB.SetData("Bank",Bank));
				parameter.add(OB.SetData("Salprc",Salprc));
				parameter.add(OB.SetData("Tax",Tax));
				parameter.add(OB.SetData("Party",Party));
				parameter.add(OB.SetData("Stk",Stk));
				parameter.add(OB.SetData("AccountType",sAccountType));
				parameter.add(OB.SetData("GSTNO",sGSTNo));
				// Manufacturer and device strings are joined with no separator.
				parameter.add(OB.SetData("MobileDevice",GetDetails.getMANUFACTURER1() + GetDetails.getDEVICE1()));

				Result = GetDataFromUrl.postData(getApplicationContext(), "EN",
						parameter.toString(), "storeSaveAccount");

				Log.e("Save Parameter", "-" + parameter.toString());
				Log.e("Save Result", "-" + Result);

			} catch (Exception ex) {
				Log.e("Error", ex.toString());
				Result = "";
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				if (pd.isShowing())
				{pd.dismiss();}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean isSet=false;

			// Success requires a reply containing "saved". Any other reply, or an exception,
			// leaves the screen open with no message.
			if (!Result.equals("")) {
				if (Result.contains("saved")) {
					try {
						ToastMsg.mToastMsg(getApplicationContext(), "Save Online Account", 1);
						isSet=true;
						// Logs the text after the last "#". With no "#", lastIndexOf gives -1, so
						// the whole reply is logged.
						Log.e("ID", "#" + Result.substring(Result.lastIndexOf("#") + 1, Result.length()) + "#");
					} catch (Exception e) {
						Log.e("Result Cut Error", e.toString());
					}

				}
			}
			if (isSet) {
				// Returns RESULT_OK with an empty intent, so the caller learns only that a save
				// happened.
				Intent idata = new Intent();
				setResult(Activity.RESULT_OK, idata);
				finish();
			}
		}

	}

}
