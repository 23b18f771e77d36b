/*
 * Callback for a click on, or removal of, the extra at a list position.
 */
package com.teldavio.interface_classes;

public interface OnExtraItemClickListener
{
	public void onExtraClick(int position);
	public void onExtraRemove(int position);
}
