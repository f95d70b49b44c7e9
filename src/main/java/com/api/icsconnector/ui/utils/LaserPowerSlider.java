/*
 * A vertical slider for one laser filter's power, showing a bar with a draggable control, the
 * filter name and a percent label below it, and red arrows above and below when selected. The
 * value is an integer in the min..max range; getPower turns it into a fraction of the range, and
 * setPower turns a fraction back into a value, with both writers bumping a value of zero to 1. A
 * press on the control starts a drag, each drag step that changes the value notifies listeners,
 * and the release sends the fraction to the shared ScanManager for the filter. A left click sends
 * a selected event. The control's position is recorded while painting and read by the mouse hit
 * test, so input always uses the last painted layout.
 */
package com.api.icsconnector.ui.utils;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.icsconnector.events.LaserPowerSliderEvent;
import com.api.icsconnector.events.LaserPowerSliderEventListener;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.GuiUtil;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class LaserPowerSlider extends JPanel
{
    /**
     * These fields are static, so the arrow, padding and label-area setters below change them for
     * every slider. LaserPowerLabelPanel also reads the two disable-overlay fields here.
     */
    public static int ARROW_WIDTH = 8;
    public static int ARROW_HEIGHT = 10;
    private Color m_ArrowColor = Color.RED;
    public static int PADDING_SIZE = 4;
    public static int LABEL_STUFF_HEIGHT = 26;
    public static float m_Alpha = 0.5f;
    /**
     * A half-transparent source-over composite; filling with DISABLE_PANEL_Color through it grays
     * out whatever was painted underneath.
     */
    public static AlphaComposite DISABLE_PANEL_ALPHA_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, m_Alpha);
    public static Color DISABLE_PANEL_Color = Color.GRAY;
    
    private ICFilter m_LaserPowerFilter = null;
    /**
     * Stays -1 until a caller sets it; this class only stores and returns it.
     */
    private int m_LaserPowerFilterIndex = -1;
    
    private boolean m_IsSelected = false;
    private Color m_SliderColor = Color.RED;
    private final Color m_SliderBarEdgeColor = Color.GRAY.darker();
    private Font m_WavelengthLabelFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_M1);
    private Font m_PercentValueLabelFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_M3);
    
    private Color m_WavelengthLabelColor = Color.BLACK;
    private Color m_PercentValueLabelColor = Color.BLACK;
    /**
     * Recomputed from the canvas height on every paint and read by _toValue, so mouse positions
     * map against the last painted bar.
     */
    private int m_SliderStartY = 0;
    private int m_SliderEndY = 0;
    private final int m_SliderBarWidth = 6;
    private final int m_SliderControlWidth = 20;
    private final int m_SliderContorlHeight = 8;
    /**
     * Center of the control as last drawn, -1 before the first paint, and used as the hit-test
     * anchor in _mouseIsInControl.
     */
    private int m_SliderContorlCanvasPositionX = -1; 
    private int m_SliderContorlCanvasPositionY = -1; 
    /**
     * Set on mouse press when the press lands on the control, and cleared on every release; it
     * gates both dragging and the release handling.
     */
    private boolean m_MouseInControl = false;
    private String m_WavelengthLabel = "405";
    private String m_PercentValue = "50 %";
    
    private int m_Value = 50;
    private int m_SliderMinValue = 0;
    private int m_SliderMaxValue = 100;
    private boolean m_Enabled = true;

    private PaintingComponent m_PaintingComponent = null;
    private Vector<LaserPowerSliderEventListener> m_EventListeners = null;
    
    
    /**
     * Constructor for the slider.
     * 
     * @param filter
     * @param minValue
     * @param maxValue
     * @param value 
     */
    public LaserPowerSlider(ICFilter filter, int minValue, int maxValue, int value)
    {
        super();
        
        m_LaserPowerFilter = filter;
        m_SliderMinValue = minValue;
        m_SliderMaxValue = maxValue;
        // _init ends with setPower from the filter's current laser power, which replaces this
        // value, so the current filter power wins over the argument.
        m_Value = value;
        

        _init();
    }
    
    /**
     * Constructor for the slider with default min, max and starting values.
     * Min == 0, max == 100 and value == 50.
     *      
     * @param filter 
     */
    public LaserPowerSlider(ICFilter filter)
    {
        super();
        
        m_LaserPowerFilter = filter;
        m_SliderMinValue = 0;
        m_SliderMaxValue = 100;
        // Like the other constructor, _init then replaces this 50 with the filter's current power.
        m_Value = 50;       
        

        _init();
    }
    
 
    
    /**
     * Needs a non-null filter, whose name becomes the wavelength label. The painting component and
     * listener vector are created before setPower runs, because setPower repaints the component.
     */
    private void _init()
    {
        m_WavelengthLabel = m_LaserPowerFilter.getFilterName();
        
        m_PaintingComponent = new PaintingComponent();
        setLayout(new BorderLayout());
        add(m_PaintingComponent, BorderLayout.CENTER);
        
        m_EventListeners = new Vector<LaserPowerSliderEventListener>();
        
        setPower(m_LaserPowerFilter.getLaserPower());
    }
    
    public boolean isSelected()
    {
        return m_IsSelected;
    }

    public void setSelected(boolean selected)
    {
        m_IsSelected = selected;
        
        m_PaintingComponent.repaint();
    }
    
    
    /**
     * dPercentValue is a fraction from 0 to 1, not a percent, as the *100 in the label shows. The
     * mapping is the same as in setPower, with the selection flag set as well and one repaint
     * covering both.
     */
    public void setSliderInfo(boolean bSelected, double dPercentValue)
	{

		m_IsSelected = bSelected;		

		// The fraction is scaled by the range width and offset by the minimum. Example:
		// 0.25 over range 0..100 gives 25.
		m_Value = m_SliderMinValue + Math.round((float)dPercentValue * (m_SliderMaxValue-m_SliderMinValue));
        
		//never want to send a value of zero.
        if(m_Value == 0)
        {
            m_Value = 1;
        }
		
		// The label is built from the fraction, not from m_Value, so input 0.0 over 0..100 stores
		// value 1 but still shows "0 %".
		m_PercentValue = "" + Math.round(dPercentValue*100) + " %";
	
		m_PaintingComponent.repaint();
	}

    public Color getSliderColor()
    {
        return m_SliderColor;
    }

    public void setSliderColor(Color sliderColor)
    {
        m_SliderColor = sliderColor;
        
        m_PaintingComponent.repaint();
    }
    
    /**
     * Replaces the filter name that _init put in the label.
     */
    public void setWavelengthLabel(String wavelengthLabel)
    {
    	m_WavelengthLabel = wavelengthLabel;
        
        m_PaintingComponent.repaint();
    }
    
    public String getWavelengthLabel()
    {
    	return m_WavelengthLabel;
    }

    public void setWavelengthLabelFont(Font labelFont)
    {
    	m_WavelengthLabelFont = labelFont;
        
        m_PaintingComponent.repaint();
    }

    public void setPercentValueLabelFont(Font labelFont)
    {
    	m_PercentValueLabelFont = labelFont;
        
        m_PaintingComponent.repaint();
    }

    public void setWavelengthLabelColor(Color labelColor)
    {
    	m_WavelengthLabelColor = labelColor;
        
        m_PaintingComponent.repaint();
    }

    public void setPercentValueLabelColor(Color labelColor)
    {
    	m_PercentValueLabelColor = labelColor;
        
        m_PaintingComponent.repaint();
    }
    
    /**
     * Writes a static field, so the arrows of every slider change, though only this slider is
     * repainted here.
     */
    public void setArrowWidth(int arrowWidth)
    {
        ARROW_WIDTH = arrowWidth;
        
        m_PaintingComponent.repaint();
    }

    public void setArrowHeight(int arrowHeight)
    {
        ARROW_HEIGHT = arrowHeight;
        
        m_PaintingComponent.repaint();
    }

    public void setArrowColor(Color arrowColor)
    {
        m_ArrowColor = arrowColor;
        
        m_PaintingComponent.repaint();
    }

    /**
     * Static and shared by every slider; it moves the bar's start and end away from the arrows on
     * the next paint.
     */
    public void setPaddingSize(int paddingSize)
    {
        PADDING_SIZE = paddingSize;
        
        m_PaintingComponent.repaint();
    }

    /**
     * Static and shared by every slider; it is the height kept free below the bar for the
     * wavelength and percent labels.
     */
    public void setLabelStuffHeight(int labelStuffHeight)
    {
        LABEL_STUFF_HEIGHT = labelStuffHeight;
        
        m_PaintingComponent.repaint();
    }
    
    /**
     * super.setEnabled is not called; the local flag is what the mouse handlers check and what
     * adds the gray overlay at paint time.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        m_Enabled = enabled;
        
        m_PaintingComponent.repaint();
    }

    public ICFilter getLaserPowerFilter()
    {
        return m_LaserPowerFilter;
    }

    public int getLaserPowerFilterIndex()
    {
        return m_LaserPowerFilterIndex;
    }

    public void setLaserPowerFilterIndex(int laserPowerFilterIndex)
    {
        m_LaserPowerFilterIndex = laserPowerFilterIndex;
    }

    /**
     * Returns the value's offset from the minimum as a fraction of the range width; a zero-width range returns 0.0 instead
     * of dividing by zero.
     */
    public double getPower()
    {
        double power = 0.0;
        int threshold = (m_SliderMaxValue-m_SliderMinValue);

        //don't want to divide by zero.
        if(threshold != 0)
        {
            // Example: with min 10, max 110 and value 60, power is 50/100 = 0.5.
            power = ((double)(m_Value - m_SliderMinValue))/threshold;
        }
        
        return power;
    }
    
    public void setPower(double d)
    {
        // The scaling is done in float and rounded. Example: d=0.333 over 0..100 gives 33.3, which
        // rounds to 33, with the label "33 %". d is not clamped to 0..1.
        m_Value = m_SliderMinValue + Math.round((float)d * (m_SliderMaxValue-m_SliderMinValue));  
        
        //never want to send a value of zero.
        if(m_Value == 0)
        {
            m_Value = 1;
        }
        
        m_PercentValue = "" + Math.round(d*100) + " %";
        
        m_PaintingComponent.repaint();
    }

    public int getValue()
    {
        return m_Value;
    }
    
    /**
     * The value is stored as given, with no clamp to min..max, and m_PercentValue is not
     * refreshed, so the percent text keeps its old value until setPower, setSliderInfo or a drag
     * changes it.
     */
    public void setValue(int value)
    {
        m_Value = value;
        
        //never want to send a value of zero.
        if(m_Value == 0)
        {
            m_Value = 1;
        }
        
        m_PaintingComponent.repaint();
    }
    
    public int getMinimum()
    {
        return m_SliderMinValue;
    }
    
    /**
     * Changing the range does not rescale m_Value or the label; only the control's drawn position
     * and later mouse mapping use the new bounds.
     */
    public void setMinimum(int minValue)
    {
        m_SliderMinValue = minValue;

        m_PaintingComponent.repaint();
    }
    
    public int getMaximum()
    {
        return m_SliderMaxValue;
    }
    
    public void setMaximum(int maxValue)
    {
        m_SliderMaxValue = maxValue;
        
        m_PaintingComponent.repaint();
    }
    
    public void setSliderRange(int minValue, int maxValue)
    {
        m_SliderMinValue = minValue;
        m_SliderMaxValue = maxValue;
        
        m_PaintingComponent.repaint();
    }
    
     /**
      * Registration locks this slider, the same monitor _notifyEvent holds while copying, so a
      * copy never sees a half-finished add or remove.
      */
     public synchronized void addLaserPowerSliderEventListener(LaserPowerSliderEventListener l)
     {
         m_EventListeners.addElement(l);
     }
     
     public synchronized void removeLaserPowerSliderEventListener(LaserPowerSliderEventListener l)
     {
         m_EventListeners.removeElement(l);
     }
     
     /**
      * Listeners run on the calling thread in registration order; an exception from one stops the
      * rest from being called.
      */
     private void _notifyEvent(LaserPowerSliderEvent evt)
     {
         Vector listeners;
         
         
        // Make a copy of the current listeners vector in case listener list
        // changes during the execution of this method.
        synchronized(this)
        {
            listeners = (Vector)m_EventListeners.clone();
        }
        
        
        for(int i = 0; i < listeners.size(); ++i)
        {
            LaserPowerSliderEventListener l = (LaserPowerSliderEventListener)listeners.elementAt(i);
            
            l.laserPowerSliderEventReceived(evt);
        }
     }    

     /**
      * Acts as its own mouse and motion listener, so painting and input handling share the outer
      * slider's fields directly.
      */
     private class PaintingComponent extends JComponent implements MouseListener, MouseMotionListener
     {
        private int m_CanvasWidth = 0;
        private int m_CanvasHeight = 0;

    
        
        public PaintingComponent()
        {            
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        @Override
        protected void paintComponent(Graphics g)
        {
            Graphics2D g2D = (Graphics2D)g;
            
            // Anti-aliased text.
            GuiUtil.antiAlias(g2D);
            
            
            m_CanvasWidth = getWidth();
            m_CanvasHeight = getHeight();
            
            if(m_CanvasWidth <= 0 || m_CanvasHeight <= 0)
            {
                return;
            }
            
            // The bar runs from just below the top arrow and padding down to above the bottom
            // arrow, padding and label area. Example: height 200 with the defaults gives start 14
            // and end 200-10-4-26=160.
            m_SliderStartY = ARROW_HEIGHT + PADDING_SIZE;
            m_SliderEndY = m_CanvasHeight - ARROW_HEIGHT - PADDING_SIZE - LABEL_STUFF_HEIGHT; 
            
            
            
            // The bar is drawn first because it records the control position, then the labels and
            // arrows; the disable overlay comes last so it covers all of them.
            _drawSlider(g2D);
            _drawLabel(g2D);

            if(m_IsSelected)
            {
                _drawArrow(g2D);
            }            
            
            // Draw a disable panel when disabled.
            if(!m_Enabled)
            {
                g2D.setColor(DISABLE_PANEL_Color);
                g2D.setComposite(DISABLE_PANEL_ALPHA_COMPOSITE);

                g2D.fillRect(0, 0, m_CanvasWidth, m_CanvasHeight);
            }
        }

        private void _drawLabel(Graphics2D g2D)
        {
            // Calculate center W and H.
            int xCenter = m_CanvasWidth / 2 ;
            int yStart = m_CanvasHeight;
            
            // Paint the Wavelength label for the slider.
            g2D.setColor(m_WavelengthLabelColor);
            
            g2D.setFont(m_WavelengthLabelFont);
            
            FontRenderContext frc = g2D.getFontRenderContext();
            TextLayout layout = new TextLayout(m_WavelengthLabel, m_WavelengthLabelFont, frc);
            double tlWidth = layout.getBounds().getWidth();
            double tlHeight = layout.getBounds().getHeight();
            
            int xStartOfName = xCenter - (int)(tlWidth / 2.0);
            // The name's baseline sits one text height below the top of the label area. Example:
            // height 200 and text height 9 give 200-10-26+9=173.
            int yStartOfName = yStart - ARROW_HEIGHT - LABEL_STUFF_HEIGHT + (int)tlHeight;
            g2D.drawString(m_WavelengthLabel, xStartOfName, yStartOfName);


            // Paint the Percent label for the slider.
            g2D.setColor(m_PercentValueLabelColor);
            
            g2D.setFont(m_PercentValueLabelFont);
            
            layout = new TextLayout(m_PercentValue, m_PercentValueLabelFont, frc);
            tlWidth = layout.getBounds().getWidth();
            tlHeight = layout.getBounds().getHeight();
            
            xStartOfName = xCenter - (int)(tlWidth / 2.0);
            // The percent text goes one text height plus 4 pixels below the name's baseline, e.g.
            // 173+10+4=187 for a 10-pixel-high text.
            g2D.drawString(m_PercentValue, xStartOfName, yStartOfName + (int)tlHeight + 4);
        }

        private void _drawSlider(Graphics2D g2D)
        {
            // Calculate center W and H.
            int xCenter = m_CanvasWidth / 2 ;
            // Centers the 6-pixel bar on the canvas by starting it half its width left of center.
            int xStart = xCenter - (m_SliderBarWidth / 2);
            int yStart = m_SliderStartY;
            int barWidth = m_SliderBarWidth;
            int barHeight = (m_SliderEndY - m_SliderStartY);
           
            
            // Paint the slider.
            g2D.setColor(m_SliderColor);
            
            // Paint slider bar.
            Color leftBar = m_SliderColor.darker().darker();
            Color rightBar = m_SliderColor.brighter().brighter();
            GradientPaint gradientBar = new GradientPaint(xStart, yStart, leftBar, xStart, yStart + barHeight, rightBar);
            g2D.fillRoundRect(xStart, yStart, barWidth, barHeight, 4, 4);
            g2D.setColor(m_SliderBarEdgeColor);
            g2D.drawRoundRect(xStart, yStart, barWidth, barHeight, 4, 4);
            
            
            // Paint slider control.
            g2D.setColor(m_SliderColor);
            int controlBallStartX = xCenter - m_SliderControlWidth/2;           
            // The control is placed at the fraction (max - value)/max of the bar height from the
            // top, so higher values sit higher. The integer math multiplies before dividing.
            // Example: bar 146, max 100, value 25 gives 146*75/100=109, so the center is at
            // 14+109=123 and the top at 123-4=119.
            int controlBallStartY = yStart + 
                    (barHeight * (m_SliderMaxValue - m_Value) / m_SliderMaxValue) -
                        m_SliderContorlHeight/2;
            
          
            
            g2D.fillRoundRect(controlBallStartX, controlBallStartY, 
                    m_SliderControlWidth, m_SliderContorlHeight, 6, 6);
            g2D.setColor(Color.GRAY);
            g2D.drawRoundRect(controlBallStartX, controlBallStartY, 
                    m_SliderControlWidth, m_SliderContorlHeight, 6, 6);
                
            
            // Keep a map of the control ball position.
            m_SliderContorlCanvasPositionX = xCenter;  
            // Adding back half the height stores the control's center, which _mouseIsInControl
            // uses to rebuild its rectangle.
            m_SliderContorlCanvasPositionY = controlBallStartY+m_SliderContorlHeight/2;
        }

        private void _drawArrow(Graphics2D g2D)
        {
            // Calculate center W and H.
            int xCenter = m_CanvasWidth / 2 ;
            int yStart = m_CanvasHeight;
            
            
            // Paint the arrow.
            g2D.setColor(m_ArrowColor);
            
            // Paint upper arrow.
            GeneralPath arrow = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            // The top arrow points down from the top edge and the bottom arrow points up from the
            // bottom edge; each is ARROW_HEIGHT tall, which is the space paintComponent keeps free
            // above and below the bar.
            arrow.moveTo(xCenter - ARROW_WIDTH/2, 0);
            arrow.lineTo(xCenter + ARROW_WIDTH/2, 0);
            arrow.lineTo(xCenter, ARROW_HEIGHT);
            arrow.closePath();
            
            g2D.fill(arrow);
            
            // Paint lower arrow.
            arrow = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            arrow.moveTo(xCenter - ARROW_WIDTH/2, yStart);
            arrow.lineTo(xCenter + ARROW_WIDTH/2, yStart);
            arrow.lineTo(xCenter, yStart - ARROW_HEIGHT);
            arrow.closePath();
        
            g2D.fill(arrow);
        }

        @Override
        public void mouseDragged(MouseEvent e)
        {
            if(!m_Enabled)
            {
                return;
            }
            
            if(m_MouseInControl)
            {
                // Listeners hear only real changes, and the percent label updates with them; the
                // laser itself is set on release, not while dragging.
                int newValue = _toValue(e.getY());
                
                if(newValue != m_Value)
                {
                    m_Value = newValue;

                    _handleValueChanged();
                }
                
                this.repaint();
            }
        }

        @Override
        public void mouseMoved(MouseEvent e)
        {
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
            if(!m_Enabled)
            {
                return;
            }            
            
            // getClickCount() > 0 accepts any left click, double clicks included, and each one
            // sends a selected event with the current range and value.
            if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 0)
            {
                // Event type 2: click.
                LaserPowerSliderEvent evt = new LaserPowerSliderEvent(
                        LaserPowerSliderEvent.EID_SLIDER_SELECTED, LaserPowerSlider.this,
                        m_SliderMinValue, m_SliderMaxValue, m_Value);
                
                _notifyEvent(evt);
            }
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            if(!m_Enabled)
            {
                return;
            }
            
            // A press outside the control leaves the flag false, so the following drag and release
            // do not change the value.
            m_MouseInControl = _mouseIsInControl(e.getX(), e.getY());            
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            if(!m_Enabled)
            {
                return;
            }
            
            if(m_MouseInControl)
            {   
                // The release position sets the value directly, without a value-changed event or a
                // new percent label, and only then is the power compared and sent.
                m_Value = _toValue(e.getY());
                
                /**
                 * We need to make sure that the power value the slider sends is different from the
                 * current power on the actual filter.
                 */
                double sliderPower = getPower();
                double filterPower = m_LaserPowerFilter.getLaserPower();
                
                // The exact double comparison keeps ScanManager from being called when the
                // slider's fraction equals the filter's current power.
                if(sliderPower != filterPower)
                {
                    ScanManager.getSharedInstance().setLaserPower(m_LaserPowerFilter, sliderPower);
                }
            }
            
            
            // Cleared even when the press missed the control, so the next drag needs a fresh press
            // on it.
            m_MouseInControl = false;
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
        }
        
        private void _handleValueChanged()
        {
            double power = getPower();
            // Example: value 37 over 0..100 gives power 0.37 and the label "37 %".
            m_PercentValue = "" + Math.round(power*100) + " %";
    
            // Event type 1: value changed while dragging.
            LaserPowerSliderEvent evt = new LaserPowerSliderEvent(
                    LaserPowerSliderEvent.EID_VALUE_CHANGED, LaserPowerSlider.this,
                    m_SliderMinValue, m_SliderMaxValue, m_Value);
            
            _notifyEvent(evt);
        }

        private boolean _mouseIsInControl(int x, int y)
        {
            boolean b = false;
            
            
            // The rectangle matches the control as drawn, rebuilt around its recorded center, so
            // only presses on the visible control start a drag.
            Rectangle r = new Rectangle(
                    m_SliderContorlCanvasPositionX - m_SliderControlWidth/2, m_SliderContorlCanvasPositionY - m_SliderContorlHeight/2, 
                    m_SliderControlWidth, m_SliderContorlHeight);
            
            
            if(r.contains(x, y))
            {
                b = true;
            }
            
            return b;
        }

        /**
         * Maps a y position linearly, with the top of the bar giving max and the bottom giving
         * min, and clamps the result to the range. Example: start 14, end 160, range 0..100 and
         * y=87 give l=146 and d=73, so v=100-7300/146=50. A y above the bar makes v exceed max,
         * which clamps to max. A zero-length bar leaves v at -1, which then clamps to min.
         */
        private int _toValue(int y)
        {
            // Slider length.
            int l = m_SliderEndY - m_SliderStartY;

            // Properties range.
            int range = m_SliderMaxValue - m_SliderMinValue;

            // Y deviation from the min position.
            int d = y - m_SliderStartY;

            // Default is -1, it should never be -1.
            int v = -1;

            // Never want to divide by zero.
            if(l != 0)
            {
                // The value at the mouse position.
                v = m_SliderMaxValue - (d * range / l);
            }
            
            if(v < m_SliderMinValue)
            {
                v = m_SliderMinValue;
            }
            
            if(v > m_SliderMaxValue)
            {
                v = m_SliderMaxValue;
            }
            
            
            //never want to use zero.
            if(v == 0)
            {
                // The bump comes after clamping, so with a minimum of 0 the lowest value a drag
                // can produce is 1.
                v = 1;
            }
            
            return v;
        }
    }    

     

}
