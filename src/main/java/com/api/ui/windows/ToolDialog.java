/*
 * Abstract base for tool dialogs. Each constructor passes owner, title and modality to JDialog,
 * then _init picks a platform font, sizes and places the dialog within the usable screen area,
 * registers it as its own WindowListener and fetches the shared key stroke dispatcher. display
 * shows and hides the dialog. Showing runs the opening hooks, adds event handlers and starts a
 * thread that calls performOpenedWindowActions once the dialog appears. Hiding runs the closing
 * hooks, notifies ToolListeners with TID_TOOL_CLOSE and removes the handlers. Tool settings live
 * in a Properties object loaded and saved by file name, and the current FiveDImage follows
 * whichever canvas or panel was set last.
 */
package com.api.ui.windows;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.events.AppKeyStrokeDispatcher;
import com.api.framework.events.KeyStrokeListener;
import com.api.framework.util.Platform;
import com.api.framework.util.PropertyUtil;
import com.api.image.FiveDImage;
import com.api.tools.ToolEvent;
import com.api.tools.ToolListener;
import com.api.ui.components.ImageCanvas;
import com.api.ui.panels.ImagePanel;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Tool dialog
 */   

public abstract class ToolDialog extends JDialog implements KeyStrokeListener,WindowListener {

	/**
	 * Tool ID sent to listeners by display(false) to signal that the dialog closed.
	 */
	public static final int TID_TOOL_CLOSE = -1;

	public static final String TNAME_TOOL_CLOSE = "ToolClose";
	
	private static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();
	
	/**
	 * Both fonts are resolved once for the class; _init picks SMALL_FONT on Mac and REG_FONT
	 * elsewhere.
	 */
	private static final Font REG_FONT = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M1);
	
	private static final Font SMALL_FONT = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M2);

	protected Properties m_Properties = new Properties();

	protected Container m_Container;
	
	protected ImageCanvas m_ImageCanvas;
	
	protected ImagePanel m_ImagePanel;
	
	protected Font m_DefaultFont;
	
	
	/**
	 * Usable screen size, reduced by the owner screen's insets, computed in
	 * _setToolWindowLocation.
	 */
	private int m_ScreenWidth;
	
	private int m_ScreenHeight;
		
	/**
	 * When true, windowOpened runs performInitialWindowOpenActions on a background thread instead
	 * of directly.
	 */
	private boolean m_ThreadedWindowOpenAction;
	
	/**
	 * Vector with synchronized add and remove; notifyToolChanged iterates over a clone.
	 */
	private final Vector<ToolListener> m_Listeners = new Vector<ToolListener>();

	private FiveDImage m_5DImage;
			
	private AppKeyStrokeDispatcher m_AppKeyStrokeDispatcher;

	/**
	 * File path used both to load and to save properties; when null, saveToolProperties does
	 * nothing.
	 */
	private String m_PropertyName;

	/**
	 * Base title, kept so setTitleText can append a suffix and later drop it.
	 */
	private String m_Title;
	
	
						
	public ToolDialog( Frame ownerFrame,int width,int height,String name,boolean isModal,boolean resizable) {
		
		super( ownerFrame, name, isModal);
		
		_init( width, height, resizable, true, 0, 0,name);
		
	}

	
	public ToolDialog( Frame ownerFrame,int width,int height,boolean centered,String name,boolean isModal,boolean resizable) {
		
		super( ownerFrame, name, isModal);
		
		_init( width, height, resizable,centered, 0, 0,name);

	}

	
	public ToolDialog( Frame ownerFrame,int width,int height,int left,int top,String name,boolean isModal,boolean resizable) {
		
		super( ownerFrame, name, isModal);

		_init( width, height, resizable, false, left, top,name);
		
	}

	
	public ToolDialog( Dialog ownerDialog,int width,int height,String name,boolean isModal,boolean resizable) {
		
		super( ownerDialog, name, isModal);

		_init( width, height, resizable, true, 0, 0,name);
		
	}

	
	public ToolDialog( Dialog ownerDialog,int width,int height,boolean centered,String name,boolean isModal,boolean resizable) {
		
		super( ownerDialog, name, isModal);
		
		_init( width, height, resizable,centered, 0, 0,name);
		
	}

	
	public ToolDialog( Dialog ownerDialog,int width,int height,int left,int top,String name,boolean isModal,boolean resizable) {
		
		super( ownerDialog, name, isModal);		

		_init( width, height, resizable, false, left, top,name);
		
	}

	
	protected void addEventHandlers() {
	}
	
	public void removeEventHandlers() {
	}
	
	/**
	 * Example: with base title Tool, "img1" gives "Tool - img1", while null or an empty string
	 * restores "Tool".
	 */
	public void setTitleText( String titleText) {		
		if ((titleText != null) && (titleText.length() > 0)) {
			setTitle( m_Title + " - " + titleText);
		}
		else {
			setTitle( m_Title);
		}		
	}
	
	/**
	 * Places the dialog centered or at the given position, kept within the usable screen area.
	 */   
	private void _setToolWindowLocation( boolean centered,int left,int top) {
		
		int locX,locY;
		
		Dimension screenSize = TOOLKIT.getScreenSize();
		
		Window ownerWindow = this.getOwner();
			
		if (ownerWindow != null) {
			
			GraphicsConfiguration ownerGcon = ownerWindow.getGraphicsConfiguration();
				
			// These are the insets of the owner's screen, such as a taskbar; without an owner the
			// full screen size is used.
			Insets insets = TOOLKIT.getScreenInsets( ownerGcon);
				
			screenSize.width -= (insets.left + insets.right);			
			screenSize.height -= (insets.top + insets.bottom);
				
		}
			
		m_ScreenWidth = screenSize.width;
		m_ScreenHeight = screenSize.height;
				
		if (centered == false) {
			
			// Only the right and bottom edges are clamped, with a one-pixel margin, and negative
			// positions pass through. Example: a screen width of 1000, a dialog width of 300 and
			// left 900 give maxLocX 699, so x becomes 699.
			int maxLocX = m_ScreenWidth - this.getWidth() - 1;
			
			locX = left;
				
			if (locX > maxLocX) {				
				locX = maxLocX;				
			}
				
			int maxLocY = m_ScreenHeight - this.getHeight() - 1;
			
			locY = top;
				
			if (locY > maxLocY) {				
				locY = maxLocY;				
			}
								
		}		
		else {			
			// Centering uses the inset-reduced size and does not add the left or top inset.
			locX = (m_ScreenWidth - this.getWidth())/2;		
			locY = (m_ScreenHeight - this.getHeight())/2;		
		}
							
		this.setLocation( locX, locY);					
		
	}

	
	/**
	 * The size is set before _setToolWindowLocation because placement reads getWidth and
	 * getHeight.
	 */
	private void _init( int width, int height, boolean resizable,boolean centered, int left, int top, String name) {
		
		m_Title = name;
		
		if (Platform.getPlatform() == Platform.OS_PLATFORM_MAC) {			
			m_DefaultFont = SMALL_FONT;
		} 
		else {			
			m_DefaultFont = REG_FONT;		
		}
										
		this.setSize( width, height);
		
		this.setResizable( resizable);
			
		_setToolWindowLocation( centered, left, top);
		
		// The dialog listens to itself, so its windowClosing and windowOpened overrides drive
		// display(false) and the initial open actions.
		this.addWindowListener( this);

		m_Container = this.getContentPane();
		
		m_Container.setLayout( new GridBagLayout());
		
		m_AppKeyStrokeDispatcher = AppKeyStrokeDispatcher.getInstance();
		
	}
	
	public void setToolPropertyName( String propertyName) {
		m_PropertyName = propertyName;
	}

	public void loadToolProperties( String propertyName) {
		
		setToolPropertyName( propertyName);
		
		loadToolProperties();
		
	}

	/**
	 * Delegates to PropertyUtil with m_PropertyName, so the name must first be set through
	 * setToolPropertyName or the one-argument overload.
	 */
	public void loadToolProperties() {
		
		PropertyUtil.loadProperties( m_PropertyName, m_Properties);
								
	}

	public void saveToolProperties( String propertyName) {
		
		setToolPropertyName( propertyName);
		
		saveToolProperties();
		
	}
	
	/**
	 * Writes every property to the file named by m_PropertyName; any exception is swallowed, so
	 * callers get no signal that saving failed.
	 */
	public void saveToolProperties() {
		
		if (m_PropertyName != null) {
						
			try {
				
				 FileOutputStream fOut = new FileOutputStream( m_PropertyName);
				 
				 m_Properties.store( fOut,null);
				 
				 fOut.close();
			}
			catch( Exception e) {
			}
									
		}
		
	}

	public String getToolProperty( String propertyName) {
		
		String propertyValue = null;
		
		if (m_Properties != null) {
									
			try {
				
				propertyValue = m_Properties.getProperty( propertyName);
										
			}
			catch( Exception e) {
			}
			
		}
		
		return( propertyValue);
		
	}

	public void setToolProperty( String propertyName,String propertyValue) {
		
		PropertyUtil.setProperty( propertyName, propertyValue, m_Properties);
		
	}
	
	
	public int getScreenWidth() {
		return(m_ScreenWidth);
	}

	public int getScreenHeight() {
		return(m_ScreenHeight);
	}

	
	protected void performClosingWindowActions() {
	}
	
	protected void performOpeningWindowActions() {				
	}

	
	protected void performOpenedWindowActions() {				
	}

	protected void performInitialWindowOpenActions() {				
	}

	
	public synchronized void addToolListener( ToolListener listener) {		
		m_Listeners.addElement( listener);
	}

	public synchronized void removeToolListener( ToolListener listener) {		
		m_Listeners.removeElement( listener);
	}
	
	
	/**
	 * Listeners are copied under the dialog's lock and called outside it, so adding or removing a
	 * listener during a callback does not change the current round.
	 */
	protected void notifyToolChanged( int toolID,String toolName) {
		
		ToolEvent event = new ToolEvent( this, toolID, toolName);
		
		Vector listenerCopy;
		
		synchronized ( this) {			
			listenerCopy = (Vector) m_Listeners.clone();
		}
		
		int numListeners = listenerCopy.size();
		
		for ( int i=0;i<numListeners;i++) {
			
			ToolListener l = (ToolListener) listenerCopy.elementAt( i);
			
			l.toolChanged( event);
			
		}
		
	}
	
	public void set5DImage( FiveDImage image5d) {
		
		m_5DImage = image5d;
		
	}
	

	public FiveDImage get5DImage() {
		
		return( m_5DImage);
		
	}
	

	public ImageCanvas getImageCanvas() {
		return (m_ImageCanvas);
	}

	
	/**
	 * Setting a canvas also replaces the current FiveDImage with the canvas's image, and clearing
	 * it clears the image; setImagePanel does the same, so whichever was set last wins.
	 */
	public void setImageCanvas( ImageCanvas canvas) {
		
		m_ImageCanvas = canvas;
		
		if (m_ImageCanvas != null) {
			
			m_5DImage = m_ImageCanvas.get5DImage();
			
		}
		else {
			
			m_5DImage = null;
			
		}
		
	}

    public ImagePanel getImagePanel() {
        return (m_ImagePanel);
    }
    
    public void setImagePanel(ImagePanel panel) {
        m_ImagePanel = panel;
        if (m_ImagePanel != null) {
            m_5DImage = m_ImagePanel.get5DImage();
        } else {
            m_5DImage = null;
        }
    }

	
	/**
	 * Showing a visible dialog only brings it to the front, and hiding a hidden one does nothing,
	 * so the hooks are not repeated for a dialog already in the requested state.
	 */
	public void display( boolean show) {
		
		boolean isShowing = this.isShowing();
							
		if (show == true) {

			if (isShowing == false) {				
				performOpeningWindowActions();
				addEventHandlers();
				// Started before setVisible because, for a modal dialog, setVisible blocks until
				// the dialog is closed.
				new OpenedDialogDelayedCallback( this).start();
				this.setVisible( true);		
			}
			else {				
				this.toFront();				
			}
			
		}
		else {
				
			if (isShowing == true) {				
				performClosingWindowActions();
				// Listeners hear about the close before the event handlers are removed and the
				// dialog is hidden.
				notifyToolChanged( TID_TOOL_CLOSE, TNAME_TOOL_CLOSE);
				removeEventHandlers();
				this.setVisible( false);				
			}
		
		}
						
	}
	
	protected void useDelayedWindowOpenedAction( boolean delayed) {		
		m_ThreadedWindowOpenAction = delayed;		
	}
	
	/**
	 * Registers the dialog itself, so the dispatcher calls handleKeyStroke, which returns false
	 * here unless a subclass overrides it.
	 */
	protected void addAppDispatchedKeyStroke( KeyStroke keystroke) {
		m_AppKeyStrokeDispatcher.addKeyStrokeListener( this,keystroke);
	}
	
	public boolean handleKeyStroke( KeyStroke keystroke) {
		return( false);
	}

	/**
	 * Closing from the window frame goes through display(false), so the same close hooks and
	 * listener notification run as for hiding from code.
	 */
	public void windowClosing( WindowEvent windowEvent) {		
		display( false);		
	}
	
	public void windowClosed( WindowEvent windowEvent) {		
	}
	
	/**
	 * With delayed opening, the initial actions run on a separate thread after a 500 sleep instead
	 * of inside this window event.
	 */
	public void windowOpened( WindowEvent windowEvent) {		
		if (m_ThreadedWindowOpenAction) {			
			new DelayedInitialDialogCallback( this, 500).start();
		}
		else {
			performInitialWindowOpenActions();
		}
	}
	
	public void windowIconified( WindowEvent windowEvent) {		
	}
	
	public void windowDeiconified( WindowEvent windowEvent) {		
	}
	
	public void windowActivated( WindowEvent windowEvent) {		
	}
	
	public void windowDeactivated( WindowEvent windowEvent) {		
	}
	
	
}


/* EOF */
