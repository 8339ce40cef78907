/*
 * Builds small JSON objects that pair a column name with its data, under the keys ColumnName and
 * ColumnData.
 */
package com.norvaro.utils;

import org.json.JSONObject;

public class OB {

 public static String SetData(String colName, String colData){
	JSONObject cNames = new JSONObject();
	String str = "";
	try {
		cNames.put("ColumnName", colName);
		cNames.put("ColumnData", colData);
		// Returns the serialized text, or an empty string if building failed.
		str  = cNames.toString(); 
	}catch(Exception ex){
	}
	return str;
 }
 
 
 public static JSONObject SetData1(String colName, String colData){
	JSONObject cNames = new JSONObject();
	try {
		cNames.put("ColumnName", colName);
		cNames.put("ColumnData", colData);
	}catch(Exception ex){
	}
	return cNames;
 }
 public static JSONObject SetData2(String colName, String colData){
		JSONObject cNames = new JSONObject();
		try {
			cNames.put("ColumnName", colName);
			cNames.put("ColumnData", colData);
			// Adds fixed defaults: DataType 0, not required, not a primary key. Unlike the other
			// two methods, it returns null on failure.
			cNames.put("DataType", 0);
			cNames.put("IsRequired", false);
			cNames.put("IsPrimaryKey", false);
			return cNames;
		}catch(Exception ex){
			return null;
		}
	 }
}
