/*
 * Feeds an ExpandableListView with the drawer menu by position: groups come straight from the
 * headers list, and each group's children are looked up in the children map by that header's
 * MainId. Rows are inflated once and then reused through convertView.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The drawer menu: one group per header row, its children are the rows whose ParentId is the
 * header's MainId. Each row shows its "Header" text.
 */
public class MenuExpandableListAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> headers;
    private HashMap<String, ArrayList<HashMap<String, String>>> children;

    public MenuExpandableListAdapter(Activity activity, ArrayList<HashMap<String, String>> headers,
                                     HashMap<String, ArrayList<HashMap<String, String>>> children) {
        this.activity = activity;
        this.headers = headers;
        this.children = children;
    }

    private ArrayList<HashMap<String, String>> childList(int groupPosition) {
        // The key is the MainId turned into a String, so a header without MainId looks up "null".
        // A header with no entry gets a fresh empty list, which makes its child count 0 instead of
        // throwing.
        ArrayList<HashMap<String, String>> list = children.get("" + headers.get(groupPosition).get(DrawerAction.Key_MainId));
        return list == null ? new ArrayList<HashMap<String, String>>() : list;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list view does not rely on ids
        // surviving a data change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is a recycled row of the same kind; inflating only when it is null and
        // always resetting the text keeps reused rows from showing a stale label.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.menu_header_row, parent, false);
        }
        TextView txtHeader = convertView.findViewById(R.id.txtMenuHeader);
        txtHeader.setText(headers.get(groupPosition).get(DrawerAction.Key_Header));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.menu_child_row, parent, false);
        }
        TextView txtChild = convertView.findViewById(R.id.txtMenuChild);
        // The child list is looked up again on every bind rather than cached, so the row reflects
        // the map as it is at draw time.
        txtChild.setText(childList(groupPosition).get(childPosition).get(DrawerAction.Key_Header));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
