/*
 * Serializable record for one extra: id, name, price and type as strings, plus an int quantity
 * that starts at 0.
 */
package com.teldavio.objects;

import java.io.Serializable;

public class Extra implements Serializable
{

	/**
	 * The price is kept as text, so any arithmetic needs the caller to parse it first.
	 */
	private String eId,ePrice,eName,eType;
	private int extraQtv;

	public void setExtraQtv(int qtv)
	{
		this.extraQtv = qtv;
	}

	public int getExtraQtv()
	{
		return extraQtv;
	}

	public void setExtraId(String id)
	{
		this.eId = id;
	}

	public String getExtraId()
	{
		return eId;
	}

	public void setExtraName(String eName)
	{
		this.eName = eName;
	}

	public String getExtraName()
	{
		return eName;
	}

	public void setExtraPrice(String price)
	{
		this.ePrice = price;
	}

	public String getExtraPrice()
	{
		return ePrice;
	}

	public void setExtraType(String type)
	{
		this.eType = type;
	}

	public String getExtraType()
	{
		return eType;
	}
}
