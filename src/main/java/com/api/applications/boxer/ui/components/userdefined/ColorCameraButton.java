/*
 * A fixed 50x28 split toolbar button that starts a color mini-scan, with a drop-down menu panel
 * for save options. A click runs MiniScanAction when the save box is unchecked, or
 * MiniScanWithSaveAction with that panel as its scan source when it is checked. m_Ready blocks
 * repeat clicks: a click clears it, and only setEnabled(true) sets it again. The button must
 * therefore be re-enabled before another click starts a scan.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.ui.actions.MiniScanAction;
import com.api.applications.boxer.ui.actions.MiniScanWithSaveAction;
import com.api.applications.boxer.ui.panels.DataNamingFolderPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ColorCameraButton extends SplitToolbarButton {

	/**
	 * Cleared by each accepted click and set only by setEnabled(true).
	 */
	private boolean m_Ready = true;

	private ColorCameraSetupPanel m_Panel;

	public ColorCameraButton(ImageIcon icon) {
		super(icon);
		Dimension dim = new Dimension(50, 28);
		setPreferredSize(dim);
		setMinimumSize(dim);
		setMaximumSize(dim);
		setToolTipText("Acquire a color image using all channels.");

		// Runs before the listener is added, so m_Panel already exists when a click reads it.
		InitMenuButton();
		addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				if (!m_Ready)
					return;
				m_Ready = false;

				if (!m_Panel.isSaving())
					MiniScanAction.exec();
				else
					MiniScanWithSaveAction.exec(m_Panel);

			}
		});
	}

	@Override
	public void setEnabled(boolean e) {
		// Passing false leaves m_Ready as it is; only true re-arms the button.
		if (e)
			m_Ready = e;
		super.setEnabled(e);
	}

	private void InitMenuButton() {

		m_Panel = new ColorCameraSetupPanel();	
		this.getMenu().add(m_Panel);

	}

	/**
	 * Holds the save check box and naming controls, and answers the IRunScanSource queries that
	 * the save action makes.
	 */
	private class ColorCameraSetupPanel extends JPanel implements IRunScanSource {

		private DataNamingFolderPanel m_DataNamingFolderPanel;

		private JCheckBox m_SaveCheckBox;

		public ColorCameraSetupPanel() {
			super();

			setLayout(new BorderLayout());
			setBorder(new TitledBorder("Save Options"));

			m_SaveCheckBox = new JCheckBox("Save the single point color image scan");
			m_SaveCheckBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					// The naming panel is usable only while saving is selected; it starts disabled
					// to match the unchecked box.
					m_DataNamingFolderPanel.setEnabled(m_SaveCheckBox.isSelected());
				}
			});
			add(m_SaveCheckBox, BorderLayout.NORTH);

			m_DataNamingFolderPanel = new DataNamingFolderPanel(false);
			m_DataNamingFolderPanel.setAnnotation("MiniScan");
			m_DataNamingFolderPanel.setEnabled(false);
			add(m_DataNamingFolderPanel, BorderLayout.CENTER);
		}

		public boolean isSaving() {
			return m_SaveCheckBox.isSelected();
		}

		/**
		 * getOrigination - gets a string with origination used in naming the stack for the miniscan run.
		 * 
		 * @return a string with the origination
		 */
		@Override
		public String getOrigination() {
			return ProtocolConfigConstants.ORIGINATED_FROM_MINISCAN;
		}

		@Override
		public ScanSource getScanSource() {
			return ScanSource.MINIWITHSAVE;
		}

		@Override
		public String getAnnotation() {
			return m_DataNamingFolderPanel.getAnnotation();
		}

		@Override
		public String getFolderStyle() {
			return m_DataNamingFolderPanel.getFolderStyle();
		}

		@Override
		public String getDataFolder() {
			// The target folder comes from the user's preferences, not from the naming panel.
			return BoxerConfigEngine.getSharedInstance().getPreferenceConfigInfo().getUserImageStackDestinationDir();
		}

		/**
		 * No base folder is given; the review folder is an empty string and the fixed-up review
		 * folder is null.
		 */
		@Override
		public String getBaseFolder() {
			return null;
		}

		@Override
		public String getReviewScanFolder() {
			return "";
		}

		@Override
		public String getFixedUpReviewScanFolder() {
			return null;
		}

		@Override
		public boolean isPrependAnnotation() {
			// Whether the annotation is prepended follows the naming panel's plate-ID prepend
			// setting.
			return m_DataNamingFolderPanel.isPrependPlateID();
		}

	}

}
