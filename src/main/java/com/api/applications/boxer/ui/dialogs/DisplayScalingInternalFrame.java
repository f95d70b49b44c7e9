package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.panels.DisplayScalingPanel;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * A Frame which contains a Display Scaling Panel.  It allows the user to adjust display settings for a single image.
 *
 */
public class DisplayScalingInternalFrame extends JInternalFrame implements InternalFrameListener, IDisplayScalingUI {
	/**
	 * Same serialVersionUID as DisplayScalingDialog; the classes are unrelated for serialization.
	 */
	private static final long serialVersionUID = 3205170550660920664L;

	/**
	 * the display scaling panel which is contained inside this frame
	 */
	private DisplayScalingPanel m_DisplayScalingPanel;

	/**
	 * the list of current instances of the DisplayScalingInternalFrame
	 */
	private static Vector<DisplayScalingInternalFrame> s_ObjectList = new Vector<DisplayScalingInternalFrame>();
	
	/**
	 * Constructor for a frame with no icon and a title of "Display Settings"
	 * @param showHistogram		show the histogram
	 */
	public DisplayScalingInternalFrame(boolean showHistogram) {
		// Closable only; not resizable, maximizable or iconifiable.
		super("Display Settings", false, true, false, false);
		setFrameIcon(SimpleImageIcon.loadImageIcon("/images/visuals20.png"));            // PROBLEM DUMMY - this image should be loaded only when needed
		_init(showHistogram);
	}

	/**
	 * release all resources before exiting
	 */
	public void release() {
		DisplayScalingInternalFrame.s_ObjectList.remove(this);
		m_DisplayScalingPanel.release();
	}

	/**
	 * close the internal frame
	 */
	public void close() {
		setVisible(false);
	}
	
	/**
	 * initalization of the frame before showing it
	 */
	private void _init(boolean showHistogram) {
		setSize(480, 400);
		setLayout(new BorderLayout());
		
		// add the DisplayScalingPanel to the InternalFrame using its contentPane
		m_DisplayScalingPanel = new DisplayScalingPanel(this, null, showHistogram, null);		// updates itself once given a reference to a model
		getContentPane().add(m_DisplayScalingPanel, BorderLayout.CENTER);

		setLocation(20, 20);										// set the location of the internal frame 
		
		// Registration happens in construction, so every instance is listed until release() or
		// finalize removes it.
		DisplayScalingInternalFrame.s_ObjectList.add(this);
				
		addInternalFrameListener(this);
	}

	/**
	 * finalize method that removes this contraption from the list of available DisplayScalingDialogs
	 */
	public void finalize() {
		removeDisplayScalingDialogFromList(this);
		
		try {
			super.finalize();
		} catch (Throwable ignore) {}		
	}
	
	/**
	 * Static method that finds a DisplayScalingDialog from the list of DisplayScalingDialogs that is on the desktop pane and returns it.
	 * @return			the last DisplayScalingDialog on the desktop pane that is in the Vector of available DisplayScalingDialogs, or null
	 */
	public static IDisplayScalingUI getCurrentDisplayScalingDialog() {
		IDisplayScalingUI currentDisplayScalingDialog=null;
		
		// get the viewer desktop pane used to contain viewers, color wells chooser, etc.
		JDesktopPane viewerDesktopPane = BoxerAppWindow.getSharedInstance().getDesktopPane();
		int numComponents = viewerDesktopPane.getComponentCount();
		
		Component adesktopPaneComponent=null;					// used to walk through the desktop pane
		
		// walk through the components of this desktop pane, looking for a listed DisplayScalingInternalFrame
		for(int i=0; i<numComponents; i++) {						// loop through all components in the desktop pane
			
			adesktopPaneComponent = viewerDesktopPane.getComponent(i);
			
			for(int j=0, listSize=DisplayScalingInternalFrame.s_ObjectList.size(); j<listSize; j++) {
				
				IDisplayScalingUI aDSDialog = DisplayScalingInternalFrame.s_ObjectList.elementAt(j);
				
				// if this component and the listed frame are the same, we have found an active DisplayScalingDialog
				if(adesktopPaneComponent.equals(aDSDialog)) {
					currentDisplayScalingDialog = aDSDialog;
					break;
				}
			}
		}
		
		return currentDisplayScalingDialog;
	}
	
	
	/**
	 * Static method that remove the internal frame from the list.
	 */
	public static void removeDisplayScalingDialogFromList(IDisplayScalingUI dsDialog) {
		DisplayScalingInternalFrame.s_ObjectList.remove(dsDialog);	
	}

	/**
	 * open and display the display scaling plugin frame
	 */
	public void open() {

		// A previously iconified frame leaves its desktop icon in the pane; that icon is removed
		// first so the frame is not shown twice.
		JInternalFrame.JDesktopIcon desktopIcon = this.getDesktopIcon();
		BoxerAppWindow bAppWindow = BoxerAppWindow.getSharedInstance();
		
		// if the desktop icon belonging to this viewer exists, we must remove it before reopening the viewer
		if(desktopIcon!=null) {
			if(bAppWindow.desktopPaneContains(desktopIcon)) {
				bAppWindow.getDesktopPane().remove(desktopIcon);
				bAppWindow.getDesktopPane().validate();
				bAppWindow.getDesktopPane().updateUI();
			}
		}

		// The frame is added only if absent, so repeated open() calls do not add it twice.
		if( !(bAppWindow.desktopPaneContains(this)) ){ 
			bAppWindow.getDesktopPane().add(this);
		}
	   	
		try {
			setVisible(true);
			moveToFront();
			// setSelected can throw PropertyVetoException; it is logged and the frame stays
			// visible.
			setSelected(true);		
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
	}
	
	/**
	 * Returns the DisplayScalingPanel.
	 * @return			the DisplayScalingPanel
	 */
	public DisplayScalingPanel getDisplayScalingPanel() {
		return m_DisplayScalingPanel;
	}

	/**
	 * Invoked when a window is activated.
	 */
	public void internalFrameActivated(InternalFrameEvent e) {
		BoxerAppWindow.getSharedInstance().getBoxerMenuBar().setEnabledStateOfVisualsSave(true);
	}

	/**
	 * Invoked when a window has been closed.
	 */
	public void internalFrameClosed(InternalFrameEvent e) { }

	/**
	 * Invoked when a window is in the process of being closed.  The close
	 * operation can be overridden at this point.
	 */
	public void internalFrameClosing(InternalFrameEvent e) {}

	/**
	 * Invoked when a window is deactivated.
	 */
	public void internalFrameDeactivated(InternalFrameEvent e) {
		BoxerAppWindow.getSharedInstance().getBoxerMenuBar().setEnabledStateOfVisualsSave(false);
	}

	/**
	 * Invoked when a window is de-iconified.
	 */
	public void internalFrameDeiconified(InternalFrameEvent e) {}

	/**
	 * Invoked when a window is iconified.
	 */
	public void internalFrameIconified(InternalFrameEvent e) {}

	/**
	 * Invoked when a window has been opened.
	 */
	public void internalFrameOpened(InternalFrameEvent e) {}

	/**
	 * refresh the model with the contents of the model for this viewer for the current image.
	 */
	public void reinit() {
		m_DisplayScalingPanel.reinit();
	}
}
