package com.api.applications.boxer.ui.frames;

import com.api.applications.boxer.ui.datareview.renderers.FFCCompositeRenderer;
import com.api.applications.boxer.ui.datareview.renderers.RendererFactory;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.framework.util.Debug;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Shows the FFC image renderer in a JDialog.
 */
public class FFCImageDialog extends JDialog
{
	private final int m_XOffset = 50;
	private final int m_YOffset = 50;
	private final int m_FrameWidth = 740;
	private final int m_FrameHeight = 700;

	private BoxerAppWindow m_MainFrame = null;
	private FFCCompositeRenderer m_InternalFrameProxy = null;
	
	private static String IMAGE_EXPLORER_FRAME_TITLE = "Image Explorer";

	/**
	 * Constructor
	 */
	public FFCImageDialog(BoxerAppWindow mainFrame)
	{
		super( mainFrame );		
		this.setTitle( IMAGE_EXPLORER_FRAME_TITLE );
		this.m_MainFrame = mainFrame;
		// Size and location are set before the renderer is added, and no pack follows, so the 740
		// by 700 size stays.
		_init();

		Container contentPane = getContentPane();
		m_InternalFrameProxy = RendererFactory.createFFCImageRenderer( m_MainFrame );
		
		contentPane.add( this.m_InternalFrameProxy, BorderLayout.CENTER );
		
		
		Debug.info( this, "Finished creating InternalFrame " + this.getClass().getName() );
		
		// Get the default viewer and toggle its focus later on the
		// event thread so that it is up-to-date.
		SwingUtilities.invokeLater(new Runnable()
		  {
		    @Override
		    public void run()
		    {
		    	// Assumes the renderer has at least one viewer panel and that the first one is a
		    	// ViewerImagePanel; otherwise this throws on the event thread.
		    	ViewerImagePanel viewPanel = (ViewerImagePanel)m_InternalFrameProxy.asListOfViewerPanels().get( 0 );
		    	// Turning focus off and then on forces the model to refresh, since a plain set to
		    	// true could be a no-op.
		    	viewPanel.getDataReviewModel().setFocusWindow( false );
		    	viewPanel.getDataReviewModel().setFocusWindow( true );
		    }
		  }
		);
	}	

	/**
	 * Initialize the FFC Image Window
	 */
	private void _init()
	{
		super.setSize( m_FrameWidth, m_FrameHeight );
		super.setLocation( m_XOffset, m_YOffset );
	}
	
	/**
	 * Update the frame title to include sufficient detail
	 * @param detail String
	 */
	public void updateFrameTitle( String detail )
	{
		this.setTitle( IMAGE_EXPLORER_FRAME_TITLE + ": " + detail);
	}
	
	/**
	 * Get the Image Group Panel which has the most recent focus.
	 * @return the first viewer panel of the renderer. 
	 */
	public ViewerImagePanel getFocusedImagePanel()
	{
		// Always returns panel 0, whichever panel actually has focus.
		return (ViewerImagePanel) this.m_InternalFrameProxy.asListOfViewerPanels().get( 0 );
	}
}
