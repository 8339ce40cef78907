package com.norvaro.utils;

import android.app.Activity;
import android.content.res.Configuration;

public class CheckUtility {

	/**
	 * True on large screens (tablets: smallest width 600 dp or more, or a large/xlarge screen
	 * layout), where the calendar uses bigger cells. The boolean is not used.
	 */
	public static boolean isChangeSize(Activity activity, boolean unused) {
		try {
			Configuration c = activity.getResources().getConfiguration();
			int size = c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			return c.smallestScreenWidthDp >= 600 || size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		} catch (Exception e) {
			return false;
		}
	}
}
