package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.SoftwareAutoFocus;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.SoftwareAutoFocusRangePanel;
import com.api.framework.geometry.Point3D;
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

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Split toolbar button that runs a software (image based) autofocus; its drop-down menu holds the
 * search range panel whose offset toggle drives the tooltip via itemStateChanged.
 */
@SuppressWarnings("serial")
public class SoftwareAutoFocusButton extends SplitToolbarButton implements ItemListener
{
	private SoftwareAutoFocusRangePanel m_SoftwareAutoFocusRangePanel;

	private static final ImageIcon icon = SimpleImageIcon.loadImageIcon("/images/r_autofocus.png");

	public SoftwareAutoFocusButton()
	{
		super(icon);

		setToolTipText("Perform a Software Autofocus using current settings");

		Dimension dim = new Dimension(50, UIUtility.getDefaultButtonHeight());

		setDropDownSize(5);
		setPreferredSize(dim);
		setMaximumSize(dim);
		setMinimumSize(dim);

		// Drop-down opens directly below the button.
		setDropDownLocation(new Point(0, java.lang.Double.valueOf(dim.getHeight()).intValue()));

		// The panel gets this button so its offset toggle can report back through
		// itemStateChanged.
		m_SoftwareAutoFocusRangePanel = new SoftwareAutoFocusRangePanel(ICScanner.getSharedInstance().getSoftwareAutoFocusModel(), this);
		m_SoftwareAutoFocusRangePanel.setToolTipText("Software autofocus search range options.");

		getMenu().add(m_SoftwareAutoFocusRangePanel);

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
				// Refresh the panel each time the menu opens so it shows current values.
				m_SoftwareAutoFocusRangePanel.updateInfo();
			}
		});

		addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				final BoxerAppWindow mainFrame = BoxerAppWindow.getSharedInstance();

				if (!ICScanner.getSharedInstance().isCameraInScannableArea())
				{
					mainFrame.displayErrorMessage("Cannot run software autofocus", "The plate is not within the scannable area");
					return;
				}
				if (!verifySAFReasonableZ())
				{
					return;
				}

				mainFrame.displayStatus("Performing software autofocus...");
				mainFrame.setCurrentCursor(Cursors.WAIT_CURSOR);

				// The autofocus runs off the event thread; done() restores the cursor whether or
				// not it failed.
				new SwingWorker<Void, Void>()
				{
					boolean failed = false;

					@Override
					protected Void doInBackground() throws Exception
					{
						Thread.currentThread().setName("SAFThread");

						ActionResult result = ScanManager.getSharedInstance().performSoftwareAutoFocus();
						if (!result.isSuccessful())
						{
							failed = true;

							String title = "Software Autofocus Problem";
							Debug.warn(this, title + ": " + result.getFailedReason());
							mainFrame.displayStatus(title + ": " + result.getFailedReason());
							mainFrame.displayErrorMessage(title, result.getFailedReason());
						}
						return null;
					}

					@Override
					protected void done()
					{
						mainFrame.resetCurrentCursor();
						try
						{
							// get() rethrows an exception of doInBackground.
							get();
							if (!failed)
							{
								mainFrame.displayStatus(null);
							}
						}
						catch (Exception e)
						{
							String title = "Software Autofocus Problem";
							Debug.warn(this, title + ": " + e.getMessage(), e);
							mainFrame.displayStatus(title + ": " + e.getMessage());
							mainFrame.displayErrorMessage(title, e.getMessage());
						}
					}
				}.execute();
			}
		});
	}

	/**
	 * Checks that the present Z position is a sensible start for a software autofocus of the
	 * current protocol: within the Z range of the slide and lens and not above the protocol's
	 * maximum search position. Otherwise the user is asked whether to go on.
	 *
	 * @return true when the autofocus may run
	 */
	public static boolean verifySAFReasonableZ()
	{
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		if ((protocol == null) || (protocol.getSoftwareAutofocus() == null) || (protocol.getObjectiveLensInfo() == null))
		{
			return true;
		}
		SoftwareAutoFocus swaf = protocol.getSoftwareAutofocus();
		ICScanner scanner = ICScanner.getSharedInstance();

		double z = scanner.getCamera().getCameraPositionZ_cc();
		Point3D range = ZSpinner.getZRange_cc(z, scanner.getSlide(), protocol.getObjectiveLensInfo().getId(), false);
		double max = Math.min(range.getY(), swaf.getMax_search_range_cc());

		if ((z >= range.getX()) && (z <= max))
		{
			return true;
		}

		return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
				BoxerAppWindow.isReady() ? BoxerAppWindow.getSharedInstance() : null,
				"<HTML>The current Z position (" + Math.round(z) + " um) is outside the software autofocus search range"
					+ " (" + Math.round(range.getX()) + " to " + Math.round(max) + " um).<BR>Run the software autofocus anyway?",
				"Software Autofocus",
				JOptionPane.YES_NO_OPTION);
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		// SELECTED means channel offsets will be used; the tooltip tells which mode a click runs.
		if (event.getStateChange() == ItemEvent.SELECTED)
		{
			setToolTipText("Perform a Software Autofocus using current settings and channel offsets.");
		}
		else
		{
			setToolTipText("Perform a Software Autofocus using current settings and channel offsets = 0.");
		}
	}
}
