package com.api.tools.displayscaling;

/**
* <p>A scaling event is passed to a scaling listener when some change
 * needs to be made by the listener to handle some complex task.
 * The event provides its source and an event type that
 * can be checked by the listener to handle the change.</p>
* 
*
*/
public class DisplayScalingEvent {

	// Enumerated events that should be handled ---------------------------------  
	public enum DisplayScalingEventType {

		/**
		 * Each value names a kind of change; listeners branch on it in handleDisplayScalingEvent.
		 */
		EVENT_SCALING_ALGORITHM_CHANGE,

		EVENT_SCALING_MIN_MAX_GAMMA_CHANGE,

		EVENT_UI_MIN_MAX_CHANGE,

		EVENT_SCALING_MIN_MAX_GAMMA_AND_ALGORITHM_CHANGE,

		EVENT_NEW_IMAGE,

		EVENT_AUTO_SCALING_CHANGE,

		EVENT_NEW_SELECTED_CHANNEL,

		EVENT_IMAGE_Z_OR_T_CHANGED,

		EVENT_COLORMAP_CHANGE,

		EVENT_MODEL_CHANGED,

		EVENT_MODE_CHANGED
	}

	// Data -------------------------------------------------
	private final DisplayScalingEventType m_EventType;

	private final Object m_Source;
	
	
	// Constructors ------------------------------------------------------------
	/**
	* Constructor.
	*
	* @param source The source of the scaling event.
	* @param type The scaling event type, one of the DisplayScalingEventType values.
	*/
	public DisplayScalingEvent(Object source, DisplayScalingEventType type) {
		// Neither argument is checked, so a null source or type is stored and returned as given.
		m_Source = source;
		m_EventType = type;
	}

	// Public Methods ----------------------------------------------------------
	public Object getSource() {
		return m_Source;
	}

	public DisplayScalingEventType getEventType() {
		return m_EventType;
	}
}
