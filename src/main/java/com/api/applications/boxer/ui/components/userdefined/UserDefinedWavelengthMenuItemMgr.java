package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.framework.applications.BaseApplication;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.image.FiveDImage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * Builds the menu items that configure one channel: an item per user-defined wavelength, showing
 * its filter colours, that sets the channel to that wavelength (static items), and, on confocal
 * instruments, check box items for the channel's open aperture and edge confocal modes (state
 * based items).
 */
public class UserDefinedWavelengthMenuItemMgr
{
	/**
	 * The items change this channel in place; each change is followed by a channel-modified
	 * notification for the current protocol.
	 */
	private final Wavelength m_Wavelength;

	/**
	 * @param wavelength the channel the items configure
	 */
	public UserDefinedWavelengthMenuItemMgr(Wavelength wavelength)
	{
		m_Wavelength = wavelength;
	}

	/**
	 * Returns new menu items for the channel of the given manager.
	 *
	 * @param mgr the manager holding the channel
	 * @param userDefinedWavelengths true for the user-defined wavelength items (with icons), false
	 *        for the check box items of the channel's modes
	 */
	public static List<JMenuItem> getItems(UserDefinedWavelengthMenuItemMgr mgr, boolean userDefinedWavelengths)
	{
		// mgr must not be null. Each call builds new items.
		return userDefinedWavelengths ? mgr._getWavelengthItems() : mgr._getStateItems();
	}

	/**
	 * Icon showing the excitation and emission colours of the filters of a user-defined wavelength.
	 */
	static Icon getFilterIcon(UserDefinedWavelength udw)
	{
		// The boolean given to getFilterWavelength_nm is true for the excitation filter and false
		// for the emission filter.
		return new ChannelFilterIcon(FiveDImage.wavelength2RGB(ICFilterWheel.getFilterWavelength_nm(udw.getExFilterName(), true)),
				FiveDImage.wavelength2RGB(ICFilterWheel.getFilterWavelength_nm(udw.getEmFilterName(), false)));
	}

	private List<JMenuItem> _getWavelengthItems()
	{
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		// The list is read from the configuration on each call, so the items follow the currently
		// defined wavelengths.
		for (final UserDefinedWavelength udw : BoxerConfigEngine.getSharedInstance().getUserDefinedWavelengthConfigInfo().getUserDefinedWavelengthList())
		{
			JMenuItem item = new JMenuItem(udw.getName(), getFilterIcon(udw));
			// Wavelengths that need another polychroic mirror are listed but cannot be chosen.
			item.setEnabled(udw.supportsCurrentPolychroic());
			item.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Name and both filters are copied before the one notification, so listeners
					// see the channel fully changed.
					m_Wavelength.setName(udw.getName());
					m_Wavelength.setExFilterName(udw.getExFilterName());
					m_Wavelength.setEmFilterName(udw.getEmFilterName());
					EventNotifier.getInstance().notifyChannelModified(ProtocolConfig.getCurrentProtocol(), m_Wavelength);
				}
			});
			items.add(item);
		}
		return items;
	}

	private List<JMenuItem> _getStateItems()
	{
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		if (!BaseApplication.getInstance().isConfocal())
		{
			// Returns an empty list, never null, on instruments that are not confocal.
			return items;
		}

		// The check states are read when the items are built and do not follow later changes made
		// to the channel elsewhere.
		final JCheckBoxMenuItem openAperture = new JCheckBoxMenuItem("Open Aperture", m_Wavelength.getOpenAperture());
		openAperture.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				m_Wavelength.setOpenAperture(openAperture.isSelected(), true);
				EventNotifier.getInstance().notifyChannelModified(ProtocolConfig.getCurrentProtocol(), m_Wavelength);
			}
		});
		items.add(openAperture);

		final JCheckBoxMenuItem edgeConfocal = new JCheckBoxMenuItem("Edge Confocal Mode", m_Wavelength.getEdgeConfocalMode());
		// Whether edge confocal mode is allowed is read when the item is built.
		edgeConfocal.setEnabled(m_Wavelength.allowsEdgeConfocalMode());
		edgeConfocal.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The two modes are exclusive, as on the dashboard.
				m_Wavelength.setEdgeConfocalMode(edgeConfocal.isSelected());
				if (edgeConfocal.isSelected())
				{
					// Turning edge confocal mode off leaves the open aperture setting as it is.
					m_Wavelength.setOpenAperture(false, true);
				}
				EventNotifier.getInstance().notifyChannelModified(ProtocolConfig.getCurrentProtocol(), m_Wavelength);
			}
		});
		items.add(edgeConfocal);

		return items;
	}
}
