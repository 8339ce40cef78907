/*
 * Binds one day's schedule rows to list items and decides which fields show from each row's Type
 * and StatusName. Holiday and leave rows show only their type. Other rows show a name (FullName,
 * else AreaName), a purpose (Purpose, else Title) and the type. A tour with no status also gets a
 * tappable visit area that calls Schedule_Details.openVisitStatus, and any other row with a status
 * shows that status instead. A marker drawable is picked from the type, and views are reused
 * through a holder kept in each view's tag.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Schedule_Details_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * This field is static, so each new adapter overwrites it with an inflater from its own
     * activity.
     */
    private static LayoutInflater inflater = null;

    public Schedule_Details_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.schedule_calander_details_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }
        HashMap<String, String> hashMap = data.get(position);
        // Concatenating with an empty string turns a missing key into the text null, which the
        // checks below treat as empty.
        String sFullName = "" + hashMap.get("FullName");
        String sAreaName = "" + hashMap.get("AreaName");
        String sPurpose = "" + hashMap.get("Purpose");
        String sTitle = "" + hashMap.get("Title");
        String sStatusName = "" + hashMap.get("StatusName");
        String sType = "" + hashMap.get("Type");

        if (sStatusName.equals("null")){
            sStatusName = "";
        }

        if (sType.equals("null")){
            sType = "";
        }

        if (sType.equals(Schedule_Activity.type_Holiday) || sType.equals(Schedule_Activity.type_Leave)) {
            holder.txt1.setText(sType);
            holder.txt1.setVisibility(View.VISIBLE);

            holder.txt2.setVisibility(View.GONE);
            holder.txt3.setVisibility(View.GONE);
            holder.txt4.setVisibility(View.GONE);
            holder.layVisit.setVisibility(View.GONE);

        } else {
            // Every part is hidden first, because a recycled view keeps the visibility it had for
            // an earlier row.
            holder.txt1.setVisibility(View.GONE);
            holder.txt2.setVisibility(View.GONE);
            holder.txt3.setVisibility(View.GONE);
            holder.txt4.setVisibility(View.GONE);
            holder.layVisit.setVisibility(View.GONE);

            holder.txt3.setText(sType);
            holder.txt3.setVisibility(View.VISIBLE);

            // For example, an absent FullName with AreaName North shows North. If both are absent,
            // the name line is hidden.
            if (sFullName.equals("") || sFullName.equals("null")) {
                if (sAreaName.equals("") || sAreaName.equals("null")) {
                    sFullName = "";
                } else {
                    sFullName = sAreaName;
                }
            }

            if (sPurpose.equals("") || sPurpose.equals("null")) {
                if (sTitle.equals("") || sTitle.equals("null")) {
                    sPurpose = "";
                } else {
                    sPurpose = sTitle;
                }
            }

            if (!sFullName.equals("")) {
                holder.txt1.setText(sFullName);
                holder.txt1.setVisibility(View.VISIBLE);
            }

            if (!sPurpose.equals("")) {
                holder.txt2.setText(sPurpose);
                holder.txt2.setVisibility(View.VISIBLE);
            }

            // The visit area appears only for a tour that has no status yet. Otherwise a non-empty
            // status name is shown in txt4.
            if (sStatusName.equals("") && sType.equals(Schedule_Activity.type_Tour)){
                holder.layVisit.setVisibility(View.VISIBLE);

                // The cast requires that the adapter's activity is a Schedule_Details.
                holder.layVisit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Schedule_Details) activity).openVisitStatus(position);
                    }
                });
            }else
            if (!sStatusName.equals("")){
                holder.txt4.setText(sStatusName);
                holder.txt4.setVisibility(View.VISIBLE);
            }
        }

        if (sType.equals(Schedule_Activity.type_Holiday) || sType.equals(Schedule_Activity.type_Leave)) {
            holder.vType.setBackgroundResource(R.drawable.round_red);
        } else{
            if (sType.equals(Schedule_Activity.type_Tour)){
                holder.vType.setBackgroundResource(R.drawable.round_pink2);
            }else if (sType.replace(" ", "").equalsIgnoreCase(Schedule_Activity.type_OfficeWork)){
                holder.vType.setBackgroundResource(R.drawable.round_blue2);
            }else{
                // Any remaining type, including an empty one, gets the mixed marker.
                holder.vType.setBackgroundResource(R.drawable.round_pink_blue);
            }
        }

        return convertView;
    }

    /**
     * Caches the view lookups for one row so that recycled views skip findViewById.
     */
    class MyHolderView {

        View vType;
        TextView txt1,txt2,txt3,txt4;
        LinearLayout layVisit;

        MyHolderView(View v) {

            vType = v.findViewById(R.id.vType);
            txt1 = v.findViewById(R.id.txt1);
            txt2 = v.findViewById(R.id.txt2);
            txt3 = v.findViewById(R.id.txt3);
            txt4 = v.findViewById(R.id.txt4);
            layVisit = v.findViewById(R.id.layVisit);
        }
    }
}
