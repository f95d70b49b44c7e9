/*
 * Declares a single call that draws trend lines onto a Graphics2D.
 */
package com.api.framework.charting.trendline;

import java.awt.Graphics2D;

public interface ITrendLineRenderer
{
	/**
	 * Renders each trendline.
	 */
	void renderTrendLines(Graphics2D graphics);
}
