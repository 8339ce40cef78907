package com.norvaro.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GetJsonData {

	/**
	 * Turns a JSON array of flat objects into rows of String values. A number keeps its text
	 * (111 gives "111") and a JSON null gives "null". "", null or invalid text gives an empty list.
	 */
	public static ArrayList<HashMap<String, String>> getData(String json) {
		try {
			if (json == null || json.trim().equals(""))
				return new ArrayList<>();
			return toList(new JSONArray(json.trim()));
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}

	/**
	 * The same for the array stored under arrayKey of a JSON object, e.g. {"ECOUNT":[...]}. Empty
	 * list if the key is missing or the text is invalid.
	 */
	public static ArrayList<HashMap<String, String>> getData(String json, String arrayKey) {
		try {
			if (json == null || json.trim().equals(""))
				return new ArrayList<>();
			JSONArray arr = new JSONObject(json.trim()).optJSONArray(arrayKey);
			if (arr == null)
				return new ArrayList<>();
			return toList(arr);
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}

	private static ArrayList<HashMap<String, String>> toList(JSONArray arr) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			if (o == null)
				continue;
			HashMap<String, String> map = new HashMap<>();
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				Object v = o.opt(k);
				map.put(k, (v == null || v == JSONObject.NULL) ? "null" : String.valueOf(v));
			}
			list.add(map);
		}
		return list;
	}
}
