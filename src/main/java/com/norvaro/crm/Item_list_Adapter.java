/*
 * Binds a list of product maps to item_adapter rows that show the product name, a "Code:" line
 * and, when images are enabled, a picture loaded with Picasso. The constructor builds a base file
 * URL from the session's data center and access code. getView puts that URL in front of any image
 * path that is not already absolute. Tapping a picture opens Image_Zoom_Dialog with a one-entry
 * list holding that image's full URL. Rows are recycled through a MyHolderView stored in each
 * view's tag.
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

import com.norvaro.utils.MySession;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Item_list_Adapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so every instance of this adapter shares one inflater, and each constructor call
	 * replaces it with one from its own activity.
	 */
	private static LayoutInflater inflater = null;

	boolean isVisibleImage = false;
	String sWebURL="";
	public Item_list_Adapter(Activity a, ArrayList<HashMap<String, String>> d,boolean isVisibleImage) {
		activity = a;
		data = d;
		this.isVisibleImage=isVisibleImage;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sWebURL=MySession.getDataCenter(activity) + "/files/" + MySession.getAccessCode(activity);
		if(!sWebURL.contains("https")){
			sWebURL="https://"+sWebURL;
		}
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
			vi = inflater.inflate(R.layout.item_adapter, null);
			holder = new MyHolderView(vi);
			vi.setTag(holder);
		}else{
			holder=(MyHolderView)vi.getTag();
		}

		final HashMap<String, String> mData = data.get(position);

		String sName="";
		// Prefixing "" turns a missing key or a null value into the text "null", so the check
		// below hides the name when it is missing, null or empty, in any letter case.
		sName=""+mData.get(Product_List.Key_ProductName);
		if(sName.toLowerCase().equals("null") || sName.toLowerCase().equals("")){
			holder.txt1.setVisibility(View.GONE);
		}else{
			holder.txt1.setText(sName);
			holder.txt1.setVisibility(View.VISIBLE);
		}
		String sCode="";
		sCode=""+mData.get(Product_List.Key_ProductCode);
		if(sCode.toLowerCase().equals("null") || sCode.toLowerCase().equals("")){
			holder.txt2.setVisibility(View.GONE);
		}else{
			holder.txt2.setText("Code: "+sCode);
			holder.txt2.setVisibility(View.VISIBLE);
		}
		// This adapter never fills the third line, so it is hidden on every bind.
		holder.txt3.setVisibility(View.GONE);
		String sImgPath="";
		sImgPath=""+mData.get(Product_List.Key_ImagePath);
		// Unlike the name and code checks, this one is case-sensitive. With no path, the
		// placeholder drawable itself is loaded.
		if(sImgPath.equals("null") || sImgPath.equals("")){
			Picasso.get().load(R.drawable.temp_image).placeholder(R.drawable.temp_image).
					placeholder(R.drawable.temp_image).into(holder.img) ;
		}else{
			// Relative paths are served from the data center's files folder
			if(sImgPath.contains("http")||sImgPath.contains("www")){
			}else{
				sImgPath=sWebURL+sImgPath;
			}

			Picasso.get().load(sImgPath).placeholder(R.drawable.temp_image).
					placeholder(R.drawable.temp_image).into(holder.img) ;
		}

		// The URL is rebuilt from this row's map on each tap. For example, a stored path "/p1.jpg"
		// becomes the base URL followed by "/p1.jpg", and the dialog opens at index 0 of the
		// one-item list.
		holder.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String sImgPath="";
				sImgPath=""+mData.get(Product_List.Key_ImagePath);

				if(sImgPath.contains("http")||sImgPath.contains("www")){

				}else{
					sImgPath=sWebURL+sImgPath;
				}

				ArrayList<HashMap<String, String>> arrayFile=new ArrayList<HashMap<String,String>>();
				HashMap<String, String> mFile=new HashMap<String, String>();
				mFile.put(Product_List.Key_ImagePath, sImgPath);
				arrayFile.add(mFile);

				new Image_Zoom_Dialog(activity, 0, arrayFile, Product_List.Key_ImagePath).show();
			}
		});

		return vi;
	}

	class MyHolderView
	{
		TextView txt1,txt2,txt3;
		ImageView img;

		MyHolderView(View row)
		{
			txt1=(TextView)row.findViewById(R.id.txt1);
			txt2=(TextView)row.findViewById(R.id.txt2);
			txt3=(TextView)row.findViewById(R.id.txt3);
			img=(ImageView)row.findViewById(R.id.img);

			// Visibility is set once per inflated row from the adapter-wide flag, so recycled rows
			// keep it without being set again.
			if(isVisibleImage){
				img.setVisibility(View.VISIBLE);
			}else{
				img.setVisibility(View.GONE);
			}
		}
	}
}
