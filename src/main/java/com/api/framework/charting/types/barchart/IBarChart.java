/*
 * Extends IChart with the series spacing that separates bars within a group.
 */
package com.api.framework.charting.types.barchart;

import com.api.framework.charting.IChart;

public interface IBarChart extends IChart
{
	int getSeriesSpacing();
	
	void setSeriesSpacing(int seriesSpacing);
}
