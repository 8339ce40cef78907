/*
 * Holds the app's shared constants: storage folders on external storage, web base addresses, and
 * the names of server procedures. addReport builds a report link with encoded query values.
 * calculate evaluates a formula after replacing its names with the text of tagged input fields.
 */
package com.norvaro.utils;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

import net.objecthunter.exp4j.ExpressionBuilder;

public class URLString {
	/**
	 * Computed once when the class loads, from the external storage root at that moment.
	 */
	public static final String RootPath = Environment.getExternalStorageDirectory() + "/Ledgerly Transport";
	/**
	 * The leading dot marks the Image folder as hidden in file listings; MyImagePicker, SetImage
	 * and StoreImageFromBitmap1 all read or write images here.
	 */
	public static final String RootImagePathHide = Environment.getExternalStorageDirectory() + "/Ledgerly Transport/.Image";
	public static final String RootImagePath = Environment.getExternalStorageDirectory() + "/Ledgerly Transport/Image";
	public static final String RootPrintPath = Environment.getExternalStorageDirectory() + "/Ledgerly Transport/Print";
	/**
	 * The same print folder without the storage root, for joining to another base path.
	 */
	public static final String RootPrintPathOnlyName = "/Ledgerly Transport/Print";
	/**
	 * Not final, so it can be assigned at run time.
	 */
	public static  String RootDatabaseCache = "";
	
	public static final String strDBPATH = Environment.getExternalStorageDirectory() + "/Ledgerly/DATABASE";
	public static final String strDBPATH2 = Environment.getExternalStorageDirectory() + "/Ledgerly/.Temp";
	public static final String strInternalDBPath = Environment.getExternalStorageDirectory() + "/Ledgerly/DATABASE/.Intenal";
	
	public static final String WebURL = "";
	
	/**
	 * Plain and secure forms of the same host.
	 */
	public static final String WebURLMy2 = "http://www.ledgerly.example";
	public static final String WebURLMy = "https://www.ledgerly.example";
	/**
	 * Most values from here on are procedure names sent to the server, not URLs, and must match
	 * its names character for character; strVerify is a full link.
	 */
	public static final String strGetUser = "storeA_GetUser";
	public static final String strGetAccountID = "storeA_GetAccountId";
	public static final String strLogin = "storeLoginUser";
	public static final String strSignUp = "storeA_SignUp";
	public static final String strSignupAfterBranch = "sqlspA_SignupAfterBranch";
	public static final String strBranchSetup = "sqlspA_BranchSetup";
	/**
	 * A version code kept as text, not as a number.
	 */
	public static final String strStandaloneVersionCode = "111";
	public static final String strSaveAccount = "storeSaveAccount";
	public static final String strACLedger = "storeGetAccounts";
	public static final String strSaveBranch = "storeSaveBranch";
	/**
	 * Ends in "Name=", so the caller appends a name value.
	 */
	public static final String strVerify = "http://m.ledgerly.example/App.ashx?page=userreg&Name=";
	public static final String strAutoVoucher = "storeAutoVoucher";
	public static final String strCheckUser = "sqlspA_CheckUser";
	public static final String strVouSetup = "sqlspA_VouSetup";
	public static final String strsetup = "sqlspA_setup";
	public static final String strFyrmst = "sqlspA_Fyrmst";
	public static final String strSaveOnlineOrder = "storeSaveOrder";
	public static final String strSaveOnlineBC = "storeSaveBankCashVoucher";
	public static final String strSaveOnlineJournal = "storeSaveJournalVoucher";
	public static final String strMenu = "sqlspA_MyMenu";
	public static final String strGetInvoiceNO = "sqlspGetInvoiceNO";
	public static final String strSaveInvoice = "storeSaveInvoice";
	public static final String strSaveDailyReport = "storeSaveReminderMaster";
	public static final String strReportSetup = "sqlspA_ReportSetup";
	public static final String strGetReportSetup = "sqlspA_GetReportSetup";
	public static final String strSaveReportSetup = "sqlspA_SaveReportSetup";
	public static final String strProductLedger = "storeGetReportsData";
	/**
	 * strPayable and strReceivable name the same procedure.
	 */
	public static final String strPayable = "storeOutStanding";
	public static final String strReceivable = "storeOutStanding";
	public static final String strUpdateActivity = "storeUpdateActivity";
	public static final String strUniqName = "sqlspA_UniqName";
	public static final String strAnalysis = "sqlspA_Analysis";
	public static final String strZooming = "storeAcLedgerView";
	public static final String strGetReportColumn = "sqlspA_GetReportColumn";
	public static final String strMyQuery2 = "storeMyQuery";
	public static final String strMyQuery = "sqlspA_MyQuery";
	public static final String strDataGridData = "storeAnroidReport";
	public static final String strBuyNow = "storeA_BuyNow";
	public static final String strGetVersion1 = "storeA_GetVersion";
	public static final String strGetVersionNew = "storeA_GetVersionNew";
	public static final String strGetVchNo = "sqlspA_GetVchNo";
	public static final String strPageOperation = "sqlspA_PageOperation";
	public static final String strSaveContactMaster = "storeSaveContactMaster";
	public static final String strUserCheckInOut = "storeSaveUserCheckInOut";
	public static final String strContinueUpdateGPS = "storeContinueUpdateGPS";
	public static final String strGetCalenderViewForActivity = "storeGetCalenderViewForActivity";
	public static final String strGetDeliveryChargeName = "sqlspA_GetDeliveryChargeName";
	public static final String strSaveScheduleActivity = "storeSaveScheduleActivity";
	public static final String strGetCounterForCRM = "storeGetCounterForCRM";
	public static final String strSaveCRMExp = "storeSaveCRMExp";
	public static final String strDeleteMe = "storeDeleteMe";
	public static final String strExecuteRow = "storeExecuteRow";
	public static final String strExecuteGrid = "storeExecuteGrid";
	public static final String strSaveFullLoad = "storetrSaveAFullLoad";
	public static final String strSaveADeliveryLr = "storetrSaveADeliveryLr";
	public static final String strtrExecuteData = "storetrExecuteData";
	public static final String strLRDelivery = "sqlspA_GetLrForDelivery";
	public static final String strGetLrForMemo = "sqlspA_GetLrForMemo";
	public static final String strSaveDriver = "sqlspA_SaveDriver";
	public static final String strSaveCity = "sqlspA_SaveCity";
	public static final String strSavePack = "sqlspA_SavePack";
	public static final String strSaveOneline = "sqlspA_SaveOneline";
	public static final String strGetExpanceForCRM = "storeGetExpanceForCRM";
	public static final String strLRTrack = "sqlspA_LRTrack";
	public static final String strSaveLrTrack = "sqlspA_SaveLrTrack";
	public static final String strBookCodeList = "sqlspA_BookCodeList";
	public static final String strSaveALRBook = "storetrSaveALRBook";
	public static final String strnvoiceList = "sqlspA_InvoiceList";
	public static final String strLRTrackList = "sqlspA_LRTrackList";
	public static final String strGetUFO = "sqlspA_GetUFO";
	public static final String strSaveFundTrasfer = "storeSaveFundTrasfer";
	public static final String strChangePassword = "sqlspA_ChangePassword";
	public static final String strCheckVoucherNoValid = "storeCheckVoucherNoValid";
	public static final String strGetExpListOnInvoice = "storeGetExpListOnInvoice";
	public static final String strLoadTaxGroupMaster = "sqlspA_LoadTaxGroupMaster";
	public static final String strGSTPer = "sqlspA_GSTPer";
	public static final String strSaveProduct = "storeSaveProduct";
	public static final String strSaveTruck= "storeTruckMaster";
	public static final String strFundReceive = "sqlspA_FundReceive";
	public static final String strPrintFormats = "sqlspA_PrintFormats";
	public static final String strSavetrSaveAMemo = "storetrSaveAMemo";
	public static final String strGetClosing = "sqlspA_GetClosing";
	public static final String strGetAccountData = "sqlspA_ExecuteRow";
	
	/**
	 * Each value is percent-encoded, so "&", "#", "+" and "=" stay inside it. For example, user
	 * "A B" gives "Username=A%20B".
	 */
	public static String addReport(String pUserName, String pCode, String dCenter){
		String url = "http://m.ledgerly.example/App.ashx?page=appreport&Username="+Uri.encode(pUserName)+"&Code="+Uri.encode(pCode)+"&DCenter="+Uri.encode(dCenter);
		return url.replaceAll(" ","%20");
	}
	
	// Replaces field tags in the expression with the matching field values, then evaluates it
	@SuppressWarnings("ConstantConditions")
	public static float calculate(String ex, ArrayList<AppCompatEditText> arrayList) {
		// Pads each operator and bracket with spaces so it splits off as its own token; for
		// example, "#qty#*#rate#" becomes "#qty# * #rate#".
		ex=ex.replaceAll("\\)"," ) ");
		ex=ex.replaceAll("\\("," ( ");
		ex=ex.replaceAll("\\+"," + ");
		ex=ex.replaceAll("-"," - ");
		ex=ex.replaceAll("/"," / ");
		ex=ex.replaceAll("\\*"," * ");
		ex=ex.replaceAll("%"," % ");
		// Removing the # and @ markers turns "#qty#" into the bare tag "qty".
		ex=ex.replaceAll("#","");
		ex=ex.replaceAll("@","");
		// Logs the padded formula at error level on every call.
		Log.e("equation","-"+ex);
		// Splitting on runs of whitespace yields a leading empty token when the text starts with a
		// padded bracket; the loop skips that token.
		String strArray[]=ex.split("\\s+");
		String finalEqation="";
		for (int i = 0; i < strArray.length; i++) {
			String data=""+strArray[i];
			// Any token containing "null", in any case, is dropped from the formula.
			if(data.equals("") || data.equals(" ") || data.toLowerCase().contains("null"))
				continue;
			String temp="";
			// Only tokens without operator or bracket characters are looked up. Every field in the
			// list needs a non-null tag, because getTag().toString() is called on it.
			if(!(data.contains("+") || data.contains("-") || data.contains("*") || data.contains("/") || data.contains(")") || data.contains("("))){
				for(int j=0;j<arrayList.size();j++){
					// The first field whose tag equals the token supplies its text; empty or
					// "null" text counts as 0.
					if(arrayList.get(j).getTag().toString().equals(data)){
						temp=""+arrayList.get(j).getText().toString();
						if(temp.equals("") || temp.toLowerCase().equals("null"))
							temp="0";
						break;
					}
				}
			}
			// Tokens that match no tag, such as numbers or %, pass through unchanged.
			if(temp.equals(""))
				finalEqation+=data;
			else
				finalEqation+=temp;
		}
		// Strips spaces left inside substituted field text. In the example, qty text 3 and rate
		// text 2.5 give "3*2.5", which evaluates to 7.5.
		finalEqation= finalEqation.replaceAll(" ","");
		Log.e("finalEqation","-"+finalEqation);
		double result=0;
		// An empty formula, "null" in any case, or one exp4j cannot parse or evaluate leaves the
		// result at 0.
		try{
			if(!finalEqation.equals("") && !finalEqation.toLowerCase().equals("null")){
				result= new ExpressionBuilder(finalEqation).build().evaluate();
				Log.e("result","-"+result);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		Log.e("result","-=========================");
		// Narrowing to float keeps only about seven significant digits.
		return (float)result;
	}
}
