/*
 * Fills its background colour through an alpha composite, so whatever lies behind the panel shows
 * through, with a default alpha of 0.5. The fill is a plain rectangle, or a rounded one whose arc
 * comes from enableRoundedEdges. That method can also install a dark grey CurvedBorder with the
 * same radius.
 */
package com.api.ui.panels;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class TranslucentPanel
	extends JPanel
{
	private float	m_Transparency;			//specifies level of transparency
  private boolean m_RoundedEdges;			//whether to enable or disable rounded edges
  private int			m_RoundedEdgeRadius;

  public TranslucentPanel()
  {
  	m_Transparency=0.5f;
  	// Non-opaque so Swing paints the parent beneath before this translucent fill.
  	setOpaque(false);
  }

  public void setTransparency(float transparency)
  {
  	m_Transparency = transparency;
    repaint();
  }

  public float getTransparency()
  {
  	return m_Transparency;
  }

  public void enableRoundedEdges(int radius,boolean hasBorder)
  {
  	m_RoundedEdges=true;
  	m_RoundedEdgeRadius=radius;
  	if (hasBorder)
  		setBorder(new CurvedBorder(m_RoundedEdgeRadius, Color.darkGray));
  }

  public void disableRoundedEdges()
  {
  	// Only the rounded fill is turned off; a border set by enableRoundedEdges stays.
  	m_RoundedEdges=false;
  }


  @Override
	public void paintComponent(Graphics g)
  {
  	Graphics2D g2d = (Graphics2D) g;
    Composite origComposite = g2d.getComposite();

    // With SRC_OVER at alpha 0.5, half of the fill colour blends over what is already painted.
    // AlphaComposite.getInstance throws IllegalArgumentException for alpha outside 0.0 to 1.0.
    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, m_Transparency));
    g2d.setColor(getBackground());
    if (!m_RoundedEdges)
    	g2d.fillRect(0, 0, getWidth()-1, getHeight()-1);
    else
    	g2d.fillRoundRect(0, 0, getWidth()-1, getHeight()-1, m_RoundedEdgeRadius, m_RoundedEdgeRadius);
    // The original composite is restored so borders and children paint without the alpha.
    g2d.setComposite(origComposite);
  }
}
