/*
 * Holds one cart entry: a Product, a quantity, and three JSON arrays of chosen extras, options and
 * spices. setExtra, setSpices and setOptions append single entries, and the set...Array methods
 * replace a whole array; the getters return the stored arrays themselves, so changes made by
 * callers alter the item.
 */
package com.teldavio.objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartItem 
{
	/**
	 * Each array starts empty, so the getters return null only after a set...Array call that
	 * passes null.
	 */
	private JSONArray extras = new JSONArray(), options = new JSONArray(),spices = new JSONArray();
	private Product product;
	/**
	 * Defaults to 0 until setQuantity is called; no range check is applied.
	 */
	private int quantity;

	public void setExtra(JSONObject extra)
	{
		extras.put(extra);
	}

	public void setSpices(JSONObject sp)
	{
		spices.put(sp);
	}

	public void setOptions(JSONObject option)
	{
		options.put(option);

	}

	public JSONArray getSelectedExtras()
	{
		return extras;
	}

	public JSONArray getSelectedSpice()
	{
		return spices;
	}

	public JSONArray getSelectedOptions()
	{
		return options;
	}

	public void setExtraArray(JSONArray arr)
	{
		this.extras = arr;
	}

	public void setSpiceArray(JSONArray arr)
	{
		this.spices = arr;
	}

	public void setOptionsArray(JSONArray arr)
	{
		this.options = arr;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
