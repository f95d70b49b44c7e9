/*
 * Modal dialog that edits an existing channel or adds a new one to the current protocol's
 * wavelength list. The OK button and the panel's EDITZSTACK property change both call _update. It
 * reads the panel into a wavelength, validates its exposure, inserts it when new, renumbers every
 * channel, notifies listeners and hides the dialog. The property-change path also makes the result
 * NonProtocolModel's current wavelength.
 */
package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.ui.panels.ChannelEditPanel;
import com.api.framework.applications.BaseApplication;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Channel Edit Dialog
 * 
 * 
 */
public class ChannelEditDialog extends JDialog implements ActionListener, PropertyChangeListener {

	ChannelEditPanel m_Panel = null;

	private JButton m_UpdateButton;
	private JButton m_CancelButton;

	/**
	 * A new channel is inserted before this one; null appends it to the end.
	 */
	private Wavelength m_InsertPoint;

	/**
	 * Null puts the dialog in add mode; otherwise this channel is the one being edited.
	 */
	private Wavelength m_EditWavelength;

	public ChannelEditDialog(Wavelength insertPointChannel, Wavelength editChannel) {

		m_InsertPoint = insertPointChannel;
		m_EditWavelength = editChannel;

		setIconImage(BaseApplication.getInstance().getApplicationIcon().getImage());
		setModal(true);
		getContentPane().setLayout(new BorderLayout());

		m_Panel = new ChannelEditPanel();
		m_Panel.setBorder(new TitledBorder(""));
		m_Panel.addPropertyChangeListener("EDITZSTACK", this);
		getContentPane().add(m_Panel, BorderLayout.CENTER);

		// Create OK/Cancel Button Panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 0));

		buttonPanel.add(Box.createGlue());

		m_UpdateButton = new JButton("OK");
		m_UpdateButton.addActionListener(this);
		buttonPanel.add(m_UpdateButton);

		m_CancelButton = new JButton("Cancel");
		m_CancelButton.addActionListener(this);
		buttonPanel.add(m_CancelButton);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		pack();

	}

	/**
	 * Loads the given channel's values into the panel.
	 */
	public void refresh(Wavelength channel) {
		m_Panel.updateGuiInfoFromChannel(channel);
	}

	public void propertyChange(PropertyChangeEvent ev) {
		Wavelength saveChannel = _update();
		if (null != saveChannel)
			NonProtocolModel.getInstance().setCurrentWavelength(saveChannel);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_UpdateButton) {
			_update();
		} else if (e.getSource() == m_CancelButton) {
			setVisible(false);
		}
	}

	protected Wavelength _update() {
		Wavelength wavelength = m_Panel.retrieveChannelInfoFromGui(m_EditWavelength);

		// validate the exposure value of the channel
		wavelength.validateExposure();

		ArrayList<Wavelength> currentWavelengths = ProtocolConfig.getCurrentProtocol().getWavelengths();

		if (m_EditWavelength == null) {

			// This is a "new Wavelength" being created aka "Add Channel".
			if (null != m_InsertPoint) {
				// indexOf places the new channel just before the insert point. If the insert point
				// is not in the list, indexOf gives -1 and add throws IndexOutOfBoundsException.
				currentWavelengths.add(currentWavelengths.indexOf(m_InsertPoint), wavelength);
			} else {
				currentWavelengths.add(wavelength);
			}
		}

		// Indices follow list order. For example, adding X before B in A, B, C gives A=0, X=1,
		// B=2, C=3.
		int posCount = 0;
		for (Wavelength tmpWavelength : currentWavelengths) {
			tmpWavelength.setIndex(posCount++);
		}

		EventNotifier.getInstance().notifyChannelsChanged();

		// The dialog hides on both paths, so an EDITZSTACK change from the panel also closes it.
		setVisible(false);
		return wavelength;
	}
}
