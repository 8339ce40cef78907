/*
 * Binds contact records, maps keyed by Contact_List's key constants, to rows of name, area and
 * mobile phone. Recycled rows are reused through a holder stored in the view tag. Each line is
 * hidden when its field is missing, empty or the text "null".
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

public class Conatc_list_Adapter extends BaseAdapter
{
	
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * This field is static, so every instance shares it, and each constructor overwrites it with
	 * the inflater from its own activity.
	 */
	private static LayoutInflater inflater=null;
	
	public Conatc_list_Adapter(Activity a, ArrayList<HashMap<String, String>> d) 
	{
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	public int getCount() 
	{
        return data.size();
    }
    
	public Object getItem(int position) 
	{
        return position;
    }
    
	public long getItemId(int position) 
	{
        return position;
    }
	
	class MyHolderView
	{

		TextView txt1,txt2,txt3;
		
		MyHolderView(View v)
		{

			txt1=(TextView)v.findViewById(R.id.txt1);
			txt2=(TextView)v.findViewById(R.id.txt2);
			txt3=(TextView)v.findViewById(R.id.txt3);
			

		}
	}
    
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
        final MyHolderView holder;
		if(convertView==null)
		{
			convertView = inflater.inflate(R.layout.contact_list_adapter, null);
			holder = new MyHolderView(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (MyHolderView)convertView.getTag();
		}
		HashMap<String, String> d=new HashMap<String, String>();
		d=data.get(position);
		
		
		// A missing key becomes the text "null" through concatenation, hence the check. A hidden
		// line may keep old text but stays GONE, and a shown line always gets fresh text before it
		// becomes visible.
		String sFullName=""+d.get(Contact_List.key_FullName);
		if(sFullName.toLowerCase().equals("null") || sFullName.toLowerCase().equals(""))
		{
			holder.txt1.setVisibility(View.GONE);
		}
		else
		{
			holder.txt1.setText(sFullName);
			holder.txt1.setVisibility(View.VISIBLE);
		}

		String sAreaName=""+d.get(Contact_List.key_AreaName);
		if(sAreaName.toLowerCase().equals("null") || sAreaName.toLowerCase().equals(""))
		{
			holder.txt2.setVisibility(View.GONE);
		}
		else
		{
			holder.txt2.setText(sAreaName);
			holder.txt2.setVisibility(View.VISIBLE);
		}
		
		String sMobilePhone=""+d.get(Contact_List.key_MobilePhone);
		if(sMobilePhone.toLowerCase().equals("null") || sMobilePhone.toLowerCase().equals(""))
		{
			holder.txt3.setVisibility(View.GONE);
		}
		else
		{
			holder.txt3.setText(sMobilePhone);
			holder.txt3.setVisibility(View.VISIBLE);
		}

		return convertView;
    }
}
