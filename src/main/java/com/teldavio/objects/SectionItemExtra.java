/*
 * Holds the state of one selectable extra or option row in a list, extending ListData: its id,
 * section type, title and price string, whether it is selected, its quantity and the chosen
 * option's name. Fields are only set and read through plain accessors.
 */
package com.teldavio.objects;

public class SectionItemExtra extends ListData{

	private String id;
	/**
	 * A row starts unselected, and qtv starts at 0 until set.
	 */
	private boolean isSelected=false;
	private String sectionType,sectionTitle,sectionPrice,selectedOptionName;
	private int qtv;

	public SectionItemExtra(){

	}

	public void setSelectedOptionName(String name){
		selectedOptionName=name;
	}

	public String getSelectedOptionName(){
		return selectedOptionName;
	}

	public void setExtraQuantity(int qtv){
		this.qtv=qtv;
	}

	public int getExtraQuantity(){
		return qtv;
	}

	public void setId(String id){
		this.id=id;
	}
	public String getId(){
		return id;
	}


	public void setSelected(boolean selected){
		this.isSelected=selected;
	}

	public boolean getIsSelected(){
		return this.isSelected;
	}

	public void setSectionType(String type){
		this.sectionType=type;
	}

	public String getSectionType(){
		return this.sectionType;
	}

	public void setSectionTitle(String title){
		this.sectionTitle=title;
	}

	public String getSectionTitle(){
		return this.sectionTitle;
	}

	public void setSectionPrice(String price){
		this.sectionPrice=price;
	}

	public String getSectionPrice(){
		return this.sectionPrice;
	}
}
