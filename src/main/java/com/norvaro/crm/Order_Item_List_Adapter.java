/*
 * Feeds order lines to a list view, each row built from a string map whose keys are constants from
 * Product_List and Order_Page. Rows are recycled through a holder stored in the view's tag. Rate
 * and amount columns are shown or hidden by the flag given at construction. A delete tap calls
 * back into the hosting activity, which must be an Order_Page for the cast to succeed.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Order_Item_List_Adapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so it is shared by all instances and replaced by each new adapter's constructor.
	 */
	private static LayoutInflater inflater = null;
	boolean isAmountVisible=false;

	public Order_Item_List_Adapter(Activity a,	ArrayList<HashMap<String, String>> d,boolean isAmount) {
		activity = a;
		data = d;
		isAmountVisible=isAmount;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position rather than the row's map; callers needing the data must index the list
	 * themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View vi, ViewGroup parent) {
		MyHolderView holder;
		if (vi == null) 
		{
			vi = inflater.inflate(R.layout.order_item_list_adapter, null);
			holder = new MyHolderView(vi);
			vi.setTag(holder);
		} 
		else
		{
			holder = (MyHolderView) vi.getTag();
		}
		
		HashMap<String, String> map = data.get(position);
		// String concatenation turns a missing key into "null"; for example, a map without the
		// product name gives "null", which the check then blanks. Stored text "NULL" in any case
		// is blanked as well.
		String itemName="" +  map.get(Product_List.Key_ProductName);
		if(itemName.toLowerCase().equals("null")){
			itemName="";
		}
		String qty="" +  map.get(Order_Page.Key_Qty);
		if(qty.toLowerCase().equals("null")){
			qty="";
		}
		String rate="" +  map.get(Product_List.Key_Sale_rate);
		if(rate.toLowerCase().equals("null")){
			rate="";
		}
		
		String totalAmount="" +  map.get( Order_Page.Key_Amount);
		if(totalAmount.toLowerCase().equals("null")){
			totalAmount="";
		}
		
		
		holder.txtItemName.setText(itemName);
		holder.txtQty.setText(qty);
		holder.txtRate.setText(rate);
		holder.txtAmount.setText(totalAmount);
		
		// Re-attached on every bind, so a recycled row deletes its current position, not the one
		// it was first inflated for.
		holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 ((Order_Page) activity).deleteItem(position);
			}
		});
		
		return vi;
	}
	
	
	class MyHolderView 
	{
		TextView txtItemName,txtQty,txtRate,txtAmount;
		ImageView imgDelete;

		MyHolderView(View vi) 
		{
			txtItemName=(TextView)vi.findViewById(R.id.txtItemName);
			txtQty=(TextView)vi.findViewById(R.id.txtQty);
			txtRate=(TextView)vi.findViewById(R.id.txtRate);
			txtAmount=(TextView)vi.findViewById(R.id.txtAmount);
			imgDelete=(ImageView)vi.findViewById(R.id.imgDelete);
			// Visibility is set once per inflated row; since the flag is fixed per adapter,
			// recycled rows keep the correct state.
			if(isAmountVisible){
				txtRate.setVisibility(View.VISIBLE);
				txtAmount.setVisibility(View.VISIBLE);
			}else{
				txtRate.setVisibility(View.GONE);
				txtAmount.setVisibility(View.GONE);
			}
		}
	}
}
