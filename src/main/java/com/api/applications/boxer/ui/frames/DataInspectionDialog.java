/*
 * Presents the data inspection panel in a dialog owned by the shared BoxerAppWindow, forwarding
 * the IDataInspectionUI calls to the wrapped panel.
 */
package com.api.applications.boxer.ui.frames;

import com.api.applications.boxer.ui.frames.panels.DataInspectionInternalFramePanel;
import com.api.applications.boxer.ui.frames.panels.IDataInspectionUI;
import com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider;
import com.api.framework.util.Debug;

import java.awt.BorderLayout;

import javax.swing.JDialog;

/**
 * Wraps the DataInspectionInternalFramePanel class in a
 * JDialog which can be opened, closed, or reset.
 */
public class DataInspectionDialog extends JDialog implements IDataInspectionUI
{
	/**
	 * Created in _init during construction. setVisible, open, reset and setPanelProvider all
	 * dereference it, so none of them may run before _init.
	 */
	private DataInspectionInternalFramePanel m_InternalFrameProxy = null;
	
	/**
	 * Constructor
	 */
	public DataInspectionDialog()
	{
		super( BoxerAppWindow.getSharedInstance());
		super.setTitle( "Point Values" );
		this.setLayout( new BorderLayout() );
		_init();
		Debug.info( this, "Finished creating InternalFrame " + this.getClass().getName() );
	}

	/*
	 *  (non-Javadoc)
	 * @see com.api.applications.boxer.ui.frames.panels.IDataInspectionUI#close()
	 */
	@Override
	public void close()
	{
		this.setVisible( false );
	}

	/*
	 *  (non-Javadoc)
	 * @see com.api.applications.boxer.ui.frames.panels.IDataInspectionUI#open()
	 */
	@Override
	public void open()
	{
		// Calls openPanel only when the dialog is hidden, so repeated open calls on a visible
		// dialog do nothing. Calling setVisible(true) directly skips openPanel; open is the path
		// that runs both.
		if ( this.isVisible() == false )
		{
			m_InternalFrameProxy.openPanel();
			this.setVisible( true );
		}
	}

	/**
	 * Reset the Inspection.
	 */
	@Override
	public void reset() 
	{
		this.m_InternalFrameProxy.reset();
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.api.applications.boxer.ui.frames.panels.IDataInspectionUI#setPanelProvider(com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider)
	 */
	@Override
	public void setPanelProvider( IViewerImagePanelProvider provider )
	{
		m_InternalFrameProxy.setPanelProvider( provider );
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Dialog#setVisible(boolean)
	 */
	@Override
	public void setVisible( boolean visible )
	{
		// Hiding always calls closePanel first, whether it comes through close or a direct
		// setVisible(false). Showing passes straight to the superclass.
		if ( visible == false )
			this.m_InternalFrameProxy.closePanel();
		super.setVisible( visible );
	}
	
	/*
	 * Create the inspection panel and add it to the dialog.
	 */
	private void _init()
	{
		// pack sizes the dialog to the panel's preferred size, so the dialog has no fixed
		// dimensions of its own.
		m_InternalFrameProxy = new DataInspectionInternalFramePanel();
		this.add( this.m_InternalFrameProxy, BorderLayout.CENTER );
		this.pack();
	}
}
