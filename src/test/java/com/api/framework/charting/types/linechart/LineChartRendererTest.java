/*
 * Paints a LineChart over a two-row model into an off-screen image, then checks that its line
 * style is still solid. paintComponent is called directly with the image's Graphics2D, so the
 * chart needs no window, only the size set before painting.
 */
package com.api.framework.charting.types.linechart;

import static org.junit.Assert.assertEquals;

import com.api.framework.charting.IChart.LineStrokeStyle;
import com.api.framework.charting.model.DefaultChartModel;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class LineChartRendererTest
{
	/** Drawing series in their own line styles leaves the chart's line style as it was. */
	@Test
	public void renderingSeriesStylesKeepsTheChartLineStyle()
	{
		DefaultChartModel model = new DefaultChartModel();
		// Two rows of three values each give the renderer more than one series to draw.
		model.set2DData(new float[][] { { 1, 2, 3 }, { 3, 2, 1 } });
		LineChart chart = new LineChart(model);
		chart.setSize(400, 300);

		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		chart.paintComponent(g);
		g.dispose();

		assertEquals(LineStrokeStyle.LINE_STYLE_SOLID, chart.getLineStyle());
	}
}
