/*
 * Shows the application log in a dialog sized relative to the main window, using the log panel's
 * own menu bar and forwarding filter resets to that panel.
 */
package com.api.applications.boxer.ui.frames;

import com.api.applications.boxer.ui.frames.panels.DisplayLogInternalFramePanel;
import com.api.applications.boxer.ui.frames.panels.IDisplayLogUI;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Displays the application log.
 */

public class DisplayLogDialog extends JDialog implements IDisplayLogUI
{
	private static final long serialVersionUID = 7312883109307464497L;

	private final BoxerAppWindow m_MainFrame;
	
	private DisplayLogInternalFramePanel m_InternalProxy = null;

	/**
	 * Create the DisplayLogDialog window.
	 */
	public DisplayLogDialog(BoxerAppWindow argMainFrame)
	{
		super(argMainFrame);
		
		setTitle("Log File");
		
		// Multiplies before dividing so integer math keeps precision; for example, an owner of
		// 1200 by 900 gives 800 by 600.
		int width = ( argMainFrame.getWidth() * 2) / 3;
		int height = ( argMainFrame.getHeight() * 2) / 3;
		setPreferredSize(new Dimension(width, height));
		setLocation(60, 40);
		
		// Assigned before _init because _init passes m_MainFrame to the log panel.
		m_MainFrame = argMainFrame;
		
		_init();
		
		pack();
	}

	private void _init()
	{
		// HIDE_ON_CLOSE keeps the panel and its filters alive between showings.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		m_InternalProxy = new DisplayLogInternalFramePanel(m_MainFrame);
		getContentPane().add(m_InternalProxy, BorderLayout.CENTER);
		// The menu bar comes from the panel, so its menus act on the panel's log view.
		setJMenuBar( m_InternalProxy.getMenuBar() );
	}

	@Override
	public void resetFilterButtons()
	{
		this.m_InternalProxy.resetFilterButtons();
	}
	
	/* 
	 * (non-Javadoc)
	 * @see java.awt.Dialog#setVisible(boolean)
	 */
	@Override
	public void setVisible( boolean visible )
	{
		// open is called on every visibility change, including setVisible(false), before the
		// superclass shows or hides the dialog.
		m_InternalProxy.open();
		super.setVisible( visible );
	}

}
