package com.api.tools.displayscaling;

/**
 * A Display scaling listener handles scaling events. These events primarily
 * concern changes in Pixel Scaling UIs
 * but they can also include miscellaneous events that concern the UI.
 * The listener then takes action based on the reported event in whatever
 * manner is needed to update the scaling UIs.
 */
public interface DisplayScalingListener {

	/**
	 * This is the action method that handles an event as reported by an scaling.
	 *
	 * @see DisplayScalingEvent
	 *
	 * @param event The enumerated event is contained in the scaling event.
	 */

	public void handleDisplayScalingEvent(DisplayScalingEvent event);
}
