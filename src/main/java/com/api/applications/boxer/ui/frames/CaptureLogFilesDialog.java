/*
 * Hosts a StateRecorderTreePanel in a 700 by 500 dialog owned by the main window and titled with
 * the running application's name.
 */
package com.api.applications.boxer.ui.frames;

import com.api.applications.boxer.ui.panels.StateRecorderTreePanel;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.SimpleImageIcon;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Displays the StateRecorder Log Browser
 */

public class CaptureLogFilesDialog extends JDialog
{
	private static final long serialVersionUID = 7312883109307464497L;

	private final BoxerAppWindow m_MainFrame;
	
	private StateRecorderTreePanel m_Panel;

	/**
	 * Create the CaptureLogFilesDialog window.
	 */
	public CaptureLogFilesDialog(BoxerAppWindow argMainFrame)
	{
		super(argMainFrame);
		
		String appName = BaseApplication.getInstance().getApplicationName();
		setTitle(appName + " Log File Capture");
		
		final String LOG_ICON = "/images/state_recorder_32.gif";
		// The icon is loaded through loadImageIcon, then its Image is taken for the window icon.
		setIconImage(SimpleImageIcon.loadImageIcon(LOG_ICON).getImage());
		
		setPreferredSize(new Dimension(700, 500));
		setLocation(60, 40);
		
		// Must be assigned before _init, which hands m_MainFrame to the panel; reversing the two
		// lines would pass null.
		m_MainFrame = argMainFrame;
		
		_init();
		
		pack();
	}

	private void _init()
	{
		// HIDE_ON_CLOSE keeps the dialog and its panel alive when closed, so the same instance can
		// be shown again with its state intact.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		
		m_Panel = new StateRecorderTreePanel(m_MainFrame, BaseApplication.getInstance());
		getContentPane().add(m_Panel, BorderLayout.CENTER);
	}

}
