/*
 * Serializable menu product holding text fields (id, name, image, thumb, price, description,
 * discount price and value, offer type and last date, order limit), collections of extras, spices
 * and options, and several flags. Extras, spices and option names are appended one at a time by
 * the set methods, which never replace the lists, while option choices are stored per group title
 * in a map, where a repeated title replaces the earlier list. The getters return the stored
 * collections themselves, not copies.
 */
package com.teldavio.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Product implements Serializable
{
	/**
	 * Fixed serialization id; keep it unchanged so instances serialized earlier still deserialize
	 * after compatible edits.
	 */
	private static final long serialVersionUID = -4073256626483275668L;
	/**
	 * Prices, discounts, dates and the order limit are all strings; callers parse them when they
	 * need numbers.
	 */
	private String pId,pName, image, thumb, pPrice, pDescription,discountPrice,discount,offerType,offerLastDate,orderLimit;
	/**
	 * All flags start false and change only through their setters; nothing here derives them from
	 * the collections.
	 */
	private boolean isExtraAdded = false, isOptionAdded = false, isSpiceAdded = false;
	private List<Extra> extras = new ArrayList<Extra>();
	private List<Spice> spices = new ArrayList<Spice>();
	/**
	 * Maps a group title to its list of choices; HashMap keeps no order, so iterating it does not
	 * follow the order in which titles were added.
	 */
	private HashMap<String, List<OptionInfo>> allOptionMap = new HashMap<String, List<OptionInfo>>();
	private List<Option>opNames = new ArrayList<Option>();
	private boolean isDiscount =false,isProductAdded =false ;
	/**
	 * Starts at 0; setProductQuantity applies no range check.
	 */
	private int pQuantity = 0;

	public void setOrderLimit(String orderLimit)
	{
		this.orderLimit = orderLimit;
	}

	public String getOrderLimit()
	{
		return this.orderLimit;
	}


	public void setOfferLastDate(String date)
	{
		this.offerLastDate = date;
	}

	public String getOfferLastDate()
	{
		return offerLastDate;
	}

	public void setOfferType(String type)
	{
		this.offerType = type;
	}

	public String getOfferType()
	{
		return offerType;
	}

	public void setDiscount(String d)
	{
		this.discount =d;
	}

	public String getDiscount()
	{
		return discount;
	}

	public void setIsOptionAdded(boolean op)
	{
		this.isOptionAdded = op;
	}

	public boolean getIsOptionAdded()
	{
		return isOptionAdded;
	}

	public void setIsSpiceAdded(boolean spice)
	{
		this.isSpiceAdded = spice;
	}

	public boolean getIsSpiceAdded()
	{
		return this.isSpiceAdded;
	}

	public boolean getIsDiscount()
	{
		return isDiscount;
	}
	public void setIsDiscount(boolean discount)
	{
		this.isDiscount = discount;
	}

	public void setDiscountPrice(String price)
	{
		this.discountPrice = price;
	}

	public String getDiscountPrice()
	{
		return this.discountPrice;
	}

	public void setProductPrice(String price)
	{
		this.pPrice = price;
	}

	public String getProductPrice()
	{
		return this.pPrice;
	}

	public void setProductImage(String image)
	{
		this.image = image;
	}


	public String getProductImage()
	{
		return this.image;
	}

	public void setProductThumb(String thumb)
	{
		this.thumb = thumb;
	}

	public String getProductThumb()
	{
		return this.thumb;
	}

	public void setPId(String pId)
	{
		this.pId = pId;
	}

	public String getPId()
	{
		return this.pId;
	} 

	public void setPName(String pName)
	{
		this.pName = pName;
	}

	public String getPName()
	{
		return this.pName;
	}

	public void setPDescription(String des)
	{
		this.pDescription = des;
	}

	public String getPDescription()
	{
		return pDescription;
	}

	/**
	 * Appends rather than replaces: calling it twice with the same Extra stores it twice.
	 */
	public void setExtras(Extra ex)
	{
		this.extras.add(ex);
	}

	public void setSpice(Spice sp)
	{
		this.spices.add(sp);
	}

	/**
	 * Of the two setOption overloads, this one appends to opNames, and the one below writes into
	 * allOptionMap.
	 */
	public void setOption(Option info)
	{
		this.opNames.add(info);
	}

	public void setOption(String title, List<OptionInfo> option)
	{
		// Replaces any list already stored under the same title; a null title is accepted as a key
		// by HashMap.
		this.allOptionMap.put(title, option);
	}

	public List<Extra> getAllExtras()
	{
		return extras;
	}

	public List<Spice> getAllSpices()
	{
		return spices;
	}

	/**
	 * Returns null for a title that was never stored.
	 */
	public List<OptionInfo> getAllOptions(String title)
	{
		return allOptionMap.get(title);
	}

	public HashMap<String, List<OptionInfo>> getAllOptionMap()
	{
		return allOptionMap;
	}

	public List<Option> getOpNames()
	{
		return opNames;
	}

	public void setIsExtraAdded(boolean is)
	{
		isExtraAdded = is;
	}

	/**
	 * Getter for the flag set by setIsExtraAdded.
	 */
	public boolean getExtraAdded()
	{
		return isExtraAdded;
	}
	public boolean getIsProductAdded()
	{
		return isProductAdded;
	}

	public void setIsProductAdded(boolean is)
	{
		this.isProductAdded = is;
	}

	public void setProductQuantity(int qtv)
	{
		this.pQuantity = qtv;
	}

	public int getProductQuantity()
	{
		return pQuantity;
	}
}
