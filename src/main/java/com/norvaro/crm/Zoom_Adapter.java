/*
 * Binds ledger-entry maps to rows of the zooming_adapter layout. Each row shows the opposite
 * account name, credit and debit amounts, a "date | document no | voucher no" line, and the
 * voucher type. Rows are recycled through a MyHolderView kept in each view's tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvaro.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class Zoom_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * The inflater is static, so all instances share one, and each new adapter replaces it.
     */
    private static LayoutInflater inflater=null;


    public Zoom_Adapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        this.data=data;
        inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * This returns the position, not the row map; code that needs the row reads the list it passed
     * in.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final MyHolderView myholder;
        // A new row inflates the layout and caches its TextViews in a holder, while a recycled row
        // reuses the holder from its tag.
        if(convertView==null) {
            vi = inflater.inflate(R.layout.zooming_adapter, null);
            myholder = new MyHolderView(vi);
            vi.setTag(myholder);
        }
        else{
            myholder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> temp = new HashMap<>();
        temp = data.get(position);

        myholder.txt_NM.setText(temp.get("OppAccountName"));

        String Cr = "";
        Cr = temp.get("Cramt");

        // zero amounts are shown as blank
        if (Cr.equals("0")||Cr.equals("0.0")||Cr.equals("0.00")||Cr.equals("00.00")) {
            myholder.txtCR.setText("");
        }
        else {
            myholder.txtCR.setText(Cr);
        }

        String DB = "";
        DB = temp.get("Dbamt");
        if(DB.equals("0")||DB.equals("0.0")||DB.equals("0.00")||DB.equals("00.00")) {
            myholder.txtDB.setText("");
        }
        else {
            myholder.txtDB.setText(DB);
        }

        try {
            String date = "";
            String Vno = "";
            String sBVch ="";
            date = temp.get("Vch_date");
            try {
                // If the conversion fails, the raw date text is kept.
                date = ConvertDate.yyTOdd(date);
            } catch (Exception ex) {
            }


            // Appending to the empty string turns a missing Docno into the text "null", which the
            // check below replaces with a single space.
            Vno = Vno + temp.get("Docno");
            if (Vno.equals("") || Vno.equals("null")){
                Vno = " ";
            }

            sBVch = temp.get("BVch_no");

            // For example, Docno "15" and BVch_no "7" give the converted date followed by " | 15 |
            // 7". If anything in this block throws, the line keeps whatever text the recycled view
            // last had.
            myholder.txtDT_No.setText(date + " | " + Vno + " | " + sBVch);

        } catch (Exception ex) {

        }
        myholder.txtVoucher.setText(temp.get("Voucher"));


        return vi;
    }

    class MyHolderView{
        TextView txt_NM,txtDB,txtDT_No,txtVoucher,txtCR;

        MyHolderView(View v){

            txt_NM = (TextView) v.findViewById(R.id.txt_NM_ledger_Zoom_adptr);
            txtCR = (TextView) v.findViewById(R.id.txt_CR_Ledger_Zoom_Adptr);
            txtDB = (TextView) v.findViewById(R.id.txt_DB_Ledger_Zoom_Adptr);
            txtDT_No = (TextView) v.findViewById(R.id.txt_DATE_NO_ledger_zoom_adptr);
            txtVoucher = (TextView) v.findViewById(R.id.txt_VOVCHER_ledger_zoom_adptr);
        }

    }
}
