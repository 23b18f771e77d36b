/*
 * Callback through which a caller asks for the drawer toggle to be shown or hidden.
 */
package com.teldavio.interface_classes;

public interface OnFragmentInteractionListener 
{
	public void showDrawerToggle(boolean isToggle);
}
