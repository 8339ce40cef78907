/*
 * Registers a company and verifies the phone number with a four-digit code. Tapping sign up
 * validates the fields and runs DataAsync, which posts the details to the storeA_SignUp service.
 * If the reply contains "success", DataAsync fetches the user record by device id, updates the
 * company list through Standalone_Add and parses the access code. Its onPostExecute then opens
 * VerifyDialog, whose SendSMSAsync texts the code generated in onCreate. When the typed code
 * matches and the user record contains "IsActive", the record is saved to MySession and the
 * activity moves on to AddCompany.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Signup extends AppCompatActivity {

	AppCompatEditText edCompanyName,edContactPerson,edCountryCode,edMobile,edEmail,edOTP;
	LinearLayout laySignup,layContactUs;
	DataAsync dataAsync;
	String sCompanyName="",sContactPerson="",sCountryCode="",sMobile="",sEmail="",sIMEI="";
	/**
	 * Message text; onCreate appends the code to it once, so sSMS is complete before any dialog
	 * sends it.
	 */
	String sSMS="Sample Transport App Verification Code Is: ";
	String sCode="";
	/**
	 * Written by DataAsync on its background thread and read later by VerifyDialog's text watcher;
	 * the dialog is only created in onPostExecute, after that write.
	 */
	String ResultUser="";

	String sFullAccessCode="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		SetStatusBar.set(this, R.color.colorPrimaryDark);
		TempData.Activity_Array.add(this);

		edCompanyName=(AppCompatEditText)findViewById(R.id.edCompanyName);
		edContactPerson=(AppCompatEditText)findViewById(R.id.edContactPerson);
		edCountryCode=(AppCompatEditText)findViewById(R.id.edCountryCode);
		edMobile=(AppCompatEditText)findViewById(R.id.edMobile);
		edEmail=(AppCompatEditText)findViewById(R.id.edEmail);

		laySignup=(LinearLayout)findViewById(R.id.laySignup);
		layContactUs=(LinearLayout)findViewById(R.id.layContactUs);

		dataAsync=new DataAsync();

		laySignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				sCountryCode=edCountryCode.getText().toString();
				sCompanyName=edCompanyName.getText().toString();
				sContactPerson=edContactPerson.getText().toString();
				sMobile=edMobile.getText().toString();
				sEmail=edEmail.getText().toString();

				sIMEI=GetDetails.getUID(getApplicationContext());

				// Checks run in field order and stop at the first failure, focusing that field.
				// Email is not checked, and the mobile number only needs at least 10 characters.
				if (sCompanyName.equals("")){
					edCompanyName.setError("Please Enter Your Company Name");
					edCompanyName.requestFocus();
					return;
				}else if (sContactPerson.equals("")){
					edContactPerson.setError("Please Enter Your Name");
					edContactPerson.requestFocus();
					return;
				}else if (sCountryCode.length()==0){
					edCountryCode.setError("Please Enter Your Valid Country Code");
					edCountryCode.requestFocus();
					return;
				}else if ((sMobile.length()<10)){
					edMobile.setError("Please Enter Your Valid Mobile Number");
					edMobile.requestFocus();
					return;
				}else {

					callData();

				}
			}
		});


		layContactUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyIntent.Goto(Signup.this,ContactUs.class);
			}
		});









		// Generated once per activity instance, so repeated sign-up attempts send the same code.
		sCode=getCode();
		sSMS=sSMS+sCode;



	}

	// Four distinct random digits used as the verification code
	public String getCode(){


		// Shuffling the digits 0 to 9 with SecureRandom and taking the first four gives distinct
		// digits. A shuffle starting 0,3,8,5 yields "0385", so the code stays a string to keep its
		// leading zero.
		String Rtnstr="";
		ArrayList<Integer> list=new ArrayList<Integer>();

		for(int i=0;i<=9;i++){
			list.add(i);
		}
		Collections.shuffle(list, new SecureRandom());

		for (int i=0;i<4;i++){
			Rtnstr=Rtnstr+list.get(i).toString();
		}

		return Rtnstr;

	}

	/**
	 * A non-static inner dialog, so it can read and write the activity's fields such as sCode,
	 * sMobile, ResultUser and edOTP.
	 */
	public class VerifyDialog extends Dialog {

		LinearLayout layCancel;

		String checkCountry="";

		public Context c;

		public VerifyDialog(Activity a) {
			super(a, R.style.MYDIALOG);
			this.c = a;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.verify_dialog);

			// edOTP is the activity's field, but it is looked up in the dialog's layout because
			// the view exists only there.
			edOTP=(AppCompatEditText)findViewById(R.id.edOTP);
			layCancel=(LinearLayout)findViewById(R.id.layCancel);

			layCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});

			edOTP.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable editable) {

					// Proceeds when the whole typed text equals sCode or sMobile and the stored
					// user reply contains "IsActive"; any other keystroke does nothing.
					if (sCode.equals(edOTP.getText().toString())|| sMobile.equals(edOTP.getText().toString())) {
						if (ResultUser.contains("IsActive")) {
							MySession.setGetUser(getApplicationContext(), ResultUser);
							dismiss();
							Log.e("checkCountry", "-" + checkCountry);
							setUser();
						}
					}
				}
			});


			new SendSMSAsync().execute();

		}

		private class SendSMSAsync extends AsyncTask<Void, Void, Void> {

			String Result = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Strips the plus sign and spaces, so input such as "+91" or "+ 91" becomes "91".
				checkCountry = getSignup().sCountryCode.replace("+", "");
				checkCountry = checkCountry.replace(" ", "");
			}

			@Override
			protected Void doInBackground(Void... params) {

				// An SMS is sent over HTTP only for country code 91; other codes send nothing here
				// and are handled in onPostExecute.
				if (checkCountry.equals("91")) {

					String sMSG = "";
					try {
						sMSG = URLEncoder.encode(sSMS, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					sMSG = sMSG.replaceAll(" ", "%20");


					sMobile = sMobile.replaceAll(" ", "");
					String smsURl = "http://www.app-vendor.example/sms.aspx?mob=" + sMobile + "&msg=" + sMSG;
					Log.e("smsURL", "-" + sMobile);
					String Send = GetDataFromUrl.GetData(smsURl);

					Log.e("sms Result", "-" + Send);
				}



				return null;
			}

			@Override
			protected void onPostExecute(Void unused) {

				// For codes other than 91 no SMS was sent, so the code is written into edOTP; this
				// fires afterTextChanged and runs the check.
				if (!checkCountry.equals("91"))  {
					edOTP.setText(sCode);
				}


			}
		}

		final Signup getSignup() {
			return Signup.this;
		}
	}



	/**
	 * Runs the sign-up call and, on success, the user lookup on a background thread, with a
	 * non-cancellable progress dialog shown meanwhile. Each AsyncTask instance can execute only
	 * once, which is why callData creates a new one each time.
	 */
	private class DataAsync extends AsyncTask<Void, Void, Void> {
		String Result = "";
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(Signup.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				ArrayList<Object> ary = new ArrayList<>();
				ary.add(OB.SetData("CompanyName", sCompanyName));
				ary.add(OB.SetData("ContactPerson", sContactPerson));
				ary.add(OB.SetData("Mobile", sMobile));
				ary.add(OB.SetData("Email", sEmail));
				ary.add(OB.SetData("LicenceKey", ""));
				ary.add(OB.SetData("AccessCode", ""));
				ary.add(OB.SetData("DeviceId", GetDetails.getAllDetails()));
				ary.add(OB.SetData("AndroidId", sIMEI));
				ary.add(OB.SetData("Model", GetDetails.getAllDetails()));
				ary.add(OB.SetData("AppName", "CRM"));

				Log.e("Signup Para", "-" + ary.toString());
				// The parameter list is sent as its toString text. Any exception leaves Result
				// empty, which later reads as failure.
				Result = GetDataFromSVC.GetDataURL(getApplicationContext(), "ED", ary.toString(), "storeA_SignUp", "https://www.app-vendor.example");
				Log.e("Signup Result", "-" + Result);


			} catch (Exception e) {
				e.printStackTrace();
			}




			// The lookup runs only when the sign-up reply contains "success" in any letter case,
			// the same test that onPostExecute applies.
			if (Result.toLowerCase().contains("success")) {

				try {

					ArrayList<Object> ary = new ArrayList<>();
					ary.add(OB.SetData("AndroidId", sIMEI));
					Log.e("GetUser Para", "-" + ary.toString());
					ResultUser = GetDataFromSVC.GetDataURL(getApplicationContext(), "ED", ary.toString(), "storeA_GetUser", "https://www.app-vendor.example");
					Log.e("GetUser Result", "-" + ResultUser);


					Standalone_Add.addCompany(getApplicationContext());

					ArrayList<HashMap<String, String>> getCompany = GetJsonData.getData(ResultUser, "ECOUNT");

					String AccessCode = getCompany.get(0).get("AccessCode");

					String Host = "";
					String Scheme = "";
					String Port = "";

					if (getCompany.size() > 0) {


						// Parsing needs a code that is non-empty, does not contain "null" and has
						// a dot. For example, "abc.def,80" gives Host "abc", Scheme "def" and Port
						// "80", so sFullAccessCode becomes "abcdef80". Each piece is parsed in its
						// own try, so one failing substring leaves only that piece empty.
						if (!AccessCode.equals("") && !AccessCode.toLowerCase().contains("null") && AccessCode.contains(".")) {
							try {
								Host = AccessCode.substring(0, AccessCode.indexOf("."));
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								Scheme = AccessCode.substring(AccessCode.indexOf(".") + 1, AccessCode.lastIndexOf(","));
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								Port = AccessCode.substring(AccessCode.lastIndexOf(",") + 1, AccessCode.length());
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						sFullAccessCode = Host + Scheme + Port;
					}



				} catch (Exception e) {
					e.printStackTrace();
				}
			}



			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			try {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (Result.toLowerCase().contains("success")) {
				VerifyDialog cdd = new VerifyDialog(Signup.this);
				cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				cdd.setCanceledOnTouchOutside(false);
				cdd.setCancelable(false);
				cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				cdd.show();
			} else {
				ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
			}

		}
	}
	/**
	 * Cancels the previous task unless it is already cancelled, then starts a new one through
	 * MyAsync, so only the newest task is left uncancelled.
	 */
	public void callData() {

		if (!dataAsync.isCancelled()) {
			dataAsync.cancel(true);
		}
		dataAsync = new DataAsync();
		MyAsync.callAsync(dataAsync);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the task so its onPostExecute is not delivered after the activity is gone.
		if (!dataAsync.isCancelled()) {
			dataAsync.cancel(true);
		}

	}

	/**
	 * Called from the dialog after the user record is saved; finish removes sign-up from the back
	 * stack.
	 */
	public void setUser() {

		ToastMsg.mToastMsg(getApplicationContext(),"Successfully Signup.",1);

		MyIntent.Goto(Signup.this,AddCompany.class);
		finish();
	}



}
