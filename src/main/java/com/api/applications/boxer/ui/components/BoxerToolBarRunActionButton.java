/*
 * Paints a fixed-size, rounded run button coloured by the configured colour option, or red when
 * labelled Stop, and can sweep a grey highlight band across it. highlight(true) resets the sweep
 * and starts a timer whose 200 ms ticks reach actionPerformed, which advances m_Count and
 * repaints. paintComponent turns the count into the band's position and wraps it. highlight(false)
 * stops the timer and repaints without the band.
 */
package com.api.applications.boxer.ui.components;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.iwl.util.GuiUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Timer;

/**
 * BoxerToolBarRunActionButton
 * Toolbar action button for the run actions, with an animated highlight.
 */
public class BoxerToolBarRunActionButton
    extends ActionButton
    implements ActionListener
{
    private static int defWidth         = BoxerToolBarButtonData.defWidth;
    private static int defHeight        = BoxerToolBarButtonData.defHeight;
    private static int defRadius        = BoxerToolBarButtonData.defRoundRadius;
    private static Color activeBackground_blue = new Color(59, 115, 185);
    private static Color activeBackground_green = new Color(59, 185, 115);
    private static Color activeBackground_red = new Color(185, 59, 59);
    private static Color activeForeground = Color.white;
    private static Color disabledBackground = new Color(43, 43, 43);
    private static Color disabledForeground = new Color(119, 119, 119);
    private static Color hlBackground = new Color(139, 139, 139);
    
    /**
     * With the default 120-pixel width, hl_dx is 120/10 = 12 pixels per tick and the band's
     * half-width hl_halfW is 2*12 = 24.
     */
    private static int hl_inc = 10;
    private static int hl_wf = 2;
    private static int hl_dx = defWidth/hl_inc;
    private static int hl_halfW = hl_wf*hl_dx;

    class HighlighterThread
        extends Timer
    {
        public HighlighterThread(final AbstractButton parent, final ActionListener callback, final int interval)
        {
            super(interval, callback);
        }
    }

    private Timer m_Timer;
    private int m_Count=0;

    public BoxerToolBarRunActionButton(final String text)
    {
        super(text);
        
        setOpaque(true);
        setContentAreaFilled(true);
        
        setRolloverEnabled(false);
        
        setFont(IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_P2));
        
        m_Timer = new HighlighterThread(this, this, 200);
    }
    
    public void highlight(final boolean highlight)
    {
        if (highlight)
        {
            // Starting at -4 puts the band at x = -48, fully off the left edge, so it slides in
            // rather than appearing mid-button.
            m_Count = -4;
            m_Timer.start();
        }
        else
        {
            m_Timer.stop();
            repaint();
        }
    }
    
    public Dimension getSize(){return new Dimension(BoxerToolBarButtonData.defWidth, defHeight);}
    public Dimension getPreferredSize(){return new Dimension(defWidth, defHeight);}
    public Dimension getMinimumSize(){return new Dimension(defWidth, defHeight);}
    public Dimension getMaximumSize(){return new Dimension(defWidth, defHeight);}
    
    @Override
    public void actionPerformed(final ActionEvent ae)
    {
        ++m_Count;
        repaint();
    }

    @Override
    public void paintComponent(final Graphics g)
    {
        super.paintComponent(g);
        GuiUtil.antiAlias(g);
        final int flavor = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getColorOption();
        final Color fg = isEnabled() ? activeForeground : disabledForeground;
        // Colour option 1 gives blue and any other value green; a button whose text is exactly
        // Stop is red whatever the option.
        Color bg = isEnabled() ? (flavor == 1 ? activeBackground_blue : activeBackground_green) : disabledBackground;
        if (getText().equals("Stop"))
        	bg = isEnabled() ? activeBackground_red : disabledBackground;
        
        FontMetrics fm = g.getFontMetrics();
        int stringWidth = fm.stringWidth(getText());
        
        g.setColor(bg);
        g.fillRoundRect(0, 0, defWidth-1, defHeight-1, defRadius, defRadius);
        
        g.setColor(bg.darker());
        g.drawRoundRect(0, 0, defWidth-1, defHeight-1, defRadius, defRadius);
        // draw where we are in sequence by highlighting
        if (m_Timer.isRunning()) 
        {
            Graphics2D g2 = (Graphics2D) g;
            
            final Color hl_fg = hlBackground;
            final Color hl_bg = bg;

            // Example: count 0 gives x = 0, so only the right half of the band, 0 to 24, shows;
            // count 5 centres it at 60.
            int x = m_Count*hl_dx;

            //  highlight leading  edge 
            GradientPaint gp = new GradientPaint(x-hl_halfW, 0, hl_bg, x, 0, hl_fg);
            g2.setPaint(gp);
            g.fillRect(x-hl_halfW, 0,  hl_halfW, defHeight);

            // highlight trailing edge
            gp = new GradientPaint(x, 0, hl_fg, x+hl_halfW, 0, hl_bg);
            g2.setPaint(gp);
            g.fillRect(x, 0,  hl_halfW, defHeight);

            // At count 12 the band starts at x = 144, past the right edge, so the count wraps to
            // -2 (x = -24); because this runs during painting, the wrap waits for an actual paint.
            if (m_Count >= (hl_inc + hl_wf)) 
                m_Count = -hl_wf;
        }
        
        g.setColor(fg);
        g.drawString(getText(), (defWidth-stringWidth)/2, defHeight/2 + fm.getDescent() + 2);
    }
}
