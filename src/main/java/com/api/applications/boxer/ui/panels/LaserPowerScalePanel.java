package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.icsconnector.ui.utils.LaserPowerSlider;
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

/**
  * The LaserPowerScalePanel provides a painted scale bar labelled
  * with laser power percentages.
  */
public class LaserPowerScalePanel extends JPanel {


  //===================================================================
  // Member variables.
  //
  private final int m_NumberOfIntervals = 10;
  private PaintingComponent m_PaintingComponent = null;
  
  // Colors and Stroke.
  private Color m_ScaleColor = null;
  private Stroke m_LineStroke = null;
  private Font m_LabelFont = null;
    
  // Alignment markers so that the components in the scale can be
  // aligned with an adjacent component that would paint itself
  // using it's margins and across the same total height.
  private final int m_MediumScaleBarSize = 6;
  private final int m_LargeScaleBarSize = 9;
  private final int m_ScaleBarHeight = 2;
  private final int m_Margin = 2;
  
  // Enable / Disable state.
  private boolean m_Enabled = true;

  
  //===================================================================
  // Constructor(s).
  //
  public LaserPowerScalePanel() {
    m_ScaleColor = Color.BLACK;
    m_LineStroke = new BasicStroke(1f);
    m_LabelFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD).deriveFont(8f);
    
    m_PaintingComponent = new PaintingComponent();
    this.setLayout(new BorderLayout());
    this.add(m_PaintingComponent, BorderLayout.CENTER);
  }


  //===================================================================
  // Overrides.  
  //
  public void setEnabled(boolean enabled) {
    // JPanel's enabled state is not updated here. Only the painted overlay reflects the flag.
    m_Enabled = enabled;
    m_PaintingComponent.repaint();
  }


  //===================================================================
  // PaintingComponent class for this Panel.
  //   
  private class PaintingComponent extends JComponent{
    private int m_CanvasWidth = 0, m_CanvasHeight = 0;
    
    public PaintingComponent(){
      super();
    }
    
    protected void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g;
      GuiUtil.antiAlias(g2);
      
      m_CanvasWidth = this.getWidth();
      m_CanvasHeight = this.getHeight();
      // Painting is skipped while the component has no area, so a zero size never produces a
      // negative step.
      if (m_CanvasWidth <= 0 || m_CanvasHeight <= 0) {return;}
      g2.setStroke(m_LineStroke);
      g2.setFont(m_LabelFont);
      g2.setColor(m_ScaleColor);
      
      FontRenderContext frc = g2.getFontRenderContext();
      TextLayout textLayout = null;
      double textWidth = 0.0, textHeight = 0.0;
      
      // Eleven bars are drawn, large ones at even steps and medium ones in between.
      int scaleBarWidth = 0;
      int xStart = 0;
      int yStart = 0;
      
      // This offset lines bar 0 up with the top of the adjacent LaserPowerSlider track, which this
      // panel is meant to match.
      int yOffset = LaserPowerSlider.ARROW_HEIGHT + LaserPowerSlider.PADDING_SIZE;
      // The step between bars is the height left after the top offset, bottom arrow, padding and
      // label band, divided by 10. For example, a height of 200 with ARROW_HEIGHT 10, PADDING_SIZE
      // 5 and LABEL_STUFF_HEIGHT 20 gives (200-10-5-20-15)/10 = 15.
      float increment = (m_CanvasHeight - 
                                           LaserPowerSlider.ARROW_HEIGHT - 
                                           LaserPowerSlider.PADDING_SIZE -  
                                           LaserPowerSlider.LABEL_STUFF_HEIGHT -
                                           yOffset) / 10f;
      int powerIncrement = 10;
      for (int i = 0; i <= 10; i ++) {
        // Rounding each position separately keeps bars from drifting. The offset plus i steps
        // keeps bar 10 at the bottom of the track.
        yStart = Math.round(yOffset + (i * increment));
        if (i % 2 == 0) {
          xStart = m_CanvasWidth - m_Margin - m_LargeScaleBarSize;
          scaleBarWidth = m_LargeScaleBarSize;
        } else {
          xStart = m_CanvasWidth - m_Margin - m_MediumScaleBarSize;
          scaleBarWidth = m_MediumScaleBarSize;
        }
        g2.fillRect(xStart, yStart, scaleBarWidth, m_ScaleBarHeight);
        if (i % 2 == 0) {
          // Label each large bar with its power percentage, right-aligned left of the bar.
          String label = "" + (100 - (i * powerIncrement)) + " %";
          textLayout = new TextLayout(label, m_LabelFont, frc);
          textWidth = textLayout.getBounds().getWidth();
          textHeight = textLayout.getBounds().getHeight();
          
          g2.drawString(
            label,
            m_CanvasWidth - m_Margin - m_LargeScaleBarSize - m_Margin - Math.round((float)textWidth),
            (int) (yStart + textHeight / 2.0)
          );
        }
      }
      
      // Cover the panel if not enabled.
      if (!m_Enabled) {
        g2.setColor(LaserPowerSlider.DISABLE_PANEL_Color);
        // The translucent composite leaves the scale visible but dimmed when disabled. It is
        // applied after the bars so it covers them.
        g2.setComposite(LaserPowerSlider.DISABLE_PANEL_ALPHA_COMPOSITE);
        g2.fillRect(0, 0, m_CanvasWidth, m_CanvasHeight);
      }
    }//End paintComponent().
  }//End PaintingComponent class. 

}
