/*
 * Holds one product from a past order: text fields, unit price and quantity as strings, and JSON
 * arrays of options, extras, spices and the chosen extras. getItemTotalPrice adds the chosen
 * "extra" and "option" sums from getExtraTotalPrice to quantity times unit price, so
 * selectedExtras must be set first.
 */
package com.teldavio.objects;

import com.teldavio.Utils.AndroidUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Re_Order_Info{

	/**
	 * getItemTotalPrice parses pQtv as an integer and pPrice as a decimal, with no fallback on bad
	 * input.
	 */
	String pId,pName,pDescription,pPrice,pQtv,image,thumb;

	JSONArray options,extras,selectedExtras,spices;

	public String getPPrice() {
		return pPrice;
	}


	public JSONArray getSelectedExtras() {
		return selectedExtras;
	}


	public void setSelectedExtras(JSONArray selectedExtras) {
		this.selectedExtras = selectedExtras;
	}


	public void setPPrice(String pPrice) {
		this.pPrice = pPrice;
	}

	public String getPQtv() {
		return pQtv;
	}

	public void setPQtv(String pQtv) {
		this.pQtv = pQtv;
	}

	public Re_Order_Info(){
	}

	public String getPId() {
		return pId;
	}

	public void setPId(String pId) {
		this.pId = pId;
	}

	public String getPName() {
		return pName;
	}

	public void setPName(String pName) {
		this.pName = pName;
	}

	public String getPDescription() {
		return pDescription;
	}

	public void setPDescription(String pDescription) {
		this.pDescription = pDescription;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public JSONArray getOptions() {
		return options;
	}

	public void setOptions(JSONArray options) {
		this.options = options;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public JSONArray getExtras() {
		return extras;
	}

	public void setExtras(JSONArray extras) {
		this.extras = extras;
	}

	public JSONArray getSpices() {
		return spices;
	}

	public void setSpices(JSONArray spices) {
		this.spices = spices;
	}

	/**
	 * Sums price times quantity over selected entries whose "type" matches, ignoring case; each
	 * entry holds comma-separated lists paired by position, so "1.5,2" with "2,1" gives
	 * 1.5*2+2*1=5.0. A missing key, bad number or shorter quantity list resets the total to 0.
	 */
	public String getExtraTotalPrice(String type){
		double total=0;
		if(selectedExtras.length()>0){
			try{
				String price,qtv;
				double extra_price,extra_qtv;
				for(int j=0;j<selectedExtras.length();j++){
					JSONObject obj=selectedExtras.getJSONObject(j);
					if(obj.getString("type").equalsIgnoreCase(type)){
						price=obj.getString("extra_price");
						qtv=obj.getString("extra_quantity");
						String[] priceArr=price.split(",");
						String[] qtvArr=qtv.split(",");
						for(int qp=0;qp<priceArr.length;qp++){
							extra_price=Double.parseDouble(priceArr[qp]);
							extra_qtv=Double.parseDouble(qtvArr[qp]);
							total+=extra_price*extra_qtv;
						}
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
				total=0;
			}
		}
		return AndroidUtils.priceFormat(total);
	}

	/**
	 * The extra sums are parsed back from priceFormat's strings; e.g. extras 5.0, options 1.0 and
	 * quantity 2 at 3.5 give 13.0.
	 */
	public String getItemTotalPrice(){
		return AndroidUtils.priceFormat(
				Double.parseDouble(getExtraTotalPrice("extra"))+
						Double.parseDouble(getExtraTotalPrice("option"))+
						(Integer.parseInt(pQtv)*Double.parseDouble(pPrice))
		);
	}
}
