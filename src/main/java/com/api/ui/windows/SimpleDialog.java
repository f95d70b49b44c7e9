/*
 * Base dialog that sets its size, centers itself through SwingUtil, sets title and resizability,
 * and gives its content pane a GridBagLayout exposed as m_Container. A width or height of -1 means
 * the full screen dimension. The overloads differ in owner type (Dialog or Frame), explicit size
 * and modality; the short forms are non-modal and resizable. It implements WindowListener with
 * empty methods but does not register itself here, so subclasses must add it as a listener for
 * their overrides to run.
 */
package com.api.ui.windows;

import com.api.framework.swing.SwingUtil;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

public class SimpleDialog extends JDialog implements WindowListener {

	private static final long serialVersionUID = 6081072036491166581L;

	
	protected Toolkit m_Toolkit;

	protected Container m_Container;

	
	public SimpleDialog( Dialog parentDialog,int width,int height,String windowTitle) {
		
		super( parentDialog, false);
		
		_init( width, height, windowTitle, true, false);
		
	}

	
	public SimpleDialog( Dialog parentDialog,int width,int height,String windowTitle,boolean isResizable,boolean isModal) {
				
		super( parentDialog, isModal);
		
		_init( width, height, windowTitle, isResizable, isModal);
		
	}

	
	public SimpleDialog( Dialog parentDialog,String windowTitle) {
		
		super( parentDialog, false);
		
		// Passing -1 for both sizes asks for a dialog as large as the screen.
		_init(-1,-1,windowTitle, true, false);
		
	}

	

	public SimpleDialog( Frame parentFrame,int width,int height,String windowTitle) {
		
		super( parentFrame, false);
		
		_init( width, height, windowTitle, true, false);
		
	}

	
	public SimpleDialog( Frame parentFrame,int width,int height,String windowTitle,boolean isResizable,boolean isModal) {
				
		super( parentFrame, isModal);
		
		_init( width, height, windowTitle, isResizable, isModal);
		
	}

	
	public SimpleDialog( Frame parentFrame,String windowTitle) {
		
		super( parentFrame, false);
		
		_init(-1,-1,windowTitle, true, false);
		
	}

	
	/**
	 * A width or height of -1 uses the full screen size.
	 */      
	private void _init( int width,int height,String windowTitle,boolean isResizable,boolean isModal) {
		
		m_Toolkit = Toolkit.getDefaultToolkit();

		Dimension screenDim = m_Toolkit.getScreenSize();
			
		// Example: on a 1920 by 1080 screen, -1 and -1 give a 1920 by 1080 dialog; any other
		// value, including other negatives, goes to setSize unchanged.
		if (width == -1) {
			
			width = (int) screenDim.getWidth();
			
		}
		
		if (height == -1) {
			
			height = (int) screenDim.getHeight();
			
		}
		
		setSize( width, height);
		
		m_Container = this.getContentPane();
			
		m_Container.setLayout( new GridBagLayout());
		
		SwingUtil.centerWindow(this);
				
		setTitle( windowTitle);

		setResizable( isResizable);
				
		
	}

	
	void displayMessage( String message,WindowEvent event) {		
	}

	
	public void windowClosing( WindowEvent event) {
	}

	public void windowClosed( WindowEvent event) {
	}

	public void windowOpened( WindowEvent event) {
	}

	public void windowIconified( WindowEvent event) {
	}

	public void windowDeiconified( WindowEvent event) {
	}

	public void windowActivated( WindowEvent event) {
	}

	public void windowDeactivated( WindowEvent event) {
	}
	
	
}


/* eof */
