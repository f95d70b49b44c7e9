/*
 * Builds an application main window on top of ToolWindow. Every constructor passes its sizing to
 * the superclass and then runs _init. _init gives the content container a BorderLayout and can
 * stack a fixed toolbar and a ToolOptionPanel in a top panel at its north edge. It also installs a
 * menu bar and routes window closing to the application's quit handling. Toolbar buttons added
 * later take their square size from m_DefaultToolDim, so setMaximumToolBarHeight must come before
 * addToolBarTool to affect them. Key events from components in this window's root pane become
 * KeyStrokes and go to the inherited key stroke dispatcher, which may consume them.
 */
package com.api.ui.windows;

import com.api.framework.applications.BaseApplication;
import com.api.framework.events.KeyStrokeListener;
import com.api.ui.components.UserButton;
import com.api.ui.panels.ToolOptionPanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;

public class BaseApplicationWindow extends ToolWindow {

	private static final long serialVersionUID = -7240503302261512971L;

	/**
	 * Side length in pixels of each toolbar button until setMaximumToolBarHeight changes it.
	 */
	private static final int DEFAULT_TOOL_BUTTON_HEIGHT = 26;
	
	private JToolBar m_ToolBar;

	private JMenuBar m_MenuBar;
	
	private JPanel m_TopPanel;
	
	private ToolOptionPanel m_OptionPanel;
	
	/**
	 * Square size given to each new toolbar button; it stays null when no toolbar is created, and
	 * addToolBarTool then returns before using it.
	 */
	private Dimension m_DefaultToolDim;

	protected ToolTipManager m_ToolTipManager = ToolTipManager.sharedInstance();

	private int m_ToolHeight;

	/**
	 * Null means the toolbar, top panel and buttons keep their default backgrounds.
	 */
	private Color m_ToolbarBackgroundColor;

	
	/**
	 * Every constructor ends in the same _init; they differ only in how the superclass is sized
	 * and, in one overload, the two colors.
	 */
	public BaseApplicationWindow( String windowTitle,boolean createToolBar,boolean createToolOptions) {

		super( windowTitle, true);

		_init( createToolBar, createToolOptions, null, null);		
		
	}
	
	
	public BaseApplicationWindow( int width, int height, String windowTitle,boolean createToolBar,boolean createToolOptions) {

		super(width,height,windowTitle, true);
		
		_init( createToolBar, createToolOptions, null, null);	
		
	}

	public BaseApplicationWindow( int width, int height, String windowTitle,boolean createToolBar,boolean createToolOptions,Color toolBarBackgroundColor,Color optionPanelColor) {

		super(width,height,windowTitle, true);
		
		_init( createToolBar, createToolOptions, toolBarBackgroundColor, optionPanelColor);	
	
	}

	public BaseApplicationWindow( int left,int top,int width,int height, String windowTitle,boolean createToolBar,boolean createToolOptions) {

		super( left,top,width,height, windowTitle, true);
		
		_init( createToolBar, createToolOptions, null, null);	
		
	}

	public JToolBar getToolBar() {
		return(m_ToolBar);
	}

	/**
	 * Affects only buttons added after this call; existing buttons keep their size. For example,
	 * 32 makes later buttons 32 by 32 pixels.
	 */
	public void setMaximumToolBarHeight( int toolHeight) {
		
		m_ToolHeight = toolHeight;
				
		m_DefaultToolDim = new Dimension( m_ToolHeight, m_ToolHeight);
		
	}
	
	public int getMaximunToolBarHeight() {
		return(m_ToolHeight);
	}
	
	/**
	 * Returns null when the window was built without a toolbar. Otherwise the button is square,
	 * takes the toolbar color if one was given, and is appended after the existing tools.
	 */
	public UserButton addToolBarTool( ImageIcon icon,String toolTipText) {
		
		UserButton button = null;
		
		if (m_ToolBar != null) {
			
			button = new UserButton();
			
		    button.setIcon( icon);
		    
			button.setPreferredSize( m_DefaultToolDim);
			
		    button.setMaximumSize( m_DefaultToolDim);
		    
		    if (m_ToolbarBackgroundColor != null) {
		    	
		    	button.setBackground( m_ToolbarBackgroundColor);
		    	
		    }
		    
			button.setToolTipText( toolTipText);
		    
			m_ToolBar.add( button);
			
	    	// Revalidates so the new button is laid out without waiting for another layout pass.
	    	m_ToolBar.validate();
			
		}
		
		return( button);
	}
	
	public void addToolBarSeparator() {
		
		if (m_ToolBar != null) {
		
			m_ToolBar.addSeparator();
		
		}
		
	}

	public JMenuBar getMainMenuBar() {
		return(m_MenuBar);
	}
	
	/**
	 * Keystrokes registered here are triggered by the AWT event listener installed in
	 * _addKeyListener.
	 */
	protected void addKeyStrokeListener( KeyStrokeListener keyStrokeListener,KeyStroke keyStroke) {
		m_AppKeyStrokeDispatcher.addKeyStrokeListener( keyStrokeListener, keyStroke);
	}

	protected void removeKeyStrokeListener( KeyStrokeListener keyStrokeListener,KeyStroke keyStroke) {
		m_AppKeyStrokeDispatcher.removeKeyStrokeListener( keyStrokeListener, keyStroke);
	}

	
	/**
	 * Runs from the WindowAdapter set up in _init when the user closes the window; subclasses can
	 * override it to change what closing does.
	 */
	protected void windowCloseHandling() {
		
		BaseApplication.getInstance().handleQuit();
		
	}
	
	protected ToolOptionPanel getToolOptionPanel() {
		return(m_OptionPanel);
	}
	
	
	public void windowClosing( WindowEvent event) {
		
	}

	public void performExitCleanup() {		
	}
	
	/**
	 * The option panel is only built when a toolbar is also requested, because it lives in the
	 * same top panel below the toolbar.
	 */
	private void _init( boolean createToolBar,boolean createToolOptions,Color toolBarBackgroundColor,Color optionPanelColor) {
		
		m_Container.setLayout( new BorderLayout());
		
		m_ToolbarBackgroundColor = toolBarBackgroundColor;
		
		if (createToolBar) {
			
			m_ToolHeight = DEFAULT_TOOL_BUTTON_HEIGHT;
			
			m_DefaultToolDim = new Dimension( m_ToolHeight, m_ToolHeight);
	
			m_ToolBar = new JToolBar();
									
			m_ToolBar.setFloatable( false);
				
			m_TopPanel = new JPanel();
			
			m_TopPanel.setLayout( new GridBagLayout());
			
			// The toolbar sits in row 0, anchored top-left at its preferred width; the option
			// panel in row 1 stretches horizontally.
			m_TopPanel.add( m_ToolBar,new GridBagConstraints( 0,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets( 0,0,0,0),0,0));
			
			if (m_ToolbarBackgroundColor != null) {
				
				m_ToolBar.setBackground( m_ToolbarBackgroundColor);
										
				m_TopPanel.setBackground( m_ToolbarBackgroundColor);
				
			}
															
			if (createToolOptions) {

				m_OptionPanel = new ToolOptionPanel( optionPanelColor, true);
				
				m_TopPanel.add( m_OptionPanel,new GridBagConstraints( 0,1,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets( 0,0,0,0),0,0));
				
			}
			
			m_Container.add( m_TopPanel, BorderLayout.NORTH);
				
		}
		
		m_MenuBar = new JMenuBar();
		
		// The menu bar is created whether or not a toolbar is, so getMainMenuBar does not return
		// null after construction.
		this.setJMenuBar(m_MenuBar);
		
		addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent event) {
					windowCloseHandling();
				}	
				public void windowActivated( WindowEvent event) {
				}				
				public void windowDeactivated(WindowEvent event) {
				}			
			}
		);
		
		this._addKeyListener();	
		
	}
	
	
	/**
	 * Routes key events of this window's components to the application key stroke dispatcher.
	 */   
	private void _addKeyListener() {
		
		this.getToolkit().addAWTEventListener(
			new AWTEventListener() {
				public void eventDispatched( AWTEvent event) {
					if (event instanceof KeyEvent) {						
						KeyEvent keyEvent = (KeyEvent)event;
						// Only events whose source is a JComponent in this window's root pane are
						// handled; events from other windows pass through untouched.
						if ((keyEvent.getSource() instanceof JComponent) && ((JComponent)keyEvent.getSource()).getRootPane().equals(BaseApplicationWindow.this.getRootPane())) {							
							boolean isKeyReleased;					
							// Key presses and typed events both map to non-release keystrokes;
							// only KEY_RELEASED sets the release flag.
							if (keyEvent.getID() == KeyEvent.KEY_RELEASED) {							
								isKeyReleased = true;			
							}
							else {							
								isKeyReleased = false;							
							}
							KeyStroke keyStrike = KeyStroke.getKeyStroke( keyEvent.getKeyCode(), keyEvent.getModifiers(), isKeyReleased);							
							// The event is consumed only when the dispatcher reports that a
							// listener handled the keystroke.
							if (m_AppKeyStrokeDispatcher.triggerKeyStroke( keyStrike)) {
								keyEvent.consume();
							}							
						}						
					}						
				}
			}, AWTEvent.KEY_EVENT_MASK
		);			
	}

	
}


/* eof */
