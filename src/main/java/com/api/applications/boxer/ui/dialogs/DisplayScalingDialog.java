package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.ui.imageviewers.ColorViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.SingleChannelViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.panels.DisplayScalingPanel;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.tools.displayscaling.DisplayScalingModel;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A Dialog which contains a display scaling panel.  It allows the user to adjust display settings for the active ImageCanvas.
 * 
 *
 */
public class DisplayScalingDialog extends JDialog implements IDisplayScalingUI {
	/**
	 * Same serialVersionUID as DisplayScalingInternalFrame; the classes are unrelated for
	 * serialization.
	 */
	private static final long serialVersionUID = 3205170550660920664L;

	/**
	 * the display scaling panel which is contained inside this dialog
	 */
	private DisplayScalingPanel m_DisplayScalingPanel;
	
	/**
	 * Constructor for a frame with no icon and a title of "Display Settings"
	 * @param frame		the owner frame
	 */
	public DisplayScalingDialog(Frame frame, boolean showHistogram) {
		this(frame, showHistogram, null);
	}
	
	/**
	 * Constructor for a frame with no icon and a title of "Display Settings"
	 * @param frame		the owner frame
	 * @param showHistogram		show the histogram
	 * @param model		the DisplayScalingModel used by the frame
	 */
	public DisplayScalingDialog(Frame frame, boolean showHistogram, DisplayScalingModel model) {
		super(frame);
		setTitle("Display Settings");
		// The icon is loaded but not assigned to the dialog, so the call has only the loading side
		// effect.
		SimpleImageIcon.loadImageIcon("/images/visuals20.png");            // PROBLEM DUMMY - this image should be loaded only when needed
		_init(showHistogram, model, false);
	}

	/**
	 * Constructor for a frame with no icon and a title of "Display Settings"
	 * @param frame		the owner frame
	 * @param showHistogram		show the histogram
	 * @param model		the DisplayScalingModel used by the frame
	 */
	public DisplayScalingDialog(Frame frame, boolean showHistogram, DisplayScalingModel model, boolean showRGBTab) {
		super(frame);
		setTitle("Display Settings");
		SimpleImageIcon.loadImageIcon("/images/visuals20.png");            // PROBLEM DUMMY - this image should be loaded only when needed
		_init(showHistogram, model, showRGBTab);
	}

	/**
	 * release all resources before exiting
	 */
	public void release() {
		m_DisplayScalingPanel.release();
	}

	/**
	 * close the dialog
	 */
	public void close() {
		setVisible(false);
	}
	
	/**
	 * initalization of the frame before showing it
	 * @param model			the DisplayScalingModel used by the window
	 */
	private void _init(boolean showHistogram, DisplayScalingModel model, boolean showRGBTab) {
		setSize(480, 400);
		setLayout(new BorderLayout());
		
		// add the DisplayScalingPanel to the dialog using its contentPane
		m_DisplayScalingPanel = new DisplayScalingPanel(this, null, showHistogram, model, showRGBTab);		// updates itself once given a reference to a model
		getContentPane().add(m_DisplayScalingPanel, BorderLayout.CENTER);

		setLocation(20, 20);										// set the location of the frame 
	}

	/**
	 * open and display the window
	 */
	public void open() {
		// Any failure while showing the histogram or the dialog is logged and the dialog may stay
		// hidden.
		try {
			m_DisplayScalingPanel.showHistogram();		// PROBLEM DUMMY - only display if active
			setVisible(true);								// PROBLEM DUMMY - only display if active
		} catch (Exception ex) {
			Debug.warn(this,"open() - Exception showing dialog", ex); 
		}
	}
	
	/**
	 * set the ViewerImagePanel from whom this DisplayScalingPanel will get its data
	 * @param viewerPanel  	the ViewerImagePanel from whom this DisplayScalingPanel will get its data
	 */
	public void setViewerPanel(ViewerImagePanel viewerPanel) {
		m_DisplayScalingPanel.setViewerPanel(viewerPanel);
		// update the title of the display settings
		if (viewerPanel instanceof ColorViewerImagePanel)  {
			setTitle("Display Settings (Color Composite Image)");		
		} else
		if (viewerPanel instanceof SingleChannelViewerImagePanel) {
			setTitle("Display Settings (Single Channel Image)");		
		}
	}
	
	/**
	 * Returns the DisplayScalingPanel.
	 * @return			the DisplayScalingPanel
	 */
	public DisplayScalingPanel getDisplayScalingPanel() {
		return m_DisplayScalingPanel;
	}
	
	/**
	 * refresh the model with the contents of the model for this viewer for the current image.
	 */
	public void reinit() {
		m_DisplayScalingPanel.reinit();
	}
}
