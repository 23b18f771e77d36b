/*
 * Callback reporting a chosen option by its name and price, both as strings.
 */
package com.teldavio.interface_classes;

public interface OptionSelect 
{
	public void optionSelected(String optionName, String optionPrice);
}
