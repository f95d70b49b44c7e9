/*
 * Draws a fixed three-line caption, "Laser", "Power" and "Level", stacked and centered in the
 * panel. The outer panel holds one inner painting component that fills its center. All drawing
 * happens in that component's paintComponent, using the outer panel's font, color and stroke.
 * setEnabled only records a flag and repaints. When disabled, the caption is covered by the
 * translucent gray overlay whose color and composite come from LaserPowerSlider's static fields,
 * so this caption dims the same way a disabled slider does.
 */
package com.api.icsconnector.ui.utils;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.iwl.util.GuiUtil;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class LaserPowerLabelPanel extends JPanel 
{
    private final int m_NumberOfIntervals = 10;
    private final String LASER = "Laser";
    private final String POWER = "Power";
    private final String LEVEL = "Level";
    
    private PaintingComponent m_PaintingComponent = null;            
    private Color m_ScaleColor = null;
    private Stroke m_LineStroke = null;
    private Font m_LabelFont = null;
    private final int m_Pad = 8;            
    private boolean m_Enabled = true;
    

	public LaserPowerLabelPanel()
	{
		super();
            
        _init();
	}
        
    private void _init()
    {
        m_ScaleColor = Color.BLACK;
        m_LineStroke = new BasicStroke(1.0f);
        m_LabelFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_M1);

        
        
        // The child sits in BorderLayout.CENTER, so it is sized to the whole panel, and its
        // getWidth/getHeight give the full area the labels are centered in.
        m_PaintingComponent = new PaintingComponent();
        setLayout(new BorderLayout());
        add(m_PaintingComponent, BorderLayout.CENTER);
        
        
    }
    
    /**
     * super.setEnabled is not called, so the panel's own Swing enabled property is unchanged; only
     * the flag read at paint time flips, and the child is repainted to show or hide the overlay.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        m_Enabled = enabled;
        
        m_PaintingComponent.repaint();
    }


    private class PaintingComponent extends JComponent
    {
        private int m_CanvasWidth = 0;
        private int m_CanvasHeight = 0;
        
        
        public PaintingComponent()
        {            
        }

        @Override
        protected void paintComponent(Graphics g)
        {
            Graphics2D g2D = (Graphics2D)g;
            
            // Anti-aliased text.
            GuiUtil.antiAlias(g2D);
            
            
            m_CanvasWidth = getWidth();
            m_CanvasHeight = getHeight();
            
            // A component that has not been laid out yet can report a zero size; there is nothing
            // to center on, so painting stops here.
            if(m_CanvasWidth <= 0 || m_CanvasHeight <= 0)
            {
                return;
            }            

            // Paint the labels.
            g2D.setStroke(m_LineStroke);
            g2D.setFont(m_LabelFont);
            g2D.setColor(m_ScaleColor);
            
            FontRenderContext frc = g2D.getFontRenderContext();

            // Bounds come from TextLayouts built with the graphics context's render context and
            // the same font that drawString uses, so the measured widths and heights match the
            // drawn text.
            TextLayout laserText = new TextLayout(LASER, m_LabelFont, frc);
            double laserTextWidth = laserText.getBounds().getWidth();
            double laserTextHeight = laserText.getBounds().getHeight();
            
            TextLayout powerText = new TextLayout(POWER, m_LabelFont, frc);
            double powerTextWidth = powerText.getBounds().getWidth();
            double powerTextHeight = powerText.getBounds().getHeight();
            
            TextLayout levelText = new TextLayout(LEVEL, m_LabelFont, frc);
            double levelTextWidth = levelText.getBounds().getWidth();
            double levelTextHeight = levelText.getBounds().getHeight();
            
            // "Power" is centered on the canvas. "Laser" sits m_Pad plus its own height plus one
            // pixel above it, and "Level" sits m_Pad below it. Example: with height 100, text
            // heights of 10 and pad 8, the baselines are Power 45, Laser 45-8-10-1=26 and Level
            // 50+5+8=63.
            int xCenter = m_CanvasWidth / 2;
            int yCenter = m_CanvasHeight / 2;

            // Draws the power text.
            g2D.drawString(POWER, xCenter - (int)(powerTextWidth / 2.0), yCenter - (int)(powerTextHeight / 2.0));
            
            // Draws the laser text.
            g2D.drawString(LASER, xCenter - (int)(laserTextWidth / 2.0), yCenter - (int)(powerTextHeight / 2.0) - m_Pad - (int)laserTextHeight - 1);
            
            // Draws the level text.
            g2D.drawString(LEVEL, xCenter - (int)(levelTextWidth / 2.0), yCenter + (int)(powerTextHeight / 2.0) + m_Pad);
            
            
            // Draw a disable panel when disabled.
            if(!m_Enabled)
            {
                // The overlay is drawn after the text so that it tints it; the composite is set on
                // the Graphics that Swing passed in.
                g2D.setColor(LaserPowerSlider.DISABLE_PANEL_Color);
                g2D.setComposite(LaserPowerSlider.DISABLE_PANEL_ALPHA_COMPOSITE);

                g2D.fillRect(0, 0, m_CanvasWidth, m_CanvasHeight);
            }
        }
    }

}
