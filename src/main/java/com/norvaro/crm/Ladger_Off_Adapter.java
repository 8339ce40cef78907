/*
 * Binds ledger account maps to acledger_adapter rows that show the account name, a combined city
 * and mobile line, and the closing balance coloured by its credit/debit flag. Rows are recycled
 * through a MyHolderView kept in each view's tag, so each bind must reset every field it may
 * change.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Ladger_Off_Adapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;

	public Ladger_Off_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}



	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		final MyHolderView holder;
		if(convertView==null)
		{
			vi = inflater.inflate(R.layout.acledger_adapter, null);
			holder = new MyHolderView(vi);
			vi.setTag(holder);
		}else{
			holder=(MyHolderView)vi.getTag();
		}

		HashMap<String, String> mData = new HashMap<String, String>();
		mData = data.get(position);

		holder.txt_NM.setText(mData.get("AccountName"));
		// Builds "city / mobile" when both are present, or only the one that is present, or an
		// empty string. For example, city "X" with a missing Mobile (read as "null") gives "X".
		String sCityMobile=""+mData.get("city");
		String sMobile=""+mData.get("Mobile");
		if(!sCityMobile.equals("") && !sCityMobile.equals("null")){
			if(!sMobile.equals("") && !sMobile.equals("null")){
				sCityMobile=sCityMobile+" / ";
				sCityMobile+=sMobile;
			}
		}else{
			if(!sMobile.equals("") && !sMobile.equals("null")){
				sCityMobile=sMobile;
			}else{
				sCityMobile="";
			}
		}
		// An empty result hides the line so the row collapses. The text is cleared too, so a
		// recycled row shows nothing left over.
		if(!sCityMobile.equals("") && !sCityMobile.equals("null")){
			holder.txtMB.setVisibility(View.VISIBLE);
			holder.txtMB.setText(sCityMobile);
		}else{
			holder.txtMB.setText("");
			holder.txtMB.setVisibility(View.GONE);
		}
		holder.txtCB.setText(mData.get("ClosingBal"));
		String amountFlag=mData.get("AcClCrDb");
		// Only a flag of exactly "Cr" turns the balance red; every other flag value gets green.
		if(amountFlag.equals("Cr")){
			holder.txtCB.setTextColor(activity.getResources().getColor(R.color.clrRed));
		}else{
			holder.txtCB.setTextColor(activity.getResources().getColor(R.color.clrGreen));
		}
		return vi;
	}

	class MyHolderView
	{
		TextView txt_NM;
		TextView txtMB,txtCB;

		MyHolderView(View row)
		{
			txt_NM=(TextView)row.findViewById(R.id.txtAcName_Ledger);
			txtMB=(TextView)row.findViewById(R.id.txtMobile_Ledger);
			txtCB=(TextView)row.findViewById(R.id.txtCB_Ledger);
		}
	}
}
