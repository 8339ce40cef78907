package com.norvaro.utils;

import android.app.Activity;
import android.content.Intent;

public class MyIntent {

	/**
	 * Opens target from the given activity, with no extras. The caller is not finished.
	 */
	public static void Goto(Activity from, Class<?> target) {
		from.startActivity(new Intent(from, target));
	}
}
