/*
 * Turns the cell maps built by Schedule_Activity into the day views of the month grid. The day
 * number comes from Key_Day and the text colour from Key_DayType. For cells of the shown month
 * (DayType 1, 2 or -1), the round background comes from Key_EventType. Views are recycled through
 * a MyHolderView tag, and each holder gets its cell size once, based on CheckUtility.isChangeSize.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvaro.utils.CheckUtility;
import com.norvaro.utils.ConverPIXtoDPI;
import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetResources;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Schedule_Calendar_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so every adapter instance uses the inflater set by the most recent constructor call.
     */
    private static LayoutInflater inflater = null;
    /**
     * Read once in the constructor and applied to each new holder.
     */
    boolean isChangeSize = false;

    public Schedule_Calendar_Adapter(Activity a,
                                     ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        isChangeSize = CheckUtility.isChangeSize(activity, false);
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolderView holderView = null;
        if (convertView == null) {
            // The tag links a recycled view to its holder, so findViewById runs only when a view
            // is first inflated.
            convertView = inflater.inflate(R.layout.schedule_calander_adapter, null);
            holderView = new MyHolderView(convertView);
            convertView.setTag(holderView);
        } else {
            holderView = (MyHolderView) convertView.getTag();
        }
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap = data.get(position);

        String Date="",Day= "", DayType="",EventType="";
        try{Date=hashMap.get(Schedule_Activity.Key_Date);}catch (Exception e){}
        Day = hashMap.get(Schedule_Activity.Key_Day);
        // String concatenation turns a missing value into "null", which matches none of the
        // branches below.
        DayType = hashMap.get(Schedule_Activity.Key_DayType) + "";
        EventType = hashMap.get(Schedule_Activity.Key_EventType) + "";

        // Reset on every call, because a recycled view may still carry the previous cell's event
        // background.
        holderView.layDay.setBackgroundResource(R.drawable.round_trans);
        holderView.txtDay.setText(Day);

        // 0 and 3 are the neighbouring months' days, -1 is Sunday, 1 is today and 2 is any other
        // day of the shown month.
        if (DayType.equals("0")) {
            holderView.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_White30));
        } else if (DayType.equals("-1")) {
            holderView.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_White99));
        } else if (DayType.equals("-2")) {
            holderView.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_White30));

            String currentDateTimeString = ConvertDate.getDateToYMD(new Date());


        } else if (DayType.equals("1")) {
            holderView.txtDay.setTextColor(GetResources.getColor(activity, R.color.clrLime));
        } else if (DayType.equals("2")) {
            holderView.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_White));
        } else if (DayType.equals("3")) {
            holderView.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_White30));
        }

        // Neighbouring months' cells keep the transparent background even when they carry an event
        // code. Codes: 0 is holiday or leave, 1 is tour, 2 is office work, and 3 is any other or
        // combined type.
        if (DayType.equals("1") || DayType.equals("2") || DayType.equals("-1")) {

            if (EventType.equals("0")) {
                holderView.layDay.setBackgroundResource(R.drawable.round_red);
            } else if (EventType.equals("1")) {
                holderView.layDay.setBackgroundResource(R.drawable.round_pink2);
            } else if (EventType.equals("2")) {
                holderView.layDay.setBackgroundResource(R.drawable.round_blue2);
            } else if (EventType.equals("3")) {
                holderView.layDay.setBackgroundResource(R.drawable.round_pink_blue);
            }
        }

        return convertView;
    }

    /**
     * Holds one cell's views. On screens flagged by isChangeSize the circle is 55 dp with 25 sp
     * text, otherwise 40 dp with 16 sp; in both cases it is centred in its parent.
     */
    class MyHolderView {
        TextView txtDay;
        RelativeLayout layDay;

        MyHolderView(View convertView) {
            txtDay = (TextView) convertView.findViewById(R.id.txtDay);
            layDay = (RelativeLayout) convertView.findViewById(R.id.layDay);
            if (isChangeSize) {
                txtDay.setTextSize(25);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ConverPIXtoDPI.getDPToPX(activity, 55), ConverPIXtoDPI.getDPToPX(activity, 55));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                layDay.setLayoutParams(params);
            } else {
                txtDay.setTextSize(16);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ConverPIXtoDPI.getDPToPX(activity, 40), ConverPIXtoDPI.getDPToPX(activity, 40));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                layDay.setLayoutParams(params);
            }
        }
    }
}
