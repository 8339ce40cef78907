/*
 * Fills one row per license plan from maps keyed by LicenseActivity's Key_* constants, reusing row
 * views through a holder kept in the view tag. Missing or "null" values are shown as blank. Each
 * row's pay button calls payNow on the hosting activity with that row's position, so the activity
 * passed in must be a LicenseActivity.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Plan_list_Adapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so each new adapter replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;

	public Plan_list_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position, not the row map; callers get the data from the list they passed in.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates and tags a holder only when no view is recycled; otherwise it reuses the holder
	 * from the tag.
	 */
	public View getView(final int position, View vi, ViewGroup parent) {
		MyHolderView holderView = null;
		if (vi == null) {
			vi = inflater.inflate(R.layout.plan_list_adapter, null);
			holderView = new MyHolderView(vi);
			vi.setTag(holderView);
		} else {
			holderView = (MyHolderView) vi.getTag();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map = data.get(position);

		// The "" + prefix turns a missing key into the text "null", so the case-insensitive checks
		// below blank both absent and "null" values.
		String sName = "" + map.get(LicenseActivity.Key_VersionName),
				sDis = "" + map.get(LicenseActivity.Key_DiscountPer),
				sYear = "" + map.get(LicenseActivity.Key_Duration),
				sFinalAmount = "" + map.get(LicenseActivity.Key_FinalAmount),
				sTotaleAMount = ""+ map.get(LicenseActivity.Key_TotalAmount),
				sSubTitle= ""+ map.get(LicenseActivity.Key_SubTitle),
				sSubTitle2= ""+ map.get(LicenseActivity.Key_SubTitle2);
		// Name
		if (sName.toLowerCase().equals("null")) {
			sName = "";
		}
		holderView.txtPlanName.setText(sName);
		if (sSubTitle.toLowerCase().equals("null")) {
			sSubTitle = "";
		}
		holderView.txtSubTitle1.setText(sSubTitle);
		if (sSubTitle2.toLowerCase().equals("null")) {
			sSubTitle2 = "";
		}
		holderView.txtSubTitle2.setText(sSubTitle2);
		if (sDis.toLowerCase().equals("null")) {
			sDis = "";
		}
		// A discount of 15 shows "(15% Dis.)"; a blank discount still shows "(% Dis.)".
		holderView.txtDiscount.setText("(" + sDis + "% Dis.)");

		if (sFinalAmount.toLowerCase().equals("null")) {
			sFinalAmount = "";
		}
		holderView.txtRS.setText("" + "\u20B9" + sFinalAmount);
		if (sTotaleAMount.toLowerCase().equals("null")) {
			sTotaleAMount = "";
		}
		holderView.txtTotalAmount.setText("" + "\u20B9" + sTotaleAMount);
		if (sYear.toLowerCase().equals("null")) {
			sYear = "";
		}
		holderView.txtYear.setText("" + sYear);
		// Set again on every bind, so a recycled row pays for its current position and not the one
		// it was first built for.
		holderView.layPayNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LicenseActivity) activity).payNow(position);
			}
		});
		return vi;
	}

	class MyHolderView {
		TextView txtRS, txtYear,txtTotalAmount, txtDiscount, txtPlanName,txtSubTitle1,txtSubTitle2;
		LinearLayout layPayNow;
		public MyHolderView(View view) {
			txtRS = (TextView) view.findViewById(R.id.txtRS);
			txtYear = (TextView) view.findViewById(R.id.txtYear);
			txtTotalAmount = (TextView) view.findViewById(R.id.txtTotalAmount);
			txtDiscount = (TextView) view.findViewById(R.id.txtDiscount);
			txtPlanName = (TextView) view.findViewById(R.id.txtPlanName);
			txtSubTitle1 = (TextView) view.findViewById(R.id.txtSubTitle1);
			txtSubTitle2 = (TextView) view.findViewById(R.id.txtSubTitle2);
			layPayNow = (LinearLayout) view.findViewById(R.id.layPayNow);
			// The strike-through is applied once, when the row is inflated, and recycled rows keep
			// it.
			txtTotalAmount.setPaintFlags(txtTotalAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}
}// adpater end
