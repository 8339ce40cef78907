/*
 * Shows a full-screen dialog offering Gallery and Camera, and starts the chosen system activity
 * for a result on the host activity. Pick creates and shows the dialog; onCreate builds its whole
 * view tree in code, using addType for each choice and curv for the panel. The host must handle
 * the GALLERY and CAMERA request codes in its result callback. For a camera shot the image goes to
 * the file whose path sits in static sPath, read back through saveImage(). Because activity and
 * sPath are static, every picker shares them and the most recent one sets them.
 */
package com.norvaro.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyImagePicker extends Dialog{
	public Context c;
	/**
	 * Static so the click listeners and dispatchTakePictureIntent can start activities on it; each
	 * new picker overwrites it.
	 */
	public static Activity activity;
	/**
	 * Request codes passed to startActivityForResult; the host tells the two results apart by
	 * these values in its result callback.
	 */
	public static int CAMERA = 963;
	public static int GALLERY = 369;
	/**
	 * Path of the file the last camera launch was told to write to. It is set before the camera
	 * starts, so it also holds a path when the shot is cancelled, and it stays empty until the
	 * first launch.
	 */
	public static String sPath = "";
	/**
	 * Drawable resource IDs for the two choices; addType sets no icon for a negative ID.
	 */
	int imgCamera = 0;
	int imgGallery = 0;
	public MyImagePicker(final Activity a,int imgCam,int imgGal) {
		super(a);
        MyImagePicker.activity = a;
        c = MyImagePicker.activity.getApplicationContext();
    	imgCamera=imgCam;
    	imgGallery=imgGal;
    }
	
    public static void Pick(Activity a,int imgCam,int imgGal){
    	
    	MyImagePicker picker=new MyImagePicker(a,imgCam,imgGal);
    	// Clearing the window background leaves only the translucent backdrop built in onCreate
    	// visible around the panel.
    	picker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	picker.setCanceledOnTouchOutside(true);
    	picker.setCancelable(true);
    	picker.show();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which onCreate calls last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The root view fills the window with a translucent black backdrop (alpha 0x99); tapping
		// it outside the white panel dismisses the dialog.
		LinearLayout linMain=new LinearLayout(c);
		linMain.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		linMain.setOrientation(LinearLayout.VERTICAL);
		linMain.setGravity(Gravity.CENTER);
		linMain.setBackgroundColor(Color.parseColor("#99000000"));
		linMain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		LinearLayout linExt=new LinearLayout(c);
		linExt.setLayoutParams(new LayoutParams(getDPToPX(c, 300),getDPToPX(c, 200)));
		linExt.setBackground(curv());

		linExt.setOrientation(LinearLayout.HORIZONTAL);
		linExt.setGravity(Gravity.CENTER);
		// Swallows clicks so tapping the panel does not dismiss the dialog
		linExt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		LinearLayout ll=addType(imgGallery,"Gallery");
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent pic_gal = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The result is delivered to the host activity, not to this dialog, so the dialog
				// can be dismissed right away.
				activity.startActivityForResult(pic_gal, GALLERY); 
				dismiss();
			}
		});
		linExt.addView(ll);
		// Fixed 30dp spacer between the two choices.
		LinearLayout blank=new LinearLayout(c);
		blank.setLayoutParams(new LayoutParams(getDPToPX(c, 30),getDPToPX(c, 30)));
		linExt.addView(blank);
		ll=addType(imgCamera,"Camera");
		
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed whether or not a camera app was found, so with none the
				// tap just closes it.
				dispatchTakePictureIntent();
				dismiss();
			}
		});

		linExt.addView(ll);
		
		
		
		linMain.addView(linExt);
		setContentView(linMain);
		// Stretches the dialog window to the whole screen so the backdrop covers it; this runs
		// after setContentView.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	
    private void dispatchTakePictureIntent() {
    	try {
    	    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    	    StrictMode.setVmPolicy(builder.build());
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
    	Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Launches only when some app handles image capture; otherwise nothing starts and sPath
	    // keeps its old value.
	    if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
	        File photoFile = null;
	        try {
	        	photoFile=createImageFile();
	        } catch (IOException ex) {
	        	Log.d("Error image file","CAM");
		       }
	        // A failed file creation is only logged, and the camera is then not launched.
	        if (photoFile != null) {
            	sPath=photoFile.getAbsolutePath();
            	// The camera app writes the full image to this file instead of returning it in the
            	// result intent.
            	takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                activity.startActivityForResult(takePictureIntent, CAMERA);
            }
	    }
	  }
    private File createImageFile() throws IOException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = sdf.format(new Date());
        // createTempFile adds a generated unique part between this prefix and the .jpg suffix, so
        // two shots in the same second get different names.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Shared public Pictures folder on external storage, not app-private storage.
        File storageDir = Environment.getExternalStoragePublicDirectory(  
            Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
    		imageFileName,  /* prefix */
        	".jpg",         /* suffix */
            storageDir      /* directory */
        );
        return image;
    }
    
	
	public LinearLayout addType(int image,String text){
		
		LinearLayout linRow=new LinearLayout(c);
		// A 120x150dp column with an 80dp icon above a 20sp black label; the caller adds the click
		// listener.
		linRow.setLayoutParams(new LayoutParams(getDPToPX(c, 120),getDPToPX(c, 150)));
		linRow.setOrientation(LinearLayout.VERTICAL);
		linRow.setGravity(Gravity.CENTER);
        ImageView img=new ImageView(c);
        img.setFocusableInTouchMode(false);
 		img.setLayoutParams(new LayoutParams(getDPToPX(c, 80),getDPToPX(c, 80)));
 		if(image>=0)
 			img.setImageResource(image);
		img.setAdjustViewBounds(true);
		linRow.addView(img);
		
		TextView txtTitle=new TextView(c);
		txtTitle.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		txtTitle.setFocusableInTouchMode(false);
		txtTitle.setText(text);
		txtTitle.setTextSize(20);
		txtTitle.setTextColor(Color.BLACK);
		linRow.addView(txtTitle);
    	return linRow;
    }
	

	public static String saveImage() {
		
		// Writes nothing; it only returns the camera target path recorded by the last launch.
		return sPath;
		
	}
	
	public static String saveImage(Bitmap bitmap) {
		// Encodes the whole bitmap as JPEG at quality 100 in memory before any file is touched.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		File wallpaperDirectory = new File(URLString.RootImagePathHide);
		if (!wallpaperDirectory.exists()) {
		    wallpaperDirectory.mkdirs();
		}
		try {
	        // Named by the current time in milliseconds; an existing file with that name is
	        // deleted and replaced.
	        File f = new File(wallpaperDirectory, new Date().getTime() + ".jpg");
	        if(f.exists())
	        	f.delete();
	        f.createNewFile();
	        try (FileOutputStream fo = new FileOutputStream(f)) {
	            fo.write(bytes.toByteArray());
	        }
	        // Returns the absolute path on success and an empty string when writing fails.
	        return f.getAbsolutePath();
        }
		catch (IOException e1) {
	            e1.printStackTrace();
	    	}
    	return "";
	}

	
	public GradientDrawable curv(){
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.WHITE); 
		// The radius is in pixels, not dp, so the corners look smaller on denser screens.
		gd.setCornerRadius(10);
		gd.setStroke(0, Color.WHITE);
    	return gd;
	}
	public static int getDPToPX(Context context,int value) {
		// Scales by display density and truncates: at density 2.0, 300dp gives 600px; at 1.5, 75dp
		// gives 112.5, cast to 112.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,value, context.getResources().getDisplayMetrics());
	}
}
