package com.norvaro.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * Blocking calls to the licence server and the company server. Like GetDataFromUrl, they never
 * return null and never throw: any failure gives "".
 */
public class GetDataFromSVC {

	/**
	 * Runs procName on the licence server: POST base/api/{type}/{procName}, body params, no auth.
	 * base is the system property "norvaro.licence.url" when set, otherwise baseUrl. The property
	 * points the app at another licence server, e.g. one on this machine for runs and tests.
	 */
	public static String GetDataURL(Context ctx, String type, String params, String procName, String baseUrl) {
		try {
			String base = System.getProperty("norvaro.licence.url", baseUrl);
			if (base == null)
				base = "";
			while (base.endsWith("/"))
				base = base.substring(0, base.length() - 1);
			return GetDataFromUrl.post(base + "/api/" + type + "/" + procName, params, GetDataFromUrl.TEXT, "");
		} catch (Throwable e) {
			Log.e("GetDataURL", "" + e);
			return "";
		}
	}

	/**
	 * Same as GetDataFromUrl.postData against the session's company server.
	 */
	public static String GetData(Context ctx, String type, String params, String procName) {
		return GetDataFromUrl.postData(ctx, type, params, procName);
	}

	/**
	 * Uploads a base64 PNG with an "FS" request and returns the stored server path (it starts with
	 * "/") with its quotes removed, or "" on failure.
	 */
	public static String UploadImage(Context ctx, String base64Image) {
		ArrayList<String> params = new ArrayList<>();
		params.add(OB.SetData("Image", base64Image));
		String reply = GetDataFromUrl.postData(ctx, "FS", params.toString(), "png");
		return reply.replaceAll("\"", "");
	}
}
