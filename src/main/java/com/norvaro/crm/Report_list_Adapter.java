/*
 * Renders report rows as columns built at run time from column definitions. Each definition
 * supplies ColumnName, ColumnWidth and ColumnType. getView recycles one row layout and fills it
 * through setRow, which rebuilds one cell per visible column from the row's map. Rows alternate
 * between two background colours by position.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvaro.utils.ConverPIXtoDPI;
import com.norvaro.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

public class Report_list_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private ArrayList<HashMap<String, String>> column;
    /**
     * The field is static, so each new adapter replaces the inflater that all instances share.
     */
    private static LayoutInflater inflater = null;

    public Report_list_Adapter(Activity a, ArrayList<HashMap<String, String>> column, ArrayList<HashMap<String, String>> data) {
        activity = a;
        this.column = column;
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // The position itself is returned rather than the row map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    class MyHolderView {
        LinearLayout lay;

        MyHolderView(View v) {
            lay = (LinearLayout) v.findViewById(R.id.lay);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolderView holder;
        // A recycled view reuses its holder, but setRow still rebuilds all of its cells.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.report_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }
        HashMap<String, String> map = new HashMap<>();
        map = data.get(position);
        setRow(holder.lay, map);
        // Even positions get colorAccent_Trans2 and odd ones get colorAccent_Trans, giving striped
        // rows.
        if (position % 2 == 0)
            holder.lay.setBackgroundColor(GetResources.getColor(activity, R.color.colorAccent_Trans2));
        else
            holder.lay.setBackgroundColor(GetResources.getColor(activity, R.color.colorAccent_Trans));

        return convertView;
    }

    public void setRow(LinearLayout lay, HashMap<String, String> map) {
        // Cells from the row's earlier use are removed first, so a recycled row never keeps old
        // columns.
        lay.removeAllViews();
        for (int j = 0; j < column.size(); j++) {
            String ColWidth = column.get(j).get("ColumnWidth");
            String ColType = column.get(j).get("ColumnType");
            // A width of "0", empty or "null" hides the column; a width that is not a number falls
            // back to 100.
            if (ColWidth.equals("0") || ColWidth.equals("") || ColWidth.equals("null")) {
                continue;
            }
            int iColWidth = 100;
            try {
                iColWidth = Integer.parseInt(ColWidth);
            } catch (NumberFormatException e) {
                iColWidth = 100;
                e.printStackTrace();
            }
            LinearLayout laytemp = new LinearLayout(activity);
            laytemp.setLayoutParams(new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(activity, iColWidth, ColType), LinearLayout.LayoutParams.WRAP_CONTENT));
            laytemp.setOrientation(LinearLayout.HORIZONTAL);
            // Date and datetime cells are centred; int, decimal and unitdecimal cells are
            // right-aligned; any other type keeps the layout's default gravity.
            if (ColType.equals("date") || ColType.equals("datetime")) {
                laytemp.setGravity(Gravity.CENTER);
            }
            else if (ColType.equals("int")) {
                laytemp.setGravity(Gravity.RIGHT);
            }
            else if (ColType.equals("decimal")) {
                laytemp.setGravity(Gravity.RIGHT);
            }
            else if (ColType.equals("unitdecimal")) {
                laytemp.setGravity(Gravity.RIGHT);
            }

            TextView txt = new TextView(activity);
            txt.setTextColor(GetResources.getColor(activity, R.color.clr_Black));
            txt.setTextSize(16);
            LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            txtParam.setMargins(10, 10, 10, 10);
            txt.setLayoutParams(txtParam);
            laytemp.addView(txt);
            lay.addView(laytemp);

            // A 2-unit white divider follows every column index except the last one in the
            // definition list.
            if (!(column.size() - 1 == j)) {
                View vtemp = new View(activity);
                vtemp.setLayoutParams(new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(activity, 2, ""), LinearLayout.LayoutParams.MATCH_PARENT));
                vtemp.setBackgroundColor(GetResources.getColor(activity, R.color.clr_White));
                lay.addView(vtemp);
            }
            try {
                // The cell text is the row value stored under this column's ColumnName.
                txt.setText(map.get(column.get(j).get("ColumnName")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
