/*
 * Image filter that turns each pixel grey while keeping its alpha byte.
 */
package com.api.applications.boxer.ui.lookandfeel;

import java.awt.image.RGBImageFilter;

class IUIDecolorizeFilter extends RGBImageFilter
{
	/**
	 * Weighted luma (0.30 R, 0.59 G, 0.11 B) is square-rooted on a 0 to 1 scale, which lightens
	 * mid tones: luma 64 gives 255*sqrt(64/255), about 127.
	 */
	public int filterRGB(int x, int y, int rgb)
	{
		// Use a simple grey scale algorithm
		int grey = (int) (255.0 * Math.sqrt((int) (0.30 * ((rgb >> 16) & 0xff) + 0.59 * ((rgb >> 8) & 0xff) + 0.11 * ((rgb) & 0xff)) / 255.0));

		if (grey < 0)
			grey = 0;
		if (grey > 255)
			grey = 255;
		return (rgb & 0xFF000000) | (grey << 16) | (grey << 8) | (grey << 0);
	}
}
