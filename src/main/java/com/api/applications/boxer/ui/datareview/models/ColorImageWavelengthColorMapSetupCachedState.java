package com.api.applications.boxer.ui.datareview.models;

import java.awt.Color;

/**
 * The remembered display setting of one channel of a colour image: whether the channel is shown
 * and in which colour. Kept per channel so the setup can be put back when the display mode
 * returns.
 */
public class ColorImageWavelengthColorMapSetupCachedState
{
	private boolean m_Enabled;
	/**
	 * May be null; callers test it with the primary's equals, so null matches no primary.
	 */
	private Color m_Color;

	public ColorImageWavelengthColorMapSetupCachedState(boolean enabled, Color color)
	{
		m_Enabled = enabled;
		m_Color = color;
	}

	public boolean getEnabled()
	{
		return m_Enabled;
	}

	public void setEnabled(boolean enabled)
	{
		m_Enabled = enabled;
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
