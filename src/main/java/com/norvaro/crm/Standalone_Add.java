/*
 * Rewrites the saved company list in MySession, dropping entries whose isAutoAdded value is "1"
 * and keeping the rest in their original order.
 */
package com.norvaro.crm;

import android.content.Context;
import android.util.Log;

import com.norvaro.utils.MySession;

import java.util.ArrayList;
import java.util.HashMap;

public class Standalone_Add {

    public static  void  addCompany(Context c){

        ArrayList<HashMap<String, String>> aOldTemp = new ArrayList<>();
        ArrayList<HashMap<String, String>> aCompanyInfoArray = MySession.getCompanyList(c);

        try {
            for (int i = 0; i < aCompanyInfoArray.size(); i++) {

                HashMap<String, String> hash = aCompanyInfoArray.get(i);

                String isAutoAdded="";

                try {
                    // A missing key turns into the text "null" here, so such entries count as not
                    // auto-added and are kept.
                    isAutoAdded=""+hash.get(AddCompany.Key_isAutoAdded);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (!isAutoAdded.equals("1")){
                    aOldTemp.add(aCompanyInfoArray.get(i));
                }

            }


        }catch (Exception e){
            e.printStackTrace();
        }


        ArrayList<HashMap<String, String>> aTemp = new ArrayList<>();

        MySession.getUserInfoArray(c);
        ArrayList<HashMap<String, String>> aMytemp = new ArrayList<>();
        // The first kept company stays first, any entries of aTemp follow it, and then the
        // remaining kept companies are added.
        if (aOldTemp.size() != 0) {
            aMytemp.add(aOldTemp.get(0));
        }

        for (int i = 0; i < aTemp.size(); i++) {
            aMytemp.add(aTemp.get(i));
        }

        for (int i = 1; i < aOldTemp.size(); i++) {
            aMytemp.add(aOldTemp.get(i));
        }

        Log.e("Add Company","Standalone");
        MySession.addCompanyList(c, aMytemp);
    }

}
