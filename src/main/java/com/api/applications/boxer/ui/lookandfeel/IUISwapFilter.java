/*
 * Image filter that makes white pixels transparent and inverts the other pixels when the look and
 * feel defines a plate graphics colour.
 */
package com.api.applications.boxer.ui.lookandfeel;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

import javax.swing.UIManager;

class IUISwapFilter extends RGBImageFilter
{
	// ------------------------------
	// Methods
	// ------------------------------

	public int filterRGB(int x, int y, int rgb)
	{
		Color color = new Color(rgb);

		// Pure white becomes 0, which is fully transparent black.
		if ((color.getRed() == 255) & (color.getGreen() == 255) && (color.getBlue() == 255))
		{
			// white
			return (0);
		}
		else if (UIManager.getDefaults().get(IUIResources.UIPROPERTY_PLATE_GRAPHICS_COLOR) != null)
		{
			Color color2 = UIManager.getColor("foreground");
			// Each channel is inverted, so (200, 100, 0) becomes (55, 155, 255), and new Color
			// sets alpha to 255.
			int red = 255 - color.getRed();
			int green = 255 - color.getGreen();
			int blue = 255 - color.getBlue();

			int ret_rgb = new Color(red, green, blue).getRGB();

			return (ret_rgb);
		}
		else
		{
			// Without the plate graphics key, other pixels pass through unchanged.
			return (rgb);
		}
	}
}
