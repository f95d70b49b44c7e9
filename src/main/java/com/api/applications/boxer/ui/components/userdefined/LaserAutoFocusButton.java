/*
 * Runs a laser autofocus when the button is clicked, and carries a drop-down menu holding a
 * LaserAutoFocusPowerSetupPanel that is given this button when it is built. A click first checks
 * that the camera is in the scannable area. It then shows a wait cursor and a status message and
 * hands the autofocus to a SwingWorker background thread. The worker's done() runs back on the
 * event thread, restores the cursor, and either clears the status or reports the failure.
 * itemStateChanged swaps the main icon and tooltip between the plain and with-offset forms.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.LaserAutoFocusPowerSetupPanel;
import com.api.applications.boxer.utils.LaserAutoFocusSetupUtil;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.data.result.ActionResult;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.SwingWorker;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

@SuppressWarnings("serial")
public class LaserAutoFocusButton extends SplitToolbarButton implements ItemListener
{
	private LaserAutoFocusPowerSetupPanel m_LaserAutoFocusSetupPanel;
	
	/**
	 * Both icons are loaded once and shared by every instance; itemStateChanged switches the main
	 * button between them.
	 */
	private static final ImageIcon icon = SimpleImageIcon.loadImageIcon("/images/r_laser_autofocus.gif");
	private static final ImageIcon withOffsetIcon = SimpleImageIcon.loadImageIcon("/images/r_laser_autofocus_w_offset.gif");

	public LaserAutoFocusButton()
	{
		super(icon);

		setToolTipText("Perform a Laser Autofocus using current settings");
				
		// Minimum, preferred and maximum sizes are all set to this one dimension, so layouts keep
		// the button at 50 wide by the default button height.
		Dimension dim = new Dimension(50, UIUtility.getDefaultButtonHeight());
		
		setDropDownSize(5);
		setPreferredSize(dim);
		setMaximumSize(dim);
		setMinimumSize(dim);
		

		// The drop-down origin sits at y equal to the button height, so the menu opens directly
		// under the button's bottom-left corner.
		setDropDownLocation(new Point(0, java.lang.Double.valueOf(dim.getHeight()).intValue()));

		m_LaserAutoFocusSetupPanel = new LaserAutoFocusPowerSetupPanel(this);
		
		m_LaserAutoFocusSetupPanel.setToolTipText("Laser autofocus configuration options.");
		
		getMenu().add(m_LaserAutoFocusSetupPanel);

		getMenu().addPopupMenuListener(new PopupMenuListener()
		{
			@Override
			public void popupMenuCanceled(PopupMenuEvent event)
			{
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
			{
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent event)
			{
				// The panel is refreshed every time the menu is about to open, so it shows the
				// current settings rather than those from when it was built.
				m_LaserAutoFocusSetupPanel.updateInfo();
			}
		});
		
		addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				final BoxerAppWindow mainFrame = BoxerAppWindow.getSharedInstance();

				// This check runs on the event thread before any work starts, so a rejected click
				// leaves the cursor and status untouched.
				if(!ICScanner.getSharedInstance().isCameraInScannableArea())
				{
					mainFrame.displayErrorMessage("Cannot run laser autofocus", "The plate is not within the scannable area");
					
					return;
				}				
				
				mainFrame.displayStatus("Performing laser autofocus...");
				mainFrame.setCurrentCursor(Cursors.WAIT_CURSOR);

				new SwingWorker<Void, Void> ()
				{
					// Set in the background only when the scan manager returns an unsuccessful
					// result; done() reads it so the failure status shown there is not cleared.
					boolean failed = false;
					
					@Override
					protected Void doInBackground() throws Exception
					{
						// meaningful name
						Thread.currentThread().setName("LAFThread"); 
						
						ScanManager scanManager = ScanManager.getSharedInstance();
						
						AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
						
						LaserAutoFocusSetupUtil autoFocusUtil = LaserAutoFocusSetupUtil.getSharedInstance();
						ArrayList<Double> istCorrection = null;

						// A one-element list holding the current wavelength's focus offset is
						// passed only when the panel's offset option is on and a current
						// wavelength exists; otherwise null is passed.
						if(m_LaserAutoFocusSetupPanel.isUseOffsets() && (NonProtocolModel.getInstance().getCurrentWavelength() != null) )
						{
							istCorrection= new ArrayList<> ();
							istCorrection.add(java.lang.Double.valueOf(NonProtocolModel.getInstance().getCurrentWavelength().getFocusOffset_um())); 
						}
						autoFocusUtil.setChannelOffsets(istCorrection);

						try {
							ActionResult result = scanManager.performLaserAutoFocus(currentProtocol, true);

							if(!result.isSuccessful())
							{
								failed = true;

								String title = "Laser Autofocus Problem";
								String failedReason = result.getFailedReason();

								Debug.warn(this, title + ": " + result.getFailedReason());
								mainFrame.displayStatus(title + ": " + failedReason);
								
								// Put this message in the "error" report panel to make sure it's not missed
								//
								mainFrame.displayErrorMessage(title, failedReason);
							}
						} finally {
							// Clearing the offsets in finally keeps them from staying on the
							// shared util after this run, even if performLaserAutoFocus throws.
							autoFocusUtil.setChannelOffsets(null);
						}

						// This refresh runs after both successful and reported-failed autofocus,
						// but is skipped if the autofocus call throws.
						BoxerAppWindow.getProtocolEditorWizardUI().getAutofocusCardPanel().refreshFirstChannelZPositionInfo();			
						
						return null;
					}
					
					@Override
					protected void done() 
					{
						// The cursor is reset first, so it is restored on every outcome, including
						// an exception.
						mainFrame.resetCurrentCursor();
						try
						{
							// get() rethrows any exception from doInBackground.
							get();
							// After a reported failure the status keeps the failure text set in
							// the background; only a success clears it.
							if(!failed) {
								mainFrame.displayStatus(null);
							}
						}
						catch (Exception e)
						{
							Debug.warn(this, "Laser autofocus failed: ", e);
							mainFrame.displayStatus(null);
							// String.valueOf turns a null exception message into text, so the
							// error dialog always receives a string.
							mainFrame.displayErrorMessage("Laser Autofocus Problem", String.valueOf(e.getMessage()));
						}
					}
				}.execute();
			}});		
	}

	@Override
	public void itemStateChanged(ItemEvent event) 
	{
		// SELECTED shows the with-offset icon; any other state change restores the plain icon.
		if(event.getStateChange() == ItemEvent.SELECTED)
		{
			getMainButton().setIcon(withOffsetIcon);
			setToolTipText("Perform a Laser Autofocus using current settings and channel offsets.");
		} else {
			getMainButton().setIcon(icon);
			setToolTipText("Perform a Laser Autofocus using current settings and channel offsets = 0.");
		}
	}
}
