/*
 * Extends IChart with a transparency switch and a transparency level, each with paired accessors.
 */
package com.api.framework.charting.types.areachart;

import com.api.framework.charting.IChart;

public interface IAreaChart extends IChart
{
	boolean isUsingTransparency();
	
	void setUsingTransparency(boolean usingTransparency);
	
	float getTransparency();
	
	void setTransparency(float transparency);
}
