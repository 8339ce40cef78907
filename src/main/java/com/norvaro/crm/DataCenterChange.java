/*
 * Maps three known data-centre names, matched in any letter case, to host names; any other value
 * comes back unchanged, and null throws.
 */
package com.norvaro.crm;

public class DataCenterChange
{
	public static String change(String dataCenter)
	{
		if(dataCenter.toLowerCase().equals("ecount"))
		{
			dataCenter="product-alt.example";
		}
		else if(dataCenter.toLowerCase().equals("1and1"))
		{
			dataCenter="product.example";
		}
		else if(dataCenter.toLowerCase().equals("epic"))
		{
			dataCenter="vendor.example";
		}
		
		return dataCenter;
	}
}
