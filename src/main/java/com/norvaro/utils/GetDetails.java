package com.norvaro.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class GetDetails {

	/**
	 * The device id the licence is bound to (Settings.Secure.ANDROID_ID), or "".
	 */
	public static String getUID(Context context) {
		return getAndroidId(context);
	}

	/**
	 * Settings.Secure.ANDROID_ID, or "" when it cannot be read.
	 */
	public static String getAndroidId(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * e.g. "samsung SM-A505F Android 11".
	 */
	public static String getAllDetails() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	public static String getMANUFACTURER1() {
		return "" + Build.MANUFACTURER;
	}

	public static String getDEVICE1() {
		return "" + Build.DEVICE;
	}
}
