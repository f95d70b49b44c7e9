package com.api.framework.charting;

/**
 * A listener that is notified when a ChartEvent occurs.
 */
public interface ChartListener 
{
	/**
	 * This method is called when a new ChartEvent is raised from the class
	 * that is being listened to.
	 * @param event
	 */
	public void chartEventOccurred(final ChartEvent event);
}
