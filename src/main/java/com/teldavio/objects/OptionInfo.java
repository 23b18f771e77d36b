/*
 * Serializable choice within an option group: its name and price come from the constructor, and a
 * deal id and product quantity are set later, all as strings. Product stores lists of these keyed
 * by group title.
 */
package com.teldavio.objects;

import java.io.Serializable;

public class OptionInfo implements Serializable
{
	private String opName,opPrice, dealId, productQtv;

	/**
	 * dealId and productQtv stay null until their setters are called.
	 */
	public OptionInfo(String name, String price)
	{
		this.opName = name;
		this.opPrice = price;
	}
	
	public String getProductQtv()
	{
		return productQtv;
	}
	
	public void setProductQtv(String productQtv)
	{
		this.productQtv = productQtv;
	}
	
	public void setDealId(String id)
	{
		this.dealId = id;
	}
	
	public String getDealId()
	{
		return dealId;
	}

	public void setOpName(String name)
	{
		this.opName = name;
	}

	public String getOpName()
	{
		return opName;
	}

	public String getOpPrice() 
	{
		return opPrice;
	}

	public void setOpPrice(String opPrice) 
	{
		this.opPrice = opPrice;
	}
}
