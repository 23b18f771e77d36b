/*
 * Callback an item list uses to report an add or a remove by position.
 */
package com.teldavio.interface_classes;

public interface AddToCartListener 
{
	public void addToCart(int position);
	public void removeFromCart(int position);
}
