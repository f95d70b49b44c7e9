package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Polychroic;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.framework.applications.BaseApplication;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.hardware.ICFilterWheel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 *
 * This is a very simple "business" port to allow the UserDefinedWavelength, which is
 * basically devoid of any business logic, other than validating the user's input, to be
 * a purer data object to hold the user's intent for the data.  Its only responsibility
 * is to move the user's settings into the wavelength of the current protocol.
 *
 */
public class ConfigureChannelAction extends AbstractAction {
	/**
	 * The wavelength to fill and the user's input are fixed at construction, and actionPerformed
	 * always applies this pair.
	 */
	private Wavelength m_Wavelength = null;
	private UserDefinedWavelength m_UserWavelength = null;

	public ConfigureChannelAction(Wavelength wavelength, UserDefinedWavelength uWavelength) {
		super();
		m_Wavelength = wavelength;
		m_UserWavelength = uWavelength;
	}

	/**
	 * Execute the port operation.  Only the current protocol is changed if a change is made
	 * @param wavelength
	 * @param uw
	 */
	public void execute(Wavelength wavelength, UserDefinedWavelength uw) {
		// The arguments are not used beyond uw; the target written to is always m_Wavelength.
		// Nothing is changed when no protocol is current.
		AcquisitionProtocol currProtocol = ProtocolConfig.getCurrentProtocol();
		if (currProtocol != null) {
			String curFilter = uw.getEmFilterName();
			m_Wavelength.setEmFilterName(curFilter);
			// The second argument selects between the emission filter (false) and the excitation
			// filter (true) in the filter wavelength lookup.
			m_Wavelength.setEmFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(curFilter, false));

			curFilter = uw.getExFilterName();
			m_Wavelength.setExFilterName(curFilter);
			m_Wavelength.setExFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(curFilter, true));

			// The label is cleared and the channel is marked user defined so it carries the user's
			// name instead.
			m_Wavelength.setLabel("");
			m_Wavelength.setUser_defined(true);
			m_Wavelength.setName(uw.getName());

			if (uw != null && uw.getSelectedPolychroic() != null) {
				m_Wavelength.setWave_polychroic(new Polychroic(m_Wavelength.getProtocolMemberOwner(), uw.getSelectedPolychroic(), null));
			} else {
				m_Wavelength.setWave_polychroic(null);
			}

			// Laser power and aperture are set only on confocal systems; slit rows are kept as
			// they were unless the user chose confocal.
			if (BaseApplication.getInstance().isConfocal()) {
				m_Wavelength.setLaser_power_pct(uw.getLaserPower_pct());
				m_Wavelength.setOpenAperture(!uw.isConfocal());
				m_Wavelength.setEdgeConfocalMode(false);
				if (uw.isConfocal()) {
					m_Wavelength.setAperture_rows(uw.getSlitRows());
				}

			}

			// Listeners are notified only after every field is written, so they never see a
			// half-updated channel.
			EventNotifier.getInstance().notifyChannelsChanged();
		}
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		execute(m_Wavelength, m_UserWavelength);
	}
}
