/*
 * Reads a closing-balance JSON record and shows it as the opening-balance text, coloured by credit
 * or debit side. It also adds the parsed amount to the running TotalCR or TotalDB, which it reads
 * and writes through task.zooming.
 */
package com.norvaro.crm;

import android.util.Log;

import org.json.JSONObject;

class OpeningBalanceThread extends Thread {

    final JSONObject jsonObject;
    final Zooming.LedgerZoomAsynTask task;

    OpeningBalanceThread(Zooming.LedgerZoomAsynTask task, JSONObject jsonObject) {
        this.task = task;
        this.jsonObject = jsonObject;
    }

    @Override
    public void run() {
        try {
            String cr_db = "" + jsonObject.getString("AcClCrDb");
            String bal = "" + jsonObject.getString("AcClBl");
            // keep two decimal places
            if(bal.contains(".")){
                try{
                    // This cuts the value rather than rounding it: "123.456" gives "123.45".
                    // "123.4" is too short for the end index, so it throws and the catch restores
                    // the raw value.
                    bal = bal.substring(0, bal.lastIndexOf(".")+3);
                }catch (Exception e){
                    Log.e("Error",e.toString());
                    bal = jsonObject.getString("AcClBl");
                }
            }

            task.zooming.txtOpBal.setText("Opening " +bal +" "+ cr_db);

            // Only the exact string "Cr" counts as credit; any other value, empty included, goes
            // to the debit total. A balance that fails to parse leaves both totals unchanged but
            // is still shown.
            if (cr_db.equals("Cr")) {
                try{
                    float fBal = Float.parseFloat(bal);
                    task.zooming.TotalCR = task.zooming.TotalCR + fBal;
                }catch (Exception ex){

                }
                task.zooming.txtOpBal.setTextColor(task.zooming.getApplicationContext().getResources().getColor(R.color.clrRed));
            } else {
                try{
                    float fBal = Float.parseFloat(bal);
                    task.zooming.TotalDB = task.zooming.TotalDB + fBal;
                }catch (Exception ex){

                }
                task.zooming.txtOpBal.setTextColor(task.zooming.getApplicationContext().getResources().getColor(R.color.clrGreen));
            }

        } catch (Exception ex) {
            Log.e("Error1",ex.toString());
        }
    }
}
