/*
 * Writes a bitmap under RootImagePathHide at a relative path, creating any missing folders, and
 * returns whether the write succeeded.
 */
package com.norvaro.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StoreImageFromBitmap1 {
	
	
	public static boolean storeImage(Bitmap _bitmap, String filPath) {
		filPath=URLString.RootImagePathHide+filPath;
		// For "/a/b.png" the folder becomes RootImagePathHide+"/a" and the file "b.png". The name
		// must contain a dot, or taking the extension throws.
		int lastSlash=filPath.lastIndexOf("/");
		String dirPath = filPath.substring(0,lastSlash);
		String fileName = filPath.substring(lastSlash+1,filPath.length());
		String extention=fileName.substring(fileName.lastIndexOf("."),fileName.length());
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			String fullPath=file.toString() + "/" + fileName;
			
			FileOutputStream fos = new FileOutputStream(fullPath);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			// Only an exact-case ".png" extension gives PNG; every other extension is written as
			// JPEG at quality 100.
			if(!extention.equals(".png"))
				_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			else
				_bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
			return true;
		} catch (FileNotFoundException e) {
			Log.e("Error",e.toString());
		} catch (IOException e) {
			Log.e("Error",e.toString());
		}
		return false;
	}


}
