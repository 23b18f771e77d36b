/*
 * Callback that hands back the extras, options and spices chosen for the item at a given position.
 */
package com.teldavio.interface_classes;

import com.teldavio.objects.Extra;
import com.teldavio.objects.OptionInfo;
import com.teldavio.objects.Spice;

import java.util.List;

public interface ExtraDialogCallbackListener 
{
	public void addToCartFromDialog(int position, List<Extra> extras, List<OptionInfo> options, List<Spice> spices); 
			
}
