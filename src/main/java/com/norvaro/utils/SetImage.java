/*
 * Loads an image into an ImageView with Picasso in plain, slightly curved (radius 10) or round
 * (radius 100, drawn as 300) form. Each String variant first falls back to the default resource
 * when the name is empty, "null", or lacks .jpg, .jpeg or .png anywhere in it, ignoring case. Next
 * it tries a local file under RootImagePathHide, and otherwise it loads the name as a URL. The
 * File variants load a known file directly.
 */
package com.norvaro.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class SetImage {
	public static void setRoundImage(Context context, String imageName,ImageView iView,int defaultImage){
		String img=imageName;
		if(img.equals("") || img.equals("null") || (!(img.toLowerCase().contains(".jpg") || img.toLowerCase().contains(".jpeg") || img.toLowerCase().contains(".png")))){
			// Picasso applies centerCrop with fit at the view's measured size before the corners
			// are rounded.
			Picasso.get().load(defaultImage).transform(new RoundedTransformation(100,0)).centerCrop().fit()
			.into(iView);
			return;
		}
			
		// The name is appended with no separator, so only a name starting with "/" points inside
		// the folder.
		File file=new File(URLString.RootImagePathHide+img);
		if(file.exists()){
			setRoundImage(context, file,iView);
			return;
		}
		// Only spaces are escaped before the URL is loaded; for example, "a b.jpg" becomes
		// "a%20b.jpg".
		img=img.replaceAll(" ","%20");
		Picasso.get().load(img).transform(new RoundedTransformation(100,0)).centerCrop().fit()
		.into(iView);
		
	}
	public static void setCurvImage(Context context, String imageName,ImageView iView,int defaultImage){
		String img=imageName;
		if(img.equals("") || img.equals("null") || (!(img.toLowerCase().contains(".jpg") || img.toLowerCase().contains(".jpeg") || img.toLowerCase().contains(".png")))){
			Picasso.get().load(defaultImage).transform(new RoundedTransformation(10,0)).centerCrop().fit()
			.into(iView);
			return;
		}
			
		File file=new File(URLString.RootImagePathHide+img);
		if(file.exists()){
			setCurvImage(context, file,iView);
			return;
		}
		img=img.replaceAll(" ","%20");
		Picasso.get().load(img).transform(new RoundedTransformation(10,0)).centerCrop().fit()
		.into(iView);
		
	}
	
	public static void setImage(Context context, String imageName,ImageView iView,int defaultImage){
		String img=imageName;
		if(img.equals("") || img.equals("null") || (!(img.toLowerCase().contains(".jpg") || img.toLowerCase().contains(".jpeg") || img.toLowerCase().contains(".png")))){
			Picasso.get().load(defaultImage)
			.into(iView);
			return;
		}
			
		File file=new File(URLString.RootImagePathHide+img);
		if(file.exists()){
			setImage(context, file,iView);
			return;
		}
		img=img.replaceAll(" ","%20");
		Picasso.get().load(img)
		.into(iView);
		
	}
	public static void setRoundImage(Context context,File file,ImageView iView){
		Picasso.get().load(file).transform(new RoundedTransformation(100,0)).centerCrop().fit()
			.into(iView);
	}
	public static void setCurvImage(Context context,File file,ImageView iView){
		Picasso.get().load(file).transform(new RoundedTransformation(10,0)).centerCrop().fit()
			.into(iView);
	}
	public static void setImage(Context context,File file,ImageView iView){
		Picasso.get().load(file)
		.into(iView);
	}
}
