package com.api.framework.cmdprocessor;

/**
 * This class allows a developer to communicate events from the CommandProcessor to listeners.
 * 
 * @see com.api.framework.cmdprocessor.CommandProcessor
 * @see com.api.framework.cmdprocessor.CommandRequest
 */
public class CommandEvent {
	/**
     * Enumeration type that defines the CommandProcessor events
     *
     */
    public enum CommandEventType { 
        	/** Event signaling the CommandProcessor has started a block of work */
        	COMMANDPROCESSOR_STARTED_BUSY,
            /** Event signaling the CommandProcessor has ended a block of work */
        	COMMANDPROCESSOR_ENDED_BUSY,
        	/** Event signaling the CommandProcessor has started a CommandRequest */
        	COMMANDPROCESSOR_STARTED_COMMAND,
            /** Event signaling the CommandProcessor has ended a CommandRequest */
        	COMMANDPROCESSOR_ENDED_COMMAND };

    /**
     * All fields are final, so an event never changes after it is created and can be handed to any
     * number of listeners.
     */
    private final CommandProcessor m_Source;
    private final CommandEventType m_EventID;
    private final CommandRequest m_CommandRequest;
    
    /**
     * Creates and returns a new instance of CommandEvent with the specified
     * source object and command request and command event type as defined by
     * enumeration type CommandEventType.
     * 
     * @param source The object where the event originated.
     * @param commandRequest The object that initiated the command event.
     * @param commandEventType The enumeration that identifies the event type.
     * 
     * @see com.api.framework.cmdprocessor.CommandRequest
     * @see com.api.framework.cmdprocessor.CommandEvent.CommandEventType
     */
	public CommandEvent(CommandProcessor source, CommandRequest commandRequest, CommandEventType commandEventType) {
		m_Source = source;
		m_EventID = commandEventType;
		// The request is null for the BUSY events and set for the COMMAND events.
		m_CommandRequest = commandRequest;
	}
    
	/**
     * Returns the object that originated this event.
     * 
     * @return The object that originated this event.
     */
	public CommandProcessor getSource() {
		return m_Source;
	}
	
	/**
     * Returns the event ID.
     * 
     * @return The event ID.
     */
	public CommandEventType getID() {
		return m_EventID;
	}
	
	/**
     * Returns the CommandRequest.
     * 
     * @return The CommandRequest.
     */
	public CommandRequest getCommandEvent() {
		// Despite the name, this returns the CommandRequest, or null for the STARTED_BUSY and
		// ENDED_BUSY events.
		return m_CommandRequest;
	}
	
}
