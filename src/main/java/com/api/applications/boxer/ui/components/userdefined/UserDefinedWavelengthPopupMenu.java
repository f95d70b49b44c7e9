package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.icsconnector.data.UserDefinedWavelength;

import javax.swing.JPopupMenu;

/**
 * Popup menu listing the user-defined wavelengths (defined channels), the popup form of
 * {@link UserDefinedWavelengthMenu}.
 */
@SuppressWarnings("serial")
public class UserDefinedWavelengthPopupMenu extends JPopupMenu
{
	private final IUserDefinedWavelengthMenuActionProvider m_ActionProvider;

	/**
	 * Captured when the items are built. Call setWavelength before updateDefinedChannels.
	 */
	private Wavelength m_Wavelength = null;

	/**
	 * @param actionProvider gives the action of each wavelength; null inserts a channel
	 */
	public UserDefinedWavelengthPopupMenu(IUserDefinedWavelengthMenuActionProvider actionProvider)
	{
		super();
		m_ActionProvider = actionProvider;
	}

	/**
	 * Sets the channel before which channels are inserted; null inserts at the end.
	 */
	public void setWavelength(Wavelength wavelength)
	{
		m_Wavelength = wavelength;
	}

	/**
	 * Fills the menu with the currently defined wavelengths.
	 */
	public void updateDefinedChannels()
	{
		// Cleared first, so a refill replaces the items instead of adding to them.
		removeAll();
		for (UserDefinedWavelength udw : BoxerConfigEngine.getSharedInstance().getUserDefinedWavelengthConfigInfo().getUserDefinedWavelengthList())
		{
			// Uses the item builder of UserDefinedWavelengthMenu, so the menu and popup forms act
			// alike.
			add(UserDefinedWavelengthMenu.createItem(udw, m_ActionProvider, m_Wavelength));
		}
	}
}
