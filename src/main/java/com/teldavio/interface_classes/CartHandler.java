/*
 * Contract for cart storage: add an item, read all items, replace the item at a position, and
 * remove an item.
 */
package com.teldavio.interface_classes;

import com.teldavio.objects.CartItem;

import java.util.List;

public interface CartHandler 
{
	public void addToCart(CartItem item);
	public List<CartItem> getAllItem();
	public void updateItemInCart(int position, CartItem item);
	public void removeItemFromCart(CartItem item);
}
