/*
 * Pairs each of three JSON arrays (extra, option, spice) with a flag saying whether it exists. The
 * flags are set separately from the arrays, so callers must keep each flag consistent with its
 * array.
 */
package com.teldavio.objects;

import org.json.JSONArray;

public class Cart_Extra_Detail 
{
	private boolean isExtraExist,isOptionExist,isSpiceExist;
	/**
	 * Unlike CartItem's arrays, these start null, so check the matching flag or test for null
	 * before reading.
	 */
	private JSONArray extra,option,spice;


	public void setExtra(JSONArray extra)
	{
		this.extra = extra;
	}

	public JSONArray getExtra()
	{
		return extra;
	}

	/**
	 * Setting the flag does not touch the extra array; the same holds for the spice and option
	 * setters below.
	 */
	public void setExtraExist(boolean isExtra)
	{
		this.isExtraExist = isExtra;
	}

	public boolean getExtraExist()
	{
		return isExtraExist;
	}

	public void setSpice(JSONArray arr)
	{
		this.spice = arr;
	}

	public JSONArray getSpice()
	{
		return spice;
	}

	public void setSpiceExist(boolean sp)
	{
		this.isSpiceExist = sp;
	}

	public boolean isSpiceExist()
	{
		return isSpiceExist;
	}

	public void setOption(JSONArray arr)
	{
		this.option = arr;
	}

	public JSONArray getOption()
	{
		return option;
	}

	public void setOptionExist(boolean op)
	{
		this.isOptionExist = op;
	}

	public boolean getOptionExist()
	{
		return isOptionExist;
	}


}
