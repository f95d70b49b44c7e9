/*
 * Lists every configured image type name, in ImageModeConfig order, as an enabled item, and gives
 * a tooltip for the selected mode. The tooltip is found by looking up the selected item's text as
 * an image type index; with nothing selected it is "Imaging Mode".
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.ui.components.ComboBoxItem;
import com.api.ui.components.ComboBoxItemModel;

import java.util.List;

/**
 *	Model for the Selection of the image mode. 
 */

@SuppressWarnings("serial")
public class ImageTypeComboBoxModel extends ComboBoxItemModel
{

	public ImageTypeComboBoxModel() {
		super();
		List<String> names = ImageModeConfig.getImageTypeNames();
		ComboBoxItem items[] = new ComboBoxItem[names.size()];
		for( int i=0; i<items.length; i++ ){
			items[i] = new ComboBoxItem(names.get(i), true);
			addElement(items[i]);
		}
		return;
	}

	
	public String getToolTipText()
	{
		String result = "Imaging Mode";
		if (getSelectedItem() != null) {
			result = ImageModeConfig.getImagingModeToolTip(ImageModeConfig.getImageTypeIndexByName(getSelectedItem().toString()));			
		}
		return result;
	}




}
