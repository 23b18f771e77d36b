/*
 * List entry that holds only a section title, null until setTitle.
 */
package com.teldavio.objects;

public class ListSection extends ListData
{
	String title;
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
}
