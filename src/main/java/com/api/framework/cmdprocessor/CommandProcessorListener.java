package com.api.framework.cmdprocessor;

/**
 * This interface provides the callback method for a CommandProcessor
 * @see com.api.framework.cmdprocessor.CommandProcessor
 * @see com.api.framework.cmdprocessor.CommandEvent
 */
public interface CommandProcessorListener {
	
	/**
     * This method is called by the CommandProcessor to pass on an event
     * 
     * @param commandEvent
     * @see com.api.framework.cmdprocessor.CommandEvent
     */
	void handleCommandProcessorEvent(CommandEvent commandEvent);
	
}
