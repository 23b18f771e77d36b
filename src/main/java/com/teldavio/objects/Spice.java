/*
 * Serializable holder for one spice choice: its name, its price kept as a string, and an integer
 * quantity that starts at 0.
 */
package com.teldavio.objects;

import java.io.Serializable;

public class Spice implements Serializable {

	private String name,price;

	private int qtv;

	public void setSpiceName(String name){
		this.name=name;
	}

	public String getSpiceName(){
		return name;
	}

	public void setSpicePrice(String price){
		this.price=price;
	}

	public String getSpicePrice(){
		return price;
	}

	public void setSpiceQuantity(int qtv){
		this.qtv=qtv;
	}

	public int getSpiceQuantity(){
		return qtv;
	}
}
