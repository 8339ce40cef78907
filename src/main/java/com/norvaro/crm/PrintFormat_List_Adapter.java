/*
 * Fills one row per print format with its name and page size, taken from maps keyed by
 * PrintView_Activity's Key_PrintingName and Key_PageSize. Rows are reused through a holder stored
 * in the view tag.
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

public class PrintFormat_List_Adapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so each new adapter replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;

	public PrintFormat_List_Adapter(Activity a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position, not the row map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a holder only for a freshly inflated view; recycled views bring theirs from the tag.
	 */
	public View getView(int position, View vi, ViewGroup parent) {
		MyHolderView holderView = null;
		if (vi == null) {
			vi = inflater.inflate(R.layout.print_format_list_adapter, null);
			holderView = new MyHolderView(vi);
			vi.setTag(holderView);
		} else {
			holderView = (MyHolderView) vi.getTag();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map = data.get(position);

		// The "" + prefix turns missing keys into "null", which the case-insensitive checks then
		// blank.
		String sTitle = "" + map.get(PrintView_Activity.Key_PrintingName),
				sSize = "" + map.get(PrintView_Activity.Key_PageSize);
		// Name
		if (sTitle.toLowerCase().equals("null")) {
			sTitle = "";
		}
		holderView.txtTitle.setText(sTitle);
		if (sSize.toLowerCase().equals("null")) {
			sSize = "";
		}
		// No separator is added, so a page size of "A4" is shown as "SizeA4".
		holderView.txtSize.setText("Size" + sSize);

		return vi;
	}

	class MyHolderView {
		TextView txtTitle, txtSize;

		public MyHolderView(View view) {
			txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			txtSize = (TextView) view.findViewById(R.id.txtSize);
		}
	}
}// adpater end
