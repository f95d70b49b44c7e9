package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.ui.actions.AddChannelAction;
import com.api.icsconnector.data.UserDefinedWavelength;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu listing the user-defined wavelengths (defined channels). Choosing one inserts a channel
 * with that wavelength before the menu's channel, or at the end without channel, unless an action
 * provider gives another action.
 */
@SuppressWarnings("serial")
public class UserDefinedWavelengthMenu extends JMenu
{
	/**
	 * Null makes each item insert a channel through AddChannelAction.
	 */
	private final IUserDefinedWavelengthMenuActionProvider m_ActionProvider;

	/**
	 * Read only when the items are built. After setWavelength, call updateDefinedChannels, or the
	 * existing items keep the old insert position.
	 */
	private Wavelength m_Wavelength = null;

	/**
	 * @param title the menu text
	 * @param actionProvider gives the action of each wavelength; null inserts a channel
	 */
	public UserDefinedWavelengthMenu(String title, IUserDefinedWavelengthMenuActionProvider actionProvider)
	{
		super(title);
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
		// Cleared first, so repeated fills replace the items instead of adding duplicates.
		removeAll();
		for (final UserDefinedWavelength udw : BoxerConfigEngine.getSharedInstance().getUserDefinedWavelengthConfigInfo().getUserDefinedWavelengthList())
		{
			add(createItem(udw, m_ActionProvider, m_Wavelength));
		}
	}

	/**
	 * Builds the item of one user-defined wavelength, with its filter colours as icon.
	 */
	static JMenuItem createItem(final UserDefinedWavelength udw, IUserDefinedWavelengthMenuActionProvider actionProvider, final Wavelength insertBefore)
	{
		// Shared with UserDefinedWavelengthPopupMenu, so both menu forms build the same items.
		JMenuItem item = new JMenuItem(udw.getName(), UserDefinedWavelengthMenuItemMgr.getFilterIcon(udw));
		// Wavelengths that need another polychroic mirror are listed but cannot be chosen.
		item.setEnabled(udw.supportsCurrentPolychroic());
		if (actionProvider != null)
		{
			item.addActionListener(actionProvider.getAction(udw));
		}
		else
		{
			item.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// insertBefore was captured when the item was built, not when it is chosen.
					AddChannelAction.exec(insertBefore, udw);
				}
			});
		}
		return item;
	}
}
