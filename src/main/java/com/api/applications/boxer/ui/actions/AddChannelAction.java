/*
 * Inserts a new channel (a Wavelength) into the current protocol's channel list. The static exec
 * helpers, the instance execute overloads and actionPerformed all lead into execute(after, wl,
 * addNewChannel). That method copies the protocol's list, inserts the channel, renumbers every
 * entry and hands the new list back to the protocol. _getWavelength builds the channel, either
 * from the first filter on each filter wheel or from a UserDefinedWavelength. If a filter name is
 * not found on the scanner, it shows a status message and returns null, and execute then leaves
 * the protocol unchanged.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Polychroic;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.TargetType;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.applications.BaseApplication;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterSet;
import com.api.icsconnector.hardware.ICScanner;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

public class AddChannelAction extends AbstractAction
{
	private Wavelength m_Wavelength = null;
	
	private Wavelength m_InsertPoint  = null;
	
	private UserDefinedWavelength m_UserWavelength = null;
	
	public static void exec(Wavelength after, UserDefinedWavelength udw)
	{
		// The throwaway instance is built with null fields, since execute works only from its
		// arguments.
		AddChannelAction act = new AddChannelAction(null, null);
		act.execute(after, udw);
	}

	public static void exec(Wavelength after, Wavelength wl)
	{
		AddChannelAction.exec(after, wl, true);
	}
	
	public static void exec(Wavelength after, Wavelength wl, boolean addNewChannel)
	{
		// A null channel is replaced by a default one that uses the first filter on each wheel;
		// this can still be null if that filter lookup fails.
		if (wl == null)
			wl = _getWavelength(null);
		
		AddChannelAction act = new AddChannelAction(null, null);
		act.execute(after, wl, addNewChannel);
	}
	
	//***************************************************************************
	///
	/// Initialization
	///
	//***************************************************************************
	public AddChannelAction(Wavelength insertAfter, UserDefinedWavelength userWavelength) 
	{
		m_UserWavelength = userWavelength;
		m_InsertPoint = insertAfter;//where to insert!!!
	}
	
	public void execute(Wavelength after, Wavelength wl)
	{
		execute(after, wl, true);
	}
	public void execute(Wavelength after, Wavelength wl, boolean addNewChannel)
	{
	
		// Without a current protocol there is no list to insert into, so the call does nothing.
		if (ProtocolConfig.getCurrentProtocol() == null)
			return;

		// A null channel here usually means _getWavelength rejected an unknown filter and has
		// already shown a status message.
		if (wl == null)
			return;

		ArrayList<Wavelength> wavelengths = ProtocolConfig.getCurrentProtocol().getWavelengths();

		// The check runs before inserting, so the list holds at most 15 channels: with 14 present
		// one more is accepted, and with 15 the user gets a status message instead.
		if (wavelengths != null && wavelengths.size() >= 15)
		{
			EventNotifier.getInstance().notifyMainFrameRequest(
					MainFrameEvent.EX_STATUS_MESSAGE_REQUEST,
					"Too Many Channels",
					"The maximum number of channels has been reached.");

			return;
		}

		ArrayList<Wavelength> updatedWavelengths = null;

		// ArrayList.clone is a shallow copy, so the protocol's own list is not changed until
		// setWavelengths. The Wavelength objects are shared, though, so the setIndex calls below
		// change them directly.
		if (wavelengths != null)
			updatedWavelengths = (ArrayList<Wavelength>) wavelengths.clone();
		else
			updatedWavelengths = new ArrayList<Wavelength>(); 
		
		int index = -1;
		
		if(after != null)
			index = updatedWavelengths.indexOf(after);
		
		// add(index, wl) puts the new channel at the position of 'after' and shifts 'after' one
		// place right: with [A, B, C] and after = B, the result is [A, wl, B, C]. A null or
		// missing 'after' appends instead.
		if(index >= 0)
			updatedWavelengths.add(index, wl);
		else
			updatedWavelengths.add(wl);
		
		// Renumber all channels after the insertion
		for(int i=0;i<updatedWavelengths.size();i++)
			updatedWavelengths.get(i).setIndex(i);

		ProtocolConfig.getCurrentProtocol().setWavelengths(updatedWavelengths);
	}
	
	public void execute(Wavelength after, UserDefinedWavelength udw)
	{
		// If _getWavelength returns null, the overload it calls returns early.
		execute(after, _getWavelength(udw));
	}
	
	public void actionPerformed(ActionEvent ae) 
	{
		// Nothing in this code assigns m_Wavelength, so a click uses the user-defined wavelength
		// given to the constructor.
		if (m_Wavelength != null)
			execute(m_InsertPoint, m_Wavelength);
		else if (m_UserWavelength != null)
			execute(m_InsertPoint, m_UserWavelength);
	}

	private static Wavelength _getWavelength(UserDefinedWavelength udw)
	{
		
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		
		Wavelength wl = Wavelength.getDefaultWavelength();

		if(udw != null)
		{
			// For a user-defined channel the label is cleared and the name is copied from it.
			wl.setLabel("");
			wl.setName(udw.getName());
		}

		// Default values for wavelength
		ICFilterSet filterSet = ICScanner.getSharedInstance().getFilterSet();

		// Set excitation filter name:
		String excFilterName;
		if(udw != null)
			excFilterName = udw.getExFilterName();
		else
			excFilterName = filterSet.getExFilterWheel().getFilterAt(0).getFilterName();

		// Looking the name up on the wheel checks that it exists on this scanner and gives the
		// filter's wavelength in nm.
		ICFilter exFilter = filterSet.getExFilterWheel().getFilterByName(excFilterName);
		if (exFilter == null) {
			BoxerAppWindow.getSharedInstance().displayStatus("Unknown Excitation Filter", 
					"The excitation filter " + excFilterName + " does not exist on the system. You cannot add this channel.");
			return null;
		}
		wl.setExFilterName(excFilterName);
		wl.setExFilterWavelength_nm(exFilter.getWaveLength_nm());
		
		// Set emission filter name:
		String emFilterName;
		if(udw != null)
			emFilterName = udw.getEmFilterName();
		else
			emFilterName = filterSet.getEmFilterWheel().getFilterAt(0).getFilterName();

		ICFilter emFilter = filterSet.getEmFilterWheel()
				.getFilterByName(emFilterName);

		if (emFilter == null) {
			BoxerAppWindow
					.getSharedInstance()
					.displayStatus(
							"Unknown Emission Filter",
							"The emission filter "
									+ emFilterName
									+ " does not exist on the system. You cannot add this channel.");
			return null;
		}
		wl.setEmFilterName(emFilterName);
		wl.setEmFilterWavelength_nm(emFilter.getWaveLength_nm());
				
		// A polychroic is attached only when the user definition selects one; otherwise any
		// polychroic is cleared.
		if(udw != null && udw.getSelectedPolychroic() != null){
			Polychroic ptemp = new Polychroic(protocol, udw.getSelectedPolychroic(), null);
			wl.setWave_polychroic(ptemp);
		}
		else
			wl.setWave_polychroic(null);

		
		// These fields are reset to fixed values on every new channel: exposure 0.1 s, offset 0
		// um, hidden, and no visuals.
		wl.setUser_defined(false);
		wl.setTargetType(TargetType.getDefaultTargetType());
		wl.setExposure_sec(0.1);
		wl.setHwafOffset_um(0.0);
		wl.setShow(false);
		wl.setVisuals(null);
		
		// Set default values for laser power when a new channel is added
		if (BaseApplication.getInstance().isConfocal() && udw != null)
		{
			wl.setLaser_power_pct(udw.getLaserPower_pct());
			
			// Open/close aperture based on confocal state
			wl.setOpenAperture(!udw.isConfocal());
			if (udw.isConfocal())
			{
				// set array of rows for the corresponding setting
				wl.setAperture_rows(udw.getSlitRows());
			}
		}

		return wl;
	}
}
