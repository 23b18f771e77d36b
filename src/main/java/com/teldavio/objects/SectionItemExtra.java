package com.teldavio.objects;

public class SectionItemExtra extends ListData{

	private String id;
	private boolean isSection=false;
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


	public void setSectionItem(boolean item){
		this.isSection=item;
	}

	public boolean getIsSectionItem(){
		return this.isSection;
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
