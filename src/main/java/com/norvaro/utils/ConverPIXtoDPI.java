package com.norvaro.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ConverPIXtoDPI {

	/**
	 * Screen width in pixels.
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * A report column width in dp as pixels. The column type is not used: every type gets the
	 * plain dp to px conversion.
	 */
	public static int getDPToPXType(Context context, int widthDp, String columnType) {
		return getDPToPX(context, widthDp);
	}

	/**
	 * Converts dp to pixels (e.g. 55 dp is 165 px at density 3).
	 */
	public static int getDPToPX(Context context, int value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics()));
	}
}
