/*
 * Holds the display settings of one wavelength: its index, label, selection state, a color and a
 * color map model, all set and read through plain accessors. A new item starts selected, with
 * index -1, no label, and null color and color map until they are set. showInfo prints the index,
 * label and selection state to standard output.
 */
package com.api.applications.boxer.data;

import com.api.tools.color.ColorMapModel;

import java.awt.Color;

public class WavelengthVisualItem
{
	private
		  int		m_Index					= -1
		;

	private
		  String	m_WavelengthLabel		= null
		;

	private
		  boolean	m_IsSelected			= true
		;

	private Color color;
	private ColorMapModel colorMapModel;

	public WavelengthVisualItem()
	{
	}

	public int getIndex()
	{
		return m_Index;
	}

	public String getWavelengthLabel()
	{
		return m_WavelengthLabel;
	}

	public boolean isSelected()
	{
		return m_IsSelected;
	}

	public void setSelected(boolean selected)
	{
		m_IsSelected = selected;
	}

	public Color getColor()
	{
		return color;
	}

	public ColorMapModel getColorMapModel()
	{
		return colorMapModel;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public void setColorMapModel(ColorMapModel colorMapModel)
	{
		this.colorMapModel = colorMapModel;
	}

	public void setIndex(int index)
	{
		m_Index = index;
	}

	public void setWavelengthLabel(String label)
	{
		m_WavelengthLabel = label;
	}

	public void showInfo()
	{
		System.out.println("m_Index           = " + m_Index);
		System.out.println("m_WavelengthLabel = " + m_WavelengthLabel);
		System.out.println("m_IsSelected      = " + m_IsSelected);
	}
}
