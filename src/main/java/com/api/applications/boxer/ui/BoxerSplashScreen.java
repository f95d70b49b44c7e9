/*
 * Shows an undecorated 460 by 90 splash window, centered, with a dark raised panel and one large
 * label, and updates that label with progress text. The constructor builds the layout, calls
 * setText with an empty string, shows the window at once and then sets a wait cursor. setText puts
 * the application name, a fixed version and the given text into HTML on the label, and the given
 * text into the window title. It runs this update on the Swing event dispatch thread, queuing it
 * there when the caller is on another thread.
 */
package com.api.applications.boxer.ui;

import com.api.framework.applications.BaseApplication;
import com.api.ui.components.SplashScreenInterface;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * BoxerSplashScreen is a 'drop-in' Swing implementation of the SplashScreenInterface.
 * 
 * See SplashScreenInterface.java
 * 
 */
public class BoxerSplashScreen extends JFrame implements SplashScreenInterface
{
    
    private final String m_AppName;
    private final JLabel m_Text;
    private final JPanel m_BackgroundPanel;
    /**
     * Kept so that setText asks for the application name on each update rather than using a stored
     * copy.
     */
    private final BaseApplication m_Application;
            
    
    public BoxerSplashScreen( BaseApplication application )
    {          
        m_Application = application;
        
        m_AppName = application.getApplicationName();
        
        setSize(460, 90);
        setUndecorated(true);
        m_BackgroundPanel = new JPanel();
        m_BackgroundPanel.setBackground( new java.awt.Color(65,65,65) );
        // This label has no text and no icon, so it fills the NORTH slot with nothing visible.
        JLabel logo = new JLabel();
        logo.setVerticalTextPosition(SwingConstants.CENTER);
        logo.setHorizontalTextPosition(SwingConstants.CENTER);
        logo.setIcon(null);
        m_Text = new JLabel();
        // The preferred size of 400 by 50 sits inside the fixed 460 by 90 window, leaving room for
        // the bevel border.
        m_Text.setPreferredSize( new java.awt.Dimension(400,50) );
        Container contentPane = getContentPane();        
        contentPane.setLayout(new BorderLayout());
        m_BackgroundPanel.setBorder( javax.swing.BorderFactory.createRaisedBevelBorder() );
        m_BackgroundPanel.setLayout(new BorderLayout());
        m_BackgroundPanel.add( m_Text, BorderLayout.CENTER);
        m_BackgroundPanel.add( logo, BorderLayout.NORTH);
        contentPane.add( m_BackgroundPanel, java.awt.BorderLayout.CENTER);
        setIconImage( com.api.framework.util.SimpleImageIcon.loadImageIcon("/images/simulator.gif").getImage());
        // Centering must come after setSize so that the 460 by 90 size is used to place the
        // window.
        com.api.framework.swing.SwingUtil.centerWindow( this );
        // When the constructor runs off the dispatch thread, this update is only queued and may be
        // applied after setVisible has shown an empty label.
        setText("");
        setVisible( true);
        setCursor( new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));      
    }
    
    public void setText( final String text )
    {                
        // The setText( String text ) method can be called from within the Swing EventDispatch
        // thread or outside it.
        // As it diddles with the UI, it needs to be run within the EventDispatch thread.
        
        if(!SwingUtilities.isEventDispatchThread())
        {            
            // invokeLater returns without waiting, so the caller goes on before the label changes.
            // The text parameter is final so that the Runnable can capture it.
            SwingUtilities.invokeLater(new Runnable() 
            {
                public void run() 
                {
                    setTitle( text );
                    // The label is removed and added back at CENTER, with invalidate in between,
                    // so the panel lays itself out again for the new text.
                    m_BackgroundPanel.remove( m_Text );
                    // For example, with application name "X" and text "Loading", the label shows "
                    // X  -  V7.0...Loading" in large bold light-blue type. The text is inserted as
                    // is, so any HTML inside it is interpreted.
                    m_Text.setText( "<html><b><font color=\"" + "#CCEEFF" + "\"><font size=\"6\">&nbsp;&nbsp;"  + m_Application.getApplicationName() + "&nbsp;&nbsp;-&nbsp;&nbsp;V" + "7.0" + "..." + text + "</html>" );
                    m_Text.invalidate();
                    m_BackgroundPanel.add( m_Text, BorderLayout.CENTER);
                    repaint();
                }
            });                        
        }       
        else
        {            
            // Repeats the queued branch step for step but runs directly, because the caller is
            // already on the dispatch thread. A change to one branch has to be made in the other
            // as well.
            setTitle( text );
            m_BackgroundPanel.remove( m_Text );
            m_Text.setText( "<html><b><font color=\"" + "#CCEEFF" + "\"><font size=\"6\">&nbsp;&nbsp;"  + m_Application.getApplicationName() + "&nbsp;&nbsp;-&nbsp;&nbsp;V" + "7.0" + "..." + text + "</html>" );
            m_Text.invalidate();
            m_BackgroundPanel.add( m_Text, BorderLayout.CENTER);
            repaint();
        }
    }    
}
