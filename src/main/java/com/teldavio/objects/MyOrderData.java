/*
 * Holds one past order: its date and price as strings and its items as a JSON array, all null
 * until set.
 */
package com.teldavio.objects;

import org.json.JSONArray;

public class MyOrderData 
{
	String order_date,order_price;
	JSONArray order_items;
	
	public void setOrderDate(String order_date)
	{
		this.order_date = order_date;
	}
	
	public String getOrderDate()
	{
		return order_date;
	}
	
	public void setOrderPrice(String price)
	{
		this.order_price =  price;
	}
	
	public String getOrderPrice()
	{
		return order_price;
	}
	
	/**
	 * Stores and returns the same array reference, so later changes to the array show through
	 * getOrderInfo.
	 */
	public void setOrderInfo(JSONArray items)
	{
		this.order_items = items;
	}
	
	public JSONArray getOrderInfo()
	{
		return order_items;
	}
}
