package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.SoftwareAutoFocus;
import com.api.applications.boxer.events.EventNotifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * A check box for the software autofocus setting 'refocus at each time point' of the current
 * protocol, shown both in the autofocus and the time series panes of the protocol editor.
 */
@SuppressWarnings("serial")
public class RefocusAtEachTimePointCheckBox extends JCheckBox
{
	public static final String toolTip = "When selected, the focus is searched again at each time point of a time series.";

	public RefocusAtEachTimePointCheckBox()
	{
		super("Refocus At Each Time Point");

		setToolTipText(toolTip);

		// An ActionListener runs only on user clicks, not on setSelected, so
		// updateGuiInfoFromProtocol does not write back to the protocol.
		addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
				// Without a current protocol or software autofocus setting, a click changes only
				// the box and is not stored.
				if ((p != null) && (p.getSoftwareAutofocus() != null))
				{
					SoftwareAutoFocus swaf = p.getSoftwareAutofocus();
					swaf.setRefocusEachTimePoint(isSelected());
					// Lets the other instance of this box show the new setting.
					EventNotifier.getInstance().notifySwafChanged(p, swaf);
				}
			}
		});
	}

	/**
	 * Shows the setting of the current protocol.
	 */
	public void updateGuiInfoFromProtocol()
	{
		AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
		// Without a setting the box keeps whatever state it showed before.
		if ((p != null) && (p.getSoftwareAutofocus() != null))
		{
			setSelected(p.getSoftwareAutofocus().isRefocusEachTimePoint());
		}
	}

	/**
	 * Disables the check box.
	 */
	public void lockUI()
	{
		setEnabled(false);
	}

	/**
	 * Enables the check box again, undoing {@link #lockUI()}.
	 */
	public void unlockUI()
	{
		setEnabled(true);
	}
}
