/*
 * Builds a small fixed-size settings dialog whose buttons each run one named shell script on the
 * scanner host over SSH. The constructor always lays out an access-door row, then adds
 * filter-configuration and Z-motion rows only when the BaseApplication instrument checks match,
 * placing each on the next grid row. Option listeners pass a script name to
 * sendCommandToInstrument and mark m_SettingsChanged (Fast Z only after the user confirms). The
 * Done button reads that flag to show a restart notice before disposing the dialog. The dialog
 * never asks the instrument for its current mode, so the buttons set a mode without showing which
 * one is active.
 */
package com.api.applications.boxer.ui.dialogs.service;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.util.GuiUtil;
import com.jscape.inet.ssh.Ssh;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class InstrumentSettingsDialog extends JDialog {
	private JButton m_EnableAccessDoorButton;
	private JButton m_DisableAccessDoorButton;
	private JButton m_StdZMotionButton;
	private JButton m_FastZMotionButton;
	private JButton m_StdFilterCfgButton;
	private JButton m_QuadFilterCfgButton;
	private JButton m_CFP_YFP_FilterCfgButton;
	private static ICScanner m_ICScanner = null;
	/**
	 * Outer size handed to GuiUtil.centerWindow; because the dialog is also made non-resizable,
	 * every row added for the instrument type has to fit inside 360 by 200 pixels.
	 */
	private final int m_DialogWidth = 360;
	private final int m_DialogHeight = 200;

	private static JButton m_CloseButton = null;
	
	/**
	 * Set true by the option listeners and never reset; only the Done listener reads it, to decide
	 * whether to show the restart notice.
	 */
	private boolean m_SettingsChanged = false;

	public InstrumentSettingsDialog() {
		// Called with no owner, so the dialog is not tied to a parent frame and is placed by
		// GuiUtil.centerWindow instead.
		super();

		m_ICScanner = ICScanner.getSharedInstance();

		this.setTitle("Instrument Settings");

		Image icon = SimpleImageIcon.loadImage("/images/app_fallback_icon.gif");
		// The null check keeps the window's default icon when no image is loaded.
		if (icon != null) {
			this.setIconImage(icon);
		}

		GuiUtil.centerWindow(this, m_DialogWidth, m_DialogHeight);
		this.setResizable(false);

		Container contentPane = this.getContentPane();

		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(GuiUtil.etchedBorder);
		mainPanel.setLayout(new BorderLayout());

		contentPane.add(mainPanel, BorderLayout.CENTER);

		// ////////////////////////////////////////
		// Panel for operational parameters.
		// ////////////////////////////////////////
		JPanel mainParams = new JPanel();
		mainParams.setLayout(new GridBagLayout());
		// The 20-pixel top inset moves the grid away from the etched border. Because every weight
		// is 0.0, GridBagLayout keeps the grid at its preferred size and centers it in the panel.
		mainParams.setBorder(new EmptyBorder(20, 0, 0, 0));
		mainPanel.add(mainParams, BorderLayout.CENTER);

		// Grid row index. The access door takes row 0, and each optional section pre-increments
		// it, so the sections that are present stack without gaps. For example, on Mark2 the
		// filter row is 1 and Z motion is 2, while on Blink only filter row 1 is added.
		int row = 0;

		JLabel accessDoorLabel = new JLabel("Access Door");
		accessDoorLabel.setToolTipText("<HTML>" + "Enable or disable the motor that opens/closes the access door.<BR>" + "Manual mode is useful in cases where the automatic door is broken.");
		// Each row uses fixed columns: label at x 0, first choice at x 1 and second choice at x 2.
		mainParams.add(accessDoorLabel, new GridBagConstraints(0, row/* y */, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0/* padx */, 0/* pady */));

		m_EnableAccessDoorButton = new JButton("Auto");
		m_EnableAccessDoorButton.setToolTipText("<HTML>" + "Enable the motor that opens/closes the access door.<BR>" + "Switch to automatic operation.");
		mainParams.add(m_EnableAccessDoorButton, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0/* padx */, 0/* pady */));
		m_EnableAccessDoorButton.addActionListener(new ActionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * java.awt.event.ActionListener#actionPerformed(java.awt.event.
			 * ActionEvent )
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// Connection failures are shown by sendCommandToInstrument's own error dialog and
				// do not stop the next line, so the flag is set even when nothing reached the
				// instrument.
				sendCommandToInstrument("enable_door.sh");
				
				m_SettingsChanged = true;
			}
		});

		m_DisableAccessDoorButton = new JButton("Manual");
		m_DisableAccessDoorButton.setToolTipText("<HTML>" + "Disable the motor that opens/closes the access door.<BR>" + "Switch to manual operation.");
		mainParams.add(m_DisableAccessDoorButton, new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0/* padx */, 0/* pady */));
		m_DisableAccessDoorButton.addActionListener(new ActionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * java.awt.event.ActionListener#actionPerformed(java.awt.event.
			 * ActionEvent )
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				sendCommandToInstrument("disable_door.sh");
				
				m_SettingsChanged = true;
			}
		});

		// Mahi gets an EM filter row offering the CFP/YFP choice, with script names different from
		// the Blink/Mark2 row below.
		if (BaseApplication.isMahi()) {
			JLabel filterConfigLabel = new JLabel("Filter Configuration");
			filterConfigLabel.setToolTipText("<HTML>" + "Switch between the standard EM filter configuration and the optional CFP/YFP configuration.");
			// ++row puts this section on the row after the access door.
			mainParams.add(filterConfigLabel, new GridBagConstraints(0, ++row/* y */, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0/* padx */, 0/* pady */));

			m_StdFilterCfgButton = new JButton("Standard");
			m_StdFilterCfgButton.setToolTipText("<HTML>" + "Select the standard filter configuration.");
			mainParams.add(m_StdFilterCfgButton, new GridBagConstraints(1, row /* y */, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0/* padx */, 0/* pady */));
			m_StdFilterCfgButton.addActionListener(new ActionListener() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * java.awt.event.ActionListener#actionPerformed(java.awt.event
				 * .ActionEvent)
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					sendCommandToInstrument("use_em_std_2500.sh");
					
					m_SettingsChanged = true;
				}
			});

			m_CFP_YFP_FilterCfgButton = new JButton("CFP/YFP Option");
			m_CFP_YFP_FilterCfgButton.setToolTipText("<HTML>" + "Select the CFP/YFP EM filter configuration (an option).");
			mainParams.add(m_CFP_YFP_FilterCfgButton, new GridBagConstraints(2, row /* y */, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0/* padx */, 0/* pady */));
			m_CFP_YFP_FilterCfgButton.addActionListener(new ActionListener() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * java.awt.event.ActionListener#actionPerformed(java.awt.event
				 * .ActionEvent)
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					sendCommandToInstrument("use_em_cfp_yfp_2500.sh");
					
					m_SettingsChanged = true;
				}
			});
		}

		// Blink and Mark2 share one row layout, but each listener checks the instrument type again
		// at click time because each type has its own script.
		if (BaseApplication.isBlink() || BaseApplication.isMark2()) {
			JLabel filterConfigLabel = new JLabel("Filter Configuration");
			filterConfigLabel.setToolTipText("<HTML>" + "Switch between the standard and the quad band filter configuration.");
			mainParams.add(filterConfigLabel, new GridBagConstraints(0, ++row/* y */, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0/* padx */, 0/* pady */));

			m_StdFilterCfgButton = new JButton("Standard");
			m_StdFilterCfgButton.setToolTipText("<HTML>" + "Select the standard filter configuration (no quad band em filter).");
			mainParams.add(m_StdFilterCfgButton, new GridBagConstraints(1, row /* y */, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0/* padx */, 0/* pady */));
			m_StdFilterCfgButton.addActionListener(new ActionListener() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * java.awt.event.ActionListener#actionPerformed(java.awt.event
				 * .ActionEvent)
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					if (BaseApplication.isBlink()) {
						sendCommandToInstrument("use_em_std_6000.sh");
					} else if (BaseApplication.isMark2()) {
						sendCommandToInstrument("use_em_std_2200.sh");
					} else {
						// The row only exists for Blink or Mark2, so this branch needs both checks
						// to be false at click time; it logs a warning and sends nothing.
						Debug.warn(this, "Unable to set the std EM configuration. Unsupported instrument type.");
					}
					
					m_SettingsChanged = true;
				}
			});

			m_QuadFilterCfgButton = new JButton("Quad Band");
			m_QuadFilterCfgButton.setToolTipText("<HTML>" + "Select the quad band EM filter configuration (an optional EM filter).");
			mainParams.add(m_QuadFilterCfgButton, new GridBagConstraints(2, row /* y */, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0/* padx */, 0/* pady */));
			m_QuadFilterCfgButton.addActionListener(new ActionListener() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * java.awt.event.ActionListener#actionPerformed(java.awt.event
				 * .ActionEvent)
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					if (BaseApplication.isBlink()) {
						sendCommandToInstrument("use_em_quad_6000.sh");
					} else if (BaseApplication.isMark2()) {
						sendCommandToInstrument("use_em_quad_2200.sh");
					} else {
						Debug.warn(this, "Unable to set the quad band EM configuration. Unsupported instrument type.");
					}
					
					m_SettingsChanged = true;
				}
			});
		}

		// The Z motion row appears for Mark2 and Mahi and lands on row 2 for both, since each has
		// already added a filter row at row 1.
		if (BaseApplication.isMark2() || BaseApplication.isMahi()) {
			JLabel zMotionLabel = new JLabel("Z Motion");
			zMotionLabel.setToolTipText("<HTML>" + "Switch between standard and fast Z motion.");
			mainParams.add(zMotionLabel, new GridBagConstraints(0, ++row/* y */, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0/* padx */, 0/* pady */));

			m_StdZMotionButton = new JButton("Standard");
			m_StdZMotionButton.setToolTipText("<HTML>" + "Select the standard Z motion speed.<BR>" + "<B>Recommended.");
			mainParams.add(m_StdZMotionButton, new GridBagConstraints(1, row /* y */, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0/* padx */, 0/* pady */));
			m_StdZMotionButton.addActionListener(new ActionListener() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * java.awt.event.ActionListener#actionPerformed(java.awt.event
				 * .ActionEvent)
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					sendCommandToInstrument("std_z_motion.sh");
					
					m_SettingsChanged = true;
				}
			});

			m_FastZMotionButton = new JButton("Fast");
			m_FastZMotionButton.setToolTipText("<HTML>" + "Select the fast Z motion speed. May cause encoder errors.<BR>" + "<B>Not necessarily possible with all instruments.");
			mainParams.add(m_FastZMotionButton, new GridBagConstraints(2, row /* y */, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0/* padx */, 0/* pady */));
			m_FastZMotionButton.addActionListener(new ActionListener() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * java.awt.event.ActionListener#actionPerformed(java.awt.event
				 * .ActionEvent)
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					// A null parent means the prompt is not placed over this dialog but is
					// centered on the screen.
					int result = JOptionPane.showConfirmDialog(null,
							"<HTML>Fast Z motion is not necessarily possible with all instruments.<BR>" + "Encoder errors may result.<BR><BR>" + "Are you sure?", "Confirm Fast Z", JOptionPane.YES_NO_OPTION);

					// Any answer other than Yes, including closing the prompt, sends nothing and
					// leaves m_SettingsChanged as it was.
					if (result == JOptionPane.YES_OPTION) {
						sendCommandToInstrument("fast_z_motion.sh");
						
						m_SettingsChanged = true;
					}
				}
			});
		}

		// ////////////////////////////////////////
		// Close button
		// ////////////////////////////////////////
		JPanel mainButtonPanel = new JPanel();
		mainButtonPanel.setLayout(new BorderLayout());
		mainButtonPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);

		mainPanel.add(mainButtonPanel, BorderLayout.SOUTH);

		// The restart notice is only shown from here; closing the dialog with the window's close
		// control hides it without the notice.
		m_CloseButton = new JButton("Done");
		m_CloseButton.addActionListener(new ActionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * java.awt.event.ActionListener#actionPerformed(java.awt.event.
			 * ActionEvent )
			 */
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (m_SettingsChanged) {
					// Changed settings only take effect after the instrument
					// control software is restarted.
					JOptionPane.showMessageDialog(null, "The instrument control software must be restarted before changes will take effect.");
				}
				
				// Runs only after the message dialog returns, because showMessageDialog blocks
				// until the user dismisses it.
				InstrumentSettingsDialog.this.dispose();
			}
		});

		JPanel closeButtonPanel = new JPanel();
		closeButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		closeButtonPanel.add(m_CloseButton);
		mainButtonPanel.add(closeButtonPanel, BorderLayout.CENTER);
	}

	/**
	 * Send the given command to the instrument computer's control program.
	 * 
	 * @param argCmd name of the script to run on the instrument computer
	 * @return always false
	 */
	private boolean sendCommandToInstrument(String argCmd) {
		boolean status = false;

		// Connect to the instrument computer over SSH.
		Ssh sshSession = new Ssh(BoxerAppWindow.getSharedInstance().getScanManager().getScannerHostname(), "root", "PASSWORD_PLACEHOLDER");
		// A new SSH session is opened for every click, to the host name reported by the shared
		// BoxerAppWindow's scan manager; no connection is kept between commands.
		try {
			sshSession.connect();

			String cmdFilename = argCmd;
			// nohup keeps the script running after the session disconnects, and CR LF ends the
			// line so the remote shell executes it. For example, "fast_z_motion.sh" is sent as
			// "nohup fast_z_motion.sh\r\n".
			String command = "nohup " + cmdFilename + "\r\n";

			OutputStream ostream = sshSession.getOutputStream();
			// getBytes uses the platform default charset; the script names passed in are plain
			// ASCII, so the bytes match the characters.
			ostream.write(command.getBytes());
			ostream.flush();
			// Gives the flushed command 100 ms to reach the remote side before disconnect closes
			// the session.
			Thread.sleep(100);
			sshSession.disconnect();

		} catch (Exception e) {
			// Any exception lands here, whether from connecting, writing or the sleep. The user
			// sees one generic message, and the method returns normally.
			JOptionPane.showMessageDialog(null, "Unable to connect with the instrument control computer.", "Communication Error", JOptionPane.ERROR_MESSAGE);
		}

		return status;
	}
}
