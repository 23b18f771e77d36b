/*
 * Callback delivering a selected time as an hour of day and a minute.
 */
package com.teldavio.interface_classes;

public interface getCurrentTime 
{
	public void getSelectedTime(int hourOfDay, int minute);
}
