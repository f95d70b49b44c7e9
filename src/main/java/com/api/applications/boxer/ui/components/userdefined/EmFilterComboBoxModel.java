/*
 * Fills the combo box model with one ComboBoxItem per name from the shared scanner's
 * getEmFilterNameList(), in list order, each built with the flag true.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.icsconnector.hardware.ICScanner;
import com.api.ui.components.ComboBoxItem;
import com.api.ui.components.ComboBoxItemModel;

public class EmFilterComboBoxModel extends ComboBoxItemModel
{
	public EmFilterComboBoxModel()
	{
		super();
		ICScanner scanner = ICScanner.getSharedInstance();
		for (String emName : scanner.getEmFilterNameList())
		{
			addElement(new ComboBoxItem(emName, true));
		}
	}

}
