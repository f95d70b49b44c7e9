package com.api.applications.boxer.ui.components.userdefined;

import com.api.scripting.impl.JyHeatMapScale;
import com.api.tools.color.ColorMapManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

/**
 * Heat map legend of a value map: a colour bar showing the colours of the named colour map from
 * the lowest (0.0) to the highest (1.0) value, with a main label naming the mapped value.
 */
public class ValueColorScale extends JyHeatMapScale
{
	/** Number of colour stops taken from the colour map for the bar. */
	private static final int STOPS = 16;

	private String m_MainLabel;

	/**
	 * @param owner the component the legend is drawn on; the bar runs along its bottom edge
	 * @param style the legend style
	 * @param orientation the direction of the bar
	 * @param mainLabel the name of the mapped value
	 * @param colorMapName the colour map of the values
	 */
	public ValueColorScale(Component owner, Style style, Orientation orientation, String mainLabel, String colorMapName)
	{
		// The bounds come from the owner's size at construction; an owner smaller than 200 pixels
		// is treated as 200.
		super(legendBounds(owner, orientation), style, orientation);

		m_MainLabel = mainLabel;

		int[] colorMap = ColorMapManager.getSharedInstance().getColorMap(colorMapName).getColorMap();
		for (int i = 0; i < STOPS; i++)
		{
			// Evenly spaced stops: 0, 1/15, 2/15, up to 1.0.
			float fraction = i / (float)(STOPS - 1);
			// With a 256-entry map, stop 1 takes index round(255/15) = 17 and the last stop takes
			// index 255. The map must have at least one entry.
			int index = Math.round(fraction * (colorMap.length - 1));
			// Color(int) ignores the alpha bits, so the bar is opaque.
			addColor(fraction, new Color(colorMap[index]));
		}
	}

	/**
	 * Bounds of a legend on the owner: a bar 12 pixels thick, 40 pixels in from the owner's bottom
	 * (horizontal) or right (vertical) edge, leaving room for the labels.
	 */
	static Rectangle legendBounds(Component owner, Orientation orientation)
	{
		int width = Math.max(owner.getWidth(), 200);
		int height = Math.max(owner.getHeight(), 200);

		if (orientation == Orientation.HORIZONTAL)
		{
			// An owner of 400 x 300 gives (20, 240, 360, 12) horizontally and (320, 20, 12, 260)
			// vertically.
			return new Rectangle(20, height - 60, width - 40, 12);
		}
		return new Rectangle(width - 80, 20, 12, height - 40);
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
