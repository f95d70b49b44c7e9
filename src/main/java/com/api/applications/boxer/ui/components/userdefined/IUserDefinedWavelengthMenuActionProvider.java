/*
 * Supplies the ActionListener to use for a given user-defined wavelength.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.icsconnector.data.UserDefinedWavelength;

import java.awt.event.ActionListener;

public interface IUserDefinedWavelengthMenuActionProvider {

	public ActionListener getAction(UserDefinedWavelength wavelength);
	
	

}
