/*
 * Describes a heat-map legend: its size, location, style and orientation, with colours and labels
 * keyed by float positions; DefaultJyAnalysis places markers at positions 0, 0.5 and 1.
 */
package com.api.scripting.impl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Map;
import java.util.Set;

public interface IJyHeatMapScale
{
	public enum Style
	{
		COLOR_BAR,
		MARKERS
	};

	public enum Orientation
	{
		HORIZONTAL,
		VERTICAL
	};

	Dimension getSize();

	Style getStyle();

	Point getLocation();

	Orientation getOrientation();

	public Set<Map.Entry<Float, Color>> getColors();

	public Set<Map.Entry<Float, String>> getLabels();
}
