/*
 * Shows a list of bitmaps, one per item, with a progress spinner in place of any entry that is
 * still null. The caller owns the list, and an entry filled in later appears once the list view
 * redraws that item.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class Show_Book_Adapter extends BaseAdapter {

    private Activity activity;
    /**
     * This field is static, so each new adapter replaces it with an inflater from its own
     * activity.
     */
    private static LayoutInflater inflater = null;
    ArrayList<Bitmap> _bitmaps;

    public Show_Book_Adapter(Activity a, ArrayList<Bitmap> bitmaps) {
        activity = a;
        _bitmaps = bitmaps;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _bitmaps.size();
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
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        MyHolderView holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.show_pager_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (MyHolderView) convertView.getTag();
        }
        final Bitmap bitmap = _bitmaps.get(position);

        // A null entry stands for an image that is not yet available. Both views are set on every
        // call because recycled views keep their earlier state.
        if (bitmap==null){
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.GONE);
        }else{
            holder.progressBar.setVisibility(View.GONE);
            holder.img.setVisibility(View.VISIBLE);
            holder.img.setImageBitmap(bitmap);
        }

        return convertView;
    }

    class MyHolderView
    {

        ImageView img;
        ProgressBar progressBar;
        MyHolderView(View v)
        {

            img = v.findViewById(R.id.img);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }
}
