/*
 * Holds static, process-wide state that screens share. This includes the list of activities that
 * register in onCreate, selection flags, scratch maps, and four print fields that setPrintData
 * writes together. This class neither synchronizes nor clears any of it.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.util.Log;

import com.norvaro.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class TempData {

    /**
     * StateList and Transporter_list_ecount add themselves here in onCreate. The list holds strong
     * references to those activities until something removes them.
     */
    public static ArrayList<Activity> Activity_Array = new ArrayList<Activity>();

    public static String strLRTrack = "";
    public static boolean isBarcode = false;

    public static boolean isSelectParty = false;
    public static boolean isSelectTruck = false;
    public static boolean isSelectCity = false;
    public static boolean isSelectDriver = false;

    public static HashMap<String, String> mapEdit = new HashMap<>();
    public static HashMap<String, String> mapReport = new HashMap<>();
    public static HashMap<String, String> mapMenu = new HashMap<>();
    public static HashMap<String, String> mapProduct = new HashMap<>();
    public static HashMap<String, String> mapFund = new HashMap<>();


    //Print Data
    public static String sPrintID = "";
    public static String sPrintPageName = "";
    public static String sPrintFileName = "";
    public static String sPrintVchID = "";

    public static void setPrintData(String sPrintID,String sPrintPageName,String sPrintFileName,String sPrintVchID){
        TempData.sPrintID = sPrintID;
        TempData.sPrintPageName = sPrintPageName;
        TempData.sPrintFileName = sPrintFileName;
        TempData.sPrintVchID = sPrintVchID;
    }

    /**
     * Logs the message under the tag "Log" with the current date-time from ConvertDate appended.
     */
    public static void Log1(String string){
        Log.e("Log",string+" - "+ConvertDate.getCurrendDateTime2());
    }
}
