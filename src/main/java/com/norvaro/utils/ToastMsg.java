/*
 * Shows short messages as a toast near the top of the screen or as a snackbar.
 */
package com.norvaro.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class ToastMsg {
	
	public static void mToastMsg(Context context,String sMsg,int i){
		// A value of 1 gives a short toast and any other value a long one; both appear centered,
		// 50px below the top.
		if(i==1){
			 Toast toast = Toast.makeText(context,sMsg, Toast.LENGTH_SHORT);
			 toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
			 toast.show();
		}
		else{
			Toast toast =Toast.makeText(context,sMsg,Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
			toast.show();
		}
		}

	public static void mSnakMsg(View view,String sMsg,int i) {
		// Both branches show a short snackbar whose Action button has no listener.
		if(i==1)
		Snackbar.make(view, sMsg, Snackbar.LENGTH_SHORT)
				.setAction("Action", null).show();
		else
		Snackbar.make(view, sMsg, Snackbar.LENGTH_SHORT)
		.setAction("Action", null).show();
}

}
