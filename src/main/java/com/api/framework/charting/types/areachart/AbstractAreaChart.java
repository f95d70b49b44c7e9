/*
 * Holds the area-fill settings shared by area chart types: whether fills are translucent and how
 * opaque they are, defaulting to on and 0.80. Each constructor runs the matching AbstractChart
 * constructor and then sets the defaults. Each setter passes an AreaChartEvent to generateEvent
 * only when the stored value changes.
 */
package com.api.framework.charting.types.areachart;

import com.api.framework.charting.ChartEvent;
import com.api.framework.charting.IChart;
import com.api.framework.charting.model.IChartModel;
import com.api.framework.charting.types.AbstractChart;

public abstract class AbstractAreaChart extends AbstractChart
	implements IAreaChart
{
	private boolean m_UseTransparency;
	private float m_Transparency;
	public AbstractAreaChart()
	{
		super();
		_init();
	}
	
	public AbstractAreaChart(IChartModel chartModel)
	{
		super(chartModel);
		_init();
	}
	
	public AbstractAreaChart(IChart chart)
	{
		super(chart);
		_init();
	}
	
	private void _init()
	{
		m_UseTransparency = true;
		// AreaChartRenderer uses this as alpha, (int)(0.80 * 255) = 204, so larger values mean
		// more opaque fills.
		m_Transparency = 0.80f;
	}
	
	public boolean isUsingTransparency()
	{
		return m_UseTransparency;
	}

	public void setUsingTransparency(boolean usingTransparency)
	{
		boolean usingTransparencyChanged = m_UseTransparency;
		m_UseTransparency = usingTransparency;
		if (m_UseTransparency != usingTransparencyChanged)
			generateEvent(new AreaChartEvent(this, ChartEvent.CHART_AREA_CHART_PROPERTY_CHANGED, AreaChartEvent.AREACHART_USING_TRANSPARENCY_CHANGED_EVENT));
	}
	
	public float getTransparency()
	{
		return m_Transparency;
	}
	
	public void setTransparency(float transparency)
	{
		// The value is clamped into 0..1 first, so 1.5 stores 1.0, and setting 1.5 when 1.0 is
		// already stored raises no event.
		if (transparency > 1.0f)
			transparency = 1.0f;
		if (transparency < 0.0f)
			transparency = 0.0f;
		
		float previousTransparency = m_Transparency;
		m_Transparency = transparency;
		if (m_Transparency != previousTransparency)
			generateEvent(new AreaChartEvent(this, ChartEvent.CHART_AREA_CHART_PROPERTY_CHANGED, AreaChartEvent.AREACHART_TRANSPARENCY_CHANGED_EVENT));
	}

}
