/*
 * Wraps a Dimension for combo box lists, giving it value equality and a display label.
 */
package com.api.applications.boxer.ui.components.userdefined;

import java.awt.Dimension;

public class DimensionComboBoxWrapper
{
	public Dimension m_Dim;
	
	public DimensionComboBoxWrapper(Dimension dim)
	{
		m_Dim = dim;
	}
	
	

	/* 
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DimensionComboBoxWrapper other = (DimensionComboBoxWrapper) obj;
		// Null-safe, value-based comparison, so a fresh wrapper around an equal Dimension selects
		// the listed entry.
		if (m_Dim == null)
		{
			if (other.m_Dim != null)
				return false;
		}
		else if (!m_Dim.equals(other.m_Dim))
			return false;
		return true;
	}



	/* 
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// A zero width or height reads as a bold "Off"; 320 by 240 reads "320x240".
		if ((m_Dim.width == 0) || (m_Dim.height == 0))
		{
			return "<HTML><B>Off";
		}
		else
		{
			return String.format("%dx%d", m_Dim.width, m_Dim.height);
		}
	}
	
}
