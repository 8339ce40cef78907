/*
 * Binds company records, each a map of string fields, to list rows showing a lettered round tile,
 * the company name, an access-code and data-centre line, a demo marker, and edit and delete icons.
 * getView reuses recycled rows through a holder kept in the view tag and turns missing fields into
 * blanks. Icon taps go back to the hosting activity with the row position, so that activity must
 * be an AddCompany.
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

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.HashMap;

public class Company_list_Adapter extends BaseAdapter
{
	
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater=null;
	
	public Company_list_Adapter(Activity a, ArrayList<HashMap<String, String>> d) 
	{
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	public int getCount() 
	{
        return data.size();
    }
    
	/**
	 * Returns the position itself, not the row's map; a caller that needs the record must read it
	 * from the list passed to the constructor.
	 */
	public Object getItem(int position) 
	{
        return position;
    }
    
	public long getItemId(int position) 
	{
        return position;
    }
	
	/**
	 * Looks up a row's child views once per inflated row, so recycled rows skip the findViewById
	 * calls.
	 */
	class MyHolderView
	{

		ImageView img;
		TextView txt1,txt2,txt3;
		ImageView imgDeleteCompany,imgEditCompany;
		
		MyHolderView(View v)
		{

			txt1=(TextView)v.findViewById(R.id.txt1);
			txt2=(TextView)v.findViewById(R.id.txt2);
			txt3=(TextView)v.findViewById(R.id.txt3);
			imgEditCompany=(ImageView)v.findViewById(R.id.imgEditCompany);
			imgDeleteCompany=(ImageView)v.findViewById(R.id.imgDeleteCompany);
			img=(ImageView)v.findViewById(R.id.img);
		}
	}
    
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
        final MyHolderView holder;
		if(convertView==null)
		{
			convertView = inflater.inflate(R.layout.company_list_adapter, null);
			holder = new MyHolderView(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (MyHolderView)convertView.getTag();
		}
		HashMap<String, String> d=new HashMap<String, String>();
		d=data.get(position);
		
		// Concatenation turns a missing key's null into the text "null", so that text in any
		// letter case is blanked; a stored value that spells null is blanked the same way.
		String txt1_text=""+d.get(AddCompany.Key_CompanyName);
		if(txt1_text.toLowerCase().equals("null"))
		{
			txt1_text="";
		}

		String txt2_text1=""+d.get(AddCompany.Key_AccessCode);
		if(txt2_text1.toLowerCase().equals("null"))
		{
			txt2_text1="";
		}
			
		String txt2_text2=""+d.get(AddCompany.Key_DataCenter);
		if(txt2_text2.toLowerCase().equals("null"))
		{
			txt2_text2="";
		}
		
		String isAutoAdded="";
		try
		{
			isAutoAdded=""+d.get(AddCompany.Key_isAutoAdded);

		}catch (Exception e) {e.printStackTrace();}
		if(isAutoAdded.toLowerCase().equals("null"))
		{
			isAutoAdded="";
		}
		
		String isDemo="";
		try
		{
			isDemo=""+d.get(AddCompany.Key_isDemo);
			
		}catch (Exception e) {e.printStackTrace();}
		if(isDemo.toLowerCase().equals("null"))
		{
			isDemo="";
		}
		
		
				
		holder.txt1.setText(txt1_text);
		if(txt2_text1.equals(""))
		{
			holder.txt2.setText(txt2_text1+txt2_text2);
		}
		else
		{
			holder.txt2.setText(txt2_text1+"."+txt2_text2);
		}

	
		// The line shows only when both parts are non-empty, as in access code "abc" with data
		// centre "dc1", which gives "abc.dc1"; if either part is empty the line is hidden.
		if(!txt2_text1.equals("") && !txt2_text2.equals(""))
		{
			holder.txt2.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.txt2.setVisibility(View.GONE);
		}
		
		// Both listeners pass the row position back, so the activity must index the same list; any
		// host other than AddCompany fails with a ClassCastException on tap.
		holder.imgDeleteCompany.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				((AddCompany)activity).callDelete(position);
			}
		});
		
		holder.imgEditCompany.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				((AddCompany)activity).callEdit(position);
			}
		});
		
		holder.img.setImageDrawable(getDrawable(txt1_text));
		
		// Row 0 never offers edit or delete. Other rows hide both icons when the auto-added flag
		// is exactly "1".
		if(position!=0)
		{
			holder.imgDeleteCompany.setVisibility(View.VISIBLE);
			holder.imgEditCompany.setVisibility(View.VISIBLE);
			
			if(isAutoAdded.equals("1"))
			{
				holder.imgDeleteCompany.setVisibility(View.GONE);
				holder.imgEditCompany.setVisibility(View.GONE);
			}
			else
			{
				holder.imgDeleteCompany.setVisibility(View.VISIBLE);
				holder.imgEditCompany.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			holder.imgDeleteCompany.setVisibility(View.GONE);
			holder.imgEditCompany.setVisibility(View.GONE);
		}
		
		// The demo marker appears only for a demo flag of exactly "1". Every branch sets
		// visibility explicitly, so a recycled row keeps no state from its previous record.
		if(isDemo.equals("1"))
		{
			holder.txt3.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.txt3.setVisibility(View.GONE);
		}
		
		return convertView;
    }
	
	/**
	 * Builds a rounded tile, radius 100, from the name's first character upper-cased; an empty
	 * name gives a blank tile. The colour comes from the library's material palette, keyed on the
	 * full text, so the same name gets the same colour each time.
	 */
	public TextDrawable getDrawable(String text)
	{
		String firstLetter="";
		try
		{
			if(text.length()>0)
			{
				firstLetter=""+text.substring(0,1);
			}
		}catch (Exception e) {e.printStackTrace();}
		
		int color = ColorGenerator.MATERIAL.getColor(text);
		
		return TextDrawable.builder().buildRoundRect(firstLetter.toUpperCase(), color, 100);
		
	}
}
