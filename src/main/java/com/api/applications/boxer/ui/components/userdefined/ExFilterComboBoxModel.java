/*
 * Fills an excitation filter combo box model with the scanner's configured filter names in list
 * order, each as a ComboBoxItem carrying an enabled flag. When QPI is licensed every item is
 * enabled; otherwise only the entry named exactly "Brightfield" (case-sensitive compareTo) is
 * disabled.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.ui.components.ComboBoxItem;
import com.api.ui.components.ComboBoxItemModel;

import java.util.ArrayList;

/**
 *	Specialization of ComboBoxItemModel that implements the Excitation filter list
 */

@SuppressWarnings("serial")
public class ExFilterComboBoxModel extends ComboBoxItemModel
{
	public ExFilterComboBoxModel()
	{
		super();
		ArrayList<String> configFilterList = ICScanner.getSharedInstance().getExFilterNameList();
		
		// Brightfield is only enabled when QPI is licensed
		if(ScanManager.getSharedInstance().isIatia_QPI_Licensed()){
			for( String filter : configFilterList){
				addElement(new ComboBoxItem( filter, true ));
			}
		}
		else{
			for( String filter : configFilterList){
				if(filter.compareTo("Brightfield") == 0)
					addElement(new ComboBoxItem( filter, false ));
				else
					addElement(new ComboBoxItem( filter, true ));
			}
		}
		return;
	}

	
}
