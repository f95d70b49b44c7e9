/*
 * Verifies the laser autofocus of the current protocol when the button is pressed. A click first
 * needs a current protocol and a camera inside the scannable area, then disables the button, shows
 * a status and the wait cursor, and runs the autofocus on a SwingWorker background thread. The
 * done() step runs on the event dispatch thread, restores the cursor and button, and reports
 * success, the failure reason or any exception through the main frame.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.result.ActionResult;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingWorker;

/**
 * Button that verifies the laser autofocus parameters of the selected plate type: it runs a laser
 * autofocus with the current protocol and reports whether the surface was found.
 */
@SuppressWarnings("serial")
public class VerifyButton extends ActionButton
{
	private final BoxerAppWindow m_MainFrame;

	public VerifyButton(BoxerAppWindow mainFrame, String text)
	{
		super(text);

		m_MainFrame = mainFrame;

		addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				_verify();
			}
		});
	}

	private void _verify()
	{
		final AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		if (protocol == null)
		{
			// Without a current protocol the click does nothing and shows no message.
			return;
		}
		// Checked before any work starts; outside the scannable area nothing runs.
		if (!ICScanner.getSharedInstance().isCameraInScannableArea())
		{
			m_MainFrame.displayErrorMessage("Cannot verify laser autofocus", "The plate is not within the scannable area");
			return;
		}

		// Stays disabled until done() re-enables it, so a second click cannot start another run
		// while one is under way.
		setEnabled(false);
		m_MainFrame.displayStatus("Verifying laser autofocus...");
		m_MainFrame.setCurrentCursor(Cursors.WAIT_CURSOR);

		new SwingWorker<ActionResult, Void>()
		{
			@Override
			protected ActionResult doInBackground() throws Exception
			{
				Thread.currentThread().setName("LAFVerifyThread");

				return ScanManager.getSharedInstance().performLaserAutoFocus(protocol, true);
			}

			@Override
			protected void done()
			{
				// Cursor and button are restored before the result is read, so they come back even
				// when get() throws.
				m_MainFrame.resetCurrentCursor();
				setEnabled(true);
				try
				{
					ActionResult result = get();
					if (result.isSuccessful())
					{
						m_MainFrame.displayStatus("Laser Autofocus Verified", "The laser autofocus parameters match the plate type.");
					}
					else
					{
						m_MainFrame.displayStatus(null);
						m_MainFrame.displayErrorMessage("Laser Autofocus Verification Failed", result.getFailedReason());
					}
				}
				catch (Exception e)
				{
					Debug.warn(this, "Laser autofocus verification failed: ", e);
					m_MainFrame.displayStatus(null);
					// String.valueOf turns a null exception message into the text "null" instead
					// of failing.
					m_MainFrame.displayErrorMessage("Laser Autofocus Verification Failed", String.valueOf(e.getMessage()));
				}
			}
		}.execute();
	}
}
