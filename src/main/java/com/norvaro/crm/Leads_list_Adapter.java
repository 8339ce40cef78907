/*
 * Binds a list of lead rows into inflated row views for a list widget. Each row is a string map
 * keyed by Leads_List constants. The constructor builds one base URL from the session's data
 * center and access code, and getView puts it in front of relative image paths. getView reuses
 * recycled rows through a holder kept in the view's tag, blanks missing fields and joins area and
 * city into one line. It also loads the avatar with Picasso and opens a zoom dialog when the
 * avatar is tapped.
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

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.MySession;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Leads_list_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;
    String sWebURL = "";

    public Leads_list_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        sWebURL = MySession.getDataCenter(activity) + "/files/" + MySession.getAccessCode(activity);
        if (!sWebURL.contains("https")) {
            sWebURL = "https://" + sWebURL;
        }
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row map; a caller that needs the row must read it from
     * the list given to the constructor.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    class MyHolderView {
        TextView txt1, txt2, txt3, txtName, txtPhone, txtArea;
        ImageView img;

        MyHolderView(View view) {
            txt1 = view.findViewById(R.id.txt1);
            txt2 = view.findViewById(R.id.txt2);
            txt3 = view.findViewById(R.id.txt3);
            txtName = view.findViewById(R.id.txtName);
            txtPhone = view.findViewById(R.id.txtPhone);
            txtArea = view.findViewById(R.id.txtArea);
            img = view.findViewById(R.id.img);
        }
    }


    public View getView(int position, View view, ViewGroup parent) {

        final MyHolderView holder;
        // A null view means no recycled row is available. The new row's holder is stored as its
        // tag, so later binds of that same view skip the lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.leads_list_adapter, null);
            holder = new MyHolderView(view);
            view.setTag(holder);

        } else {
            holder = (MyHolderView) view.getTag();
        }

        final HashMap<String, String> mData = data.get(position);

        // A missing key makes get return null, and null + "" gives the text "null". The
        // case-insensitive check turns that, or a stored "NULL", into an empty label. The same
        // pattern repeats for each field below.
        String Name = mData.get(Leads_List.key_FullName) + "";
        if (Name.toLowerCase().equals("null")) {
            Name = "";
        }
        holder.txtName.setText(Name);

        String Phone = mData.get(Leads_List.key_MobilePhone) + "";
        if (Phone.toLowerCase().equals("null")) {
            Phone = "";
        }
        holder.txtPhone.setText(Phone);


        //AreaName
        String AreaName = mData.get(Leads_List.key_AreaName) + "";
        String city = mData.get(Leads_List.key_city) + "";
        if (AreaName.toLowerCase().equals("null")) {
            AreaName = "";
        }
        if (city.toLowerCase().equals("null")) {
            city = "";
        }
        // Example: area "Baner" with city "Pune" shows "Baner, Pune"; an empty area shows just
        // "Pune".
        if (!AreaName.equals("")) {
            city = AreaName + ", " + city;
        }
        holder.txtArea.setText(city);

        String LeadStatus = mData.get(Leads_List.key_LeadStatus) + "";
        if (LeadStatus.toLowerCase().equals("null")) {
            LeadStatus = "";
        }
        holder.txt3.setText(LeadStatus);

        String LeadSource = mData.get(Leads_List.key_LeadSource) + "";
        if (LeadSource.toLowerCase().equals("null")) {
            LeadSource = "";
        }
        holder.txt2.setText(LeadSource);

        String sCreatedTime = mData.get(Leads_List.key_CreatedTime) + "";
        if (sCreatedTime.toLowerCase().equals("null")) {
            sCreatedTime = "";
        }
        holder.txt1.setText(ConvertDate.yyTOdd3(sCreatedTime));

        String sImagePath = mData.get(Leads_List.key_ImagePath) + "";
        // A row without an image is given the default drawable, so a recycled row never keeps the
        // previous lead's picture.
        if (sImagePath.equals("null") || sImagePath.equals("")) {
            Picasso.get().load(R.drawable.defualt_dp).placeholder(R.drawable.defualt_dp).placeholder(R.drawable.defualt_dp).into(holder.img);
        } else {

            // relative paths are served from the data center's file store
            if (!sImagePath.contains("http") && !sImagePath.contains("www")) {
                sImagePath = sWebURL + sImagePath;
            }
            Picasso.get().load(sImagePath).placeholder(R.drawable.defualt_dp).placeholder(R.drawable.defualt_dp).into(holder.img);
        }

        // A new listener is set on each bind and captures this position's row map, so a recycled
        // row opens the image of the lead it now shows. With no stored path a tap does nothing.
        // Otherwise the full URL is rebuilt as above and passed to Image_Zoom_Dialog as a
        // one-entry list.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sImagePath = mData.get(Product_List.Key_ImagePath) + "";
                if (sImagePath.equals("null") || sImagePath.equals("")) {
                } else {

                    if (!sImagePath.contains("http") && !sImagePath.contains("www")) {
                        sImagePath = sWebURL + sImagePath;
                    }
                    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
                    HashMap<String, String> map = new HashMap<>();
                    map.put(Product_List.Key_ImagePath, sImagePath);
                    dataArray.add(map);
                    new Image_Zoom_Dialog(activity, 0, dataArray, Product_List.Key_ImagePath).show();
                }
            }
        });


        return view;
    }


}
