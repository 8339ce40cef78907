/*
 * Lets the user draw a signature and returns it as a JPEG file path. onCreate wires the back,
 * clear and done buttons and puts a fresh SignCanvas into laySign. Clear swaps in a new canvas.
 * Done renders laySign to a bitmap through loadBitmapFromView, writes it to sign.jpg under
 * URLString.RootImagePathHide, and finishes with RESULT_OK and the file's absolute path in the
 * "path" extra.
 */
package com.norvaro.crm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.GetResources;
import com.norvaro.utils.URLString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Sign_Activity extends AppCompatActivity {

    SignCanvas signView;
    LinearLayout laySign, layClear, layDone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_activity);
        final ImageView imgBack = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        txtTitle.setText("Write Sign");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layDone = findViewById(R.id.layDone);

        layClear = findViewById(R.id.layClear);
        laySign = findViewById(R.id.laySign);

        layClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replacing the view is how clearing works: the strokes live in the old
                // SignCanvas's Path, and that Path is dropped along with the view.
                addSignView();
            }
        });

        layDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                laySign.setDrawingCacheEnabled(true);
                Bitmap bitmap = loadBitmapFromView(laySign);
                laySign.setDrawingCacheEnabled(false);

                FileOutputStream fOutputStream = null;
                // The file name is fixed, so each signature overwrites the previous sign.jpg in
                // the same folder.
                File file = new File(URLString.RootImagePathHide + File.separator + "sign" + ".jpg");

                // Creates the folder chain if it is absent, so the FileOutputStream below can open
                // the file.
                file.getParentFile().mkdirs();
                if (file.exists()) {
                    file.deleteOnExit();
                }
                try {
                    fOutputStream = new FileOutputStream(file);

                    // JPEG stores no alpha, which is why addSignView gives the canvas a white
                    // background; quality 100 is the least lossy setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);

                    fOutputStream.flush();
                    fOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                Log.e("Path","-"+file.getAbsolutePath());

                Intent i = new Intent();
                i.putExtra("path", file.getAbsolutePath());
                setResult(RESULT_OK, i);
                finish();
            }
        });

        addSignView();
    }

    /**
     * Renders a view off-screen by measuring and laying it out at exactly the screen's width and
     * height. The bitmap is therefore full-screen sized, for example 1080 by 2340 on such a
     * display, whatever size laySign has on screen. The view is then drawn into an ARGB_8888
     * bitmap.
     */
    public Bitmap loadBitmapFromView(View v) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Builds the first canvas when called from onCreate and a blank one on each clear.
     * removeAllViews runs first so laySign only ever holds one SignCanvas, which is sized to fill
     * it.
     */
    public void addSignView() {
        laySign.removeAllViews();
        signView = new SignCanvas(this);

        signView.setBackgroundColor(GetResources.getColor(getApplicationContext(), R.color.clr_White));
        signView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        laySign.addView(signView);

    }


}
