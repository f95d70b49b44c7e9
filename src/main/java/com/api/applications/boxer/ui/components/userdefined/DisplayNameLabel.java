/*
 * Shows centred text in a lowered bevel border at a size fixed at construction, reported for
 * minimum, maximum, preferred and current size alike.
 */
package com.api.applications.boxer.ui.components.userdefined;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;

/**
 * A fixed-size, centered JLabel with a lowered bevel border.
 * 
 */
public class DisplayNameLabel extends JLabel
{
	private int m_Width;
	private int m_Height;
	
	public DisplayNameLabel(String name, int width, int height)
	{
		super(name,JLabel.CENTER);
		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		
		m_Width = width;
		m_Height = height;
	}

	private Dimension p_size()
	{
		// A new Dimension is made on each call, so a caller changing the returned object cannot
		// alter the label's fixed size.
		Dimension buttonSize = new Dimension(m_Width, m_Height);
		return buttonSize;
	}

	
	public Dimension getSize()
	{
		return p_size();
	}
	
	@Override public Dimension getMinimumSize() { return p_size(); }
	@Override public Dimension getMaximumSize() { return p_size(); }
	@Override public Dimension getPreferredSize() { return p_size(); } 
}
