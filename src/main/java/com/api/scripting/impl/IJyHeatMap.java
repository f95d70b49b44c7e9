/*
 * Looks up a colour by well name for the results heat map, for example through DefaultColorMap.
 */
package com.api.scripting.impl;

import java.awt.Color;

public interface IJyHeatMap
{
	public Color getColor(String wellName);
}
