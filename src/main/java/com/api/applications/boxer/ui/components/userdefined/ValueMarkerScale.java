package com.api.applications.boxer.ui.components.userdefined;

import com.api.scripting.impl.JyHeatMapScale;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Heat map legend of values that are colours themselves (ARGB values stored with the images): a
 * row of markers, one per distinct colour met, spread evenly along the legend.
 */
public class ValueMarkerScale extends JyHeatMapScale
{
	/** Colour of images that hold no value. */
	public static final Color NO_VALUE_COLOR = Color.WHITE;

	/**
	 * Distinct colours in the order they were first met; the index of a colour sets its place on
	 * the legend.
	 */
	private final List<Color> m_Colors = new ArrayList<Color>();

	private String m_MainLabel;

	/**
	 * @param owner the component the legend is drawn on; the markers run along its bottom edge
	 * @param style the legend style
	 * @param orientation the direction of the marker row
	 * @param mainLabel the name of the mapped value
	 * @param colorMapName the colour map named for the value; the values carry their own colours
	 */
	public ValueMarkerScale(Component owner, Style style, Orientation orientation, String mainLabel, String colorMapName)
	{
		super(ValueColorScale.legendBounds(owner, orientation), style, orientation);

		m_MainLabel = mainLabel;
	}

	/**
	 * Returns the colour of an ARGB value and adds it to the legend when new.
	 *
	 * @param argb the ARGB value; Integer.MAX_VALUE means the image holds no value
	 */
	public Color getColor(Integer argb)
	{
		// Null and Integer.MAX_VALUE both give NO_VALUE_COLOR and add no marker.
		if ((argb == null) || (argb.intValue() == Integer.MAX_VALUE))
		{
			return NO_VALUE_COLOR;
		}

		// Alpha is kept, so colours that differ only in alpha become separate markers.
		Color color = new Color(argb.intValue(), true);
		if (!m_Colors.contains(color))
		{
			m_Colors.add(color);
			// The markers are spread again so they stay evenly spaced from 0.0 to 1.0.
			getColors().clear();
			for (int i = 0; i < m_Colors.size(); i++)
			{
				// Three colours sit at 0.0, 0.5 and 1.0. A single colour is centred at 0.5,
				// because i / 0f would give NaN.
				addColor((m_Colors.size() == 1) ? 0.5f : i / (float)(m_Colors.size() - 1), m_Colors.get(i));
			}
		}
		return color;
	}

	@Override
	public void setMainLabel(String label)
	{
		m_MainLabel = label;
	}

	@Override
	public String getMainLabel()
	{
		return m_MainLabel;
	}
}
