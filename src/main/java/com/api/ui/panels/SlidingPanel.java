package com.api.ui.panels;

import com.api.framework.util.Debug;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * This is a container panel that allows another panel to be assigned to it, which can then
 * be shown, hidden, or animated to move so it appears to slide in an out of view. 
 *
 */
public class SlidingPanel extends JPanel 
{
	
	// Used for serializable objects
	private static final long serialVersionUID = -1884678990471334352L;

	public static enum SlideOrientation 
	{
		SLIDE_FROM_TOP, 
		SLIDE_FROM_BOTTOM, 
		SLIDE_FROM_LEFT, 
		SLIDE_FROM_RIGHT
	}
	
	public static enum PanelXJustification
	{
		LEFT_JUSTIFIED, 
		RIGHT_JUSTIFIED, 
		CENTER_JUSTIFIED 
	}
	
	public static enum PanelYJustification
	{
		TOP_JUSTIFIED, 
		BOTTOM_JUSTIFIED, 
		CENTER_JUSTIFIED 
	}
	
	private static enum SlideDirection
	{
		SLIDE_IN, 
		SLIDE_OUT
	}

	// ATTRIBUTES
	// ----------------------------------
	
	private SlideOrientation m_Orientation = null;
	private PanelXJustification m_XJustification = null;
	private PanelYJustification m_YJustification = null;
	private JPanel m_ClientPanel = null;
	private long m_AnimationStart;
	private final static int ANIMATION_SLEEP	   = 40;
	/**
	 * Kept as a float so the elapsed-millisecond division in the timer gives a fraction and not a
	 * truncated integer.
	 */
	private final static float ANIMATION_DURATION  = 160;		// time Animation takes in milliseconds
	private int m_ClientPanelWidth = 0;
	private int m_ClientPanelHeight = 0;
	
	private int m_DefaultX = 0;
	private int m_DefaultY = 0;
	private int m_PanelWidth = 0;
	private int m_PanelHeight = 0;
	private boolean m_IsHidden;
	private final Timer m_AnimationTimer;

	private SlideDirection m_Direction;
	
	/**
	 * Creates the panel with a null layout and sets up the animation timer.
	 */
	public SlidingPanel()
	{
		// Calls the superclass directly because the override below ignores every layout change;
		// absolute bounds are needed for sliding.
		super.setLayout(null);
        
		ActionListener timerListener = new ActionListener()
		{
        	public void actionPerformed(ActionEvent event)
        	{
        		// Sizes and default positions are recomputed on every tick, so a resize of this
        		// panel during a slide is followed by the next frame.
        		_calculateDefaultPositions();
        		
        		// Fraction of the slide elapsed, clamped to 0.01..1 below. For example, 80 ms
        		// after the start of a 160 ms slide this is 0.5.
        		float percentComplete = (System.currentTimeMillis()-m_AnimationStart)/ANIMATION_DURATION;
        		
        		if (percentComplete < .01f)
        			percentComplete = .01f;
        		
        		if (percentComplete > 1)
        			percentComplete = 1;
        		
        		int xPos = 0;
        		int yPos = 0;
        		float deltaX = 0;
        		float deltaY = 0;
    		    
    		    // m_Direction is set by _startAnimationTimer before the timer starts, so each tick
    		    // knows which way to move.
    		    if (m_Direction == SlideDirection.SLIDE_IN)
    		    {
	        		switch (m_Orientation)
					{
	        	        case SLIDE_FROM_TOP: 
	        	        	
	        	        	
	        	        	xPos = m_DefaultX;
	        	        	// Moves from fully above the top edge (-height) toward 0. For example,
	        	        	// with a height of 100 at 0.5 complete, y is -50.
	        	        	yPos = (int)((m_ClientPanelHeight*percentComplete) - m_ClientPanelHeight);
	        	        					
	        	        	m_ClientPanel.setBounds(xPos, yPos, 
	        	        			m_ClientPanelWidth, m_ClientPanelHeight);
	        	        	
	        	        		        	        	
	        	            break;
	        	            
	        	        case SLIDE_FROM_BOTTOM:
	        	        	
	        	        			        	        	
	        	        	xPos = m_DefaultX;
	        	        	// Travel distance is the gap between the client height and the default
	        	        	// y, scaled by progress.
	        	        	deltaY = Math.abs(m_ClientPanelHeight - m_DefaultY)*percentComplete;  
	        	        	yPos = (int)(m_ClientPanelHeight - deltaY);  
	        	        	
							m_ClientPanel.setBounds(xPos, yPos, 
											m_ClientPanelWidth, m_ClientPanelHeight);
		        	        								        	
	        	            break;
	        	            
	        	        case SLIDE_FROM_LEFT:
	        	        			        	        	
	        	        	deltaX = m_ClientPanelWidth - m_DefaultX;
	        	        				        	        	
	        	        	// Starts at -(width - defaultX) and reaches 0 at completion. For
	        	        	// example, with a width of 200, defaultX 0 and 0.25 complete, x is
	        	        	// -150.
	        	        	xPos = -(int)(deltaX - deltaX*percentComplete);
	        	        	yPos =  m_DefaultY;  
	        	        		        	        	
							m_ClientPanel.setBounds(xPos, yPos, 
											m_ClientPanelWidth, m_ClientPanelHeight);
		        	        								        	
	        	            break;
	        	            
	        	        case SLIDE_FROM_RIGHT:
	        	        	
	        	        	deltaX = m_ClientPanelWidth - m_DefaultX;
	        	        				        	        	
	        	        	// Starts at the client width and moves left to defaultX.
	        	        	xPos = (int)(m_DefaultX + deltaX - deltaX*percentComplete);
	        	        	yPos =  m_DefaultY;  
	        	        		        	        	
							m_ClientPanel.setBounds(xPos, yPos, 
											m_ClientPanelWidth, m_ClientPanelHeight);
		        	        								        	
	        	            break;
	        	            
	        		}
    		    }
    		    else	// default is SLIDE_OUT
    		    {
	        		switch (m_Orientation)
					{
	        	        case SLIDE_FROM_TOP:
	        	        	
	
	        	        	xPos = m_DefaultX;	        	        	
							// Moves from 0 up to -height, so the panel ends just above the top
							// edge.
							yPos = (int)(-(m_ClientPanelHeight*percentComplete));	        	        	
	        	        						       		   						
	        	        	m_ClientPanel.setBounds(xPos, yPos, m_ClientPanelWidth, m_ClientPanelHeight);
	        	        	
	        	        		        	        	
	        	            break;
	        	            
	        	        case SLIDE_FROM_BOTTOM:
	        	        	
	        	        			        	        	
	        	        	xPos = m_DefaultX;
	        	        	deltaY = Math.abs(m_ClientPanelHeight - m_DefaultY)*percentComplete;  
	        	        	yPos = (int)(m_DefaultY + deltaY);  
	        	        	
							m_ClientPanel.setBounds(xPos, yPos, 
											m_ClientPanelWidth, m_ClientPanelHeight);
		        	        								        	
	        	            break;
	        	            
	        	        case SLIDE_FROM_LEFT:
	        	        			        	        	
	        	        	deltaX = Math.abs(m_ClientPanelWidth - m_DefaultX)*percentComplete;  
	        	        	xPos = (int)(m_DefaultX - deltaX);
	        	        	yPos =  m_DefaultY;  
	        	        		        	        	
							m_ClientPanel.setBounds(xPos, yPos, 
											m_ClientPanelWidth, m_ClientPanelHeight);
	                    
		        	        								        	
	        	            break;
	        	            
	        	        case SLIDE_FROM_RIGHT:
	        	        			        	        	
	        	        	// Moves right from defaultX to the client width as progress reaches 1.
	        	        	xPos = (int)(m_DefaultX + (m_ClientPanelWidth - m_DefaultX)*percentComplete);
	        	        	yPos =  m_DefaultY;  
	        	        		        	        	
							m_ClientPanel.setBounds(xPos, yPos, 
											m_ClientPanelWidth, m_ClientPanelHeight);
		        	        								        	
	        	            break;
	        	            
	        		}
    		    }
        		
        		// The timer stops only once the final frame at full progress has been placed.
        		if (percentComplete >= 1)
        		{
        			_stopAnimationTimer();
        		}
        	}
        };
        
        // A Swing Timer fires on the event dispatch thread every 40 ms, so one 160 ms slide runs
        // about four or five ticks.
        m_AnimationTimer = new Timer(ANIMATION_SLEEP, timerListener);
	}
	
	// OVERRIDDEN METHODS
	// ----------------------------------	
	
	public void setLayout(LayoutManager layout)
	{
		// do nothing - forces the layout to be null
	}
	
	/**
	 * Sets the panel that will be used as the panel to display/hide or slide as this panel grows
	 * or shrinks.
	 * 
	 * 
	 * @param clientPanel The panel that will be shown/hidden
	 * @param orientation The direction to move the panel when it is hidden
	 * @param xJustification  The horizontal placement of the panel within this panel 
	 * @param yJustification  The vertical placement of the panel within this panel  
	 */
	public void setPanelToSlide(JPanel clientPanel, 
							SlideOrientation orientation, 
							PanelXJustification xJustification, 
							PanelYJustification yJustification)
	{
		m_ClientPanel = clientPanel;		
		m_Orientation = orientation;
		m_XJustification = xJustification;
		m_YJustification = yJustification;
		
		
		// Adds the client panel without removing earlier children.
		add(m_ClientPanel);
		// _calculateDefaultPositions reads both justifications and the client panel, so they must
		// be assigned before this call.
		_calculateDefaultPositions();
	}
	
	/**
	 * Hides the panel immediately by moving it out of view on the side given by its orientation. 
	 */
	public synchronized void hidePanel()
	{
		if (m_ClientPanel != null)
		{
			// Stops any running slide first, so a timer tick cannot move the panel after this
			// immediate placement.
			_stopAnimationTimer();
			m_IsHidden = true;
			_calculateDefaultPositions();
			
			// Removing and re-adding keeps the client panel as the only child.
			removeAll();
	    	add(m_ClientPanel);
			
			switch (m_Orientation)
			{
		        case SLIDE_FROM_TOP: 	    
		        	m_ClientPanel.setBounds(m_DefaultX, -m_ClientPanelHeight, 
		        			m_ClientPanelWidth, m_ClientPanelHeight);
		        	break;
		            
		        case SLIDE_FROM_BOTTOM:

		        	// Off-screen positions use the client size as the offset, not the size of this
		        	// panel.
		        	m_ClientPanel.setBounds(m_DefaultX, m_ClientPanelHeight, 
							m_ClientPanelWidth, m_ClientPanelHeight);

		            break;
		            
		        case SLIDE_FROM_LEFT:
		        	
                	m_ClientPanel.setBounds(-m_ClientPanelWidth, m_DefaultY,
                			m_ClientPanelWidth, m_ClientPanelHeight);
		            
		            break;
		            
		        case SLIDE_FROM_RIGHT:

		        	m_ClientPanel.setBounds(m_ClientPanelWidth, m_DefaultY,
                			m_ClientPanelWidth, m_ClientPanelHeight);
		            
		            break;
		            
			}
			
            m_ClientPanel.revalidate();
            m_ClientPanel.repaint();

		}
		else
		{
			Debug.warn(this, "hidePanel() - Attempting to hide a panel that hasn't been defined yet");
		}
	}
	
	/**
	 * Shows the panel immediately at its default position. 
	 */
	public synchronized void showPanel()
	{
		if (m_ClientPanel != null)
		{
			_stopAnimationTimer();
			m_IsHidden = false;
			_calculateDefaultPositions();
			
			removeAll();
	    	add(m_ClientPanel);
	    	m_ClientPanel.setBounds(m_DefaultX,m_DefaultY, 
					m_ClientPanelWidth, m_ClientPanelHeight);
	        m_ClientPanel.revalidate();
	        m_ClientPanel.repaint();
	        
		}
		else
		{
			Debug.warn(this, "showPanel() - Attempting to show a panel that hasn't been defined yet");
		}
	}
	
	/**
	 * Sets up the class to shows the panel using a slide transition.
	 * 
	 */
	public synchronized void slideToShowPanel()
	{		
		// Restarting resets the start time, so a slide triggered mid-animation begins again from
		// its edge.
		_stopAnimationTimer();
		m_IsHidden = false;
		_startAnimationTimer(SlideDirection.SLIDE_IN);
	}
	
	/**
	 * 
	 * Sets up the class to hides the panel using a slide transition.
	 */
	public synchronized void slideToHidePanel()
	{		
		_stopAnimationTimer();
		m_IsHidden = true;
		_startAnimationTimer(SlideDirection.SLIDE_OUT);
	}
	
	/**
	 * @return <code>true</code> if the Panel is currently hidden
	 */
	public synchronized boolean isPanelHdden()
	{
		return m_IsHidden;
	}
	
	private void _startAnimationTimer(SlideDirection direction)
	{
		m_Direction = direction;
		m_AnimationStart = System.currentTimeMillis();			
		m_AnimationTimer.start();
	}
	
	private void _stopAnimationTimer()
	{
		// The timer is assigned last in the constructor; this check covers calls made before that
		// point.
		if (m_AnimationTimer != null)
		{
			m_AnimationTimer.stop();
		}
	}
	
	/**
	 * Recomputes the client panel size and its default position within this panel.
	 */
	private void _calculateDefaultPositions()
	{
		Dimension d = m_ClientPanel.getPreferredSize();
		m_ClientPanelWidth = d.width;
		m_ClientPanelHeight = d.height;

		d = this.getSize();		
		m_PanelWidth = d.width;
		m_PanelHeight = d.height;
        
		switch (m_XJustification)
		{
		    case LEFT_JUSTIFIED:
		    	m_DefaultX = 0;
		    	break;
		    case RIGHT_JUSTIFIED:
		    	// Negative when the client panel is wider than this panel, which puts it partly
		    	// off the left edge.
		    	m_DefaultX = d.width-m_ClientPanelWidth;	
		    	break;
		    case CENTER_JUSTIFIED:
		    	m_DefaultX = (d.width-m_ClientPanelWidth)/2;
		    	break;
		}
        
		switch (m_YJustification)
		{
		    case TOP_JUSTIFIED:
		    	m_DefaultY = 0;
		    	break;
		    case BOTTOM_JUSTIFIED:
		    	m_DefaultY = d.height-m_ClientPanelHeight;	
		    	break;
		    case CENTER_JUSTIFIED:
		    	m_DefaultY = (d.height-m_ClientPanelHeight)/2;
		    	break;
		}
	}
	
	public void paint(Graphics g)
	{		
		if (m_ClientPanel != null)
		{
    		// A zero size means positions were computed before this panel was laid out, so they
    		// are computed again once painting happens.
    		if (m_PanelWidth == 0 || m_PanelHeight == 0)
    		{
    			_calculateDefaultPositions();
    		}
		}
		
		super.paint(g);
	}
	
	
}
