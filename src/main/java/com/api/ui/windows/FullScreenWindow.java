/*
 * Frame that covers the default screen. It uses the device's exclusive full-screen mode when that
 * is supported and emulation was not requested. Otherwise it shows an undecorated frame sized to
 * the screen bounds at once. setVisible is overridden so that showing re-enters and hiding leaves
 * true full-screen mode. disposeWindow releases full-screen mode, restores the display mode saved
 * at construction and disposes the frame.
 */
package com.api.ui.windows;

import com.api.framework.util.Debug;

import java.awt.DisplayMode;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JFrame;

public class FullScreenWindow extends JFrame { 
	
	private GraphicsDevice m_GraphicsDevice;

	private DisplayMode m_PrevDisplayMode;
	
	/**
	 * Set only on the exclusive-mode path; it gates enableFullScreen and disableFullScreen, so an
	 * emulated window is merely shown or hidden.
	 */
	private boolean m_IsTrueFullScreen;

	

	public FullScreenWindow() {
		_init( false);
	}

	public FullScreenWindow( boolean emulateFullScreen) {
		_init( emulateFullScreen);
	}

		
	private void _init( boolean emulateFullScreen) {
	
		m_GraphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		
		if (m_GraphicsDevice != null) {
		
			if ((m_GraphicsDevice.isFullScreenSupported()) && (emulateFullScreen == false)) {
			
				m_IsTrueFullScreen = true;
				
				// Saved so disposeWindow can restore it; it stays null in emulation, and
				// disposeWindow then skips the restore.
				m_PrevDisplayMode = m_GraphicsDevice.getDisplayMode();
		
				setUndecorated(true);
				
				setResizable(false);
			
				try {
			
					m_GraphicsDevice.setFullScreenWindow( this);
					
					validate();
				
				}
				catch ( Exception e) {
				
					// After a failure m_IsTrueFullScreen stays true, so later setVisible calls try
					// the switch again.
					m_GraphicsDevice.setFullScreenWindow(null);
				
				}
				
			}
			else {

				/*
				 * We will emulate full screen
				 */
												
				Debug.info( this, "FullScreenWindow() - This graphics device does not suport full screen windows. Using emulation.");
				
				setUndecorated( true);
				
				setResizable( false);
				
				GraphicsConfiguration config = m_GraphicsDevice.getDefaultConfiguration();
				
				Rectangle r = config.getBounds();
						
				setLocation( 0,0);
				
				setSize( r.width,r.height);
				
				// Goes through the overridden setVisible; enableFullScreen does nothing here
				// because m_IsTrueFullScreen is false.
				this.setVisible( true);

			}
					
		}
		else {
			
			Debug.warn( this, "FullScreenWindow() - Failed to create full screen window because the graphics device reference is null");
			
		}
		
	}

	
	public void setVisible( boolean isVisible) {
		
		if (isVisible) {
			
			enableFullScreen();
			
		}
		else {
			
			disableFullScreen();
			
		}
		
		// The full-screen state changes before the frame itself is shown or hidden.
		super.setVisible( isVisible);
		
	}
	
	public void disableFullScreen() {
		
		if (m_IsTrueFullScreen) {
			
			m_GraphicsDevice.setFullScreenWindow( null);
			
			validate();
		
		}
		
	}
	
	public void enableFullScreen() {
		
		if (m_IsTrueFullScreen) {
			
			m_GraphicsDevice.setFullScreenWindow( this);
					
			validate();
						
		}
		
	}

	
	public void disposeWindow() {
		
		// When no graphics device was found at construction, nothing happens here, not even
		// dispose.
		if (m_GraphicsDevice != null) {
			
			m_GraphicsDevice.setFullScreenWindow( null);
		
			if (m_PrevDisplayMode != null) {
			
				try { 
				
					m_GraphicsDevice.setDisplayMode( m_PrevDisplayMode);
			
				}
				catch( Exception e) {}
			
			}
		
			dispose();
			
		}

		
	}

	
}


/* EOF */
