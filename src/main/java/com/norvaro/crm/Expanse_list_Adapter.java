/*
 * Adapter that turns a list of expense maps, keyed by ExpanseList constants, into rows showing
 * date and amount, type, assignee, note and a photo. The constructor builds a base file URL from
 * the session's data center and access code, and image paths without "http" or "www" are appended
 * to it. Empty or "null" text hides its row line, and a tapped photo opens in Image_Zoom_Dialog as
 * a one-image list. Rows are recycled through MyHolderView.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Expanse_list_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so all adapters share one inflater, and each new adapter replaces it with one from
     * its own activity.
     */
    private static LayoutInflater inflater = null;
    String sWebURL = "";
    /**
     * Keeps at most two decimals and drops trailing zeros: 12.0 shows as "12" and 3.456 as "3.46".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##");

    public Expanse_list_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The scheme is added only when "https" appears nowhere in the built string, so a data
        // center value already holding it is left as is.
        sWebURL = MySession.getDataCenter(activity) + "/files/" + MySession.getAccessCode(activity);
        if (!sWebURL.contains("https")) {
            sWebURL = "https://" + sWebURL;
        }
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position rather than the row's map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder;
        // A new row is inflated only when there is none to reuse; reused rows get their holder
        // back from the view tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expanse_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }
        final HashMap<String, String> mData = data.get(position);

        // Concatenating with "" turns a missing value into "null", which the checks below turn
        // into "".
        String sDate = "" + mData.get(ExpanseList.Key_ExpDate);
        String sAmount = "" + mData.get(ExpanseList.Key_TotalExp);

        if (sDate.toLowerCase().equals("null") || sDate.toLowerCase().equals("")) {
            sDate = "";
        }
        if (sAmount.toLowerCase().equals("null") || sAmount.toLowerCase().equals("")) {
            sAmount = "";
        }
        // Stays 0 when parsing fails, so an empty or non-numeric amount shows as "0".
        float amount = 0f;
        try {
            amount = Float.parseFloat(sAmount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        holder.txt1.setText("Date: " + ConvertDate.yyTOdd3(sDate) + "  Amount: " + decimalFormat.format(amount));

        String sExpType = mData.get(ExpanseList.Key_ExpTypeName);
        if (sExpType.toLowerCase().equals("null") || sExpType.toLowerCase().equals("")) {
            // Each optional line is set back to VISIBLE in the other branch, because a recycled
            // row may have hidden it.
            holder.txt2.setVisibility(View.GONE);
        } else {
            holder.txt2.setText("Type: " + sExpType);
            holder.txt2.setVisibility(View.VISIBLE);
        }

        String sAssignUser = mData.get(ExpanseList.Key_AssignUser);
        if (sAssignUser.toLowerCase().equals("null") || sAssignUser.toLowerCase().equals("")) {
            holder.txt3.setVisibility(View.GONE);
        } else {
            holder.txt3.setText("Assign: " + sAssignUser);
            holder.txt3.setVisibility(View.VISIBLE);
        }
        String sNotes = mData.get(ExpanseList.Key_Narration);
        if (sNotes.toLowerCase().equals("null") || sNotes.toLowerCase().equals("")) {
            holder.txt4.setVisibility(View.GONE);
        } else {
            holder.txt4.setText("Note: " + sNotes);
            holder.txt4.setVisibility(View.VISIBLE);
        }

        String imgURL = "" + mData.get(ExpanseList.Key_ImagePath);
        if (imgURL.equals("null") || imgURL.equals("")) {
            Picasso.get().load(R.drawable.temp_image).placeholder(R.drawable.temp_image).placeholder(R.drawable.temp_image).into(holder.img);
        } else {
            // Paths with neither "http" nor "www" are treated as relative and appended to the base
            // file URL.
            if (!imgURL.contains("http") && !imgURL.contains("www")) {
                imgURL = sWebURL + imgURL;
            }
            Picasso.get().load(imgURL).placeholder(R.drawable.temp_image).placeholder(R.drawable.temp_image).into(holder.img);
        }

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap reads its path under Product_List.Key_ImagePath, and the dialog gets
                // that same key, so it looks up the entry built here. An empty or "null" path does
                // nothing.
                String imgURL = "" + mData.get(Product_List.Key_ImagePath);
                if (!imgURL.equals("null") && !imgURL.equals("")) {
                    if (!imgURL.contains("http") && !imgURL.contains("www")) {
                        imgURL = sWebURL + imgURL;
                    }
                    ArrayList<HashMap<String, String>> imageArray = new ArrayList<>();
                    HashMap<String, String> map = new HashMap<>();
                    map.put(Product_List.Key_ImagePath, imgURL);
                    imageArray.add(map);
                    Image_Zoom_Dialog zoomDialog = new Image_Zoom_Dialog(activity,0, imageArray, Product_List.Key_ImagePath);
                    zoomDialog.show();
                }
            }
        });
        return convertView;
    }

    class MyHolderView {
        TextView txt1, txt2, txt3, txt4;
        ImageView img;

        MyHolderView(View row) {
            txt1 = row.findViewById(R.id.txt1);
            txt2 = row.findViewById(R.id.txt2);
            txt3 = row.findViewById(R.id.txt3);
            txt4 = row.findViewById(R.id.txt4);
            img = row.findViewById(R.id.img);
        }
    }
}
