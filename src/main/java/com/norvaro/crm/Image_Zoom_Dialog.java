/*
 * Full-screen dialog that pages through a list of image maps in a ViewPager. Each page is a
 * TouchImageView loaded by Picasso from the URL stored under the given key. The pager moves to the
 * starting position shortly after creation, the previous and next icons stay hidden, and back or a
 * tap outside closes the dialog.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvaro.utils.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Image_Zoom_Dialog extends Dialog {

    public Activity mActivity;
    ViewPager viewPagerBanner;
    ImageView imgPreIcon, imgNextIcon;

    String        key    = "";
    /**
     * Each map supplies one page; the constructor replaces this list with the one passed in.
     */
    ArrayList<HashMap<String, String>> array  = new ArrayList<>();
    int           startPos = 0;

    public Image_Zoom_Dialog(Activity a, int pos, ArrayList<HashMap<String, String>> arr, String key) {
        super(a, R.style.MYDIALOG);
        mActivity = a;
        array = arr;
        this.key = key;
        startPos = pos;
        // The transparent window background leaves only the dialog layout visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_image_dialog);

        viewPagerBanner = findViewById(R.id.viewPagerBanner);
        imgPreIcon = findViewById(R.id.imgPreIcon);
        imgNextIcon = findViewById(R.id.imgNextIcon);
        // ViewPager treats a limit below 1 as 1, so the pages next to the current one are still
        // built.
        viewPagerBanner.setOffscreenPageLimit(0);

        imgNextIcon.setVisibility(View.GONE);
        imgPreIcon.setVisibility(View.GONE);

        Gallery_image_zoom_Adapter adapter = new Gallery_image_zoom_Adapter(mActivity, array);
        adapter.notifyDataSetChanged();
        viewPagerBanner.setAdapter(adapter);

        // The jump to startPos waits 200 ms so the adapter is attached and laid out first. The
        // smooth scroll animates across pages on the way.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPagerBanner.setCurrentItem(startPos, true);
                handler.removeCallbacks(this);
            }
        }, 200);
    }

    public class Gallery_image_zoom_Adapter extends PagerAdapter {

        private Activity _activity;
        private ArrayList<HashMap<String, String>> _imagePaths;

        private LayoutInflater inflater;

        // constructor
        public Gallery_image_zoom_Adapter(Activity activity, ArrayList<HashMap<String, String>> imagePaths) {
            this._activity = activity;
            this._imagePaths = imagePaths;
        }

        @Override
        public int getCount() {
            return this._imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so a page matches when the view is
            // that object; the cast needs the inflated root to be a RelativeLayout.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched again for each page and kept in the field.
            inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.gallaery_zoom_image_adapter, container, false);
            TouchImageView imgDisplay = viewLayout.findViewById(R.id.img_fullscreen);
            // Concatenating with "" turns a missing key into the text "null" instead of null.
            String imgURL = "" + _imagePaths.get(position).get(key);
            callImg(imgURL, imgDisplay);
            container.addView(viewLayout);
            return viewLayout;
        }

        public void callImg(String imgURL, ImageView imgView) {
            // No placeholder is set, so the view stays blank while loading, after a failed load or
            // for an empty path (Picasso takes no empty path, so none is loaded).
            Picasso.get().load(imgURL.equals("") ? null : imgURL).into(imgView);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, since that view is the page object.
            container.removeView((RelativeLayout) object);
        }
    }
}
