/*
 * Answers whether the device currently has an active network, using ConnectivityManager; no
 * service, no active network or any exception all count as not connected.
 */
package com.norvaro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Needs ACCESS_NETWORK_STATE in the manifest.
 */
public class ConnectionDetector {

	private Context _context;

	public ConnectionDetector(Context context) {
		this._context = context;
	}

	/**
	 * True when the active network is connected (or connecting).
	 */
	@SuppressWarnings("deprecation")
	public boolean isConnectingToInternet() {
		try {
			ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null)
				return false;
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnectedOrConnecting();
		} catch (Exception e) {
			return false;
		}
	}
}
