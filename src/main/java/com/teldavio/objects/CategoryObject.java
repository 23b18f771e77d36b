/*
 * Holds one category's id, name, description, image and thumbnail strings, plus its subcategories
 * as a JSON array, with a getter and setter for each.
 */
package com.teldavio.objects;

import org.json.JSONArray;

public class CategoryObject 
{
	String cat_id,cat_name,cat_des,cat_img,cat_thumb;
	int size;
	JSONArray sub_cat; 
	
	/**
	 * The subcategory array is stored by reference and may be null here; getArrSize then fails.
	 */
	public CategoryObject(String id, String name, String des, String img, String thumb, JSONArray subCat)
	{
		this.cat_id = id;
		this.cat_name =name;
		this.cat_des =des;
		this.cat_img =img;
		this.cat_thumb = thumb;
		this.sub_cat = subCat;
	}
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public String getCat_des() {
		return cat_des;
	}
	public void setCat_des(String cat_des) {
		this.cat_des = cat_des;
	}
	public String getCat_img() {
		return cat_img;
	}
	public void setCat_img(String cat_img) {
		this.cat_img = cat_img;
	}
	public String getCat_thumb() {
		return cat_thumb;
	}
	public void setCat_thumb(String cat_thumb) {
		this.cat_thumb = cat_thumb;
	}
	public JSONArray getSub_cat() {
		return sub_cat;
	}
	public void setSub_cat(JSONArray sub_cat) {
		this.sub_cat = sub_cat;
	}
	public String getCat_id() {
		return cat_id;
	}
	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}
	
	/**
	 * Counts subcategories from the array itself, so a category with an empty array returns 0, and
	 * one whose sub_cat is null throws a NullPointerException.
	 */
	public int getArrSize()
	{
		return sub_cat.length();
	}
	
}
