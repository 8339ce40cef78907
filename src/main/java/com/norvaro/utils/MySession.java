/*
 * Stores the app's login, company and setup state as strings in one private SharedPreferences file
 * named "Session", and reads it back, parsing some entries as JSON when asked. Each setter opens
 * the file, puts one or a few strings, then either commits synchronously or applies in the
 * background. Each plain getter returns the stored string, or "" when the key is absent. The
 * ...Key, is...Page and flag methods build on those getters: they parse a stored login result,
 * user record, setup, voucher-setup or page-operation JSON and pick out one field, turning JSON
 * null and parse failures into "" or false. Branch- and voucher-scoped lookups match against the
 * branch id stored under "BranchID", so that entry must be written before they can find a match.
 */
package com.norvaro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "rawtypes"})
public class MySession {
    // Static handle to the Session preferences file. Most methods reassign it on every call from
    // the context they receive, so it is null until the first such call and afterwards refers to
    // the file last opened.
    public static SharedPreferences sharedpreferences_Session;
    // Name of the single preferences file behind every key in this class; all reads and writes use
    // it with MODE_PRIVATE, so changing it makes every value written under the old name
    // unreachable through these methods.
    public static final String PREFERENCES_Session = "Session";
    // Holds whichever Context was passed most recently; the methods overwrite it before use and
    // then work through it, so no separate initialisation call is needed.
    public static Context mContext;

    // Share... constants are preference keys in the Session file. Some of them have the same text
    // as Key_ constants used as JSON field names (ShareAccessCode and Key_U_AccessCode are both
    // "AccessCode"; ShareFyrid and Key_L_Fyrid are both "Fyrid"). Inside this class the two kinds
    // never collide, because Key_ names are only looked up inside parsed JSON.
    public static final String ShareAccessCode = "AccessCode";
    public static final String ShareDataCenter = "DataCenter";
    public static final String ShareToken = "Token";
    public static final String SharePassword = "Password";
    public static final String ShareIsScreenLock = "IsScreenLock";
    public static final String ShareISGPS = "ISGPS";

    // The last app versionName seen by getFeatureVersion is kept under this key, and the
    // comparison with the installed versionName is made against it.
    public static final String ShareFeatureVersion = "FeatureVersion";
    // getUserName reads this "UserName" entry. Among the methods here, only the generic
    // set(context, val, ShareONLogin_UserName) writes it; it is separate from the "LoginUserName"
    // entry behind setLoginUserName and getLoginUserName.
    public static final String ShareONLogin_UserName = "UserName";

    // Key_ constants are JSON field names rather than preference keys. In this class, L_ names are
    // read from the stored login result, U_ names from the first ECOUNT entry of the user record,
    // PO_ names from page-operation entries and Vou_ names from voucher-setup entries. Several
    // share text with each other, such as Key_L_BID and Key_Vou_BID both being "BID".
    public static final String Key_AS_SelfAccountId = "SelfAccountId";
    public static final String Key_BS_DefaultBankAccountId = "DefaultBankAccountId";
    public static final String Key_BS_DefaultCashAccount = "DefaultCashAccount";
    public static final String Key_BS_EWayBillReq = "EWayBillReq";
    public static final String Key_ES_CompanyCode = "CompanyCode";
    public static final String Key_ES_DefaultDeliveryAccount = "DefaultDeliveryAccount";
    public static final String Key_L_AllowUser = "AllowUser";
    public static final String Key_L_AndroidBID = "AndroidBID";
    public static final String Key_L_BID = "BID";
    public static final String Key_L_BranchAsCompany = "BranchAsCompany";
    public static final String Key_L_CenterId = "CenterId";
    public static final String Key_L_Descr = "Descr";
    public static final String Key_L_FirstBID = "FirstBID";
    public static final String Key_L_Fyrfrdt = "Fyrfrdt";
    public static final String Key_L_Fyrid = "Fyrid";
    public static final String Key_L_Fyrtodt = "Fyrtodt";
    public static final String Key_L_RID = "RID";
    public static final String Key_L_SeperateAccount = "SeperateAccount";
    public static final String Key_L_TFyrid = "TFyrid";
    public static final String Key_L_UID = "UID";
    // In the page-operation JSON the CSV flag field is named "oCSV", not "CSV"; isCSVPage reads it
    // through this constant.
    public static final String Key_PO_CSV = "oCSV";
    public static final String Key_PO_IsEnable = "IsEnable";
    public static final String Key_PO_IsReport = "IsReport";
    public static final String Key_PO_PageName = "PageName";
    public static final String Key_PO_oAdd = "oAdd";
    public static final String Key_PO_oDelete = "oDelete";
    public static final String Key_PO_oEdit = "oEdit";
    public static final String Key_PO_oView = "oView";
    public static final String Key_RS_CompanyName = "CompanyName";
    public static final String Key_RS_ImagePath = "ImagePath";
    public static final String Key_RS_Line1 = "Line1";
    public static final String Key_RS_Line2 = "Line2";
    public static final String Key_RS_Line3 = "Line3";
    public static final String Key_RS_Line4 = "Line4";
    public static final String Key_RS_Line5 = "Line5";
    public static final String Key_RS_Line6 = "Line6";
    public static final String Key_U_AccessCode = "AccessCode";
    public static final String Key_U_AndroidId = "AndroidId";
    public static final String Key_U_CompanyName = "CompanyName";
    public static final String Key_U_ContactPerson = "ContactPerson";
    public static final String Key_U_CustomerId = "CustomerId";
    public static final String Key_U_Email = "Email";
    public static final String Key_U_ExpiryDate = "ExpiryDate";
    public static final String Key_U_IsActive = "IsActive";
    public static final String Key_U_LicenceKey = "LicenceKey";
    public static final String Key_U_Mobile = "Mobile";
    public static final String Key_U_Version = "Version";
    public static final String Key_U_VersionCode = "VersionCode";
    public static final String Key_Vou_BCCharge = "BCCharge";
    public static final String Key_Vou_BID = "BID";
    public static final String Key_Vou_BillAccountReq = "BillAccountReq";
    public static final String Key_Vou_CenterRequired = "CenterRequired";
    public static final String Key_Vou_Charge1Name = "Charge1Name";
    public static final String Key_Vou_Charge2Name = "Charge2Name";
    public static final String Key_Vou_Charge3Name = "Charge3Name";
    public static final String Key_Vou_Charge4Name = "Charge4Name";
    public static final String Key_Vou_Delivery = "Delivery";
    public static final String Key_Vou_DeliveryAccEffectReq = "DeliveryAccEffectReq";
    public static final String Key_Vou_DeliveryType = "DeliveryType";
    public static final String Key_Vou_DiffAccountId = "DiffAccountId";
    public static final String Key_Vou_DiffAccountId2 = "DiffAccountId2";
    public static final String Key_Vou_FreightBy = "FreightBy";
    public static final String Key_Vou_InvNoReq = "InvNoReq";
    public static final String Key_Vou_PackagingReq = "PackagingReq";
    public static final String Key_Vou_PageName1 = "PageName";
    public static final String Key_Vou_PageSize = "PageSize";
    public static final String Key_Vou_ReportFormat = "ReportFormat";
    public static final String Key_Vou_SAS = "SAS";
    public static final String Key_Vou_ShortageReq = "ShortageReq";
    public static final String Key_Vou_SmsTemplate = "SmsTemplate";
    public static final String Key_Vou_UnloadingReq = "UnloadingReq";
    public static final String Key_Vou_Vch_id = "Vch_id";
    public static final String Key_Vou_VehicleRequired = "VehicleRequired";
    public static final String Key_Vou_transdetail = "transdetail";

    // Writes access code, data center and password through one editor, so the three land in a
    // single batch. getAccessCode, getDataCenter and getPassword read them back, and each returns
    // "" until this has run at least once.
    public static void setCompany(Context context, String AccessCode,
                                  String DataCenter, String Password) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareAccessCode, AccessCode);
        editor.putString(ShareDataCenter, DataCenter);
        editor.putString(SharePassword, Password);

        // commit blocks until the write reaches disk and returns a success flag, which is ignored
        // here. apply, used by some other setters, returns at once and writes later. In both cases
        // the in-memory values are visible to the getters as soon as the call returns.
        editor.commit();
    }

    // Stores the GPS flag as a string. getISGPS treats only the exact text "1" as on, so storing
    // "true" reads back as false.
    public static void setISGPS(Context context, String value) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareISGPS, value);
        editor.apply();
    }

    // Stores the token with apply, so the disk write happens in the background while getToken
    // already sees the new value in memory.
    public static void setToken(Context context, String value) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareToken, value);
        editor.apply();
    }

    // Stored as a string and read by IsScreenLock, which returns true only for "1".
    public static void setScreenLock(Context context, String IsScreenLock) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareIsScreenLock, IsScreenLock);
        editor.commit();
    }

    // Generic writer for any key. The value comes before the key in the parameter list, the
    // reverse of get(context, variable). For example, set(ctx, "5", "Foo") followed by get(ctx,
    // "Foo") returns "5". Any named entry, including the Share... keys, can be overwritten this
    // way.
    public static void set(Context context, String val, String variable) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();
        editor.putString(variable, val);
        editor.commit();
    }

    // Called by getFeatureVersion when the installed versionName differs from the stored one, so
    // the same version is not reported as new twice.
    public static void setFeatureVersion(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareFeatureVersion, val);
        editor.commit();
    }

    // Returns true only when the stored text is exactly "1". An absent key leaves the local value
    // as "", and any other text such as "true" or "0" gives false.
    public static boolean IsScreenLock(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String IsScreenLock = "";
        if (sharedpreferences_Session.contains(ShareIsScreenLock)) {
            IsScreenLock = sharedpreferences_Session.getString(ShareIsScreenLock, "");
        }
        return IsScreenLock.equals("1");
    }

    // Returns the value written by setCompany, or "" if nothing is stored under "AccessCode".
    public static String getAccessCode(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareAccessCode)) {
            value = sharedpreferences_Session.getString(ShareAccessCode, "");
        }
        return value;
    }

    // Generic reader paired with set(). For an absent key the contains check fails and "" is
    // returned, so callers cannot tell a missing entry from a stored empty string.
    public static String get(Context context, String variable) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(variable)) {
            value = sharedpreferences_Session.getString(variable, "");
        }
        return value;
    }

    // Starts from "0", so an absent key reads as false; only the exact stored text "1" gives true.
    public static boolean getISGPS(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String ISGPS = "0";
        if (sharedpreferences_Session.contains(ShareISGPS)) {
            ISGPS = sharedpreferences_Session.getString(ShareISGPS, "0");
        }
        return ISGPS.equals("1");
    }

    /**
     * Returns true (and stores the current version name) when the app version
     * differs from the last stored one.
     */
    public static boolean getFeatureVersion(Context context) {
        // Has a side effect: a true result also stores the current version, so a second call in
        // the same run returns false. On the very first run nothing is stored, Version stays "",
        // and any non-empty versionName makes the result true.
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String Version = "";
        if (sharedpreferences_Session.contains(ShareFeatureVersion)) {
            Version = sharedpreferences_Session.getString(ShareFeatureVersion, "");
        }

        String Code = "";
        try {
            // The app looks up its own package, so the lookup normally succeeds. If
            // NameNotFoundException is thrown anyway, Code stays "". With nothing stored either,
            // "" equals "" and the method returns false without writing.
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            Code = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Worked example: stored "2.1" and installed "2.2" do not match, so "2.2" is stored and
        // true is returned. The next call finds "2.2" on both sides and returns false until the
        // version changes again.
        if (Version.equals(Code)) {
            return false;
        } else {
            setFeatureVersion(context, Code);
            return true;
        }
    }

    // Returns the data center written by setCompany, or "" if it has never been set.
    public static String getDataCenter(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareDataCenter)) {
            value = sharedpreferences_Session.getString(ShareDataCenter, "");
        }
        return value;
    }

    // Returns the token written by setToken, or "" if none is stored.
    public static String getToken(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareToken)) {
            value = sharedpreferences_Session.getString(ShareToken, "");
        }
        return value;
    }

    // Returns the password written by setCompany. It is a separate entry from "LoginPassword"
    // (getLoginPassword) and from the per-activity temporary passwords.
    public static String getPassword(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(SharePassword)) {
            value = sharedpreferences_Session.getString(SharePassword, "");
        }
        return value;
    }

    // The key is the prefix plus the activity name. For example, activityName "Login" reads
    // "LoginUserNameTempLogin", the entry setTempLogin writes for the same name. Each activity
    // name therefore keeps its own pair, and an unknown name yields "".
    public static String getTempUserName(Context context, String activityName) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareLoginUserNameTemp + activityName)) {
            value = sharedpreferences_Session.getString(ShareLoginUserNameTemp + activityName, "");
        }
        return value;
    }

    // Reads the password half of the pair written by setTempLogin, using the key
    // "LoginPasswordTemp" followed by activityName; returns "" when that activity has no stored
    // pair.
    public static String getTempPassword(Context context, String activityName) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareLoginPasswordTemp + activityName)) {
            value = sharedpreferences_Session.getString(ShareLoginPasswordTemp + activityName, "");
        }
        return value;
    }

    // Reads the "LoginPassword" entry written by setLoginPassword, which is separate from both the
    // setCompany password and the temporary per-activity passwords.
    public static String getLoginPassword(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareLoginPassword)) {
            value = sharedpreferences_Session.getString(ShareLoginPassword, "");
        }
        return value;
    }

    // Reads the "LoginUserName" entry written by setLoginUserName; getUserName reads a different
    // key, "UserName".
    public static String getLoginUserName(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareLoginUserName)) {
            value = sharedpreferences_Session.getString(ShareLoginUserName, "");
        }
        return value;
    }

    // Returns the branch name written by setBranchName, or "".
    public static String getBranchName(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareBranchName)) {
            value = sharedpreferences_Session.getString(ShareBranchName, "");
        }
        return value;
    }

    // Returns the city id written by setCityID, or "".
    public static String getCityID(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareCityID)) {
            value = sharedpreferences_Session.getString(ShareCityID, "");
        }
        return value;
    }

    // Returns the city name written by setCityName. It is stored with apply, but the value is
    // already visible here right after the setter returns.
    public static String getCityName(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareCityName)) {
            value = sharedpreferences_Session.getString(ShareCityName, "");
        }
        return value;
    }

    // Reads the "BranchID" entry written by setBranchID. This is not the login-JSON branch that
    // getBIDLogin derives. getBranchSetupResultKey and getVouSetupResultKey match their JSON
    // entries against this value, so both return "" until a branch id is stored.
    public static String getBID(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareBranchID)) {
            value = sharedpreferences_Session.getString(ShareBranchID, "");
        }
        return value;
    }

    // These two are key prefixes, not full keys: setTempLogin and the getTemp... readers append an
    // activity name to them.
    public static final String ShareLoginUserNameTemp = "LoginUserNameTemp";
    public static final String ShareLoginPasswordTemp = "LoginPasswordTemp";

    public static final String ShareLoginPassword = "LoginPassword";
    public static final String ShareLoginUserName = "LoginUserName";

    public static final String ShareBranchName = "BranchName";
    public static final String ShareBranchID = "BranchID";
    public static final String ShareCityID = "CityID";
    public static final String ShareCityName = "CityName";
    public static final String SharePrintFormats = "PrintFormats";
    public static final String ShareLoginResult = "LoginResult";
    public static final String ShareGetUser = "GetUser";

    // These keys have the same text as the L_ JSON fields in the login result. getFyrid,
    // getTFyrid, getFyrfrdt, getFyrtodt and getDescr read the stored entry first and use the
    // login-result field only when the stored one is empty or "null".
    public static final String ShareFyrid = "Fyrid";
    public static final String ShareTFyrid = "TFyrid";
    public static final String ShareFyrtodt = "Fyrtodt";
    public static final String ShareFyrfrdt = "Fyrfrdt";
    public static final String ShareDescr = "Descr";
    // The ...Result and ...Setup keys hold raw JSON text exactly as passed to their setters.
    // Parsing happens only on read, inside the matching ...Key methods.
    public static final String ShareBranchSetupResult = "BranchSetupResult";
    public static final String ShareReportSetupResult = "ReportSetupResult";
    public static final String ShareSetupResult = "SetupResult";
    public static final String ShareVouSetupResult = "VouSetupResult";
    public static final String ShareCityResult = "CityResult";
    public static final String ShareAreaResult = "AreaResult";
    public static final String ShareStatusResult = "StatusResult";
    public static final String ShareLeadStatusResult = "LeadStatusResult";
    public static final String ShareLeadSourceResult = "LeadSourceResult";
    public static final String SharePurposeResult = "PurposeResult";
    public static final String ShareStateResult = "StateResult";
    public static final String ShareBranchSetup = "BranchSetup";
    public static final String ShareReportSetup = "ReportSetup";
    public static final String ShareSetup = "Setup";
    public static final String ShareVouSetup = "VouSetup";
    public static final String ShareExpanseResult = "expanseResult";
    public static final String ShareUserMaster = "UserMaster";

    // List entries keep whatever string the setter receives. Their getters return that text
    // unparsed, except CompanyList, which addCompanyList serialises and getCompanyList parses back
    // into maps.
    public static final String Share_CompanyList = "CompanyList";
    public static final String ShareLRType = "LRType";
    public static final String ShareTaxGroupMaster = "TaxGroupMaster";
    public static final String ShareProductList = "ProductList";
    public static final String ShareBranchList = "BranchList";
    public static final String ShareBankCash = "BankCash";
    public static final String ShareBankList = "BankList";
    public static final String ShareCashList = "CashList";
    public static final String ShareMenu = "Menu";
    public static final String ShareCenterList = "CenterList";
    public static final String SharePackagingList = "PackagingList";
    public static final String ShareGroupAccount = "GroupAccount";
    public static final String ShareTransporterEcountList = "TransporterEcountList";
    public static final String ShareClientsList = "ClientsList";
    public static final String ShareClientsListConsignee = "ClientsListConsignee";
    public static final String ShareClientsListCosigner = "ClientsListCosigner";
    public static final String ShareClientsListLedger = "ClientsListLedger";
    public static final String ShareClientsListResult = "ClientsListResult";
    public static final String ShareCityList = "CityList";
    public static final String SharePageOperation = "PageOperation";
    public static final String ShareLastAccessCode = "LastAccessCode";

    // Stores print-format text with commit. getPrintFormats returns it unparsed, or "".
    public static void setPrintFormats(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(SharePrintFormats, val);

        editor.commit();
    }

    // Stores the login response as JSON object text. getLoginResultKey, getLoginResultKeyB,
    // getBIDLogin, getUID and the financial-year fallbacks all parse this single entry on each
    // call.
    public static void setLoginResult(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareLoginResult, val);

        editor.commit();
    }

    // Stores a value that getFyrid returns in preference to the "Fyrid" field of the login result.
    // Storing "" or "null" makes getFyrid fall back to the login result again.
    public static void setFyrid(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareFyrid, val);

        editor.commit();
    }

    // Stores the override read first by getTFyrid and isTFyrid. Storing "" or "null" makes both
    // fall back to the login result.
    public static void setTFyrid(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareTFyrid, val);

        editor.commit();
    }

    // Stores the override read first by getFyrtodt; "" or "null" makes getFyrtodt fall back to the
    // login result field "Fyrtodt".
    public static void setFyrtodt(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareFyrtodt, val);

        editor.commit();
    }

    // Stores the override read first by getFyrfrdt; "" or "null" makes getFyrfrdt fall back to the
    // login result field "Fyrfrdt".
    public static void setFyrfrdt(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareFyrfrdt, val);

        editor.commit();
    }

    // Stores the override read first by getDescr; "" or "null" makes getDescr fall back to the
    // login result field "Descr".
    public static void setDescr(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareDescr, val);

        editor.commit();
    }

    // Writes "LoginUserName", which getLoginUserName reads; this does not change the "UserName"
    // entry that getUserName reads.
    public static void setLoginUserName(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareLoginUserName, val);

        editor.commit();
    }

    // Writes the username and password under keys suffixed with activityName, so each activity
    // keeps its own pair. For example, "Login" gives "LoginUserNameTempLogin" and
    // "LoginPasswordTempLogin".
    public static void setTempLogin(Context context, String activityName, String userName, String password) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareLoginUserNameTemp + activityName, userName);
        editor.putString(ShareLoginPasswordTemp + activityName, password);
        // Both entries go through one editor, so they are applied together; apply makes them
        // visible to getTempUserName and getTempPassword immediately, while the disk write happens
        // later.
        editor.apply();
    }

    // Writes "LoginPassword", which getLoginPassword reads.
    public static void setLoginPassword(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareLoginPassword, val);

        editor.commit();
    }

    // Writes "BranchName", read back by getBranchName.
    public static void setBranchName(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareBranchName, val);

        editor.commit();
    }

    // Writes "BranchID", the value getBID returns and the branch that getBranchSetupResultKey and
    // getVouSetupResultKey match against. Changing it changes which setup entries those lookups
    // select.
    public static void setBranchID(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareBranchID, val);

        editor.commit();
    }

    // Writes "CityID" with commit, read back by getCityID.
    public static void setCityID(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareCityID, val);

        editor.commit();
    }

    // Uses apply rather than commit. A getCityName call straight afterwards still sees the new
    // value, but the disk write may not have finished when this returns.
    public static void setCityName(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareCityName, val);
        editor.apply();
    }

    // Stores the user-record JSON. Its "ECOUNT" array is read by getGetUsertKey, isActiveUser,
    // versionCode and getUserInfoArray, and the first entry is the one used by the key lookups.
    public static void setGetUser(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareGetUser, val);
        editor.apply();
    }

    // Unlike most methods, this one does not touch mContext. It passes the raw user-record text,
    // or "" when absent, to GetJsonData.getData along with the array name "ECOUNT", and returns
    // whatever that produces.
    public static ArrayList<HashMap<String, String>> getUserInfoArray(Context context) {
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String jsonList = "";

        if (sharedpreferences_Session.contains(ShareGetUser)) {
            jsonList = sharedpreferences_Session.getString(ShareGetUser, "");
        }
        // Logs only the length of the stored JSON, not its contents.
        Log.e("UserInfo", "-" + jsonList.length());
        return GetJsonData.getData(jsonList, "ECOUNT");
    }


    // Returns the raw login JSON text, or "". The key-lookup methods parse this value anew on each
    // call.
    public static String getLoginResult(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareLoginResult)) {
            value = sharedpreferences_Session.getString(ShareLoginResult, "");
        }
        return value;
    }

    // Returns the raw user-record JSON written by setGetUser, or "".
    public static String getGetUser(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareGetUser)) {
            value = sharedpreferences_Session.getString(ShareGetUser, "");
        }
        return value;
    }

    // Returns the stored print formats, or "".
    public static String getPrintFormats(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(SharePrintFormats)) {
            value = sharedpreferences_Session.getString(SharePrintFormats, "");
        }
        return value;
    }

    // Parses the stored login result as a JSON object and returns one field as a string, with
    // non-string values coerced to text. A missing key, absent or empty login result, or invalid
    // JSON leaves "". For example, {"UID":"7"} with key "UID" gives "7".
    public static String getLoginResultKey(Context context, String key) {
        mContext = context;
        String value = "";
        String result = "" + MySession.getLoginResult(mContext);

        try {
            JSONObject jsonObject = new JSONObject(result);
            value = "" + jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ae) {
            ae.printStackTrace();
        }
        // A JSON null comes back from getString as the text "null". This check turns it into "",
        // so {"UID":null} gives "" rather than "null".
        if (value.toLowerCase().equals("null")) {
            value = "";
        }

        return value;
    }

    // Reads a field from the first object of the "ECOUNT" array in the user record. For example,
    // {"ECOUNT":[{"Version":"4"}]} with key "Version" gives "4". A missing ECOUNT, an empty array,
    // a missing key or invalid JSON each give "".
    public static String getGetUsertKey(Context context, String key) {
        mContext = context;
        String value = "";
        String result = "" + MySession.getGetUser(mContext);
        try {
            JSONObject jsonObject = new JSONObject(result);

            // The has check makes a record without ECOUNT return "" without throwing. Any later
            // entries in the array are never consulted.
            if (jsonObject.has("ECOUNT")) {
                JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                if (jsonArray.length() > 0)
                    value = jsonArray.getJSONObject(0).getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Turns a JSON null in the user record into "", as getLoginResultKey does.
        if (value.toLowerCase().equals("null")) {
            value = "";
        }
        return value;
    }

    // Reads a login-result field as a flag. It is true only for "true" or "1" in any letter case,
    // so "TRUE" and a JSON boolean true give true. "0", "false", a missing key or unreadable JSON
    // give false.
    public static boolean getLoginResultKeyB(Context context, String key) {
        mContext = context;
        String value = "";
        String result = "" + MySession.getLoginResult(mContext);

        try {
            JSONObject jsonObject = new JSONObject(result);
            value = "" + jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ae) {
            ae.printStackTrace();
        }
        // A JSON null becomes the text "null", which matches neither accepted value, so it gives
        // false without needing the normalisation used by the string getters.
        if (value.toLowerCase().equals("true") || value.toLowerCase().equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    // Reads IsActive from the first ECOUNT entry of the user record. It returns true for "true" or
    // "1" in any case, and false when the record, the array, its first entry or the field is
    // missing.
    public static boolean isActiveUser(Context context) {
        mContext = context;
        String value = "";
        String result = "" + MySession.getGetUser(mContext);
        try {
            JSONObject jsonObject = new JSONObject(result);

            if (jsonObject.has("ECOUNT")) {
                JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                if (jsonArray.length() > 0)
                    value = jsonArray.getJSONObject(0).getString(Key_U_IsActive);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Case-insensitive. An IsActive of "True" or a JSON boolean true, which coerces to "true",
        // counts as active.
        return value.toLowerCase().equals("true") || value.toLowerCase().equals("1");
    }


    // Returns VersionCode from the first ECOUNT entry of the user record, or "" when it cannot be
    // read. Unlike getGetUsertKey, a JSON null is returned as the text "null".
    public static String versionCode(Context context) {
        mContext = context;
        String value = "";
        String result = "" + MySession.getGetUser(mContext);
        try {
            JSONObject jsonObject = new JSONObject(result);

            if (jsonObject.has("ECOUNT")) {
                JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                if (jsonArray.length() > 0)
                    value = jsonArray.getJSONObject(0).getString(Key_U_VersionCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The caller receives text; a numeric VersionCode in the JSON is coerced by getString, so
        // 12 comes back as "12".
        return value;
    }


    // Picks the branch id from the login result: AndroidBID when it is usable, otherwise FirstBID.
    // For example, {"AndroidBID":"0","FirstBID":"3"} gives "3", and {"AndroidBID":"5"} gives "5"
    // without reading FirstBID.
    public static String getBIDLogin(Context context) {
        mContext = context;
        String value = "";
        String result = "" + MySession.getLoginResult(mContext);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // If AndroidBID is absent, getString throws here, FirstBID is never consulted, and the
            // result is "". The fallback below only runs when the field exists.
            value = jsonObject.getString(Key_L_AndroidBID);
            // "", "null" and "0" all mean no Android branch. If FirstBID is then missing, the
            // exception leaves value as the AndroidBID text already read, so a "0" AndroidBID with
            // no FirstBID returns "0".
            if (value.equals("") || value.toLowerCase().equals("null") || value.equals("0")) {
                value = jsonObject.getString(Key_L_FirstBID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ae) {
            ae.printStackTrace();
        }

        // Catches a "null" that came from FirstBID, or from an AndroidBID kept after a failed
        // fallback, and returns "" instead.
        if (value.toLowerCase().equals("null")) {
            value = "";
        }

        return value;
    }

    // Same steps as getLoginResultKey with Key_L_UID: parse the login result, read "UID", and turn
    // a missing field, invalid JSON or JSON null into "".
    public static String getUID(Context context) {
        mContext = context;
        String value = "";
        String result = "" + MySession.getLoginResult(mContext);

        try {
            JSONObject jsonObject = new JSONObject(result);
            value = "" + jsonObject.getString(Key_L_UID);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ae) {
            ae.printStackTrace();
        }
        if (value.toLowerCase().equals("null")) {
            value = "";
        }

        return value;
    }

    // Stored value first, falling back to the login result
    public static String getFyrid(Context context) {
        // For example, with nothing stored and a login result of {"Fyrid":"12"}, the result is
        // "12". Once setFyrid stores "9", the result is "9" whatever the login result says.
        mContext = context;
        String value = "";

        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(ShareFyrid)) {
            value = sharedpreferences_Session.getString(ShareFyrid, "");
        }

        // A stored "null" or "" counts as unset, in any letter case for "null", so clearing the
        // override means storing one of those values.
        if (value.equals("") || value.toLowerCase().equals("null")) {
            value = getLoginResultKey(context, Key_L_Fyrid);
        }

        return value;
    }


    // Resolves TFyrid the same way getFyrid resolves Fyrid: the stored value first, then the
    // login-result field, with "" returned when neither gives a usable value.
    public static String getTFyrid(Context context) {
        mContext = context;
        String value = "";
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(ShareTFyrid)) {
            value = sharedpreferences_Session.getString(ShareTFyrid, "");
        }

        // The fallback goes through getLoginResultKey, which already turns a missing field,
        // invalid JSON and JSON null into "".
        if (value.equals("") || value.toLowerCase().equals("null")) {
            value = getLoginResultKey(context, Key_L_TFyrid);
        }
        if (value == null) {
            value = "";
        }

        if (value.toLowerCase().equals("null")) {
            value = "";
        }

        return value;
    }

    // Tells whether any TFyrid value resolves, using the same stored-then-login order as
    // getTFyrid.
    public static boolean isTFyrid(Context context) {
        mContext = context;
        String value = "";
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(ShareTFyrid)) {
            value = sharedpreferences_Session.getString(ShareTFyrid, "");
        }

        if (value.equals("") || value.toLowerCase().equals("null")) {
            value = getLoginResultKey(context, Key_L_TFyrid);
        }
        if (value == null) {
            value = "";
        }

        // Any non-empty text other than "null" counts, so a stored or login value of "0" still
        // returns true.
        return !value.equals("") && !value.toLowerCase().equals("null");
    }

    // Start date of the period: the stored "Fyrfrdt" entry first, then the login-result field. The
    // text is returned as stored, with no date parsing.
    public static String getFyrfrdt(Context context) {
        mContext = context;
        String value = "";
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(ShareFyrfrdt)) {
            value = sharedpreferences_Session.getString(ShareFyrfrdt, "");
        }

        if (value.equals("") || value.toLowerCase().equals("null")) {
            value = getLoginResultKey(context, Key_L_Fyrfrdt);
        }
        return value;
    }

    // End date counterpart of getFyrfrdt: the stored "Fyrtodt" entry first, then the login-result
    // field, returned as plain text.
    public static String getFyrtodt(Context context) {
        mContext = context;
        String value = "";
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(ShareFyrtodt)) {
            value = sharedpreferences_Session.getString(ShareFyrtodt, "");
        }

        if (value.equals("") || value.toLowerCase().equals("null")) {
            value = getLoginResultKey(context, Key_L_Fyrtodt);
        }

        return value;
    }

    // Stored "Descr" entry first, then the "Descr" field of the login result; "" when neither is
    // usable.
    public static String getDescr(Context context) {
        mContext = context;
        String value = "";
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(ShareDescr)) {
            value = sharedpreferences_Session.getString(ShareDescr, "");
        }

        if (value.equals("") || value.toLowerCase().equals("null")) {
            value = getLoginResultKey(context, Key_L_Descr);
        }
        return value;
    }

    // Stores branch-setup JSON, which getBranchSetupResultKey expects to be an array of objects,
    // each carrying a "BID" field.
    public static void setBranchSetupResult(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareBranchSetupResult, val);

        editor.commit();
    }

    // Returns the raw branch-setup array text, or "".
    public static String getBranchSetupResult(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareBranchSetupResult)) {
            value = sharedpreferences_Session.getString(ShareBranchSetupResult, "");
        }
        return value;
    }


    // Returns a field from the branch-setup entry whose BID equals the stored branch id. For
    // example, with getBID "2" and [{"BID":"1","X":"a"},{"BID":"2","X":"b"}], key "X" gives "b".
    // No match, invalid JSON or a missing key gives "".
    public static String getBranchSetupResultKey(Context context, String key) {
        mContext = context;
        String value = "";
        String result = "" + MySession.getBranchSetupResult(mContext);
        // Uses the "BranchID" preference entry, not the login-derived getBIDLogin, so setBranchID
        // must have run for any entry to match.
        String BID = MySession.getBID(mContext);

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Every entry checked before the match must have a BID field: a missing one
                // throws, the catch outside the loop ends the search, and the result is "".
                String sBranchSetupid = jsonObject.getString(Key_L_BID);
                if (BID.equals(sBranchSetupid)) {
                    value = jsonObject.getString(key);
                    // The first matching entry wins; later entries with the same BID are ignored.
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON null in the matched field becomes "".
        if (value.toLowerCase().equals("null")) {
            value = "";
        }

        return value;
    }

    // Stores report-setup JSON. getReportSetupResultKey reads only the first object of this array.
    public static void setReportSetupResult(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareReportSetupResult, val);

        editor.commit();
    }

    // Stores page-operation JSON: an array of objects, each describing one page with PageName,
    // IsEnable, oAdd, oView, oEdit, oDelete, IsReport and oCSV. The is...Page checks search this
    // array by page name.
    public static void setPageOperation(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(SharePageOperation, val);

        editor.commit();
    }

    // Returns the raw page-operation array text, or "".
    public static String getPageOperation(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(SharePageOperation)) {
            value = sharedpreferences_Session.getString(SharePageOperation, "");
        }
        return value;
    }

    // Returns whether the first entry named pageName has IsEnable set to "1" or "true", ignoring
    // case. No matching entry, an empty or invalid stored value, or a missing field gives false.
    public static boolean isEnablePage(Context context, String pageName) {
        mContext = context;
        String sIsEnable = "";
        boolean bEnable = false;
        String result = "" + MySession.getPageOperation(mContext);
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // oAdd, IsEnable and PageName are read from each entry before the name test. If
                // any of them is missing in an entry reached before the match, a JSONException
                // ends the whole search, and the result is false even when a later entry would
                // match.
                String sAdd = jsonObject.getString(Key_PO_oAdd);
                sIsEnable = jsonObject.getString(Key_PO_IsEnable);
                String spageName = jsonObject.getString(Key_PO_PageName);
                // The name match is exact and case-sensitive, and the break makes the first
                // matching entry decide. pageName must not be null: equals is called on it, and
                // only JSONException is caught.
                if (pageName.equals(spageName)) {
                    if (sIsEnable.toLowerCase().equals("1") || sIsEnable.toLowerCase().equals("true")) {
                        bEnable = true;
                    } else {
                        bEnable = false;
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bEnable;
    }

    // Decides on oView for the first entry named pageName. IsEnable is read but does not affect
    // the result, so a page can report view access while IsEnable is false.
    public static boolean isViewPage(Context context, String pageName) {
        mContext = context;
        String sIsEnable = "";
        boolean bEnable = false;
        String result = "" + MySession.getPageOperation(mContext);
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String sView = jsonObject.getString(Key_PO_oView);
                sIsEnable = jsonObject.getString(Key_PO_IsEnable);
                String spageName = jsonObject.getString(Key_PO_PageName);
                if (pageName.equals(spageName)) {
                    // Accepts "1" or "true" in any letter case; every other value, including "0",
                    // "false" or a JSON null read as "null", gives false.
                    if (sView.toLowerCase().equals("1") || sView.toLowerCase().equals("true")) {
                        bEnable = true;
                    } else {
                        bEnable = false;
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bEnable;
    }

    // Decides on oDelete for the first entry named pageName. The oDelete, IsEnable and PageName
    // fields must be present in every entry reached, or the search stops with false.
    public static boolean isDeletePage(Context context, String pageName) {
        mContext = context;
        String sIsEnable = "";
        boolean bEnable = false;
        String result = "" + MySession.getPageOperation(mContext);
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String sDelete = jsonObject.getString(Key_PO_oDelete);
                sIsEnable = jsonObject.getString(Key_PO_IsEnable);
                String spageName = jsonObject.getString(Key_PO_PageName);
                if (pageName.equals(spageName)) {
                    if (sDelete.toLowerCase().equals("1") || sDelete.toLowerCase().equals("true")) {
                        bEnable = true;
                    } else {
                        bEnable = false;
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bEnable;
    }

    // Decides on oEdit for the first entry named pageName, accepting "1" or "true" in any case. A
    // missing oEdit, IsEnable or PageName in any entry reached ends the search with false.
    public static boolean isEditPage(Context context, String pageName) {
        mContext = context;
        String sIsEnable = "";
        boolean bEnable = false;
        String result = "" + MySession.getPageOperation(mContext);
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String sEdit = jsonObject.getString(Key_PO_oEdit);
                sIsEnable = jsonObject.getString(Key_PO_IsEnable);
                String spageName = jsonObject.getString(Key_PO_PageName);

                if (pageName.equals(spageName)) {
                    if (sEdit.toLowerCase().equals("1") || sEdit.toLowerCase().equals("true")) {
                        bEnable = true;
                    } else {
                        bEnable = false;
                    }

                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bEnable;
    }

    // Decides on oAdd for the first entry named pageName. Unlike isEnablePage, which reads the
    // same fields but tests IsEnable, this test uses oAdd.
    public static boolean isAddPage(Context context, String pageName) {
        mContext = context;
        String sIsEnable = "";
        boolean bEnable = false;
        String result = "" + MySession.getPageOperation(mContext);
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String sAdd = jsonObject.getString(Key_PO_oAdd);
                sIsEnable = jsonObject.getString(Key_PO_IsEnable);
                String spageName = jsonObject.getString(Key_PO_PageName);
                if (pageName.equals(spageName)) {
                    if (sAdd.toLowerCase().equals("1") || sAdd.toLowerCase().equals("true")) {
                        bEnable = true;
                    } else {
                        bEnable = false;
                    }

                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bEnable;
    }

    // Decides on IsReport for the first entry named pageName. Each entry reached must also carry
    // oAdd, IsEnable and PageName, since all four are read before the name test.
    public static boolean isReportPage(Context context, String pageName) {
        mContext = context;
        String sIsEnable = "";
        boolean bEnable = false;
        // Logs the requested name and, once matched, the raw IsReport text, which shows why a page
        // did or did not qualify.
        Log.e("pageName", "--" + pageName);
        String result = "" + MySession.getPageOperation(mContext);
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String sAdd = jsonObject.getString(Key_PO_oAdd);
                sIsEnable = jsonObject.getString(Key_PO_IsEnable);
                String spageName = jsonObject.getString(Key_PO_PageName);
                String sIsReport = jsonObject.getString(Key_PO_IsReport);

                if (pageName.equals(spageName)) {
                    Log.e("sIsReport", "--" + sIsReport);

                    if (sIsReport.toLowerCase().equals("1") || sIsReport.toLowerCase().equals("true")) {
                        bEnable = true;
                    } else {
                        bEnable = false;
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bEnable;
    }

    // Decides on the oCSV field for the first entry named pageName. Each entry reached must carry
    // oAdd, IsEnable, PageName, IsReport and oCSV; if one is missing, the search stops and the
    // result is false.
    public static boolean isCSVPage(Context context, String pageName) {
        mContext = context;
        String sIsEnable = "";
        boolean bEnable = false;
        Log.e("pageName", "--" + pageName);
        String result = "" + MySession.getPageOperation(mContext);
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String sAdd = jsonObject.getString(Key_PO_oAdd);
                sIsEnable = jsonObject.getString(Key_PO_IsEnable);
                String spageName = jsonObject.getString(Key_PO_PageName);
                String sIsReport = jsonObject.getString(Key_PO_IsReport);
                String sCSV = jsonObject.getString(Key_PO_CSV);

                if (pageName.equals(spageName)) {
                    Log.e("sCSV", "--" + sCSV);

                    if (sCSV.toLowerCase().equals("1") || sCSV.toLowerCase().equals("true")) {
                        bEnable = true;
                    } else {
                        bEnable = false;
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bEnable;
    }

    // Returns the raw report-setup array text, or "".
    public static String getReportSetupResult(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareReportSetupResult)) {
            value = sharedpreferences_Session.getString(ShareReportSetupResult, "");
        }
        return value;
    }

    // Reads a field from the first object of the report-setup array only. For example,
    // [{"Line1":"A"},{"Line1":"B"}] with key "Line1" gives "A". An empty array, invalid JSON or a
    // missing key gives "", and a JSON null becomes "".
    public static String getReportSetupResultKey(Context context, String key) {
        mContext = context;
        String value = "";
        String result = "" + MySession.getReportSetupResult(mContext);

        try {
            JSONArray jsonArray = new JSONArray(result);
            // Without this length check, getJSONObject(0) on an empty array would throw. The catch
            // would still return "", but the check avoids the exception.
            if (jsonArray.length() > 0)
                value = jsonArray.getJSONObject(0).getString(key);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (value.toLowerCase().equals("null")) {
            value = "";
        }

        return value;
    }

    // Stores general setup JSON as an array; getSetupResultKey reads only its first object.
    public static void setSetupResult(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareSetupResult, val);

        editor.commit();
    }

    // Returns the raw setup array text, or "".
    public static String getSetupResult(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareSetupResult)) {
            value = sharedpreferences_Session.getString(ShareSetupResult, "");
        }
        return value;
    }

    // Same first-element lookup as getReportSetupResultKey, applied to the general setup array: an
    // empty array, invalid JSON, a missing key or a JSON null gives "".
    public static String getSetupResultKey(Context context, String key) {
        mContext = context;
        String value = "";
        String result = "" + MySession.getSetupResult(mContext);


        try {
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray.length() > 0)
                value = jsonArray.getJSONObject(0).getString(key);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (value.toLowerCase().equals("null")) {
            value = "";
        }

        return value;
    }

    // Stores voucher-setup JSON: an array of objects, each carrying Vch_id and BID, consumed by
    // getVouSetupResultKey.
    public static void setVouSetupResult(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareVouSetupResult, val);

        editor.commit();
    }

    // Returns the raw voucher-setup array text, or "".
    public static String getVouSetupResult(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareVouSetupResult)) {
            value = sharedpreferences_Session.getString(ShareVouSetupResult, "");
        }
        return value;
    }

    // Finds the voucher-setup entry for the given voucher id within the current branch. For
    // example, with getBID "2" and sVch_id "5", the array
    // [{"Vch_id":"5","BID":"1"},{"Vch_id":"5","BID":"2","PageSize":"A4"}] with key "PageSize"
    // gives "A4".
    public static String getVouSetupResultKey(Context context, String sVch_id, String key) {
        mContext = context;
        String value = "";
        String BID = MySession.getBID(mContext);
        String result = "" + MySession.getVouSetupResult(mContext);

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Both ids are compared as text, and getString coerces numbers, so a JSON 5
                // matches "5". Every entry reached must carry Vch_id and BID, or the search stops
                // and returns "".
                String sVouSetupVch_id = jsonObject.getString(Key_Vou_Vch_id);
                String sVouSetupBID = jsonObject.getString(Key_Vou_BID);
                // The voucher id and the branch must both match. The first entry meeting both
                // decides, and the lookup depends on setBranchID having stored the branch.
                if (sVouSetupVch_id.equals(sVch_id) && sVouSetupBID.equals(BID)) {
                    value = jsonObject.getString(key);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON null in the selected field becomes "", as in the other key lookups.
        if (value.toLowerCase().equals("null")) {
            value = "";
        }

        return value;
    }

    // Returns the "UserName" entry, or "" when it is absent.
    public static String getUserName(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareONLogin_UserName)) {
            value = sharedpreferences_Session.getString(ShareONLogin_UserName,
                    "");
        }
        return value;
    }

    // The list setters from here on store the given text unchanged with commit; each paired getter
    // returns it, or "" when absent, without parsing it.
    public static void setCityList(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareCityList, val);

        editor.commit();
    }

    // Stores the LR type list under "LRType"; getLRTypeResult returns it unchanged.
    public static void setLRTypeResult(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareLRType, val);

        editor.commit();
    }

    public static void setTaxGroupMaster(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareTaxGroupMaster, val);

        editor.commit();
    }

    public static void setProductList(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareProductList, val);

        editor.commit();
    }

    public static void setBranchList(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareBranchList, val);

        editor.commit();
    }

    public static void setBankCash(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareBankCash, val);

        editor.commit();
    }

    public static void setBankList(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareBankList, val);

        editor.commit();
    }

    public static void setCashList(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareCashList, val);

        editor.commit();
    }

    public static void setMenu(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareMenu, val);

        editor.commit();
    }

    public static void setCenterList(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareCenterList, val);

        editor.commit();
    }

    public static void setClientsListLedger(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareClientsListLedger, val);

        editor.commit();
    }

    public static void setClientsListConsignee(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareClientsListConsignee, val);

        editor.commit();
    }

    public static void setClientsList(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareClientsList, val);

        editor.commit();
    }

    public static void setClientsListCosigner(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareClientsListCosigner, val);

        editor.commit();
    }

    public static void setGroupAccount(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareGroupAccount, val);

        editor.commit();
    }

    public static void setPackagingList(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(SharePackagingList, val);

        editor.commit();
    }

    public static void setTransporterEcountList(Context context, String val) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(ShareTransporterEcountList, val);

        editor.commit();
    }


    // The list getters that follow return exactly the text their setters stored, or "" for a key
    // that has never been written.
    public static String getCityList(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareCityList)) {
            value = sharedpreferences_Session.getString(ShareCityList, "");
        }
        return value;
    }

    public static String getLRTypeResult(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareLRType)) {
            value = sharedpreferences_Session.getString(ShareLRType, "");
        }
        return value;
    }

    public static String getTaxGroupMaster(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareTaxGroupMaster)) {
            value = sharedpreferences_Session.getString(ShareTaxGroupMaster, "");
        }
        return value;
    }

    public static String getProductList(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareProductList)) {
            value = sharedpreferences_Session.getString(ShareProductList, "");
        }
        return value;
    }

    public static String getBranchList(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareBranchList)) {
            value = sharedpreferences_Session.getString(ShareBranchList, "");
        }
        return value;
    }

    public static String getBankCash(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareBankCash)) {
            value = sharedpreferences_Session.getString(ShareBankCash, "");
        }
        return value;
    }

    public static String getBankList(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareBankList)) {
            value = sharedpreferences_Session.getString(ShareBankList, "");
        }
        return value;
    }

    public static String getCashList(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareCashList)) {
            value = sharedpreferences_Session.getString(ShareCashList, "");
        }
        return value;
    }

    public static String getMenu(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareMenu)) {
            value = sharedpreferences_Session.getString(ShareMenu, "");
        }
        return value;
    }

    public static String getCenterList(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareCenterList)) {
            value = sharedpreferences_Session.getString(ShareCenterList, "");
        }
        return value;
    }

    public static String getPackagingList(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(SharePackagingList)) {
            value = sharedpreferences_Session.getString(SharePackagingList, "");
        }
        return value;
    }

    // Returns the transporter list text stored by setTransporterEcountList, or "".
    public static String getTransporterEcountList(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareTransporterEcountList)) {
            value = sharedpreferences_Session.getString(
                    ShareTransporterEcountList, "");
        }
        return value;
    }

    public static String getClientsListLedger(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareClientsListLedger)) {
            value = sharedpreferences_Session.getString(ShareClientsListLedger,
                    "");
        }
        return value;
    }

    public static String getClientsListConsignee(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareClientsListConsignee)) {
            value = sharedpreferences_Session.getString(
                    ShareClientsListConsignee, "");
        }
        return value;
    }

    public static String getClientsList(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareClientsList)) {
            value = sharedpreferences_Session.getString(ShareClientsList, "");
        }
        return value;
    }

    public static String getClientsListCosigner(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareClientsListCosigner)) {
            value = sharedpreferences_Session.getString(
                    ShareClientsListCosigner, "");
        }
        return value;
    }

    public static String getGroupAccount(Context context) {
        mContext = context;
        sharedpreferences_Session = mContext.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String value = "";
        if (sharedpreferences_Session.contains(ShareGroupAccount)) {
            value = sharedpreferences_Session.getString(ShareGroupAccount, "");
        }
        return value;
    }

    // Replaces the whole stored company list. Each map is logged, the list is turned into JSON
    // array text by arrayList_to_json_string, and the result is committed under "CompanyList". An
    // empty list stores "[]". Like getCompanyList, this does not update mContext.
    public static void addCompanyList(Context context, ArrayList<HashMap<String, String>> completeData) {

        for (int i = 0; i < completeData.size(); i++) {
            Log.e("Add Company", "" + completeData.get(i));
        }

        // Serialisation happens before the preferences are opened, so a serialisation problem
        // shows up in the log while the entry is still written with whatever was built.
        String jsonList = arrayList_to_json_string(completeData);
        sharedpreferences_Session = context.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences_Session.edit();

        editor.putString(Share_CompanyList, jsonList);

        editor.commit();

        Log.e("Array Added", completeData.size() + "");

    }

    // Rebuilds the company list from the stored JSON array. Each object becomes a map of its keys
    // to string values. An absent entry, "", "null" or unparseable text gives an empty list, never
    // null.
    public static ArrayList<HashMap<String, String>> getCompanyList(Context context) {
        sharedpreferences_Session = context.getSharedPreferences(
                PREFERENCES_Session, Context.MODE_PRIVATE);
        String jsonList = "";


        if (sharedpreferences_Session.contains(Share_CompanyList)) {
            jsonList = sharedpreferences_Session.getString(Share_CompanyList,
                    "");
        }
        ArrayList<HashMap<String, String>> completeData = new ArrayList<>();
        // Both "" and the text "null" skip parsing, so the caller gets an empty list rather than a
        // JSONException in the log.
        if (!jsonList.equals("") && !jsonList.equals("null")) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(jsonList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjDetail = jsonArray.getJSONObject(i);
                    // Keys are copied in the JSON object's iteration order into a HashMap, so no
                    // key order survives into the map.
                    Iterator<String> keyIt = jsonObjDetail.keys();
                    HashMap<String, String> keyList = new HashMap<>();
                    while (keyIt.hasNext()) {
                        String keys = keyIt.next();
                        // The cast requires every value to be a JSON string, which
                        // arrayList_to_json_string produces. A number, nested object or JSON null
                        // would raise ClassCastException, which the JSONException catch below does
                        // not handle.
                        keyList.put(keys, (String) jsonObjDetail.get(keys));
                    }
                    completeData.add(keyList);
                }
            } catch (JSONException e) {
                // The catch is outside the loop, so a parse error part-way through keeps the maps
                // already added and returns that partial list.
                Log.e("Item Json", "while parsing", e);
            }
        }

        return completeData;
    }

    // Turns each map into a JSON object and collects them in a JSON array, keeping list order. For
    // example, [{"Code":"A1"}] becomes [{"Code":"A1"}] as text, and an empty list gives "[]".
    public static String arrayList_to_json_string(ArrayList<HashMap<String, String>> select_item) {
        JSONArray jsonArray = new JSONArray();
        for (Map<String, String> map : select_item) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    // With the org.json library, putting a null value removes the key instead of
                    // storing it, so map entries with null values do not survive a round trip
                    // through getCompanyList.
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Each map adds exactly one element, even when empty, so the array length equals the
            // list size.
            jsonArray.put(jsonObject);
        }
        // Produces compact JSON text with no whitespace, which getCompanyList can parse back with
        // new JSONArray.
        return jsonArray.toString();
    }


}
