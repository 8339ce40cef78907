package com.norvaro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class EncodeImage {

	/**
	 * Longest side, in px, of an uploaded image. Larger files (e.g. camera shots) are scaled down.
	 */
	static final int MAX_UPLOAD = 1280;
	/**
	 * Longest side, in px, of a preview bitmap.
	 */
	static final int MAX_PREVIEW = 800;

	/**
	 * Reads the image at filePath, scaled down to at most MAX_UPLOAD px, and returns it as Base64
	 * (no line breaks): PNG for a ".png" path, JPEG at quality 85 otherwise. "" on failure.
	 */
	public static String Encode(Context context, String filePath) {
		try {
			Bitmap bm = decode(filePath, MAX_UPLOAD);
			if (bm == null)
				return "";
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (filePath.toLowerCase().endsWith(".png"))
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			else
				bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
			bm.recycle();
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Throwable e) {
			Log.e("Encode", "" + e);
			return "";
		}
	}

	/**
	 * The image at filePath for a preview, scaled down to at most MAX_PREVIEW px. Null on failure.
	 */
	public static Bitmap getBitmap(Context context, String filePath) {
		try {
			return decode(filePath, MAX_PREVIEW);
		} catch (Throwable e) {
			Log.e("getBitmap", "" + e);
			return null;
		}
	}

	/**
	 * Decodes with a power-of-two sample size so the longest side is at most about maxSide.
	 */
	private static Bitmap decode(String filePath, int maxSide) {
		if (filePath == null || filePath.equals(""))
			return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
			return null;
		int sample = 1;
		while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= maxSide)
			sample *= 2;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, o2);
	}
}
