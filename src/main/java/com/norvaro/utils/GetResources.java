package com.norvaro.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class GetResources {

	/**
	 * The resolved ARGB value of a colour resource.
	 */
	public static int getColor(Context context, int colorRes) {
		return ContextCompat.getColor(context, colorRes);
	}
}
