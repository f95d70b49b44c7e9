package com.api.applications.boxer.data.imagestack;

import java.awt.Color;

/**
 * One channel of a fused image: the wavelength (by its index in the stack and its name) and the
 * color it is drawn with.
 */
public class FusedDefinition
{
	/**
	 * The wavelength's position in the image stack. 0 until set.
	 */
	private int    m_Index;
	private String m_FusableWavelength;
	private Color  m_Color;

	public int getIndex()
	{
		return m_Index;
	}

	public void setIndex(int index)
	{
		m_Index = index;
	}

	/**
	 * The name is misspelt but is the setter callers use. The stored name has no getter.
	 */
	public void setFusableWavelngth(String fusableWavelength)
	{
		m_FusableWavelength = fusableWavelength;
	}

	public Color getColor()
	{
		return m_Color;
	}

	public void setColor(Color color)
	{
		m_Color = color;
	}
}
