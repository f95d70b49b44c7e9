package com.api.framework.charting.model;

/*
 * An interface of charting model listeners.
 */
public interface ChartModelListener {

	/*
	 * Called when a chart model data related event has occurred.
	 * 
	 * @param cme The chart model event.
	 */
	public void chartModelEventOccurred( ChartModelEvent cme );
}
